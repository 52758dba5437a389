package unnamed;

public class UrlResolver {
    public static byte[] resolve(Object a0, byte[] a1) {
        throw new UnsupportedOperationException("UrlResolver.resolve");
    }
}
