package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Gfx {
    public static Animation digits;
    public static Animation[] sprites;
    public static boolean enabled;
    public static int style;

    public static void load() { }
    public static void prepare() { }
    public static void init() { }
    public static void reset() { }
    public static void setStyle(int newStyle) { style = newStyle; }
    public static void update(int elapsed) { }
    public static void paint(Graphics g) { }
    public static void fillRect(int layer, int x, int y, int width, int height, int color, int count) { }
    public static int getBarHeight() { return 0; }
    public static int getMargin() { return 0; }

    public static int digitCount(int value) { return 1; }
    public static int numberWidth(int value, int digitCount) { return 0; }
    public static void drawNumber(Graphics g, Animation font, int value, int digitCount, int x, int y, boolean flag) { }
    public static void fillAlphaRect(Graphics g, int argb, int x, int y, int width, int height) { }
    public static void drawPanelBorder(Graphics g, int x, int y, int width, int height) { }
    public static void drawSelection(Graphics g, int x, int y, int width, int height) { }
    public static void drawStretched(Graphics g, Animation anim, int x, int y, int tileWidth, int length, int tileHeight,
            boolean vertical, boolean flip) { }

    public static int random(int n) { return 0; }
    public static int scale(int current, int base, int value) { return value; }
    public static int toFixed(int value) { return value << 15; }
    public static int fromFixed(int value) { return value >> 15; }
    public static int mul(int a, int b) { return (int) ((long) a * b >> 15); }
    public static int div(int a, int b) { return (int) (((long) a << 15) / b); }
}
