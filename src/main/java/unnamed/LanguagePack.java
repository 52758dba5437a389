package unnamed;

public class LanguagePack {
    public static String getLabel(int a0) {
        throw new UnsupportedOperationException("LanguagePack.getLabel");
    }

    public static int getSelected() {
        throw new UnsupportedOperationException("LanguagePack.getSelected");
    }

    public static boolean isCompact() {
        throw new UnsupportedOperationException("LanguagePack.isCompact");
    }

    public static boolean isHintDisabled() {
        throw new UnsupportedOperationException("LanguagePack.isHintDisabled");
    }
}
