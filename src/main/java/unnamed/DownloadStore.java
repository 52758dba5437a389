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
    public DownloadStore(BrowserScreen owner) {
        super(owner);
        current = owner;
    }

    /**
     * The download manager panel of the start page (of the given kind). Its left key opens its menu
     * (type -122: 1 open, 3 delete, with the file manager's labels); fire on a row opens, pauses
     * or goes on (clickItem).
     */
    public DownloadStore(BrowserScreen owner, byte kind) {
        this(owner);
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
    public final void onCommand(MenuItem item) {
        if (item != null && item == leftCommand) {
            screen.getActivePage().openCommandMenu(commandMenu);
        } else {
            super.onCommand(item);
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

    /** True when a download is in the given state (Message: -1 waiting, 0 loading, 1 paused, 2 done, 3 failed). */
    public static boolean hasTasks(int state) {
        for (int i = 0; i < tasks.size(); i++) {
            if (((Message) tasks.elementAt(i)).state == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues the file fields ({url, referer, cookie, name, ...}) for the folder dir. A name that is in
     * the folder or in the queue already is refused with Exception("exist").
     */
    public static void queueFiles(String[] fields, String dir) {
        String name = fields.length > 3 && StringUtil.isNotEmpty(fields[3]) ? fields[3] : fileName(fields[0]);
        String path = folder(dir) + name;
        for (int i = 0; i < tasks.size(); i++) {
            if (path.equals(((Message) tasks.elementAt(i)).path)) {
                throw BrowserWindow.<RuntimeException>sneakyThrow(new Exception("exist"));
            }
        }
        if (exists(path)) {
            throw BrowserWindow.<RuntimeException>sneakyThrow(new Exception("exist"));
        }
        Message m = new Message();
        m.fields = fields;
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

    /** The folder as a path ending with '/'; "/" (none chosen) is the first storage root. */
    public static String folder(String path) {
        if (path == null || path.equals("/") || path.length() == 0) {
            try {
                String[] roots = ResourceLoader.open(null, -1).listRoots();
                path = roots.length > 0 ? "/" + roots[0] : "/";
            } catch (Exception e) {
                path = "/";
            }
        }
        return path.endsWith("/") ? path : path + "/";
    }

    private static boolean exists(String path) {
        ResourceLoader r = null;
        try {
            r = ResourceLoader.open(path, Connector.READ);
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
            out = ResourceLoader.open(m.path, Connector.READ_WRITE);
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
    public final boolean canRemove(Message task) {
        return task != null && task != running;
    }

    public static BrowserScreen current;

    /** Undoes Codec.encode (Decompressor.inflate): the bytes after a leading Codec.STORED marker, other data as it is (Base64Codec.unwrap already took its wrapping off). */
    public static byte[] decodeRecord(Object data) {
        return Decompressor.inflate((byte[]) data);
    }

    /** Paints a manager row: the name, then the state and progress. */
    public static boolean drawItem(Graphics2 g, PageView view, byte[] record, int[] rect, Object item) {
        Message m = (Message) item;
        int h = rect[3] >> 1;
        g.setColor(view.textColor);
        g.drawText(m.name, rect[0] + 2, rect[1], rect[2] - 4, h, 1, 2, "...", true, 0);
        String p = m.size > 0 ? m.received * 100 / m.size + "%" : m.received + "";
        g.drawText("[" + m.state + "] " + p, rect[0] + 2, rect[1] + h, rect[2] - 4, h, 1, 2, "...", true, 0);
        if (m.size > 0) {
            g.fillRect(rect[0], rect[1] + rect[3] - 2, rect[2] * m.received / m.size, 2);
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
    public final int clickItem(PageView view, byte[] record, Object item) {
        Message m = (Message) item;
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

    public static String getName(Message task) {
        return task == null ? null : task.name;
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
    public static boolean isFinished(Object status) {
        return status == null;
    }

    /** A store can take a request's answer once it is the manager's. */
    public final boolean isReady() {
        return this == instance;
    }

    public static int modeFlag;

    /** Opens a file: a saved page (.uhtml) is read into a new page of the active window, a theme (.uct) goes into a free theme slot. */
    public final void open(String path, FileBrowser browser) {
        if (path.endsWith(".uct")) {
            ResourceLoader r = null;
            InputStream in = null;
            try {
                r = ResourceLoader.open(path, Connector.READ);
                in = r.openInputStream();
                // saveThemeSlot tells of a failure itself
                if (SettingsStore.saveThemeSlot(readAll(in), path) >= 0) {
                    screen.showSuccessAlert();
                }
            } catch (Exception e) {
                screen.showFailureAlert();
            } finally {
                IoUtil.closeQuietly(in);
                IoUtil.close(r);
            }
        } else if (path.endsWith(".uhtml")) {
            if (browser != null) {
                browser.saveAndExit();
            }
            PageView page = PageFactory.createView(0);
            page.url = ResourceLoader.toUrl(path);
            screen.loadDocument(path, page, screen.getActivePage());
        } else {
            try {
                WebClient.instance.platformRequest(ResourceLoader.toUrl(path));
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

    /** Writes the bytes data as the file name of the folder dir ("exist" when there is one). */
    public final void save(String dir, String name, byte[] data) {
        String path = folder(dir) + name;
        if (StringUtil.isEmpty(name) || data == null) {
            screen.showFailureAlert();
        } else if (exists(path)) {
            screen.showAlert(Strings.get(490));
        } else if (write(path, data)) {
            screen.showSuccessAlert();
        } else {
            screen.showFailureAlert();
        }
    }

    private static boolean write(String path, byte[] data) {
        ResourceLoader r = null;
        OutputStream os = null;
        try {
            r = ResourceLoader.open(path, Connector.READ_WRITE);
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

    /** Transfers go on (pause false) or stop (true): loading downloads pause, paused ones go on. */
    public static void setAllPaused(Object a0, boolean pause) {
        for (int i = 0; i < tasks.size(); i++) {
            Message m = (Message) tasks.elementAt(i);
            if (pause ? m.state == 0 || m.state == -1 : m.state == 1) {
                m.state = (byte) (pause ? 1 : -1);
            }
        }
        if (!pause) {
            wake();
        }
    }

    /**
     * Saves the page view as the file name of the saved-pages folder: in MODE_HTML the gateway's
     * page stream for its address, which loadDocument reads back offline.
     */
    public final void start(int mode, String name, PageView view) {
        String path = folder(savedPagesPath) + name;
        if (view == null || StringUtil.isEmpty(view.url)) {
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
            StringBuffer body = new StringBuffer("url=").append((String) UrlUtil.encode(view.url)).append("&method=GET&width=")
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

    /** The file path was deleted in the file manager: its download leaves the list. */
    public final void remove(String path) {
        Message m = find(path);
        if (m != null && canRemove(m)) {
            tasks.removeElement(m);
            refresh();
        }
    }

    /** The file path was renamed to the bare name newName in the file manager. */
    public final void rename(String path, String newName) {
        Message m = find(path);
        if (m != null) {
            m.path = m.path.substring(0, m.path.lastIndexOf('/') + 1) + newName;
            m.name = newName;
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

    /** Removes the download task from the list (its file stays). */
    public final void drop(Message task) {
        if (canRemove(task)) {
            tasks.removeElement(task);
        }
    }
}
