package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Camera {
    public static int x, y, targetY;
    public static void follow(int x, int centerY, int margin) { }
    public static void setView(int x, int centerY, int unused, int margin) { }
    public static void setViewport(int x, int y, int width, int height) { }
    public static void setTiles(byte[] tiles, int columns, int rows) { }
    public static void reset() { }
    public static void paint(Graphics g) { }
}
