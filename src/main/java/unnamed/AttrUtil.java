package unnamed;

public class AttrUtil {
    /* The string attribute a1 (an Integer tag, e.g. PageView.tagAttribute) of record a0, or "" when it has none. */
    public static Object getAttribute(byte[] a0, Object a1, int a2) {
        if (a0 == null || !(a1 instanceof Integer) || a0.length <= 3) {
            return "";
        }
        int tag = ((Integer) a1).intValue();
        if (tag < 0 || tag >= PageView.ATTR_SIZES.length || PageView.ATTR_SIZES[tag] != 5) {
            return "";
        }
        int pos = LayoutNode.findAttr(a0, tag);
        return pos < 0 ? "" : Base64Codec.readText(a0, pos);
    }
}
