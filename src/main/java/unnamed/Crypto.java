package unnamed;

public class Crypto {
    /** A copy of a0 with length a1 (cut or padded with nulls). */
    public static String[] grow(String[] a0, int a1) {
        String[] out = new String[a1];
        if (a0 != null) {
            System.arraycopy(a0, 0, out, 0, Math.min(a0.length, a1));
        }
        return out;
    }

    /** True when a0 is a byte[] with the same contents as a1. */
    public static boolean bytesEqual(Object a0, byte[] a1) {
        if (a0 == a1) {
            return true;
        }
        if (!(a0 instanceof byte[]) || a1 == null) {
            return false;
        }
        byte[] b = (byte[]) a0;
        if (b.length != a1.length) {
            return false;
        }
        for (int i = 0; i < b.length; i++) {
            if (b[i] != a1[i]) {
                return false;
            }
        }
        return true;
    }

    /** The request as sent: header a0, then the bytes a1 as they are (the plainest form). */
    public static byte[] encrypt(byte[] a0, Object a1) {
        byte[] body = (byte[]) a1;
        byte[] out = new byte[a0.length + body.length];
        System.arraycopy(a0, 0, out, 0, a0.length);
        System.arraycopy(body, 0, out, a0.length, body.length);
        return out;
    }
}
