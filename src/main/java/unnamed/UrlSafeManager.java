package unnamed;
import cn.uc.application.app.WebClient;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * The start-up config from the gateway (the request, the resources it brings, the hosts it
 * names), the search engines of the search form, and the trust of pages.
 *
 * Config request (kind 91, answered by kind 92): u1 91, u1 0, u1 11, u1 0, 12 zero bytes, then
 * Codec.encode of a message {1: client version, 2: remote tag, 3: locale, 4: width, 5 repeated:
 * {1: resource name, 2: version} of the resources held}. Its answer is read by
 * ConfigCodec.readResponse into the resources (buildConfigTemplate). The resource
 * "iu_url_input" holds the search engines: {1 repeated: {1: label, 2: template with %s, 3: icon}};
 * the text resource "url_safe" is the address of the URL safety check (%s = the page address),
 * the text resource "share" the address that shares a page (%s = the page address), the text
 * resources "shortcut_info" and "ver_info" the help page's sections of those names, the text
 * resource "speed_dial" the speed dial's default entries (PageHistory.loadFromConfig: title,
 * address, thumbnail, type, connect type, ... comma-separated).
 */
public class UrlSafeManager implements Runnable {
    private final BrowserScreen screen;
    private static boolean loaded;

    public UrlSafeManager(BrowserScreen screen) {
        this.screen = screen;
    }

    public static String stringOr(Bookmark field, String fallback) {
        return field != null && field.value instanceof String ? (String) field.value : fallback;
    }

    private static Bookmark field(int tag, int mode, int type, Object[] fields) {
        Bookmark b = new Bookmark();
        b.tag = (short) tag;
        b.mode = (byte) mode;
        b.type = (byte) type;
        b.pending = mode == 3;
        b.value = fields;
        return b;
    }

    private static Bookmark message(Object[] fields) {
        Bookmark root = new Bookmark();
        root.type = 14;
        root.value = fields;
        return root;
    }

    /** The search engines: {label, template, icon} rows. */
    public Vector searchEngines = new Vector();

    /** The remote resources by name (ResourceInfo). */
    public Hashtable resources = new Hashtable();

    public static String lastHelpVersion = "";

    /**
     * A message field as ConfigCodec reads and writes it: number tag, mode (3 repeated), type
     * (14 a message whose fields are fields). A repeated field starts pending: its first
     * occurrence fills this field itself.
     */
    public final Bookmark newField(int tag, byte mode, byte type, Object[] fields) {
        Bookmark field = new Bookmark();
        field.tag = (short) tag;
        field.mode = mode;
        field.type = type;
        field.value = fields;
        field.pending = mode == 3;
        return field;
    }

    /** A heading of the settings page: its text on a line, then the section that endSection closes. */
    public static void addSectionHeading(PageView view, String heading) {
        view.addText(heading);
        view.newLine();
        view.beginSection();
    }

    public static int intOr(Bookmark field, int fallback) {
        return field != null && field.value instanceof Integer ? ((Integer) field.value).intValue() : fallback;
    }

    /**
     * The browser's own pages (ext:, t:, u:, file:) and pages under an address the config came
     * from or named (hasHost) are trusted; other pages are not.
     */
    public static boolean isTrusted(String url) {
        if (url == null) {
            return false;
        }
        if (UrlUtil.isLocal(url)) {
            return true;
        }
        if (!UrlUtil.isRemote(url)) {
            return false;
        }
        String bare = url.substring(url.indexOf("//") + 2);
        Vector list = BrowserScreen.getInstance().getMenu().hosts;
        for (int i = 0; i < list.size(); i++) {
            String host = (String) list.elementAt(i);
            int at = host.indexOf("//");
            if (at != -1) {
                host = host.substring(at + 2);
            }
            if (host.length() > 0 && bare.startsWith(host) && (bare.length() == host.length() || host.endsWith("/")
                    || "/?:".indexOf(bare.charAt(host.length())) != -1)) {
                return true;
            }
        }
        return false;
    }

    public byte engineIndex;

    public String engineLabel;

    public static String referrerUrl = "";

    public static String reportUrl = "";

    /** Writes the row of bookmark entries[entry], the row-th of the list (BookmarkPage.paintEntry draws it). */
    public static void addCountEntry(PageView view, int entry, int row) {
        BrowserWindow.addCustomItem(view, 59, BrowserScreen.contentWidth, ByteUtil.fontHeight(view.font) + 6,
                new Object[] {new Integer(entry), new Integer(row)});
    }

