package unnamed;

public class UrlMapper {
    /** The address handed to the platform (MIDlet.platformRequest): as given. */
    public static String map(String url) {
        return url;
    }

    public static UrlMapper shared = new UrlMapper();

    /** ext:handler_menu: the active window's menu, as the menu key opens it. */
    public final void showMenu() {
        BrowserScreen.getInstance().getActivePage().openMenu();
    }
}
