package unnamed;

public final class MenuState {
    public static int getIndex() { return 0; }
    public static int getValue(int item) { return 0; }
}
