package unnamed;

public class Decompressor {
    public static byte[] inflate(byte[] a0) {
        throw new UnsupportedOperationException("Decompressor.inflate");
    }
}
