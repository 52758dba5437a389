package unnamed;

public class PageHandler {
    public final void setActive(boolean a0) {
        throw new UnsupportedOperationException("PageHandler.setActive");
    }

    public final void paint(Graphics2 a0) {
        throw new UnsupportedOperationException("PageHandler.paint");
    }

    public final void setItem(int a0, boolean a1) {
        throw new UnsupportedOperationException("PageHandler.setItem");
    }

    public final void setItem(int a0, MenuItem a1, boolean a2) {
        throw new UnsupportedOperationException("PageHandler.setItem");
    }

    public final int indexOf(byte a0) {
        throw new UnsupportedOperationException("PageHandler.indexOf");
    }

    public static PageHandler createToolbar(BrowserScreen a0) {
        throw new UnsupportedOperationException("PageHandler.createToolbar");
    }

    public final boolean activate(boolean a0) {
        throw new UnsupportedOperationException("PageHandler.activate");
    }

    public static PageHandler create(BrowserScreen a0) {
        throw new UnsupportedOperationException("PageHandler.create");
    }

    public final Object getItem(int a0) {
        throw new UnsupportedOperationException("PageHandler.getItem");
    }

    public final boolean handleKey(int a0, int[] a1) {
        throw new UnsupportedOperationException("PageHandler.handleKey");
    }

    public final boolean isActive() {
        throw new UnsupportedOperationException("PageHandler.isActive");
    }

    public final void onPointer(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageHandler.onPointer");
    }

    public final void reset() {
        throw new UnsupportedOperationException("PageHandler.reset");
    }

    public final void setEnabled(int a0, boolean a1) {
        throw new UnsupportedOperationException("PageHandler.setEnabled");
    }

    public static boolean active;

    public final boolean contains(int a0, int a1) {
        throw new UnsupportedOperationException("PageHandler.contains");
    }

    public static PageHandler createBar(BrowserScreen a0) {
        throw new UnsupportedOperationException("PageHandler.createBar");
    }

    public static PageHandler createSecondary(BrowserScreen a0) {
        throw new UnsupportedOperationException("PageHandler.createSecondary");
    }

    public final int getHeight() {
        throw new UnsupportedOperationException("PageHandler.getHeight");
    }

    public final Object getSelected() {
        throw new UnsupportedOperationException("PageHandler.getSelected");
    }

    public final int getWidth() {
        throw new UnsupportedOperationException("PageHandler.getWidth");
    }

    public final boolean isExpanded() {
        throw new UnsupportedOperationException("PageHandler.isExpanded");
    }

    public final boolean isShown() {
        throw new UnsupportedOperationException("PageHandler.isShown");
    }

    public byte itemCount;

    public final void select(Object a0) {
        throw new UnsupportedOperationException("PageHandler.select");
    }

    public final void setBounds(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("PageHandler.setBounds");
    }

    public final void setCommands(MenuItem a0, MenuItem a1) {
        throw new UnsupportedOperationException("PageHandler.setCommands");
    }

    public final void setStyle(int a0) {
        throw new UnsupportedOperationException("PageHandler.setStyle");
    }
}
