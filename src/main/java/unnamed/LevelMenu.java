package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The chapter select (state 38): the four chapters, those past the furthest one reached
 * ({@code GameScreen.maxChapter}) locked. A chosen open chapter becomes {@code GameScreen.selectedChapter}.
 */
public final class LevelMenu {
    private final MapNode menu = new MapNode();

    /**
     * Drawn beside each chapter past GameScreen.maxChapter; the open chapters get no icon.
     */
    private final Animation lockIcon = new Animation(Loader.load(262229, true), false);

    private boolean dirty;

    /** Fire was pressed while the locked message was shown. */
    private boolean fired;

    public LevelMenu() {
        menu.setLayout(0, 4, 0);
        menu.setType(3);
    }

    /** Sets the soft keys again at the next update. */
    public void reset() {
        dirty = true;
    }

    public void setLevel(int level) {
        menu.setSelection(level);
    }

    /** Rebuilds the chapter items from the saved progress. */
    public void refresh() {
        menu.setTitle(Resources.getString(300), (Image) null, 3);
        for (int c = 0; c < 4; c++) {
            menu.setItem(c, 0, Resources.getString(301 + c), c > GameScreen.maxChapter ? lockIcon : null, 0);
        }
        dirty = true;
    }

    public void layout() {
        menu.layout(Resources.getWidth(), Resources.getHeight());
    }

    /** Returns 6 when an open chapter is chosen, 20 for back, else 0. */
    public int update(int elapsed) {
        // The soft keys live in Resources and are shared by every screen, so they are set again
        // after refresh and after the locked message closes.
        if (dirty) {
            Resources.clearSoftKeys();
            if (MainMenuScreen.dialogOpen) {
                Resources.setSoftKey(1, 0);
            } else {
                menu.setSoftkey(0, 0);
                menu.setSoftkey(5, 1);
                menu.invalidate();
            }
            dirty = false;
        }
        if (MainMenuScreen.dialogOpen) {
            // The locked message closes when its own menu returns a result, or when fire was
            // pressed while it was shown.
            if (MainMenuScreen.menu.update(elapsed) != null || fired) {
                MainMenuScreen.dialogOpen = false;
                dirty = true;
            }
            return 0;
        }
        int[] result = menu.update(elapsed);
        if (result == null) {
            return 0;
        }
        // Command 5 is registered as a back command (kind 2), so this result is the back soft key
        // and not a chapter.
        if (result[0] == 0 && result[1] == 5) {
            return 20;
        }
        int chapter = menu.getSelection();
        // A locked chapter only shows the message. fired is cleared here, so only a fire pressed
        // while the message is up can close it.
        if (chapter > GameScreen.maxChapter) {
            MainMenuScreen.showMessage(Resources.getString(96), Resources.getString(97));
            fired = false;
            dirty = true;
            return 0;
        }
        GameScreen.selectedChapter = chapter;
        return 6;
    }

    public void paint(Graphics g) {
        menu.paint(g);
        if (MainMenuScreen.dialogOpen) {
            MainMenuScreen.paintDialog(g);
        }
    }

    public void handleKey(int key, int type) {
        if (MainMenuScreen.dialogOpen) {
            MainMenuScreen.menu.keyEvent(key, type);
            // Type 0 is taken as a press, and 53 is '5', which mapKey gives for fire.
            fired |= type == 0 && Resources.mapKey(key) == 53;
        } else {
            menu.keyEvent(key, type);
        }
    }

    public void release() {
        menu.release();
        lockIcon.release();
    }
}
