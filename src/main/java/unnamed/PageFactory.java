package unnamed;
import java.util.Vector;

public class PageFactory {
    public static String findField(String[] a0, String[] a1, String a2) {
        throw new UnsupportedOperationException("PageFactory.findField");
    }

    public static char[] getChars(Object a0, byte[] a1) {
        throw new UnsupportedOperationException("PageFactory.getChars");
    }

    public static PageView buildCommand(BrowserWindow a0, int a1, PageView a2) {
        throw new UnsupportedOperationException("PageFactory.buildCommand");
    }

    public static String lookup(String[] a0, String[] a1, String a2) {
        throw new UnsupportedOperationException("PageFactory.lookup");
    }

    public static PageView newPage(int a0) {
        throw new UnsupportedOperationException("PageFactory.newPage");
    }

    public static Object[] toParams(String[] a0, String[] a1) {
        throw new UnsupportedOperationException("PageFactory.toParams");
    }

    public static Object[] buildContext(BrowserWindow a0, int a1, PageView a2) {
        throw new UnsupportedOperationException("PageFactory.buildContext");
    }

    public static PageView createView(int a0) {
        throw new UnsupportedOperationException("PageFactory.createView");
    }

    /* The text a record shows: a button's (type 13) label. */
    public static String getText(Object a0, byte[] a1) {
        if (a1 != null && a1[0] == 13) {
            return Base64Codec.readText(a1, LayoutNode.readOffset(a1, PageView.LABEL_FORMAT, 1));
        }
        throw new UnsupportedOperationException("PageFactory.getText");
    }

    public static Object[] buildRequest(String[] a0, String[] a1) {
        throw new UnsupportedOperationException("PageFactory.buildRequest");
    }

    public static void clearCookies() {
        throw new UnsupportedOperationException("PageFactory.clearCookies");
    }

    public static PageView createPage(int a0) {
        throw new UnsupportedOperationException("PageFactory.createPage");
    }

    public static Object[] createRequest(BrowserWindow a0, PageView a1, int a2, PageView a3) {
        throw new UnsupportedOperationException("PageFactory.createRequest");
    }

    public static int getIndex(byte[] a0) {
        throw new UnsupportedOperationException("PageFactory.getIndex");
    }

    public static String getSelectedText(Object a0, Vector a1, byte[] a2) {
        throw new UnsupportedOperationException("PageFactory.getSelectedText");
    }

    public static Object[] requestFor(String a0, int a1) {
        throw new UnsupportedOperationException("PageFactory.requestFor");
    }

    public static int resolveMode(int a0, String a1, boolean a2, byte a3) {
        throw new UnsupportedOperationException("PageFactory.resolveMode");
    }

    public static void restore(byte[] a0) {
        throw new UnsupportedOperationException("PageFactory.restore");
    }

    public static void setField(Object[] a0, String a1) {
        throw new UnsupportedOperationException("PageFactory.setField");
    }

    public static byte[] snapshot() {
        throw new UnsupportedOperationException("PageFactory.snapshot");
    }

    /* The stored size bytes of image a0; none are kept until images are loaded. */
    public final byte[] getImageBytes(int a0) {
        return null;
    }

    public final void setAnimation(int a0, byte[] a1) {
        throw new UnsupportedOperationException("PageFactory.setAnimation");
    }

    public final void setImage(int a0, byte[] a1) {
        throw new UnsupportedOperationException("PageFactory.setImage");
    }

    public final void setText(int a0, char[] a1) {
        throw new UnsupportedOperationException("PageFactory.setText");
    }

    public final int addIcon(byte[] a0, byte[] a1) {
        throw new UnsupportedOperationException("PageFactory.addIcon");
    }

    public final Object findNode(LayoutNode[] a0, int[] a1) {
        throw new UnsupportedOperationException("PageFactory.findNode");
    }

    public final Object findNodeBack(LayoutNode[] a0, int[] a1) {
        throw new UnsupportedOperationException("PageFactory.findNodeBack");
    }

    public final void flush() {
        throw new UnsupportedOperationException("PageFactory.flush");
    }

    public final Vector getOptions(byte[] a0) {
        throw new UnsupportedOperationException("PageFactory.getOptions");
    }

    public Object values;
}
