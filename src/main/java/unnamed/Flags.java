package unnamed;

/** Bit tests on flag words. */
public class Flags {
    /** True when any bit of mask is set in value. */
    public static boolean isSet(int value, int mask) {
        return (value & mask) != 0;
    }

    public static boolean has(int value, int mask) {
        return (value & mask) != 0;
    }

    public static boolean hasFlag(byte value, int mask) {
        return (value & mask) != 0;
    }

    /** value with the bits of mask set. */
    public static int withBit(byte value, int mask) {
        return value | mask;
    }
}
