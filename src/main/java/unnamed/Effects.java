package unnamed;

/**
 * The waves of the battle: while active it sends the level's enemies down the lanes one after another,
 * in waves of six, then the level's boss; and it drives the strike tower's shells.
 */
public final class Effects {
    /** The enemies of each level in the order they come: a..h are the types 8..15. */
    private static final String[] WAVES = { "aaaaaa", "aaaaaaaa", "aaabbaaaba", "aaaaabaaaabb", "aaaabaaabaaaab",
            "aaccbbbcbbbaacaa", "aacbcbbcbbcaacbaba", "aaffaacccffaacfaacfc", "aafcafcbafabcbbfffabff",
            "aacbfcfcfbbabbbbafbccabf", "aadcddcb", "aaddafdfff", "aafaffababfb", "aaacdaaadbdacd",
            "aaaabdfbccdcfaaf", "aafffcabaccfbdabdc", "aabdadcacdcbcbdddcbd", "aabbfbbdfcaacfcbdcfcca",
            "aababfbcbfddafcaafbfbfca", "aafffabbbabdfbddfcbddbaaad", "aagbfhbhhb", "aaacbcdbhdcc",
            "aadfhbagcfgdhd", "aafhdbdbddahfhbd", "aaahhbbbfdgadacgdd", "aadfhhadabbcahadfdah",
            "aaafcddddbgcfddhfdbgdc", "aadbhfbfaffcagbfabgchahb", "aagggcbcbfbgaffbghbbgfdfcf",
            "aabccagcacdffgafcddcdaahbaac", "aadacdchdhce", "aagbdachbdabdb", "aafbdbeaghdcafbc",
            "aadacfddfdecdgadaa", "aaafefebhehdffgfchga", "aacabdhcabhdfdaeccdead", "aagggfadfgcaghbedffabdbc",
            "aahahaddfbchgecdcahcafbaac", "aagbheaafedaebbbedbdfffeehbe", "aadafbcgddcaeaedbfeddeeebfdbea" };
    private static final int FIRST = 2000, WAVE_PAUSE = 5000, WAVE = 6;
    public static boolean active;
    /** The number of enemies the level sends, its boss aside. */
    public static int enemyCount;
    /** How many enemies of each type 8..15 the level sends. */
    public static int[] counts = new int[8];
    private static String enemies;
    private static int sent, timer, interval;

    /** Reads the waves of LevelMap.levelIndex. */
    public static void init() {
        enemies = WAVES[LevelMap.levelIndex];
        enemyCount = enemies.length();
        for (int i = 0; i < 8; i++)
            counts[i] = 0;
        for (int i = 0; i < enemyCount; i++)
            counts[enemies.charAt(i) - 'a']++;
        // Level 0 sends an enemy every 3500 ms, level 39 every 1940 ms.
        interval = 3500 - 40 * LevelMap.levelIndex;
        sent = 0;
        timer = FIRST;
        active = false;
        Strike.armed = false;
        Strike.targetY = Integer.MAX_VALUE;
    }

    public static void release() {
        enemies = null;
    }

    public static void update(int elapsed) {
        Strike.update(elapsed);
        // The first enemy comes FIRST ms after activation; the countdown stands still while
        // inactive.
        if (!active || (timer -= elapsed) > 0)
            return;
        if (sent < enemyCount) {
            spawn(enemies.charAt(sent) - 'a' + 8);
            sent++;
            // After every sixth enemy the next one waits WAVE_PAUSE: the 7th comes 5000 ms after
            // the 6th, while the 2nd comes interval ms after the 1st.
            timer = sent % WAVE == 0 ? WAVE_PAUSE : interval;
        } else if (sent == enemyCount) {
            if (UnitTypes.hasBoss(LevelMap.levelIndex)) {
                int boss = UnitTypes.getBossType(LevelMap.levelIndex);
                // The minus binds before the shift: x = ((offsetX + endX + 1) * CELL_WIDTH - boss
                // width) / 2. The boss's width is 15-bit fixed point and is turned to pixels here.
                int x = (LevelMap.offsetX + LevelMap.endX + 1) * GameField.CELL_WIDTH - (Unit.width[0][boss] >> 15) >> 1;
                // The boss is placed at x less its offsetX, with its bottom on the enemy row.
                Unit.obtain(boss, 1, x - (Unit.offsetX[0][boss] >> 15), top() - (Unit.height[0][boss] >> 15));
            }
            sent++;
        }
    }

    /** Sends an enemy: down a random lane, the paratrooper from the sky, the plane across the field. */
    private static void spawn(int type) {
        // visibleWidth must be above 0, as Random.nextInt needs a positive bound.
        int column = LevelMap.offsetX + Gfx.random(LevelMap.visibleWidth);
        if (type == 13) {
            // The paratrooper lands 2..4 rows below the enemy row, in state 10.
            Unit.obtain(type, 0, column * GameField.CELL_WIDTH, top() + GameField.CELL_HEIGHT * (2 + Gfx.random(3)))
                    .setState(10);
        } else if (type == 15) {
            // The plane starts just right of the last column, 1..3 rows below the enemy row.
            Unit.obtain(type, 1, (LevelMap.endX + 1) * GameField.CELL_WIDTH,
                    top() + GameField.CELL_HEIGHT * (1 + Gfx.random(3)));
        } else {
            // Other enemies appear two rows above the enemy row.
            Unit.obtain(type, 0, column * GameField.CELL_WIDTH, top() - 2 * GameField.CELL_HEIGHT);
        }
    }

    /** The map y (pixels) of the enemy row, where the enemies come into the field. */
    private static int top() {
        return GameField.lane0Start >> 15;
    }
}
