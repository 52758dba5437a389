/*
 * Start-up tests for the browser screen. Each test boots a fresh screen with Phone.start and
 * drives it with key presses, taps and numbered actions. It then checks the pages, soft keys,
 * stored settings or painted pixels that result. Several tests change stored state, such as the
 * keyboard type, the image setting, the visits or the proxy, and then put it back, because a later
 * Phone.start reads back whatever was saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startPageHoldsThePanelsAndTheMenuOpensAndClosesByKey() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView start = screen.getActivePage().getCurrentPage();
        assertEquals("ext:startpage", start.url);
        // The start page carries exactly three panels, and each entry is an Object[] whose first
        // element is the panel's address, checked here in order.
        assertEquals(3, start.tabs.size());
        assertEquals("ext:lp:lp_navi", ((Object[]) start.tabs.elementAt(0))[0]);
        assertEquals("ext:lp:lp_dw_manager", ((Object[]) start.tabs.elementAt(1))[0]);
        assertEquals("ext:lp:lp_favor", ((Object[]) start.tabs.elementAt(2))[0]);
        // the right soft key shows the next panel from the start
        assertTrue(screen.getActivePage().getRightCommand() == screen.nextTabCommand);

        // PageHandler.active is static, so the -7 that closes the menu also leaves the flag false
        // for the tests that follow.
        Phone.press(screen, -6);
        assertTrue(PageHandler.active);
        Phone.press(screen, -7);
        assertFalse(PageHandler.active);
    }

    @Test
    public void theStartPageReachedWithKeyZeroHasItsSoftKeysAndTheRightOneShowsTheNextPanel() throws Exception {
        BrowserScreen screen = Phone.start();
        Phone.open(screen, Phone.gateway() + "page2.html");
        // Key '0' returns from a loaded site to the start page, which must then show the same soft
        // keys as at first start: the menu on the left and the next panel on the right.
        Phone.press(screen, '0');
        BrowserWindow window = screen.getActivePage();
        PageView start = window.getCurrentPage();
        assertTrue(window.getLeftCommand() == screen.cmdMenu && window.getRightCommand() == screen.nextTabCommand);
        // The panel index is saved before the right soft key is pressed, so a change proves that
        // the key moved to another panel.
        byte tab = start.selectedTab;
        Phone.press(screen, -7);
        assertTrue(start.selectedTab != tab);
    }

    @Test
    public void aNewPhoneAsksForItsKeyboardAtTheFirstKeyAndARestartKeepsTheAnswer() throws Exception {
        BrowserScreen screen = Phone.start();
        Capabilities.setKeyboardType(-1); // as on a new phone (Phone.start answers for the tests' phone)
        // With the type unset, the first key press puts the window in mode 1, where the keyboard
        // is asked for, and the -6 answer is then stored.
        Phone.press(screen, -2);
        assertEquals(1, screen.getActivePage().mode);
        Phone.press(screen, -6); // QWERTY
        // The type is cleared in memory before the restart, so a true supportsTextInput and a mode
        // of 0 after -2 show that the answer came back from storage.
        Capabilities.setKeyboardType(-1);
        screen = Phone.start();
        assertTrue(Capabilities.supportsTextInput());
        Phone.press(screen, -2);
        assertEquals(0, screen.getActivePage().mode);
        // This leaves a known, saved keyboard type for the later tests.
        Capabilities.setKeyboardType(0);
        Capabilities.save();
    }

    @Test
    public void aDragInsideALongDialogScrollsIt() throws Exception {
        BrowserScreen screen = Phone.start();
        // the first touch sets the screen up for touch (TouchController.finishTouch)
        Phone.tap(screen, BrowserScreen.screenWidth / 2, BrowserScreen.clipY + BrowserScreen.loadFlags / 2);
        BrowserWindow window = screen.getActivePage();
        String[] lines = new String[40];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "line " + i;
        }
        window.showDialogText(lines, 1, "long");
        // a drag inside the dialog scrolls it, not the page under it
        int y = BrowserScreen.limit + BrowserScreen.maxRows - 10;
        screen.pointerPressed(20, y);
        screen.pointerDragged(20, y - 30);
        screen.pointerReleased(20, y - 30);
        assertEquals(30, window.dialogPage.targetScrollY);
        // a soft key pressed in the bar's band and dragged onto the dialog is let go
        PageHandler bar = window.getVisibleBar();
        // A press 8 px above footerBounds[1] at x = 5 selects a bar item, and releasing it after a
        // drag onto the dialog must clear that selection.
        screen.pointerPressed(5, BrowserScreen.footerBounds[1] - 8);
        assertNotNull(bar.getSelected());
        Thread.sleep(50);
        screen.pointerDragged(5, y);
        screen.pointerReleased(5, y);
        assertNull(bar.getSelected());
        // a tap on the header under the dialog opens no window list
        Phone.tap(screen, 40, BrowserScreen.barBounds[0] + 2);
        assertFalse(BrowserScreen.isModeMulti());
        Phone.press(screen, -7);
    }

    @Test
    public void savedSettingsAreReadBackByTheNextStart() throws Exception {
        Phone.start();
        // persistSettings must report success and saveAll(true) writes the rest, then the value is
        // flipped back in memory, so only a read-back can make it false after the restart.
        SettingsStore.showImages = false;
        assertTrue(SettingsStore.persistSettings());
        BrowserScreen.saveAll(true);

        SettingsStore.showImages = true;
        Phone.start();
        assertFalse(SettingsStore.showImages);
        // This restores the default so that the later starts see images switched on.
        SettingsStore.showImages = true;
        SettingsStore.persistSettings();
    }

    @Test
    public void homeKeyShowsTheStartPageAndVisitsAndTheGatewayAreThereAfterARestart() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        // The loop waits up to 100 × 50 ms = 5 s for at least two search engines to arrive,
        // because selectIndex(1) needs a second entry.
        for (int i = 0; i < 100 && screen.getMenu().searchEngines.size() < 2; i++) {
            Thread.sleep(50);
        }
        screen.getMenu().selectIndex(1);
        Phone.open(screen, site + "page2.html");
        Phone.press(screen, '0');
        assertEquals("ext:startpage", screen.getActivePage().getCurrentPage().url);

        // The proxy and the visits are cleared in memory after saving, so the asserts after the
        // restart prove that both came back from storage, along with the selected engine's page2
        // template.
        String gateway = BrowserScreen.proxy;
        BrowserScreen.saveAll(true);
        SettingsStore.visitedPages.removeAllElements();
        BrowserScreen.proxy = "";
        screen = Phone.start();
        assertEquals(gateway, BrowserScreen.proxy);
        assertEquals(site + "page2.html?q=%s", screen.getMenu().getSelectedText());
        assertEquals(site + "page2.html", ((Bookmark) SettingsStore.visitedPages.lastElement()).url);
    }

    @Test
    public void aSlowPageShowsItsLoadProgressAtTheFootOfThePageArea() throws Exception {
        BrowserScreen screen = Phone.start();
        String site = Phone.gateway();
        BrowserWindow window = screen.getActivePage();
        screen.openUrl(site + "slow");
        // The loop polls up to 60 × 50 ms = 3 s for progress strictly between 10 and 100, that is,
        // mid-load, since the slow answer is sent in ten parts over four seconds.
        for (int i = 0; i < 60 && (window.progress <= 10 || window.progress >= 100); i++) {
            Thread.sleep(50);
        }
        assertTrue(window.progress > 10 && window.progress < 100);
        window.updateProgress(); // as the page reading does, every 32 records
        javax.microedition.lcdui.Image frame = Phone.frame(screen);
        int[] pixel = new int[1];
        // One pixel is read 2 px above the foot of the clip area, and only its RGB bits are
        // compared because the alpha byte is masked off.
        frame.getRGB(pixel, 0, 1, 0, BrowserScreen.clipY + BrowserScreen.clipHeight - 2, 1, 1);
        assertEquals(0x2F6FBF, pixel[0] & 0xffffff);
        Phone.waitForPage(screen, null);
    }
}

