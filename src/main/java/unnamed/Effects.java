package unnamed;

public final class Effects {
    public static boolean active;
    public static int baseDuration;
    public static int[] counts = new int[8];
    public static void init() { }
    public static void release() { }
    public static void update(int elapsed) { }
}
