package unnamed;

public class SystemActions {
    public static void run() {
        throw new UnsupportedOperationException("SystemActions.run");
    }
}
