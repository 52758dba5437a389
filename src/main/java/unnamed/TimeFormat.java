package unnamed;

public class TimeFormat {
    public static String format(int a0, long a1) {
        throw new UnsupportedOperationException("TimeFormat.format");
    }
}