    /**
     * Writes the info text named name ("shortcut_info", "ver_info") into view, a line for each backslash-n
     * in it: the config's text resource of that name; without one the name stands in for its
     * text, as a numbered UI text shows as its number.
     */
    public static void appendInfo(PageView view, String name) {
        BrowserScreen.addTextLines(view, BrowserScreen.getInstance().getMenu().textOf(name, name));
    }

    public static String currentUrl = "";

    /* A header title (custom item 62) that opens and closes the list after it: a collapsed list the caller ends with closeList. */
    public final void writeGroupHeader(PageView view, String title) {
        Object[] at = (Object[]) view.currentOffset();
        BrowserWindow.addCustomItem(view, 62, BrowserScreen.contentWidth, ByteUtil.fontHeight(view.font) + 6, new Object[] { at[0], new Integer(((Integer) at[1]).intValue() + 1), title });
        view.openList(0, (byte) 1);
    }

    /** The download page's notes: one for its base type downloadType (3: 104, 5: 105), one for its download link (8: 106, 32: 107). */
    public static void addStatusLines(PageView view, short downloadType) {
        view.newLine();
        view.addText(Strings.get((downloadType & 7) == 3 ? 104 : 105));
        if ((downloadType & 40) != 0) {
            view.newLine();
            view.addText(Strings.get((downloadType & 8) != 0 ? 106 : 107));
        }
        view.newLine();
    }

    public static String allowedPrefix = "u:";

    /** The history page: the visited pages (SettingsStore.visitedPages, oldest first) as links, newest first. */
    public static void appendHistory(PageView view) {
        Vector visited = SettingsStore.visitedPages;
        for (int i = visited.size() - 1; i >= 0; i--) {
            Bookmark page = (Bookmark) visited.elementAt(i);
            view.beginLink(page.url);
            view.addText(page.title);
            view.endLink();
            view.newLine();
        }
        view.finish();
    }

    /** Gateway command ucweb_ext_param: it acts only on a page with a siteInfo, and no page is given one. */
    public static void applyExtParam(String a0, short a1) {
    }

    /**
     * The config answer: {1 repeated resources {1 name, 2 version ("00000000" drops it), 3 max
     * age s, 4 text (1), 5 pending (1), 6 header (1), 7 type, 8 bytes}, 2 remote tag, 3 and 4
     * remote settings, 5 report url, 6 referrer url, 7 client version, 8 update url,
     * 9 repeated {1 name, 2 value} (statistic_switch)}.
     */
    public static Bookmark buildConfigTemplate() {
        Object[] resource = new Object[] {field(1, 2, 12, null), field(2, 2, 12, null), field(3, 2, 1, null), field(4, 2, 1, null),
                field(5, 2, 1, null), field(6, 2, 1, null), field(7, 2, 12, null), field(8, 2, 13, null)};
        Object[] pair = new Object[] {field(1, 2, 12, null), field(2, 2, 12, null)};
        return message(new Object[] {field(1, 3, 14, resource), field(2, 2, 12, null), field(3, 2, 12, null), field(4, 2, 12, null),
                field(5, 2, 12, null), field(6, 2, 12, null), field(7, 2, 12, null), field(8, 2, 12, null), field(9, 3, 14, pair)});
    }

    /**
     * The speed dial's thumbnail request: field 1 repeated, each {1: url} of a page that waits
     * for its picture (PageHistory.getRecent), then 2: width and 3: height of a thumbnail.
     */
    public final Bookmark buildNaviRequest() {
        PageHistory history = PageHistory.getInstance();
        Vector urls = history.getRecent();
        Bookmark first = null;
        Bookmark last = null;
        for (int i = 0; i < urls.size(); i++) {
            Bookmark url = newField(1, (byte) 2, (byte) 12, null);
            url.value = urls.elementAt(i);
            Bookmark item = newField(1, (byte) 3, (byte) 14, new Object[] {url});
            if (last == null) {
                first = item;
            } else {
                last.next = item;
            }
            last = item;
        }
        Bookmark width = newField(2, (byte) 1, (byte) 1, null);
        width.value = new Integer(history.dimensions[0]);
        Bookmark height = newField(3, (byte) 1, (byte) 1, null);
        height.value = new Integer(history.dimensions[1]);
        return newField(0, (byte) 1, (byte) 14, new Object[] {first, width, height});
    }

