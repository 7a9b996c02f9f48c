package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapNode {
    public static MapNode active;
    public static Animation border;
    public int stateId, mode, textColor;

    public MapNode() {
        if (active == null)
            active = this;
    }

    public static void init() { }
    public static void fillGradient(Graphics g, int x, int y, int width, int height, int top, int bottom, int direction) { }
    public static String[] wrapText(String text, GameFont font, int width) { return new String[] { text }; }

    public void setLayout(int columns, int rows, int style) { }
    public void setType(int type) { }
    public int getType() { return 0; }
    public void setPadding(int padding) { }
    public void setFonts(GameFont title, GameFont item, GameFont selected) { }
    public void setTitle(String text, Animation icon, int anchor) { }
    public void setTitle(String text, Image icon, int anchor) { }
    public void setSoftkey(int command, int slot) { }
    public void setItem(int index, int kind, String text, Animation icon, int action) { }
    public void setItem(int index, int kind, String text, Image[] icons, int action) { }
    public void addChoice(int index, String text, Animation icon, String[] values, Animation valueIcons, int action) { }
    public void addChoice(int index, String text, Image[] icons, String[] values, Image[] valueIcons, int action) { }
    public void setItemValue(int index, int value) { }
    public void setItemTimings(int index, int[] timings) { }
    public void setItemFont(int index, GameFont font) { }
    public void setBounds(int x, int y, int width, int height) { }
    public void layout(int width, int height) { }
    public void setSize(int width, int height) { }
    public int measure(int width, int maxHeight) { return 0; }
    public int getPreferredWidth(int maxWidth) { return 0; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public int getTitleHeight() { return 0; }
    public void setSelection(int index) { }
    public int getSelection() { return 0; }
    public void prepare() { }
    public void invalidate() { }
    public void release() { }
    public int[] update(int elapsed) { return null; }
    public void keyEvent(int key, int type) { }
    public boolean isFinished() { return true; }
    public void setAnimation(int animation, int frame, boolean loop) { }
    public void paint(Graphics g) { }
    public void paint(Graphics g, int x, int y) { }
    public void paint(Graphics g, int x, int y, int width, int height) { }
}
