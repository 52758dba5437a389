package unnamed;
import javax.microedition.lcdui.Image;

public class Strings {
    public static String get(int id) {
        // The text tables are not part of the project: a text shows as its number.
        return "#" + id;
    }

    public static String text(int id) {
        return get(id);
    }

    public static Image getImage(int id) {
        // The picture tables are not part of the project: every picture is the one blank
        // placeholder.
        return placeholder();
    }

    public static String getString(int id) {
        return get(id);
    }

    public static Image image(int id) {
        return placeholder();
    }

    public static Image loadImage(int id) {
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

    /** Ends a lookup of key in the resource cache (entries are not locked: nothing to do). */
    public static void release(Long key) {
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

    /** Resources of the type (1 image, 6 animation) up to 32 KB are kept. */
    public static boolean isCacheable(int type, byte[] data) {
        return data != null && data.length > 0 && data.length <= 32768 && (type == 1 || type == 6);
    }

    /** A config resource kept apart from its entry: none are (the state record keeps them with their entries). */
    public static Bookmark load(String key) {
        return null;
    }

    /** The UI picture "ext:li:n" of the number in value (an Integer), or null for another value. */
    public static Image loadResource(Object value) {
        return value instanceof Integer ? SettingsStore.getLiImage(((Integer) value).intValue()) : null;
    }

    /** The cached entry {bytes, long[] {expiry, type << 8}} of the key while it has not expired, or null. */
    public static Object[] lookup(Long key) {
        if (key == null) {
            return null;
        }
        Object[] entry = (Object[]) resourceCache.get(key);
        if (entry != null && ((long[]) entry[1])[0] < System.currentTimeMillis()) {
            resourceCache.remove(key);
            return null;
        }
        return entry;
    }

    /** Deletes the downloaded theme of the slot (slots 0 and 1 are the bundled ones and stay). */
    public static void put(int slot) {
        if (slot > 1 && slot < 5) {
            SettingsStore.cleanupSlot(slot);
        }
    }

    /** Empties the resource cache. */
    public static void reset() {
        resourceCache.clear();
    }

    public static int resolve(int index) {
        // A theme index to the slot in use: the index, slot 0 as fallback, or a negative code.
        return SettingsStore.chooseSlot(index);
    }

    /** Keeps the resource data of the type under the key for lifetime ms (pageKey = the page's cache key, unused here). */
    public static void store(int type, Long key, byte[] data, long lifetime, String pageKey) {
        if (key == null || data == null || lifetime <= 0) {
            return;
        }
        resourceCache.put(key, new Object[] { data, new long[] { System.currentTimeMillis() + lifetime, (long) (type & 255) << 8 } });
    }
}
