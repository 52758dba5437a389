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

    /** Frees memory: drops the resource cache entries that have expired. */
    public static void release() {
        long now = System.currentTimeMillis();
        for (java.util.Enumeration keys = resourceCache.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (((long[]) ((Object[]) resourceCache.get(key))[1])[0] < now) {
                resourceCache.remove(key);
            }
        }
    }

    /** Ends a lookup of entry a0 in the resource cache (entries are not locked: nothing to do). */
    public static void release(Long a0) {
    }

    /*
     * The resource cache (images kept by the gateway's 64-bit key, in memory): key -> {bytes,
     * long[] {expiry time, type << 8}}. lookup, store, release and isCacheable use it.
     */
    static java.util.Hashtable resourceCache = new java.util.Hashtable();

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

    /** Resources of type a0 (1 image, 6 animation) up to 32 KB are kept. */
    public static boolean isCacheable(int a0, byte[] a1) {
        return a1 != null && a1.length > 0 && a1.length <= 32768 && (a0 == 1 || a0 == 6);
    }

    /** A config resource kept apart from its entry: none are (the state record keeps them with their entries). */
    public static Bookmark load(String a0) {
        return null;
    }

    /** The UI picture "ext:li:n" of number a0 (an Integer), or null for another value. */
    public static Image loadResource(Object a0) {
        return a0 instanceof Integer ? SettingsStore.getLiImage(((Integer) a0).intValue()) : null;
    }

    /** The cached entry {bytes, long[] {expiry, type << 8}} of key a0 while it has not expired, or null. */
    public static Object[] lookup(Long a0) {
        if (a0 == null) {
            return null;
        }
        Object[] entry = (Object[]) resourceCache.get(a0);
        if (entry != null && ((long[]) entry[1])[0] < System.currentTimeMillis()) {
            resourceCache.remove(a0);
            return null;
        }
        return entry;
    }

    /** Deletes the downloaded theme of slot a0 (slots 0 and 1 are the bundled ones and stay). */
    public static void put(int a0) {
        if (a0 > 1 && a0 < 5) {
            SettingsStore.cleanupSlot(a0);
        }
    }

    /** Empties the resource cache. */
    public static void reset() {
        resourceCache.clear();
    }

    public static int resolve(int a0) {
        // A theme index to the slot in use: the index, slot 0 as fallback, or a negative code.
        return SettingsStore.chooseSlot(a0);
    }

    /** Keeps resource a2 of type a0 under key a1 for a3 ms (a4 = the page's cache key, unused here). */
    public static void store(int a0, Long a1, byte[] a2, long a3, String a4) {
        if (a1 == null || a2 == null || a3 <= 0) {
            return;
        }
        resourceCache.put(a1, new Object[] { a2, new long[] { System.currentTimeMillis() + a3, (long) (a0 & 255) << 8 } });
    }
}
