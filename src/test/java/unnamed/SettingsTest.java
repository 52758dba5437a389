package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void bundledThemeGivesColoursAndUsingTheOtherThemeChangesThemAndIsKept() throws Exception {
        BrowserScreen screen = Phone.start();
        screen.handleAction((byte) 15, (byte) -128, "0");
        assertEquals(0xffffff, SettingsStore.settingsInts[247]);
        assertTrue(SettingsStore.settingsInts[141] != SettingsStore.settingsInts[247]);

        screen.handleAction((byte) 15, (byte) -128, "1");
        assertEquals(1, SettingsStore.displayMode);
        int page = SettingsStore.settingsInts[247];
        assertTrue(page != 0xffffff);

        Phone.start();
        assertEquals(1, SettingsStore.displayMode);
        assertEquals(page, SettingsStore.settingsInts[247]);
        cn.uc.application.app.WebClient.screen.sendAction((byte) 53);
        assertEquals(0, SettingsStore.displayMode);
        assertEquals(0xffffff, BrowserScreen.backgroundColor);
    }

    @Test
    public void clearDataEmptiesTheVisitedHistoryOnlyWhenItsRowIsTicked() throws Exception {
        BrowserScreen screen = Phone.start();
        Bookmark visited = new Bookmark();
        visited.url = "http://127.0.0.1/a";
        SettingsStore.bookmarks.addElement(visited);
        SettingsStore.recentItems.addElement("typed");
        screen.clearSelected(new boolean[] {false, false, true, false, false, false});
        assertEquals(0, SettingsStore.bookmarks.size());
        assertEquals(1, SettingsStore.recentItems.size());
        screen.clearSelected(new boolean[] {false, true, false, false, false, false});
        assertEquals(0, SettingsStore.recentItems.size());
    }

    @Test
    public void resetRestoresTheDefaults() throws Exception {
        Phone.start();
        SettingsStore.textSize = 0;
        SettingsStore.colorScheme = 0;
        SettingsStore.resetDefaults();
        assertEquals(1, SettingsStore.textSize);
        assertEquals(3, SettingsStore.colorScheme);
    }
}
