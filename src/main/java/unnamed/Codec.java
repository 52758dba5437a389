package unnamed;

public class Codec {
    public static Object encode(byte[] a0) {
        throw new UnsupportedOperationException("Codec.encode");
    }

    public static byte[] encode(byte[] a0, Object a1) {
        throw new UnsupportedOperationException("Codec.encode");
    }

    public static Object key;
}
