package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen after a battle (MainMenuScreen mode 2): the outcome of the level, the upgrade of the units
 * with coins, and the way on (next level, retry, level list) as the MapScene action that tick returns.
 */
public final class Chance {
    /** -1 while the battle runs, 0 when the level is cleared, 1 when it is lost. */
    public static int state = -1;
    /** The page shown: RESULT, or UPGRADE (where the menu music plays). */
    public static int page;
    /** 1 when the cleared level was the furthest one reached in its chapter. */
    public static int firstClear;
    public static int difficulty;

    private static final int RESULT = 0, UPGRADE = 5;
    /** Coins for the next upgrade level of a unit, by its current level. */
    private static final int[] UPGRADE_COSTS = { 100, 200, 300, 500 };
    private static int selection, action;
    private static int[] upgradable;

    public static int getLoadStepCount() {
        return 0;
    }

    public static void loadStep(int step) {
    }

    public static void release() {
        upgradable = null;
    }

    /** Enters the screen; a first clear unlocks the next level (and the next chapter after the last). */
    public static void start() {
        page = RESULT;
        selection = 0;
        action = 0;
        // Only a cleared level that was the chapter's furthest advances the save; a replay leaves
        // it as it is.
        if (state == 0 && firstClear == 1) {
            GameScreen.furthestLevel[GameScreen.selectedChapter]++;
            int next = nextStage();
            if (next >= 0)
                GameScreen.unlockedLevels[next] = true;
            // In Java -1 / 10 is 0, so after the last level maxChapter does not change.
            if (next / 10 > GameScreen.maxChapter)
                GameScreen.maxChapter = next / 10;
            GameScreen.saveGame();
        }
        int count = 0;
        // Eight unit types. The unlocked ones are gathered, then copied into an array of their
        // exact count, which the upgrade page lists and selection indexes.
        upgradable = new int[8];
        for (int type = 0; type < 8; type++)
            if (MainMenuScreen.unlocked[type])
                upgradable[count++] = type;
        int[] types = new int[count];
        System.arraycopy(upgradable, 0, types, 0, count);
        upgradable = types;
        MainMenuScreen.needRedraw = true;
    }

    /** The stage after the one just played, or -1 after the last level. */
    private static int nextStage() {
        // Stage 3 is never played: stage 2 goes on to 4. Stages run 0..39, ten per chapter, so
        // stage 9 goes on to stage 10, chapter 1 level 0.
        int next = LevelScreen.stage + (LevelScreen.stage == 2 ? 2 : 1);
        return next < 40 ? next : -1;
    }

    /**
     * The action chosen, once: the screen's soft keys go with it. Back to the level list (13), the list's
     * selection is the item of the level played: the first chapter's list has no entry for stage 3.
     */
    public static int tick(int elapsed) {
        int result = action;
        // The soft keys are cleared once an action leaves the screen; 0 means stay.
        if (result != 0)
            Resources.clearSoftKeys();
        // The same shift as in choose(), here for the level just played.
        if (result == 13 && GameScreen.selectedChapter == 0 && GameScreen.levelInChapter > 2)
            GameScreen.levelInChapter--;
        action = 0;
        return result;
    }

    public static void onKey(int key, int type) {
        if (type == 3) {
            if (key == 1)
                choose();
            else if (key == 5)
                back();
        } else if (type == 0) {
            // At least 1, so the wrap below never takes a remainder by zero when no unit is
            // unlocked; choose() then returns early.
            int count = Math.max(1, page == RESULT ? 3 : upgradable.length);
            // After mapping, 50, 56 and 53 are the KEY_NUM2, KEY_NUM8 and KEY_NUM5 codes: up,
            // down, choose.
            switch (Resources.mapKey(key)) {
                case 50:
                    // Adding count - 1 moves up with wrap-around: from 0 to count - 1.
                    selection = (selection + count - 1) % count;
                    break;
                case 56:
                    selection = (selection + 1) % count;
                    break;
                case 53:
                    choose();
                    break;
            }
        }
    }

