package unnamed;

/**
 * The user's language choice for the menus: the labels come from the numbered text table.
 */
public class LanguagePack {
    public static String getLabel(int id) {
        return Strings.get(id);
    }

    /** Position of the user's language in the language list (value, label, spare per entry). */
    public static int getSelected() {
        String[] list = Strings.getEncodings();
        for (int i = 0; i + 2 < list.length; i += 3) {
            if (list[i].equals(SettingsStore.ownerName)) {
                return i / 3;
            }
        }
        return 0;
    }

    public static boolean isCompact() {
        return false;
    }

    public static boolean isHintDisabled() {
        return false;
    }
}
