package unnamed;

public class Crypto {
    /** A copy of source with the given length (cut or padded with nulls). */
    public static String[] grow(String[] source, int length) {
        String[] out = new String[length];
        if (source != null) {
            System.arraycopy(source, 0, out, 0, Math.min(source.length, length));
        }
        return out;
    }

    /** True when value is a byte[] with the same contents as bytes. */
    public static boolean bytesEqual(Object value, byte[] bytes) {
        if (value == bytes) {
            return true;
        }
        if (!(value instanceof byte[]) || bytes == null) {
            return false;
        }
        byte[] b = (byte[]) value;
        if (b.length != bytes.length) {
            return false;
        }
        for (int i = 0; i < b.length; i++) {
            if (b[i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    /** The request as sent: the header, then the bytes payload as they are (the plainest form). */
    public static byte[] encrypt(byte[] header, Object payload) {
        byte[] body = (byte[]) payload;
        byte[] out = new byte[header.length + body.length];
        System.arraycopy(header, 0, out, 0, header.length);
        System.arraycopy(body, 0, out, header.length, body.length);
        return out;
    }
}
