package unnamed;

/**
 * Storage encoding of RecordStore records (read back by Decompressor.inflate): one marker
 * byte, STORED, followed by the data unchanged. The key is taken for the callers' form and
 * does not alter the stored bytes, so inflate needs no key.
 */
public class Codec {
    /** Marker of a record that holds its data as it is. */
    public static final byte STORED = 1;

    /** The key SettingsStore passes with every record. */
    public static final Object key = new byte[] {0};

    /** encode(data, key). */
    public static byte[] encode(byte[] data) {
        return encode(data, key);
    }

    /** Null stays null; otherwise STORED then the data. */
    public static byte[] encode(byte[] data, Object key) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length + 1];
        out[0] = STORED;
        System.arraycopy(data, 0, out, 1, data.length);
        return out;
    }
}
