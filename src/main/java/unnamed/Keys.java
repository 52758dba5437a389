package unnamed;

/** Tests on key codes as Capabilities.mapKey returns them. */
public class Keys {
    /** FIRE (game action 8). */
    public static boolean isFireKey(int keyCode) {
        return keyCode == 8;
    }

    /** UP 1, DOWN 6, LEFT 2, RIGHT 5. */
    public static boolean isNavigationKey(int keyCode) {
        return keyCode == 1 || keyCode == 6 || keyCode == 2 || keyCode == 5;
    }

    /** Left soft key -6, right soft key -7. */
    public static boolean isSoftKey(int keyCode) {
        return keyCode == -6 || keyCode == -7;
    }
}
