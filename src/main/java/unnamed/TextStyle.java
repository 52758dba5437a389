package unnamed;

/**
 * One style of a page: up to 64 properties, each a value and a unit. Lengths are stored in
 * thousandths (unit 9 = pixels, unit 1 = percent), unit 16 values are keywords and unit 17 values
 * colours. PageView keeps the styles of a page and answers getInt/getUnit/getLength from them.
 */
public class TextStyle {
    public int[] values = new int[64];
    public byte[] units = new byte[64];
    public long present = 0L;

    public TextStyle() {
    }

    public final void set(int a0, int a1, byte a2) {
        if (a0 < 0 || a0 >= 64) {
            return;
        }
        values[a0] = a1;
        units[a0] = a2;
        present |= 1L << a0;
    }

    public final void addField(int a0, int a1, byte a2) {
        set(a0, a1, a2);
    }

    public final void put(int a0, int a1, byte a2) {
        set(a0, a1, a2);
    }

    public final void setBox(int a0, int a1, byte a2) {
        set(a0, a1, a2);
    }

    public final boolean has(int prop) {
        return prop >= 0 && prop < 64 && (present & (1L << prop)) != 0;
    }
}
