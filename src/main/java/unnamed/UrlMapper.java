package unnamed;

public class UrlMapper {
    /** The address handed to the platform (MIDlet.platformRequest): as given. */
    public static String map(String a0) {
        return a0;
    }

    public static UrlMapper shared;

    public final void showMenu() {
        throw new UnsupportedOperationException("UrlMapper.showMenu");
    }
}