    /** The resource "reslist": {1 repeated {1 resource name, 2 host, 3 max age s, 4 no time stamp (1), 5 extra}}. */
    public static Bookmark buildSimpleGroup() {
        return message(new Object[] {field(1, 3, 14, new Object[] {field(1, 2, 12, null), field(2, 2, 12, null),
                field(3, 2, 1, null), field(4, 2, 1, null), field(5, 2, 12, null)})});
    }

    public static byte[] bytesOf(Bookmark field) {
        return field != null && field.value instanceof byte[] ? (byte[]) field.value : null;
    }

    public static int callCount;

    /** Action 9: opens the config's safety check address (paths[2]) for the page's address. */
    public static void check(PageView view) {
        openFor(paths[2], view);
    }

    /* Opens the config's address template (%s = the address of page view) when view is a web page. */
    private static void openFor(String template, PageView view) {
        if (view != null && UrlUtil.isRemote(view.url) && StringUtil.isNotEmpty(template)) {
            BrowserScreen.getInstance().openUrl(ByteUtil.replace(template, "%s", UrlUtil.encode(view.url)));
        }
    }

    /**
     * A landing page: the config's resource named after it ("lp_sample" for ext:lp:lp_sample),
     * {1 title, 2 repeated {1 text, 2 address (the line is a link when set)}}.
     */
    public static Bookmark buildLandingPageTemplate() {
        return message(new Object[] {field(1, 2, 12, null), field(2, 3, 14, new Object[] {field(1, 2, 12, null), field(2, 2, 12, null)})});
    }

    /**
     * Asks the gateway for the start-up config. Without an answer the browser starts on its
     * defaults: the panel moves on to its finished state.
     */
    public final void doAutoLoad(boolean a0, boolean a1) {
        screen.setPanelState(10);
        new Thread(this).start();
    }

    /** The config request on its own thread; the panel then moves to its finished state. */
    public void run() {
        try {
            Connection task = new Connection(null);
            task.url = Connection.gatewayUrl();
            screen.setDisplayTask(task);
            byte[] request = buildRequest();
            if (StringUtil.isNotEmpty((String) task.url) && task.exchange(request, resources)) {
                loadResources();
            }
        } catch (Throwable t) {
            // no answer: the defaults stay
        } finally {
            refresh(false);
            screen.setPanelState(99);
            if (WebClient.instance != null && WebClient.instance.currentScreen != null) {
                WebClient.instance.currentScreen.setState(100);
            }
        }
    }

