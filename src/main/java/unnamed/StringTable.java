package unnamed;

public class StringTable {
    /** The value in values paired with the first name in names equal to name, or null. */
    public static String lookup(String[] names, String[] values, String name) {
        if (names == null || values == null || name == null) {
            return null;
        }
        for (int i = 0; i < names.length && i < values.length; i++) {
            if (name.equals(names[i])) {
                return values[i];
            }
        }
        return null;
    }
}
