package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's toolkit: screen size, texts (strings.txt), the commands on the soft keys, key mapping, music and
 * sound, saved records, resource data by id, app properties.
 */
public final class Resources {
    /**
     * Read from strings.txt on the first getString and kept for the rest of the run.
     */
    private static Hashtable texts;
    /** Command id -> {label text id, kind}; kind 0 = positive (left key), 2 = back, 1 = other (right key). */
    private static final Hashtable commands = new Hashtable();
    private static final Hashtable icons = new Hashtable();
    private static int leftKey = -1, rightKey = -1;
    private static GameFont softKeyFont;
    private static final Renderer renderer = new Renderer();

    /** Players by resource id; the state below holds even where the device has no audio. */
    private static final Hashtable players = new Hashtable();
    /**
     * Set to false after the first player that fails, and then no player is created again.
     */
    private static boolean audio = true;
    static int music = -1;
    static int musicLevel = 3, effectsLevel = 3;
    /** The sound playing on each channel, or -1. */
    static final int[] channels = { -1, -1, -1, -1 };

    static {
        // Commands 0 and 1 share label 233. 7 and 5 are back commands, 9 and 14 go on the right
        // key, and the others go on the left key.
        addCommand(0, 233, null, 0);
        addCommand(1, 233, null, 0);
        addCommand(2, 234, null, 0);
        addCommand(7, 235, null, 2);
        addCommand(5, 236, null, 2);
        addCommand(9, 237, null, 1);
        addCommand(14, 238, null, 1);
        addCommand(15, 239, null, 0);
    }

    public static int getWidth() { return Engine.getInstance().getWidth(); }
    public static int getHeight() { return Engine.getInstance().getHeight(); }

    /** The height of the bar at the bottom of the screen where the soft key labels are painted. */
    public static int getSoftKeyHeight() {
        return softKeyFont().getHeight();
    }

    /** The text id of strings.txt, "" for an id that is not there. */
    public static String getString(int id) {
        if (texts == null)
            texts = readTexts();
        String text = (String) texts.get(new Integer(id));
        return text == null ? "" : text;
    }

    private static Hashtable readTexts() {
        Hashtable table = new Hashtable();
        try {
            InputStreamReader in = new InputStreamReader(Resources.class.getResourceAsStream("/strings.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            // The loop goes on at end of stream while a line is still buffered, so a last line
            // with no '\n' is still read.
            for (int c = in.read(); c != -1 || line.length() > 0; c = in.read()) {
                if (c != '\n' && c != -1) {
                    line.append((char) c);
                    continue;
                }
                String text = line.toString();
                int split = text.indexOf('=');
                // Lines that start with '#' are skipped, and so are lines with no key before '='.
                // The value is kept untrimmed. A key that is not a number throws
                // NumberFormatException, which is not caught here.
                if (!text.startsWith("#") && split > 0)
                    table.put(Integer.valueOf(text.substring(0, split).trim()), text.substring(split + 1));
                line.setLength(0);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("strings.txt: " + e);
        }
        return table;
    }

    /** Puts args[n] in place of each %n (n = 0..9) of the text. */
    public static String format(String text, String[] args) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only one digit is read, so "%12" gives args[1] followed by '2'. A '%' with no digit
            // after it is copied as it is. args must reach the highest index used.
            if (c == '%' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))
                out.append(args[text.charAt(++i) - '0']);
            else
                out.append(c);
        }
        return out.toString();
    }

    /** Shows the command on a soft key: position 1 = left, 3 = right, 0 = by its kind (positive left, others right). */
    public static void setSoftKey(int command, int position) {
        // && binds tighter than ||: the left key takes position 1, or position 0 with a positive
        // command. Every other position, 3 included, goes to the right key.
        if (position == 1 || position == 0 && getKind(command) == 0)
            leftKey = command;
        else
            rightKey = command;
    }

    public static void clearSoftKeys() {
        // -1 is no registered command, so paintSoftKey draws nothing for it.
        leftKey = rightKey = -1;
    }

    /** The command shown at position 1 (left) or 3 (right), or -1. */
    public static int getSoftKey(int position) {
        return position == 1 ? leftKey : position == 3 ? rightKey : -1;
    }

