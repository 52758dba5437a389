package unnamed;

/**
 * Despite the name: decodes TEXT, UTF-8 bytes (also the modified UTF-8 of writeUTF) and
 * u2-length-prefixed strings inside byte records. Not Base64.
 */
public class Base64Codec {
    /** The text of UTF-8 bytes; null for null. */
    public static String decodeUtf8(byte[] a0) {
        if (a0 == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(a0.length);
        decodeInto(a0, 0, a0.length, sb);
        return sb.toString();
    }

    /** The string at a1: a u2 length, then that many UTF-8 bytes. */
    public static String readText(byte[] a0, int a1) {
        int len = (a0[a1] & 0xff) << 8 | a0[a1 + 1] & 0xff;
        StringBuffer sb = new StringBuffer(len);
        decodeInto(a0, a1 + 2, len, sb);
        return sb.toString();
    }

    public static String readString(byte[] a0, int a1) {
        return readText(a0, a1);
    }

    public static String decode(byte[] a0) {
        return decodeUtf8(a0);
    }

    public static char[] decodeChars(byte[] a0) {
        String s = decodeUtf8(a0);
        return s == null ? new char[0] : s.toCharArray();
    }

    /** Appends the text of the UTF-8 bytes a0[a1 .. a1+a2) to a3. */
    public static void decodeInto(byte[] a0, int a1, int a2, StringBuffer a3) {
        int end = Math.min(a1 + a2, a0.length);
        int i = a1;
        while (i < end) {
            int c = a0[i++] & 0xff;
            if (c < 0x80) {
                a3.append((char) c);
            } else if (c >= 0xc0 && c < 0xe0 && i < end) {
                a3.append((char) ((c & 0x1f) << 6 | a0[i++] & 0x3f));
            } else if (c >= 0xe0 && c < 0xf0 && i + 1 < end) {
                a3.append((char) ((c & 0x0f) << 12 | (a0[i] & 0x3f) << 6 | a0[i + 1] & 0x3f));
                i += 2;
            } else if (c >= 0xf0 && i + 2 < end) {
                // 4-byte form: a surrogate pair
                int cp = ((c & 0x07) << 18 | (a0[i] & 0x3f) << 12 | (a0[i + 1] & 0x3f) << 6 | a0[i + 2] & 0x3f) - 0x10000;
                i += 3;
                a3.append((char) (0xd800 + (cp >> 10)));
                a3.append((char) (0xdc00 + (cp & 0x3ff)));
            } else {
                // stray or cut byte
                a3.append('?');
            }
        }
    }

    public static void readStringInto(byte[] a0, int a1, int a2, StringBuffer a3) {
        decodeInto(a0, a1, a2, a3);
    }

    /** A theme slot stored without its header holds the bytes writeSlot's fallback wrote: they go to decompress as they are. */
    public static Object unwrap(byte[] a0) {
        return a0;
    }
}
