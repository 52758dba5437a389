package unnamed;

public class AttrUtil {
    /* The string attribute tagKey (an Integer tag, e.g. PageView.tagAttribute) of the record, or "" when it has none. */
    public static Object getAttribute(byte[] record, Object tagKey, int a2) {
        if (record == null || !(tagKey instanceof Integer) || record.length <= 3) {
            return "";
        }
        int tag = ((Integer) tagKey).intValue();
        if (tag < 0 || tag >= PageView.ATTR_SIZES.length || PageView.ATTR_SIZES[tag] != 5) {
            return "";
        }
        int pos = LayoutNode.findAttr(record, tag);
        return pos < 0 ? "" : Base64Codec.readText(record, pos);
    }
}
