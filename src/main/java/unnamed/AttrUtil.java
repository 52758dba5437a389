package unnamed;

public class AttrUtil {
    public static Object getAttribute(byte[] a0, Object a1, int a2) {
        throw new UnsupportedOperationException("AttrUtil.getAttribute");
    }
}
