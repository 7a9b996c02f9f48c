package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** 继续游戏 starts the level that the progress saved before the start points at. */
class ContinueTest {
    @Test
    void continueStartsTheNextLevelOfTheFurthestChapterSaved() {
        Emulator.start("src/main/jad/DCWars.jad", () -> {
            MainMenuScreen.resetUnlocks();           // a new game, then chapter 1 won and two levels of chapter 2
            GameScreen.furthestLevel[0] = 9;
            GameScreen.furthestLevel[1] = 2;
            GameScreen.maxChapter = 1;
            GameScreen.lastChoice = 0;
            GameScreen.saveGame();
            // Cleared after the save, so the check below can only pass if the game reads chapter 1
            // back from the record at start.
            GameScreen.maxChapter = 0;
        });
        Emulator.waitFor("the main menu", 40, () -> Emulator.state() == 0);
        assertEquals(1, GameScreen.maxChapter, "the furthest chapter is read back");
        Emulator.press("SELECT");
        // furthestLevel[1] = 2 is the third level of chapter 2, which the game is expected to
        // start as level index 12.
        Emulator.waitFor("the battle of chapter 2, level 3", 30, () -> Emulator.state() == 31 && LevelMap.levelIndex == 12);
    }
}
