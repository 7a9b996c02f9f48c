package unnamed;

public final class UnitData {
    public static byte[][] attackGroup, groupSize, groupStart, groupProjectile;
    public static byte[] groupCount, slotCount;
    public static int[][] unlockLevels = new int[8][1];
    public static int[] damageThresholds = { 50, 25 };
    public static int rangeStart = 1, rangeEnd = 0;
    public static int upDirection = 49152, downDirection = 16384, leftDirection = 32768, rightDirection = 0,
            hopLeftDirection = 32768, hopRightDirection = 0;

    public static void init() {
        attackGroup = new byte[39][5];
        groupSize = new byte[39][3];
        groupStart = new byte[39][3];
        groupProjectile = new byte[39][3];
        groupCount = new byte[39];
        slotCount = new byte[39];
    }
    public static void release() { }

    public static int groupTotal(int type) { return groupCount[type]; }
    public static int groupSlots(int type, int group) { return groupSize[type][group]; }
    public static int groupOf(int type, int part) { return attackGroup[type][part]; }
    public static int launcherCount(int type) { return slotCount[type]; }

    public static int[] statsFor(int type, int level) { return new int[0]; }
    public static int baseStat(int type, int index) { return 0; }
    public static int damageBonus(int attackerType, int victimType) { return 0; }
    public static int strikeRadius() { return 36; }
    public static void place(Unit unit, int x, int y) { }

    public static boolean isBoss(int type) { return type >= 16 && type <= 19; }
    public static int bossTypeFor(int level) { return 16; }
    public static boolean isAttached(int type) { return false; }
    public static boolean ownsMount(int type) { return false; }
    public static boolean isHook(int type) { return false; }
    public static int fireMode(int type, int part) { return 0; }
    public static int burstSize(int type, int group) { return 1; }
    public static int burstDelay(int type, int group) { return 0; }
    public static boolean movesWhileAttacking(int type) { return false; }
    public static boolean movesWhileIdle(int type) { return false; }
    public static boolean isObstacle(int type) { return false; }
    public static boolean canTarget(int shooterType, int targetType) { return true; }
    public static boolean canHit(Unit attacker, Unit victim) { return true; }
    public static boolean isShooter(int type) { return false; }
    public static boolean tracksScreen(int type) { return false; }
    public static boolean diesOnHit(int type) { return false; }
}
