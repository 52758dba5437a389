package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import cn.uc.application.app.WebClient;

/**
 * Downloads and saved pages on the phone's file system (ResourceLoader). The queue holds one
 * Message per download; a worker thread fetches them one at a time straight from their address
 * (with the referer and the cookies the gateway named) into the download folder. The instance made
 * for the start page is the download manager panel (record type 60 rows, one per download), and
 * the registry that follows renames and deletions made in the file manager.
 */
public class DownloadStore extends PanelHandler implements Runnable {
    public DownloadStore(BrowserScreen a0) {
        super(a0);
        current = a0;
    }

    /**
     * The download manager panel of the start page (a1 its kind). Its left key opens its menu
     * (type -122: 1 open, 3 delete, with the file manager's labels); fire on a row opens, pauses
     * or goes on (clickItem).
     */
    public DownloadStore(BrowserScreen a0, byte a1) {
        this(a0);
        label = "ext:lp:lp_dw_manager";
        instance = this;
        registry = this;
        Overlay.active = new Overlay();
        leftCommand = new MenuItem(Strings.get(313), (short) -1);
        commandMenu = new CommandMenu(-122);
        commandMenu.add(Strings.get(462), 1);
        commandMenu.add(Strings.get(463), 3);
    }

    /** The left key opens the manager's menu; the rest is the window's. */
    public final void onCommand(MenuItem a0) {
        if (a0 != null && a0 == leftCommand) {
            screen.getActivePage().openCommandMenu(commandMenu);
        } else {
            super.onCommand(a0);
        }
    }

    public static DownloadStore instance;

    /** The download folder ("/" until one is chosen); SettingsStore keeps it. */
    public static String downloadPath = "/";

    /** The saved-pages folder ("/" until one is chosen); SettingsStore keeps it. */
    public static String savedPagesPath = "/";

    /** The downloads (Message), oldest first. */
    private static final Vector tasks = new Vector();

    private static Thread worker;

    /** The download being fetched, or null. */
    private static Message running;

