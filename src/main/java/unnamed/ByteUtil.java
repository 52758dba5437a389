package unnamed;
import java.io.IOException;
import java.io.InputStream;
import cn.uc.application.app.WebClient;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Alert;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class ByteUtil {
    /** The UTF-8 bytes of a0 (what Base64Codec decodes); null gives an empty array. */
    public static byte[] toBytes(String a0) {
        if (a0 == null) {
            return new byte[0];
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(a0.length() + 8);
        for (int i = 0; i < a0.length(); i++) {
            char c = a0.charAt(i);
            if (c < 0x80) {
                out.write(c);
            } else if (c < 0x800) {
                out.write(0xc0 | c >> 6);
                out.write(0x80 | c & 0x3f);
            } else {
                out.write(0xe0 | c >> 12);
                out.write(0x80 | c >> 6 & 0x3f);
                out.write(0x80 | c & 0x3f);
            }
        }
        return out.toByteArray();
    }

    /** The text (line) height of font id a0 (see getFont). */
    public static int fontHeight(int a0) {
        return font(a0).getHeight();
    }

    /** A system property (locale, fileconn dirs), or null. */
    public static String getProperty(String a0) {
        try {
            return System.getProperty(a0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The width of a1 in font id a0; null gives 0. */
    public static int stringWidth(int a0, String a1) {
        return a1 == null ? 0 : font(a0).stringWidth(a1);
    }

    public static int textWidth(int a0, String a1) {
        return stringWidth(a0, a1);
    }

    public static int charWidth(int a0, char a1) {
        return font(a0).charWidth(a1);
    }

    public static int charsWidth(byte a0, char[] a1) {
        return a1 == null ? 0 : charsWidth(a0, a1, 0, a1.length);
    }

    /** The width of a3 chars of a1 from a2 in font id a0. */
    public static int charsWidth(int a0, char[] a1, int a2, int a3) {
        return a3 <= 0 ? 0 : font(a0).charsWidth(a1, a2, a3);
    }

    /** A message tree is done with: its values and links are let go (null is allowed). */
    public static void recycle(Bookmark a0) {
        if (a0 != null) {
            a0.value = null;
            a0.next = null;
        }
    }

    /** Thread.sleep without the checked exception. */
    public static void sleep(long a0) {
        try {
            Thread.sleep(a0);
        } catch (InterruptedException e) {
        }
    }

    public static byte[] toUtf8(String a0) {
        return toBytes(a0);
    }

    public static int charAdvance(byte a0, char a1) {
        return charWidth(a0, a1);
    }

    /* Decodes the first a1 bytes of a0 (PNG, or any format the phone reads). */
    public static Image createImage(byte[] a0, int a1) {
        return Image.createImage(a0, 0, a1);
    }

    public static int flingVelocityX;

    public static int flingVelocityY;

    /** A byte count as text: "512B", "1.5KB", "2.3MB". */
    public static String formatSize(long a0) {
        if (a0 < 1024) {
            return a0 + "B";
        }
        long unit = a0 < 1048576 ? 1024 : 1048576;
        long tenths = a0 * 10 / unit;
        return (tenths / 10) + "." + (tenths % 10) + (unit == 1024 ? "KB" : "MB");
    }

    /** The bytes of an icon key such as "ext:li:76" (ImageLoader decodes them back to text). */
    public static byte[] iconBytes(String a0) {
        return toBytes(a0);
    }

    public static int textAdvance(byte a0, char[] a1, int a2, int a3) {
        return charsWidth(a0, a1, a2, a3);
    }

    public static final Image NO_IMAGE = null;

    /* The y offset of a font id's glyphs in its line (the editor centres the line itself). */
    public static int[] baselines = new int[6];

    public static Object cachedData;

    public static Object cachedKeys;

    public static byte[] encodeText(String a0) {
        return toBytes(a0);
    }

    public static byte fontId;

    /**
     * The font of a font id: size code (0 small, 1 medium, 2 large, as Graphics2.sizeFont) plus
     * 3 when bold, so ids 0..5 (see createFont/resolveFont); any other id is the default font.
     */
    public static Font getFont(byte a0) {
        return font(a0);
    }

    private static final Font[] FONTS = new Font[6];

    private static Font font(int id) {
        if (id < 0 || id >= FONTS.length) {
            return Font.getDefaultFont();
        }
        if (FONTS[id] == null) {
            int size = id % 3 == 0 ? Font.SIZE_SMALL : id % 3 == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
            FONTS[id] = Font.getFont(Font.FACE_SYSTEM, id < 3 ? Font.STYLE_PLAIN : Font.STYLE_BOLD, size);
        }
        return FONTS[id];
    }

    /** The widest usual character of font id a0 (a CJK ideograph or 'W'). */
    private static int wideCharWidth(int id) {
        return Math.max(charWidth(id, 'W'), charWidth(id, '\u56fd'));
    }

    public static int getFontHeight(int a0) {
        return fontHeight(a0);
    }

    public static int getLineHeight(int a0) {
        return fontHeight(a0);
    }

    /* List picture a0 (its number); the picture tables are not in the project (Strings.getImage). */
    public static Image loadImage(String a0) {
        return Strings.getImage(Integer.parseInt(a0));
    }

    /* The big-endian i32 values of a0 (e.g. a size record {width, height}). */
    public static int[] parseIntArray(byte[] a0) {
        int[] v = new int[a0 == null ? 0 : a0.length / 4];
        for (int i = 0; i < v.length; i++) {
            v[i] = (a0[i * 4] & 255) << 24 | (a0[i * 4 + 1] & 255) << 16 | (a0[i * 4 + 2] & 255) << 8 | a0[i * 4 + 3] & 255;
        }
        return v;
    }

    /* {width, height} read from the header of the picture bytes a0 ({0, 0} if unknown). */
    public static int[] parseSize(byte[] a0) {
        return a0 == null ? new int[2] : PageFactory.imageSize(a0);
    }

    /** The bytes of a bundled resource, loaded through the anchor's class; null when absent. */
    public static byte[] readResource(String path, Object anchor) {
        InputStream in = anchor.getClass().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            LimitedInputStream all = new LimitedInputStream(in);
            all.limit = Integer.MAX_VALUE;
            return IoUtil.readAll(all, -1, 1024);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtil.close(in);
        }
    }

    /** Adds a point of the touch; the oldest of 4 gives way. */
    public static void record(int a0, int a1, long a2) {
        if (gestureCount == 4) {
            System.arraycopy(gestureX, 1, gestureX, 0, 3);
            System.arraycopy(gestureY, 1, gestureY, 0, 3);
            System.arraycopy(gestureTime, 1, gestureTime, 0, 3);
            gestureCount = 3;
        }
        gestureX[gestureCount] = a0;
        gestureY[gestureCount] = a1;
        gestureTime[gestureCount++] = a2;
    }

    /** Back to the font of the (reset) text size setting. */
    public static void reset() {
        flush();
    }

    /** A timed alert (kind 2 an error, else information) that returns to next. */
    public static void showAlert(Display display, String text, BrowserScreen next, int kind) {
        display.setCurrent(new Alert(null, text, null, kind == 2 ? AlertType.ERROR : AlertType.INFO), next);
    }

    /** An alert that stays until its command (handled by the screen) or dismissal. */
    public static void showAlert(Display display, String text, Displayable next, int a3, int a4, Command command) {
        Alert alert = new Alert(null, text, null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        if (command != null) {
            alert.addCommand(command);
            alert.addCommand(WebClient.screen.cancelCommand2);
            alert.setCommandListener(WebClient.screen);
        }
        // served in turn on the event thread, after a change of screen still waiting there (the
        // emulator's command menu puts next back before it runs the command), and then over it
        display.setCurrent(alert);
    }

    /* Image cache key of picture bytes a0 (image a1) shown at a2 x a3: the same bytes at the same size give the same key. */
    public static Long toKey(byte[] a0, int a1, int a2, int a3) {
        if (a0 == null) {
            return null;
        }
        return new Long((long) System.identityHashCode(a0) << 32 | (long) (a2 & 0xFFFF) << 16 | a3 & 0xFFFF);
    }

    /**
     * a0 broken into lines of at most a1 pixels in font a2 (a Font) or else font id a3: at '\n',
     * after spaces, between CJK characters, inside a word only when it alone is too wide. Lines
     * lose their trailing spaces; there is always at least one line.
     */
    public static char[][] wrapText(String a0, int a1, Object a2, int a3) {
        Font f = a2 instanceof Font ? (Font) a2 : font(a3);
        char[] c = a0 == null ? new char[0] : a0.toCharArray();
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int stop = start;
            while (stop < c.length && c[stop] != '\n') {
                stop++;
            }
            int end = fitEnd(f, c, start, stop, a1, true);
            int e = end;
            while (e > start && (c[e - 1] == ' ' || c[e - 1] == '\r')) {
                e--;
            }
            char[] line = new char[e - start];
            System.arraycopy(c, start, line, 0, line.length);
            lines.addElement(line);
            if (end >= c.length) {
                break;
            }
            start = end < stop ? end : stop + 1;
        }
        char[][] out = new char[lines.size()][];
        lines.copyInto(out);
        return out;
    }

    /**
     * The end of the piece of a0 from a1 that fits in a2 pixels in font id a3 (LayoutNode.layout):
     * a4[2] gets its width (less trailing spaces when the text goes on). -1 when nothing is left;
     * a1 when nothing fits on this line. A word is broken inside only when it is wider than the
     * whole line (a4[2] on entry, the content width) or on a second call for the same text and
     * start (the caller retries on a fresh line), so a long word never loops.
     */
    public static int breakLine(char[] a0, int a1, int a2, int a3, int[] a4) {
        if (a0 == null || a1 >= a0.length) {
            return -1;
        }
        Font f = font(a3);
        int word = a1;
        while (word < a0.length && a0[word] != ' ') {
            word++;
        }
        boolean force = a0 == retryChars && a1 == retryStart || f.charsWidth(a0, a1, word - a1) > a4[2];
        int end = fitEnd(f, a0, a1, a0.length, a2, force);
        retryChars = end == a1 ? a0 : null;
        retryStart = a1;
        int e = end;
        while (end < a0.length && e > a1 && a0[e - 1] == ' ') {
            e--;
        }
        a4[2] = f.charsWidth(a0, a1, e - a1);
        return end;
    }

    private static char[] retryChars;

    private static int retryStart;

    /** The end of the longest piece of c[start, limit) within width (see breakLine). */
    private static int fitEnd(Font f, char[] c, int start, int limit, int width, boolean force) {
        int w = 0;
        int i = start;
        int space = -1;
        while (i < limit && (w += f.charWidth(c[i])) <= width) {
            if (c[i] == ' ') {
                space = i;
            }
            i++;
        }
        if (i == limit) {
            return i;
        }
        if (c[i] == ' ') {
            return i + 1;
        }
        if (space >= 0) {
            return space + 1;
        }
        if (i > start && (c[i] >= 0x2e80 || c[i - 1] >= 0x2e80)) {
            return i;
        }
        return force ? Math.max(i, start + 1) : start;
    }

    /* The last moves of a touch (TouchController): x, y and time of at most 4 points. */
    private static int[] gestureX = new int[4];
    private static int[] gestureY = new int[4];
    private static long[] gestureTime = new long[4];
    private static int gestureCount;

    /** The fling speed (pixels a second) over the points of the last 300 ms of the touch. */
    public static void computeDelta() {
        flingVelocityX = 0;
        flingVelocityY = 0;
        int last = gestureCount - 1;
        int first = last;
        while (first > 0 && gestureTime[last] - gestureTime[first - 1] <= 300L) {
            first--;
        }
        if (first < last) {
            int ms = Math.max(1, (int) (gestureTime[last] - gestureTime[first]));
            flingVelocityX = (gestureX[last] - gestureX[first]) * 1000 / ms;
            flingVelocityY = (gestureY[last] - gestureY[first]) * 1000 / ms;
        }
    }

    /** Appends the elements of a0 to a1. */
    public static void copy(Vector a0, Vector a1) {
        if (a0 == null) {
            return;
        }
        int n = a0.size();
        for (int i = 0; i < n; i++) {
            a1.addElement(a0.elementAt(i));
        }
    }

    /** The font id of MIDP style a0 (Font.STYLE_BOLD counts) and MIDP size a1 (Font.SIZE_*). */
    public static byte createFont(int a0, int a1) {
        int size = a1 == Font.SIZE_SMALL ? 0 : a1 == Font.SIZE_LARGE ? 2 : 1;
        return (byte) (size + ((a0 & Font.STYLE_BOLD) != 0 ? 3 : 0));
    }

    /** The UTF-8 bytes of a0, as the record data of a node (MenuScreen's addNode). */
    public static Object defaultWidth(String a0) {
        return toBytes(a0);
    }

    /** Takes the text size setting (SettingsStore.textSize 0 small, 1 medium) as the font. */
    public static void flush() {
        fontId = SettingsStore.textSize;
        fontIndex = fontId;
    }

    public static Font fontFor(byte a0) {
        return font(a0);
    }

    public static int fontIndex;

    /** The least width a text column of font id a0 takes: one wide character. */
    public static int fontSpacing(int a0) {
        return wideCharWidth(a0);
    }

    /** The width of one (wide) character of font id a0. */
    public static int fontWidth(byte a0) {
        return wideCharWidth(a0);
    }

    /** Nothing but the references clearCaches drops holds the cached data: it has nothing more to free. */
    public static void free(Object a0, Object a1) {
    }

    public static int getCharWidth(byte a0) {
        return wideCharWidth(a0);
    }

    /** How many pages a top-level window keeps besides its current one. */
    public static int getMaxPages() {
        return Platform.hasLargeHeap() ? 9 : 4;
    }

    /** Horizontal padding beside text of font id a0: the width of a space. */
    public static int getPadding(byte a0) {
        return charWidth(a0, ' ');
    }

    /** Start-up hook of the helpers; they keep no per-screen state on this platform. */
    public static void init(BrowserScreen screen, boolean showWarning) {
    }

    /** Whether (a0, a1) lies within 8 pixels of (a2, a3) on both axes, as a tap does. */
    public static boolean isNear(int a0, int a1, int a2, int a3) {
        return Math.abs(a0 - a2) <= 8 && Math.abs(a1 - a3) <= 8;
    }

    public static int lineHeight(byte a0) {
        return fontHeight(a0);
    }

    public static int measureSlice(int a0, String a1) {
        return stringWidth(a0, a1);
    }

    public static int measureText(byte a0, String a1) {
        return stringWidth(a0, a1);
    }

    /** The dialable characters of a phone number (digits, '+', '*', '#'); "" for null. */
    public static String normalizeNumber(String a0) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; a0 != null && i < a0.length(); i++) {
            char c = a0.charAt(i);
            if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static Image placeholder;

    public static byte[] readFile(String path, Object anchor) {
        return readResource(path, anchor);
    }

    /** recycle for a0 and every entry chained after it. */
    public static void recycleChain(Bookmark a0) {
        while (a0 != null) {
            Bookmark next = a0.next;
            recycle(a0);
            a0 = next;
        }
    }

    /** Gives back a message entry that is no longer read (see recycle); null does nothing. */
    public static void release(Bookmark a0) {
        recycle(a0);
    }

    /** a0 with every a1 replaced by a2 (e.g. "%s" in a search template). */
    public static String replace(String a0, String a1, Object a2) {
        if (a0 == null || a1 == null || a1.length() == 0) {
            return a0;
        }
        String with = a2 == null ? "" : a2.toString();
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int at;
        while ((at = a0.indexOf(a1, start)) != -1) {
            sb.append(a0.substring(start, at)).append(with);
            start = at + a1.length();
        }
        return sb.append(a0.substring(start)).toString();
    }

    public static void resetGesture() {
        gestureCount = 0;
    }

    /** The font id of a page stream size code a0 (0 small, 1 medium, 2 large) and bold flag a1. */
    public static byte resolveFont(byte a0, int a1) {
        int size = a0 < 0 ? 0 : a0 > 2 ? 2 : a0;
        return (byte) (size + (a1 != 0 ? 3 : 0));
    }

    public static void showDialog(Display display, String text, Displayable next, int a3, int a4, Command command) {
        showAlert(display, text, next, a3, a4, command);
    }

    public static void showScreen(Display display, String title, Displayable next) {
        Alert alert = new Alert(title, title, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, next);
    }

    public static String smsNumber;

    public static String smsText;

    /**
     * Sorts the columns of a0 in place, ascending by the value in the last row, keeping each
     * column together (row 0 indices stay paired with their row 1 counts). Returns a0.
     */
    public static int[][] sortByColumn(int[][] a0) {
        int last = a0.length - 1;
        int n = a0[last].length;
        for (int i = 1; i < n; i++) {
            // insertion sort: stable, the lists are short
            for (int j = i; j > 0 && a0[last][j - 1] > a0[last][j]; j--) {
                for (int r = 0; r <= last; r++) {
                    int t = a0[r][j];
                    a0[r][j] = a0[r][j - 1];
                    a0[r][j - 1] = t;
                }
            }
        }
        return a0;
    }

    /**
     * The fields of a stored item record (SettingsStore.serializeItem layout): key, title, url,
     * fields[0], Long fields[1], fields[2], Integer order, Byte kind, Boolean pinned, Byte group,
     * byte[] payload.
     */
    public static Object[] splitFields(byte[] a0) throws java.io.IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(a0));
        Object[] f = new Object[11];
        for (int i = 0; i < 4; i++) {
            f[i] = in.readUTF();
        }
        f[4] = new Long(in.readLong());
        f[5] = in.readUTF();
        f[6] = new Integer(in.readInt());
        f[7] = new Byte(in.readByte());
        f[8] = in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        f[9] = new Byte(in.readByte());
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        f[10] = payload;
        return f;
    }

    /** The text height of font id a0 (an input row is this plus 4). */
    public static int toInt(byte a0) {
        return fontHeight(a0);
    }

    /** The height of a label row in font id a0. */
    public static int topLabelHeight(byte a0) {
        return fontHeight(a0);
    }

    /** A number (e.g. a memory amount) as text; null gives "". */
    public static String formatNumber(Object a0) {
        return a0 == null ? "" : a0.toString();
    }

    /** The text of a percent-encoded address part (UTF-8). */
    public static String decodeText(String a0) {
        return UrlUtil.decode(a0, null);
    }

    /* Bytes written one a char (each char's low byte). */
    public static byte[] fromChars(char[] a0) {
        byte[] b = new byte[a0.length];
        for (int i = 0; i < a0.length; i++) {
            b[i] = (byte) a0[i];
        }
        return b;
    }
}
