package unnamed;
import java.util.Vector;

/**
 * The in-canvas text bar of the screen (address bar, find bar): one instance. While it is
 * active it takes the keys and paints over the page; locked means it holds the screen's input.
 */
public class Lock {
    private static Lock instance;
    private boolean active;
    private boolean locked;

    public final boolean isLocked() {
        return locked;
    }

    public static String selectedMarker;

    public int selected;

    public final void add(MenuItem a0) {
        throw new UnsupportedOperationException("Lock.add");
    }

    public final void setText(String a0) {
        throw new UnsupportedOperationException("Lock.setText");
    }

    public final void setText(String a0, byte a1) {
        throw new UnsupportedOperationException("Lock.setText");
    }

    public final void show() {
        throw new UnsupportedOperationException("Lock.show");
    }

    public final void show(byte a0) {
        throw new UnsupportedOperationException("Lock.show");
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean onPointer(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("Lock.onPointer");
    }

    public final void refresh() {
        throw new UnsupportedOperationException("Lock.refresh");
    }

    public Object buffer;

    public final void clear() {
        throw new UnsupportedOperationException("Lock.clear");
    }

    public static int lastIndex;

    public final void select(int a0) {
        throw new UnsupportedOperationException("Lock.select");
    }

    public MenuItem coverCommand;

    public MenuItem uncoverCommand;

    public final boolean isEnabled(int a0) {
        throw new UnsupportedOperationException("Lock.isEnabled");
    }

    public final void showUrl(String a0, byte a1) {
        throw new UnsupportedOperationException("Lock.showUrl");
    }

    public final void start(String a0, int a1) {
        throw new UnsupportedOperationException("Lock.start");
    }

    public final void update(String a0) {
        throw new UnsupportedOperationException("Lock.update");
    }

    public static Lock getInstance() {
        if (instance == null) {
            instance = new Lock();
        }
        return instance;
    }

    public final void addClips(Vector a0) {
        throw new UnsupportedOperationException("Lock.addClips");
    }

    public final boolean canSearch() {
        throw new UnsupportedOperationException("Lock.canSearch");
    }

    public final boolean handleCommand(MenuItem a0) {
        if (!active) {
            return false;
        }
        throw new UnsupportedOperationException("Lock.handleCommand");
    }

    public final void paint(Graphics2 a0, PageView a1) {
        if (!active) {
            return;
        }
        throw new UnsupportedOperationException("Lock.paint");
    }

    public final void handleKey(int a0, int a1) {
        throw new UnsupportedOperationException("Lock.handleKey");
    }

    public final void paint(Graphics2 a0, boolean a1) {
        if (!active) {
            return;
        }
        throw new UnsupportedOperationException("Lock.paint");
    }
}