    private static void choose() {
        if (page == UPGRADE) {
            if (upgradable.length == 0)
                return;
            int type = upgradable[selection];
            int level = GameScreen.upgrades[type];
            // Levels stop at 4, the length of UPGRADE_COSTS. Without enough coins nothing is
            // spent. A unit at level 1 costs 200 coins to reach level 2.
            if (level < 4 && LevelScreen.coins >= UPGRADE_COSTS[level]) {
                LevelScreen.coins -= UPGRADE_COSTS[level];
                GameScreen.upgrades[type]++;
                GameScreen.saveGame();
            }
        } else if (selection == 0) {
            if (state == 1) {
                action = 19;
            } else {
                int next = nextStage();
                if (next < 0) {
                    action = 33;
                    return;
                }
                GameScreen.selectedChapter = next / 10;
                GameScreen.levelInChapter = next % 10;
                // The first chapter's list has no entry for stage 3, so stage 4 is item 3 there;
                // other chapters map one to one.
                if (next / 10 == 0 && GameScreen.levelInChapter > 2)
                    GameScreen.levelInChapter--;
                action = 12;
            }
        } else if (selection == 1) {
            setPage(UPGRADE);
        } else {
            action = 13;
        }
    }

    private static void back() {
        if (page == UPGRADE)
            setPage(RESULT);
        else
            action = 13;
    }

    private static void setPage(int page) {
        Chance.page = page;
        // The two pages' lists differ in length, so a new page starts at its first item.
        selection = 0;
        MainMenuScreen.pendingFlag = 2;
        MainMenuScreen.needRedraw = true;
    }

    public static void updateSoftKeys() {
        Resources.setSoftKey(1, 1);
        Resources.setSoftKey(5, 3);
    }

    public static int getLevel(int unitType) {
        return GameScreen.upgrades[unitType];
    }

    public static void paint(Graphics g) {
        GameFont font = MainMenuScreen.font;
        int width = MainMenuScreen.screenWidth;
        int line = font.getHeight() + 4;
        int x = width / 10, w = width - 2 * x;
        // The result page holds three lines of text and three options in seven lines. The upgrade
        // page holds a title, the coins, one line per unit, one spare line and 8 px.
        int h = page == RESULT ? line * 7 : line * (upgradable.length + 3) + 8;
        int y = (MainMenuScreen.screenHeight - Resources.getSoftKeyHeight() - h) / 2;
        MapNode.fillGradient(g, x, y, w, h, 798311, 4023721, 1);
        Gfx.drawPanelBorder(g, x, y, w, h);
        int top = y + 4;
        if (page == RESULT) {
            drawCentered(g, font, Resources.getString(state == 0 ? 72 : 73), width, top);
            drawCentered(g, font, Resources.format(Resources.getString(364),
                    new String[] { "" + GameField.kills, "" + GameField.targetCount }), width, top + line);
            drawCentered(g, font, Resources.format(Resources.getString(365),
                    new String[] { "" + LevelScreen.coins }), width, top + 2 * line);
            int[] options = { state == 0 ? (nextStage() < 0 ? 363 : 360) : 361, 362, 366 };
            for (int i = 0; i < 3; i++)
                drawOption(g, font, Resources.getString(options[i]), x, top + (3 + i) * line, w, line, i);
        } else {
            drawCentered(g, font, Resources.getString(362), width, top);
            drawCentered(g, font, Resources.format(Resources.getString(365),
                    new String[] { "" + LevelScreen.coins }), width, top + line);
            for (int i = 0; i < upgradable.length; i++) {
                int type = upgradable[i], level = GameScreen.upgrades[type];
                String name = Resources.getString(370 + type);
                // A unit at level 4 shows no cost, as UPGRADE_COSTS has no index 4.
                drawOption(g, font, level < 4 ? Resources.format(Resources.getString(367),
                        new String[] { name, "" + level, "" + UPGRADE_COSTS[level] })
                        : Resources.format(Resources.getString(368), new String[] { name, "" + level }),
                        x, top + (2 + i) * line, w, line, i);
            }
        }
    }

    private static void drawCentered(Graphics g, GameFont font, String text, int width, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        font.drawString(g, text, (width - font.stringWidth(text)) / 2, y, 20);
    }

    private static void drawOption(Graphics g, GameFont font, String text, int x, int y, int w, int h, int index) {
        if (index == selection)
            Gfx.drawSelection(g, x + 4, y - 2, w - 8, h);
        font.drawString(g, text, x + (w - font.stringWidth(text)) / 2, y, 20);
    }
}
