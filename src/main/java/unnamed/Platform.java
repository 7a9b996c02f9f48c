package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Platform {
    public int getState() { return 0; }
    public boolean isOptionSet(int option) { return false; }
    public int update(int elapsed) { return 1; }
    public void paint(Graphics g) { }
    public void handleKey(int key, int type) { }
    public void apply() { }
    public String getStatusText() { return null; }
}
