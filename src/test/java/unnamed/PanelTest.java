package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start page's panel strip: its keys, menu and taps switch the panels; a tap under it hits the tile it touches. */
public class PanelTest {

    @Test
    public void theStripsKeysItsMenuAndATapSwitchThePanels() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView start = screen.getActivePage().getCurrentPage();
        // up past the panel's top enters tab mode: left is the downloads panel, right comes back
        for (int i = 0; i < 10 && start.tabMode == 0; i++) {
            Phone.press(screen, -1);
        }
        Phone.press(screen, -3);
        assertEquals("ext:lp:lp_dw_manager", screen.getActivePage().getActivePage().url);
        Phone.press(screen, -4);
        assertEquals(0, start.selectedTab);
        // FIRE: the panel menu, kept below the strip; its second item is the downloads panel
        Phone.press(screen, -5);
        CommandMenu menu = screen.getActivePage().getPopupMenu();
        assertTrue(menu.isShown());
        assertFalse(menu.contains(menu.getX() + 1, BrowserScreen.clipY + BrowserScreen.loadFlags - 1));
        Phone.press(screen, -2);
        Phone.press(screen, -5);
        assertEquals(1, start.selectedTab);
        // a tap on the strip's middle slot: the speed dial
        Phone.tap(screen, BrowserScreen.screenWidth / 2, BrowserScreen.clipY + BrowserScreen.loadFlags / 2);
        assertEquals(0, start.selectedTab);
    }

    @Test
    public void aTapJustBelowTheStripOpensTheTopLeftTile() throws Exception {
        BrowserScreen screen = Phone.start();
        String site = Phone.gateway();
        // the first touch sets the screen up for touch (TouchController.finishTouch)
        Phone.tap(screen, BrowserScreen.screenWidth / 2, BrowserScreen.clipY + BrowserScreen.loadFlags / 2);
        // a visit puts the page in the speed dial's first slot, the top left tile
        Phone.open(screen, site + "page2.html");
        Phone.press(screen, '#');
        PageView home = screen.getActivePage().getCurrentPage();
        Phone.tap(screen, 10, BrowserScreen.clipY + BrowserScreen.loadFlags + 10);
        assertEquals(site + "page2.html", Phone.waitForPage(screen, home).url);
    }

    @Test
    public void downPastTheLastLinkStaysOnThePage() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView start = screen.getActivePage().getCurrentPage();
        for (int i = 0; i < 12; i++) {
            Phone.press(screen, -2);
        }
        assertEquals(0, start.tabMode);
    }
}
