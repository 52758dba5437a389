package unnamed;

public class ColorUtil {
    /** Despite the name: the text (line) height of font a0, see notes.md. */
    public static int rgbOf(int a0) {
        return ByteUtil.fontHeight(a0);
    }

    public static int unitsOf(int a0) {
        throw new UnsupportedOperationException("ColorUtil.unitsOf");
    }
}
