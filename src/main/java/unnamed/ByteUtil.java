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
    /** The UTF-8 bytes of text (what Base64Codec decodes); null gives an empty array. */
    public static byte[] toBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

    /** The text (line) height of the font of id (see getFont). */
    public static int fontHeight(int id) {
        return font(id).getHeight();
    }

    /** A system property (locale, fileconn dirs), or null. */
    public static String getProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** The width of text in the font of id; null gives 0. */
    public static int stringWidth(int id, String text) {
        return text == null ? 0 : font(id).stringWidth(text);
    }

    public static int textWidth(int id, String text) {
        return stringWidth(id, text);
    }

    public static int charWidth(int id, char ch) {
        return font(id).charWidth(ch);
    }

    public static int charsWidth(byte id, char[] chars) {
        return chars == null ? 0 : charsWidth(id, chars, 0, chars.length);
    }

    /** The width of length chars of chars from offset in the font of id. */
    public static int charsWidth(int id, char[] chars, int offset, int length) {
        return length <= 0 ? 0 : font(id).charsWidth(chars, offset, length);
    }

    /** A message tree is done with: its values and links are let go (null is allowed). */
    public static void recycle(Bookmark entry) {
        if (entry != null) {
            entry.value = null;
            entry.next = null;
        }
    }

    /** Thread.sleep without the checked exception. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static byte[] toUtf8(String text) {
        return toBytes(text);
    }

    public static int charAdvance(byte id, char ch) {
        return charWidth(id, ch);
    }

    /* Decodes the first length bytes of data (PNG, or any format the phone reads). */
    public static Image createImage(byte[] data, int length) {
        return Image.createImage(data, 0, length);
    }

    public static int flingVelocityX;

    public static int flingVelocityY;

    /** A byte count as text: "512B", "1.5KB", "2.3MB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        long unit = size < 1048576 ? 1024 : 1048576;
        long tenths = size * 10 / unit;
        return (tenths / 10) + "." + (tenths % 10) + (unit == 1024 ? "KB" : "MB");
    }

    /** The bytes of an icon key such as "ext:li:76" (ImageLoader decodes them back to text). */
    public static byte[] iconBytes(String key) {
        return toBytes(key);
    }

    public static int textAdvance(byte id, char[] chars, int offset, int length) {
        return charsWidth(id, chars, offset, length);
    }

    public static final Image NO_IMAGE = null;

    /* The y offset of a font id's glyphs in its line (the editor centres the line itself). */
    public static int[] baselines = new int[6];

    public static Object cachedData;

    public static Object cachedKeys;

    public static byte[] encodeText(String text) {
        return toBytes(text);
    }

    public static byte fontId;

    /**
     * The font of a font id: size code (0 small, 1 medium, 2 large, as Graphics2.sizeFont) plus
     * 3 when bold, so ids 0..5 (see createFont/resolveFont); any other id is the default font.
     */
    public static Font getFont(byte id) {
        return font(id);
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

    /** The widest usual character of the font of id (a CJK ideograph or 'W'). */
    private static int wideCharWidth(int id) {
        return Math.max(charWidth(id, 'W'), charWidth(id, '\u56fd'));
    }

    public static int getFontHeight(int id) {
        return fontHeight(id);
    }

    public static int getLineHeight(int id) {
        return fontHeight(id);
    }

    /* The list picture of that number; the picture tables are not in the project (Strings.getImage). */
    public static Image loadImage(String number) {
        return Strings.getImage(Integer.parseInt(number));
    }

    /* The big-endian i32 values of data (e.g. a size record {width, height}). */
    public static int[] parseIntArray(byte[] data) {
        int[] v = new int[data == null ? 0 : data.length / 4];
        for (int i = 0; i < v.length; i++) {
            v[i] = (data[i * 4] & 255) << 24 | (data[i * 4 + 1] & 255) << 16 | (data[i * 4 + 2] & 255) << 8 | data[i * 4 + 3] & 255;
        }
        return v;
    }

    /* {width, height} read from the header of the picture bytes data ({0, 0} if unknown). */
    public static int[] parseSize(byte[] data) {
        return data == null ? new int[2] : PageFactory.imageSize(data);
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
    public static void record(int x, int y, long time) {
        if (gestureCount == 4) {
            System.arraycopy(gestureX, 1, gestureX, 0, 3);
            System.arraycopy(gestureY, 1, gestureY, 0, 3);
            System.arraycopy(gestureTime, 1, gestureTime, 0, 3);
            gestureCount = 3;
        }
        gestureX[gestureCount] = x;
        gestureY[gestureCount] = y;
        gestureTime[gestureCount++] = time;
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
            alert.addCommand(WebClient.screen.screenCancelCommand);
            alert.setCommandListener(WebClient.screen);
        }
        // served in turn on the event thread, after a change of screen still waiting there (the
        // emulator's command menu puts next back before it runs the command), and then over it
        display.setCurrent(alert);
    }

    /* Image cache key of picture bytes data (image imageIndex) shown at width x height: the same bytes at the same size give the same key. */
    public static Long toKey(byte[] data, int imageIndex, int width, int height) {
        if (data == null) {
            return null;
        }
        return new Long((long) System.identityHashCode(data) << 32 | (long) (width & 0xFFFF) << 16 | height & 0xFFFF);
    }

    /**
     * text broken into lines of at most maxWidth pixels in font givenFont (a Font) or else the font of id: at '\n',
     * after spaces, between CJK characters, inside a word only when it alone is too wide. Lines
     * lose their trailing spaces; there is always at least one line.
     */
    public static char[][] wrapText(String text, int maxWidth, Object givenFont, int id) {
        Font f = givenFont instanceof Font ? (Font) givenFont : font(id);
        char[] c = text == null ? new char[0] : text.toCharArray();
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int stop = start;
            while (stop < c.length && c[stop] != '\n') {
                stop++;
            }
            int end = fitEnd(f, c, start, stop, maxWidth, true);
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
     * The end of the piece of chars from start that fits in width pixels in the font of id (LayoutNode.layout):
     * cursor[2] gets its width (less trailing spaces when the text goes on). -1 when nothing is left;
     * start when nothing fits on this line. A word is broken inside only when it is wider than the
     * whole line (cursor[2] on entry, the content width) or on a second call for the same text and
     * start (the caller retries on a fresh line), so a long word never loops.
     */
    public static int breakLine(char[] chars, int start, int width, int id, int[] cursor) {
        if (chars == null || start >= chars.length) {
            return -1;
        }
        Font f = font(id);
        int word = start;
        while (word < chars.length && chars[word] != ' ') {
            word++;
        }
        boolean force = chars == retryChars && start == retryStart || f.charsWidth(chars, start, word - start) > cursor[2];
        int end = fitEnd(f, chars, start, chars.length, width, force);
        retryChars = end == start ? chars : null;
        retryStart = start;
        int e = end;
        while (end < chars.length && e > start && chars[e - 1] == ' ') {
            e--;
        }
        cursor[2] = f.charsWidth(chars, start, e - start);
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

    /** Appends the elements of source to target. */
    public static void copy(Vector source, Vector target) {
        if (source == null) {
            return;
        }
        int n = source.size();
        for (int i = 0; i < n; i++) {
            target.addElement(source.elementAt(i));
        }
    }

    /** The font id of MIDP style midpStyle (Font.STYLE_BOLD counts) and MIDP size midpSize (Font.SIZE_*). */
    public static byte createFont(int midpStyle, int midpSize) {
        int size = midpSize == Font.SIZE_SMALL ? 0 : midpSize == Font.SIZE_LARGE ? 2 : 1;
        return (byte) (size + ((midpStyle & Font.STYLE_BOLD) != 0 ? 3 : 0));
    }

    /** The UTF-8 bytes of text, as a button's action (MenuScreen's registerButton). */
    public static Object toButtonAction(String text) {
        return toBytes(text);
    }

    /** Takes the text size setting (SettingsStore.textSize 0 small, 1 medium) as the font. */
    public static void flush() {
        fontId = SettingsStore.textSize;
        fontIndex = fontId;
    }

    public static Font fontFor(byte id) {
        return font(id);
    }

    public static int fontIndex;

    /** The least width a text column of the font of id takes: one wide character. */
    public static int fontSpacing(int id) {
        return wideCharWidth(id);
    }

    /** The width of one (wide) character of the font of id. */
    public static int fontWidth(byte id) {
        return wideCharWidth(id);
    }

    /** Nothing but the references clearCaches drops holds the cached data: it has nothing more to free. */
    public static void free(Object keys, Object data) {
    }

    public static int getCharWidth(byte id) {
        return wideCharWidth(id);
    }

    /** How many pages a top-level window keeps besides its current one. */
    public static int getMaxPages() {
        return Platform.hasLargeHeap() ? 9 : 4;
    }

    /** Horizontal padding beside text of the font of id: the width of a space. */
    public static int getPadding(byte id) {
        return charWidth(id, ' ');
    }

    /** Start-up hook of the helpers; they keep no per-screen state on this platform. */
    public static void init(BrowserScreen screen, boolean showWarning) {
    }

    /** Whether (x, y) lies within 8 pixels of (otherX, otherY) on both axes, as a tap does. */
    public static boolean isNear(int x, int y, int otherX, int otherY) {
        return Math.abs(x - otherX) <= 8 && Math.abs(y - otherY) <= 8;
    }

    public static int lineHeight(byte id) {
        return fontHeight(id);
    }

    public static int measureSlice(int id, String text) {
        return stringWidth(id, text);
    }

    public static int measureText(byte id, String text) {
        return stringWidth(id, text);
    }

    /** The dialable characters of a phone number (digits, '+', '*', '#'); "" for null. */
    public static String normalizeNumber(String number) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; number != null && i < number.length(); i++) {
            char c = number.charAt(i);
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

    /** recycle for entry and every entry chained after it. */
    public static void recycleChain(Bookmark entry) {
        while (entry != null) {
            Bookmark next = entry.next;
            recycle(entry);
            entry = next;
        }
    }

    /** Gives back a message entry that is no longer read (see recycle); null does nothing. */
    public static void release(Bookmark entry) {
        recycle(entry);
    }

    /** text with every target replaced by replacement (e.g. "%s" in a search template). */
    public static String replace(String text, String target, Object replacement) {
        if (text == null || target == null || target.length() == 0) {
            return text;
        }
        String with = replacement == null ? "" : replacement.toString();
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int at;
        while ((at = text.indexOf(target, start)) != -1) {
            sb.append(text.substring(start, at)).append(with);
            start = at + target.length();
        }
        return sb.append(text.substring(start)).toString();
    }

    public static void resetGesture() {
        gestureCount = 0;
    }

    /** The font id of a page stream size code sizeCode (0 small, 1 medium, 2 large) and bold flag bold. */
    public static byte resolveFont(byte sizeCode, int bold) {
        int size = sizeCode < 0 ? 0 : sizeCode > 2 ? 2 : sizeCode;
        return (byte) (size + (bold != 0 ? 3 : 0));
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
     * Sorts the columns of table in place, ascending by the value in the last row, keeping each
     * column together (row 0 indices stay paired with their row 1 counts). Returns table.
     */
    public static int[][] sortByColumn(int[][] table) {
        int last = table.length - 1;
        int n = table[last].length;
        for (int i = 1; i < n; i++) {
            // insertion sort: stable, the lists are short
            for (int j = i; j > 0 && table[last][j - 1] > table[last][j]; j--) {
                for (int r = 0; r <= last; r++) {
                    int t = table[r][j];
                    table[r][j] = table[r][j - 1];
                    table[r][j - 1] = t;
                }
            }
        }
        return table;
    }

    /**
     * The fields of a stored item record (SettingsStore.serializeItem layout): key, title, url,
     * fields[0], Long fields[1], fields[2], Integer order, Byte kind, Boolean pinned, Byte group,
     * byte[] payload.
     */
    public static Object[] splitFields(byte[] record) throws java.io.IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(record));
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

    /** The text height of the font of id (an input row is this plus 4). */
    public static int inputTextHeight(byte id) {
        return fontHeight(id);
    }

    /** The height of a label row in the font of id. */
    public static int topLabelHeight(byte id) {
        return fontHeight(id);
    }

    /** A number (e.g. a memory amount) as text; null gives "". */
    public static String formatNumber(Object number) {
        return number == null ? "" : number.toString();
    }

    /** The text of a percent-encoded address part (UTF-8). */
    public static String decodeText(String text) {
        return UrlUtil.decode(text, null);
    }

    /* Bytes written one a char (each char's low byte). */
    public static byte[] fromChars(char[] chars) {
        byte[] b = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) chars[i];
        }
        return b;
    }
}
