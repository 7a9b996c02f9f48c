package unnamed;

public final class UnitTypes {
    public static int[] startCoins = new int[40], bonusCoins = new int[40], chargeUnit = new int[40],
            unitSetIndex = new int[40], levelItem = new int[40];
    public static byte[][] unitSets = { { 0, -1, -1, -1, -1, -1, -1, -1 } };
    public static int[] costs = new int[8];
    public static int[] cooldowns = { 1, 1, 1, 1, 1, 1, 1, 1 };
    public static int[] bonusValues = { 30, 20, 10 };
    public static String[] bonusLabels = { "+30", "+20", "+10" };

    public static int getCost(int type, int level) { return costs[type]; }
    public static int getReward(int type, int level) { return 0; }
    public static String getRewardText() { return "+15"; }
    public static boolean hasBoss(int level) { return false; }
    public static int getBossType(int level) { return UnitData.bossTypeFor(level); }
    public static boolean isStageBonus(int stage) { return hasBoss(stage); }
    public static boolean isBackRow(int type) { return true; }
    public static boolean isTracked(Unit unit) { return false; }
    public static boolean isFixedTeam(int team) { return team == 1 || team == 5 || team == 6; }
    public static boolean isMountable(int type) { return true; }
    public static boolean isDoubleMount(int type) { return false; }
    public static boolean isImmune(int type) { return false; }
    public static boolean isStationary(int type) { return false; }
}
