package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The view of the battle map: the tile rows of LevelMap, 48x36 pixels a tile, and the vertical scroll
 * that the intro pans and the cursor moves. x stays 0 (the map is as wide as the screen or wider, and
 * centred by the viewport); y is the map row at the top of the screen, in pixels.
 */
public final class Camera {
    /** The sprite whose frame t is the art of tile t. */
    private static final int TILE_ART = 0x20064;
    public static int x, y, targetY;
    /** The least y (the map rows above it stay hidden) set by the last move. */
    private static int topMargin;
    private static int viewX, viewY, viewWidth, viewHeight;
    private static byte[] tiles;
    private static int columns, rows;
    private static Animation tileArt;

    /** Eases the view towards a view centred on centerY, each frame. */
    public static void follow(int x, int centerY, int margin) {
        setView(x, centerY, 0, margin);
        int goal = targetY;
        if (goal > rows * GameField.CELL_HEIGHT - viewHeight)
            goal = rows * GameField.CELL_HEIGHT - viewHeight;
        if (goal < topMargin)
            goal = topMargin;
        int step = (goal - y) / 4;
        if (step == 0)
            step = goal > y ? 1 : goal < y ? -1 : 0;
        y += step;
    }

    /** Aims the view at a centre row centerY (pixels); the top margin rows stay hidden. */
    public static void setView(int x, int centerY, int unused, int margin) {
        targetY = centerY - viewHeight / 2;
        topMargin = margin;
    }

    public static void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    public static void setTiles(byte[] tiles, int columns, int rows) {
        Camera.tiles = tiles;
        Camera.columns = columns;
        Camera.rows = rows;
        if (tileArt == null)
            tileArt = new Animation(Loader.load(TILE_ART, true), false);
    }

    public static void reset() {
        x = y = targetY = 0;
    }

    /** Draws the tiles that the view shows. */
    public static void paint(Graphics g) {
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        int first = y / GameField.CELL_HEIGHT;
        int last = (y + viewHeight) / GameField.CELL_HEIGHT;
        if (first < 0)
            first = 0;
        if (last >= rows)
            last = rows - 1;
        for (int r = first; r <= last; r++) {
            for (int c = 0; c < columns; c++) {
                tileArt.setFrame(tiles[r * columns + c] & 0xFF);
                tileArt.draw(g, viewX + c * GameField.CELL_WIDTH - x, viewY + r * GameField.CELL_HEIGHT - y);
            }
        }
        g.setClip(0, 0, MainMenuScreen.screenWidth, MainMenuScreen.screenHeight);
    }
}
