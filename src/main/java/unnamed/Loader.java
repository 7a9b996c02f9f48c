package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads sprites by resource id (-1 gives the shared empty frame) and the images their frames cut pieces from.
 * Images are decoded at once and kept by id, so no bundle ever waits: pendingCount() is 0, and loadNext() and
 * prepare() find nothing to do. Sprites are not kept: each load reads a new one, so unload has nothing to drop.
 */
public final class Loader {
    /** Decoded images by id; Resources.freeMemory empties it (the frames keep their own). */
    static final Hashtable images = new Hashtable();

    public static Sprite[] load(int[] ids, boolean deferred) {
        Sprite[] sprites = new Sprite[ids.length];
        for (int i = 0; i < ids.length; i++) {
            try {
                sprites[i] = new Sprite(ids[i], deferred);
            } catch (Exception e) {
                throw new RuntimeException("sprite 0x" + Integer.toHexString(ids[i]) + ": " + e);
            }
        }
        return sprites;
    }

    public static Sprite[] load(int id, boolean deferred) {
        return load(new int[] { id }, deferred);
    }

    public static Sprite[] load(int id) {
        return load(id, false);
    }

    public static Sprite loadSprite(int id) {
        return load(id)[0];
    }

    public static Image loadImage(int id) {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            image = Resources.loadImage(id);
            if (image != null)
                images.put(key, image);
        }
        return image;
    }

    public static int pendingCount() {
        return 0;
    }

    public static void loadNext() {
    }

    public static void prepare() {
    }

    public static void unload(Sprite sprite, int id) {
    }
}
