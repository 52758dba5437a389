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

    public boolean isVisible() {
        throw new UnsupportedOperationException("BasePage.isVisible");
    }

    public boolean hasPopup() {
        throw new UnsupportedOperationException("BasePage.hasPopup");
    }

    public void closePopup() {
        throw new UnsupportedOperationException("BasePage.closePopup");
    }

    public void handleAction(byte action, Object data) {
        throw new UnsupportedOperationException("BasePage.handleAction");
    }

    public void handleKey(int keyCode, int[] flags) {
        throw new UnsupportedOperationException("BasePage.handleKey");
    }

    public void onCommand(MenuItem command) {
        throw new UnsupportedOperationException("BasePage.onCommand");
    }
}
