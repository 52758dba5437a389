package unnamed;
import javax.microedition.lcdui.Image;

public class Cache {
    public static void prepare() {
        throw new UnsupportedOperationException("Cache.prepare");
    }

    public static Image get(Object a0) {
        throw new UnsupportedOperationException("Cache.get");
    }

    public static Cache getInstance() {
        throw new UnsupportedOperationException("Cache.getInstance");
    }

    public static void put(int a0, PageView a1) {
        throw new UnsupportedOperationException("Cache.put");
    }

    public static void put(Object a0, Image a1) {
        throw new UnsupportedOperationException("Cache.put");
    }

    public static void trim(int a0, PageView a1) {
        throw new UnsupportedOperationException("Cache.trim");
    }

    public static void init() {
        throw new UnsupportedOperationException("Cache.init");
    }

    public static void load() {
        throw new UnsupportedOperationException("Cache.load");
    }

    public static void load(int a0, Object a1) {
        throw new UnsupportedOperationException("Cache.load");
    }

    public static void clear() {
        throw new UnsupportedOperationException("Cache.clear");
    }
}