    /** True when a download is in state a0 (Message: -1 waiting, 0 loading, 1 paused, 2 done, 3 failed). */
    public static boolean hasTasks(int a0) {
        for (int i = 0; i < tasks.size(); i++) {
            if (((Message) tasks.elementAt(i)).state == a0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues the file a0 ({url, referer, cookie, name, ...}) for the folder a1. A name that is in
     * the folder or in the queue already is refused with Exception("exist").
     */
    public static void queueFiles(String[] a0, String a1) {
        String name = a0.length > 3 && StringUtil.isNotEmpty(a0[3]) ? a0[3] : fileName(a0[0]);
        String path = folder(a1) + name;
        for (int i = 0; i < tasks.size(); i++) {
            if (path.equals(((Message) tasks.elementAt(i)).path)) {
                throw BrowserWindow.<RuntimeException>sneakyThrow(new Exception("exist"));
            }
        }
        if (exists(path)) {
            throw BrowserWindow.<RuntimeException>sneakyThrow(new Exception("exist"));
        }
        Message m = new Message();
        m.fields = a0;
        m.name = name;
        m.path = path;
        m.state = -1;
        tasks.addElement(m);
        wake();
    }

    static String fileName(String url) {
        int q = url.indexOf('?');
        String s = q < 0 ? url : url.substring(0, q);
        s = s.substring(s.lastIndexOf('/') + 1);
        return s.length() == 0 ? "download" : s;
    }

    /** The folder a0 as a path ending with '/'; "/" (none chosen) is the first storage root. */
    public static String folder(String a0) {
        if (a0 == null || a0.equals("/") || a0.length() == 0) {
            try {
                String[] roots = ResourceLoader.open(null, -1).listRoots();
                a0 = roots.length > 0 ? "/" + roots[0] : "/";
            } catch (Exception e) {
                a0 = "/";
            }
        }
        return a0.endsWith("/") ? a0 : a0 + "/";
    }

    private static boolean exists(String path) {
        ResourceLoader r = null;
        try {
            r = ResourceLoader.open(path, 1);
            return r.exists();
        } catch (Exception e) {
            return false;
        } finally {
            IoUtil.close(r);
        }
    }

    /** Starts the worker when it is not running. */
    public static synchronized void wake() {
        if (worker == null) {
            worker = new Thread(new DownloadStore(current));
            worker.start();
        }
    }

    /** The worker: fetches waiting downloads until none is left. */
    public void run() {
        while (true) {
            Message m = null;
            synchronized (DownloadStore.class) {
                for (int i = 0; i < tasks.size() && m == null; i++) {
                    if (((Message) tasks.elementAt(i)).state == -1) {
                        m = (Message) tasks.elementAt(i);
                    }
                }
                if (m == null) {
                    worker = null;
                    return;
                }
                m.state = 0;
                running = m;
            }
            fetch(m);
            running = null;
            if (instance != null) {
                instance.refresh();
            }
        }
    }

    private static void fetch(Message m) {
        HttpConnection c = null;
        InputStream in = null;
        ResourceLoader out = null;
        OutputStream os = null;
        try {
            String[] f = m.fields;
            c = (HttpConnection) Connector.open(f[0], Connector.READ, true);
            if (f.length > 1 && StringUtil.isNotEmpty(f[1]) && UrlUtil.isRemote(f[1])) {
                c.setRequestProperty("Referer", f[1]);
            }
            if (f.length > 2 && StringUtil.isNotEmpty(f[2])) {
                c.setRequestProperty("Cookie", f[2]);
            }
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            m.size = (int) c.getLength();
            in = c.openInputStream();
            out = ResourceLoader.open(m.path, 3);
            if (!out.exists()) {
                out.create();
            }
            os = out.openOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (m.state != 0) {
                    break;
                }
                os.write(buf, 0, n);
                m.received += n;
                // the manager's rows show the progress as it goes
                if (instance != null && instance.page != null) {
                    instance.page.version++;
                    current.requestRepaint(4030);
                }
            }
            if (m.state == 0) {
                m.state = 2;
                m.status = null;
            }
        } catch (Exception e) {
            m.state = 3;
            m.status = e.toString();
        } finally {
            IoUtil.closeQuietly(os);
            IoUtil.close(out);
            IoUtil.closeQuietly(in);
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static DownloadStore registry;

    /** Saving a page: the gateway's page stream is kept as it comes (a .uhtml file). */
    public static final int MODE_HTML = 1;

    /** The state the "all" commands act on: loading downloads. */
    public static int activeState = 0;

    /** A download may be removed while it is not being fetched. */
    public final boolean canRemove(Message a0) {
        return a0 != null && a0 != running;
    }

    public static BrowserScreen current;

    /** Unpacks stored data (Base64Codec.unwrap already took its wrapping off). */
    public static byte[] decompress(Object a0) {
        return Decompressor.inflate((byte[]) a0);
    }

    /** Paints a manager row: the name, then the state and progress. */
    public static boolean drawItem(Graphics2 a0, PageView a1, byte[] a2, int[] a3, Object a4) {
        Message m = (Message) a4;
        int h = a3[3] >> 1;
        a0.setColor(a1.textColor);
        a0.drawText(m.name, a3[0] + 2, a3[1], a3[2] - 4, h, 1, 2, "...", true, 0);
        String p = m.size > 0 ? m.received * 100 / m.size + "%" : m.received + "";
        a0.drawText("[" + m.state + "] " + p, a3[0] + 2, a3[1] + h, a3[2] - 4, h, 1, 2, "...", true, 0);
        if (m.size > 0) {
            a0.fillRect(a3[0], a3[1] + a3[3] - 2, a3[2] * m.received / m.size, 2);
        }
        return true;
    }

    public String label;

    public final Image getIcon() {
        return Strings.getImage(77);
    }

    /**
     * A click on a row: a finished download asks to open its file (action 74), a waiting or
     * loading one pauses, a paused or failed one starts again.
     */
    public final int clickItem(PageView a0, byte[] a1, Object a2) {
        Message m = (Message) a2;
        selected = m;
        if (m.state == 2) {
            screen.getActivePage().showConfirm((byte) 74, (byte) -1, m);
        } else {
            Overlay.active.onAction((byte) (m.state == -1 || m.state == 0 ? 10 : 11), m);
        }
        return 4030;
    }

    private static Message selected;

    /** The download the manager's menu acts on: the focused row, else the row last clicked, else the newest one. */
    public final Message getCurrent() {
        byte[] rec = page == null ? null : page.getRecord();
        if (rec != null && rec[0] == 60) {
            return (Message) page.items.elementAt(LayoutNode.readOffset(rec, BrowserWindow.DEFAULT_ID, 0));
        }
        if (selected != null && tasks.contains(selected)) {
            return selected;
        }
        return tasks.size() == 0 ? null : (Message) tasks.lastElement();
    }

    public static String getName(Message a0) {
        return a0 == null ? null : a0.name;
    }

    /** The file of the current download. */
    public final String getPath() {
        Message m = getCurrent();
        return m == null ? null : m.path;
    }

    public static boolean hasActive() {
        return hasTasks(-1) || hasTasks(0);
    }

    /** A download's status is null once it ended without a failure. */
    public static boolean isFinished(Object a0) {
        return a0 == null;
    }

    /** A store can take a request's answer once it is the manager's. */
    public final boolean isReady() {
        return this == instance;
    }

    public static int modeFlag;

    /** Opens a file: a saved page (.uhtml) is read into a new page of the active window, a theme (.uct) goes into a free theme slot. */
    public final void open(String a0, FileBrowser a1) {
        if (a0.endsWith(".uct")) {
            ResourceLoader r = null;
            InputStream in = null;
            try {
                r = ResourceLoader.open(a0, 1);
                in = r.openInputStream();
                // saveThemeSlot tells of a failure itself
                if (SettingsStore.saveThemeSlot(readAll(in), a0) >= 0) {
                    screen.showSuccessAlert();
                }
            } catch (Exception e) {
                screen.showFailureAlert();
            } finally {
                IoUtil.closeQuietly(in);
                IoUtil.close(r);
            }
        } else if (a0.endsWith(".uhtml")) {
            if (a1 != null) {
                a1.saveAndExit();
            }
            PageView page = PageFactory.createView(0);
            page.url = ResourceLoader.toUrl(a0);
            screen.loadDocument(a0, page, screen.getActivePage());
        } else {
            try {
                WebClient.instance.platformRequest(ResourceLoader.toUrl(a0));
            } catch (Exception e) {
                screen.showFailureAlert();
            }
        }
    }

    public static Object pendingValue;

    /** Writes the manager panel anew (one row a download). */
    public final void refresh() {
        PageView view = page;
        if (view == null) {
            return;
        }
        modeFlag = 0;
        synchronized (view) {
            view.setDirty(true);
            view.beginPage();
            view.clear();
            int w = BrowserScreen.contentWidth - (view.margin << 1);
            int h = (ByteUtil.lineHeight(BrowserScreen.fontId) << 1) + 4;
            for (int i = 0; i < tasks.size(); i++) {
                BrowserWindow.addCustomItem(view, 60, w, h, tasks.elementAt(i));
            }
            view.layout();
            view.endPage();
        }
        if (view.ownerWindow != null) {
            view.ownerWindow.repaintContent();
        }
    }

    /** Writes the bytes a2 as the file a1 of the folder a0 ("exist" when there is one). */
    public final void save(String a0, String a1, byte[] a2) {
        String path = folder(a0) + a1;
        if (StringUtil.isEmpty(a1) || a2 == null) {
            screen.showFailureAlert();
        } else if (exists(path)) {
            screen.showAlert(Strings.get(490));
        } else if (write(path, a2)) {
            screen.showSuccessAlert();
        } else {
            screen.showFailureAlert();
        }
    }

    private static boolean write(String path, byte[] data) {
        ResourceLoader r = null;
        OutputStream os = null;
        try {
            r = ResourceLoader.open(path, 3);
            if (!r.exists()) {
                r.create();
            }
            os = r.openOutputStream();
            os.write(data);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtil.closeQuietly(os);
            IoUtil.close(r);
        }
    }

    /** Transfers go on (a1 false) or stop (true): loading downloads pause, paused ones go on. */
    public static void setPending(Object a0, boolean a1) {
        for (int i = 0; i < tasks.size(); i++) {
            Message m = (Message) tasks.elementAt(i);
            if (a1 ? m.state == 0 || m.state == -1 : m.state == 1) {
                m.state = (byte) (a1 ? 1 : -1);
            }
        }
        if (!a1) {
            wake();
        }
    }

    /**
     * Saves the page a2 as the file a1 of the saved-pages folder: in MODE_HTML the gateway's
     * page stream for its address, which loadDocument reads back offline.
     */
    public final void start(int a0, String a1, PageView a2) {
        String path = folder(savedPagesPath) + a1;
        if (a2 == null || StringUtil.isEmpty(a2.url)) {
            screen.showFailureAlert();
            return;
        }
        if (exists(path)) {
            screen.showAlert(Strings.get(490));
            return;
        }
        HttpConnection c = null;
        DataInputStream in = null;
        try {
            StringBuffer body = new StringBuffer("url=").append((String) UrlUtil.encode(a2.url)).append("&method=GET&width=")
                    .append(BrowserScreen.screenWidth);
            byte[] b = ByteUtil.toUtf8(body.toString());
            c = (HttpConnection) Connector.open(Connection.gatewayUrl(), Connector.READ_WRITE, true);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream os = c.openOutputStream();
            os.write(b);
            os.close();
            in = c.openDataInputStream();
            if (c.getResponseCode() != HttpConnection.HTTP_OK || !write(path, readAll(in))) {
                throw new IOException();
            }
            screen.showSuccessAlert();
        } catch (Exception e) {
            screen.showFailureAlert();
        } finally {
            IoUtil.closeQuietly(in);
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** The file a0 was deleted in the file manager: its download leaves the list. */
    public final void remove(String a0) {
        Message m = find(a0);
        if (m != null && canRemove(m)) {
            tasks.removeElement(m);
            refresh();
        }
    }

    /** The file a0 was renamed to the bare name a1 in the file manager. */
    public final void rename(String a0, String a1) {
        Message m = find(a0);
        if (m != null) {
            m.path = m.path.substring(0, m.path.lastIndexOf('/') + 1) + a1;
            m.name = a1;
            refresh();
        }
    }

    private static Message find(String path) {
        String url = ResourceLoader.toUrl(path);
        for (int i = 0; i < tasks.size(); i++) {
            Message m = (Message) tasks.elementAt(i);
            if (url.equals(ResourceLoader.toUrl(m.path))) {
                return m;
            }
        }
        return null;
    }

    /** Removes the download a0 from the list (its file stays). */
    public final void drop(Message a0) {
        if (canRemove(a0)) {
            tasks.removeElement(a0);
        }
    }
}
