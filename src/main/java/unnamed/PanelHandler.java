package unnamed;

public class PanelHandler {
    public final void attach(PageView a0) {
        throw new UnsupportedOperationException("PanelHandler.attach");
    }
}
