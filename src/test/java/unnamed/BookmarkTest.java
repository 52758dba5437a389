/*
 * Drives the favourites list through a simulated phone, the way a user would: actions sent to the
 * screen, the list menu's choices handed on as action -120, and key codes (-1 up, -2 down, -4
 * right, -5 fire, -6 left soft key, -7 right soft key), each followed by a painted frame. State is
 * checked through BookmarkPage's static entries vector, whose element 0 is the ".." row, so only
 * index 1 onward holds real entries. Several tests restart the client with start() and check that
 * the record store "B" gives the same list back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.uc.application.app.WebClient;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BookmarkTest {

    /** A phone starts the MIDlet in a new VM: the list's once-per-process flags start over too. */
    private static BrowserScreen start() throws Exception {
        // firstUse is a private static flag, so it can only be reset by reflection; if it is left
        // false from an earlier test, a restart in the same JVM would not act like a first start.
        Field first = BookmarkPage.class.getDeclaredField("firstUse");
        first.setAccessible(true);
        first.set(null, Boolean.TRUE);
        BookmarkPage.listed = false;
        BookmarkPage.entries = new Vector();
        // The frame painted after the start lays out the start page before the first key arrives.
        BrowserScreen screen = Phone.start();
        paint(screen);
        return screen;
    }

    /** What the device does between two keys: a frame is painted (and the page laid out). */
    private static void paint(BrowserScreen screen) {
        Phone.frame(screen);
    }

    private static PageView page(BrowserScreen screen) {
        // Painting first lays out any page that the last key or action opened, so the page
        // returned is the one now shown and not the one before it.
        paint(screen);
        return screen.getActivePage().getActivePage();
    }

    /** Opens the favourites (action 4) and empties the list (action 4 of its menu, confirmed). */
    private static PageView emptyFavourites(BrowserScreen screen) {
        screen.sendAction((byte) 4);
        act(screen, 4);
        key(screen, -6);
        // Only the ".." row is left, so every test that calls this begins from an empty list.
        assertEquals(1, BookmarkPage.entries.size());
        return page(screen);
    }

    /** A choice of the list's menu, as CommandMenu(-120) hands it on. */
    private static void act(BrowserScreen screen, int action) {
        screen.handleAction((byte) -120, (byte) action, null);
        paint(screen);
    }

    /** A key as the device takes it: a frame is painted after it. */
    static void key(BrowserScreen screen, int key) {
        Phone.press(screen, key);
        paint(screen);
    }

    /** Fills the open entry form (name n, url v) and confirms it with the left soft key. */
    private static void submit(BrowserScreen screen, String title, String url) {
        // The form's fields are set by name: n is the entry's title and v its address. A null url
        // leaves v untouched, which is how a folder form with no address field gets filled.
        PageView form = page(screen);
        form.setPair(form.getPairs(0), "n", title);
        if (url != null) {
            form.setPair(form.getPairs(0), "v", url);
        }
        key(screen, -6);
    }

    /** Moves the focus down the list until the row of the titled entry is selected. */
    private static BookmarkPage select(BrowserScreen screen, String title) {
        BookmarkPage list = (BookmarkPage) page(screen).handler;
        // The search stops after ten presses, so a missing title fails the assert below instead of
        // looping forever.
        for (int i = 0; i < 10 && (list.selectedEntry() == null || !title.equals(list.selectedEntry().title)); i++) {
            key(screen, -2);
        }
        assertEquals(title, list.selectedEntry().title);
        return list;
    }

    private static String titles() {
        StringBuffer all = new StringBuffer();
        for (int i = 1; i < BookmarkPage.entries.size(); i++) {
            Bookmark b = (Bookmark) BookmarkPage.entries.elementAt(i);
            // Entries inside a folder are shown as parentId/title and top-level entries (parentId
            // -1) as the bare title; for example, A2 inside folder 5 reads "5/A2".
            all.append(b.parentId == -1 ? "" : b.parentId + "/").append(b.title).append(' ');
        }
        return all.toString().trim();
    }

    private static Bookmark find(String title) {
        for (int i = 1; i < BookmarkPage.entries.size(); i++) {
            Bookmark b = (Bookmark) BookmarkPage.entries.elementAt(i);
            if (title.equals(b.title)) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void addsEditsMovesAndDeletesThroughTheListsActions() throws Exception {
        // The folder F and the entries A and B are added in that order, and each step below is
        // checked against the order titles() reports.
        BrowserScreen screen = start();
        emptyFavourites(screen);
        // Action 22 with only a name creates a folder, and the alert string checked next is what
        // the client shows once it has been added.
        act(screen, 22);
        submit(screen, "F", null);
        assertEquals("#34", Phone.alert(WebClient.screen));
        act(screen, 21);
        submit(screen, "A", "http://a/");
        act(screen, 21);
        submit(screen, "B", "http://b/");
        assertEquals("F A B", titles());

        select(screen, "B");
        // Action 13 moves the selected entry one row up, so B goes ahead of A: "F A B" becomes "F
        // B A".
        act(screen, 13);
        assertEquals("F B A", titles());
        select(screen, "B");
        // Action 2 moves the selected entry to the top, ahead of the folder.
        act(screen, 2);
        assertEquals("B F A", titles());

        select(screen, "A");
        // Action 11 opens the edit form for the selected entry, and submitting it replaces both
        // the title and the address.
        act(screen, 11);
        submit(screen, "A2", "http://a2/");
        assertEquals("http://a2/", find("A2").url);

        select(screen, "A2");
        // Action 15 opens the folder chooser; down moves to F, fire picks it, and the left soft
        // key confirms the move.
        act(screen, 15);
        key(screen, -2);
        key(screen, -5);
        key(screen, -6);
        short folder = find("F").id;
        assertEquals("B F " + folder + "/A2", titles());
        // After the move the list shows the folder's contents, so A2 can be selected there.
        assertEquals("A2", select(screen, "A2").selectedEntry().title);
        // Up to the row above A2, then fire, takes the list back to the top level, where B can be
        // selected again.
        key(screen, -1);
        key(screen, -5);

        select(screen, "B");
        // Action 12 deletes the selected entry once the left soft key confirms it.
        act(screen, 12);
        key(screen, -6);
        assertEquals("F " + folder + "/A2", titles());
    }

    @Test
    public void aMoveThatReplacesAnEntryOfTheSameNameIsWhatARestartReadsBack() throws Exception {
        BrowserScreen screen = start();
        emptyFavourites(screen);
        act(screen, 22);
        submit(screen, "F", null);
        moveIntoF(screen, "http://a1/");
        select(screen, "A");
        key(screen, -1);
        key(screen, -5);
        moveIntoF(screen, "http://a2/");
        // the replace prompt's OK
        key(screen, -6);
        // Only one A is left in F, and a restart reads the same list back with the second address
        // kept.
        String moved = find("F").id + "/A";
        assertEquals("F " + moved, titles());
        start();
        assertEquals("F " + moved, titles());
        assertEquals("http://a2/", find("A").url);
    }

    /** Adds A with the url at the top level and moves it into the folder F. */
    private static void moveIntoF(BrowserScreen screen, String url) {
        act(screen, 21);
        submit(screen, "A", url);
        select(screen, "A");
        act(screen, 15);
        key(screen, -2);
        key(screen, -5);
        key(screen, -6);
    }

    @Test
    public void theFolderChooserOpenedFromABottomRowPaintsItsFoldersAtOnce() throws Exception {
        BrowserScreen screen = start();
        emptyFavourites(screen);
        act(screen, 22);
        submit(screen, "F", null);
        // With the folder F and eight entries, E7 is on the last row, so the chooser opens from a
        // bottom row.
        for (int i = 0; i < 8; i++) {
            act(screen, 21);
            submit(screen, "E" + i, "http://e" + i + "/");
        }
        select(screen, "E7");
        // The chooser is opened without the usual paint, so the frame captured next is the first
        // one painted with it open.
        screen.handleAction((byte) -120, (byte) 15, null);
        int[] first = pixels(screen);
        // the same frame painted without the kept picture
        screen.icons[16] = null;
        // Equal pixels show that the chooser's folders are painted from the layout itself and not
        // from the picture kept in icons[16].
        assertArrayEquals(pixels(screen), first);
    }

    @Test
    public void aFormOpenedFromTheListInTabModeEditsItsFieldOnFire() throws Exception {
        BrowserScreen screen = start();
        PageView home = screen.getActivePage().getCurrentPage();
        screen.sendAction((byte) 4);
        // Up is pressed until the start page enters tab mode, at most ten times.
        for (int i = 0; i < 10 && home.tabMode == 0; i++) {
            key(screen, -1);
        }
        act(screen, 22);
        // With the folder form open from the list in tab mode, fire on its field starts the shared
        // text editor.
        key(screen, -5);
        assertTrue(TextEditor.getInstance().isActive());
        key(screen, -5);
    }

    static int[] pixels(BrowserScreen screen) {
        Image frame = Phone.frame(screen);
        int[] rgb = new int[frame.getWidth() * frame.getHeight()];
        // Copies the whole frame in row-major order, using the frame's width as the scan length.
        frame.getRGB(rgb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return rgb;
    }

    @Test
    public void aFirstStartSeedsTheListAndARestartReadsItBack() throws Exception {
        start();
        // The list's record store is deleted after a first start, so the next start finds no store
        // and seeds the list with its two default entries.
        RecordStore.deleteRecordStore("B");
        BrowserScreen screen = start();
        assertEquals("#389 #390", titles());

        screen.sendAction((byte) 4);
        paint(screen);
        act(screen, 21);
        submit(screen, "Kept", "http://kept/");
        String before = titles();
        short id = find("Kept").id;

        screen = start();
        assertEquals(before, titles());
        // The added entry keeps its id across the restart as well as its title and order.
        assertEquals(id, find("Kept").id);
        screen.sendAction((byte) 4);
        select(screen, "Kept");
    }

    @Test
    public void theCurrentPageIsAddedAndUploadThenDownloadGivesTheSameList() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = start();
        emptyFavourites(screen);
        act(screen, 22);
        submit(screen, "F", null);
        Phone.open(screen, site + "page2.html");
        // Action 5 adds the current page to the list, taking its title from the page; the left
        // soft key confirms it.
        screen.sendAction((byte) 5);
        key(screen, -6);
        assertEquals(site + "page2.html", find("Second page").url);
        // The exported entries are kept so that they can be compared with the list after it has
        // been downloaded again.
        String[] sent = BookmarkPage.exportEntries();

        // Opening u:bsu sends the list to the gateway; after the store is deleted and the client
        // restarted, F is gone until u:bsd reads the list back.
        Phone.open(screen, "u:bsu");
        RecordStore.deleteRecordStore("B");
        screen = start();
        assertNull(find("F"));
        Phone.open(screen, "u:bsd");
        assertArrayEquals(sent, BookmarkPage.exportEntries());
        assertNotNull(find("F"));
        // the ".." row read from the gateway has its title, as the stored list's has
        assertEquals(" .. ", ((Bookmark) BookmarkPage.entries.elementAt(0)).title);
    }

    @Test
    public void anEmptyTitleOrUrlAndASecondFolderOfTheSameNameAreRefused() throws Exception {
        BrowserScreen screen = start();
        emptyFavourites(screen);
        act(screen, 21);
        // The empty title is refused with an alert, and the form stays open, so the next submit
        // reuses it without a new action.
        submit(screen, "", "http://x/");
        assertEquals("#26", Phone.alert(WebClient.screen));
        submit(screen, "X", "");
        assertEquals("#26", Phone.alert(WebClient.screen));
        // Neither attempt added an entry, so only the ".." row is there.
        assertEquals(1, BookmarkPage.entries.size());

        act(screen, 22);
        submit(screen, "F", null);
        assertEquals("#34", Phone.alert(WebClient.screen));
        act(screen, 22);
        // A second folder with the same name gets a different alert and is not added.
        submit(screen, "F", null);
        assertEquals("#33", Phone.alert(WebClient.screen));
        assertEquals("F", titles());
    }

    /** Over a web page (no panel tabs) action 4 still shows the start page's favourites. */
    @Test
    public void actionFourShowsTheFavouritesFromALoadedPage() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = start();
        Phone.open(screen, site + "page2.html");
        screen.sendAction((byte) 4);
        // The favourites list must come up even though the active page is a web page and not the
        // start page.
        assertTrue(page(screen).handler instanceof BookmarkPage);
        // the right soft key, the link command that the list leaves to its window, shows the next panel
        Phone.press(screen, -2);
        assertSame(screen.cmdLink, screen.getActivePage().getRightCommand());
        Phone.press(screen, -7);
        assertTrue(page(screen).handler instanceof DownloadStore);
    }

    /** A tap on a row of the panel under the start page's strip opens that row, wherever the keys left the focus. */
    @Test
    public void aTapOnAFavouriteUnderThePanelStripOpensIt() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = start();
        // the first touch sets the screen up for touch (TouchController.finishTouch)
        Phone.tap(screen, 1, BrowserScreen.clipY + 1);
        emptyFavourites(screen);
        act(screen, 21);
        // A and B point at two different gateway pages, so the page that loads shows which row the
        // tap opened.
        submit(screen, "A", site + "page2.html");
        act(screen, 21);
        submit(screen, "B", site + "index.html");
        select(screen, "A");
        PageView list = page(screen);
        // The first focus rectangle of A's row is taken while A has the focus; its int array holds
        // x, y, width and height in list coordinates.
        int[] row = (int[]) ((Object[]) list.getFocusRects(list.focusNode, list.focusIndex).elementAt(0))[1];
        // The focus is moved to B, so the tap must open the row under it and not the focused one.
        select(screen, "B");
        PageView home = screen.getActivePage().getCurrentPage();
        // The row's middle is turned into a screen y: clipY plus loadFlags gives the top of the
        // list area, and scrollY is taken away because the rectangle is measured from the top of
        // the list and not from the visible part.
        int y = BrowserScreen.clipY + BrowserScreen.loadFlags - list.scrollY + row[1] + row[3] / 2;
        Phone.tap(screen, row[0] + row[2] / 2, y);
        // waitForPage returns once a page other than home is current, so this checks that the tap
        // loaded A's address.
        assertEquals(site + "page2.html", Phone.waitForPage(screen, home).url);
    }
}
