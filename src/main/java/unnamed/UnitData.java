package unnamed;

/**
 * The rules of the battle's units (type ids 0..38, see Unit): their stats per level, how they attack
 * and move, and the attack groups that Unit.applyFrames reads from their sprites.
 * Towers 0..7 (6 is the bomber), enemies 8..15, bosses 16..19, shots and blasts 20..37, 38 the enemy row.
 */
public final class UnitData {
    public static byte[][] attackGroup, groupSize, groupStart, groupProjectile;
    public static byte[] groupCount, slotCount;
    /** The levels at which each enemy type 8..15 gains a level. */
    public static int[][] unlockLevels = { { 10, 20, 30 }, { 10, 20, 30 }, { 10, 20, 30 }, { 20, 30 }, { 20, 30 },
            { 10, 20, 30 }, { 30 }, { 30 } };
    /** Health (percent) below which a unit shows its first and its second damage marker. */
    public static int[] damageThresholds = { 50, 25 };
    /** The shots whose hit box is not set at the bottom of their range: none. */
    public static int rangeStart = 1, rangeEnd = 0;
    public static int upDirection = 49152, downDirection = 16384, leftDirection = 32768, rightDirection = 0,
            hopLeftDirection = 32768, hopRightDirection = 0;

    private static final int HP = 0, SPEED = 2, RELOAD = 3, DAMAGE = 7, WEAPON = 8, RANGE = 9;

    /** The level-0 stats of each type 0..30: pairs of stat index and value (ranges in pixels). */
    private static final int[][] BASE = {
            { HP, 400, RELOAD, 1200, DAMAGE, 15, WEAPON, 26, RANGE, 60 },
            { HP, 150, RELOAD, 2500, DAMAGE, 1, WEAPON, 31, RANGE, 180 },
            { HP, 60, RELOAD, 2900, DAMAGE, 80, WEAPON, 32, 10, 144, 11, 72 },
            { HP, 120, RELOAD, 1200, DAMAGE, 12, WEAPON, 21, RANGE, 160 },
            { HP, 150, RELOAD, 3000, DAMAGE, 30, WEAPON, 25, RANGE, 180 },
            { HP, 150, RELOAD, 2500, DAMAGE, 40, WEAPON, 22, RANGE, 200 },
            { HP, 1, SPEED, 120 },
            { HP, 150, RELOAD, 5000, DAMAGE, 60, WEAPON, 32, RANGE, 250 },
            { HP, 60, SPEED, 18, RELOAD, 1000, DAMAGE, 10, WEAPON, 24, RANGE, 24 },
            { HP, 70, SPEED, 16, RELOAD, 1800, DAMAGE, 8, WEAPON, 24, RANGE, 90 },
            { HP, 90, SPEED, 14, RELOAD, 3000, DAMAGE, 25, WEAPON, 23, RANGE, 110 },
            { HP, 300, SPEED, 10, RELOAD, 2500, DAMAGE, 30, WEAPON, 24, RANGE, 24 },
            { HP, 100, SPEED, 20, RELOAD, 1200, DAMAGE, 15, WEAPON, 24, RANGE, 24 },
            { HP, 60, SPEED, 16, RELOAD, 2000, DAMAGE, 10, WEAPON, 26, RANGE, 100 },
            { HP, 150, SPEED, 12, RELOAD, 2000, DAMAGE, 18, WEAPON, 27, RANGE, 120 },
            { HP, 120, SPEED, 40, RELOAD, 2000, DAMAGE, 20, WEAPON, 28, RANGE, 200 },
            { HP, 800, SPEED, 8, RELOAD, 3000, DAMAGE, 30, WEAPON, 29, RANGE, 150 },
            { HP, 1200, SPEED, 8, RELOAD, 2500, DAMAGE, 40, WEAPON, 24, RANGE, 30 },
            { HP, 1600, SPEED, 8, RELOAD, 3000, DAMAGE, 35, WEAPON, 37, RANGE, 150 },
            { HP, 2000, SPEED, 8, RELOAD, 3000, DAMAGE, 40, WEAPON, 30, RANGE, 150 },
            { SPEED, 0 },
            { SPEED, 220 },
            { SPEED, 180 },
            { SPEED, 120 },
            { SPEED, 150 },
            { SPEED, 150 },
            { SPEED, 120 },
            { SPEED, 150 },
            { SPEED, 100 },
            { SPEED, 0 },
            { SPEED, 120 } };
    /** The bonus (percent) that each level above 0 adds, pairs as in BASE. */
    private static final int[] TOWER_BONUS = { HP, 25, DAMAGE, 25, RELOAD, -10 };
    private static final int[] ENEMY_BONUS = { HP, 30, DAMAGE, 20 };
    /** The attack trigger of each type (see Unit: 2 fight on contact, 3 stop to shoot, 4 fuse). */
    private static final byte[] TRIGGERS = { 0, 0, 4, 0, 0, 0, 0, 0, 2, 3, 3, 2, 2, 3, 3, 0, 3, 2, 0, 3 };

