/*
 * Drives the game's SMS payment pages through the emulator and checks that a refused payment
 * changes nothing. Every request is answered as not paid, so each purchase reaches the failed
 * page, page 3. The tests run in their @Order sequence and share one emulator. Each test starts at
 * the main menu and returns to it for the next one. page() and waitForPage read DialogPage's
 * private page through GameState.purchaseHandler, and playLevel walks from the main menu into a
 * chosen level.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The SMS pages with the game's own sender, the stand-in that answers every request as not paid. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PaymentTest {
    /**
     * Runs once before the ordered tests, so the first test starts at the main menu.
     */
    @BeforeAll
    static void toTheMainMenu() {
        MenuTest.toTheMainMenu();
    }

    /** The page DialogPage shows: 0 fee, 1 sending, 2 thanks, 3 failed, 4 second SMS. */
    static int page() {
        try {
            // The field is private, so it is looked up as declared and opened before getInt reads
            // it from the handler object.
            java.lang.reflect.Field page = DialogPage.class.getDeclaredField("page");
            page.setAccessible(true);
            return page.getInt(GameState.purchaseHandler);
        } catch (ReflectiveOperationException e) {
            // Turns a renamed or missing field into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Waits for the overlay's page of the product (the fee page: 0). */
    static void waitForPage(int product, int page) {
        // All three must hold, so a stale page number left by another product or by the vote page
        // (overlay mode 0) does not match.
        Emulator.waitFor("page " + page + " of product " + product, 10, () -> GameState.overlayMode == 1
                && GameState.selectedProduct == product && page() == page);
    }

    /** From the main menu's 开始游戏 (7 items above 退出), the level of chapter 1 set as the furthest reached. */
    private static void playLevel(int furthest) {
        // The level played follows this value: 4 gives stage 5 in the arsenal test, and 3 gives
        // stage 4 in the full-game test.
        GameScreen.furthestLevel[0] = furthest;
        // In these tests the ten DOWN presses end on 退出, and the seven UP presses then reach 开始游戏.
        for (int i = 0; i < 17; i++)
            Emulator.press(i < 10 ? "DOWN" : "UP");
        Emulator.press("SELECT");
        // Each SELECT waits for the next screen (38, then 40), so a press is not spent during a
        // transition.
        Emulator.waitFor("the chapters", 10, () -> Emulator.state() == 38);
        Emulator.press("SELECT");
        Emulator.waitFor("the levels", 10, () -> Emulator.state() == 40);
        Emulator.press("SELECT");
    }

    @Test
    @Order(1)
    void theVoteSendsFailsRetriesAndGoesBack() {
        // Ten DOWN presses and one UP press select the item just above 退出, which opens the vote
        // page.
        for (int i = 0; i < 10; i++)
            Emulator.press("DOWN");
        Emulator.press("UP", "SELECT");
        Emulator.waitFor("the vote page", 10, () -> GameState.pageOpen && GameState.overlayMode == 0);
        // Two DOWN presses pick the third score, and SOFT1 sends it; the refusal shows product
        // 22's failed page.
        Emulator.press("DOWN", "DOWN", "SOFT1");
        waitForPage(22, 3);
        // voteChoice counts from 0, so 2 is the score 3.
        assertEquals(2, DialogPage.voteChoice, "the score 3 was sent");
        // SOFT1 on the failed page goes back to the vote page to retry.
        Emulator.press("SOFT1");
        Emulator.waitFor("the vote page again", 10, () -> GameState.pageOpen && GameState.overlayMode == 0);
        Emulator.press("SOFT2");
        Emulator.waitFor("the main menu", 10, () -> !GameState.pageOpen && Resources.getSoftKey(1) != -1);
        // The cursor is still on the vote item, so SELECT reopens it.
        Emulator.press("SELECT");
        Emulator.waitFor("the vote page", 10, () -> GameState.pageOpen);
        Emulator.press("SOFT1");
        waitForPage(22, 3);
        // SOFT2 on the failed page returns straight to the main menu.
        Emulator.press("SOFT2");
        Emulator.waitFor("the main menu", 10, () -> !GameState.pageOpen && GameState.overlayMode == 0);
        assertEquals(0, Emulator.state());
    }

    @Test
    @Order(2)
    void anArsenalItemFailsAndBackLeavesTheBattleAsItWas() {
        playLevel(4);
        // Soft key 3 becoming 14 marks the skip key, and SOFT2 skips the intro.
        Emulator.waitFor("the skip key", 30, () -> Resources.getSoftKey(3) == 14);
        Emulator.press("SOFT2");
        Emulator.waitFor("the unit the level brings", 10, () -> MainMenuScreen.dialogOpen);
        Emulator.press("SOFT1");
        Emulator.waitFor("the battle", 10, () -> LevelScreen.state == 4);
        assertEquals(5, LevelScreen.stage, "past stage 4, the only one that asks for the full game");
        // Kept so that the failed purchase can be shown to have cost nothing.
        int coins = LevelScreen.coins;
        Emulator.press("SOFT1");
        Emulator.waitFor("the arsenal", 10, () -> MainMenuScreen.dialogOpen && GameState.offerType == 4);
        // The third arsenal item is product 4, which opens on its fee page.
        Emulator.press("DOWN", "DOWN", "SOFT1");
        waitForPage(4, 0);
        // SOFT1 confirms and fails (page 3), and SOFT1 again returns to the fee page.
        Emulator.press("SOFT1");
        waitForPage(4, 3);
        Emulator.press("SOFT1");
        waitForPage(4, 0);
        Emulator.press("SOFT2");
        Emulator.waitFor("the arsenal again", 10, () -> GameState.overlayMode == 0);
        assertFalse(GameState.purchasedSkill || GameState.registered);
        assertEquals(coins, LevelScreen.coins);
        assertEquals(4, LevelScreen.state, "a refresh would have paused the battle");
        assertTrue(MainMenuScreen.dialogOpen);

        // With registered set, the first item, product 7, opens on the thanks page (2) without a
        // fee page.
        GameState.registered = true;
        Emulator.press("UP", "UP", "SELECT");
        waitForPage(7, 2);
        Emulator.press("SOFT1");
        Emulator.waitFor("the arsenal again", 10, () -> GameState.overlayMode == 0);
        assertFalse(GameState.purchasedBundle, "the bundle is refused once another item is bought");
        Emulator.press("SOFT2");
        Emulator.waitFor("the arsenal closed", 10, () -> !MainMenuScreen.dialogOpen);
        assertEquals(0, GameState.offerType, "a later box is no shop");
        // Cleared so that the next test sees an unpaid game.
        GameState.registered = false;
        Emulator.press("SOFT2");
        Emulator.waitFor("the pause menu", 10, () -> Emulator.state() == 10);
        // The third item of the pause menu (state 10) leaves the level for the main menu.
        Emulator.press("DOWN", "DOWN", "SELECT");
        Emulator.waitFor("the main menu", 20, () -> Emulator.state() == 0);
    }

    @Test
    @Order(3)
    void atStage4TheFullGameIsAskedForAndDecliningLeavesTheLevel() {
        playLevel(3);
        // No key is pressed here: stage 4 raises the full-game offer, product 0, by itself after
        // the intro.
        Emulator.waitFor("the end of the intro", 30, () -> GameState.overlayMode == 1);
        waitForPage(0, 0);
        assertEquals(4, LevelScreen.stage);
        Emulator.press("SOFT1");
        waitForPage(0, 3);
        Emulator.press("SOFT1");
        waitForPage(0, 0);
        // SOFT2 declines on the fee page, which exits to the main menu before the battle
        // (LevelScreen.state 4) begins.
        Emulator.press("SOFT2");
        Emulator.waitFor("the main menu, not the battle", 20, () -> Emulator.state() == 0);
        assertFalse(GameState.purchasedGame);
        assertTrue(LevelScreen.state < 4, "the battle did not start");
    }
}
