package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

    /** The menu bar's last item: the menu of all jobs. */
    private static CommandMenu allJobs(BrowserScreen screen) {
        Phone.press(screen, -6);
        for (int i = 0; i < 4; i++) {
            Phone.press(screen, -4);
        }
        Phone.press(screen, -5);
        return screen.getActivePage().getCommandMenu();
    }

    /** Up twice from the first item is the view submenu (above exit); FIRE opens it and the keys go down to item n. */
    private static CommandMenu viewItem(BrowserScreen screen, int n) {
        CommandMenu menu = allJobs(screen);
        Phone.press(screen, -1);
        Phone.press(screen, -1);
        Phone.press(screen, -5);
        for (int i = 0; i < n; i++) {
            Phone.press(screen, -2);
        }
        return menu.getSubMenu();
    }

    @Test
    public void aLayoutModeAndAShadeLevelChosenInTheViewMenuAreGreyedAndKeptAcrossARestart() throws Exception {
        BrowserScreen screen = Phone.start();
        // history is labelled with its page's title
        assertEquals(Strings.get(44), ((Object[]) allJobs(screen).getItem(3))[2]);
        Phone.press(screen, -7);
        // the view submenu: layout modes 58, 57, 56, display modes 67, 68, shade levels 75 to 79
        viewItem(screen, 2);
        Phone.press(screen, -5);
        assertEquals(2, SettingsStore.layoutMode);
        viewItem(screen, 6);
        Phone.press(screen, -5);
        assertEquals(1, SettingsStore.shadeLevel);

        SettingsStore.layoutMode = 3;
        SettingsStore.shadeLevel = 0;
        screen = Phone.start();
        assertEquals(2, SettingsStore.layoutMode);
        assertEquals(1, SettingsStore.shadeLevel);
        CommandMenu view = viewItem(screen, 0);
        assertTrue(CommandMenu.isEnabled(view.getItem(0)));
        assertFalse(CommandMenu.isEnabled(view.getItem(2)));
        assertFalse(CommandMenu.isEnabled(view.getItem(6)));
    }

    @Test
    public void aFirstTapOnTheOpenMenuBarLeavesSoftKeysThatWork() throws Exception {
        BrowserScreen screen = Phone.start();
        Phone.press(screen, -6);
        // the bar's last item, the menu of all jobs; the first release also sets the screen up for touch
        Phone.tap(screen, BrowserScreen.screenWidth - 12, BrowserScreen.footerBounds[1] - 8);
        BrowserWindow window = screen.getActivePage();
        assertTrue(window.isMenuShown());
        Phone.press(screen, -7);
        assertTrue(window.getLeftCommand() == screen.cmdMenu && window.getRightCommand() == screen.nextTabCommand);
        // a soft key pressed in the bar's band and dragged out of it is let go, and the release runs nothing
        PageHandler bar = window.getVisibleBar();
        screen.pointerPressed(5, BrowserScreen.footerBounds[1] - 8);
        assertNotNull(bar.getSelected());
        // a move within 40 ms of the last is dropped
        Thread.sleep(50);
        screen.pointerDragged(5, BrowserScreen.clipY + 20);
        assertNull(bar.getSelected());
        screen.pointerReleased(5, BrowserScreen.clipY + 20);
        assertFalse(window.isMenuShown());
        // and so is one moved in one move straight into the header row
        screen.pointerPressed(5, BrowserScreen.footerBounds[1] - 8);
        assertNotNull(bar.getSelected());
        Thread.sleep(50);
        screen.pointerDragged(5, BrowserScreen.barBounds[0] + 2);
        assertNull(bar.getSelected());
        screen.pointerReleased(5, BrowserScreen.clipY + 20);
    }

    @Test
    public void aShortcutKeyPressedOverTheMenuBarClosesItAndRunsItsJob() throws Exception {
        BrowserScreen screen = Phone.start();
        Phone.press(screen, -6);
        assertTrue(BrowserScreen.isPageReady(screen.footerBar));
        // 7: the favourites
        Phone.press(screen, '7');
        assertFalse(BrowserScreen.isPageReady(screen.footerBar));
        assertEquals("ext:lp:lp_favor", screen.getActivePage().getActivePage().url);
    }
}
