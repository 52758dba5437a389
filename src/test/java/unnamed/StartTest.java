package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startPageHoldsThePanelsAndTheMenuOpensAndClosesByKey() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView start = screen.getActivePage().getCurrentPage();
        assertEquals("ext:startpage", start.url);
        assertEquals(3, start.tabs.size());
        assertEquals("ext:lp:lp_navi", ((Object[]) start.tabs.elementAt(0))[0]);
        assertEquals("ext:lp:lp_dw_manager", ((Object[]) start.tabs.elementAt(1))[0]);
        assertEquals("ext:lp:lp_favor", ((Object[]) start.tabs.elementAt(2))[0]);

        Phone.press(screen, -6);
        assertTrue(PageHandler.active);
        Phone.press(screen, -7);
        assertFalse(PageHandler.active);
    }

    @Test
    public void savedSettingsAreReadBackByTheNextStart() throws Exception {
        Phone.start();
        SettingsStore.showImages = false;
        assertTrue(SettingsStore.persistSettings());
        BrowserScreen.saveAll(true);

        SettingsStore.showImages = true;
        Phone.start();
        assertFalse(SettingsStore.showImages);
        SettingsStore.showImages = true;
        SettingsStore.persistSettings();
    }
}
