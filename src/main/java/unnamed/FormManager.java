package unnamed;

public class FormManager {
    /** The value that page pool holds for the control record (attribute: its control attribute), null when it has none. */
    public static Object findField(Object pool, byte[] record, int attribute) {
        char[] v = PageFactory.getChars(pool, record);
        return v.length == 0 ? null : v;
    }
}
