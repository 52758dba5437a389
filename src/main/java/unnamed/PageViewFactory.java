package unnamed;

public class PageViewFactory {
    /* The saved value of form field fieldName in savedValues (a Hashtable name -> value; null = none kept), or null. */
    public static String lookupValue(Object savedValues, String fieldName) {
        if (!(savedValues instanceof java.util.Hashtable) || fieldName == null) {
            return null;
        }
        Object v = ((java.util.Hashtable) savedValues).get(fieldName);
        return v == null ? null : v.toString();
    }
}
