/*
 * Walks a new game from the main menu to the chapter list and then to the level list. Choosing
 * chapter 2 or level 2 must raise a message and leave the same screen showing. The test ends by
 * starting the first level.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A new game: 开始游戏 shows the chapters and the levels, only the first of each open. */
class LevelSelectTest {
    @Test
    void aNewGameOpensTheFirstChapterAndLevelRefusesTheOthersAndStartsLevelOne() {
        Emulator.start();
        Emulator.waitFor("the main menu", 40, () -> Emulator.state() == 0);
        Emulator.press("SELECT");
        Emulator.waitFor("the chapter select", 10, () -> Emulator.state() == 38);
        // DOWN and then SELECT try chapter 2, and the dialog that opens instead of state 40 marks
        // it as locked.
        Emulator.press("DOWN", "SELECT");
        Emulator.waitFor("the locked message on chapter 2", 5, () -> MainMenuScreen.dialogOpen);
        Emulator.press("SELECT");
        Emulator.waitFor("the message to close", 5, () -> !MainMenuScreen.dialogOpen);
        // Closing the message must leave the chapter list, state 38, on screen.
        assertEquals(38, Emulator.state());
        Emulator.press("UP", "SELECT");
        Emulator.waitFor("the level list", 10, () -> Emulator.state() == 40);
        assertEquals(0, GameScreen.selectedChapter);
        Emulator.press("DOWN", "SELECT");
        Emulator.waitFor("the locked message on level 2", 5, () -> MainMenuScreen.dialogOpen);
        Emulator.press("SELECT");
        Emulator.waitFor("the message to close", 5, () -> !MainMenuScreen.dialogOpen);
        // Back on the first level, SELECT starts the battle, seen as scene state 31 with stage 0.
        Emulator.press("UP", "SELECT");
        Emulator.waitFor("the battle of level 1", 30, () -> Emulator.state() == 31 && LevelScreen.stage == 0);
    }
}
