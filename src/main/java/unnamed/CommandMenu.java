package unnamed;
import java.util.Vector;

import cn.uc.application.app.WebClient;

/**
 * A popup command menu. Its type tells BrowserScreen.handleAction where a chosen item goes
 * (-128 TextEditor, -121 FileBrowser, -120 BookmarkPage, -124 the panels, 4 the window list).
 */
public class CommandMenu extends BasePage {
    private int type;

    public CommandMenu() {
        this(0);
    }

    public CommandMenu(int type) {
        super(WebClient.screen, null);
        this.type = type;
    }

    public final void add(String a0, int a1) {
        throw new UnsupportedOperationException("CommandMenu.add");
    }

    public final boolean isShown() {
        throw new UnsupportedOperationException("CommandMenu.isShown");
    }

    public final int getType() {
        return this.type;
    }

    public final CommandMenu addSubmenu(String a0, int a1) {
        throw new UnsupportedOperationException("CommandMenu.addSubmenu");
    }

    public static boolean isEnabled(Object a0) {
        throw new UnsupportedOperationException("CommandMenu.isEnabled");
    }

    public final Vector getItems() {
        throw new UnsupportedOperationException("CommandMenu.getItems");
    }

    public final CommandMenu getParent() {
        throw new UnsupportedOperationException("CommandMenu.getParent");
    }

    public static boolean isDownArrow(Object a0) {
        throw new UnsupportedOperationException("CommandMenu.isDownArrow");
    }

    public static boolean isUpArrow(Object a0) {
        throw new UnsupportedOperationException("CommandMenu.isUpArrow");
    }

    public final void scrollDown() {
        throw new UnsupportedOperationException("CommandMenu.scrollDown");
    }

    public final void scrollUp() {
        throw new UnsupportedOperationException("CommandMenu.scrollUp");
    }

    public final void setFocus(boolean a0) {
        throw new UnsupportedOperationException("CommandMenu.setFocus");
    }

    public final void clearSelection() {
        throw new UnsupportedOperationException("CommandMenu.clearSelection");
    }

    public final void close() {
        throw new UnsupportedOperationException("CommandMenu.close");
    }

    public static int getId(Object a0) {
        throw new UnsupportedOperationException("CommandMenu.getId");
    }

    public final Object getItem(int a0) {
        throw new UnsupportedOperationException("CommandMenu.getItem");
    }

    public final Object getSelected() {
        throw new UnsupportedOperationException("CommandMenu.getSelected");
    }

    public final int getSelectedIndex() {
        throw new UnsupportedOperationException("CommandMenu.getSelectedIndex");
    }

    public final CommandMenu getTop() {
        throw new UnsupportedOperationException("CommandMenu.getTop");
    }

    public static boolean hasSubMenu(Object a0) {
        throw new UnsupportedOperationException("CommandMenu.hasSubMenu");
    }

    public final void paint(Graphics2 a0) {
        throw new UnsupportedOperationException("CommandMenu.paint");
    }

    public final void select(Object a0) {
        throw new UnsupportedOperationException("CommandMenu.select");
    }

    public final void setPosition(int a0, int a1) {
        throw new UnsupportedOperationException("CommandMenu.setPosition");
    }

    public final void clear() {
        throw new UnsupportedOperationException("CommandMenu.clear");
    }

    public final boolean contains(int a0, int a1) {
        throw new UnsupportedOperationException("CommandMenu.contains");
    }

    public final void doItem() {
        throw new UnsupportedOperationException("CommandMenu.doItem");
    }

    public final CommandMenu getChild(int a0) {
        throw new UnsupportedOperationException("CommandMenu.getChild");
    }

    public final int getFixedCount() {
        throw new UnsupportedOperationException("CommandMenu.getFixedCount");
    }

    public final int getItemY(int a0) {
        throw new UnsupportedOperationException("CommandMenu.getItemY");
    }

    public final CommandMenu getSubMenu() {
        throw new UnsupportedOperationException("CommandMenu.getSubMenu");
    }

    public final int getX() {
        throw new UnsupportedOperationException("CommandMenu.getX");
    }

    public final boolean hasParent() {
        throw new UnsupportedOperationException("CommandMenu.hasParent");
    }

    public final boolean isEmpty() {
        throw new UnsupportedOperationException("CommandMenu.isEmpty");
    }

    public final Object itemAt(int a0, int a1) {
        throw new UnsupportedOperationException("CommandMenu.itemAt");
    }

    public final void setBottom(int a0) {
        throw new UnsupportedOperationException("CommandMenu.setBottom");
    }

    public static void setItemEnabled(Object a0, boolean a1) {
        throw new UnsupportedOperationException("CommandMenu.setItemEnabled");
    }

    public static void setScreenSize(int a0, int a1) {
        throw new UnsupportedOperationException("CommandMenu.setScreenSize");
    }

    public final void setSelected(int a0) {
        throw new UnsupportedOperationException("CommandMenu.setSelected");
    }

    public final void setTouchStyle(boolean a0) {
        throw new UnsupportedOperationException("CommandMenu.setTouchStyle");
    }

    public static boolean touchEnabled;
}
