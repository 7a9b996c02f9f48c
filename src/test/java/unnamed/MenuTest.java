/*
 * Starts one MIDlet, passes the title screen if it appears, and runs the menu tests in their set
 * order on that MIDlet. Each test leaves the main menu, state 0, for the next one, and the exit
 * test ends the MIDlet, so it must come last. choose finds an item by pressing to one end of the
 * list and counting down from there, and back leaves a screen with the right soft key.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/** The main menu and its screens, from the title on, in one MIDlet (exit comes last). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {
    @BeforeAll
    static void toTheMainMenu() {
        Emulator.start();
        // Either the title (24) or the main menu may come first, and only the title needs SELECT.
        Emulator.waitFor("the title", 30, () -> Emulator.state() == 24 || Emulator.state() == 0);
        if (Emulator.state() == 24)
            Emulator.press("SELECT");
        Emulator.waitFor("the main menu", 20, () -> Emulator.state() == 0);
    }

    /** Chooses the main menu's item at the given place (no saved game: 开始游戏 first); -1: the last, 退出. */
    private static void choose(int place, int state) {
        // Ten presses reach an end of the list from any item, provided it has no more than ten
        // items and the cursor stops at its ends. DOWN, for -1, lands on the last item.
        for (int i = 0; i < 10; i++)
            Emulator.press(place == -1 ? "DOWN" : "UP");
        for (int i = 0; i < place; i++)
            Emulator.press("DOWN");
        Emulator.press("SELECT");
        Emulator.waitFor("state " + state, 10, () -> Emulator.state() == state);
    }

    private static void back() {
        Emulator.press("SOFT2");
        Emulator.waitFor("the main menu", 10, () -> Emulator.state() == 0);
    }

    @Test
    @Order(1)
    void theOptionsSwitchTheSound() {
        // Item 1 opens the options screen, state 4.
        choose(1, 4);
        int level = Resources.getSoundLevel();
        Emulator.press("RIGHT");
        // Only whether the level is zero is compared, so any level above zero counts as on.
        Emulator.waitFor("the sound switched", 5, () -> (Resources.getSoundLevel() == 0) != (level == 0));
        Emulator.press("LEFT");
        Emulator.waitFor("the sound switched back", 5, () -> (Resources.getSoundLevel() == 0) == (level == 0));
        back();
    }

    @Test
    @Order(2)
    void helpAndAboutOpenAndGoBack() {
        choose(4, 15);
        back();
        choose(5, 16);
        back();
    }

    @Test
    @Order(3)
    void theRecommendPageDownloadsTheGameShown() {
        // Item 2 leaves the scene at state 0 and raises overlay mode 2, the recommend page.
        choose(2, 0);
        Emulator.waitFor("the recommend page", 5, () -> GameState.overlayMode == 2);
        int first = GameState.recommendIndex;
        Emulator.press("RIGHT");
        assertNotEquals(first, GameState.recommendIndex);
        Emulator.press("SOFT1");
        // The download shows only as a recorded platform request carrying the index of the game
        // shown.
        Emulator.waitFor("the download", 5, () -> Emulator.platformRequests.contains("http://localhost/tj" + GameState.recommendIndex));
        Emulator.press("SOFT2");
        Emulator.waitFor("the main menu again", 5, () -> GameState.overlayMode == 0);
        assertEquals(0, Emulator.state());
    }

    @Test
    @Order(4)
    void theQqGameCentreOpensItsUrl() {
        // Item 3 also stays in state 0, and its effect is seen only as a recorded platform
        // request.
        choose(3, 0);
        Emulator.waitFor("the QQ game centre", 5, () -> Emulator.platformRequests.contains("http://localhost/qqgame"));
    }

    @Test
    @Order(5)
    void exitAsksAndThenEndsTheMidlet() {
        choose(-1, 2);
        // In the exit prompt, DOWN and SELECT answer no; SELECT alone answers yes and shows the
        // recommend page before the MIDlet ends.
        Emulator.press("DOWN", "SELECT");
        Emulator.waitFor("no: the main menu", 10, () -> Emulator.state() == 0);
        choose(-1, 2);
        Emulator.press("SELECT");
        Emulator.waitFor("the recommend page before leaving", 10, () -> GameState.overlayMode == 2 && GameState.exitAfterRecommend);
        Emulator.press("SOFT2");
        // The MIDlet counts as ended once the bridge has no context left for it.
        Emulator.waitFor("the MIDlet destroyed", 10, () -> MIDletBridge.getMIDletContext(DCWars.getInstance()) == null);
    }
}
