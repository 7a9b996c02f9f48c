/*
 * Checks the result screen after a won and a lost level, with the level entered once through
 * BattleTest.playLevel(2) before the tests. The ordered tests share that session: the second
 * starts from the level list the first ends on. The saved record and the coin balance are read
 * back directly.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The result and upgrade screen after a won and a lost level, and the progress it saves. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResultTest {
    @BeforeAll
    static void start() {
        Emulator.start();
        BattleTest.playLevel(2);
    }

    @Test
    @Order(1)
    void aWonLevelUnlocksTheNextSavesItAndSellsUpgrades() throws IOException {
        // Clearing the targets wins the level; Chance.state 0 then marks the win.
        GameField.targetCount = 0;
        Emulator.waitFor("the result screen", 15, () -> MainMenuScreen.instance.mode == 2);
        assertEquals(0, Chance.state);
        assertEquals(3, GameScreen.furthestLevel[0], "the fourth level of the list is open");
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Resources.readRecord("gamedata")));
        // Skips the record's first byte; the int after it is the furthest level.
        saved.read();
        assertEquals(3, saved.readInt());

        // 350 coins pay for the 100 and 200 upgrades, leaving 50, which is less than the third
        // upgrade's price.
        LevelScreen.coins = 350;
        Emulator.press("DOWN", "SELECT");
        assertEquals(5, Chance.page, "the upgrade page");
        Emulator.press("SELECT", "SELECT", "SELECT");
        int first = 0;
        // The upgrade applies to the first unlocked unit, so the index is found by scanning.
        while (!MainMenuScreen.unlocked[first])
            first++;
        assertEquals(2, Dice.levelOf(first), "the first unit is upgraded twice: its units come out at level 2");
        assertEquals(50, LevelScreen.coins, "100 and 200 paid; the third upgrade costs more than is left");

        Emulator.press("SOFT2", "SELECT");
        Emulator.waitFor("the level list", 15, () -> Emulator.state() == 40);
        assertEquals(3, GameScreen.levelInChapter, "the next level is selected");
    }

    @Test
    @Order(2)
    void aLostLevelShowsTheLossAndCanBePlayedAgain() {
        // Rolls progress and selection back so that UP and SELECT play a level again.
        GameScreen.furthestLevel[0] = 2;
        GameScreen.levelInChapter = 2;
        Emulator.press("UP", "SELECT");
        Emulator.waitFor("the intro", 30, () -> Emulator.state() == 31 && LevelScreen.state == 1);
        Emulator.waitFor("the skip key", 10, () -> Resources.getSoftKey(3) == 14);
        Emulator.press("SOFT2");
        Emulator.waitFor("the battle", 10, () -> LevelScreen.state == 4);
        // Event 0 ends the battle as lost, which Chance.state 1 shows.
        GameField.onEvent(0, null);
        Emulator.waitFor("the result screen", 15, () -> MainMenuScreen.instance.mode == 2);
        assertEquals(1, Chance.state);
        Emulator.press("SELECT");
        Emulator.waitFor("the level again", 15, () -> Chance.state == -1 && MainMenuScreen.instance.mode != 2);
        assertTrue(GameField.running);
    }
}
