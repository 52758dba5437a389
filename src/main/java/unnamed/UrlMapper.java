package unnamed;

public class UrlMapper {
    public static String map(String a0) {
        throw new UnsupportedOperationException("UrlMapper.map");
    }

    public static UrlMapper shared;

    public final void showMenu() {
        throw new UnsupportedOperationException("UrlMapper.showMenu");
    }
}
