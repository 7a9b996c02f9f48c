package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and number helpers of the screens: the digits strip, panel borders, alpha fills, 15-bit fixed point,
 * random numbers, and the weather overlay that GameField switches on for the levels x4 and x9.
 */
public final class Gfx {
    /** The digits strip: frames 0..9, and 10 = '/'. */
    public static Animation digits;
    /** The panel border: top, bottom, left and right edge, and the corner (its height is the border's). */
    public static Animation[] sprites;
    public static boolean enabled;
    /** The overlay's weather: 1 rain, 2 snow, 3 ash. */
    public static int style;

    private static final int DIGITS = 0x20100;
    private static Sprite[] loaded;
    private static Random random;
    /** The overlay's two layers: {x, y, width, height, colour}, and their particles {x0, y0, x1, y1, ...}. */
    private static final int[][] layers = new int[2][];
    private static final int[][] particles = new int[2][];

    /** Reads the sprites of the digits and the border. */
    public static void load() {
        loaded = Loader.load(new int[] { DIGITS, DIGITS + 1, DIGITS + 2, DIGITS + 3, DIGITS + 4, DIGITS + 5 }, true);
    }

    /** Makes the players of the sprites that load() read. */
    public static void prepare() {
        digits = new Animation(new Sprite[] { loaded[0] }, false);
        sprites = new Animation[5];
        for (int i = 0; i < 5; i++)
            sprites[i] = new Animation(new Sprite[] { loaded[i + 1] }, false);
    }

    /** Starts the random numbers; needs no sprite (it runs before load()). */
    public static void init() {
        // Must run before any call to random().
        random = new Random();
    }

    /** Switches the overlay off and empties it. */
    public static void reset() {
        enabled = false;
        layers[0] = layers[1] = null;
    }

    public static void setStyle(int newStyle) {
        style = newStyle;
    }

    /** Moves the overlay's particles down their layer (the far layer 0 slower), wrapping at its bottom. */
    public static void update(int elapsed) {
        // Stops at the first empty layer, so layer 1 alone is never moved or drawn.
        for (int l = 0; enabled && l < 2 && layers[l] != null; l++) {
            int[] layer = layers[l];
            int[] p = particles[l];
            for (int i = 1; i < p.length; i += 2) {
                // Rain falls 12 px per 100 ms on layer 0 and snow or ash 4, with layer 1 twice as
                // fast. 40 ms of rain moves layer 1 by 40 * 2 * 12 / 100 = 9 px; the integer
                // division drops the remainder.
                p[i] += elapsed * (l + 1) * (style == 1 ? 12 : 4) / 100;
                if (p[i] >= layer[1] + layer[3])
                    p[i] -= layer[3];
            }
        }
    }

    public static void paint(Graphics g) {
        // Rain draws streaks 1 px wide and 6 px tall, snow 2 px squares and ash 3 px squares;
        // layer 1 is one pixel larger.
        int size = style == 1 ? 1 : style == 2 ? 2 : 3;
        for (int l = 0; enabled && l < 2 && layers[l] != null; l++) {
            int[] p = particles[l];
            g.setColor(layers[l][4]);
            for (int i = 0; i < p.length; i += 2)
                g.fillRect(p[i], p[i + 1], size + l, style == 1 ? 6 + 2 * l : size + l);
        }
    }

    /** Fills one layer of the overlay: count particles of a colour scattered over a rectangle. */
    public static void fillLayer(int layer, int x, int y, int width, int height, int color, int count) {
        layers[layer] = new int[] { x, y, width, height, color };
        int[] p = particles[layer] = new int[count * 2];
        for (int i = 0; i < p.length; i += 2) {
            p[i] = x + random(width);
            p[i + 1] = y + random(height);
        }
    }

    /** The bar at the bottom of the screen that the soft key labels take. */
    public static int getBarHeight() {
        return Resources.getSoftKeyHeight();
    }

    /** What dialogs keep free above and below them: the soft key bar. */
    public static int getMargin() {
        return Resources.getSoftKeyHeight();
    }

    public static int digitCount(int value) {
        int count = 1;
        // 0 has one digit. A negative value counts its magnitude, as division truncates toward
        // zero.
        while ((value /= 10) != 0)
            count++;
        return count;
    }

    /** The width of the last digitCount digits of value in the digits strip. */
    public static int numberWidth(int value, int digitCount) {
        int width = 0;
        for (int i = 0; i < digitCount; i++, value /= 10)
            width += digits.getFrameWidth(value % 10);
        return width;
    }

