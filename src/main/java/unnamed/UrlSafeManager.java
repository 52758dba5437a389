package unnamed;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class UrlSafeManager {
    private final BrowserScreen screen;
    private static boolean loaded;

    public UrlSafeManager(BrowserScreen screen) {
        this.screen = screen;
    }

    public static String stringOr(Bookmark a0, String a1) {
        throw new UnsupportedOperationException("UrlSafeManager.stringOr");
    }

    /** The search engines: {label, template, icon} rows. */
    public Vector entries = new Vector();

    /** The remote resources by name (ResourceInfo). */
    public Hashtable resources = new Hashtable();

    public static String lastHelpVersion = "";

    public final Bookmark newField(int a0, byte a1, byte a2, Object[] a3) {
        throw new UnsupportedOperationException("UrlSafeManager.newField");
    }

    public static void addMenuItem(PageView a0, String a1) {
        throw new UnsupportedOperationException("UrlSafeManager.addMenuItem");
    }

    public static int intOr(Bookmark a0, int a1) {
        throw new UnsupportedOperationException("UrlSafeManager.intOr");
    }

    public static boolean isTrusted(String a0) {
        throw new UnsupportedOperationException("UrlSafeManager.isTrusted");
    }

    public byte menuIndex;

    public String menuTitle;

    public static String referrerUrl = "";

    public static String reportUrl = "";

    /** Writes the row of bookmark entries[entry], the row-th of the list (BookmarkPage.paintEntry draws it). */
    public static void addCountEntry(PageView view, int entry, int row) {
        BrowserWindow.addCustomItem(view, 59, BrowserScreen.contentWidth, ByteUtil.fontHeight(view.font) + 6,
                new Object[] {new Integer(entry), new Integer(row)});
    }

    public static void appendInfo(PageView a0, String a1) {
        throw new UnsupportedOperationException("UrlSafeManager.appendInfo");
    }

    public static String currentUrl;

    public static String feedbackUrl = "";

    public final void writeGroupHeader(PageView a0, String a1) {
        throw new UnsupportedOperationException("UrlSafeManager.writeGroupHeader");
    }

    public static void addStatusLines(PageView a0, short a1) {
        throw new UnsupportedOperationException("UrlSafeManager.addStatusLines");
    }

    public static String allowedPrefix;

    public static void appendHistory(PageView a0) {
        throw new UnsupportedOperationException("UrlSafeManager.appendHistory");
    }

    public static void applyExtParam(String a0, short a1) {
        throw new UnsupportedOperationException("UrlSafeManager.applyExtParam");
    }

    public static Bookmark buildConfigTemplate() {
        throw new UnsupportedOperationException("UrlSafeManager.buildConfigTemplate");
    }

    public final Bookmark buildNaviRequest() {
        throw new UnsupportedOperationException("UrlSafeManager.buildNaviRequest");
    }

    public static Bookmark buildSimpleGroup() {
        throw new UnsupportedOperationException("UrlSafeManager.buildSimpleGroup");
    }

    public static byte[] bytesOf(Bookmark a0) {
        throw new UnsupportedOperationException("UrlSafeManager.bytesOf");
    }

    public static int callCount;

    public static void check(PageView a0) {
        throw new UnsupportedOperationException("UrlSafeManager.check");
    }

    public static Bookmark createBookmark() {
        throw new UnsupportedOperationException("UrlSafeManager.createBookmark");
    }

    /**
     * Asks the gateway for the start-up config. Without an answer the browser starts on its
     * defaults: the panel moves on to its finished state.
     */
    public final void doAutoLoad(boolean a0, boolean a1) {
        refresh(false);
        screen.setPanelState(99);
    }

    public final void fillPage(PageView a0, Bookmark a1) {
        throw new UnsupportedOperationException("UrlSafeManager.fillPage");
    }

    public static void focus(PageView a0, String a1) {
        throw new UnsupportedOperationException("UrlSafeManager.focus");
    }

    public final String getSelectedText() {
        throw new UnsupportedOperationException("UrlSafeManager.getSelectedText");
    }

    public static Bookmark loadCached(String a0) {
        throw new UnsupportedOperationException("UrlSafeManager.loadCached");
    }

    public static void loadSafeCache(DataInputStream a0) {
        throw new UnsupportedOperationException("UrlSafeManager.loadSafeCache");
    }

    public static void markLoaded() {
        loaded = true;
    }

    public static boolean needHelpUpdate;

    public static void open(Object a0) {
        throw new UnsupportedOperationException("UrlSafeManager.open");
    }

    public static void openFacebook() {
        throw new UnsupportedOperationException("UrlSafeManager.openFacebook");
    }

    public static String[] paths;

    /** True once the start-up resources have been read. */
    public static boolean playIntro() {
        return loaded;
    }

    public final void readFooter(DataInputStream a0) {
        throw new UnsupportedOperationException("UrlSafeManager.readFooter");
    }

    public final void readHeader(DataInputStream a0) {
        throw new UnsupportedOperationException("UrlSafeManager.readHeader");
    }

    public final void refresh(boolean a0) {
        screen.requestRepaint(4030);
    }

    public static int requestCount;

    public final void reset() {
        throw new UnsupportedOperationException("UrlSafeManager.reset");
    }

    /** The next config request asks for everything again. */
    public final void resetDefaultTime() {
        SettingsStore.lastUpdateTime = 0L;
    }

    public static void resetExtParams() {
        throw new UnsupportedOperationException("UrlSafeManager.resetExtParams");
    }

    public static void resetRules() {
        throw new UnsupportedOperationException("UrlSafeManager.resetRules");
    }

    public final Object[] resolve(boolean a0, PageView a1, byte[] a2, Object a3) {
        throw new UnsupportedOperationException("UrlSafeManager.resolve");
    }

    public static void saveSafeCache(DataOutputStream a0) {
        throw new UnsupportedOperationException("UrlSafeManager.saveSafeCache");
    }

    public final void selectIndex(int a0) {
        throw new UnsupportedOperationException("UrlSafeManager.selectIndex");
    }

    public Object selected;

    public Object pageData;

    public static void showLandingPage(PageView a0, String a1, BrowserScreen a2) {
        throw new UnsupportedOperationException("UrlSafeManager.showLandingPage");
    }

    public static int state;

    public final void writeFooter(DataOutputStream a0) {
        throw new UnsupportedOperationException("UrlSafeManager.writeFooter");
    }

    public final void writeHeader(DataOutputStream a0) {
        throw new UnsupportedOperationException("UrlSafeManager.writeHeader");
    }

    public String remoteTag;

    private Vector hosts = new Vector();

    public final boolean hasHost(String host) {
        return this.hosts.contains(host);
    }

    public final void addHosts(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            if (!this.hosts.contains(list.elementAt(i))) {
                this.hosts.addElement(list.elementAt(i));
            }
        }
    }

    public final void replace(Bookmark previous, Bookmark entry) {
        throw new UnsupportedOperationException("UrlSafeManager.replace");
    }
}
