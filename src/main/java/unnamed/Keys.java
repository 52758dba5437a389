package unnamed;
import javax.microedition.lcdui.Canvas;

/** Tests on key codes as Capabilities.mapKey returns them. */
public class Keys {
    /** FIRE (game action 8). */
    public static boolean isFireKey(int keyCode) {
        return keyCode == Canvas.FIRE;
    }

    /** UP 1, DOWN 6, LEFT 2, RIGHT 5. */
    public static boolean isNavigationKey(int keyCode) {
        return keyCode == Canvas.UP || keyCode == Canvas.DOWN || keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT;
    }

    /** Left soft key -6, right soft key -7. */
    public static boolean isSoftKey(int keyCode) {
        return keyCode == -6 || keyCode == -7;
    }
}
