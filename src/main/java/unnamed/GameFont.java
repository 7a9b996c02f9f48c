package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A font of the device drawn in one colour with a one-pixel outline of another. */
public final class GameFont {
    private final Font font;
    private final int outline, color;

    public GameFont(Font font, int outline, int color) throws IOException {
        this.font = font;
        this.outline = outline;
        this.color = color;
    }

    /** Draws the text and its outline inside the box of stringWidth x getHeight placed by the anchor (Graphics). */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(outline);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 2, y + 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x + 1, y + 2, anchor);
        g.setColor(color);
        g.drawString(text, x + 1, y + 1, anchor);
    }

    public int getHeight() {
        return font.getHeight() + 2;
    }

    public int stringWidth(String text) {
        return font.stringWidth(text) + 2;
    }
}
