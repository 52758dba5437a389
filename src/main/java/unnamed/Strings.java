package unnamed;
import javax.microedition.lcdui.Image;

public class Strings {
    public static String get(int a0) {
        // The text tables are not part of the project: a text shows as its number.
        return "#" + a0;
    }

    public static String text(int a0) {
        return get(a0);
    }

    public static Image getImage(int a0) {
        // The picture tables are not part of the project: every picture is the one blank
        // placeholder.
        return placeholder();
    }

    public static String getString(int a0) {
        return get(a0);
    }

    public static Image image(int a0) {
        return placeholder();
    }

    public static Image loadImage(int a0) {
        return placeholder();
    }

    public static Object pendingText;

    private static Image blank;

    /** The one blank picture: a 16x16 light grey square with a grey edge, made on first use. */
    private static Image placeholder() {
        if (blank == null) {
            int[] rgb = new int[16 * 16];
            for (int i = 0; i < rgb.length; i++) {
                int x = i % 16;
                int y = i / 16;
                rgb[i] = x == 0 || y == 0 || x == 15 || y == 15 ? 0xff999999 : 0xffe4e4e4;
            }
            blank = Image.createRGBImage(rgb, 16, 16, true);
        }
        return blank;
    }

    public static void release() {
        throw new UnsupportedOperationException("Strings.release");
    }

    public static void release(Long a0) {
        throw new UnsupportedOperationException("Strings.release");
    }

    public static int count() {
        // The number of themes in use (SettingsStore slots with content); never 0, as the
        // caller divides by it.
        int n = SettingsStore.getUsedSlots();
        return n > 0 ? n : 1;
    }

    public static String[] getEncodings() {
        // Read by the caller in triples of value, label and an unused entry; the value is compared
        // with the locale or the chosen language, so each offered entry is a locale: the one the
        // device reports, and the default "en-us" when it differs.
        String device = System.getProperty("microedition.locale");
        if (device == null || device.length() == 0 || "en-us".equalsIgnoreCase(device)) {
            return new String[] {"en-us", "en-us", ""};
        }
        return new String[] {device, device, "", "en-us", "en-us", ""};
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
        // A theme index to the slot in use: the index, slot 0 as fallback, or a negative code.
        return SettingsStore.chooseSlot(a0);
    }

    public static void store(int a0, Long a1, byte[] a2, long a3, String a4) {
        throw new UnsupportedOperationException("Strings.store");
    }
}
