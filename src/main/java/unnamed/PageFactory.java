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
    /** The value of field a2, or "" when there is none. */
    public static String findField(String[] a0, String[] a1, String a2) {
        String v = StringTable.lookup(a0, a1, a2);
        return v == null ? "" : v;
    }

    /* The current value of control record a1 in the pool a0 (empty when it has none). */
    public static char[] getChars(Object a0, byte[] a1) {
        int ctl = PageView.controlIndexOf(a1);
        Vector pool = (Vector) a0;
        char[] v = pool != null && ctl >= 0 && ctl < pool.size() ? (char[]) pool.elementAt(ctl) : null;
        return v == null ? new char[0] : v;
    }

    /** The page a command of window a0 (a1 = navigation flag) is answered in: a2, owned by a0. */
    public static PageView buildCommand(BrowserWindow a0, int a1, PageView a2) {
        if (a2 != null) {
            a2.ownerWindow = a0;
        }
        return a2;
    }


    public static PageView newPage(int a0) {
        return createPage(a0);
    }

    /** The names and values as one pair of arrays. */
    public static Object[] toParams(String[] a0, String[] a1) {
        return new String[][] { a0, a1 };
    }

    /** The context of a request that the window a0 starts (a1 = navigation flag) into page a2. */
    public static Object[] buildContext(BrowserWindow a0, int a1, PageView a2) {
        return new Object[] { a0, null, new int[] { a1 }, a2 };
    }

    /** A new page to read an answer into, shown in mode a0. */
    public static PageView createView(int a0) {
        PageView view = new PageView();
        view.setMode(a0);
        return view;
    }

    /* The text a record shows: a button's (type 13) label. */
    public static String getText(Object a0, byte[] a1) {
        if (a1 != null && a1[0] == 13) {
            return Base64Codec.readText(a1, LayoutNode.readOffset(a1, PageView.LABEL_FORMAT, 1));
        }
        return new String(getChars(a0, a1));
    }

    /** A command request: no address, the fields a0 = a1. */
    public static Object[] buildRequest(String[] a0, String[] a1) {
        Object[] request = requestFor("", 0);
        request[5] = a0;
        request[6] = a1;
        return request;
    }

    /** Forgets the cookie the client keeps itself (the gateway's go with its command delck). */
    public static void clearCookies() {
        BrowserScreen.cookie = "";
    }

    public static PageView createPage(int a0) {
        return createView(a0);
    }

    /** The context of a request that page a1 of window a0 starts (a2 = navigation flag) into page a3. */
    public static Object[] createRequest(BrowserWindow a0, PageView a1, int a2, PageView a3) {
        return new Object[] { a0, a1, new int[] { a2 }, a3 };
    }

    /* The control index of record a0. */
    public static int getIndex(byte[] a0) {
        return PageView.controlIndexOf(a0);
    }

    /* The labels of the chosen options a1 of select a2 (its pool value holds their indices as chars), ", " between. */
    public static String getSelectedText(Object a0, Vector a1, byte[] a2) {
        char[] chosen = getChars(a0, a2);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; a1 != null && i < chosen.length; i++) {
            if (chosen[i] < a1.size()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(Base64Codec.decodeUtf8((byte[]) ((Object[]) a1.elementAt(chosen[i]))[0]));
            }
        }
        return sb.toString();
    }

    /** A GET request for the address a0 (trimmed), shown in mode a1. */
    public static Object[] requestFor(String a0, int a1) {
        Object[] request = new Object[14];
        request[0] = a0 == null ? null : a0.trim();
        request[9] = new int[] { a1, 0, 0, -1 };
        return request;
    }

    /**
     * The mode a request is shown in: as asked, except that a page reached from a direct page
     * (a2) stays direct (mode 0) unless it was asked for the full view (1).
     */
    public static int resolveMode(int a0, String a1, boolean a2, byte a3) {
        return a2 && a0 != 1 ? 0 : a0;
    }

    /* Applies a snapshot: snapshot writes none, so there is nothing to apply. */
    public static void restore(byte[] a0) {
    }

    /** Writes a1 into the field a0 (a request's slot 13; null when the request holds none). */
    public static void setField(Object[] a0, String a1) {
        if (a0 != null) {
            a0[0] = a1;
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

    /* The size record of image a0 (8 bytes: i32 width, i32 height), or null while its bytes have not come. */
    public final byte[] getImageBytes(int a0) {
        return a0 >= 0 && a0 < imageSizes.size() ? (byte[]) imageSizes.elementAt(a0) : null;
    }

    /* The encoded bytes of image a0, or null. */
    public final byte[] getImageData(int a0) {
        return a0 >= 0 && a0 < imageData.size() ? (byte[]) imageData.elementAt(a0) : null;
    }

    public final boolean isAnimated(int a0) {
        return a0 >= 0 && a0 < animated.size() && animated.elementAt(a0) != null;
    }

    /*
     * An animation (resource packet 10015): u2 frame count, then per frame u2 delay (ms), i32
     * length and the frame's PNG bytes. Frame 0 is kept as picture a0, each other frame in a new
     * picture of the owner page; a0 is marked with {int[] picture of each frame, short[] delays}.
     */
    public final void setAnimation(int a0, byte[] a1) {
        int n = (a1[0] & 255) << 8 | (a1[1] & 255);
        int[] frames = new int[n];
        short[] delays = new short[n];
        for (int i = 0, pos = 2; i < n; i++) {
            delays[i] = (short) ((a1[pos] & 255) << 8 | (a1[pos + 1] & 255));
            byte[] frame = new byte[readInt(a1, pos + 2)];
            System.arraycopy(a1, pos + 6, frame, 0, frame.length);
            pos += 6 + frame.length;
            frames[i] = i == 0 || owner == null ? a0 : owner.registerImage(null);
            putImage(frames[i], frame, null);
        }
        putImage(a0, getImageData(a0), new Object[] { frames, delays });
    }

    public final void setImage(int a0, byte[] a1) {
        putImage(a0, a1, null);
    }

    /* The frame of animation a0 that shows picture a1, or -1 (a0 is no animation or a1 none of its frames). */
    public final int frameOf(int a0, int a1) {
        Object anim = a0 >= 0 && a0 < animated.size() ? animated.elementAt(a0) : null;
        int[] frames = anim == null ? new int[0] : (int[]) ((Object[]) anim)[0];
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] == a1) {
                return i;
            }
        }
        return -1;
    }

    /* The picture of frame a1 of animation a0, counted round its frames. */
    public final int frameAt(int a0, int a1) {
        int[] frames = (int[]) ((Object[]) animated.elementAt(a0))[0];
        return frames[a1 % frames.length];
    }

    /* How long (ms) frame a1 of animation a0 shows. */
    public final short delayAt(int a0, int a1) {
        return ((short[]) ((Object[]) animated.elementAt(a0))[1])[a1];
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

    /* Sets the value of control a0 of the owner page (null clears it). */
    public final void setText(int a0, char[] a1) {
        Vector pool = owner == null ? null : (Vector) owner.pool;
        if (pool != null && a0 >= 0 && a0 < pool.size()) {
            pool.setElementAt(a1, a0);
        }
    }

    /* Keeps the page's icon (a0 = its name "ext:favicon...", a1 = its bytes); the icon's id. */
    public final int addIcon(byte[] a0, byte[] a1) {
        synchronized (imageData) {
            icons.addElement(new Object[] { a0, a1 });
            return icons.size() - 1;
        }
    }

    /* The bytes of icon a0, or null. */
    public final byte[] getIcon(int a0) {
        return a0 >= 0 && a0 < icons.size() ? (byte[]) ((Object[]) icons.elementAt(a0))[1] : null;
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

    /* The options {label, value, Boolean selected} of select record a0 of the owner page. */
    public final Vector getOptions(byte[] a0) {
        int ctl = PageView.controlIndexOf(a0);
        if (owner == null || ctl < 0 || ctl >= owner.controlInfo.size()) {
            return null;
        }
        Object extra = ((Object[]) owner.controlInfo.elementAt(ctl))[6];
        return extra instanceof Vector ? (Vector) extra : null;
    }

    public Object values;
}
