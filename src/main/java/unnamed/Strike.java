package unnamed;

public final class Strike {
    public static int targetY = Integer.MAX_VALUE;
    public static boolean armed;
    public static void start(int x, int y, int radius) { }
    public static void setPower(int power) { }
}
