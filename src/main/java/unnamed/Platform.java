package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The online platform service of the original game (status text, options, its own screens 28-33). This
 * port has none: this plain stand-in reports state 0 and no option set, ends each of its screens at once
 * and has no status text.
 */
public final class Platform {
    public int getState() { return 0; }
    public boolean isOptionSet(int option) { return false; }
    /** Non-zero: the platform screen is done (4 would mean the demo version). */
    public int update(int elapsed) { return 1; }
    public void paint(Graphics g) { }
    public void handleKey(int key, int type) { }
    public void apply() { }
    public String getStatusText() { return null; }
}
