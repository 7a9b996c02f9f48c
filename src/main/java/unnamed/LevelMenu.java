package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelMenu {
    public void reset() { }
    public void setLevel(int level) { }
    public void refresh() { }
    public void layout() { }
    public int update(int elapsed) { return 0; }
    public void paint(Graphics g) { }
    public void handleKey(int key, int type) { }
    public void release() { }
}
