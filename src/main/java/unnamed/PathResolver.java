package unnamed;

public class PathResolver {
    public static boolean isReserved(String a0) {
        throw new UnsupportedOperationException("PathResolver.isReserved");
    }
}
