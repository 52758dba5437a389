package unnamed;
import java.util.Vector;

/**
 * Builds the arrays a page request travels in (BrowserScreen.startRequest reads them), and keeps
 * a page's images as they arrive.
 *
 * Request, Object[14]: [0] url ("" for a command request), [1] referer, [2] title, [3] charset,
 * [4] unused, [5] field names, [6] field values, [7] the file paths of file fields (null for the others), [8] eval, [9] int[] {mode,
 * method (0 GET, 1 POST, 2 reload), media type, body type (-1 none, 0 urlencoded, 1 multipart)},
 * [10] stub, [11] DownloadStore, [12] unused, [13] a field (Object[1]) that an ext:cf choice's extra
 * part is written into (restoreState, setField), or null.
 * Context, Object[4]: [0] BrowserWindow, [1] the page the request comes from (or null),
 * [2] int[] {navigation flag}, [3] the PageView that the answer is read into.
 */
public class PageFactory {
    /** The value of field name, or "" when there is none. */
    public static String findField(String[] names, String[] fieldValues, String name) {
        String v = StringTable.lookup(names, fieldValues, name);
        return v == null ? "" : v;
    }

    /* The current value of control record in the pool valuePool (empty when it has none). */
    public static char[] getChars(Object valuePool, byte[] record) {
        int ctl = PageView.controlIndexOf(record);
        Vector pool = (Vector) valuePool;
        char[] v = pool != null && ctl >= 0 && ctl < pool.size() ? (char[]) pool.elementAt(ctl) : null;
        return v == null ? new char[0] : v;
    }

    /** The page a command of window (navFlag = navigation flag) is answered in: view, owned by window. */
    public static PageView buildCommand(BrowserWindow window, int navFlag, PageView view) {
        if (view != null) {
            view.ownerWindow = window;
        }
        return view;
    }


    public static PageView newPage(int mode) {
        return createPage(mode);
    }

    /** The names and values as one pair of arrays. */
    public static Object[] toParams(String[] names, String[] fieldValues) {
        return new String[][] { names, fieldValues };
    }

    /** The context of a request that window starts (navFlag = navigation flag) into page view. */
    public static Object[] buildContext(BrowserWindow window, int navFlag, PageView view) {
        return new Object[] { window, null, new int[] { navFlag }, view };
    }

    /** A new page to read an answer into, shown in the given mode. */
    public static PageView createView(int mode) {
        PageView view = new PageView();
        view.setMode(mode);
        return view;
    }

    /* The text a record shows: a button's (type 13) label. */
    public static String getText(Object valuePool, byte[] record) {
        if (record != null && record[0] == 13) {
            return Base64Codec.readText(record, LayoutNode.readOffset(record, PageView.LABEL_FORMAT, 1));
        }
        return new String(getChars(valuePool, record));
    }

    /** A command request: no address, the fields names = fieldValues. */
    public static Object[] buildRequest(String[] names, String[] fieldValues) {
        Object[] request = requestFor("", 0);
        request[5] = names;
        request[6] = fieldValues;
        return request;
    }

    /** Forgets the cookie the client keeps itself (the gateway's go with its command delck). */
    public static void clearCookies() {
        BrowserScreen.cookie = "";
    }

    public static PageView createPage(int mode) {
        return createView(mode);
    }

    /** The context of a request that page fromPage of window starts (navFlag = navigation flag) into page view. */
    public static Object[] createRequest(BrowserWindow window, PageView fromPage, int navFlag, PageView view) {
        return new Object[] { window, fromPage, new int[] { navFlag }, view };
    }

    /* The control index of the record. */
    public static int getIndex(byte[] record) {
        return PageView.controlIndexOf(record);
    }

