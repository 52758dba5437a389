package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class WindowsTest {

    private static PageView open(BrowserScreen screen, String url) throws Exception {
        PageView old = screen.getActivePage().getCurrentPage();
        screen.loadUrl2(url);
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
}
