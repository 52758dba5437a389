package unnamed;

public class Overlay {
    public static Overlay active;

    public final void onAction(byte a0) {
        throw new UnsupportedOperationException("Overlay.onAction");
    }

    public final void open(OverlayItem a0) {
        throw new UnsupportedOperationException("Overlay.open");
    }
}
