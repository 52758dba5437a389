package unnamed;

/**
 * The handler of a start-page panel (the download manager): attach gives it the page it fills,
 * whose handler it then is (its soft keys and options menu are the page's, as BookmarkPage's are).
 */
public class PanelHandler extends BasePage {
    public PanelHandler(BrowserScreen screen) {
        super(screen, null);
    }

    public final void attach(PageView page) {
        this.page = page;
        page.handler = this;
    }
}