    public static void init() {
        attackGroup = new byte[39][5];
        groupSize = new byte[39][3];
        groupStart = new byte[39][3];
        groupProjectile = new byte[39][3];
        groupCount = new byte[39];
        slotCount = new byte[39];
        for (int t = 0; t < 39; t++) {
            for (int g = 0; g < 3; g++)
                groupStart[t][g] = -1;
        }
        // the bunker's one attack, which its sprite does not carry
        groupSize[0][0] = 1;
        groupStart[0][0] = 0;
        groupProjectile[0][0] = (byte) baseStat(0, WEAPON);
        groupCount[0] = 1;
        slotCount[0] = 1;
    }

    public static void release() {
        attackGroup = groupSize = groupStart = groupProjectile = null;
        groupCount = slotCount = null;
    }

    public static int groupTotal(int type) { return groupCount[type]; }
    public static int groupSlots(int type, int group) { return groupSize[type][group]; }
    public static int groupOf(int type, int part) { return attackGroup[type][part]; }
    public static int launcherCount(int type) { return slotCount[type]; }

    /** Level 0: the stats of the type; a higher level: the percent each stat gains over them. */
    public static int[] statsFor(int type, int level) {
        int[] source = level == 0 ? BASE[type] : type < 8 ? TOWER_BONUS : ENEMY_BONUS;
        int[] stats = new int[source.length];
        System.arraycopy(source, 0, stats, 0, stats.length);
        if (level == 0) {
            for (int i = 0; i < stats.length; i += 2) {
                if (stats[i] == RANGE || stats[i] == 10 || stats[i] == 11)
                    stats[i + 1] <<= 15;
            }
            return stats;
        }
        for (int i = 1; i < stats.length; i += 2)
            stats[i] *= level;
        return stats;
    }

    public static int baseStat(int type, int index) {
        if (type < BASE.length) {
            for (int i = 0; i < BASE[type].length; i += 2) {
                if (BASE[type][i] == index)
                    return BASE[type][i + 1];
            }
        }
        return 0;
    }

    /** The extra damage (percent) that a shot of one type does to a unit of another. */
    public static int damageBonus(int attackerType, int victimType) {
        boolean armoured = victimType == 11 || victimType == 14 || isBoss(victimType);
        if (attackerType == 22 && armoured)
            return 50;
        if (attackerType == 21 && armoured)
            return -50;
        return 0;
    }

    public static int strikeRadius() {
        return 40;
    }

    /** Sets a unit that Unit.obtain has just taken from the pool at the pixel point (x, y). */
    public static void place(Unit unit, int x, int y) {
        int type = unit.typeId;
        unit.worldX = x << 15;
        unit.worldY = y << 15;
        unit.prevY = unit.worldY;
        unit.lift = 0;
        // where a hook's rope starts; boss 18 takes it as the column it hops to
        unit.targetPos = type == 18 ? unit.worldX : unit.worldY;
        if (type == 15)
            unit.defaultSpeedSet = leftDirection;
        else if (unit.team == 4 || type == 6)
            unit.defaultSpeedSet = upDirection;
        else
            unit.defaultSpeedSet = downDirection;
        unit.speedSet = unit.defaultSpeedSet;
        unit.triggers[0] = type < TRIGGERS.length ? TRIGGERS[type] : 0;
        unit.triggers[1] = (byte) (isBoss(type) ? 1 : 0);
        for (int k = 0; k < 7; k++)
            unit.flags[k] = type != 6 && type != 38;
        for (int g = 0; g < 3; g++)
            unit.remaining[g] = burstSize(type, g);
        unit.onScreen = false;
        unit.pushed = false;
        unit.tier = 0;
        unit.cooldown = 0;
        unit.aggro = type == 16 || type == 17 || type == 19;
        unit.setState(0);
    }

    public static boolean isBoss(int type) { return type >= 16 && type <= 19; }

    /** The boss of a chapter; its sprites load with every level of the chapter. */
    public static int bossTypeFor(int level) {
        return 16 + level / 10;
    }

    /** The beam, which stays with its tower and only shows while it fires. */
    public static boolean isAttached(int type) { return type == 31; }
    public static boolean ownsMount(int type) { return type == 1 || type == 4 || type == 16 || type == 18; }
    public static boolean isHook(int type) { return type == 25 || type == 29; }
    public static int fireMode(int type, int part) { return type == 3 ? 1 : 0; }
    public static int burstSize(int type, int group) { return type == 3 ? 2 : 1; }
    public static int burstDelay(int type, int group) { return type == 3 ? 200 : 0; }
    public static boolean movesWhileAttacking(int type) { return false; }
    public static boolean movesWhileIdle(int type) { return isBoss(type); }
    public static boolean isObstacle(int type) { return false; }
    public static boolean canTarget(int shooterType, int targetType) { return true; }
    public static boolean canHit(Unit attacker, Unit victim) { return true; }
    /** Whether units of the type can be attacked. */
    public static boolean isShooter(int type) { return type < 20 && type != 6; }
    public static boolean tracksScreen(int type) {
        return type == 6 || type >= 8 && type <= 30 && type != 25 && type != 29 || type >= 32 && type <= 35;
    }
    public static boolean diesOnHit(int type) { return type >= 32 && type <= 35; }
}
