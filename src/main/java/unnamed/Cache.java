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

    /** The image cached under key, or null. */
    public static synchronized Image get(Object key) {
        return key == null || images == null ? null : (Image) images.get(key);
    }

    public static synchronized Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        prepare();
        return instance;
    }

    /** The memory-freeing form (BrowserScreen): the same as trim. */
    public static void put(int kind, PageView page) {
        trim(kind, page);
    }

    /** Caches image under key; a null image removes the entry. */
    public static synchronized void put(Object key, Image image) {
        if (key == null) {
            return;
        }
        prepare();
        if (image == null) {
            images.remove(key);
        } else {
            images.put(key, image);
        }
    }

    /**
     * Drops the entries of the given kind (1 page images, 2 UI pictures, other values both); page
     * images stay when page is the page that owns them, and page becomes the owner.
     */
    public static synchronized void trim(int kind, PageView page) {
        prepare();
        boolean keepPage = kind == 2 || page != null && page == owner;
        if (kind != 2) {
            owner = page;
        }
        Vector drop = new Vector();
        for (Enumeration keys = images.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (key instanceof String ? kind != 1 : !keepPage) {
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

    /** Reloads the given kind: its entries are dropped and load again when next asked for. */
    public static void load(int kind, Object target) {
        trim(kind, target instanceof PageView ? (PageView) target : null);
    }

    public static synchronized void clear() {
        images = new Hashtable();
        owner = null;
    }
}
