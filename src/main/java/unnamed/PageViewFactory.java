package unnamed;

public class PageViewFactory {
    /* The saved value of form field a1 in a0 (a Hashtable name -> value; null = none kept), or null. */
    public static String lookupValue(Object a0, String a1) {
        if (!(a0 instanceof java.util.Hashtable) || a1 == null) {
            return null;
        }
        Object v = ((java.util.Hashtable) a0).get(a1);
        return v == null ? null : v.toString();
    }
}
