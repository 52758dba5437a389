/*
 * Resolves a link against a base address. The byte form decodes both to strings, then hands them
 * to the string form. That form splits the base into authority, path and query, picks a case from
 * the link's first character, and merges paths. removeDots then clears dot segments from the
 * merged path.
 */
package unnamed;

/**
 * Resolves a link against the page's base address (RFC 3986, section 5.2): an absolute link
 * (one with a scheme) stays as it is, "//host" keeps the base's scheme, "/path" its host,
 * "?query" and "#fragment" its path, and a relative path is merged with the base's directory,
 * with "." and ".." segments removed.
 */
public class UrlResolver {
    /** linkBytes (UTF-8) resolved against baseAddress (a String or UTF-8 bytes), as UTF-8 bytes. */
    public static byte[] resolve(Object baseAddress, byte[] linkBytes) {
        if (linkBytes == null) {
            return null;
        }
        String base = baseAddress instanceof byte[] ? Base64Codec.decodeUtf8((byte[]) baseAddress) : (baseAddress == null ? null : baseAddress.toString());
        String link = Base64Codec.decodeUtf8(linkBytes);
        String resolved = resolve(base, link);
        // When resolution changed nothing, the caller's own bytes come back instead of a fresh
        // UTF-8 encoding.
        return resolved.equals(link) ? linkBytes : ByteUtil.toUtf8(resolved);
    }

    public static String resolve(String base, String link) {
        if (link == null) {
            return null;
        }
        // A link with a scheme stays as it is, and so does any link when the base has no scheme. A
        // leading ':' gives index 0, which counts as no scheme here.
        if (base == null || base.length() == 0 || schemeEnd(link) > 0 || schemeEnd(base) <= 0) {
            return link;
        }
        int schemeEnd = schemeEnd(base);
        String scheme = base.substring(0, schemeEnd + 1);
        if (link.startsWith("//")) {
            return scheme + link;
        }
        // authority: "//host[:port]" after the scheme, when there is one
        int pathStart = schemeEnd + 1;
        // The authority runs from the start through "//host[:port]", stopping at the first '/',
        // '?' or '#'.
        if (base.startsWith("//", pathStart)) {
            pathStart += 2;
            while (pathStart < base.length() && "/?#".indexOf(base.charAt(pathStart)) == -1) {
                pathStart++;
            }
        }
        String authority = base.substring(0, pathStart);
        int queryStart = pathStart;
        while (queryStart < base.length() && "?#".indexOf(base.charAt(queryStart)) == -1) {
            queryStart++;
        }
        String path = base.substring(pathStart, queryStart);
        // The query keeps its '?' and stops before '#', so the base's fragment is never carried
        // into the result.
        int fragStart = base.indexOf('#', queryStart);
        String query = base.substring(queryStart, fragStart == -1 ? base.length() : fragStart);
        if (link.length() == 0) {
            return authority + path + query;
        }
        char first = link.charAt(0);
        if (first == '#') {
            return authority + path + query + link;
        }
        if (first == '?') {
            return authority + path + link;
        }
        // The link's path ends at its first '?' or '#', and that tail is appended unchanged after
        // dot removal.
        int linkPathEnd = 0;
        while (linkPathEnd < link.length() && "?#".indexOf(link.charAt(linkPathEnd)) == -1) {
            linkPathEnd++;
        }
        String linkPath = link.substring(0, linkPathEnd);
        String rest = link.substring(linkPathEnd);
        String merged;
        if (first == '/') {
            merged = linkPath;
        } else if (path.length() == 0 && authority.length() > schemeEnd + 1) {
            merged = "/" + linkPath;
        } else {
            // The last base segment is dropped: base path "/x/y.html" with link "z?q" merges to
            // "/x/z", and rest is "?q".
            merged = path.substring(0, path.lastIndexOf('/') + 1) + linkPath;
        }
        return authority + removeDots(merged) + rest;
    }

    /** Index of the ':' that ends a scheme, or -1. */
    private static int schemeEnd(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ':') {
                return i;
            }
            // A scheme must start with a letter; digits, '+', '-' and '.' are allowed only after
            // the first character.
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || i > 0 && (c >= '0' && c <= '9' || c == '+' || c == '-' || c == '.'))) {
                return -1;
            }
        }
        return -1;
    }

    private static String removeDots(String path) {
        // Paths with no dot segment return untouched, skipping the split.
        if (path.indexOf("./") == -1 && !path.endsWith("/.") && !path.endsWith("/..")) {
            return path;
        }
        boolean absolute = path.startsWith("/");
        String[] parts = StringUtil.split(path, "/");
        String[] out = new String[parts.length];
        int n = 0;
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            boolean last = i == parts.length - 1;
            if (p.equals(".")) {
                // A trailing "." or ".." leaves an empty last segment, so the result still ends in
                // '/'.
                if (last) {
                    out[n++] = "";
                }
            } else if (p.equals("..")) {
                // ".." pops the previous segment but never the empty first segment of an absolute
                // path, so it cannot climb above the root.
                if (n > 0 && !(n == 1 && absolute && out[0].length() == 0)) {
                    n--;
                }
                if (last) {
                    out[n++] = "";
                }
            } else {
                out[n++] = p;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(out[i]);
        }
        String r = sb.toString();
        // Restores the leading '/' when the joined segments no longer start with one.
        return absolute && !r.startsWith("/") ? "/" + r : r;
    }
}
