package unnamed;
import java.util.Vector;

/** String helpers (CLDC 1.1). */
public class StringUtil {
    /** Null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String[] split(String text, String separator) {
        return split(text, separator, true);
    }

    /**
     * The pieces of text between the separators (separator), in order. With keepEmpty (all callers) empty pieces
     * are kept, so positions hold; without it they are dropped. Null gives an empty array.
     */
    public static String[] split(Object text, String separator, boolean keepEmpty) {
        if (text == null) {
            return new String[0];
        }
        String s = text.toString();
        Vector parts = new Vector();
        int start = 0;
        int at;
        while (separator.length() > 0 && (at = s.indexOf(separator, start)) != -1) {
            if (keepEmpty || at > start) {
                parts.addElement(s.substring(start, at));
            }
            start = at + separator.length();
        }
        if (keepEmpty || start < s.length()) {
            parts.addElement(s.substring(start));
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    public static boolean notEmpty(String text) {
        return !isEmpty(text);
    }

    /** first + second; null parts count as "". */
    public static String concat(String first, String second) {
        return nonNull(first) + nonNull(second);
    }

    public static String concat(String first, String second, String third, Object fourth) {
        return new StringBuffer(nonNull(first)).append(nonNull(second)).append(nonNull(third))
                .append(fourth == null ? "" : fourth.toString()).toString();
    }

    /** A label or message followed by its value (": ", a size, ...). */
    public static String format(String label, String value) {
        return concat(label, value);
    }

    /** Never null, so it can go to writeUTF or a bookmark field. */
    public static String sanitize(String text) {
        return nonNull(text);
    }

    public static String join(String first, String second) {
        return concat(first, second);
    }

    public static String join(String first, String second, String third) {
        return concatAll(first, second, third);
    }

    public static String join(Object first, String second, String third, String fourth, Object fifth) {
        return concat(first == null ? "" : first.toString(), second, third, concat(fourth, fifth == null ? "" : fifth.toString()));
    }

    public static boolean hasText(String text) {
        return !isEmpty(text);
    }

    /** text.indexOf(part, from); -1 when either is null. */
    public static int indexOf(String text, String part, int from) {
        if (text == null || part == null) {
            return -1;
        }
        return text.indexOf(part, from);
    }

    /** The int in text, or fallback when it is null or not a number. */
    public static int parseIntOr(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public static String concatAll(String first, String second, String third) {
        return new StringBuffer(nonNull(first)).append(nonNull(second)).append(nonNull(third)).toString();
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /** A one-line form for list labels: null gives "", control characters become spaces. */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] < ' ') {
                c[i] = ' ';
            }
        }
        return new String(c);
    }

    /** The number written in text (an Integer), or fallback when text holds none. */
    public static Object parseInteger(String text, int fallback) {
        return new Integer(parseNumber(text, fallback));
    }

    /** The number written in text (spaces around it allowed), or fallback when text holds none. */
    public static int parseNumber(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** text ending in suffix (added only when missing). */
    public static String appendSuffix(String text, String suffix) {
        text = nonNull(text);
        return suffix == null || text.endsWith(suffix) ? text : text + suffix;
    }

    /**
     * A field of an ext:add_dl/ link (joinFields): null gives "", and a space or control character
     * (which a followed address may not hold, UrlUtil.isValid), '%' and '+' their %XX;
     * splitAddDlParams decodes them (UrlUtil.decode) back.
     */
    public static Object encode(String field) {
        String s = nonNull(field);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= ' ' || c == '%' || c == '+') {
                sb.append(c < 16 ? "%0" : "%").append(Integer.toHexString(c).toUpperCase());
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Null-safe equals. */
    public static boolean equal(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /** The text of a list row (a speed-dial title): drawn as it is, an empty slot as "". */
    public static String emptyIfNull(String text) {
        return nonNull(text);
    }

    /** Null, "" or only white space. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Non-empty and only the digits 0-9. */
    public static boolean isNumeric(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static String nonNull(String text) {
        return text == null ? "" : text;
    }

    public static int parseInt(String text, int fallback) {
        return parseIntOr(text, fallback);
    }

    public static boolean sameString(String first, String second) {
        return equal(first, second);
    }

    /** The clipboard entry as a list label, as normalize(String). */
    public static String toDisplayText(String text) {
        return normalize(text);
    }
}
