package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas plumbing under BrowserScreen: paint, key and pointer events are routed to the screen's
 * hooks, and repaint requests carry a flag mask (see BrowserScreen.paintScreen).
 */
public abstract class BaseScreen extends Canvas {
    public BaseScreen() {
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public abstract void paintScreen(Graphics2 g);

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onKeyRepeated(int keyCode);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerDragged(int x, int y);

    public abstract void onPointerReleased(int x, int y);

    /** Adds paint flags for the next frame and asks for a repaint. */
    public abstract void requestRepaint(int flags);

    /** Posts a repaint with the given paint flags. */
    public final void postEvent(int flags) {
        requestRepaint(flags);
    }

    protected final void paint(Graphics g) {
        paintScreen(new Graphics2(g));
    }

    protected final void keyPressed(int keyCode) {
        onKeyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        onKeyReleased(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        onKeyRepeated(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        onPointerPressed(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        onPointerDragged(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        onPointerReleased(x, y);
    }
}
