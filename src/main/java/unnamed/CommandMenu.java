package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.uc.application.app.WebClient;

/**
 * A popup command menu. Its type tells BrowserScreen.handleAction where a chosen item goes
 * (-128 TextEditor, -121 FileBrowser, -120 BookmarkPage, -124 the panels, 4 the window list).
 *
 * An item is an Object[]: [0] int[] {id}, [1] its submenu or null, [2] the label, [3] Boolean
 * enabled, [4] an icon Image or null. The menu is opened by setBottom (its bottom edge at a y)
 * or setPosition (placed at a point), and laid out on the screen size given by setScreenSize.
 * When the items don't fit, the first and last rows become scroll arrows (UP_ARROW, DOWN_ARROW).
 * BrowserWindow's key and pointer handlers drive it; it paints over the page.
 */
public class CommandMenu extends BasePage {
    private int type;

    /** The scroll arrow rows that itemAt returns. */
    private static final Object UP_ARROW = new Object[] { new int[] { -1 }, null, null, Boolean.TRUE, null };
    private static final Object DOWN_ARROW = new Object[] { new int[] { -1 }, null, null, Boolean.TRUE, null };

    private static int screenWidth;
    private static int screenHeight;

    private final Vector items = new Vector();
    private int selected = 0;
    /** First item row shown when the menu scrolls. */
    private int first = 0;
    private boolean shown;
    private boolean focused = true;
    private boolean touchStyle;
    /** Index of the last item of the fixed part (markFixedPart), -1 for none. */
    private int fixedCount = -1;
    private CommandMenu parent;
    private CommandMenu child;

    /** Where the menu was opened: a bottom edge (setBottom) or a point (setPosition). */
    private boolean anchorBottom;
    private int anchorX;
    private int anchorY;

    /** The layout of the last layout() pass. */
    private int x;
    private int y;
    private int width;
    private int height;
    private int rowHeight;
    private int rows;
    private boolean scrolls;

    /** The root menu that was opened last; only it counts as shown. */
    private static CommandMenu openRoot;

    public CommandMenu() {
        this(0);
    }

    public CommandMenu(int type) {
        super(WebClient.screen, null);
        this.type = type;
        // Set as a window's menu handler (BrowserWindow.setMenu), the menu is its own options menu.
        this.commandMenu = this;
    }

    public final void add(String label, int id) {
        this.items.addElement(new Object[] { new int[] { id }, null, label, Boolean.TRUE, null });
    }

    public final boolean isShown() {
        if (!this.shown) {
            return false;
        }
        if (this.parent != null) {
            return this.parent.isShown();
        }
        // BrowserWindow.closeMenu ends the menu state without closing the root itself.
        return openRoot == this && BrowserScreen.menuState != 0;
    }

    public final int getType() {
        return this.type;
    }

    public final CommandMenu addSubmenu(String label, int id) {
        CommandMenu sub = new CommandMenu(this.type);
        sub.parent = this;
        this.items.addElement(new Object[] { new int[] { id }, sub, label, Boolean.TRUE, null });
        return sub;
    }

    public static boolean isEnabled(Object item) {
        if (!(item instanceof Object[])) {
            return false;
        }
        Object flag = ((Object[]) item)[3];
        return !(flag instanceof Boolean) || ((Boolean) flag).booleanValue();
    }

    public final Vector getItems() {
        return this.items;
    }

    public final CommandMenu getParent() {
        return this.parent;
    }

    public static boolean isDownArrow(Object item) {
        return item != null && item == DOWN_ARROW;
    }

    public static boolean isUpArrow(Object item) {
        return item != null && item == UP_ARROW;
    }

    /** Moves the selection one item down, from the last to the first. */
    public final void scrollDown() {
        int n = this.items.size();
        if (n == 0) {
            return;
        }
        this.selected = (this.selected < 0 || this.selected >= n - 1) ? 0 : this.selected + 1;
        this.showSelected();
    }

    /** Moves the selection one item up, from the first to the last. */
    public final void scrollUp() {
        int n = this.items.size();
        if (n == 0) {
            return;
        }
        this.selected = (this.selected <= 0 || this.selected >= n) ? n - 1 : this.selected - 1;
        this.showSelected();
    }

