package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void aMenuItemChosenByKeysRunsItsAction() throws Exception {
        BrowserScreen screen = Phone.start();
        // Menu soft key: the menu bar; right to its last item, the window's menu, FIRE opens it
        Phone.press(screen, -6);
        for (int i = 0; i < 4; i++) {
            Phone.press(screen, -4);
        }
        Phone.press(screen, -5);
        CommandMenu menu = screen.getActivePage().getCommandMenu();
        assertTrue(menu.isShown());
        // down to the new window item, labelled as addMenuItems labels it, and FIRE
        for (int i = 0; i < 4; i++) {
            Phone.press(screen, -2);
        }
        assertEquals(Strings.get(280), ((Object[]) menu.getSelected())[2]);
        Phone.press(screen, -5);
        assertEquals(2, screen.tabs.size());
    }

    @Test
    public void resetLeavesTheSettingsFormWithTheDefaults() throws Exception {
        BrowserScreen screen = Phone.start();
        SettingsStore.textSize = 0;
        screen.sendAction((byte) 99);
        Phone.alert(screen);
        String[][] p = screen.getActivePage().getActivePage().getParams();
        assertEquals("1", PageFactory.findField(p[0], p[1], "33"));
    }
}
