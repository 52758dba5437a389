/*
 * Display tests for font size, help and feedback, the zoom overview, image zoom, in-page links,
 * animated pictures, copying from page info, network status and bar hiding. Each test starts a
 * screen with Phone.start and fires numbered actions, keys or taps at it. It then checks layout
 * numbers such as contentHeight, topOffset and the scroll positions, or pixels read from a frame
 * that Phone.frame paints. Layout is only current after painting, so any height is read through
 * the helper that paints first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Font size, help and feedback, bars, network status. */
public class ViewTest {

    /** The page's height once the asked-for frames and one more have been painted (painting lays a page out). */
    private static int height(BrowserScreen screen, PageView page) {
        // Without these two steps, contentHeight could still hold the layout from before the
        // change.
        screen.serviceRepaints();
        Phone.frame(screen);
        return page.contentHeight;
    }

    @Test
    public void theFontSwitchLaysThePageOutAgainInTheNextSize() throws Exception {
        BrowserScreen screen = Phone.start();
        // Action 7 shows the help page, as helpAndFeedbackOpenTheirPages checks, and its height
        // serves as the baseline.
        screen.sendAction((byte) 7);
        PageView page = screen.getActivePage().getCurrentPage();
        int first = height(screen, page);
        // Action 34 switches the font size, and each switch must change the height from the one
        // before it while topOffset stays at clipY.
        screen.sendAction((byte) 34);
        int second = height(screen, page);
        assertTrue(second != first);
        // the page sits just under the new bars
        assertEquals(BrowserScreen.clipY, page.topOffset);
        screen.sendAction((byte) 34);
        assertTrue(height(screen, page) != second);
        assertEquals(BrowserScreen.clipY, page.topOffset);
    }

    @Test
    public void helpAndFeedbackOpenTheirPages() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        screen.sendAction((byte) 7);
        assertEquals("ext:lp:lp_help", screen.getActivePage().getCurrentPage().url);
        // The '#' key goes back from help to the start page.
        Phone.press(screen, '#');
        assertEquals("ext:startpage", screen.getActivePage().getCurrentPage().url);

        // feedback opens the report address of the stand-in's config, and again after a restart
        for (int i = 0; i < 100 && UrlSafeManager.reportUrl.length() == 0; i++) {
            Thread.sleep(50);
        }
        // Each round clears reportUrl and calls restoreSettings, so the second round shows that
        // the address survives through the stored settings.
        for (int restart = 0; restart < 2; restart++) {
            PageView old = screen.getActivePage().getCurrentPage();
            screen.sendAction((byte) 95);
            assertEquals(site + "form.html", Phone.waitForPage(screen, old).url);
            UrlSafeManager.reportUrl = "";
            SettingsStore.restoreSettings();
        }