    /** Focusing a menu closes its open submenu, so the keys go to it again. */
    public final void setFocus(boolean focus) {
        this.focused = focus;
        if (focus && this.child != null) {
            this.child.close();
        }
    }

    public final void clearSelection() {
        this.selected = -1;
    }

    /** Hides the menu and its open submenus. */
    public final void close() {
        if (this.child != null) {
            this.child.close();
        }
        this.shown = false;
        if (this.parent != null) {
            if (this.parent.child == this) {
                this.parent.child = null;
            }
            this.parent.focused = true;
        } else if (openRoot == this) {
            openRoot = null;
        }
    }

    public static int getId(Object item) {
        if (!(item instanceof Object[])) {
            return -1;
        }
        return ((int[]) ((Object[]) item)[0])[0];
    }

    public final Object getItem(int index) {
        if (index < 0 || index >= this.items.size()) {
            return null;
        }
        return this.items.elementAt(index);
    }

    public final Object getSelected() {
        return this.getItem(this.selected);
    }

    public final int getSelectedIndex() {
        return this.selected;
    }

    /** The innermost open menu below this one (this one when no submenu is open). */
    public final CommandMenu getTop() {
        CommandMenu m = this;
        while (m.child != null && m.child.shown) {
            m = m.child;
        }
        return m;
    }

    public static boolean hasSubMenu(Object item) {
        return item instanceof Object[] && ((Object[]) item)[1] != null;
    }

    /** Paints the menu in screen coordinates, then its open submenu over it. */
    public final void paint(Graphics2 g) {
        if (!this.shown || g == null) {
            return;
        }
        int ox = g.originX;
        int oy = g.originY;
        int off = g.offsetY;
        g.originX = 0;
        g.originY = 0;
        g.offsetY = 0;
        try {
            this.paintMenu(g);
        } finally {
            g.originX = ox;
            g.originY = oy;
            g.offsetY = off;
        }
        if (this.child != null && this.child.shown) {
            this.child.paint(g);
        }
    }

