/*
 * Tests that drive the browser through the Phone helpers and check the static fields and record
 * stores of SettingsStore, often by calling Phone.start again to read saved settings back. The
 * settings helpers open the settings page with action 6, move the focus down until a named control
 * or link is focused, and read a form field by name. SettingsStore fields are static and the
 * record stores outlive a test, so each test sets the values it asserts on first. The theme test
 * frees slots 2 to 4 in a finally block so that later tests still see only the two bundled themes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void bundledThemeGivesColoursAndUsingTheOtherThemeChangesThemAndIsKept() throws Exception {
        BrowserScreen screen = Phone.start();
        // Action 15 with argument "0" selects theme 0, which must give 0xffffff at index 247 of
        // themeColors and a different colour at index 141.
        screen.handleAction((byte) 15, (byte) -128, "0");
        assertEquals(0xffffff, SettingsStore.themeColors[247]);
        assertTrue(SettingsStore.themeColors[141] != SettingsStore.themeColors[247]);

        // Selecting theme 1 must set activeTheme and change the colour at index 247. That colour
        // is kept so the restart below can be checked against it.
        screen.handleAction((byte) 15, (byte) -128, "1");
        assertEquals(1, SettingsStore.activeTheme);
        int page = SettingsStore.themeColors[247];
        assertTrue(page != 0xffffff);

        // After this restart, activeTheme and the colours must come from storage, not from the
        // defaults.
        Phone.start();
        assertEquals(1, SettingsStore.activeTheme);
        assertEquals(page, SettingsStore.themeColors[247]);
        // Action 53 goes through WebClient.screen, not the local screen, which came from the first
        // start. It must bring back theme 0 and a white backgroundColor.
        cn.uc.application.app.WebClient.screen.sendAction((byte) 53);
        assertEquals(0, SettingsStore.activeTheme);
        assertEquals(0xffffff, BrowserScreen.backgroundColor);
    }

    @Test
    public void clearDataEmptiesOnlyTheTickedRows() throws Exception {
        BrowserScreen screen = Phone.start();
        // Seeds one visited page and one typed address, so both rows have something to lose.
        Bookmark visited = new Bookmark();
        visited.url = "http://127.0.0.1/a";
        SettingsStore.visitedPages.addElement(visited);
        SettingsStore.typedUrls.addElement("typed");
        // ext:clear_data: after the confirmation the page of ticks (the last choice: the input
        // and the visited history); the visited pages' row unticked
        java.util.Arrays.fill(SettingsStore.sectionEnabled, false);
        // Only rows 1 and 2 are ticked, so the clear touches at most those two sections.
        SettingsStore.sectionEnabled[1] = SettingsStore.sectionEnabled[2] = true;
        screen.openUrl("ext:clear_data");
        Phone.press(screen, -6);
        PageView page = screen.getActivePage().getCurrentPage();
        // Unticks the visited pages' row before the final press submits. As a result the visited
        // list keeps its one entry and only the typed list is emptied.
        focus(screen, page, "ext:access_history", null);
        Phone.press(screen, -5);
        Phone.press(screen, -6);
        assertEquals(1, SettingsStore.visitedPages.size());
        assertEquals(0, SettingsStore.typedUrls.size());
    }

    @Test
    public void theAnswerToClearingTheGatewaysCookiesShowsUnderTheSettingsAndHashLeavesIt() throws Exception {
        Phone.gateway();
        BrowserScreen screen = Phone.start();
        BrowserWindow tab = screen.getActivePage();
        PageView start = tab.getCurrentPage();
        settings(screen);
        java.util.Arrays.fill(SettingsStore.sectionEnabled, false);
        // Only row 4 is ticked, and the settings page is already open so the answer lands under
        // it.
        SettingsStore.sectionEnabled[4] = true;
        screen.openUrl("ext:clear_data");
        Phone.press(screen, -6);
        Phone.press(screen, -6);
        Phone.alert(screen);
        // Polls for at most 100 × 50 ms, about 5 s, until the tab has a new page and no task is
        // running. A timeout does not fail here; the assertion below catches it.
        for (int i = 0; i < 100 && (tab.getCurrentPage() == start || tab.hasActiveTask()); i++) {
            Thread.sleep(50);
        }
        // the settings form's right key closes it over the answer, whose keys work
        Phone.press(screen, -7);
        assertTrue(screen.getActivePage() == tab && tab.getCurrentPage() != start);
        // '#' must go back from the answer to the page that was current before the clear.
        Phone.press(screen, '#');
        assertEquals(start, tab.getCurrentPage());
    }

    /** Moves the focus down until it is on the control named name or the link to url. */
    static void focus(BrowserScreen screen, PageView page, String name, String url) {
        // Presses at most 80 times, then fails. Because && binds tighter than ||, a match is
        // either a focused control whose name equals name, or a record whose link equals url.
        // Callers pass null for the criterion they don't use. The error text joins both, so the
        // unused one prints as "null".
        for (int i = 0; i < 80; i++) {
            byte[] rec = page.getRecord();
            int ctl = PageView.controlIndexOf(rec);
            if (ctl >= 0 && name != null && name.equals(page.getValues()[0][ctl]) || url != null && url.equals(page.urlOf(rec))) {
                return;
            }
            Phone.press(screen, -2);
        }
        throw new AssertionError("not found: " + name + url);
    }

    private static String param(PageView page, String name) {
        String[][] p = page.getParams();
        return PageFactory.findField(p[0], p[1], name);
    }

    /** Opens the settings page (action 6) and returns it. */
    static PageView settings(BrowserScreen screen) {
        screen.sendAction((byte) 6);
        // Returns the active page of the new active window, that is, the form itself rather than
        // the tab's page.
        return screen.getActivePage().getActivePage();
    }

    private static void leftKey(BrowserScreen screen) {
        BrowserWindow window = screen.getActivePage();
        // Runs the window's left command directly instead of pressing a key.
        window.executeCommand(window.getLeftCommand());
    }

    @Test
    public void aSettingChangedInTheSettingsFormIsUsedAndReadBackAfterARestart() throws Exception {
        BrowserScreen screen = Phone.start();
        // Starting from textSize 1 and autoLoad true, the form must show "1" for field 33, and the
        // edits below are visible as changes.
        SettingsStore.textSize = 1;
        SettingsStore.autoLoad = true;
        BrowserWindow tab = screen.getActivePage();
        PageView form = settings(screen);
        assertEquals("1", param(form, "33"));
        focus(screen, form, "33", null);
        // Edits field 33, which reads "0" after the restart. The next focus and press toggle field
        // 24, which reads "" with autoLoad false.
        Phone.press(screen, -5);
        Phone.press(screen, -1);
        Phone.press(screen, -5);
        focus(screen, form, "24", null);
        Phone.press(screen, -5);
        leftKey(screen);
        // OK closes the settings window only: the tab and its page stay, so the display modes run.
        assertTrue(screen.getActivePage() == tab && tab.getActivePage() != null);
        // Actions 124 then 123 run with the new text size in effect, which must leave fontId at 0.
        screen.sendAction((byte) 124);
        screen.sendAction((byte) 123);
        assertEquals(0, BrowserScreen.fontId);

        ByteUtil.fontId = 1; // a new process starts with the default font
        screen = Phone.start();
        // After the restart, text size, font and autoLoad must all match what the form saved.
        assertEquals(0, SettingsStore.textSize);
        assertEquals(0, BrowserScreen.fontId);
        assertEquals(false, SettingsStore.autoLoad);
        form = settings(screen);
        assertEquals("0", param(form, "33"));
        assertEquals("", param(form, "24"));
    }

    @Test
    public void theFirstStartAfterAnUpdateTakesTheSettingsFromTheOldVersionsStore() throws Exception {
        // the config's answer saves the settings: it comes before the old store is laid out
        Phone.startWithConfig();
        // The settings are first saved with textSize 0, so the record can be copied out below.
        SettingsStore.textSize = 0;
        SettingsStore.persistSettings();
        // the old version kept them in a store of their own; the shared record has no entry yet
        byte[] old = Codec.encode(SettingsStore.loadRecord((byte) 0), Codec.key);
        SettingsStore.deleteRecord((byte) 0);
        RecordStore store = RecordStore.openRecordStore(SettingsStore.storeNames[0], true);
        store.addRecord(old, 0, old.length);
        store.closeRecordStore();
        // With 1 in memory, reading 0 after the restart proves the value came from the old store.
        // The old store must then be gone from the list.
        SettingsStore.textSize = 1;
        Phone.start();
        assertEquals(0, SettingsStore.textSize);
        assertTrue(!Arrays.asList(RecordStore.listRecordStores()).contains(SettingsStore.storeNames[0]));
    }

    @Test
    public void resetToDefaultsFromTheSettingsPageRestoresTheDefaultsAndSavesThem() throws Exception {
        BrowserScreen screen = Phone.start();
        // Non-default values are saved, so a restart without the reset would read them back.
        SettingsStore.textSize = 0;
        SettingsStore.homePage = "http://127.0.0.1/home";
        SettingsStore.saveAfterReset();
        PageView form = settings(screen);
        focus(screen, form, null, "ext:reset_default");
        Phone.press(screen, -5);
        // The left command confirms the reset. textSize returns to 1 at once and, after the
        // restart, homePage must read as "".
        leftKey(screen);
        assertEquals(1, SettingsStore.textSize);
        Phone.start();
        assertEquals(1, SettingsStore.textSize);
        assertEquals("", SettingsStore.homePage);
    }

    @Test
    public void aThemeWithABadHeaderOrWithNoFreeSlotIsRefusedWithItsAlert() throws Exception {
        BrowserScreen screen = Phone.start();
        BrowserWindow ui = cn.uc.application.app.WebClient.ui;
        byte[] theme = ByteUtil.readFile("/1.uct", cn.uc.application.app.WebClient.context);
        byte[] bad = (byte[]) theme.clone();
        // Zeroing byte 3 of a copy of the bundled theme must make saveThemeSlot return -2 and use
        // no slot. The dialog must show string 108, a full-width comma, then string 54.
        bad[3] = 0;
        int used = SettingsStore.getUsedSlots();
        assertEquals(-2, SettingsStore.saveThemeSlot(bad, "bad.uct"));
        assertEquals(used, SettingsStore.getUsedSlots());
        assertEquals(Strings.get(108) + "\uFF0C" + Strings.get(54), ui.dialogPage.getTextList().get(0));
        // The right command dismisses the alert before the next save.
        ui.executeCommand(ui.getRightCommand());
        try {
            // Each accepted save returns its slot index, at least 2, until 5 slots are used. The
            // next save must return -3 with string 50 in the alert.
            while (SettingsStore.getUsedSlots() < 5) {
                assertTrue(SettingsStore.saveThemeSlot(theme, "t.uct") >= 2);
            }
            assertEquals(-3, SettingsStore.saveThemeSlot(theme, "t.uct"));
            assertEquals(Strings.get(108) + "\uFF0C" + Strings.get(50), ui.dialogPage.getTextList().get(0));
            ui.executeCommand(ui.getRightCommand());
            for (int i = 2; i < 5; i++) {
                // Action 16 with the slot number, confirmed by the left command, frees slots 2 to
                // 4, leaving the 2 bundled ones.
                screen.handleAction((byte) 16, (byte) -128, String.valueOf(i));
                leftKey(screen);
            }
            assertEquals(2, SettingsStore.getUsedSlots());
        } finally {
            for (int i = 2; i < 5; i++) {
                SettingsStore.cleanupSlot(i); // the other tests count on the two bundled themes only
            }
        }
    }

    @Test
    public void theSettingsPageIsLaidOutAndItsThemeLinkOpensAPageThatTheRightKeyCloses() throws Exception {
        BrowserScreen screen = Phone.start();
        BrowserWindow tab = screen.getActivePage();
        PageView form = settings(screen);
        // A frame must lay out the form with a positive view size.
        Phone.frame(screen);
        assertTrue(form.viewWidth > 0 && form.viewHeight > 0);
        focus(screen, form, null, "ext:manager_theme");
        Phone.press(screen, -5);
        BrowserWindow themes = screen.getActivePage();
        // The theme link opens a new window, not the tab, and its right command is cmdExit.
        assertTrue(themes != tab && themes.getRightCommand() == screen.cmdExit);
        // using the other theme shows it in use in the list at once: the first one gets its link
        String used = String.valueOf(SettingsStore.activeTheme);
        // 1 - activeTheme picks the other of themes 0 and 1. After it is used, the previously used
        // theme must have gained a use link, or focus fails.
        focus(screen, themes.getActivePage(), null, "ext:use_theme:" + (1 - SettingsStore.activeTheme));
        Phone.press(screen, -5);
        focus(screen, themes.getActivePage(), null, "ext:use_theme:" + used);
        Phone.press(screen, -7);
        // The right key must return to the tab without destroying the screen.
        assertTrue(screen.getActivePage() == tab && !screen.destroyed);
        // Puts back the theme that was in use, for the tests that follow.
        screen.handleAction((byte) 15, (byte) -128, used);
    }

    @Test
    public void resetLeavesTheSettingsFormWithTheDefaultsAndForgetsTheVisitedPagesAndTheTypedAddresses() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView old = screen.getActivePage().getCurrentPage();
        screen.getBrowser().loadAddress(Phone.gateway() + "page2.html", 0);
        // Waits until a page other than old is shown. The load must leave entries in both the
        // visited and typed lists.
        Phone.waitForPage(screen, old);
        assertTrue(SettingsStore.visitedPages.size() > 0 && SettingsStore.typedUrls.size() > 0);
        // textSize 0 differs from the default, so the form's "1" after action 99 shows the reset.
        SettingsStore.textSize = 0;
        screen.sendAction((byte) 99);
        // Action 99 must raise an alert with string 91 and empty both lists.
        assertEquals(Strings.get(91), Phone.alert(screen));
        assertTrue(SettingsStore.visitedPages.isEmpty() && SettingsStore.typedUrls.isEmpty());
        String[][] p = screen.getActivePage().getActivePage().getParams();
        assertEquals("1", PageFactory.findField(p[0], p[1], "33"));
    }
}