    /** Draws the last digitCount digits of value with the frames of font, from left to right from x (flag: unused). */
    public static void drawNumber(Graphics g, Animation font, int value, int digitCount, int x, int y, boolean flag) {
        // power is 10^(digitCount - 1), so higher digits are dropped: 12345 with 3 digits draws
        // 345. A digitCount of 0 still draws one digit.
        int power = 1;
        for (int i = 1; i < digitCount; i++)
            power *= 10;
        for (; power > 0; power /= 10) {
            int digit = value / power % 10;
            font.setFrame(digit);
            font.draw(g, x, y);
            x += font.getFrameWidth(digit);
        }
    }

    /**
     * Fills a rectangle with a translucent colour (0xAARRGGBB), drawn as an image: MicroEmulator's drawRGB copies
     * the pixels without blending them.
     */
    public static void fillAlphaRect(Graphics g, int argb, int x, int y, int width, int height) {
        // Tiled in bands of at most 16 rows, so the pixel array stays at width * 16. A height of
        // 40 draws bands at 0, 16 and 32, the last one cut to 8 rows. Width and height must be
        // above 0 for createRGBImage.
        int rows = Math.min(height, 16);
        int[] pixels = new int[width * rows];
        for (int i = pixels.length; --i >= 0;)
            pixels[i] = argb;
        Image band = Image.createRGBImage(pixels, width, rows, true);
        for (int top = 0; top < height; top += rows)
            g.drawRegion(band, 0, 0, width, Math.min(rows, height - top), 0, x, y + top, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the border of a panel (sprites) just inside the rectangle. */
    public static void drawPanelBorder(Graphics g, int x, int y, int width, int height) {
        // The corner's height is the border's thickness.
        int edge = sprites[4].getHeight();
        drawStretched(g, sprites[0], x, y, sprites[0].getWidth(), width, edge, false, false);
        drawStretched(g, sprites[1], x, y + height - edge, sprites[1].getWidth(), width, edge, false, false);
        int side = sprites[2].getHeight();
        // The side edges are tiled upwards from the bottom, in tiles side pixels high.
        drawStretched(g, sprites[2], x, y + height - side, edge, height, side, true, false);
        drawStretched(g, sprites[3], x + width - edge, y + height - side, edge, height, side, true, false);
        sprites[4].draw(g, x, y);
        sprites[4].draw(g, x + width - edge, y);
        sprites[4].draw(g, x, y + height - edge);
        sprites[4].draw(g, x + width - edge, y + height - edge);
    }

    /** Marks the selected slot of the battle panel. */
    public static void drawSelection(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xFFFF00);
        // Two nested 1 px rectangles make a 2 px frame inside the area; drawRect covers width + 1
        // pixels, hence the - 1.
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * Repeats the current frame of anim along a band of length pixels: to the right of x (to the left with flip),
     * tileWidth apart and tileHeight high, or upwards from y when vertical, tileHeight apart and tileWidth wide.
     * The band starts at the frame's top left; it clips the last frame.
     */
    public static void drawStretched(Graphics g, Animation anim, int x, int y, int tileWidth, int length, int tileHeight,
            boolean vertical, boolean flip) {
        // Saved and restored, since clipRect can only narrow the clip.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        int left = x - anim.getAnchorX(), top = y - anim.getAnchorY();
        if (vertical) {
            // The clip runs length pixels up from the first tile's bottom, cutting the last tile.
            g.clipRect(left, top + tileHeight - length, tileWidth, length);
            for (int i = 0; i < length; i += tileHeight)
                anim.draw(g, x, y - i);
        } else {
            // With flip the band ends at the first tile's right edge.
            g.clipRect(flip ? left + tileWidth - length : left, top, length, tileHeight);
            for (int i = 0; i < length; i += tileWidth)
                anim.draw(g, flip ? x - i : x + i, y);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static int random(int n) {
        // n must be above 0, or nextInt throws.
        return random.nextInt(n);
    }

    /** value * current / base. */
    public static int scale(int current, int base, int value) {
        // Multiplied in long, as value * current can pass the int range.
        return (int) ((long) value * current / base);
    }

    public static int toFixed(int value) { return value << 15; }
    /**
     * The arithmetic shift rounds down: -0.5 (-16384) gives -1.
     */
    public static int fromFixed(int value) { return value >> 15; }
    /**
     * 1.5 (49152) times 2.0 (65536) gives 3.0 (98304).
     */
    public static int mul(int a, int b) { return (int) ((long) a * b >> 15); }
    public static int div(int a, int b) { return (int) (((long) a << 15) / b); }
}
