package unnamed;
import javax.microedition.lcdui.Image;

public class Strings {
    public static String get(int a0) {
        throw new UnsupportedOperationException("Strings.get");
    }

    public static String text(int a0) {
        throw new UnsupportedOperationException("Strings.text");
    }

    public static Image getImage(int a0) {
        throw new UnsupportedOperationException("Strings.getImage");
    }

    public static String getString(int a0) {
        throw new UnsupportedOperationException("Strings.getString");
    }

    public static Image image(int a0) {
        throw new UnsupportedOperationException("Strings.image");
    }

    public static Image loadImage(int a0) {
        throw new UnsupportedOperationException("Strings.loadImage");
    }

    public static Object pendingText;

    public static void release() {
        throw new UnsupportedOperationException("Strings.release");
    }

    public static void release(Long a0) {
        throw new UnsupportedOperationException("Strings.release");
    }

    public static int count() {
        throw new UnsupportedOperationException("Strings.count");
    }

    public static String[] getEncodings() {
        throw new UnsupportedOperationException("Strings.getEncodings");
    }

    public static boolean isCacheable(int a0, byte[] a1) {
        throw new UnsupportedOperationException("Strings.isCacheable");
    }

    public static Bookmark load(String a0) {
        throw new UnsupportedOperationException("Strings.load");
    }

    public static Image loadResource(Object a0) {
        throw new UnsupportedOperationException("Strings.loadResource");
    }

    public static Object[] lookup(Long a0) {
        throw new UnsupportedOperationException("Strings.lookup");
    }

    public static void put(Object a0) {
        throw new UnsupportedOperationException("Strings.put");
    }

    public static void reset() {
        throw new UnsupportedOperationException("Strings.reset");
    }

    public static int resolve(int a0) {
        throw new UnsupportedOperationException("Strings.resolve");
    }

    public static void store(int a0, Long a1, byte[] a2, long a3, String a4) {
        throw new UnsupportedOperationException("Strings.store");
    }
}
