package unnamed;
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

    public static int fontHeight(int a0) {
        throw new UnsupportedOperationException("ByteUtil.fontHeight");
    }

    /** A system property (locale, fileconn dirs), or null. */
    public static String getProperty(String a0) {
        try {
            return System.getProperty(a0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int stringWidth(int a0, String a1) {
        throw new UnsupportedOperationException("ByteUtil.stringWidth");
    }

    public static int textWidth(int a0, String a1) {
        throw new UnsupportedOperationException("ByteUtil.textWidth");
    }

    public static int charWidth(int a0, char a1) {
        throw new UnsupportedOperationException("ByteUtil.charWidth");
    }

    public static int charsWidth(byte a0, char[] a1) {
        throw new UnsupportedOperationException("ByteUtil.charsWidth");
    }

    public static int charsWidth(int a0, char[] a1, int a2, int a3) {
        throw new UnsupportedOperationException("ByteUtil.charsWidth");
    }

    public static void recycle(Bookmark a0) {
        throw new UnsupportedOperationException("ByteUtil.recycle");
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
        throw new UnsupportedOperationException("ByteUtil.charAdvance");
    }

    public static Image createImage(byte[] a0, int a1) {
        throw new UnsupportedOperationException("ByteUtil.createImage");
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
        throw new UnsupportedOperationException("ByteUtil.textAdvance");
    }

    public static final Image NO_IMAGE = null;

    public static int[] baselines;

    public static Object cachedData;

    public static Object cachedKeys;

    public static int deltaX;

    public static int deltaY;

    public static Object encode(String a0) {
        throw new UnsupportedOperationException("ByteUtil.encode");
    }

    public static byte[] encodeText(String a0) {
        return toBytes(a0);
    }

    public static byte fontId;

    public static Font getFont(byte a0) {
        throw new UnsupportedOperationException("ByteUtil.getFont");
    }

    public static int getFontHeight(int a0) {
        throw new UnsupportedOperationException("ByteUtil.getFontHeight");
    }

    public static int getLineHeight(int a0) {
        throw new UnsupportedOperationException("ByteUtil.getLineHeight");
    }

    public static Image loadImage(String a0) {
        throw new UnsupportedOperationException("ByteUtil.loadImage");
    }

    public static int[] parseIntArray(byte[] a0) {
        throw new UnsupportedOperationException("ByteUtil.parseIntArray");
    }

    public static int[] parseSize(byte[] a0) {
        throw new UnsupportedOperationException("ByteUtil.parseSize");
    }

    public static byte[] readResource(String a0, Object a1) {
        throw new UnsupportedOperationException("ByteUtil.readResource");
    }

    public static void record(int a0, int a1, long a2) {
        throw new UnsupportedOperationException("ByteUtil.record");
    }

    public static void reset() {
        throw new UnsupportedOperationException("ByteUtil.reset");
    }

    public static void showAlert(Display a0, String a1, BrowserScreen a2, int a3) {
        throw new UnsupportedOperationException("ByteUtil.showAlert");
    }

    public static void showAlert(Display a0, String a1, Displayable a2, int a3, int a4, Command a5) {
        throw new UnsupportedOperationException("ByteUtil.showAlert");
    }

    public static Long toKey(byte[] a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("ByteUtil.toKey");
    }

    public static char[][] wrapText(String a0, int a1, Object a2, int a3) {
        throw new UnsupportedOperationException("ByteUtil.wrapText");
    }

    public static int breakLine(char[] a0, int a1, int a2, int a3, int[] a4) {
        throw new UnsupportedOperationException("ByteUtil.breakLine");
    }

    public static void computeDelta() {
        throw new UnsupportedOperationException("ByteUtil.computeDelta");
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

    public static byte createFont(int a0, int a1) {
        throw new UnsupportedOperationException("ByteUtil.createFont");
    }

    public static Image decodeImage(byte[] a0, int a1) {
        throw new UnsupportedOperationException("ByteUtil.decodeImage");
    }

    public static Object defaultWidth(String a0) {
        throw new UnsupportedOperationException("ByteUtil.defaultWidth");
    }

    public static void flush() {
        throw new UnsupportedOperationException("ByteUtil.flush");
    }

    public static Font fontFor(byte a0) {
        throw new UnsupportedOperationException("ByteUtil.fontFor");
    }

    public static int fontIndex;

    public static int fontSpacing(int a0) {
        throw new UnsupportedOperationException("ByteUtil.fontSpacing");
    }

    public static int fontWidth(byte a0) {
        throw new UnsupportedOperationException("ByteUtil.fontWidth");
    }

    public static void free(Object a0, Object a1) {
        throw new UnsupportedOperationException("ByteUtil.free");
    }

    public static int getCharWidth(byte a0) {
        throw new UnsupportedOperationException("ByteUtil.getCharWidth");
    }

    public static int getMaxPages() {
        throw new UnsupportedOperationException("ByteUtil.getMaxPages");
    }

    public static int getPadding(byte a0) {
        throw new UnsupportedOperationException("ByteUtil.getPadding");
    }

    public static void init(BrowserScreen a0, boolean a1) {
        throw new UnsupportedOperationException("ByteUtil.init");
    }

    public static boolean isNear(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("ByteUtil.isNear");
    }

    public static int lineHeight(byte a0) {
        throw new UnsupportedOperationException("ByteUtil.lineHeight");
    }

    public static int measureSlice(int a0, String a1) {
        throw new UnsupportedOperationException("ByteUtil.measureSlice");
    }

    public static int measureText(byte a0, String a1) {
        throw new UnsupportedOperationException("ByteUtil.measureText");
    }

    public static String normalizeNumber(String a0) {
        throw new UnsupportedOperationException("ByteUtil.normalizeNumber");
    }

    public static Image placeholder;

    public static byte[] readFile(String a0, Object a1) {
        throw new UnsupportedOperationException("ByteUtil.readFile");
    }

    public static void recycleChain(Bookmark a0) {
        throw new UnsupportedOperationException("ByteUtil.recycleChain");
    }

    public static void release(Bookmark a0) {
        throw new UnsupportedOperationException("ByteUtil.release");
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
        throw new UnsupportedOperationException("ByteUtil.resetGesture");
    }

    public static byte resolveFont(byte a0, int a1) {
        throw new UnsupportedOperationException("ByteUtil.resolveFont");
    }

    public static void showDialog(Display a0, String a1, Displayable a2, int a3, int a4, Command a5) {
        throw new UnsupportedOperationException("ByteUtil.showDialog");
    }

    public static void showScreen(Display a0, String a1, Displayable a2) {
        throw new UnsupportedOperationException("ByteUtil.showScreen");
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

    public static int toInt(byte a0) {
        throw new UnsupportedOperationException("ByteUtil.toInt");
    }

    public static int topLabelHeight(byte a0) {
        throw new UnsupportedOperationException("ByteUtil.topLabelHeight");
    }

    /** A number (e.g. a memory amount) as text; null gives "". */
    public static String formatNumber(Object a0) {
        return a0 == null ? "" : a0.toString();
    }

    public static String decodeText(String a0) {
        throw new UnsupportedOperationException("ByteUtil.decodeText");
    }

    public static int[] toInts(byte[] a0) {
        throw new UnsupportedOperationException("ByteUtil.toInts");
    }

    public static byte[] fromChars(char[] a0) {
        throw new UnsupportedOperationException("ByteUtil.fromChars");
    }

    public static byte[] toBytes(char[] a0) {
        throw new UnsupportedOperationException("ByteUtil.toBytes");
    }
}
