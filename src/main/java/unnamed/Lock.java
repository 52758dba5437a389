package unnamed;
import java.util.Vector;

public class Lock {
    public static Lock forScreen(BrowserScreen a0) {
        throw new UnsupportedOperationException("Lock.forScreen");
    }

    public static Lock of(BrowserScreen a0) {
        throw new UnsupportedOperationException("Lock.of");
    }

    public final boolean isLocked() {
        throw new UnsupportedOperationException("Lock.isLocked");
    }

    public static String selectedMarker;

    public static Lock get(BrowserScreen a0) {
        throw new UnsupportedOperationException("Lock.get");
    }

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
        throw new UnsupportedOperationException("Lock.isActive");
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
        throw new UnsupportedOperationException("Lock.getInstance");
    }

    public final void addClips(Vector a0) {
        throw new UnsupportedOperationException("Lock.addClips");
    }

    public final boolean canSearch() {
        throw new UnsupportedOperationException("Lock.canSearch");
    }

    public final boolean handleCommand(MenuItem a0) {
        throw new UnsupportedOperationException("Lock.handleCommand");
    }

    public final void paint(Graphics2 a0, PageView a1) {
        throw new UnsupportedOperationException("Lock.paint");
    }

    public final void handleKey(int a0, int a1) {
        throw new UnsupportedOperationException("Lock.handleKey");
    }

    public final void paint(Graphics2 a0, boolean a1) {
        throw new UnsupportedOperationException("Lock.paint");
    }
}
