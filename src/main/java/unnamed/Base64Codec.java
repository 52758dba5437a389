package unnamed;

/**
 * Despite the name: decodes TEXT, UTF-8 bytes (also the modified UTF-8 of writeUTF) and
 * u2-length-prefixed strings inside byte records. Not Base64.
 */
public class Base64Codec {
    /** The text of UTF-8 bytes; null for null. */
    public static String decodeUtf8(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(bytes.length);
        decodeInto(bytes, 0, bytes.length, sb);
        return sb.toString();
    }

    /** The string at offset: a u2 length, then that many UTF-8 bytes. */
    public static String readText(byte[] data, int offset) {
        int len = (data[offset] & 0xff) << 8 | data[offset + 1] & 0xff;
        StringBuffer sb = new StringBuffer(len);
        decodeInto(data, offset + 2, len, sb);
        return sb.toString();
    }

    public static String readString(byte[] data, int offset) {
        return readText(data, offset);
    }

    public static String decode(byte[] bytes) {
        return decodeUtf8(bytes);
    }

    public static char[] decodeChars(byte[] bytes) {
        String s = decodeUtf8(bytes);
        return s == null ? new char[0] : s.toCharArray();
    }

    /** Appends the text of the UTF-8 bytes data[offset .. offset+length) to out. */
    public static void decodeInto(byte[] data, int offset, int length, StringBuffer out) {
        int end = Math.min(offset + length, data.length);
        int i = offset;
        while (i < end) {
            int c = data[i++] & 0xff;
            if (c < 0x80) {
                out.append((char) c);
            } else if (c >= 0xc0 && c < 0xe0 && i < end) {
                out.append((char) ((c & 0x1f) << 6 | data[i++] & 0x3f));
            } else if (c >= 0xe0 && c < 0xf0 && i + 1 < end) {
                out.append((char) ((c & 0x0f) << 12 | (data[i] & 0x3f) << 6 | data[i + 1] & 0x3f));
                i += 2;
            } else if (c >= 0xf0 && i + 2 < end) {
                // 4-byte form: a surrogate pair
                int cp = ((c & 0x07) << 18 | (data[i] & 0x3f) << 12 | (data[i + 1] & 0x3f) << 6 | data[i + 2] & 0x3f) - 0x10000;
                i += 3;
                out.append((char) (0xd800 + (cp >> 10)));
                out.append((char) (0xdc00 + (cp & 0x3ff)));
            } else {
                // stray or cut byte
                out.append('?');
            }
        }
    }

    public static void readStringInto(byte[] data, int offset, int length, StringBuffer out) {
        decodeInto(data, offset, length, out);
    }

    /** A theme slot stored without its header holds the bytes writeSlot's fallback wrote: they go to decodeRecord as they are. */
    public static Object unwrap(byte[] data) {
        return data;
    }
}
