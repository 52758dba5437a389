/*
 * Shows the open tabs as a framed, scrollable list just above the footer, where a tab can be
 * picked or closed and a new window opened. setup builds the list page and its own window, sizes
 * and places the list, and sets display mode 3. close tears both down and sets display mode 0.
 * Between the two, paint draws the list, and handleKey and handlePointer pass input to it; all
 * three share the list page, its bounds and the pressed-tab state. The static helpers classify raw
 * and normalized key codes.
 */
package unnamed;

import java.util.Vector;

public final class MenuScreen {
    public BrowserScreen screen;
    private BrowserWindow listWindow;
    /**
     * Built by setup and set to null by close; paint, handleKey and handlePointer dereference it,
     * so they need setup to have run first.
     */
    public PageView listPage;
    /**
     * setup leaves this at 5 and makes width contentWidth - 10, which gives a 5 px margin on each
     * side.
     */
    private int left;
    private int top;
    /**
     * Tab index of the item under the current press, or -1 for none; set on a type 0 event, and
     * cleared on release or when a drag leaves the item.
     */
    public int selected;
    private int height;
    private int width;
    /**
     * Pointer y at the previous type 0 or type 1 event, used to turn drag moves into scroll
     * amounts.
     */
    private int lastY;
    /**
     * Set once a drag leaves the pressed item, so the next release inside the list activates
     * nothing.
     */
    private boolean dragged;
    private static MenuScreen instance;

    /**
     * Leaves every field at its Java default (selected 0, screen null); getInstance uses the
     * private constructor instead.
     */
    public MenuScreen() {
    }

    private MenuScreen(BrowserScreen screen) {
        this.left = 5;
        this.top = 0;
        this.selected = -1;
        this.height = 0;
        this.width = 0;
        this.lastY = 0;
        this.dragged = false;
        this.screen = screen;
    }

