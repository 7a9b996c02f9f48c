package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resources {
    public static int getWidth() { return Engine.getInstance().getWidth(); }
    public static int getHeight() { return Engine.getInstance().getHeight(); }
    public static int getSoftKeyHeight() { return 0; }

    public static String getString(int id) { return ""; }
    public static String format(String text, String[] args) { return text; }

    public static void setSoftKey(int command, int position) { }
    public static void clearSoftKeys() { }
    public static int getSoftKey(int position) { return -1; }
    public static void addCommand(int command, int textId, Image icon, int kind) { }
    public static int getKind(int command) { return -1; }
    public static int mapKey(int keyCode) { return keyCode; }
    public static int getKeyChar(int keyCode) { return keyCode; }

    public static void playMusic(int id, int loops) { }
    public static void preloadMusic(int id) { }
    public static void stopMusic() { }
    public static void pauseAudio() { }
    public static void playSound(int sound, int channel) { }
    public static int getPlayingSound(int channel) { return -1; }
    public static void stopEffects() { }
    public static void setMusicVolume(int level) { }
    public static void setEffectsVolume(int level) { }
    public static int getSoundLevel() { return 0; }

    /** The resource (file << 16) | entry, which lies at /r/file/entry; null when there is none. */
    public static DataInputStream openStream(int id) {
        InputStream in = Resources.class.getResourceAsStream("/r/" + (id >> 16) + "/" + (id & 0xFFFF));
        return in == null ? null : new DataInputStream(in);
    }

    public static byte[] loadData(int id) {
        DataInputStream in = openStream(id);
        if (in == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    public static Image loadImage(int id) {
        try {
            return Image.createImage(openStream(id));
        } catch (Exception e) {
            return null;
        }
    }
    public static void freeMemory() { }

    public static byte[] readRecord(String name) { return null; }
    public static void writeRecord(String name, byte[] data, int mode) { }

    public static String getProperty(int id) { return null; }
    public static String getPropertyText() { return null; }
    private static Platform platform;

    public static Platform getPlatform() {
        if (platform == null)
            platform = new Platform();
        return platform;
    }
    public static Renderer renderer() { return null; }
}
