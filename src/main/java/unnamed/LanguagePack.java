package unnamed;

/**
 * The user's language choice for the menus: the labels come from the numbered text table.
 */
public class LanguagePack {
    /** Every action's item as BrowserScreen.addMenuItems gives it (built at the first label asked for). */
    private static CommandMenu all;

    /** The label that BrowserScreen.addMenuItems gives the action id, else the text paired with it (TEXTS), else its text number. */
    public static String getLabel(int id) {
        if (all == null) {
            int[] ids = new int[256];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = i - 128;
            }
            all = new CommandMenu();
            BrowserScreen.addMenuItems(all, ids);
        }
        String label = labelOf(all, id);
        if (label == null) {
            for (int i = 0; i < TEXTS.length; i += 2) {
                if (TEXTS[i] == id) {
                    return Strings.get(TEXTS[i + 1]);
                }
            }
        }
        return label != null ? label : Strings.get(id);
    }

    /**
     * Action, text number: the text the code shows with the action elsewhere. 4 the favourites
     * panel's item in the panel menu; 6, 21, 62 the titles of the settings, page info and history
     * pages; 81, 106 the titles of their text boxes; 99 the message after the reset; -127 the exit
     * question; 58, 57, 56 the names the colour-scheme toggle (123) gives layoutMode 0, 1, 2.
     */
    private static final int[] TEXTS = {
            4, 1, 6, 212, 21, 70, 62, 44, 81, 378, 106, 530, 99, 91, -127, 62, 58, 144, 57, 145, 56, 146 };

    /** The label of the first item (not a submenu) with this id, in the menu or its submenus. */
    private static String labelOf(CommandMenu menu, int id) {
        for (int i = 0; i < menu.getItems().size(); i++) {
            Object[] item = (Object[]) menu.getItem(i);
            String label = item[1] != null ? labelOf((CommandMenu) item[1], id) : (CommandMenu.getId(item) == id ? (String) item[2] : null);
            if (label != null) {
                return label;
            }
        }
        return null;
    }

    /** Position of the user's language in the language list (value, label, spare per entry). */
    public static int getSelected() {
        String[] list = Strings.getEncodings();
        for (int i = 0; i + 2 < list.length; i += 3) {
            if (list[i].equals(SettingsStore.userLanguage)) {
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
