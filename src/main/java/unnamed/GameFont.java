package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameFont {
    public GameFont(Font font, int outline, int color) throws IOException { }
    public void drawString(Graphics g, String text, int x, int y, int anchor) { }
    public int getHeight() { return 0; }
    public int stringWidth(String text) { return 0; }
}