    private byte[] buildRequest() throws java.io.IOException {
        Bookmark group = field(5, 3, 14, null);
        Bookmark tail = null;
        for (java.util.Enumeration e = resources.elements(); e.hasMoreElements();) {
            Bookmark entry = (Bookmark) e.nextElement();
            if (entry.value instanceof byte[] && entry.key != null) {
                Bookmark item = tail == null ? group : field(5, 3, 14, null);
                item.value = new Object[] {text(1, entry.key), text(2, entry.version)};
                if (tail != null) {
                    tail.next = item;
                }
                tail = item;
            }
        }
        Bookmark width = field(4, 2, 1, null);
        width.value = new Integer(screen.getWidth());
        Bookmark request = message(new Object[] {text(1, BrowserScreen.clientVersion), text(2, remoteTag), text(3, SettingsStore.locale),
                width, tail == null ? null : group});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {91, 0, 11, 0});
        data.write(new byte[12]);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ConfigCodec.writeMessage(new DataOutputStream(body), request);
        data.write(Codec.encode(body.toByteArray()));
        return out.toByteArray();
    }

    private static Bookmark text(int tag, String value) {
        Bookmark b = field(tag, 2, 12, null);
        b.value = value;
        return b;
    }

    /** Reads what the stored resources hold: the search engines, the safety check and share addresses, the speed dial's defaults. */
    final void loadResources() {
        paths[2] = textOf("url_safe", "");
        paths[1] = textOf("share", "");
        String dial = textOf("speed_dial", null);
        if (dial != null) {
            Strings.pendingText = dial;
            PageHistory.getInstance().loadDefaults();
        }
        replace(null, null);
    }

    /* The text resource named name, or fallback when there is none. */
    final String textOf(String name, String fallback) {
        Bookmark entry = (Bookmark) resources.get(name);
        return entry != null && entry.value instanceof byte[] ? Base64Codec.decodeUtf8((byte[]) entry.value) : fallback;
    }

    /** Writes the landing page record (buildLandingPageTemplate's record) into page view: its title, then a line per entry. */
    public final void fillPage(PageView view, Bookmark record) {
        view.setTitle(stringOr(ConfigCodec.getChild(record, 0), ""));
        view.beginContent();
        for (Bookmark e = ConfigCodec.getChild(record, 1); e != null; e = e.next) {
            String url = stringOr(ConfigCodec.getChild(e, 1), null);
            if (StringUtil.isNotEmpty(url)) {
                view.beginLink(url);
            }
            view.addText(stringOr(ConfigCodec.getChild(e, 0), ""));
            if (StringUtil.isNotEmpty(url)) {
                view.endLink();
            }
            view.newLine();
        }
        view.finish();
    }

    /** Gateway command ucfocus: it acts only on a page whose pageId is -1, and no page is given that id. */
    public static void focus(PageView a0, String a1) {
    }

    /** The template of the chosen search engine, or null. */
    public final String getSelectedText() {
        for (int i = 0; i < searchEngines.size(); i++) {
            Object[] entry = (Object[]) searchEngines.elementAt(i);
            if (entry[0].equals(selected)) {
                return (String) entry[1];
            }
        }
        return null;
    }

    /* The stored resource named name (as readFooter and the config answer keep them), or null. */
    public static Bookmark loadCached(String name) {
        return (Bookmark) BrowserScreen.getInstance().getMenu().resources.get(name);
    }

    /* Reads what writeSearchEngine writes: the chosen search engine, ahead of the resources (readFooter) that select it. */
    public static void readSearchEngine(DataInputStream in) throws java.io.IOException {
        BrowserScreen.getInstance().getMenu().engineLabel = in.readUTF();
    }

    public static void markLoaded() {
        loaded = true;
    }

    public static boolean needHelpUpdate;

    /* No custom item of kind 58 is ever added (clickCustomItem): there is nothing to open. */
    public static void open(Object a0) {
    }

    /** Action -12 (share): opens the config's share address (paths[1]) for the shown page's address. */
    public static void openShare() {
        openFor(paths[1], BrowserScreen.getInstance().getActivePage().getActivePage());
    }

    /** Addresses from the config: [1] share, [2] the URL safety check. */
    public static String[] paths = new String[] {"", "", ""};

    /** True once the start-up resources have been read. */
    public static boolean resourcesLoaded() {
        return loaded;
    }

    /** The stored resources, as writeFooter writes them. */
    public final void readFooter(DataInputStream in) {
        try {
            for (int n = in.readShort(); n > 0; n--) {
                Bookmark entry = new Bookmark();
                entry.key = in.readUTF();
                entry.version = in.readUTF();
                entry.meta = new Object[] {in.readUTF(), new Long(in.readLong()), ""};
                entry.maxAge = in.readInt();
                entry.type = in.readByte();
                entry.mode = in.readByte();
                entry.pending = in.readBoolean();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                entry.value = data;
                entry.tag = -1;
                resources.put(entry.key, entry);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.toString());
        }
        loadResources();
    }

    /** The remote tag and the hosts the config named. */
    public final void readHeader(DataInputStream in) {
        try {
            remoteTag = in.readUTF();
            for (int n = in.readShort(); n > 0; n--) {
                String host = in.readUTF();
                if (!hosts.contains(host)) {
                    hosts.addElement(host);
                }
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final void refresh(boolean a0) {
        screen.requestRepaint(4030);
    }

    public static int requestCount;

    /* Called when the shown window changes and when a page folds a part: the controller keeps no
       state of the shown page, so there is nothing to drop. */
    public final void reset() {
    }

    /** The next config request asks for everything again. */
    public final void resetDefaultTime() {
        SettingsStore.lastUpdateTime = 0L;
    }

    public static void resetExtParams() {
    }

    /* Settings cleared: no host counts as trusted until the gateway's config names them again. */
    public static void resetRules() {
        BrowserScreen.getInstance().getMenu().hosts.removeAllElements();
    }

    /* The address ([1]) of the item of page view that opens in a new window. */
    public final Object[] resolve(boolean a0, PageView view, byte[] item, Object a3) {
        return new Object[] { null, view.urlOf(item) };
    }

    /* The label of the chosen search engine: record 3 reads it back before the stored resources,
       whose search engines (replace) then select it again. */
    public static void writeSearchEngine(DataOutputStream out) throws java.io.IOException {
        out.writeUTF(StringUtil.sanitize(BrowserScreen.getInstance().getMenu().engineLabel));
    }

    /** Chooses search engine index (kept as engineIndex/engineLabel). */
    public final void selectIndex(int index) {
        if (index >= 0 && index < searchEngines.size()) {
            selected = ((Object[]) searchEngines.elementAt(index))[0];
            engineIndex = (byte) index;
            engineLabel = (String) selected;
        }
    }

    public Object selected;

    /** Gateway command show_lp: the landing page name (a start-page panel, else the config's ext:lp:name page) shows in page view's window. */
    public static void showLandingPage(PageView view, String name, BrowserScreen browser) {
        PageView page = browser.findExtPage(name);
        if (page == null) {
            page = browser.buildExtPage(name);
        }
        (view.ownerWindow != null ? view.ownerWindow : browser.getActivePage()).selectPage(page);
        browser.requestRepaint(4030);
    }

    public static int state;

    /** The resources that hold data (the first of each name). */
    public final void writeFooter(DataOutputStream out) {
        try {
            Vector kept = new Vector();
            for (java.util.Enumeration e = resources.elements(); e.hasMoreElements();) {
                Bookmark entry = (Bookmark) e.nextElement();
                if (entry.value instanceof byte[] && entry.key != null && entry.tag == -1) {
                    kept.addElement(entry);
                }
            }
            out.writeShort(kept.size());
            for (int i = 0; i < kept.size(); i++) {
                Bookmark entry = (Bookmark) kept.elementAt(i);
                Object[] meta = entry.meta != null ? entry.meta : new Object[] {"", new Long(0L)};
                out.writeUTF(entry.key);
                out.writeUTF(entry.version == null ? "" : entry.version);
                out.writeUTF(meta[0] == null ? "" : meta[0].toString());
                out.writeLong(((Long) meta[1]).longValue());
                out.writeInt(entry.maxAge);
                out.writeByte(entry.type);
                out.writeByte(entry.mode);
                out.writeBoolean(entry.pending);
                byte[] data = (byte[]) entry.value;
                out.writeInt(data.length);
                out.write(data);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final void writeHeader(DataOutputStream out) {
        try {
            out.writeUTF(remoteTag == null ? "" : remoteTag);
            out.writeShort(hosts.size());
            for (int i = 0; i < hosts.size(); i++) {
                out.writeUTF((String) hosts.elementAt(i));
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.toString());
        }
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

    /**
     * The search engines' resource "iu_url_input" was replaced (previous by entry): the engine list
     * is read again from it; the chosen engine stays when it is still offered.
     */
    public final void replace(Bookmark previous, Bookmark entry) {
        ByteUtil.recycle(previous);
        Bookmark list = ConfigCodec.decodeFirstRecord(resources, "iu_url_input", message(new Object[] {field(1, 3, 14,
                new Object[] {field(1, 2, 12, null), field(2, 2, 12, null), field(3, 2, 13, null)})}));
        if (list == null) {
            return;
        }
        Vector engines = new Vector();
        for (Bookmark e = ConfigCodec.getChild(list, 0); e != null; e = e.next) {
            String label = stringOr(ConfigCodec.getChild(e, 0), null);
            String template = stringOr(ConfigCodec.getChild(e, 1), null);
            byte[] icon = bytesOf(ConfigCodec.getChild(e, 2));
            if (StringUtil.isNotEmpty(label) && StringUtil.isNotEmpty(template)) {
                Image image = null;
                try {
                    image = icon != null && icon.length > 0 ? Image.createImage(icon, 0, icon.length) : null;
                } catch (Exception x) {
                }
                engines.addElement(new Object[] {label, template, image});
            }
        }
        searchEngines = engines;
        selected = null;
        for (int i = 0; i < engines.size(); i++) {
            if (((Object[]) engines.elementAt(i))[0].equals(engineLabel)) {
                selected = engineLabel;
            }
        }
        if (selected == null && !engines.isEmpty()) {
            selectIndex(0);
        }
    }
}
