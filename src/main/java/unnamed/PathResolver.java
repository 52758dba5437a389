package unnamed;

/** Addresses of the client's own pages. */
public class PathResolver {
    /**
     * True for the client's own "ext:" addresses (forms, the file manager, panels): the page info
     * hides them, since they name no page on the web.
     */
    public static boolean isReserved(String url) {
        return url != null && url.startsWith("ext:");
    }
}
