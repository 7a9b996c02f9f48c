package unnamed;

/** The paratrooper's drop: the height (pixels, whole rows) above its landing place that it falls from. */
public final class Airdrop {
    public static int altitude = 5 * GameField.CELL_HEIGHT;
}