    /** Registers a command: its label (text id, -2 for none), an icon drawn instead of it, and its kind. */
    public static void addCommand(int command, int textId, Image icon, int kind) {
        commands.put(new Integer(command), new int[] { textId, kind });
        if (icon != null)
            icons.put(new Integer(command), icon);
    }

    public static int getKind(int command) {
        int[] c = (int[]) commands.get(new Integer(command));
        return c == null ? -1 : c[1];
    }

    /** Paints the labels of the soft keys' commands at the bottom corners; called last in Engine.paint. */
    public static void paintSoftKeys(Graphics g) {
        // The clip is reset first, because the bottom corners may lie outside the clip left by the
        // screen's own painting.
        g.setClip(0, 0, getWidth(), getHeight());
        paintSoftKey(g, leftKey, 2, Graphics.LEFT);
        paintSoftKey(g, rightKey, getWidth() - 3, Graphics.RIGHT);
    }

    private static void paintSoftKey(Graphics g, int command, int x, int side) {
        Image icon = (Image) icons.get(new Integer(command));
        int[] c = (int[]) commands.get(new Integer(command));
        // A registered icon is drawn instead of the label.
        if (icon != null)
            g.drawImage(icon, x, getHeight() - 1, Graphics.BOTTOM | side);
        else if (c != null)
            softKeyFont().drawString(g, getString(c[0]), x, getHeight() - 3, Graphics.BOTTOM | side);
    }

