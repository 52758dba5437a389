package unnamed;

public class ArrayFiller {
    /** Sets every slot of a primitive array (int[], short[], byte[], long[], char[]) to a1. */
    public static void fill(Object a0, int a1) {
        if (a0 instanceof int[]) {
            int[] a = (int[]) a0;
            for (int i = 0; i < a.length; i++) a[i] = a1;
        } else if (a0 instanceof short[]) {
            short[] a = (short[]) a0;
            for (int i = 0; i < a.length; i++) a[i] = (short) a1;
        } else if (a0 instanceof byte[]) {
            byte[] a = (byte[]) a0;
            for (int i = 0; i < a.length; i++) a[i] = (byte) a1;
        } else if (a0 instanceof long[]) {
            long[] a = (long[]) a0;
            for (int i = 0; i < a.length; i++) a[i] = a1;
        } else if (a0 instanceof char[]) {
            char[] a = (char[]) a0;
            for (int i = 0; i < a.length; i++) a[i] = (char) a1;
        }
    }
}
