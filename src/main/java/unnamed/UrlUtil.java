package unnamed;

/**
 * Address checks and conversions. Page addresses are http(s) URLs; the client's own addresses
 * start with "ext:", "t:" or "u:" (they never reach the gateway as page URLs), and a command
 * request has an empty address with its fields in the request's keys.
 */
public class UrlUtil {
    /** Holds an address as the user gave it: text is the address made absolute (http:// added). */
    public UrlUtil(String address) {
        this(address, true);
    }

    /** addScheme false keeps the address as given (trimmed); true also adds http:// to a bare host. */
    public UrlUtil(String address, boolean addScheme) {
        String s = address == null ? "" : address.trim();
        if (addScheme && s.length() > 0 && !hasScheme(s)) {
            s = "http://" + s;
        }
        text = s;
    }

    /** True when s starts with a scheme: letters, digits, '+', '-' or '.' and then ':'. */
    private static boolean hasScheme(String s) {
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c == ':') {
                return i > 0;
            }
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || i > 0 && (c >= '0' && c <= '9' || c == '+' || c == '-' || c == '.'))) {
                return false;
            }
        }
        return false;
    }

    private static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && s.length() >= prefix.length() && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** The client's own pages and actions (ext:, t:, u:) and local files. */
    public static boolean isLocal(String url) {
        return url != null && (url.startsWith("ext:") || url.startsWith("t:") || url.startsWith("u:") || startsWithIgnoreCase(url, "file:"));
    }

    /** An address that is fetched through the gateway: http or https. */
    public static boolean isRemote(String url) {
        return startsWithIgnoreCase(url, "http://") || startsWithIgnoreCase(url, "https://");
    }

    /** url resolved against baseAddress, the base address (a String or UTF-8 bytes); url itself when there is no base. */
    public static String resolve(Object baseAddress, String url) {
        if (url == null) {
            return null;
        }
        String base = baseAddress instanceof byte[] ? Base64Codec.decodeUtf8((byte[]) baseAddress) : (baseAddress == null ? null : baseAddress.toString());
        return UrlResolver.resolve(base, url.trim());
    }

    public static boolean isSecureUrl(String url) {
        return startsWithIgnoreCase(url, "https://");
    }

    /** Addresses that open in the full (mode 1) view: the ext:a: and ext:as: forms. */
    public static boolean isSpecialUrl(String url) {
        return url != null && (url.startsWith("ext:a:") || url.startsWith("ext:as:"));
    }

    /**
     * Whether an address may be requested at all: null, one holding a space or a control
     * character, and script addresses are refused. The empty address is the command request's.
     */
    public static boolean isValid(Object url) {
        if (!(url instanceof String)) {
            return false;
        }
        String s = (String) url;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) <= ' ') {
                return false;
            }
        }
        return !startsWithIgnoreCase(s, "javascript:");
    }

    /** The download fields built from url and referer alone, when the link gave no more. */
    public static String[] pair(String url, String referer) {
        return build(url, referer, null, null, null, null, null);
    }

    /** A link's download fields (url, referer, cookie, file name, ...); a missing name is the address's last segment. */
    public static String[] build(String url, String referer, String cookie, String fileName, String a4, String a5, String a6) {
        return new String[] {url, referer, cookie, StringUtil.isNotEmpty(fileName) ? fileName : DownloadStore.fileName(url), a4, a5, a6};
    }

    /** The key the page's cached resources are stored under: the address without its fragment. */
    public static String cacheKeyOf(Object address) {
        if (address == null) {
            return "";
        }
        String s = address instanceof byte[] ? Base64Codec.decodeUtf8((byte[]) address) : address.toString();
        int hash = s.indexOf('#');
        return hash == -1 ? s : s.substring(0, hash);
    }

    /** Percent-decoding; '+' is a space. charset is the charset of the bytes ("UTF-8" when null). */
    public static String decode(String text, String charset) {
        if (text == null || text.indexOf('%') == -1 && text.indexOf('+') == -1) {
            return text;
        }
        byte[] out = new byte[text.length()];
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '+') {
                out[n++] = ' ';
            } else if (c == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
                    && Character.digit(text.charAt(i + 2), 16) >= 0) {
                out[n++] = (byte) (Character.digit(text.charAt(i + 1), 16) << 4 | Character.digit(text.charAt(i + 2), 16));
                i += 2;
            } else if (c < 128) {
                out[n++] = (byte) c;
            } else {
                byte[] b = ByteUtil.toUtf8(String.valueOf(c));
                if (n + b.length > out.length) {
                    byte[] grown = new byte[out.length + b.length + 16];
                    System.arraycopy(out, 0, grown, 0, n);
                    out = grown;
                }
                System.arraycopy(b, 0, out, n, b.length);
                n += b.length;
            }
        }
        try {
            return new String(out, 0, n, charset == null ? "UTF-8" : charset);
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(out, 0, n);
        }
    }

    /** Percent-encoding of the UTF-8 bytes (form encoding: a space is '+'). */
    public static Object encode(String text) {
        if (text == null) {
            return "";
        }
        byte[] b = ByteUtil.toUtf8(text);
        StringBuffer sb = new StringBuffer(b.length + 8);
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 255;
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /** The client's own addresses, which have no web page behind them. */
    public static boolean isInternal(String url) {
        return url != null && (url.startsWith("ext:") || url.startsWith("t:") || url.startsWith("u:"));
    }

    /** A link address that is not handed out (copied): the client's own addresses. */
    public static boolean isRestricted(String url) {
        return isInternal(url);
    }

    /** Text that reads as an address: a scheme, or a dotted host with no spaces. */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        if (s.length() == 0 || s.indexOf(' ') != -1) {
            return false;
        }
        if (hasScheme(s) && s.indexOf("://") != -1) {
            return true;
        }
        int dot = s.indexOf('.');
        return dot > 0 && dot < s.length() - 1;
    }

    /** A well-formed http(s) address: scheme, then a host of letters, digits, '-', '.', optionally a port. */
    public static boolean isValidUrl(String url) {
        if (!isRemote(url)) {
            return false;
        }
        String s = url.trim();
        int start = s.indexOf("://") + 3;
        int end = start;
        while (end < s.length() && "/?#".indexOf(s.charAt(end)) == -1) {
            end++;
        }
        String host = s.substring(start, end);
        int at = host.lastIndexOf('@');
        if (at != -1) {
            host = host.substring(at + 1);
        }
        int colon = host.lastIndexOf(':');
        if (colon != -1) {
            String port = host.substring(colon + 1);
            host = host.substring(0, colon);
            if (port.length() == 0 || port.length() > 5) {
                return false;
            }
            for (int i = 0; i < port.length(); i++) {
                if (port.charAt(i) < '0' || port.charAt(i) > '9') {
                    return false;
                }
            }
        }
        if (host.length() == 0 || host.charAt(0) == '.' || host.charAt(host.length() - 1) == '.') {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '.')) {
                return false;
            }
        }
        for (int i = end; i < s.length(); i++) {
            if (s.charAt(i) <= ' ') {
                return false;
            }
        }
        return true;
    }

    public Object text;

    /** The address held. */
    public final String value() {
        return (String) text;
    }
}