    private static GameFont softKeyFont() {
        if (softKeyFont == null) {
            try {
                softKeyFont = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0,
                        0xFFFFFF);
            } catch (IOException e) {
            }
        }
        return softKeyFont;
    }

    /**
     * The digit char that the screens switch on: the arrows and fire give '2', '4', '6', '8' and '5'. A
     * soft key's command (type 3) is no key and gives 0, which the shop boxes of MainMenuScreen take for
     * their left soft key.
     */
    public static int mapKey(int keyCode) {
        // Positive codes are the characters of the standard keys: '0'..'9', '*' and '#' are kept,
        // and other positive codes give 0. Negative codes go through the device's game actions,
        // and a code with no action is returned unchanged, still negative.
        if (keyCode >= 0)
            return keyCode == '#' || keyCode == '*' || keyCode >= '0' && keyCode <= '9' ? keyCode : 0;
        switch (Engine.getInstance().getGameAction(keyCode)) {
        case Canvas.UP:
            return '2';
        case Canvas.LEFT:
            return '4';
        case Canvas.FIRE:
            return '5';
        case Canvas.RIGHT:
            return '6';
        case Canvas.DOWN:
            return '8';
        default:
            return keyCode;
        }
    }

    /** The char of a digit, '*' or '#' key, 0 for the others. */
    public static int getKeyChar(int keyCode) {
        return keyCode > 0 ? keyCode : 0;
    }

    /** Plays a track (MIDI resource): loops -1 = for ever, else once. With the music off it is only remembered. */
    public static void playMusic(int id, int loops) {
        // The old track is stopped before music is replaced, because stopMusic stops whatever
        // music holds.
        stopMusic();
        music = id;
        if (musicLevel > 0)
            start(id, loops == -1 ? -1 : 1);
    }

    public static void preloadMusic(int id) {
        player(id);
    }

    public static void stopMusic() {
        stop(music);
        music = -1;
    }

    /** Stops every player, keeping what is meant to play. */
    public static void pauseAudio() {
        // music and channels are left as they are, so they still say what should be playing.
        for (Enumeration e = players.keys(); e.hasMoreElements();)
            stop(((Integer) e.nextElement()).intValue());
    }

    public static void playSound(int sound, int channel) {
        if (effectsLevel == 0)
            return;
        // channel must be 0..3. A sound is recorded only when effects are on.
        channels[channel] = sound;
        start(soundResource(sound), 1);
    }

    public static int getPlayingSound(int channel) {
        return channels[channel];
    }

    public static void stopEffects() {
        for (int i = 0; i < channels.length; i++) {
            // Every sound maps to the same resource, so all sounds share one player, and stopping
            // one channel stops any sound that is playing.
            if (channels[i] != -1)
                stop(soundResource(channels[i]));
            channels[i] = -1;
        }
    }

    /** 0 = off, 3 = on. */
    public static void setMusicVolume(int level) {
        musicLevel = level;
        if (level == 0)
            stop(music);
    }

    public static void setEffectsVolume(int level) {
        effectsLevel = level;
        if (level == 0)
            stopEffects();
    }

    public static int getSoundLevel() {
        return musicLevel;
    }

    /** The resource of a sound (#14 the intro and ending theme, 0 and 1 the battle's): all play the silent jingle. */
    private static int soundResource(int sound) {
        return 0x20002;
    }

    /** The player of a resource, made once; null where the device has no audio (it is not asked again). */
    private static Player player(int id) {
        Player player = (Player) players.get(new Integer(id));
        if (player == null && audio) {
            try {
                // Prefetched once at creation, so each later start only rewinds and plays.
                player = Manager.createPlayer(openStream(id), "audio/midi");
                player.prefetch();
                players.put(new Integer(id), player);
            } catch (Exception e) {
                // Any failure here, including a resource with no stream, turns off audio for the
                // rest of the run.
                audio = false;
                player = null;
            }
        }
        return player;
    }

    private static void start(int id, int loopCount) {
        Player player = player(id);
        try {
            if (player != null) {
                // Stopped and rewound first, so a track or sound that is playing restarts from its
                // beginning.
                player.stop();
                player.setMediaTime(0);
                player.setLoopCount(loopCount);
                player.start();
            }
        } catch (Exception e) {
            // the device refused to play it: what is meant to play is kept all the same
        }
    }

    private static void stop(int id) {
        Player player = (Player) players.get(new Integer(id));
        try {
            if (player != null)
                player.stop();
        } catch (Exception e) {
            // the device refused to stop it
        }
    }

    /** The resource (file << 16) | entry, which lies at /r/file/entry; null when there is none. */
    public static DataInputStream openStream(int id) {
        // For example, 0x20002 opens /r/2/2, and 262229 (0x40055) opens /r/4/85.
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
            // read returns -1 at the end of the stream, and it returns 0 only for an empty buffer,
            // so > 0 ends the copy.
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
        } catch (IOException e) {
            // On a read error, the bytes already copied are dropped.
            return null;
        }
        return out.toByteArray();
    }

    public static Image loadImage(int id) {
        DataInputStream in = openStream(id);
        try {
            // A missing resource gives a null stream. createImage then throws, and this returns
            // null.
            return Image.createImage(in);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }

    /** Drops the decoded images that no sprite holds any more. */
    public static void freeMemory() {
        // Only the cache is cleared. Images that a sprite still references stay in memory.
        Loader.images.clear();
        System.gc();
    }

    /** The saved record of that name, or null. */
    public static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // Each store holds one record. The first record added to a store gets id 1.
                return store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /** mode 0 saves the data as the record of that name, mode 1 deletes the record. */
    public static void writeRecord(String name, byte[] data, int mode) {
        try {
            if (mode == 1) {
                // The whole store is deleted, and the next save creates it again with record 1.
                RecordStore.deleteRecordStore(name);
                return;
            }
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // The first save adds record 1, and later saves overwrite it.
                if (store.getNumRecords() == 0)
                    store.addRecord(data, 0, data.length);
                else
                    store.setRecord(1, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // not saved (no record to delete, or the store is full)
        }
    }

    /** The app property Property-n (16 allows the 9277 cheat, 23 shows main menu item 10), or null. */
    public static String getProperty(int id) {
        // The property is read from the application descriptor, as "Property-16" or "Property-23".
        return DCWars.getInstance().getAppProperty("Property-" + id);
    }

    /** What text 54 shows: the value of property 23. */
    public static String getPropertyText() {
        return getProperty(23);
    }

    private static Platform platform;

    public static Platform getPlatform() {
        if (platform == null)
            platform = new Platform();
        return platform;
    }

    public static Renderer renderer() {
        return renderer;
    }
}
