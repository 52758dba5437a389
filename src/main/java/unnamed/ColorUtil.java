package unnamed;

public class ColorUtil {
    /** The text (line) height of font fontId. */
    public static int fontHeight(int fontId) {
        return ByteUtil.fontHeight(fontId);
    }

    /**
     * The pixels of a keyword length (unit 16, LayoutNode.getValue: margins and border widths
     * such as auto): keywords take no fixed space, so 0.
     */
    public static int keywordPixels(int keyword) {
        return 0;
    }
}
