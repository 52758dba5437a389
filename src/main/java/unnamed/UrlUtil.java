package unnamed;

public class UrlUtil {
    public UrlUtil(String a0) {
    }

    public UrlUtil(String a0, boolean a1) {
    }

    public static boolean isLocal(String a0) {
        throw new UnsupportedOperationException("UrlUtil.isLocal");
    }

    public static boolean isRemote(String a0) {
        throw new UnsupportedOperationException("UrlUtil.isRemote");
    }

    public static String resolve(Object a0, String a1) {
        throw new UnsupportedOperationException("UrlUtil.resolve");
    }

    public static boolean isSecureUrl(String a0) {
        throw new UnsupportedOperationException("UrlUtil.isSecureUrl");
    }

    public static boolean isSpecialUrl(String a0) {
        throw new UnsupportedOperationException("UrlUtil.isSpecialUrl");
    }

    public static boolean isValid(Object a0) {
        throw new UnsupportedOperationException("UrlUtil.isValid");
    }

    public static String[] pair(String a0, String a1) {
        throw new UnsupportedOperationException("UrlUtil.pair");
    }

    public static String[] build(String a0, String a1, String a2, String a3, String a4, String a5, String a6) {
        throw new UnsupportedOperationException("UrlUtil.build");
    }

    public static String cacheKeyOf(Object a0) {
        throw new UnsupportedOperationException("UrlUtil.cacheKeyOf");
    }

    public static Object compose(String a0, String a1, String a2, String a3, String a4, String a5, String a6) {
        throw new UnsupportedOperationException("UrlUtil.compose");
    }

    public static String decode(String a0, String a1) {
        throw new UnsupportedOperationException("UrlUtil.decode");
    }

    public static Object encode(String a0) {
        throw new UnsupportedOperationException("UrlUtil.encode");
    }

    public static boolean isInternal(String a0) {
        throw new UnsupportedOperationException("UrlUtil.isInternal");
    }

    public static boolean isRestricted(String a0) {
        throw new UnsupportedOperationException("UrlUtil.isRestricted");
    }

    public static boolean isUrl(String a0) {
        throw new UnsupportedOperationException("UrlUtil.isUrl");
    }

    public static boolean isValidUrl(String a0) {
        throw new UnsupportedOperationException("UrlUtil.isValidUrl");
    }

    public static boolean requiresProxy(String a0) {
        throw new UnsupportedOperationException("UrlUtil.requiresProxy");
    }

    public Object text;

    public final String value() {
        throw new UnsupportedOperationException("UrlUtil.value");
    }
}
