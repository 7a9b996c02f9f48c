package unnamed;

import javax.microedition.lcdui.Image;

public final class Loader {
    public static Sprite[] load(int[] ids, boolean deferred) { return new Sprite[ids.length]; }
    public static Sprite[] load(int id, boolean deferred) { return load(new int[] { id }, deferred); }
    public static Sprite[] load(int id) { return load(id, false); }
    public static Sprite loadSprite(int id) { return load(id)[0]; }
    public static Image loadImage(int id) { return null; }
    public static int pendingCount() { return 0; }
    public static void loadNext() { }
    public static void prepare() { }
    public static void unload(Sprite sprite, int id) { }
}
