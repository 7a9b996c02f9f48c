/*
 * Starts the MIDlet and checks that its Engine becomes the current 240 by 320 display, then that
 * the title image loads and both splash images are released.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theMidletShowsTheEngineFullScreenAndRunsItsLoop() {
        Emulator.start();
        Emulator.waitFor("the engine on the display", 10, () -> Engine.getInstance() != null
                && Display.getDisplay(DCWars.getInstance()).getCurrent() == Engine.getInstance());
        Engine engine = Engine.getInstance();
        assertEquals(240, engine.getWidth());
        assertEquals(320, engine.getHeight());
        Emulator.waitFor("the logos", 10, () -> GameState.titleImage != null);
        // Both images are set to null once their splashes end, so the wait ends only after both.
        Emulator.waitFor("the splashes to end", 15,
                () -> GameState.logoQqImage == null && GameState.logoCoolImage == null);
    }
}