    private void paintMenu(Graphics2 g) {
        Font font = g.g.getFont();
        this.layout(font);
        g.g.setClip(0, 0, screenWidth > 0 ? screenWidth : this.x + this.width,
                screenHeight > 0 ? screenHeight : this.y + this.height);
        // Body and frame.
        g.setColor(0xFFFFFF);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0x404040);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        int rowY = this.y + 1;
        int inner = this.width - 2;
        if (this.scrolls) {
            this.paintArrow(g, this.x + 1, rowY, inner, true);
            rowY += this.rowHeight;
        }
        int shownRows = this.itemRows();
        for (int i = this.first; i < this.first + shownRows && i < this.items.size(); i++) {
            Object[] item = (Object[]) this.items.elementAt(i);
            boolean enabled = isEnabled(item);
            if (i == this.selected) {
                g.setColor(this.focused ? 0x2F6FBF : 0x8FA8C8);
                g.fillRect(this.x + 1, rowY, inner, this.rowHeight);
            }
            int textX = this.x + 5;
            Image icon = (Image) item[4];
            if (icon != null) {
                g.drawImage(icon, textX, rowY + (this.rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                textX += icon.getWidth() + 3;
            }
            int textColor = !enabled ? 0x999999 : (i == this.selected ? 0xFFFFFF : 0x000000);
            g.setColor(textColor);
            int textW = this.x + inner - textX - 10;
            g.drawText((String) item[2], textX, rowY, textW, this.rowHeight, 1, 2, "...", true, 0);
            if (item[1] != null) {
                // A small right-pointing triangle marks a submenu.
                int cx = this.x + inner - 7;
                int cy = rowY + (this.rowHeight >> 1);
                for (int d = 0; d < 4; d++) {
                    g.drawLine(cx + d, cy - 3 + d, cx + d, cy + 3 - d);
                }
            }
            if (i == this.fixedCount && i < this.items.size() - 1) {
                g.setColor(0x999999);
                g.drawLine(this.x + 3, rowY + this.rowHeight - 1, this.x + inner - 2, rowY + this.rowHeight - 1);
            }
            rowY += this.rowHeight;
        }
        if (this.scrolls) {
            this.paintArrow(g, this.x + 1, this.y + 1 + (this.rows - 1) * this.rowHeight, inner, false);
        }
    }

    private void paintArrow(Graphics2 g, int ax, int ay, int aw, boolean up) {
        boolean more = up ? this.first > 0 : this.first + this.itemRows() < this.items.size();
        g.setColor(more ? 0x404040 : 0xBBBBBB);
        int cx = ax + (aw >> 1);
        int cy = ay + (this.rowHeight >> 1);
        for (int d = 0; d < 4; d++) {
            int yy = up ? cy - 2 + d : cy + 2 - d;
            g.drawLine(cx - d, yy, cx + d, yy);
        }
    }

    public final void select(Object item) {
        int i = this.items.indexOf(item);
        if (i >= 0) {
            this.selected = i;
            this.showSelected();
        }
    }

    /**
     * Opens the menu at (pointX, pointY): below and right of the point when it fits, else above it; pointX -1
     * centres it across the screen. A submenu opens over its parent.
     */
    public final void setPosition(int pointX, int pointY) {
        this.anchorBottom = false;
        this.anchorX = pointX;
        this.anchorY = pointY;
        this.open();
    }

    public final void clear() {
        this.close();
        this.items.removeAllElements();
        this.selected = 0;
        this.first = 0;
        this.fixedCount = -1;
    }

    public final boolean contains(int pointX, int pointY) {
        if (!this.shown) {
            return false;
        }
        this.layout(null);
        return pointX >= this.x && pointX < this.x + this.width && pointY >= this.y && pointY < this.y + this.height;
    }

    /** Marks the items added so far as the fixed part (the window list's tabs). */
    public final void markFixedPart() {
        this.fixedCount = this.items.size() - 1;
    }

    public final CommandMenu getChild(int index) {
        Object item = this.getItem(index);
        return item == null ? null : (CommandMenu) ((Object[]) item)[1];
    }

    public final int getFixedCount() {
        return this.fixedCount;
    }

    /** The screen y of the row of item index (its top); rows scrolled out count from the first row. */
    public final int getItemY(int index) {
        this.layout(null);
        int row = index - this.first;
        if (row < 0) {
            row = 0;
        }
        if (this.scrolls) {
            row++;
        }
        return this.y + 1 + row * this.rowHeight;
    }

    public final CommandMenu getSubMenu() {
        return (this.child != null && this.child.shown) ? this.child : null;
    }

    public final int getX() {
        this.layout(null);
        return this.x;
    }

    public final boolean hasParent() {
        return this.parent != null;
    }

    public final boolean isEmpty() {
        return this.items.size() == 0;
    }

    /** The item or scroll arrow at the screen point, or null. */
    public final Object itemAt(int pointX, int pointY) {
        if (!this.contains(pointX, pointY)) {
            return null;
        }
        int row = (pointY - this.y - 1) / this.rowHeight;
        if (row < 0 || row >= this.rows) {
            return null;
        }
        if (this.scrolls) {
            if (row == 0) {
                return UP_ARROW;
            }
            if (row == this.rows - 1) {
                return DOWN_ARROW;
            }
            row--;
        }
        return this.getItem(this.first + row);
    }

    /** Opens the menu with its bottom edge at y bottom, at the left of the screen. */
    public final void setBottom(int bottom) {
        this.anchorBottom = true;
        this.anchorX = 0;
        this.anchorY = bottom;
        this.open();
    }

    public static void setItemEnabled(Object item, boolean enabled) {
        if (item instanceof Object[] && item != UP_ARROW && item != DOWN_ARROW) {
            ((Object[]) item)[3] = enabled ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    public static void setScreenSize(int newWidth, int newHeight) {
        screenWidth = newWidth;
        screenHeight = newHeight;
    }

    public final void setSelected(int index) {
        if (index >= 0 && index < this.items.size()) {
            this.selected = index;
            this.showSelected();
        }
    }

    public final void setTouchStyle(boolean touch) {
        this.touchStyle = touch;
    }

    public static boolean touchEnabled;

    /** Shows the menu: a root replaces any other open root menu, a submenu takes the focus. */
    private void open() {
        if (this.child != null) {
            this.child.close();
        }
        if (this.parent != null) {
            if (this.parent.child != null && this.parent.child != this) {
                this.parent.child.close();
            }
            this.parent.child = this;
            this.parent.focused = false;
        } else {
            if (openRoot != null && openRoot != this) {
                openRoot.close();
            }
            openRoot = this;
        }
        this.shown = true;
        this.focused = true;
        this.first = 0;
        this.selected = this.items.size() > 0 ? 0 : -1;
    }

    /** Rows for items: all rows less the two arrow rows when the menu scrolls. */
    private int itemRows() {
        return this.scrolls ? Math.max(this.rows - 2, 1) : this.rows;
    }

    /** Scrolls so the selected item is in view. */
    private void showSelected() {
        this.layout(null);
        int n = this.itemRows();
        if (this.selected < 0) {
            return;
        }
        if (this.selected < this.first) {
            this.first = this.selected;
        } else if (this.selected >= this.first + n) {
            this.first = this.selected - n + 1;
        }
    }

    private static Font menuFont() {
        try {
            Font f = ByteUtil.getFont(BrowserScreen.fontId);
            if (f != null) {
                return f;
            }
        } catch (RuntimeException e) {
        }
        return Font.getDefaultFont();
    }

    /** Works out the box from the anchor, the items and the screen size. */
    private void layout(Font font) {
        if (font == null) {
            font = menuFont();
        }
        int sw = screenWidth > 0 ? screenWidth : 240;
        int sh = screenHeight > 0 ? screenHeight : 320;
        this.rowHeight = font.getHeight() + ((touchEnabled || this.touchStyle) ? 10 : 4);
        int widest = 0;
        boolean sub = false;
        for (int i = 0; i < this.items.size(); i++) {
            Object[] item = (Object[]) this.items.elementAt(i);
            int w = item[2] == null ? 0 : font.stringWidth((String) item[2]);
            if (item[4] != null) {
                w += ((Image) item[4]).getWidth() + 3;
            }
            widest = Math.max(widest, w);
            sub |= item[1] != null;
        }
        this.width = Math.min(Math.max(widest + 12 + (sub ? 10 : 0), sw / 3), sw);
        int n = Math.max(this.items.size(), 1);
        // The bars above the page (header, tab bar) are painted over a menu: it keeps below them.
        int top = Math.min(BrowserScreen.clipY, sh);
        BrowserWindow win = BrowserScreen.getInstance() == null ? null : BrowserScreen.getInstance().getActivePage();
        if (win != null && win.getCurrentPage() != null && win.getCurrentPage().hasTabBar()) {
            top = Math.min(top + BrowserScreen.loadFlags, sh);
        }
        int maxRows = Math.max((sh - top - 2) / this.rowHeight, 3);
        this.scrolls = n > maxRows;
        this.rows = this.scrolls ? maxRows : n;
        this.height = this.rows * this.rowHeight + 2;
        if (this.first > this.items.size() - this.itemRows()) {
            this.first = Math.max(this.items.size() - this.itemRows(), 0);
        }
        if (this.anchorBottom) {
            this.x = this.anchorX;
            this.y = this.anchorY - this.height;
        } else {
            this.x = this.anchorX == -1 ? (sw - this.width) >> 1 : this.anchorX;
            // y -1 is the window's default place: the bottom of the page area.
            this.y = this.anchorY == -1 ? sh - this.height : this.anchorY;
            if (this.y + this.height > sh && this.anchorY - this.height >= top) {
                this.y = this.anchorY - this.height;
            }
        }
        if (this.x + this.width > sw) {
            this.x = sw - this.width;
        }
        if (this.x < 0) {
            this.x = 0;
        }
        if (this.y + this.height > sh) {
            this.y = sh - this.height;
        }
        if (this.y < top) {
            this.y = top;
        }
    }
}
