package unnamed;

public class ColorUtil {
    /** Despite the name: the text (line) height of font a0, see notes.md. */
    public static int rgbOf(int a0) {
        return ByteUtil.fontHeight(a0);
    }

    /**
     * The pixels of a keyword length (unit 16, LayoutNode.getValue: margins and border widths
     * such as auto): keywords take no fixed space, so 0.
     */
    public static int unitsOf(int a0) {
        return 0;
    }
}
