package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OpenPageTest {

    /**
     * Joins every entry of the page's text list, each followed by a newline, so one indexOf can
     * search all of the page's text; an empty list gives "".
     */
    private static String texts(PageView page) {
        StringList list = page.getTextList();
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < list.count; i++) {
            all.append(list.get(i)).append('\n');
        }
        return all.toString();
    }

    @Test
    public void opensAPageFollowsALinkAndGoesBack() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        PageView first = Phone.open(screen, site + "index.html");
        assertEquals("Sample site", first.getTitle());
        assertTrue(texts(first).indexOf("The second page") >= 0);

        // String.valueOf turns a null link address into "null", so endsWith cannot throw while no
        // link has focus; after 12 presses the loop gives up, and the next assertion catches that.
        for (int i = 0; i < 12 && !String.valueOf(first.getLinkUrl()).endsWith("page2.html"); i++) {
            Phone.press(screen, -2);
        }
        assertEquals(site + "page2.html", first.getLinkUrl());
        Phone.press(screen, -5);
        PageView second = Phone.waitForPage(screen, first);
        assertEquals(site + "page2.html", second.url);

        // Action 12 must bring back the very same PageView object, not a new load of index.html,
        // which is what assertSame checks.
        screen.sendAction((byte) 12);
        assertSame(first, Phone.waitForPage(screen, second));
    }

    @Test
    public void aLinkFollowedWhileAnotherPageLoadsGivesItsPage() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        PageView page = Phone.open(screen, site + "page2.html");
        for (int i = 0; i < 12 && !String.valueOf(page.getLinkUrl()).endsWith("index.html"); i++) {
            Phone.press(screen, -2);
        }
        BrowserWindow window = screen.getActivePage();
        // The slow load starts first; the loop then waits up to 60 × 50 ms = 3 s for its progress
        // to pass 10, so the FIRE below comes while that load is still running.
        screen.openUrl(site + "slow");
        for (int i = 0; i < 60 && window.progress <= 10; i++) {
            Thread.sleep(50);
        }
        Phone.press(screen, -5);
        // The link pressed during the slow load must win: the page that ends up shown is
        // index.html.
        assertEquals(site + "index.html", Phone.waitForPage(screen, page).url);
    }

    @Test
    public void backPressedWithALinkIsIgnoredWhileTheLinkLoadsAndNoPageLeavesTheBackList() throws Exception {
        String site = Phone.gateway();
        final BrowserScreen screen = Phone.start();
        // form.html comes first so that page2.html has a page behind it in the back list.
        Phone.open(screen, site + "form.html");
        PageView page = Phone.open(screen, site + "page2.html");
        for (int i = 0; i < 12 && !String.valueOf(page.getLinkUrl()).endsWith("index.html"); i++) {
            Phone.press(screen, -2);
        }
        // FIRE and # in one turn of the event thread, as keys come that waited behind a Stop; the
        // link's thread may or may not have run by the #, so the pair goes five times
        for (int round = 0; round < 5; round++) {
            screen.display.callSerially(new Runnable() {
                public void run() {
                    screen.keyPressed(-5);
                    screen.keyReleased(-5);
                    screen.keyPressed('#');
                    screen.keyReleased('#');
                }
            });
            // Each round must end on index.html, so the # did not undo the link, and going back
            // must give the same page2 PageView object, so page2 stayed in the back list.
            PageView home = Phone.waitForPage(screen, page);
            assertEquals(site + "index.html", home.url);
            screen.sendAction((byte) 12);
            assertSame(page, Phone.waitForPage(screen, home));
        }
    }

    @Test
    public void aQuestionLinkWithAnExtraPartAsksAndItsFirstButtonLoadsItsPage() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        // on the prompt page (action 54): the gateway answers its address t:cp: with page2.html
        PageView start = screen.getActivePage().getCurrentPage();
        screen.sendAction((byte) 54);
        PageView page = Phone.waitForPage(screen, start);
        // Up to 40 presses, stopping at the first link whose address starts with ext:cf:.
        for (int i = 0; i < 40 && !String.valueOf(page.getLinkUrl()).startsWith("ext:cf:"); i++) {
            Phone.press(screen, -2);
        }
        // the gateway makes the first target and the default absolute and leaves the empty second target empty
        assertEquals("ext:cf:Which?`Form:" + site + "form.html`Search:`chosenext:cf:" + site + "search.html", page.getLinkUrl());
        // FIRE on the question link is expected to put the window in mode 1; the left soft key
        // (-6) then takes the first button, whose target is form.html.
        Phone.press(screen, -5);
        assertEquals(1, screen.getActivePage().mode);
        Phone.press(screen, -6);
        assertEquals(site + "form.html", Phone.waitForPage(screen, page).url);
    }

    @Test
    public void reloadLoadsThePageAgainInItsPlace() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        PageView page = Phone.open(screen, site + "cookies");
        // The first load reads "cookie: 1"; after the '3' key the loop waits up to 100 × 50 ms = 5
        // s for "cookie: 2".
        assertTrue(texts(page).indexOf("cookie: 1") >= 0);
        Phone.press(screen, '3');
        for (int i = 0; i < 100 && texts(page).indexOf("cookie: 2") < 0; i++) {
            Thread.sleep(50);
        }
        // The reload refills the same PageView in place: it stays current and its old text is
        // gone.
        assertSame(page, screen.getActivePage().getCurrentPage());
        assertEquals(-1, texts(page).indexOf("cookie: 1"));
        assertTrue(texts(page).indexOf("cookie: 2") >= 0);
    }

    @Test
    public void theHistoryPageListsTheVisitedPagesNewestFirst() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        Phone.open(screen, site + "index.html");
        Phone.open(screen, site + "page2.html");
        screen.sendAction((byte) 8);
        PageView history = screen.getActivePage().getCurrentPage();
        // Action 8 shows the history page under this address.
        assertEquals("ext:lp:lp_history", history.url);
        String texts = texts(history);
        assertTrue(texts.indexOf("Second page") >= 0);
        // Newest first: page2's title "Second page" comes before index's "Sample site".
        assertTrue(texts.indexOf("Second page") < texts.indexOf("Sample site"));
    }

    @Test
    public void emptyAndMalformedAddressesAreRefused() throws Exception {
        Phone.gateway();
        BrowserScreen screen = Phone.start();
        PageView before = screen.getActivePage().getCurrentPage();
        Lock bar = Lock.getInstance();
        // The bar gets an empty address and select(2); neither that nor the space in the host
        // below may start a task or replace the current page.
        bar.showUrl("", (byte) 1);
        bar.select(2);
        screen.openUrl("http://bad host/");
        assertFalse(screen.getActivePage().hasActiveTask());
        assertSame(before, screen.getActivePage().getCurrentPage());
        // select(6) is the call SelectTest shows leaving the bar inactive; here it puts the bar
        // away.
        bar.select(6);
    }

    @Test
    public void anUnreachablePageShowsTheGatewaysErrorPage() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        PageView page = Phone.open(screen, site + "missing.html");
        assertEquals(site + "missing.html", page.url);
        assertTrue(texts(page).length() > 0);
    }

    @Test
    public void anAddressTypedInTheBarLoadsOnFireThoughThePhonePaintsBeforeTheRelease() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        PageView before = screen.getActivePage().getCurrentPage();
        BrowserScreen.lastTypedUrl = site.substring("http://".length()) + "page2.htm";
        Phone.press(screen, '1');
        for (int i = 0; i < 3; i++) {
            Phone.press(screen, '5');
        }
        // FIRE is held across a frame, as a phone paints between a key's press and its release.
        screen.keyPressed(-5);
        // the held key is replayed once at the end of the paint, which must not paint again itself
        long start = System.currentTimeMillis();
        Phone.frame(screen);
        // The frame must return within 5 s, so the replayed key did not start another paint.
        assertTrue(System.currentTimeMillis() - start < 5000);
        screen.keyReleased(-5);
        PageView page = Phone.waitForPage(screen, before);
        assertEquals(site + "page2.html", page.url);
    }

    @Test
    public void theBarsOkKeyLoadsThePageAndIsNotReplayedToItAsTheMenuKey() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        PageView before = screen.getActivePage().getCurrentPage();
        BrowserScreen.lastTypedUrl = site + "page2.html";
        Phone.press(screen, '1');
        // The bar's OK is the left soft key (-6), the same key a page uses for its menu; a frame
        // falls between press and release.
        screen.keyPressed(-6);
        Phone.frame(screen);
        screen.keyReleased(-6);
        assertEquals(site + "page2.html", Phone.waitForPage(screen, before).url);
        // The release did not reach the new page as its Menu key, so the page's menu is not
        // active.
        assertFalse(PageHandler.active);
    }
}
