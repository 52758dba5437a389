/*
 * Tests the text tools: the clipboard fed by ext:cp: addresses and its list screen, find in page
 * with its match counts and theme colours, selection by keys and by touch copied to the clipboard,
 * and a tap on a link with a swipe back. SettingsStore.clipboard is static and shared between
 * tests, so each test that reads it empties it first. The touch-drag case runs main in a JVM of
 * its own through SpeedDialTest.child and matches its printed line. contrast and luminance compute
 * the W3C ratio from packed 0xRRGGBB colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class SelectTest {

    /**
     * A MenuItem labelled "x" carries only the command id; the source is whatever the display
     * shows at that moment.
     */
    private static void command(BrowserScreen screen, int id) {
        screen.commandAction(new MenuItem("x", (short) id), screen.display.getCurrent());
    }

    private static BrowserScreen start() throws InterruptedException {
        BrowserScreen screen = Phone.start();
        // the selection tool reads the shown page when it is first made
        InputCandidateBar.instance();
        return screen;
    }

    @Test
    public void copyTextPutsTheTextFirstUntilTheClipboardIsFull() throws Exception {
        BrowserScreen screen = start();
        SettingsStore.clipboard.removeAllElements();
        // Each ext:cp: address puts the text after the prefix first in the clipboard, pushing
        // older entries down: one, then two, gives [two, one].
        screen.openUrl("ext:cp:one");
        screen.openUrl("ext:cp:two");
        assertEquals("two", SettingsStore.clipboard.elementAt(0));
        assertEquals("one", SettingsStore.clipboard.elementAt(1));

        // 5000 characters at most in all
        SettingsStore.clipboard.setElementAt(new String(new char[4994]), 1);
        // Worked number: 3 + 4994 = 4997 characters are held, and "three" brings that to 5002,
        // past 5000, so an entry must go and the size stays 2.
        screen.openUrl("ext:cp:three");
        assertEquals(2, SettingsStore.clipboard.size());
        SettingsStore.clipboard.removeAllElements();
    }

    @Test
    public void clipboardListEditsDeletesAndPastesIntoTheTextBox() throws Exception {
        BrowserScreen screen = start();
        // an empty clipboard is not listed: alert 64
        SettingsStore.clipboard.removeAllElements();
        // Action 38 with an empty clipboard shows an Alert instead of the list; Phone.shown waits
        // up to 200 × 25 ms for it.
        screen.sendAction((byte) 38);
        Phone.shown(screen, Alert.class);

        SettingsStore.clipboard.addElement("first");
        SettingsStore.clipboard.addElement("second");
        screen.sendAction((byte) 38);
        List list = (List) Phone.shown(screen, List.class);
        assertEquals(2, list.size());

        // Command 604 edits the entry at index 0 in a TextBox, and 605 saves the edit to both the
        // store and the list's row.
        command(screen, 604);
        ((TextBox) Phone.shown(screen, TextBox.class)).setString("edited");
        command(screen, 605);
        assertEquals("edited", SettingsStore.clipboard.elementAt(0));
        assertEquals("edited", list.getString(0));

        list.setSelectedIndex(1, true);
        // Command 601 deletes the selected entry, index 1, from both the store and the list.
        screen.commandAction(new MenuItem("x", (short) 601), list);
        assertEquals(1, SettingsStore.clipboard.size());
        assertEquals(1, list.size());

        TextBox box = new TextBox("", "ab", 100, 0);
        // A TextBox pushed on the screen's history is what command 600 pastes the selected entry
        // into; only that the text is in it is checked, not where it lands in "ab".
        screen.history.push(box);
        list.setSelectedIndex(0, true);
        screen.commandAction(new MenuItem("x", (short) 600), list);
        assertTrue(box.getString().indexOf("edited") >= 0);

        // clear, as the emulator's command menu runs it (the list back, then the command): it
        // asks, its Cancel goes back to the list, and its OK empties the clipboard
        screen.display.setCurrent(list);
        screen.commandAction(new MenuItem("x", (short) 602), list);
        // The pause gives the event thread time to show the confirmation before its Cancel is
        // sent.
        Thread.sleep(500);
        screen.commandAction(screen.screenCancelCommand, screen.display.getCurrent());
        assertSame(list, Phone.shown(screen, List.class));
        screen.commandAction(new MenuItem("x", (short) 602), list);
        Thread.sleep(500);
        Alert ask = (Alert) screen.display.getCurrent();
        // The confirmation's OK empties the screen's history as well as the clipboard.
        screen.commandAction(screen.clearAllCommand, ask);
        assertTrue(screen.history.isEmpty());
        assertEquals(0, SettingsStore.clipboard.size());
    }

    @Test
    public void findCountsTheMatchesOfThePageAndNoneForAbsentText() throws Exception {
        BrowserScreen screen = start();
        Phone.open(screen, Phone.gateway() + "index.html");
        // Action 35 opens the find bar; each setText searches again at once, so the counts change
        // without any key.
        screen.sendAction((byte) 35);
        Lock bar = Lock.getInstance();
        bar.setText("page");
        TextSearch find = screen.getSession();
        assertTrue(find.getMatchCount() >= 2);
        assertEquals("page", find.getSearchText());
        bar.setText("zebra");
        assertEquals(0, find.getMatchCount());
        bar.select(6);
        assertTrue(!bar.isActive());
        // in both bundled themes the page text reads on both match fills, and both numbers of the counter on the bar
        for (int theme = 1; theme >= 0; theme--) {
            // Action 15 with the theme's index switches themes, 1 and then 0, so the test ends on
            // theme 0.
            screen.handleAction((byte) 15, (byte) -128, String.valueOf(theme));
            int[] c = SettingsStore.themeColors;
            for (int fill = 414; fill <= 415; fill++) {
                // Each of the two fills at 414 and 415 must reach 2.5:1 against the colours at 141
                // and 187.
                assertTrue(contrast(c[fill], c[141]) >= 2.5 && contrast(c[fill], c[187]) >= 2.5);
            }
            assertTrue(c[414] != c[415]);
        }
    }

    /** The W3C contrast ratio of two colours. */
    private static double contrast(int a, int b) {
        // The 0.05 added to each side keeps the ratio finite; black on white gives 1.05 / 0.05 =
        // 21, equal colours give 1.
        double la = luminance(a) + 0.05;
        double lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int rgb) {
        double l = 0;
        double[] weights = {0.0722, 0.7152, 0.2126};
        for (int i = 0; i < 3; i++) {
            // Byte i from the bottom: i = 0 is blue, 1 green, 2 red, weighted 0.0722, 0.7152 and
            // 0.2126; each is the sRGB channel turned linear, so white, with every v = 1, sums to
            // 1.0.
            double v = (rgb >> (8 * i) & 255) / 255.0;
            l += weights[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    @Test
    public void keysSelectTextThatCopyPutsInTheClipboard() throws Exception {
        BrowserScreen screen = start();
        Phone.open(screen, Phone.gateway() + "index.html");
        SettingsStore.clipboard.removeAllElements();
        // Action 89, then FIRE and five down presses, mark text from the top of the page, and
        // action 94 copies it and turns the tool off.
        screen.sendAction((byte) 89);
        Phone.press(screen, -5);
        for (int i = 0; i < 5; i++) {
            Phone.press(screen, -2);
        }
        screen.sendAction((byte) 94);
        String text = (String) SettingsStore.clipboard.elementAt(0);
        assertTrue(text, text.startsWith("Sample site") && text.indexOf("This small site is served on") > 0);
        assertTrue(!InputCandidateBar.instance().isActive());
        // the page's Menu key is back, and Settings opens
        Phone.press(screen, -6);
        assertTrue(PageHandler.active);
        // The right soft key (-7) closes the menu; action 6 then opens Settings, a window with a
        // parent.
        Phone.press(screen, -7);
        screen.sendAction((byte) 6);
        assertTrue(screen.getActivePage().parent != null);
    }

    @Test
    public void aTapOnALinkOpensItAndASwipeGoesBack() throws Exception {
        BrowserScreen screen = start();
        String site = Phone.gateway();
        PageView page = Phone.open(screen, site + "page2.html");
        LayoutNode[] node = {null};
        int[] index = {-1};
        // The first node found for this mask is taken as the link; its first focus rectangle holds
        // x, y, width and height in page coordinates.
        page.findNext(null, 1L << 14, null, node, index, 1);
        int[] box = (int[]) ((Object[]) page.getFocusRects(node[0], index[0]).elementAt(0))[1];
        // Page to screen: add the page's top offset and take away its scroll; the 2 pixels put the
        // tap inside the box.
        int y = page.topOffset + box[1] + 2 - page.scrollY;
        Phone.tap(screen, box[0] + 2, y);
        assertEquals(site + "index.html", Phone.waitForPage(screen, page).url);

        // A drag right by more than half the screen width, sent straight from the test thread, is
        // the swipe; the loop then waits up to 5 s for page2 to be current again.
        screen.pointerPressed(20, 100);
        screen.pointerDragged(30 + BrowserScreen.screenWidth / 2, 100);
        screen.pointerReleased(30 + BrowserScreen.screenWidth / 2, 100);
        for (int i = 0; i < 100 && screen.getActivePage().getCurrentPage() != page; i++) {
            Thread.sleep(50);
        }
        assertEquals(site + "page2.html", url(screen));
    }

    /** The screen point inside the text run of page that reads text, at its left or right end. */
    private static int[] at(PageView page, String text, boolean right) {
        LayoutNode[] node = {null};
        int[] index = {-1};
        byte[] data;
        // The empty loop steps through the runs of text, stopping at the first whose string equals
        // text or when findNext returns null.
        while ((data = page.findNext(null, 1L, null, node, index, 1)) != null && !text.equals(LayoutNode.getStringAttr(data, page))) {
        }
        int[] box = (int[]) ((Object[]) page.getFocusRects(node[0], index[0]).elementAt(0))[1];
        // 2 pixels in from the left or right edge of the run's box and 4 pixels below its top,
        // turned into screen coordinates.
        return new int[] {right ? box[0] + box[2] - 2 : box[0] + 2, page.topOffset + box[1] + 4 - page.scrollY};
    }

    /** Pointer events lean on the emulator's paint queue, which earlier jobs of a JVM can leave waiting: a JVM of its own. */
    @Test
    public void aTouchDraggedSelectionIsCopiedWithItsSpaces() throws Exception {
        String out = SpeedDialTest.child(SelectTest.class, "touch");
        // the release keeps the selection, and the gap between the two runs is a space of the copy
        assertTrue(out, out.indexOf("e bold text]|") >= 0);
    }

    /** The touch job: a selection dragged over "Some bold text" and copied; prints the clipboard. */
    public static void main(String[] args) throws Exception {
        BrowserScreen screen = start();
        PageView page = Phone.open(screen, Phone.gateway() + "page2.html");
        SettingsStore.clipboard.removeAllElements();
        screen.sendAction((byte) 89);
        // Action 89 shows an alert here; Phone.alert dismisses it so the page takes the touches.
        Phone.alert(screen);
        int[] from = at(page, "Some", false);
        int[] to = at(page, "bold text", true);
        screen.pointerPressed(from[0], from[1]);
        // The 60 ms pauses keep each move more than 40 ms after the last, since closer moves are
        // dropped.
        Thread.sleep(60);
        for (int i = 1; i <= 4; i++) {
            // Four equal steps along x on the target row: from 10 to 90 the moves go to 30, 50, 70
            // and 90.
            screen.pointerDragged(from[0] + (to[0] - from[0]) * i / 4, to[1]);
            Thread.sleep(60);
        }
        screen.pointerReleased(to[0], to[1]);
        screen.sendAction((byte) 94);
        // The clipboard prints as a bracketed list, so a last entry ending in "bold text" shows as
        // "bold text]" before the "|" that the parent matches.
        System.out.println("COPIED=" + SettingsStore.clipboard + "|");
        System.out.flush();
        // The output is flushed first, since exit ends this child JVM at once.
        System.exit(0);
    }

    private static String url(BrowserScreen screen) {
        return screen.getActivePage().getCurrentPage().url;
    }
}
