package unnamed;

public class PageViewFactory {
    public static String lookupValue(Object a0, String a1) {
        throw new UnsupportedOperationException("PageViewFactory.lookupValue");
    }
}
