package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the game loop: it shows the logo splashes, then drives the MapScene each
 * frame, hands it the keys (a soft key also as the command it shows, type 3) and paints it. The overlay
 * mode {@code GameState.overlayMode} puts a DialogPage page in the scene's place, which reads the keys from
 * the GameState key registers while the scene waits: 1 is a purchase prompt's pages (fee, sending, thanks,
 * failed, second SMS), open while the product's pending flag is set; 2 is the recommended games, open
 * while {@code GameState.pageOpen} is set; with no mode, pageOpen is the score vote; 3 ends the vote.
 */
public final class Engine extends Canvas implements Runnable {
    private static Engine instance;
    public boolean quitRequested;
    private final DCWars midlet;
    private MapScene scene;
    private long lastFrame;
    private int[] keyQueue = new int[32];
    private int queued;

    public Engine(DCWars midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
    }

    public static Engine getInstance() {
        return instance;
    }

    /** Called in each loading slice: the time spent loading does not count as play, and no key waits. */
    public static void update() {
        // Restarts the frame clock so that a slow load is not played as elapsed time.
        instance.resume();
        resetKeys();
    }

    /** Drops the keys that have not reached the scene yet. */
    public static void resetKeys() {
        synchronized (instance.keyQueue) {
            instance.queued = 0;
        }
    }

    public void resume() {
        lastFrame = System.currentTimeMillis();
    }

    public void requestRepaint() {
        repaint();
    }

    public void run() {
        GameState.loadResources();
        try {
            scene = new MapScene(0x20000, new GameScreen(midlet,
                    new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0, 0xFFFFFF),
                    new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 0, 0xFFFFFF),
                    new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, 0xFFFFFF)));
        } catch (IOException e) {
            midlet.quit();
            return;
        }
        resume();
        while (!quitRequested && !midlet.exitRequested) {
            long now = System.currentTimeMillis();
            // Capped at 100 ms so that a stall does not make the game leap forward.
            int elapsed = (int) Math.min(100, now - lastFrame);
            lastFrame = now;
            // While a splash or a page shows, keys are dropped so they do not reach the scene when
            // it returns.
            if (overlayOpen() || GameState.logoQqImage != null || GameState.logoCoolImage != null) {
                resetKeys();
            } else {
                int[] keys;
                // Copied under the queue's lock so that keyPressed on the event thread can queue
                // new keys while the scene works.
                synchronized (keyQueue) {
                    keys = new int[queued];
                    System.arraycopy(keyQueue, 0, keys, 0, queued);
                    queued = 0;
                }
                // a repaint that the scene asks for waits for the frame: it would find a page half opened
                synchronized (this) {
                    // The queue holds pairs of key and type.
                    for (int i = 0; i < keys.length; i += 2)
                        scene.keyEvent(keys[i], keys[i + 1]);
                    scene.update(elapsed);
                }
                // A page opened during this update hides the scene's soft keys; a purchase prompt
                // keeps them.
                if (overlayOpen() && GameState.overlayMode != 1)
                    Resources.clearSoftKeys();
            }
            repaint();
            // Waits for paint, which reads the key registers and then resets them, before the
            // overlay's end is checked.
            serviceRepaints();
            // Checked after the paint, since paintVote's branch may set overlay mode 3.
            if (overlayEnded())
                closeOverlay();
            // At most one frame every 40 ms. Even a late frame sleeps 5 ms, leaving the event
            // thread time.
            long rest = 40 - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
        midlet.quit();
    }

    /** Whether a DialogPage page is drawn in the scene's place (overlay mode GameState.overlayMode). */
    private static boolean overlayOpen() {
        return GameState.overlayMode != 0 || GameState.pageOpen;
    }

    /** Whether the page has ended: DialogPage's clear functions have cleared the prompt's flag, or set 3. */
    private static boolean overlayEnded() {
        switch (GameState.overlayMode) {
            case 1:
                // While product 22 is selected the prompt stays open, whatever its flags say.
                return GameState.selectedProduct != 22 && !(GameState.promptPendingGame
                        || GameState.promptPendingMissile || GameState.promptPendingBank
                        || GameState.promptPendingSkill || GameState.promptPendingCoins
                        || GameState.promptPendingBundle || GameState.promptPendingProduction);
            case 2:
                return !GameState.pageOpen;
            default:
                return GameState.overlayMode == 3;
        }
    }

    /**
     * Back from the page to the scene: the keys pressed on the page do not reach it. A menu's soft keys
     * return; a purchase prompt leaves the game as it was (a refresh would pause a battle).
     */
    private void closeOverlay() {
        // Read before the mode is reset.
        boolean menu = GameState.overlayMode != 1;
        GameState.overlayMode = 0;
        GameState.pageOpen = false;
        resetKeys();
        if (menu)
            scene.refresh();
    }

    /** A page draws its own soft key labels; the vote's 返回, which paintVote leaves, ends it. */
    protected synchronized void paint(Graphics g) {
        // Read before painting, so a vote that this paint ends still skips the scene's soft keys.
        boolean page = overlayOpen();
        if (GameState.logoQqImage != null)
            GameState.drawQqSplash(g);
        else if (GameState.logoCoolImage != null)
            GameState.drawLogoSplash(g);
        else if (GameState.overlayMode == 1)
            GameState.purchaseHandler.paintPage(g);
        else if (GameState.overlayMode == 2)
            GameState.purchaseHandler.paintRecommend(g);
        else if (GameState.pageOpen) {
            GameState.purchaseHandler.paintVote(g);
            // -7 is the right soft key, the same code that keyPressed maps to soft key 3.
            if (GameState.keyRegister1 == -7)
                GameState.overlayMode = 3;
        } else if (scene != null)
            scene.paint(g);
        if (!page)
            Resources.paintSoftKeys(g);
        // each press is read by one frame's update and paint; one that comes after this paint waits for the next
        GameState.resetKeyRegisters();
    }

    /** Back from an interruption: the scene shows its soft keys again (a battle goes to its pause menu). */
    protected void showNotify() {
        if (scene != null)
            scene.refresh();
    }

    protected void keyPressed(int keyCode) {
        GameState.keyRegister1 = keyCode;
        GameState.keyRegister3 = keyCode;
        queue(keyCode, 0);
        // -6 and -7 are the left and right soft keys. The command shown on them is queued after
        // the raw key, as type 3.
        int command = keyCode == -6 ? Resources.getSoftKey(1) : keyCode == -7 ? Resources.getSoftKey(3) : -1;
        if (command != -1)
            queue(command, 3);
    }

    protected void keyReleased(int keyCode) {
        queue(keyCode, 1);
    }

    private void queue(int key, int type) {
        synchronized (keyQueue) {
            // 32 ints hold 16 events; later ones are dropped until the next frame takes the queue.
            if (queued < keyQueue.length) {
                keyQueue[queued++] = key;
                keyQueue[queued++] = type;
            }
        }
    }
}
