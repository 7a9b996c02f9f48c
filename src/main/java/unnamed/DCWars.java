/*
 * Entry point of the MIDlet: the first startApp builds the Engine, shows it and runs it on its own
 * thread, destroyApp only flags the engine to quit, and quit stops the music before ending the
 * app.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class DCWars extends MIDlet {
    private static DCWars instance;
    public boolean exitRequested;
    private Engine engine;

    public DCWars() {
        instance = this;
    }

    public static DCWars getInstance() {
        return instance;
    }

    public static void openUrl(String url) {
        // Null or empty URLs are ignored, and a URL the platform cannot open is dropped without
        // notice.
        if (url == null || url.length() == 0)
            return;
        try {
            instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }

    protected void startApp() {
        // startApp runs again on resume, so this guard keeps a single engine and thread.
        if (engine == null) {
            engine = new Engine(this);
            Display.getDisplay(this).setCurrent(engine);
            new Thread(engine).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (engine != null)
            engine.quitRequested = true;
    }

    final void quit() {
        Resources.stopMusic();
        notifyDestroyed();
    }
}
