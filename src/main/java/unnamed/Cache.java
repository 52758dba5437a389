package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * The image cache. Two kinds of entries: kind 1, page images under the keys of
 * ImageLoader.decodeBytes (ByteUtil.toKey), belonging to one page at a time (the owner); kind 2,
 * UI pictures under "ext:li:n" String keys (SettingsStore.getLiImage), which reload on demand.
 */
public class Cache {
    private static Cache instance;

    private static Hashtable images;

    /** The page whose images kind 1 holds (null: none yet). */
    private static PageView owner;

    private Cache() {
    }

    /** Makes sure the table exists. */
    public static synchronized void prepare() {
        if (images == null) {
            images = new Hashtable();
        }
    }

    /** The cached image of key a0, or null. */
    public static synchronized Image get(Object a0) {
        return a0 == null || images == null ? null : (Image) images.get(a0);
    }

    public static synchronized Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        prepare();
        return instance;
    }

    /** The memory-freeing form (BrowserScreen): the same as trim. */
    public static void put(int a0, PageView a1) {
        trim(a0, a1);
    }

    /** Caches a1 under a0; a null image removes the entry. */
    public static synchronized void put(Object a0, Image a1) {
        if (a0 == null) {
            return;
        }
        prepare();
        if (a1 == null) {
            images.remove(a0);
        } else {
            images.put(a0, a1);
        }
    }

    /**
     * Drops the entries of kind a0 (1 page images, 2 UI pictures, other values both); page
     * images stay when a1 is the page that owns them, and a1 becomes the owner.
     */
    public static synchronized void trim(int a0, PageView a1) {
        prepare();
        boolean keepPage = a0 == 2 || a1 != null && a1 == owner;
        if (a0 != 2) {
            owner = a1;
        }
        Vector drop = new Vector();
        for (Enumeration keys = images.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (key instanceof String ? a0 != 1 : !keepPage) {
                drop.addElement(key);
            }
        }
        for (int i = 0; i < drop.size(); i++) {
            images.remove(drop.elementAt(i));
        }
    }

    public static void init() {
        prepare();
    }

    /** The start-up load: the table, then the stored settings, keyboard type, state and lists. */
    public static void load() {
        prepare();
        SettingsStore.restoreSettings();
        Capabilities.load();
        SettingsStore.loadState();
        SettingsStore.loadHistory();
    }

    /** Reloads kind a0: its entries are dropped and load again when next asked for. */
    public static void load(int a0, Object a1) {
        trim(a0, a1 instanceof PageView ? (PageView) a1 : null);
    }

    public static synchronized void clear() {
        images = new Hashtable();
        owner = null;
    }
}
