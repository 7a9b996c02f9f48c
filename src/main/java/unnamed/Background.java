package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One frame of a Sprite (frame record, tools/mkres.py): the image pieces drawn around the anchor, and the typed
 * rectangles (Frame) that the game reads from it. The empty frame of Sprite(-1) has neither.
 */
public final class Background {
    private Image[] images = new Image[0];
    /** Seven values a piece: srcX, srcY, width, height, dx, dy, transform. */
    private int[] pieces = new int[0];
    private Frame[] parts = new Frame[0];
    private int width, height;

    public Background(boolean empty, Sprite owner) {
    }

    /** Reads the frame; its images are decoded at once (Loader), deferred or not. */
    public void load(DataInputStream in, boolean compact, boolean deferred) throws IOException {
        int count = in.read();
        images = new Image[count];
        int[] p = pieces = new int[count * 7];
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int k = 0; k < p.length; k += 7) {
            images[k / 7] = Loader.loadImage(in.readInt());
            p[k] = in.readUnsignedShort();
            p[k + 1] = in.readUnsignedShort();
            p[k + 2] = compact ? in.read() : in.readShort();
            p[k + 3] = compact ? in.read() : in.readShort();
            p[k + 4] = compact ? in.readByte() : in.readShort();
            p[k + 5] = compact ? in.readByte() : in.readShort();
            p[k + 6] = in.read();
            // the transforms 4..7 (TRANS_ROT90 and the like) swap width and height
            boolean turned = p[k + 6] >= 4;
            left = Math.min(left, p[k + 4]);
            top = Math.min(top, p[k + 5]);
            right = Math.max(right, p[k + 4] + (turned ? p[k + 3] : p[k + 2]));
            bottom = Math.max(bottom, p[k + 5] + (turned ? p[k + 2] : p[k + 3]));
        }
        if (count > 0) {
            width = right - left;
            height = bottom - top;
        }
        parts = new Frame[in.read()];
        for (int i = 0; i < parts.length; i++) {
            int type = in.read();
            int x = compact ? in.readByte() : in.readShort();
            int y = compact ? in.readByte() : in.readShort();
            int w = compact ? in.read() : in.readShort();
            int h = compact ? in.read() : in.readShort();
            parts[i] = new Frame(type, x, y, w, h);
        }
    }

    /** Draws the pieces with the anchor at (x, y) through Resources.renderer(); a released frame draws nothing. */
    public void paint(int x, int y, int time) {
        Renderer renderer = Resources.renderer();
        for (int i = 0; i < images.length; i++) {
            int k = i * 7;
            if (images[i] != null)
                renderer.drawRegion(images[i], pieces[k], pieces[k + 1], pieces[k + 2], pieces[k + 3], pieces[k + 6],
                        x + pieces[k + 4], y + pieces[k + 5]);
        }
    }

    public void release() {
        for (int i = images.length; --i >= 0;)
            images[i] = null;
    }

    /** The typed rectangles, in the order of the record. */
    Frame[] getParts() {
        return parts;
    }

    /** The size of the box around the pieces. */
    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
