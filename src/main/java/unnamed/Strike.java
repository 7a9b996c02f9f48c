package unnamed;

/**
 * The shell of the strike tower (unit type 7): the tower launches it at the foremost enemy of its
 * column, and after its flight it blasts every enemy within the radius. The battle updates it each frame.
 */
public final class Strike {
    private static final int FLIGHT = 600;
    /** The map y (pixels) of the foremost enemy, Integer.MAX_VALUE when none has come into the field. */
    public static int targetY = Integer.MAX_VALUE;
    public static boolean armed;
    private static int column, radius, power, flight;

    /** Launches a shell from the screen point (x, y) with the blast radius in pixels. */
    public static void start(int x, int y, int radius) {
        // Screen x to map column: subtract the field's left edge, add the camera's scroll, then
        // divide by the cell width.
        column = (x - GameField.viewX + Camera.x) / GameField.CELL_WIDTH;
        Strike.radius = radius;
        flight = 0;
    }

    public static void setPower(int power) {
        Strike.power = power;
    }

    /** Finds the target, and blasts it when a shell lands. */
    public static void update(int elapsed) {
        // targetY is recomputed every frame, so it returns to Integer.MAX_VALUE once no enemy is
        // left in the field.
        targetY = Integer.MAX_VALUE;
        int front = -1;
        for (int c = LevelMap.offsetX; c <= LevelMap.endX; c++) {
            int y = frontY(SpriteGroups.tails[SpriteGroups.TYPE_ENEMY][c], -1);
            if (y > front)
                front = y;
        }
        // front is a map y << 15. An enemy counts only once it has reached lane0Start, and >> 15
        // turns it into pixels.
        if (front >= GameField.lane0Start)
            targetY = front >> 15;
        // The shell lands FLIGHT ms after its launch, counted only while armed.
        if (armed && (flight += elapsed) >= FLIGHT) {
            armed = false;
            int y = frontY(SpriteGroups.tails[SpriteGroups.TYPE_ENEMY][column], column);
            // The first free enemy bucket is also searched, but only for an enemy in the shell's
            // column.
            int boss = frontY(SpriteGroups.tails[SpriteGroups.TYPE_ENEMY_FREE][0], column);
            if (boss > y)
                y = boss;
            if (y > -1) {
                // The blast's size and the frame sizes of type 32 are in << 16 units. The size is
                // given to the blast as stats 10 and 11, and the power as stat 7.
                int size = radius << 16, w = Unit.width[1][32], h = Unit.height[1][32];
                Unit blast = Unit.obtain(32, 5, column * GameField.CELL_WIDTH + 24 - (w >> 16),
                        y - (size >> 1) - (h - size) - (h - size >> 1) >> 15);
                blast.stats[10] = size;
                blast.stats[11] = size;
                blast.stats[7] = power;
            }
        }
    }

    /**
     * The map y (<< 15) of the middle of the foremost active enemy of a bucket, only those in the given
     * column if it is not -1; -1 when there is none.
     */
    private static int frontY(Unit unit, int column) {
        // The walk goes backwards from the tail, so the first active unit met is the one returned.
        for (; unit != null; unit = unit.prevInLane) {
            if (unit.isActive() && (column == -1 || SpriteGroups.colOf(unit.worldX) == column))
                return unit.getScreenPos(0) + (Unit.height[0][unit.typeId] >> 1);
        }
        return -1;
    }
}