    /**
     * Synchronized, so two first calls at the same time still create a single instance, bound to
     * the BrowserScreen singleton.
     */
    public static synchronized MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen(BrowserScreen.getInstance());
        }

        return instance;
    }

    public final void paint(Graphics2 canvas) {
        canvas.pushClip();
        // The clip is one pixel larger than the list on each side, so the frame drawn at the end
        // is not cut off.
        canvas.graphics.setClip(this.left - 1, this.top - 1, this.width + 2, this.height + 2);
        // Jumps straight to the scroll target, with no steps between paints.
        this.listPage.scrollY = this.listPage.targetScrollY;
        // Moves the origin so that page y equal to scrollY lands on the list's top edge.
        canvas.translate(this.left, this.top - this.listPage.scrollY);
        Vector clipRects;
        PageView view;
        (clipRects = new Vector(1)).addElement(new int[]{(view = this.listPage).scrollX, view.scrollY, this.width, this.height});
        view.paint(canvas, clipRects);
        view.paintOverlay(canvas);
        canvas.translate(-this.left, view.scrollY - this.top);
        clipRects.removeAllElements();
        canvas.setColor(SettingsStore.themeColors[324]);
        canvas.drawFrame(this.left - 1, this.top - 1, this.width + 2, this.height + 2, 1, false);
        canvas.popClip();
    }

    /**
     * Rebuilds the list on each call: one row per tab, then the new-window link when there is
     * room, then sizes the page to its content.
     */
    public final void setup() {
        this.width = BrowserScreen.contentWidth - 10;
        this.listPage = PageView.create();
        this.listPage.clear();
        this.listPage.setType(2);
        this.listPage.setSource("ext:lp:windowManager");
        // Height 1 is provisional; the real height is known only after the content is flushed
        // below.
        this.listPage.setSize(this.width, 1);
        this.listPage.setPosition(this.width, 1);
        this.listPage.width = (short)this.width;
        this.listPage.setOffset(0);
        TextStyle style;
        (style = new TextStyle()).set(0, SettingsStore.themeColors[323], (byte)17);
        style.set(38, 2000, (byte)9);
        style.set(39, 2000, (byte)9);
        style.set(40, 2000, (byte)9);
        style.set(41, 2000, (byte)9);
        this.listPage.addStyle(style);
        this.listPage.endRow();
        int tabCount = BrowserScreen.getInstance().tabs.size();
        // Row height is ByteUtil.fontHeight of the page's itemHeight plus 8.
        int itemHeight = ByteUtil.fontHeight(this.listPage.itemHeight) + 8;
        // closable is also the number of items each row adds after its label; with a single tab it
        // is 0, so no close item is offered.
        int closable = 1;
        this.screen.tabs.elementAt(tabCount - 1);
        if (tabCount == 1) {
            closable = 0;
        }

        for(int tab = 0; tab < tabCount; ++tab) {
            String title = ((BrowserWindow)this.screen.tabs.elementAt(tab)).getActivePage().getTitle();
            // Tab index 2 titled News gives "3.News"; an empty title uses Strings.get(149)
            // instead.
            String label = StringUtil.join(String.valueOf(tab + 1), ".", StringUtil.isEmpty(title) ? Strings.get(149) : title);
            (style = new TextStyle()).set(42, 90000, (byte)1);
            style.set(60, 115, (byte)16);
            this.listPage.addStyle(style);
            // Item type 50 carries {tab index, label}; handlePointer reads the tab index back from
            // the first element.
            BrowserWindow.addCustomItem(this.listPage, 50, 0, itemHeight, new Object[]{new Integer(tab), label});
            if (closable != 0) {
                (style = new TextStyle()).set(42, 10000, (byte)1);
                style.set(60, 115, (byte)16);
                this.listPage.addStyle(style);
                // Item type 49 carries only the tab index.
                BrowserWindow.addCustomItem(this.listPage, 49, 0, itemHeight, new Integer(tab));
            }

            // Focuses the current tab's label. With closable 1 the close item is the last child
            // and the label sits just before it, so childCount 6 gives focusIndex 4.
            if (this.screen.selectedIndex == tab) {
                this.listPage.focusNode = this.listPage.contentLayout;
                this.listPage.focusIndex = this.listPage.contentLayout.childCount - 1 - closable;
            }
        }

        // The new-window link is added only while fewer than 14 tabs are open.
        if (tabCount < 14) {
            // Registers the "ext:nw" action and keeps its handle for the link added further down.
            int linkNode = this.listPage.registerButton(ByteUtil.toButtonAction("ext:nw"), 0, 0, (LayoutNode) null);
            (style = new TextStyle()).set(16, 8, (byte)16);
            this.listPage.addStyle(style);
            this.listPage.endRow();
            (style = new TextStyle()).set(4, SettingsStore.themeColors[324], (byte)17);
            style.set(42, 100000, (byte)1);
            this.listPage.addStyle(style);
            // Two styled empty rows separate the tab rows from the link.
            this.listPage.beginRow();
            this.listPage.endGroup();
            (style = new TextStyle()).set(4, SettingsStore.themeColors[324], (byte)17);
            style.set(42, 100000, (byte)1);
            this.listPage.addStyle(style);
            this.listPage.beginRow();
            this.listPage.endGroup();
            (style = new TextStyle()).set(22, 300, (byte)0);
            style.set(24, 200, (byte)0);
            style.set(43, 1200, (byte)0);
            style.set(42, 60000, (byte)1);
            style.set(16, 8, (byte)16);
            style.set(29, SettingsStore.themeColors[324], (byte)17);
            style.set(4, SettingsStore.themeColors[325], (byte)17);
            style.set(0, SettingsStore.themeColors[323], (byte)17);
            this.listPage.addStyle(style);
            this.listPage.addLink(linkNode, "", Strings.get(280), BrowserScreen.fontId);
            this.listPage.flush();
        }

        this.listPage.flush();
        this.listPage.setScroll(0);
        // Height is the content height, capped by the space between bar and footer less 15. For
        // example, footer top 300, bar bottom 40 and loadFlags 0 allow 245, so content of 120
        // gives 120.
        this.height = Math.min(this.listPage.contentHeight, BrowserScreen.footerBounds[0] - BrowserScreen.barBounds[1] - BrowserScreen.loadFlags - 15);
        // Places the list 3 px above the footer: in the example above, top is 300 - 120 - 3 = 177.
        this.top = BrowserScreen.footerBounds[0] - this.height - 3;
        this.listPage.setSize(this.width, this.height);
        this.listPage.setPosition(this.width, this.height);
        // the list's view: focus and scrolling keep within it
        this.listPage.setViewport(this.width, this.height);
        // Selects the focused item, so the current tab starts highlighted.
        this.listPage.select(this.listPage.focusNode, this.listPage.focusIndex, 1);
        // The page gets its own window, which handleKey dispatches through and close destroys.
        this.listWindow = new BrowserWindow(this.screen, (byte)14);
        this.listWindow.addPage(this.listPage);
        BrowserScreen.displayMode = 3;
    }

    /**
     * Returns at once unless BrowserScreen.isModeMulti() holds.
     */
    public final void close() {
        if (!BrowserScreen.isModeMulti()) {
            return;
        }

        this.listWindow.destroy();
        if (this.listPage != null) {
            this.listPage.release();
            this.listPage = null;
        }

        BrowserScreen.displayMode = 0;
        this.screen.requestRepaint(4030);
    }

    /**
     * Only action 0 is handled, and only for soft keys, direction keys and code 8, the value
     * normalizeKey gives for its select group. Every call ends with a repaint.
     */
    public final void handleKey(int keyCode, int action) {
        switch(action) {
        case 0:
            if (isSoftKey(keyCode) || isDirectionKey(keyCode) || keyCode == 8) {
                this.listWindow.dispatchToPageWith(keyCode, 0, this.listPage, new int[1]);
                this.screen.requestRepaint(4030);
            }
        }

        this.screen.repaint();
    }

    public final void handlePointer(int x, int y, byte type) {
        // Converts screen coordinates to list-relative ones; adding scrollX and scrollY later
        // gives page coordinates.
        this.listPage.menuOffset = (short)this.top;
        int localY = y - this.listPage.menuOffset;
        int localX = x - this.left;
        switch(type) {
        case 0:
            this.lastY = y;
            // The hit area is inset 2 px at each side of the list.
            if (HitTest.contains(x, y, this.left + 2, this.top, this.width - 4, this.height)) {
                TouchController.getInstance().tryPlace(localX + this.listPage.scrollX, localY + this.listPage.scrollY, 0, this.listPage);
                byte[] data;
                // Only tab label and close items set selected; any other item, such as the
                // new-window link, leaves it unchanged.
                if ((data = this.listPage.getSelectedData()) != null && (data[0] == 50 || data[0] == 49)) {
                    int itemIndex = LayoutNode.readOffset(data, BrowserWindow.DEFAULT_ID, 0);
                    Object item = this.listPage.items.elementAt(itemIndex);
                    // Close items store an Integer and label items store {Integer, label}; both
                    // yield the tab index.
                    this.selected = data[0] == 49 ? ((Integer)item).intValue() : ((Integer)((Object[])item)[0]).intValue();
                    this.screen.requestRepaint(2);
                }

                return;
            }
            // A type 0 event outside the list does nothing more.
            break;
        case 1: {
            int delta;
            // Scrolls opposite to the pointer's move: moving up 12 px gives delta -12 and
            // scrollBy(0, 12).
            int up = (delta = y - this.lastY) < 0 ? 1 : 0;
            int distance = Math.abs(delta);
            this.listPage.scrollBy(0, distance * (up != 0 ? 1 : -1));
            this.lastY = y;
            if (this.listPage.getSelectedData() != null) {
                int parentX = LayoutNode.getParentX(this.listPage.focusNode);
                int parentY = LayoutNode.getParentY(this.listPage.focusNode);
                int itemX = this.listPage.focusNode.xPositions[this.listPage.focusIndex] + parentX;
                int itemY = this.listPage.focusNode.yPositions[this.listPage.focusIndex] + parentY;
                short itemWidth = this.listPage.focusNode.widths[this.listPage.focusIndex];
                int itemHeight = this.listPage.focusNode.heights[this.listPage.focusIndex];
                // Tests the pointer, in page coordinates, against the focused item's box; while
                // inside, the selection stays.
                if (localY + this.listPage.scrollY >= itemY && localY + this.listPage.scrollY <= itemY + itemHeight
                        && localX + this.listPage.scrollX >= itemX && localX + this.listPage.scrollX <= itemX + itemWidth) {
                    break;
                }

                // the pointer was dragged off the pressed item, so drop the selection
                this.dragged = true;
                this.selected = -1;
                this.screen.requestRepaint(2);
            }
            break;
        }
        case 2:
            if (HitTest.contains(x, y, this.left + 2, this.top, this.width - 4, this.height)) {
                if (this.dragged) {
                    this.dragged = false;
                    return;
                } else {
                    // A release that never left the item activates it through TouchController with
                    // type 2.
                    TouchController.getInstance().tryPlace(localX + this.listPage.scrollX, localY + this.listPage.scrollY, 2, this.listPage);
                    this.selected = -1;
                    this.screen.requestRepaint(2);
                    return;
                }
            }

            // A release outside the list dismisses it.
            this.close();
            return;
        }

    }

    /**
     * Sends action 23 to the screen before closing, and returns 4030, the same value close passes
     * to requestRepaint.
     */
    public final int onBack() {
        BrowserScreen.getInstance().sendAction((byte)23);
        this.close();
        return 4030;
    }

    /**
     * Digits plus the ASCII codes for '*' (42) and '#' (35).
     */
    public static boolean isDialKey(int keyCode) {
        return isDigit(keyCode) || keyCode == 42 || keyCode == 35;
    }

    /**
     * ASCII '0' to '9'.
     */
    public static boolean isDigit(int keyCode) {
        return keyCode >= 48 && keyCode <= 57;
    }

    public static boolean isSoftKey(int keyCode) {
        return keyCode == -6 || keyCode == -7;
    }

    public static boolean isClearKey(int keyCode) {
        // 127 is ASCII DEL.
        return keyCode == -8 || keyCode == 127;
    }

    public static boolean isDirectionKey(int keyCode) {
        return keyCode == 1 || keyCode == 6 || keyCode == 2 || keyCode == 5;
    }

    public static boolean isMenuKey(int keyCode) {
        return keyCode == -2031 || keyCode == -2032 || keyCode == -2033 || keyCode == -2034;
    }

    public static boolean isMapped(int keyCode) {
        // -99999 is what normalizeKey returns for codes it doesn't recognize.
        return keyCode != -99999;
    }

    /**
     * Letters a-z and A-Z come back unchanged. Otherwise the checks run in order. -11 gives 0 with
     * soft key A, or -11 with soft key B, and -22 gives 0 with soft key C. Then codes in the first
     * list give -6, the second -7, and the third 8 (-20 only without soft key B). -8 and 8 give
     * -8, the last list gives -10000, and any other code gives -99999. For example, -21 gives -6,
     * 13 gives 8 and raw 8 gives -8.
     */
    public static int normalizeKey(int keyCode) {
        return keyCode >= 97 && keyCode <= 122 || keyCode >= 65 && keyCode <= 90 ? keyCode : (keyCode == -11 && Platform.hasSoftKeyA() ? 0 : (keyCode == -11 && Platform.hasSoftKeyB() ? -11 : (keyCode == -22 && Platform.hasSoftKeyC() ? 0 : (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == -202 || keyCode == 57345 || keyCode == 113 || keyCode == 65 || keyCode == 66 ? -6 : (keyCode == -7 || keyCode == -22 && !Platform.hasSoftKeyB() || keyCode == 22 || keyCode == -203 || keyCode == 57346 || keyCode == 68 || keyCode == 67 || keyCode == 112 || keyCode == 106 ? -7 : (keyCode != -5 && keyCode != -10 && (keyCode != -20 || Platform.hasSoftKeyB()) && keyCode != 20 && keyCode != 23 && keyCode != -14 && keyCode != -26 && keyCode != -200 && keyCode != 13 ? (keyCode == -8 || keyCode == 8 ? -8 : (keyCode == -11 || keyCode == -16 || keyCode == -19 || keyCode == -204 ? -10000 : -99999)) : 8))))));
    }
}
