package unnamed;

public class StringTable {
    /** The value in a1 paired with the first name in a0 equal to a2, or null. */
    public static String lookup(String[] a0, String[] a1, String a2) {
        if (a0 == null || a1 == null || a2 == null) {
            return null;
        }
        for (int i = 0; i < a0.length && i < a1.length; i++) {
            if (a2.equals(a0[i])) {
                return a1[i];
            }
        }
        return null;
    }
}
