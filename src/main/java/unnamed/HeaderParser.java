package unnamed;

public class HeaderParser {
    public static int headerLength(byte[] a0) {
        throw new UnsupportedOperationException("HeaderParser.headerLength");
    }
}
