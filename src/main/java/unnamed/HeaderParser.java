package unnamed;

public class HeaderParser {
    /** A resource's own header is 10 bytes, as decodeRecords reads mode 10: 8 before the data, 2 after. */
    public static int headerLength(byte[] a0) {
        return a0.length >= 10 ? 10 : 0;
    }
}
