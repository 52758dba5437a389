package unnamed;

public class Keys {
    public static boolean isFireKey(int a0) {
        throw new UnsupportedOperationException("Keys.isFireKey");
    }

    public static boolean isNavigationKey(int a0) {
        throw new UnsupportedOperationException("Keys.isNavigationKey");
    }

    public static boolean isSoftKey(int a0) {
        throw new UnsupportedOperationException("Keys.isSoftKey");
    }
}
