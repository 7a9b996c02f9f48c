package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The third level of chapter 1, chosen from the menus and played with gun towers to its end. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTest {
    @BeforeAll
    static void start() {
        Emulator.start();
        playLevel(2);
    }

    /**
     * From the main menu: the first chapter, then its level (1 or 2, each brings a new unit), reached as
     * the furthest one; the intro is skipped.
     */
    static void playLevel(int level) {
        Emulator.waitFor("the main menu", 30, () -> Emulator.state() == 0);
        // Sets the furthest level reached in chapter 1 before the menus read it. The three SELECTs
        // choose the main menu item, the first chapter, and the level.
        GameScreen.furthestLevel[0] = level;
        Emulator.press("SELECT");
        Emulator.waitFor("the chapters", 10, () -> Emulator.state() == 38);
        Emulator.press("SELECT");
        Emulator.waitFor("the levels", 10, () -> Emulator.state() == 40);
        Emulator.press("SELECT");
        Emulator.waitFor("the intro of the level", 20, () -> LevelMap.levelIndex == level && LevelScreen.state == 1);
        // Command 14 is registered for the right key, so SOFT2 skips the intro.
        Emulator.waitFor("the skip key", 10, () -> Resources.getSoftKey(3) == 14);
        Emulator.press("SOFT2");
        Emulator.waitFor("the unit the level brings", 10, () -> MainMenuScreen.dialogOpen);
        // SOFT1 closes the dialog about the unit the level brings.
        Emulator.press("SOFT1");
        Emulator.waitFor("the battle", 10, () -> LevelScreen.state == 4);
    }

    /** The first active enemy in a lane, or null. */
    static Unit enemy() {
        for (int c = LevelMap.offsetX; c <= LevelMap.endX; c++) {
            for (Unit u = SpriteGroups.heads[0][c]; u != null; u = u.nextInLane)
                if (u.isActive())
                    return u;
        }
        return null;
    }

    /** Deploys the first unit of the panel (the gun tower) in the cursor's lane, lanes away from the middle. */
    private static void deploy(int lanes) {
        for (int i = 0; i < Math.abs(lanes); i++)
            Emulator.press(lanes < 0 ? "LEFT" : "RIGHT");
        // The first SELECT picks the panel unit, and the second places it.
        Emulator.press("SELECT", "SELECT");
    }

    @Test
    @Order(1)
    void theLevelLoadsItsMapAndItsWavesComeDownTheLanes() {
        assertEquals(7, LevelMap.tileWidth);
        // 13 rows, the minimum for (rows - 4) * 36 to cover 320 px.
        assertEquals(13, LevelMap.rowCount, "12 rows, and one repeated on top to fill the screen");
        assertEquals(3, LevelMap.visibleWidth);
        assertEquals(10, Effects.enemyCount);
        assertEquals(10, GameField.targetCount);
        assertEquals(UnitTypes.startCoins[2], LevelScreen.coins);
        Emulator.waitFor("an enemy", 10, () -> enemy() != null);
        Unit first = enemy();
        assertEquals(8, first.typeId);
        assertTrue(first.worldY < GameField.lane0Start, "it comes from above the field");
    }

    @Test
    @Order(2)
    void towersKillTheEnemiesForCoinsAndTheLevelIsWon() {
        int coins = LevelScreen.coins;
        deploy(0);
        // The cost is paid as soon as the tower is placed.
        assertEquals(coins - UnitTypes.costs[3], LevelScreen.coins);
        Emulator.waitFor("a kill", 20, () -> GameField.kills > 0);
        assertEquals(coins - UnitTypes.costs[3] + UnitTypes.getReward(8, 0) * GameField.kills, LevelScreen.coins);
        Emulator.sleep(4500);
        deploy(-1);
        Emulator.sleep(4500);
        deploy(2);
        // Chance.state is 0 for a level won, and 1 for a level lost.
        Emulator.waitFor("the level won", 90, () -> Chance.state == 0);
        assertEquals(10, GameField.kills);
        assertFalse(GameField.running);
    }
}
