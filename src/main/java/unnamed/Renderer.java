package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What sprite frames draw through (Resources.renderer()): the Graphics that Animation.draw hands over, and a
 * colour tint that Unit sets for flashes and resets to the neutral 0xFF808080.
 */
public final class Renderer {
    Graphics graphics;
    private int alpha = 255, red, green, blue;

    /** Tints what is drawn next: alpha scales the opacity (255 = unchanged), red, green and blue are added. */
    public void setTint(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** The tint as one colour whose channels are offsets around 0x80: 0xFF808080 draws unchanged. */
    public void resetTint(int argb) {
        // For example, 0xFF808080 gives alpha 255 and offsets 0, so nothing changes. 0xFFC08080
        // adds 64 to red, and 0x80808080 halves the opacity.
        setTint(argb >>> 24, (argb >> 16 & 0xFF) - 0x80, (argb >> 8 & 0xFF) - 0x80, (argb & 0xFF) - 0x80);
    }

    /** Draws a region of an image, transformed (javax.microedition.lcdui.game.Sprite.TRANS_*), with its top left at (x, y). */
    void drawRegion(Image image, int sx, int sy, int width, int height, int transform, int x, int y) {
        // With the neutral tint the region is drawn directly, with no copy of its pixels.
        if (alpha == 255 && red == 0 && green == 0 && blue == 0) {
            graphics.drawRegion(image, sx, sy, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, sx, sy, width, height);
        for (int i = pixels.length; --i >= 0;) {
            int p = pixels[i];
            // Alpha is scaled, so a pixel alpha of 128 with alpha 128 gives 128*128/255 = 64. Each
            // colour channel is clamped to 0..255 so an offset cannot carry into the next channel.
            pixels[i] = (p >>> 24) * alpha / 255 << 24 | channel((p >> 16 & 0xFF) + red) << 16
                    | channel((p >> 8 & 0xFF) + green) << 8 | channel((p & 0xFF) + blue);
        }
        graphics.drawRegion(Image.createRGBImage(pixels, width, height, true), 0, 0, width, height, transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    private static int channel(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
