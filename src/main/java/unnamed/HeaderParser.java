package unnamed;

public class HeaderParser {
    /** A resource's own header is 10 bytes, as decodeRecords reads mode 10: 8 before the data, 2 after. */
    public static int headerLength(byte[] data) {
        return data.length >= 10 ? 10 : 0;
    }
}
