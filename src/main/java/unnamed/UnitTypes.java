package unnamed;

/**
 * The tables of the levels (0..39, ten a chapter) and of the units the player produces: coins, costs,
 * production times, the units of each level, rewards and bosses.
 */
public final class UnitTypes {
    public static int[] startCoins = new int[40], bonusCoins = new int[40], chargeUnit = new int[40],
            unitSetIndex = { 0, 1, 2, 2, 2, 3, 3, 4, 4, 4, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6,
                    7, 7, 7, 7, 7, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 6, 6, 6, 6, 6 },
            levelItem = new int[40];
    /** The units that the bottom panel offers, -1 for none. */
    public static byte[][] unitSets = {
            { 3, -1, -1, -1, -1, -1, -1, -1 },
            { 3, 5, -1, -1, -1, -1, -1, -1 },
            { 3, 5, 0, -1, -1, -1, -1, -1 },
            { 3, 5, 0, 2, -1, -1, -1, -1 },
            { 3, 5, 0, 2, 1, -1, -1, -1 },
            { 3, 5, 0, 2, 1, 4, -1, -1 },
            { 3, 5, 0, 1, 4, 7, -1, -1 },
            { 3, 5, 2, 1, 4, 7, -1, -1 } };
    /** Per tower type: its price in coins, and the time (ms) the panel takes to produce it. */
    public static int[] costs = { 80, 150, 60, 50, 120, 100, 0, 200 };
    public static int[] cooldowns = { 8000, 12000, 6000, 4000, 10000, 8000, 1000, 15000 };
    /** The coins that a kill pays: heavy, medium and light enemies. */
    public static int[] bonusValues = { 30, 20, 10 };
    public static String[] bonusLabels = { "+30", "+20", "+10" };
    private static final int[] REWARD_CLASS = { 2, 2, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0 };

    static {
        for (int level = 0; level < 40; level++) {
            startCoins[level] = 150 + 10 * level;
            bonusCoins[level] = 100;
            chargeUnit[level] = level < 4 ? -1 : 6;
            levelItem[level] = -1;
        }
        levelItem[1] = 5;
        levelItem[2] = 0;
        levelItem[4] = 6;
        levelItem[5] = 2;
        levelItem[7] = 1;
        levelItem[10] = 4;
        levelItem[12] = 7;
    }

    public static int getCost(int type, int level) { return costs[type]; }

    public static int getReward(int type, int level) {
        return type < 8 || type > 19 ? 0 : bonusValues[REWARD_CLASS[type - 8]] + 5 * level;
    }

    /** The text shown over a demolished tower: the coins it gives back. */
    public static String getRewardText() { return "+15"; }

    /** The fourth and the last level of each chapter end with the chapter's boss. */
    public static boolean hasBoss(int level) { return level % 10 == 4 || level % 10 == 9; }
    public static int getBossType(int level) { return UnitData.bossTypeFor(level); }
    public static boolean isStageBonus(int stage) { return hasBoss(stage); }
    /** Whether the intro shows the enemy type in its back rows (at most two types stand in front). */
    public static boolean isBackRow(int type) { return type != 8 && type != 9; }
    /** Whether an enemy above the view is marked over its column. */
    public static boolean isTracked(Unit unit) {
        return unit.typeId >= 8 && unit.typeId <= 19 && unit.typeId != 13 && unit.isActive();
    }
    /** The teams kept in one bucket, whatever their column: free enemies and bosses, blasts, their shots. */
    public static boolean isFixedTeam(int team) { return team == 1 || team == 5 || team == 6; }
    public static boolean isMountable(int type) { return true; }
    /**
     * The hooks, which end by themselves: removing one clears its owner's link to it. (The beam and the
     * chain are removed by their owner, which recycles them after the removal.)
     */
    public static boolean isDoubleMount(int type) { return type == 25 || type == 29; }
    public static boolean isImmune(int type) { return UnitData.isBoss(type); }
    public static boolean isStationary(int type) { return UnitData.isBoss(type); }
}
