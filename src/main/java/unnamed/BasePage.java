package unnamed;

/**
 * Base of the page handlers (BookmarkPage, FileBrowser, CommandMenu): the screen and window that
 * own the handler, the page it draws into, the left/right commands that BrowserWindow shows while
 * the handler is active, and its options menu.
 */
public class BasePage {
    public BrowserScreen screen;

    public BrowserWindow window;

    public PageView page;

    public MenuItem leftCommand;

    public MenuItem rightCommand;

    /** The options menu that BrowserWindow opens for this handler. */
    public CommandMenu commandMenu;

    public BasePage(BrowserScreen screen, BrowserWindow window) {
        this.screen = screen;
        this.window = window;
    }

    /** Binds the handler to the page that it draws into. */
    public void attach(PageView page) {
        this.page = page;
    }

    public void setCommands(MenuItem left, MenuItem right) {
        this.leftCommand = left;
        this.rightCommand = right;
    }

    /** The window the handler works in: its own, else the screen's active one. */
    private BrowserWindow owner() {
        if (this.window != null) {
            return this.window;
        }
        return this.screen != null ? this.screen.getActivePage() : null;
    }

    /** A handler draws into its page, so the page stays visible under it. */
    public boolean isVisible() {
        return true;
    }

    /** No popup of its own by default. */
    public boolean hasPopup() {
        return false;
    }

    public void closePopup() {
    }

    /** No actions of its own by default. */
    public void handleAction(byte action, Object data) {
    }

    /** An open command menu takes the key; otherwise the page does (soft keys, scrolling). */
    public void handleKey(int keyCode, int[] flags) {
        BrowserWindow w = this.owner();
        if (w == null) {
            return;
        }
        CommandMenu menu = w.getCommandMenu();
        if (menu != null && menu.isShown()) {
            w.handleMenuKey(menu, keyCode);
            return;
        }
        if (w.getPopupMenu() != null && w.getPopupMenu().isShown()) {
            w.handleMenuKey(w.getPopupMenu(), keyCode);
            return;
        }
        w.dispatchToPage(keyCode, 0, flags);
    }

    /** The window's own handling of the command (menu, options, close ...). */
    public void onCommand(MenuItem command) {
        BrowserWindow w = this.owner();
        if (w != null && command != null) {
            w.onCommand(command);
        }
    }
}
