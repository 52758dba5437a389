package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WindowsTest {

    private static PageView open(BrowserScreen screen, String url) throws Exception {
        PageView old = screen.getActivePage().getCurrentPage();
        screen.openUrl(url);
        for (int i = 0; i < 200; i++) {
            PageView page = screen.getActivePage().getCurrentPage();
            if (page != old && page != null && page.isReady()) {
                return page;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not loaded: " + url);
    }

    private static String url(BrowserScreen screen) {
        return screen.getActivePage().getCurrentPage().url;
    }

    @Test
    public void newWindowOpensTheStartPageUntilFourteenWindows() throws Exception {
        BrowserScreen screen = Phone.start();
        screen.sendAction((byte) 23);
        assertEquals(2, screen.tabs.size());
        assertEquals(1, screen.selectedIndex);
        assertEquals("ext:startpage", url(screen));
        while (screen.tabs.size() < 14) {
            screen.sendAction((byte) 23);
        }
        screen.sendAction((byte) 23);
        assertEquals(14, screen.tabs.size());
        assertEquals(13, screen.selectedIndex);
    }

    @Test
    public void tabKeysAndPositionsSwitchWindowsThatKeepTheirPages() throws Exception {
        BrowserScreen screen = Phone.start();
        String site = Phone.gateway();
        PageView first = open(screen, site + "index.html");
        screen.sendAction((byte) 23);
        PageView second = open(screen, site + "page2.html");
        screen.sendAction((byte) 23);
        assertEquals(3, screen.tabs.size());

        screen.handleAction((byte) 98, (byte) 0, null);
        assertSame(first, screen.getActivePage().getCurrentPage());
        screen.setState((byte) 2);
        Phone.press(screen, '6');
        assertSame(second, screen.getActivePage().getCurrentPage());
        screen.setState((byte) 2);
        Phone.press(screen, '4');
        assertSame(first, screen.getActivePage().getCurrentPage());
        screen.setState((byte) 2);
        Phone.press(screen, '4');
        assertEquals(2, screen.selectedIndex);
        assertEquals("ext:startpage", url(screen));
    }

    @Test
    public void closingKeepsTheRightWindowsAndNeverTheLast() throws Exception {
        BrowserScreen screen = Phone.start();
        String site = Phone.gateway();
        open(screen, site + "index.html");
        screen.sendAction((byte) 23);
        open(screen, site + "page2.html");
        screen.sendAction((byte) 23);
        PageView third = open(screen, site + "form.html");

        // closing a window left of the shown one keeps the shown one
        screen.switchToPage(2);
        screen.closePageAt(0);
        assertSame(third, screen.getActivePage().getCurrentPage());
        // and so does closing one right of it
        screen.sendAction((byte) 23);
        screen.switchToPage(1);
        screen.closePageAt(2);
        assertSame(third, screen.getActivePage().getCurrentPage());
        screen.sendAction((byte) 23);
        screen.switchToPage(0);
        screen.sendAction((byte) 24);
        assertSame(third, screen.getActivePage().getCurrentPage());
        assertEquals(2, screen.tabs.size());

        screen.sendAction((byte) 25);
        assertEquals(1, screen.tabs.size());
        assertSame(third, screen.getActivePage().getCurrentPage());
        screen.sendAction((byte) 24);
        assertEquals(1, screen.tabs.size());
    }

    @Test
    public void openLinkInNewWindowLoadsItThereInTheBackground() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView page = open(screen, Phone.gateway() + "index.html");
        for (int i = 0; i < 30 && page.getLinkUrl() == null; i++) {
            Phone.press(screen, -2);
        }
        screen.sendAction((byte) 82);
        assertEquals(2, screen.tabs.size());
        assertSame(page, screen.getActivePage().getCurrentPage());
        BrowserWindow window = (BrowserWindow) screen.tabs.elementAt(1);
        for (int i = 0; i < 100 && !page.getLinkUrl().equals(window.getCurrentPage().url); i++) {
            Thread.sleep(50);
        }
        assertEquals(page.getLinkUrl(), window.getCurrentPage().url);

        // the link menu's other "new window" item (28) shows the new window at once
        screen.sendAction((byte) 28);
        assertEquals(3, screen.tabs.size());
        assertEquals(2, screen.selectedIndex);
        for (int i = 0; i < 100 && !page.getLinkUrl().equals(url(screen)); i++) {
            Thread.sleep(50);
        }
        assertEquals(page.getLinkUrl(), url(screen));
    }

    @Test
    public void windowListRowsSwitchCloseAndOpenWindows() throws Exception {
        BrowserScreen screen = Phone.start();
        String site = Phone.gateway();
        PageView first = open(screen, site + "index.html");
        for (int i = 0; i < 3; i++) {
            screen.sendAction((byte) 23);
        }
        open(screen, site + "page2.html");
        // keys: the current (fourth) window's row has the focus, and down past the last row the list stays
        screen.sendAction((byte) 88);
        int focused = rowColour(screen, 3);
        assertTrue(focused != rowColour(screen, 2));
        for (int i = 0; i < 12; i++) {
            Phone.press(screen, -2);
        }
        assertEquals(0, MenuScreen.getInstance().listPage.scrollY);
        // the focus on the last item, the new-window link, is framed
        PageView items = MenuScreen.getInstance().listPage;
        int[] box = (int[]) ((Object[]) items.getFocusRects(items.focusNode, items.focusIndex).elementAt(0))[1];
        assertEquals(0x2A6FD0, colour(screen, 5 + box[0], BrowserScreen.footerBounds[0] - 3 - items.contentHeight + box[1]));
        // up twice a row (past the row's close button) lights each row in turn
        for (int row = 3; row >= 0; row--) {
            Phone.press(screen, -1);
            Phone.press(screen, -1);
            assertEquals(focused, rowColour(screen, row));
            assertTrue(row == 3 || focused != rowColour(screen, row + 1));
        }
        // the left soft key opens the first, the right one closes the list
        Phone.press(screen, -6);
        assertSame(first, screen.getActivePage().getCurrentPage());
        Phone.press(screen, -7);
        assertEquals(false, BrowserScreen.isModeMulti());

        // touch: a tap on the header opens the list
        screen.switchToPage(1);
        Phone.tap(screen, 40, BrowserScreen.barBounds[0] + 2);
        MenuScreen list = MenuScreen.getInstance();
        int row = ByteUtil.fontHeight(list.listPage.itemHeight) + 8;
        int top = BrowserScreen.footerBounds[0] - 3 - list.listPage.contentHeight;
        Phone.tap(screen, 40, top + row / 2);
        assertSame(first, screen.getActivePage().getCurrentPage());
        // the list stays: a tap on the fourth row switches to it, and FIRE then keeps every window
        Phone.tap(screen, 40, top + row * 7 / 2);
        Phone.press(screen, -5);
        assertEquals(4, screen.tabs.size());
        assertEquals(3, screen.selectedIndex);
        // the list stands 5 px right of the screen's edge: the end of the first row's label (90 %
        // of the list) switches to its window, the right part of the second row's close icon closes it
        Phone.tap(screen, BrowserScreen.contentWidth - 24, top + row / 2);
        assertSame(first, screen.getActivePage().getCurrentPage());
        Phone.tap(screen, BrowserScreen.contentWidth - 8, top + row * 3 / 2);
        assertEquals(3, screen.tabs.size());
        assertSame(first, screen.getActivePage().getCurrentPage());

        screen.sendAction((byte) 88);
        Phone.tap(screen, 40, BrowserScreen.footerBounds[0] - 3 - row / 2);
        assertEquals(4, screen.tabs.size());
        assertEquals("ext:startpage", url(screen));
    }

    /** The colour painted in the window list's row n, right of its title. */
    private static int rowColour(BrowserScreen screen, int n) {
        MenuScreen list = MenuScreen.getInstance();
        int row = ByteUtil.fontHeight(list.listPage.itemHeight) + 8;
        int top = BrowserScreen.footerBounds[0] - 3 - list.listPage.contentHeight;
        return colour(screen, BrowserScreen.contentWidth * 3 / 5, top + row * n + row / 2);
    }

    /** The colour a frame paints at (x, y). */
    private static int colour(BrowserScreen screen, int x, int y) {
        javax.microedition.lcdui.Image frame = Phone.frame(screen);
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
