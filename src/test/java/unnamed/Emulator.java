/*
 * Starts the game in MicroEmulator behind a display that renders off-screen. The tests then press
 * device buttons, poll the game's static fields, and read the current scene's state by reflection.
 * Each start builds a new emulator context, while platform requests from every start go into one
 * shared list and are answered false. Each press holds a button for 120 ms and waits 120 ms after
 * the release, and the waits poll every 50 ms.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs the DCWars MIDlet headless in MicroEmulator (240x320, RMS in memory) and drives it with keys. */
final class Emulator {
    /**
     * Each platformRequest appends to this list and nothing here clears it, so a check also sees
     * the requests of earlier starts.
     */
    static final List<String> platformRequests = new ArrayList<>();
    /**
     * One display component serves every context, so screenshot reads whichever MIDlet was started
     * last.
     */
    private static final NoUiDisplayComponent display = new NoUiDisplayComponent();

    static void start() {
        start("src/main/jad/DCWars.jad", () -> { });
    }

    /** Starts the MIDlet with the app properties of the jad, once beforeMidlet has run (it may write records). */
    static void start(String jad, Runnable beforeMidlet) {
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                // Resources are read through the current MIDlet's class, so this works only once a
                // MIDlet is running.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                platformRequests.add(url);
                // False tells the MIDlet that it need not exit for the request to be served.
                return false;
            }
        };
        Common emulator = new Common(context);
        // The arguments pick the 240x320 device and an in-memory record store. They also load the
        // game through the system class loader, so the tests read the same static classes the game
        // runs on, and pass the jad's properties and the MIDlet class.
        emulator.initParams(new ArrayList<>(Arrays.asList("--device", "d240x320/device.xml", "--rms", "memory",
                "--usesystemclassloader", "--propertiesjad", jad, "unnamed.DCWars")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        // beforeMidlet runs after the parameters are set but before the MIDlet is created, so any
        // records it saves are already there when the game starts.
        beforeMidlet.run();
        emulator.initMIDlet(true);
    }

    /** Presses and releases each named button (SOFT1 SOFT2 UP DOWN LEFT RIGHT SELECT 0..9 ASTERISK POUND). */
    static void press(String... names) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (String name : names) {
            J2SEButton button = button(name);
            input.buttonPressed(button, '\0');
            // The pauses give the game's own thread time to see the press and then the release as
            // separate events.
            sleep(120);
            input.buttonReleased(button, '\0');
            sleep(120);
        }
    }

    private static J2SEButton button(String name) {
        for (Enumeration<?> e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton b = (J2SEButton) e.nextElement();
            if (b.getName().equals(name))
                return b;
        }
        // An unknown name fails at once instead of pressing nothing.
        throw new IllegalArgumentException(name);
    }

    /** Waits until the condition holds, or fails after the given seconds. */
    static void waitFor(String what, int seconds, java.util.function.BooleanSupplier condition) {
        // The deadline is computed as a long, so large second counts do not overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that already holds
            // passes even with zero seconds.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            sleep(50);
        }
    }

    static BufferedImage screenshot() {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> { });
        display.repaintRequest(0, 0, 240, 320);
        J2SEMutableImage image = (J2SEMutableImage) display.getDisplayImage();
        BufferedImage copy = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image.getImage(), 0, 0, null);
        // The copy is made in any case, but null is returned when the MIDlet has no display
        // access.
        return access == null ? null : copy;
    }

    /** The state the game's MapScene is in (its private cursor), -1 before it has one. */
    static int state() {
        try {
            // Both fields are private and are looked up on every call; a missing field ends in an
            // AssertionError instead of a state.
            java.lang.reflect.Field scene = Engine.class.getDeclaredField("scene");
            java.lang.reflect.Field cursor = MapScene.class.getDeclaredField("cursor");
            scene.setAccessible(true);
            cursor.setAccessible(true);
            Object current = Engine.getInstance() == null ? null : scene.get(Engine.getInstance());
            return current == null ? -1 : cursor.getInt(current);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption becomes an AssertionError, so a waiting test fails instead of going
            // on early.
            throw new AssertionError(e);
        }
    }
}