        // the settings page's feedback link opens it in the tab under the settings window, with its keys
        BrowserWindow tab = screen.getActivePage();
        // The ext:feed_back link is focused on the settings page, and FIRE (-5) must load the form
        // in the window that was active before settings opened.
        SettingsTest.focus(screen, SettingsTest.settings(screen), null, "ext:feed_back");
        PageView old = tab.getCurrentPage();
        Phone.press(screen, -5);
        assertEquals(site + "form.html", Phone.waitForPage(screen, old).url);
        assertTrue(screen.getActivePage() == tab);
    }

    @Test
    public void theOverviewShowsThePageScaledDownMovesAndComesBack() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView page = Phone.open(screen, Phone.gateway() + "index.html");
        BrowserWindow tab = screen.getActivePage();
        // Action 45 enters the overview at half scale, event -2032 shrinks it to 37 %, and eight
        // dispatches of event 6 move it until nextViewY is positive.
        screen.sendAction((byte) 45);
        assertTrue(page.isZoomView() && page.scale(100) == 50);
        assertEquals(screen.restorePageCommand, tab.getCurrentRightCommand());
        tab.dispatchEventWithResult(-2032, new int[] {0});
        assertEquals(37, page.scale(100));
        for (int i = 0; i < 8; i++) {
            tab.dispatchEventWithResult(6, new int[] {0});
        }
        assertTrue(page.nextViewY > 0);
        // The restore command must bring back full scale and keep a positive scrollY, so the place
        // reached in the overview carries over to the page.
        tab.executeCommand(screen.restorePageCommand);
        assertTrue(!page.isZoomView() && page.scale(100) == 100 && page.scrollY > 0);
    }

    @Test
    public void theZoomListShowsTheFocusedImageLarger() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView page = Phone.open(screen, Phone.gateway() + "index.html");
        // This presses -2 up to 20 times until an image has the focus, with no assert here, so a
        // miss shows up in the menu check below.
        for (int i = 0; i < 20 && page.getImageUrl() == null; i++) {
            Phone.press(screen, -2);
        }
        // the context menu of the loaded picture is the picture menu: it offers the image view (36)
        BrowserWindow tab = screen.getActivePage();
        tab.showContextMenu(-1, -1);
        java.util.Vector items = tab.getPopupMenu().getItems();
        boolean view = false;
        for (int i = 0; i < items.size(); i++) {
            // An item counts only if it has id 36 and is enabled, and the |= keeps the flag set
            // once any item has matched.
            view |= CommandMenu.getId(items.elementAt(i)) == 36 && CommandMenu.isEnabled(items.elementAt(i));
        }
        assertTrue(view);
        screen.sendAction((byte) 36);
        Thread.sleep(300);
        ListScreen list = (ListScreen) screen.display.getCurrent();
        // Index 2 picks 500 %, so the 48 px wide picture becomes 48 × 5 = 240 px, which is the
        // bound in the contentWidth check.
        list.setSelectedIndex(2, true);
        screen.commandAction(list.defaultCommand, list);
        // 500 % of the 48 x 32 picture, wider than the screen: the horizontal scroll bar runs along
        // the view's foot from the screen's left edge, where a phone clips the bar's end cap
        PageView picture = Phone.waitForPage(screen, page);
        assertTrue(picture.contentWidth >= 240);
        screen.requestRepaint(4030);
        javax.microedition.lcdui.Image frame = Phone.frame(screen);
        screen.getActivePage().drawScrollbars(new Graphics2(frame.getGraphics()));
        int foot = picture.topOffset + picture.viewHeight;
        // Two pixels at x = 2 are read, 2 px and 20 px above the view's foot, and they must differ
        // because only the lower one lies on the scroll bar.
        int[] rgb = new int[2];
        frame.getRGB(rgb, 0, 1, 2, foot - 2, 1, 1);
        frame.getRGB(rgb, 1, 1, 2, foot - 20, 1, 1);
        assertTrue(rgb[0] != rgb[1]);
    }

    @Test
    public void anInPageLinkScrollsToItsPlaceWithNoRequest() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView page = Phone.open(screen, Phone.gateway() + "index.html");
        // FIRE on the first link, "#bottom"
        Phone.press(screen, -2);
        Phone.press(screen, -5);
        Thread.sleep(300);
        // The same PageView with a positive scrollY shows that the jump happened inside the page,
        // with no new page loaded.
        assertTrue(screen.getActivePage().getCurrentPage() == page && page.scrollY > 0);
    }

    @Test
    public void theShortcutKeyLinkOpensHelpAtTheConfigsShortcutList() throws Exception {
        Phone.gateway();
        BrowserScreen screen = Phone.start();
        // This waits up to 5 s for the config's shortcut_info text, which the help page needs
        // before the link can scroll to it.
        for (int i = 0; i < 100 && screen.getMenu().textOf("shortcut_info", null) == null; i++) {
            Thread.sleep(50);
        }
        // on the event thread, as a key or tap runs it: a paint then can't lay the page out meanwhile
        final BrowserScreen phone = screen;
        // The one-element array lets the anonymous Runnable report completion, and the loop below
        // waits up to 100 × 20 ms = 2 s for it.
        final boolean[] done = new boolean[1];
        screen.display.callSerially(new Runnable() {
            public void run() {
                phone.openUrl("ext:shortcut_key");
                done[0] = true;
            }
        });
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(20);
        }
        PageView help = screen.getActivePage().getCurrentPage();
        assertEquals("ext:lp:lp_help", help.url);
        assertTrue(help.targetScrollY > 0);
        // the config's shortcut list is in view: its first line is at the scrolled-to place
        LayoutNode[] node = {null};
        int[] index = {-1};
        byte[] data;
        // findNext advances node and index in place over the text nodes (mask 1L) and yields each
        // node's data, so the empty loop body stops at "1 address bar" or at the end.
        while ((data = help.findNext(null, 1L, null, node, index, 1)) != null && !"1 address bar".equals(LayoutNode.getStringAttr(data, help))) {
        }
        // Element 1 of the first focus rect is the node's int box, and its y must fall inside the
        // window that starts at targetScrollY and is viewHeight tall.
        int y = ((int[]) ((Object[]) help.getFocusRects(node[0], index[0]).elementAt(0))[1])[1];
        assertTrue(y + " at " + help.targetScrollY, y >= help.targetScrollY && y < help.targetScrollY + help.viewHeight);
    }

    @Test
    public void anAnimatedPictureMovesOnToItsNextFrame() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView page = Phone.open(screen, Phone.gateway() + "search.html");
        LayoutNode[] node = {null};
        int[] index = {-1};
        // Mask 1L << 3 finds the first node of that kind, and its box places the picture on the
        // page.
        page.findNext(null, 1L << 3, null, node, index, 1);
        int[] box = (int[]) ((Object[]) page.getFocusRects(node[0], index[0]).elementAt(0))[1];
        // moving.gif: its first frame is red at the left, its second green in the next quarter
        int[] pixel = new int[1];
        // The sample point is 18 px right and 8 px down in the box, turned into a screen y by
        // adding topOffset and subtracting scrollY, and up to 50 frames are read 100 ms apart.
        for (int i = 0; i < 50 && (pixel[0] & 0xFFFFFF) != 0x00FF00; i++) {
            javax.microedition.lcdui.Image shot = Phone.frame(screen);
            shot.getRGB(pixel, 0, 1, box[0] + 18, page.topOffset + box[1] + 8 - page.scrollY, 1, 1);
            Thread.sleep(100);
        }
        assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void aTapOnPageInfosCopyLinkCopiesTheAddress() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        // the first touch sets the screen up for touch
        Phone.tap(screen, BrowserScreen.screenWidth / 2, BrowserScreen.clipY + BrowserScreen.loadFlags / 2);
        Phone.alert(screen);
        PageView page = Phone.open(screen, site + "index.html");
        screen.sendAction((byte) 21);
        PageView info = screen.getActivePage().dialogPage;
        LayoutNode[] node = new LayoutNode[1];
        int[] index = new int[] { -1 };
        // Mask 1L << 14 finds the copy-link node in the info dialog, and the tap lands on the
        // centre of its box, shifted by the dialog's topOffset.
        info.findNext(null, 1L << 14, null, node, index, 1);
        int[] box = (int[]) ((Object[]) info.getFocusRects(node[0], index[0]).elementAt(0))[1];
        Phone.tap(screen, box[0] + box[2] / 2, info.topOffset + box[1] + box[3] / 2);
        // The clipboard's first entry must be the address of the page that the info was opened on.
        assertEquals(page.url, SettingsStore.clipboard.elementAt(0));
    }

    @Test
    public void networkStatusOpensAsAMessagePage() throws Exception {
        BrowserScreen screen = Phone.start();
        screen.sendAction((byte) 29);
        PageView shown = screen.getCurrentPage().dialogPage;
        // The dialog's pageAction of ext:msg marks it as a message page.
        assertTrue(shown != null && "ext:msg".equals(shown.pageAction));
    }

    @Test
    public void barsHideAndShowAndTheScreenRelayouts() throws Exception {
        BrowserScreen screen = Phone.start();
        // switchView(true, false) brings up the header with layoutState 4, hideBars drops the
        // state to 0, and showBars restores 4.
        screen.switchView(true, false);
        assertTrue(screen.headerBar.isShown() && screen.layoutState == 4);
        screen.hideBars();
        assertTrue(!screen.headerBar.isShown() && screen.layoutState == 0);
        screen.showBars();
        assertTrue(screen.headerBar.isShown() && screen.layoutState == 4);
        // After a 100 × 100 size change, a paint forces layout at the new size, and the test fails
        // only if that throws.
        screen.sizeChanged(100, 100);
        height(screen, screen.getActivePage().getCurrentPage());
    }
}
