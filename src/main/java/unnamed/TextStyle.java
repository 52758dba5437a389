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

    public final void set(int prop, int value, byte unit) {
        if (prop < 0 || prop >= 64) {
            return;
        }
        values[prop] = value;
        units[prop] = unit;
        present |= 1L << prop;
    }

    public final void addField(int prop, int value, byte unit) {
        set(prop, value, unit);
    }

    public final void put(int prop, int value, byte unit) {
        set(prop, value, unit);
    }

    public final void setBox(int prop, int value, byte unit) {
        set(prop, value, unit);
    }

    public final boolean has(int prop) {
        return prop >= 0 && prop < 64 && (present & (1L << prop)) != 0;
    }
}
