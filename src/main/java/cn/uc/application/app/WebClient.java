package cn.uc.application.app;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import unnamed.BrowserScreen;
import unnamed.BrowserWindow;
import unnamed.Capabilities;
import unnamed.ClientScreen;

/**
 * The MIDlet that starts the browser: it creates the one BrowserScreen and runs its start
 * sequence, and saves on pause and on destroy.
 */
public final class WebClient extends MIDlet {
    public static WebClient instance = null;
    public static BrowserScreen screen = null;
    public static BrowserWindow ui = null;
    /** Anchor whose class loads the bundled resources. */
    public static Object context = null;
    public static Object resourceKey = null;
    public Display display = null;
    public ClientScreen panel = null;
    public ClientScreen currentScreen = null;
    public boolean compatMode = false;

    public WebClient() {
        instance = this;
        context = this;
        resourceKey = this;
    }

    protected final void startApp() {
        if (screen != null) {
            display.setCurrent(screen);
            // Back from the background: the timed prompt, once its interval has passed.
            screen.checkTimedPrompt(1);
            return;
        }
        display = Display.getDisplay(this);
        panel = new ClientScreen(this, 0);
        display.setCurrent(panel);
        screen = new BrowserScreen(this);
        screen.initItems();
        screen.createRootMenu();
        screen.setupScreen();
        screen.loadAndStart(false, false);
        ui = screen.openStartPage();
        screen.buildHomeLayout();
        // the window took its soft keys before its page had the panel strip
        ui.refreshCommands();
        display.setCurrent(screen);
    }

    protected final void pauseApp() {
        if (screen != null) {
            screen.saveOnPause();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        if (screen != null && !screen.destroyed) {
            screen.destroyed = true;
            BrowserScreen.saveAll(true);
        }
    }

    public final void alert(String text) {
        display.setCurrent(new Alert(null, text, null, null), screen);
    }

    /** Asks the platform to free at least the given number of bytes. */
    public final void freeStorage(int bytes) {
        System.gc();
    }

    public final Capabilities getConfig() {
        return new Capabilities();
    }
}
