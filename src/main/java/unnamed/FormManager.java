package unnamed;

public class FormManager {
    public static Object findField(Object a0, byte[] a1, int a2) {
        throw new UnsupportedOperationException("FormManager.findField");
    }
}
