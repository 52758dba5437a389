package unnamed;

public class Capabilities {
    public static boolean enabled;

    public static int getMode() {
        throw new UnsupportedOperationException("Capabilities.getMode");
    }

    public static boolean isEnabled() {
        throw new UnsupportedOperationException("Capabilities.isEnabled");
    }

    public static void setKeyboardType(int a0) {
        throw new UnsupportedOperationException("Capabilities.setKeyboardType");
    }

    public static void setLabels(String a0, String a1) {
        throw new UnsupportedOperationException("Capabilities.setLabels");
    }

    public static boolean showKeyHint;

    public static boolean showNavHint;

    public static boolean verified;

    public static void apply() {
        throw new UnsupportedOperationException("Capabilities.apply");
    }

    public static void fillFooter(CommandMenu a0) {
        throw new UnsupportedOperationException("Capabilities.fillFooter");
    }

    public static int getLevel() {
        throw new UnsupportedOperationException("Capabilities.getLevel");
    }

    public static boolean isKeyMappingOn() {
        throw new UnsupportedOperationException("Capabilities.isKeyMappingOn");
    }

    public static boolean isQwertyKey(int a0) {
        throw new UnsupportedOperationException("Capabilities.isQwertyKey");
    }

    public static int mapKey(int a0) {
        throw new UnsupportedOperationException("Capabilities.mapKey");
    }

    public static boolean needsKeyboardChoice() {
        throw new UnsupportedOperationException("Capabilities.needsKeyboardChoice");
    }

    public static void save() {
        throw new UnsupportedOperationException("Capabilities.save");
    }

    public static void setLevel(int a0) {
        throw new UnsupportedOperationException("Capabilities.setLevel");
    }

    public static void setMode(byte a0) {
        throw new UnsupportedOperationException("Capabilities.setMode");
    }

    public static boolean showsFooter() {
        throw new UnsupportedOperationException("Capabilities.showsFooter");
    }

    public static boolean supportsTextInput() {
        throw new UnsupportedOperationException("Capabilities.supportsTextInput");
    }
}
