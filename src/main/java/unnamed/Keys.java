package unnamed;

/** Tests on key codes as Capabilities.mapKey returns them. */
public class Keys {
    /** FIRE (game action 8). */
    public static boolean isFireKey(int a0) {
        return a0 == 8;
    }

    /** UP 1, DOWN 6, LEFT 2, RIGHT 5. */
    public static boolean isNavigationKey(int a0) {
        return a0 == 1 || a0 == 6 || a0 == 2 || a0 == 5;
    }

    /** Left soft key -6, right soft key -7. */
    public static boolean isSoftKey(int a0) {
        return a0 == -6 || a0 == -7;
    }
}
