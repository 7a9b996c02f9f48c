package unnamed;

public final class Dice {
    public static int roll(int typeId) { return 0; }
}
