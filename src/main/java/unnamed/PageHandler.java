package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bar of the browser screen: the header (create), a window's command bar with the soft-key
 * labels (createBar), the back/forward toolbar (createToolbar) and the menu bar (createSecondary).
 *
 * An item is an Object[]: [0] label, [1] int[] {x, y, w, h} of its cell, [2] Integer picture
 * number or null, [3] Byte action (BrowserScreen.sendAction) , [4] Boolean enabled, [5] the
 * MenuItem it runs or null. The items share the bar's width equally. A bar is shown while active
 * (activate/setActive); its selection (-1 none) moves with LEFT/RIGHT once it has one.
 */
public class PageHandler {
    /** True while the menu bar is shown. */
    public static boolean active;

    /** Number of item slots. */
    public byte itemCount;

    private static final int HEADER = 0;
    private static final int COMMAND_BAR = 1;
    private static final int TOOLBAR = 2;
    private static final int MENU_BAR = 3;
    private static final int PROGRESS = 4;

    private final BrowserScreen screen;
    private final int kind;
    private final Vector items = new Vector();
    private boolean shown;
    private boolean expanded;
    private int selected = -1;
    private int style;
    private int x;
    private int y;
    private int width;
    private int height;

    private PageHandler(BrowserScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    private void addItem(Integer icon, byte action) {
        // Pictures are blank placeholders, so an action's item shows its label.
        this.items.addElement(new Object[] { action == 0 ? null : LanguagePack.getLabel(action), new int[4], icon, new Byte(action), Boolean.TRUE, null });
        this.itemCount = (byte) this.items.size();
    }

    /** The header: the active page's title. */
    public static PageHandler create(BrowserScreen screen) {
        return new PageHandler(screen, HEADER);
    }

    /** The load progress: a strip at the foot of the page area, the active window's progress while it is below 100. */
    public static PageHandler createProgress(BrowserScreen screen) {
        PageHandler bar = new PageHandler(screen, PROGRESS);
        bar.shown = true;
        return bar;
    }

    /** A window's command bar: left command, middle item (home), right command. */
    public static PageHandler createBar(BrowserScreen screen) {
        PageHandler bar = new PageHandler(screen, COMMAND_BAR);
        bar.addItem(null, (byte) 0);
        bar.addItem(null, (byte) 0);
        bar.addItem(null, (byte) 0);
        return bar;
    }

    /** Back (action 12, picture 78) and forward (action 11, picture 79), as drawToolbar sets them. */
    public static PageHandler createToolbar(BrowserScreen screen) {
        PageHandler bar = new PageHandler(screen, TOOLBAR);
        bar.addItem(new Integer(78), (byte) 12);
        bar.addItem(new Integer(79), (byte) 11);
        return bar;
    }

    /**
     * The menu bar: back (12), forward (11) and reload (14), enabled by BrowserScreen.toggleMenu,
     * and the window's command menu (the more command, BrowserScreen.rootMenu).
     */
    public static PageHandler createSecondary(BrowserScreen screen) {
        PageHandler bar = new PageHandler(screen, MENU_BAR);
        bar.addItem(new Integer(78), (byte) 12);
        bar.addItem(new Integer(79), (byte) 11);
        bar.addItem(null, (byte) 14);
        bar.addItem(null, (byte) 0);
        bar.setItem(3, screen.moreCommand, true);
        return bar;
    }

    public final void setActive(boolean show) {
        this.activate(show);
    }

    /** Shows or hides the bar; false when it already was in that state. */
    public final boolean activate(boolean show) {
        if (this.shown == show) {
            return false;
        }
        this.shown = show;
        if (!show) {
            this.selected = -1;
        }
        if (this.kind == MENU_BAR) {
            active = show;
        }
        return true;
    }

    public final boolean isActive() {
        return this.shown;
    }

    public final boolean isShown() {
        return this.shown;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final void setStyle(int newStyle) {
        this.style = newStyle;
    }

    /** Drops the selection. */
    public final void reset() {
        this.selected = -1;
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

    public final int indexOf(byte actionId) {
        for (int i = 0; i < this.items.size(); i++) {
            Object action = ((Object[]) this.items.elementAt(i))[3];
            if (action instanceof Byte && ((Byte) action).byteValue() == actionId) {
                return i;
            }
        }
        return -1;
    }

    public final void setItem(int index, boolean enabled) {
        this.setEnabled(index, enabled);
    }

    /** Puts the command in slot index (its label shown, FIRE/tap runs it). */
    public final void setItem(int index, MenuItem command, boolean enabled) {
        Object[] item = (Object[]) this.getItem(index);
        if (item == null) {
            return;
        }
        item[0] = command == null ? null : command.getLabel();
        item[5] = command;
        item[4] = enabled ? Boolean.TRUE : Boolean.FALSE;
    }

    public final void setEnabled(int index, boolean enabled) {
        Object[] item = (Object[]) this.getItem(index);
        if (item != null) {
            item[4] = enabled ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /** The soft-key commands: the first and the last slot. */
    public final void setCommands(MenuItem left, MenuItem right) {
        if (this.items.size() == 0) {
            return;
        }
        this.setItem(0, left, left != null);
        if (this.items.size() > 1) {
            this.setItem(this.items.size() - 1, right, right != null);
        }
    }

    /** Runs an enabled item: its command, else its action. */
    public final void select(Object entry) {
        if (!(entry instanceof Object[])) {
            return;
        }
        Object[] item = (Object[]) entry;
        int index = this.items.indexOf(item);
        if (index < 0 || Boolean.FALSE.equals(item[4])) {
            return;
        }
        this.selected = index;
        // A chosen item closes the menu bar first, as a chosen menu item closes its menu.
        if (this.kind == MENU_BAR) {
            this.screen.toggleMenu(false);
        }
        if (item[5] != null) {
            BrowserWindow window = this.screen.getActivePage();
            if (window != null) {
                window.executeCommand((MenuItem) item[5]);
            }
        } else if (item[3] != null && ((Byte) item[3]).byteValue() != 0) {
            this.screen.sendAction(((Byte) item[3]).byteValue());
        }
    }

    /**
     * Keys while the bar has a selection: LEFT/RIGHT move it, FIRE runs the item, UP/DOWN drop it.
     * A used key sets flag 4 in flags[0]; true when the bar needs a repaint.
     */
    public final boolean handleKey(int keyCode, int[] flags) {
        int n = this.items.size();
        if (!this.shown || n == 0 || this.selected < 0 && this.style != 4) {
            return false;
        }
        if (this.selected < 0) {
            // A selectable bar (style 4) takes the first item on the first left or right key.
            if (keyCode != 2 && keyCode != 5) {
                return false;
            }
            this.selected = 0;
            keyCode = 0;
        }
        switch (keyCode) {
            case 0:
                break;
            case 2:
                this.selected = (this.selected + n - 1) % n;
                break;
            case 5:
                this.selected = (this.selected + 1) % n;
                break;
            case 8:
                this.select(this.getSelected());
                break;
            case 1:
            case 6:
                this.selected = -1;
                return true;
            default:
                return false;
        }
        if (flags != null && flags.length > 0) {
            flags[0] |= 4;
        }
        return true;
    }

    /**
     * Pointer event (0 press, 1 drag, 2 release) at (pointerX, pointerY): a release on the pressed item runs it.
     * The header, which a touch layout shows in place of the tab bar, opens the window list (88)
     * unless the window shows a dialog.
     */
    public final void onPointer(int event, int pointerX, int pointerY) {
        if (this.kind == HEADER) {
            if (event == 2 && this.screen.getActivePage().mode != 1) {
                this.screen.sendAction((byte) 88);
                this.screen.requestRepaint(4030);
            }
            return;
        }
        // The menu bar takes every touch while it shows: only one on an item picks it.
        int index = this.kind != MENU_BAR || this.contains(pointerX, pointerY) ? this.indexAt(pointerX) : -1;
        switch (event) {
            case 0:
                this.selected = index;
                break;
            case 1:
                if (index != this.selected) {
                    this.selected = -1;
                }
                break;
            case 2:
                if (index >= 0 && index == this.selected) {
                    this.select(this.getItem(index));
                }
                this.selected = -1;
                break;
            default:
                break;
        }
    }

    private int indexAt(int px) {
        this.ensureBounds();
        int n = this.items.size();
        if (n == 0 || this.width <= 0 || px < this.x || px >= this.x + this.width) {
            return -1;
        }
        return Math.min((px - this.x) * n / this.width, n - 1);
    }

    public final boolean contains(int pointerX, int pointerY) {
        this.ensureBounds();
        return this.shown && pointerX >= this.x && pointerX < this.x + this.width && pointerY >= this.y && pointerY < this.y + this.height;
    }

    /** As BrowserScreen.layoutPage passes them: (own width, top, own height, height); full screen width. */
    public final void setBounds(int ownWidth, int top, int ownHeight, int barHeight) {
        this.x = 0;
        this.width = BrowserScreen.screenWidth > 0 ? BrowserScreen.screenWidth : ownWidth;
        this.y = top;
        this.height = barHeight;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /** A bar never laid out sits in the header (the header) or the footer band (the others). */
    private void ensureBounds() {
        if (this.height > 0 && this.kind != PROGRESS) {
            return;
        }
        this.x = 0;
        this.width = BrowserScreen.screenWidth;
        if (this.kind == HEADER) {
            this.y = BrowserScreen.barBounds[0];
            this.height = BrowserScreen.barBounds[1] - BrowserScreen.barBounds[0];
        } else if (this.kind == PROGRESS) {
            this.y = BrowserScreen.clipY + BrowserScreen.clipHeight - 3;
            this.height = 3;
        } else {
            this.y = BrowserScreen.footerBounds[0];
            this.height = BrowserScreen.footerBounds[1] - BrowserScreen.footerBounds[0];
        }
    }

    public final void paint(Graphics2 g) {
        if (!this.shown || g == null) {
            return;
        }
        this.ensureBounds();
        BrowserWindow window = this.screen.getActivePage();
        if (this.width <= 0 || this.height <= 0 || this.kind == PROGRESS && (window == null || window.progress >= 100)) {
            return;
        }
        int ox = g.originX;
        int oy = g.originY;
        int off = g.offsetY;
        g.originX = 0;
        g.originY = 0;
        g.offsetY = 0;
        g.save();
        try {
            g.g.setClip(this.x, this.y, this.width, this.height);
            g.setColor(0xE8E8E8);
            g.fillRect(this.x, this.y, this.width, this.height);
            if (this.kind == PROGRESS) {
                g.setColor(0x2F6FBF);
                g.fillRect(this.x, this.y, this.width * Math.max(window.progress, 2) / 100, this.height);
                return;
            }
            g.setColor(0x808080);
            g.drawLine(this.x, this.kind == HEADER ? this.y + this.height - 1 : this.y, this.x + this.width - 1,
                    this.kind == HEADER ? this.y + this.height - 1 : this.y);
            if (this.kind == HEADER) {
                this.paintTitle(g);
            } else {
                this.paintItems(g);
            }
        } finally {
            g.restore();
            g.originX = ox;
            g.originY = oy;
            g.offsetY = off;
        }
    }

    private void paintTitle(Graphics2 g) {
        String title = null;
        BrowserWindow window = this.screen.getActivePage();
        if (window != null && window.getActivePage() != null) {
            title = window.getActivePage().getTitle();
        }
        if (StringUtil.isEmpty(title)) {
            title = Strings.get(149);
        }
        g.setColor(0x000000);
        g.drawText(title, this.x + 4, this.y, this.width - 8, this.height, 2, 2, "...", true, 0);
    }

    private void paintItems(Graphics2 g) {
        int n = this.items.size();
        for (int i = 0; i < n; i++) {
            Object[] item = (Object[]) this.items.elementAt(i);
            int[] cell = (int[]) item[1];
            cell[0] = this.x + i * this.width / n;
            cell[1] = this.y;
            cell[2] = this.x + (i + 1) * this.width / n - cell[0];
            cell[3] = this.height;
            boolean enabled = !Boolean.FALSE.equals(item[4]);
            if (i == this.selected) {
                g.setColor(0x2F6FBF);
                g.fillRect(cell[0], cell[1] + 1, cell[2], cell[3] - 1);
            }
            Image icon = null;
            if (item[0] == null && item[2] != null) {
                icon = Strings.getImage(((Integer) item[2]).intValue());
            }
            if (icon != null) {
                g.drawImage(icon, cell[0] + (cell[2] >> 1), cell[1] + (cell[3] >> 1), Graphics.HCENTER | Graphics.VCENTER);
            } else if (item[0] != null) {
                g.setColor(!enabled ? 0x999999 : (i == this.selected ? 0xFFFFFF : 0x000000));
                // The command bar puts its first label left and its last right, like soft keys.
                int align = 2;
                if (this.kind == COMMAND_BAR && n > 1) {
                    align = i == 0 ? 1 : (i == n - 1 ? 3 : 2);
                }
                g.drawText((String) item[0], cell[0] + 3, cell[1], cell[2] - 6, cell[3], align, 2, "...", true, 0);
            }
        }
    }
}
