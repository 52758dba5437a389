package unnamed;

public class FormManager {
    /** The value that page pool a0 holds for control record a1 (a2: its control attribute), null when it has none. */
    public static Object findField(Object a0, byte[] a1, int a2) {
        char[] v = PageFactory.getChars(a0, a1);
        return v.length == 0 ? null : v;
    }
}
