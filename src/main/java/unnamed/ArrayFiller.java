/*
 * Fills a primitive array with one int by testing its runtime type in turn; the narrower types
 * keep only the value's low bits, and null or any other array type (float[], Object[]) falls
 * through unchanged.
 */
package unnamed;

public class ArrayFiller {
    /** Sets every slot of a primitive array (int[], short[], byte[], long[], char[]) to value. */
    public static void fill(Object array, int value) {
        if (array instanceof int[]) {
            int[] a = (int[]) array;
            for (int i = 0; i < a.length; i++) a[i] = value;
        } else if (array instanceof short[]) {
            short[] a = (short[]) array;
            // The cast truncates: 70000 becomes 4464 (70000 - 65536).
            for (int i = 0; i < a.length; i++) a[i] = (short) value;
        } else if (array instanceof byte[]) {
            byte[] a = (byte[]) array;
            for (int i = 0; i < a.length; i++) a[i] = (byte) value;
        } else if (array instanceof long[]) {
            long[] a = (long[]) array;
            // Widening keeps the sign, so -1 fills with -1L.
            for (int i = 0; i < a.length; i++) a[i] = value;
        } else if (array instanceof char[]) {
            char[] a = (char[]) array;
            for (int i = 0; i < a.length; i++) a[i] = (char) value;
        }
    }
}
