package unnamed;
import cn.uc.application.app.WebClient;
import javax.microedition.lcdui.Canvas;

public class Capabilities {
    public static boolean enabled;

    /**
     * Keyboard type: 0 T9 keypad, 1 QWERTY, -1 not known. The emulator takes both the phone's
     * keypad and the computer's keyboard, so a new phone asks at its first key (-97); the answer
     * is kept in entry 12 of the settings container.
     */
    private static int keyboardType = -1;

    private static final byte KEYBOARD_ENTRY = 12;

    private static byte mode;

    private static int level;

    private static boolean keyMapping;

    private static String onLabel;

    private static String offLabel;

    public static int getMode() {
        return mode;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setKeyboardType(int type) {
        // 1 QWERTY, 0 T9 keypad.
        keyboardType = type;
    }

    public static void setLabels(String on, String off) {
        onLabel = on;
        offLabel = off;
    }

    public static boolean showKeyHint;

    public static boolean showNavHint;

    public static boolean verified;

    public static void apply() {
        // The mode is plain state read through getMode(); nothing else depends on it here.
    }

    public static void fillFooter(CommandMenu menu) {
        // No footer entries are known, so the footer menu stays empty.
    }

    public static int getLevel() {
        return level;
    }

    public static boolean isKeyMappingOn() {
        return keyMapping;
    }

    public static boolean isQwertyKey(int keyCode) {
        // A letter key, which only a QWERTY keyboard sends.
        return keyCode >= 'a' && keyCode <= 'z' || keyCode >= 'A' && keyCode <= 'Z';
    }

    public static int mapKey(int keyCode) {
        // The arrows and FIRE (on the emulator -1..-5) become the game actions the handlers test:
        // UP 1, DOWN 6, LEFT 2, RIGHT 5, FIRE 8. Soft keys (-6/-7), digits, '*', '#', letters
        // and every other key are returned unchanged.
        // The dial keys that keypad browsing leaves free (2, 4, 6 and 8 move) are the shortcut
        // keys: 1 address bar, 3 reload, 5 the menu of the focused item (as a long press), 7
        // favourites, 9 search, 0 home, * menu, # back.
        switch (keyCode) {
            case '1': return -2006;
            case '3': return -2002;
            case '7': return -2008;
            case '5': return -2003;
            case '9': return -2021;
            case '0': return -2012;
            case '*': return -2001;
            case '#': return -2005;
            default: break;
        }
        if (keyCode >= 0 || keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        int action = 0;
        try {
            if (WebClient.screen != null) {
                action = WebClient.screen.getGameAction(keyCode);
            }
        } catch (Exception e) {
            action = 0;
        }
        if (action == 0) {
            switch (keyCode) {
                case -1: action = Canvas.UP; break;
                case -2: action = Canvas.DOWN; break;
                case -3: action = Canvas.LEFT; break;
                case -4: action = Canvas.RIGHT; break;
                case -5: action = Canvas.FIRE; break;
                default: break;
            }
        }
        switch (action) {
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.FIRE:
                return action;
            default:
                return keyCode;
        }
    }

    public static boolean needsKeyboardChoice() {
        // Only while no keyboard type is set (a new phone, until its user answers).
        return keyboardType < 0;
    }

    /** The start-up load (Cache.load): the keyboard type that save kept, -1 when none. */
    public static void load() {
        Housekeeper h = SettingsStore.getSettingsRecord();
        byte[] kept = h == null ? null : h.read(KEYBOARD_ENTRY);
        keyboardType = kept == null || kept.length == 0 ? -1 : kept[0];
    }

    public static void save() {
        // The keyboard type goes to its own entry; level, enabled and verified go out with the
        // settings (SettingsStore.serializeSettings), which the caller saves next.
        SettingsStore.saveRecord(KEYBOARD_ENTRY, new byte[] {(byte) keyboardType});
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void setMode(byte newMode) {
        mode = newMode;
    }

    public static boolean showsFooter() {
        return false;
    }

    public static boolean supportsTextInput() {
        // Digits are typed as characters on a QWERTY keyboard.
        return keyboardType == 1;
    }
}
