package unnamed;

public class SystemActions {
    /* No choice list takes flag 6 (BrowserWindow.submitChoice): there is no action to run. */
    public static void run() {
    }
}
