package unnamed;

public class Decompressor {
    /**
     * Undoes Codec.encode: a record that starts with Codec.STORED gives the bytes after it.
     * Null, an empty record and a record without the marker come back unchanged.
     */
    public static byte[] inflate(byte[] a0) {
        if (a0 == null || a0.length == 0 || a0[0] != Codec.STORED) {
            return a0;
        }
        byte[] out = new byte[a0.length - 1];
        System.arraycopy(a0, 1, out, 0, out.length);
        return out;
    }
}
