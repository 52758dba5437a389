package unnamed;

public class Decompressor {
    /**
     * Undoes Codec.encode: a record that starts with Codec.STORED gives the bytes after it.
     * Null, an empty record and a record without the marker come back unchanged.
     */
    public static byte[] inflate(byte[] record) {
        if (record == null || record.length == 0 || record[0] != Codec.STORED) {
            return record;
        }
        byte[] out = new byte[record.length - 1];
        System.arraycopy(record, 1, out, 0, out.length);
        return out;
    }
}
