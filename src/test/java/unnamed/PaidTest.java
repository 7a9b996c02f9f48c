/*
 * Swaps the game's SMS sender for one that reports every request as paid at once. Products are
 * then bought by setting their pending flag, raising their prompt and pressing through the fee,
 * second-SMS and thanks pages. The tests must run in order, since each builds on the flags, coins
 * and tables left by the last; the third and fourth undo some of these by hand first. The last
 * test calls the private loadPurchaseState and resetGame and checks that the purchases take effect
 * again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import payment.sms.core.SmsSender;

/** The paid paths, through this test's own sender, which answers every SMS as sent. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PaidTest {
    /**
     * Neither request sends anything; both call handleAction(1) straight away, on the thread that
     * made the request.
     */
    private static final class PaidSender extends SmsSender {
        public void init(MIDlet midlet) {
        }

        public void requestPayment(int price, String feeCode, String pointCode) {
            GameState.purchaseHandler.handleAction(1);
        }

        public void requestMidletPayment(MIDlet midlet, int a, int gameId, int b, int c, int score, int d, String model) {
            GameState.purchaseHandler.handleAction(1);
        }
    }

    /**
     * The list is indexed by product number, and the field name is "promptPending" plus the entry,
     * so buy cannot be used for products 1 and 6.
     */
    private static final String[] FLAGS = { "Game", null, "Missile", "Bank", "Skill", "Coins", null, "Bundle", "Production" };

    @BeforeAll
    static void start() {
        Emulator.start();
        Emulator.waitFor("the main menu", 30, () -> Emulator.state() == 0 || Emulator.state() == 24);
        // The sender is replaced once the MIDlet is up and before any purchase is made.
        DialogPage.smsSender = new PaidSender();
    }

    /**
     * Raises the product's prompt as the game's offer points do, confirms the fee page (and the second SMS
     * of products 0 and 7) and leaves the thanks page with 继续游戏.
     */
    private static void buy(int product) throws ReflectiveOperationException {
        // getField finds only public fields, and the static flag is set with a null target.
        GameState.class.getField("promptPending" + FLAGS[product]).setBoolean(null, true);
        GameState.promptPurchase(product);
        // Overlay mode 1 is set after the prompt is raised, and the payment pages are then
        // awaited.
        GameState.overlayMode = 1;
        PaymentTest.waitForPage(product, 0);
        Emulator.press("SOFT1");
        // Products 0 and 7 need a second SMS, so page 4 comes between the fee page and the thanks
        // page; the others go from page 0 straight to page 2.
        if (product == 0 || product == 7) {
            PaymentTest.waitForPage(product, 4);
            Emulator.press("SOFT1");
        }
        PaymentTest.waitForPage(product, 2);
        Emulator.press("SOFT1");
        Emulator.waitFor("the overlay closed", 10, () -> GameState.overlayMode == 0);
    }

    private static void call(Class<?> type, String method) throws ReflectiveOperationException {
        // Only private static methods with no parameters fit here: getDeclaredMethod is given no
        // parameter types and invoke gets a null target.
        Method m = type.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(null);
    }

    @Test
    @Order(1)
    void theFullGameTakesTwoSms() throws ReflectiveOperationException {
        buy(0);
        assertTrue(GameState.purchasedGame);
        assertEquals(2, GameState.smsSentGame);
    }

    @Test
    @Order(2)
    void eachItemTakesEffect() throws ReflectiveOperationException {
        buy(2);
        assertTrue(GameState.purchasedMissile && GameState.registered);
        assertEquals(0, MainMenuScreen.nextScene, "继续游戏 calls the airstrike");
        buy(3);
        // Product 3 doubles the kill rewards, from 30, 20 and 10 to 60, 40 and 20.
        assertArrayEquals(new int[] { 60, 40, 20 }, UnitTypes.bonusValues);
        buy(4);
        // Product 4 raises upgrade slot 6 to 4.
        assertEquals(4, GameScreen.upgrades[6]);
        int coins = LevelScreen.coins;
        buy(5);
        // Product 5 adds 9999 to the current coins.
        assertEquals(coins + 9999, LevelScreen.coins);
        buy(8);
        // Product 8 sets all eight production times to 1 ms.
        assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 1, 1 }, UnitTypes.cooldowns);
    }

    @Test
    @Order(3)
    void theBundleTakesTwoSmsAndOpensTheWholeArsenal() throws ReflectiveOperationException {
        // The single items and their effects are undone first, so the checks below can pass only
        // through the bundle: without it, the zeroed cooldowns and upgrade 0 would stay at 0.
        GameState.purchasedMissile = GameState.purchasedBank = GameState.purchasedSkill = false;
        GameState.purchasedProduction = GameState.registered = false;
        UnitTypes.bonusValues = new int[] { 30, 20, 10 };
        UnitTypes.cooldowns = new int[8];
        GameScreen.upgrades[0] = 0;
        int coins = LevelScreen.coins;
        buy(7);
        assertTrue(GameState.purchasedBundle && GameState.purchasedMissile && GameState.purchasedBank
                && GameState.purchasedSkill && GameState.purchasedProduction);
        assertArrayEquals(new int[] { 60, 40, 20 }, UnitTypes.bonusValues);
        // The bundle brings the effects of products 3, 5 and 8, and it raises upgrade slot 0 to 4.
        assertEquals(1, UnitTypes.cooldowns[0]);
        assertEquals(4, GameScreen.upgrades[0]);
        assertEquals(coins + 9999, LevelScreen.coins);
    }

    @Test
    @Order(4)
    void purchasesAreSavedAndAppliedAgainOnANewGame() throws ReflectiveOperationException {
        // The flags and tables are cleared only in memory, so whatever loadPurchaseState restores
        // has to come from what the earlier purchases stored.
        GameState.purchasedGame = GameState.purchasedBundle = GameState.purchasedSkill = false;
        GameState.purchasedBank = GameState.purchasedProduction = false;
        GameState.smsSentBundle = 0;
        UnitTypes.bonusValues = new int[] { 30, 20, 10 };
        UnitTypes.cooldowns = new int[8];
        GameScreen.upgrades[0] = 0;
        call(GameState.class, "loadPurchaseState");
        assertTrue(GameState.purchasedGame && GameState.purchasedBundle && GameState.purchasedSkill
                && GameState.purchasedBank && GameState.purchasedProduction);
        assertEquals(2, GameState.smsSentBundle);
        // resetGame must rebuild the doubled rewards, the 1 ms production time and upgrade 0 at 4
        // from the restored flags alone.
        call(GameScreen.class, "resetGame");
        assertArrayEquals(new int[] { 60, 40, 20 }, UnitTypes.bonusValues);
        assertEquals(1, UnitTypes.cooldowns[0]);
        assertEquals(4, GameScreen.upgrades[0]);
    }
}
