package unnamed;

/**
 * The handler of a start-page panel (the download manager): attach gives it the page it fills.
 */
public class PanelHandler {
    public PageView page;

    public final void attach(PageView page) {
        this.page = page;
    }
}
