package unnamed;

/**
 * The user's language choice for the menus: the labels come from the numbered text table.
 */
public class LanguagePack {
    /** Every action's item as BrowserScreen.addMenuItems gives it (built at the first label asked for). */
    private static CommandMenu all;

    /** The label that BrowserScreen.addMenuItems gives the action id, else its text number. */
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
        return label != null ? label : Strings.get(id);
    }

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
