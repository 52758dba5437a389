package unnamed;
import java.util.Vector;

/** String helpers (CLDC 1.1). */
public class StringUtil {
    /** Null or "". */
    public static boolean isEmpty(String a0) {
        return a0 == null || a0.length() == 0;
    }

    public static boolean isNotEmpty(String a0) {
        return !isEmpty(a0);
    }

    public static String[] split(String a0, String a1) {
        return split(a0, a1, true);
    }

    /**
     * The pieces of a0 between the separators a1, in order. With a2 (all callers) empty pieces
     * are kept, so positions hold; without it they are dropped. Null gives an empty array.
     */
    public static String[] split(Object a0, String a1, boolean a2) {
        if (a0 == null) {
            return new String[0];
        }
        String s = a0.toString();
        Vector parts = new Vector();
        int start = 0;
        int at;
        while (a1.length() > 0 && (at = s.indexOf(a1, start)) != -1) {
            if (a2 || at > start) {
                parts.addElement(s.substring(start, at));
            }
            start = at + a1.length();
        }
        if (a2 || start < s.length()) {
            parts.addElement(s.substring(start));
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    public static boolean notEmpty(String a0) {
        return !isEmpty(a0);
    }

    /** a0 + a1; null parts count as "". */
    public static String concat(String a0, String a1) {
        return nonNull(a0) + nonNull(a1);
    }

    public static String concat(String a0, String a1, String a2, Object a3) {
        return new StringBuffer(nonNull(a0)).append(nonNull(a1)).append(nonNull(a2))
                .append(a3 == null ? "" : a3.toString()).toString();
    }

    /** A label or message followed by its value (": ", a size, ...). */
    public static String format(String a0, String a1) {
        return concat(a0, a1);
    }

    /** Never null, so it can go to writeUTF or a bookmark field. */
    public static String sanitize(String a0) {
        return nonNull(a0);
    }

    public static String join(String a0, String a1) {
        return concat(a0, a1);
    }

    public static String join(String a0, String a1, String a2) {
        return concatAll(a0, a1, a2);
    }

    public static String join(Object a0, String a1, String a2, String a3, Object a4) {
        return concat(a0 == null ? "" : a0.toString(), a1, a2, concat(a3, a4 == null ? "" : a4.toString()));
    }

    public static boolean hasText(String a0) {
        return !isEmpty(a0);
    }

    /** a0.indexOf(a1, a2); -1 when either is null. */
    public static int indexOf(String a0, String a1, int a2) {
        if (a0 == null || a1 == null) {
            return -1;
        }
        return a0.indexOf(a1, a2);
    }

    /** The int in a0, or a1 when it is null or not a number. */
    public static int parseIntOr(String a0, int a1) {
        try {
            return Integer.parseInt(a0.trim());
        } catch (Exception e) {
            return a1;
        }
    }

    public static String concatAll(String a0, String a1, String a2) {
        return new StringBuffer(nonNull(a0)).append(nonNull(a1)).append(nonNull(a2)).toString();
    }

    public static boolean equalsIgnoreCase(String a0, String a1) {
        return a0 == null ? a1 == null : a0.equalsIgnoreCase(a1);
    }

    /** A one-line form for list labels: null gives "", control characters become spaces. */
    public static String normalize(String a0) {
        if (a0 == null) {
            return "";
        }
        char[] c = a0.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] < ' ') {
                c[i] = ' ';
            }
        }
        return new String(c);
    }

    /** The number written in a0 (an Integer), or a1 when a0 holds none. */
    public static Object normalize(String a0, int a1) {
        return new Integer(trimAt(a0, a1));
    }

    /** The number written in a0 (spaces around it allowed), or a1 when a0 holds none. */
    public static int trimAt(String a0, int a1) {
        try {
            return Integer.parseInt(a0.trim());
        } catch (Exception e) {
            return a1;
        }
    }

    /** a0 ending in the suffix a1 (added only when missing). */
    public static String appendSuffix(String a0, String a1) {
        a0 = nonNull(a0);
        return a1 == null || a0.endsWith(a1) ? a0 : a0 + a1;
    }

    /**
     * A field of an ext:add_dl/ link (joinFields): null gives "", and a space or control character
     * (which a followed address may not hold, UrlUtil.isValid), '%' and '+' their %XX;
     * splitAddDlParams decodes them (UrlUtil.decode) back.
     */
    public static Object encode(String a0) {
        String s = nonNull(a0);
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
    public static boolean equal(String a0, String a1) {
        return a0 == null ? a1 == null : a0.equals(a1);
    }

    /** The text of a list row (a speed-dial title): drawn as it is, an empty slot as "". */
    public static String escapeText(String a0) {
        return nonNull(a0);
    }

    /** Null, "" or only white space. */
    public static boolean isBlank(String a0) {
        return a0 == null || a0.trim().length() == 0;
    }

    /** Non-empty and only the digits 0-9. */
    public static boolean isNumeric(String a0) {
        if (isEmpty(a0)) {
            return false;
        }
        for (int i = 0; i < a0.length(); i++) {
            char c = a0.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static String nonNull(String a0) {
        return a0 == null ? "" : a0;
    }

    public static int parseInt(String a0, int a1) {
        return parseIntOr(a0, a1);
    }

    public static boolean sameString(String a0, String a1) {
        return equal(a0, a1);
    }

    /** The clipboard entry as a list label, as normalize(String). */
    public static String toDisplayText(String a0) {
        return normalize(a0);
    }
}
