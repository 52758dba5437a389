package unnamed;

/** Bit tests on flag words. */
public class Flags {
    /** True when any bit of mask is set in value. */
    public static boolean isSet(int a0, int a1) {
        return (a0 & a1) != 0;
    }

    public static boolean has(int a0, int a1) {
        return (a0 & a1) != 0;
    }

    public static boolean hasFlag(byte a0, int a1) {
        return (a0 & a1) != 0;
    }

    /** value with the bits of mask set. */
    public static int withBit(byte a0, int a1) {
        return a0 | a1;
    }
}
