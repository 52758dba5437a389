package unnamed;

public class FavoriteUtil {
    /**
     * A "favorec" command of a downloaded page: one chunk of the favourites text, kept until the
     * page is read (BookmarkPage.commitPendingData).
     */
    public static void addFavorite(String chunk) {
        BookmarkPage.loadFromString(chunk);
    }
}
