package unnamed;

import javax.microedition.lcdui.Image;

public class DownloadStore extends PanelHandler {
    public DownloadStore(BrowserScreen a0) {
    }

    public DownloadStore(BrowserScreen a0, byte a1) {
    }

    public static DownloadStore instance;

    /** The download folder ("/" until one is chosen); SettingsStore keeps it. */
    public static String downloadPath = "/";

    /** The saved-pages folder ("/" until one is chosen); SettingsStore keeps it. */
    public static String savedPagesPath = "/";

    public static boolean hasTasks(int a0) {
        throw new UnsupportedOperationException("DownloadStore.hasTasks");
    }

    public static void queueFiles(String[] a0, String a1) {
        throw new UnsupportedOperationException("DownloadStore.queueFiles");
    }

    public static DownloadStore registry;

    public static final Object MODE_HTML = null;

    public static int activeState;

    public final boolean canRemove(Message a0) {
        throw new UnsupportedOperationException("DownloadStore.canRemove");
    }

    public static BrowserScreen current;

    public static byte[] decompress(Object a0) {
        throw new UnsupportedOperationException("DownloadStore.decompress");
    }

    public static boolean drawItem(Graphics2 a0, PageView a1, byte[] a2, int[] a3, Object a4) {
        throw new UnsupportedOperationException("DownloadStore.drawItem");
    }

    public String label;

    public final Image getIcon() {
        throw new UnsupportedOperationException("DownloadStore.getIcon");
    }

    public final int clickItem(PageView a0, byte[] a1, Object a2) {
        throw new UnsupportedOperationException("DownloadStore.clickItem");
    }

    public final Message getCurrent() {
        throw new UnsupportedOperationException("DownloadStore.getCurrent");
    }

    public static String getName(Message a0) {
        throw new UnsupportedOperationException("DownloadStore.getName");
    }

    public final String getPath() {
        throw new UnsupportedOperationException("DownloadStore.getPath");
    }

    public static boolean hasActive() {
        throw new UnsupportedOperationException("DownloadStore.hasActive");
    }

    public static boolean isFinished(Object a0) {
        throw new UnsupportedOperationException("DownloadStore.isFinished");
    }

    public final boolean isReady() {
        throw new UnsupportedOperationException("DownloadStore.isReady");
    }

    public static int modeFlag;

    public final void open(String a0, FileBrowser a1) {
        throw new UnsupportedOperationException("DownloadStore.open");
    }

    public static Object pendingValue;

    public final void refresh() {
        throw new UnsupportedOperationException("DownloadStore.refresh");
    }

    public final void save(String a0, String a1, byte[] a2) {
        throw new UnsupportedOperationException("DownloadStore.save");
    }

    public static void setPending(Object a0, boolean a1) {
        throw new UnsupportedOperationException("DownloadStore.setPending");
    }

    public final void start(Object a0, String a1, PageView a2) {
        throw new UnsupportedOperationException("DownloadStore.start");
    }

    public final void remove(String a0) {
        throw new UnsupportedOperationException("DownloadStore.remove");
    }

    public final void rename(String a0, String a1) {
        throw new UnsupportedOperationException("DownloadStore.rename");
    }
}