    /* The labels of the chosen options (from options) of the select record (its pool value holds their indices as chars), ", " between. */
    public static String getSelectedText(Object valuePool, Vector options, byte[] record) {
        char[] chosen = getChars(valuePool, record);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; options != null && i < chosen.length; i++) {
            if (chosen[i] < options.size()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(Base64Codec.decodeUtf8((byte[]) ((Object[]) options.elementAt(chosen[i]))[0]));
            }
        }
        return sb.toString();
    }

    /** A GET request for the address url (trimmed), shown in the given mode. */
    public static Object[] requestFor(String url, int mode) {
        Object[] request = new Object[14];
        request[0] = url == null ? null : url.trim();
        request[9] = new int[] { mode, 0, 0, -1 };
        return request;
    }

    /**
     * The mode a request is shown in: as asked, except that a page reached from a direct page
     * (fromDirect) stays direct (mode 0) unless it was asked for the full view (1).
     */
    public static int resolveMode(int mode, String a1, boolean fromDirect, byte a3) {
        return fromDirect && mode != 1 ? 0 : mode;
    }

    /* Applies a snapshot: snapshot writes none, so there is nothing to apply. */
    public static void restore(byte[] data) {
    }

    /** Writes value into field (a request's slot 13; null when the request holds none). */
    public static void setField(Object[] field, String value) {
        if (field != null) {
            field[0] = value;
        }
    }

    /* The factory keeps no state of its own across a restart: no snapshot (saveState writes length 0). */
    public static byte[] snapshot() {
        return null;
    }

    /*
     * Images. The body's image records come first (PageView.addImage gives each an index); their
     * bytes arrive later as resource packets, and setImage/setAnimation keep them by that index:
     * the encoded bytes, and a size record of 8 bytes (i32 width, i32 height) read from the
     * picture's header (PNG, GIF, JPEG). owner, when set, is the page whose imageData also gets
     * the bytes (the image decoder reads them there).
     */
    public PageView owner;
    private final Vector imageData = new Vector();
    private final Vector imageSizes = new Vector();
    private final Vector animated = new Vector();
    private final Vector icons = new Vector();
    private boolean imagesChanged;

    /* The size record of image index (8 bytes: i32 width, i32 height), or null while its bytes have not come. */
    public final byte[] getImageSize(int index) {
        return index >= 0 && index < imageSizes.size() ? (byte[]) imageSizes.elementAt(index) : null;
    }

    /* The encoded bytes of image index, or null. */
    public final byte[] getImageData(int index) {
        return index >= 0 && index < imageData.size() ? (byte[]) imageData.elementAt(index) : null;
    }

    public final boolean isAnimated(int index) {
        return index >= 0 && index < animated.size() && animated.elementAt(index) != null;
    }

    /*
     * An animation (resource packet 10015): u2 frame count, then per frame u2 delay (ms), i32
     * length and the frame's PNG bytes. Frame 0 is kept as picture index, each other frame in a new
     * picture of the owner page; index is marked with {int[] picture of each frame, short[] delays}.
     */
    public final void setAnimation(int index, byte[] data) {
        int n = (data[0] & 255) << 8 | (data[1] & 255);
        int[] frames = new int[n];
        short[] delays = new short[n];
        for (int i = 0, pos = 2; i < n; i++) {
            delays[i] = (short) ((data[pos] & 255) << 8 | (data[pos + 1] & 255));
            byte[] frame = new byte[readInt(data, pos + 2)];
            System.arraycopy(data, pos + 6, frame, 0, frame.length);
            pos += 6 + frame.length;
            frames[i] = i == 0 || owner == null ? index : owner.registerImage(null);
            putImage(frames[i], frame, null);
        }
        putImage(index, getImageData(index), new Object[] { frames, delays });
    }

    public final void setImage(int index, byte[] data) {
        putImage(index, data, null);
    }

    /* The frame of animation that shows picture, or -1 (animation is no animation or picture none of its frames). */
    public final int frameOf(int animation, int picture) {
        Object anim = animation >= 0 && animation < animated.size() ? animated.elementAt(animation) : null;
        int[] frames = anim == null ? new int[0] : (int[]) ((Object[]) anim)[0];
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] == picture) {
                return i;
            }
        }
        return -1;
    }

    /* The picture of the given frame of animation, counted round its frames. */
    public final int frameAt(int animation, int frame) {
        int[] frames = (int[]) ((Object[]) animated.elementAt(animation))[0];
        return frames[frame % frames.length];
    }

    /* How long (ms) the given frame of animation shows. */
    public final short delayAt(int animation, int frame) {
        return ((short[]) ((Object[]) animated.elementAt(animation))[1])[frame];
    }

    private void putImage(int index, byte[] data, Object animation) {
        if (index < 0 || data == null) {
            return;
        }
        int[] size = imageSize(data);
        byte[] rec = new byte[8];
        IoUtil.putInt(rec, 0, size[0]);
        IoUtil.putInt(rec, 4, size[1]);
        synchronized (imageData) {
            setAt(imageData, index, data);
            setAt(imageSizes, index, rec);
            setAt(animated, index, animation);
            PageView page = owner;
            if (page != null && page.imageData != null) {
                setAt(page.imageData, index, data);
            }
            imagesChanged = true;
        }
    }

    private static void setAt(Vector v, int index, Object value) {
        if (v.size() <= index) {
            v.setSize(index + 1);
        }
        v.setElementAt(value, index);
    }

    /* {width, height} from a PNG, GIF or JPEG header; {0, 0} when it is none of these. */
    public static int[] imageSize(byte[] b) {
        int[] size = new int[2];
        try {
            if (b.length >= 24 && (b[0] & 255) == 137 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
                size[0] = readInt(b, 16);
                size[1] = readInt(b, 20);
            } else if (b.length >= 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
                size[0] = (b[6] & 255) | (b[7] & 255) << 8;
                size[1] = (b[8] & 255) | (b[9] & 255) << 8;
            } else if (b.length >= 4 && (b[0] & 255) == 255 && (b[1] & 255) == 216) {
                int i = 2;
                while (i + 9 < b.length) {
                    if ((b[i] & 255) != 255) {
                        i++;
                        continue;
                    }
                    int marker = b[i + 1] & 255;
                    int len = (b[i + 2] & 255) << 8 | (b[i + 3] & 255);
                    if (marker >= 192 && marker <= 207 && marker != 196 && marker != 200 && marker != 204) {
                        size[1] = (b[i + 5] & 255) << 8 | (b[i + 6] & 255);
                        size[0] = (b[i + 7] & 255) << 8 | (b[i + 8] & 255);
                        break;
                    }
                    i += 2 + len;
                }
            }
        } catch (RuntimeException e) {
            size[0] = size[1] = 0;
        }
        return size;
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 255) << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | (b[off + 3] & 255);
    }

    /* Sets the value of control (its index) of the owner page (null clears it). */
    public final void setText(int control, char[] value) {
        Vector pool = owner == null ? null : (Vector) owner.pool;
        if (pool != null && control >= 0 && control < pool.size()) {
            pool.setElementAt(value, control);
        }
    }

    /* Keeps the page's icon (name = its name "ext:favicon...", data = its bytes); the icon's id. */
    public final int addIcon(byte[] name, byte[] data) {
        synchronized (imageData) {
            icons.addElement(new Object[] { name, data });
            return icons.size() - 1;
        }
    }

    /* The bytes of icon index, or null. */
    public final byte[] getIcon(int index) {
        return index >= 0 && index < icons.size() ? (byte[]) ((Object[]) icons.elementAt(index))[1] : null;
    }

    /* The caption (type 24) next to a0[0]/a1[0], after it and before it; no caption record is built, so none. */
    public final Object findNode(LayoutNode[] a0, int[] a1) {
        return null;
    }

    public final Object findNodeBack(LayoutNode[] a0, int[] a1) {
        return null;
    }

    /* The stream has ended: images that came since the body are shown (one repaint). */
    public final void flush() {
        boolean changed;
        synchronized (imageData) {
            changed = imagesChanged;
            imagesChanged = false;
        }
        if (changed && owner != null && owner.ownerWindow != null) {
            owner.ownerWindow.repaintContent();
        }
    }

    /* The options {label, value, Boolean selected} of the select record of the owner page. */
    public final Vector getOptions(byte[] record) {
        int ctl = PageView.controlIndexOf(record);
        if (owner == null || ctl < 0 || ctl >= owner.controlInfo.size()) {
            return null;
        }
        Object extra = ((Object[]) owner.controlInfo.elementAt(ctl))[6];
        return extra instanceof Vector ? (Vector) extra : null;
    }

    public Object values;
}
