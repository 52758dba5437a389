package unnamed;

public class FavoriteUtil {
    public static void addFavorite(String a0) {
        throw new UnsupportedOperationException("FavoriteUtil.addFavorite");
    }
}
