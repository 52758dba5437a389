package unnamed;
import cn.uc.application.app.WebClient;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One request to the gateway, run on its own thread. The browser never talks to web servers: it
 * POSTs the request as form fields (application/x-www-form-urlencoded, UTF-8) to the gateway
 * address, a setting (BrowserScreen.proxy; when empty, the application property Gateway-URL),
 * and hands the page stream that comes back to ConfigCodec, which builds the PageView.
 *
 * Page request fields: url, method (GET/POST), charset, width, data (a form's fields, urlencoded),
 * referer. A command request (empty address, the fields in keys/values, "command" among them)
 * sends its fields as they are, plus width. A form with files (navi[1] multipart/form-data) sends
 * those fields in the gateway address's query and the form as a multipart/form-data body.
 *
 * state (shared by all tasks, as the code reads it): 0 idle, 1 connecting, 2 waiting for the
 * answer, 3 receiving resources, 4 done. progress[0] counts the bytes of the answer read so far,
 * progress[1] is its length (-1 unknown).
 */
public class Connection implements Runnable {
    /** The task with nothing to load (the auto-start task, taskType 7). */
    public Connection(Object page) {
        this.pageRef = page;
    }

    public Connection(BrowserScreen screen, BrowserWindow window, PageView view, String url, int mediaType, String[] keys, String[] values, String[] filePaths, String[] eval, String[] navi, int mode, PageView oriView, int method) {
        this.screen = screen;
        this.window = window;
        this.view = view;
        this.url = url;
        this.mediaType = mediaType;
        this.keys = keys;
        this.values = values;
        this.filePaths = filePaths;
        this.eval = eval;
        this.navi = navi;
        this.mode = mode;
        this.oriView = oriView;
        this.method = method;
        this.pageRef = view;
        if (url != null) {
            byte[] b = ByteUtil.toUtf8(url);
            this.urlBytes = b;
            this.urlLength = b.length;
        }
    }

    private BrowserScreen screen;
    private BrowserWindow window;
    private PageView view;
    private int mediaType;
    private String[] keys;
    private String[] values;
    private String[] filePaths;
    private String[] eval;
    private String[] navi;
    private int mode;
    private PageView oriView;
    private int method;

    private volatile boolean cancelled;
    private volatile boolean started;
    private volatile boolean finished;
    private boolean shown;
    private int cancelCode;
    private HttpConnection http;
    private InputStream in;

    /** Stops the task: the reading ends at the next record, the connection is closed. */
    public final void cancel() {
        cancel(-100);
    }

    /** Stops the task; code says who stopped it (-100 the stop command). */
    public final void cancel(int code) {
        if (cancelled) {
            return;
        }
        cancelCode = code;
        cancelled = true;
        closeQuietly();
    }

    private void closeQuietly() {
        IoUtil.closeQuietly(in);
        in = null;
        IoUtil.closeQuietly(http);
        http = null;
    }

    /*
     * Sections of the saved settings that belong to the connection: 0 connection type,
     * 1 statistics switch, 2 error count, 3 retries, 4 upload address.
     */
    public static void readSection(DataInputStream input, int first, int last) {
        try {
            for (int i = first; i <= last; i++) {
                switch (i) {
                    case 0: connectionType = input.readByte(); break;
                    case 1: statisticSwitch = input.readByte(); break;
                    case 2: errorCount = input.readInt(); break;
                    case 3: retries = input.readInt(); break;
                    case 4: uploadHref = input.readUTF(); break;
                    default: break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static void writeSection(DataOutputStream output, int first, int last) {
        try {
            for (int i = first; i <= last; i++) {
                switch (i) {
                    case 0: output.writeByte(connectionType); break;
                    case 1: output.writeByte(statisticSwitch); break;
                    case 2: output.writeInt(errorCount); break;
                    case 3: output.writeInt(retries); break;
                    case 4: output.writeUTF(uploadHref == null ? "" : uploadHref); break;
                    default: break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Runs the task on its own thread (once). A foreground load marks its window as loading here,
     * not when the thread runs: a key that comes meanwhile (back after a link) finds it busy.
     */
    public final void start() {
        if (started) {
            return;
        }
        started = true;
        BrowserWindow win = window;
        if (win != null && isForeground()) {
            try {
                win.setState(1);
            } catch (RuntimeException e) {
                // the window's bar may not be ready; the load goes on
            }
            win.setProgress(1);
            win.repaintContent();
        }
        Thread t = new Thread(this);
        t.start();
    }

    public Object url;

    public static byte connectionType;

    /** Failed requests in a row. */
    public static int errorCount;

    /** False once the task was cancelled: the readers stop. */
    public final boolean isActive() {
        return !cancelled;
    }

    /** The page body has been read: the page is shown in its window while its images come. */
    public final void notifyFinished() {
        if (shown || view == null) {
            return;
        }
        shown = true;
        BrowserWindow win = window;
        if (win != null && isForeground() && !cancelled) {
            if (win.indexOfPage(view) < 0) {
                win.pushPage(view);
            }
            win.repaintContent();
        }
    }

    /** progress[0] bytes read, progress[1] the answer's length (-1 unknown). */
    public int[] progress = new int[] { 0, -1 };

    /** The share of the answer read, 1..99 while loading. */
    public final int getPercent() {
        int total = progress[1];
        if (total <= 0) {
            return Math.min(90, 10 + progress[0] / 1024);
        }
        return Math.max(1, Math.min(99, (int) ((long) progress[0] * 100 / total)));
    }

    public static int retries;

    public static int state;

    public static byte statisticSwitch;

    public String charset;

    /** Counts a visit from a speed-dial slot (and its type) while statistics are on. */
    public static void countDialVisit(String url, byte slot, byte type) {
        if (isStatisticOn() && url != null) {
            count("sd" + slot + ":" + type);
        }
    }

    public DownloadStore downloadStore;

    public boolean extParamReceived;

    /** A request into a page kept aside (PageView flag 0) runs in the background. */
    public final boolean isForeground() {
        return view == null || !view.hasFlag(0);
    }

    /** Started and not yet ended. */
    public final boolean isRunning() {
        return started && !finished;
    }

    public static boolean isStatisticOn() {
        return statisticSwitch != 0;
    }

    /** Texts of failed requests, oldest first (title, address and reason on separate lines). */
    public static Vector messages = new Vector();

    public byte navFlag;

    public int networkType;

    public Object pageRef;

    /** Counts the key (a search engine, a link) by amount while statistics are on. */
    public static void register(Object key, int amount) {
        if (isStatisticOn() && key != null) {
            Integer n = (Integer) counters.get(key);
            counters.put(key, new Integer((n == null ? 0 : n.intValue()) + amount));
        }
    }

    private static void count(Object key) {
        register(key, 1);
    }

    /** Statistics kept in memory (they are sent nowhere). */
    private static Hashtable counters = new Hashtable();

    public final void setState(int value) {
        state = value;
    }

    /** Turns statistics on or off for target. */
    public static void setStatistic(Object target, boolean on) {
        statisticTarget = target;
        statisticSwitch = (byte) (on ? 1 : 0);
        if (!on) {
            counters.clear();
        }
    }

    /** Counts a shown address (and its kind) while statistics are on. */
    public static void show(Object address, int kind) {
        if (isStatisticOn() && address != null) {
            count(kind + ":" + address);
        }
    }

    public static Object statisticTarget;

    public int taskType;

    public static String uploadHref;

    public Object urlBytes;

    public int urlLength;

    /** The gateway's address: the setting, or the application property Gateway-URL. */
    public static String gatewayUrl() {
        String gw = BrowserScreen.proxy;
        if (StringUtil.isEmpty(gw) && WebClient.instance != null) {
            gw = WebClient.instance.getAppProperty("Gateway-URL");
        }
        return gw == null ? "" : gw.trim();
    }

    public void run() {
        try {
            if (view == null || (StringUtil.isEmpty((String) url) && (keys == null || keys.length == 0))) {
                // Nothing to load (the auto-start task) or an empty address: refused, no request
                // is sent.
                return;
            }
            load();
        } catch (Throwable t) {
            if (!cancelled) {
                fail(t.getMessage() == null ? t.toString() : t.getMessage());
            }
        } finally {
            finished = true;
            closeQuietly();
            end();
        }
    }

    private void load() throws IOException {
        String gateway = gatewayUrl();
        if (gateway.length() == 0) {
            throw new IOException("no gateway address (Gateway-URL)");
        }
        setState(1);
        view.factory.owner = view;
        String address = (String) url;
        if (!StringUtil.isEmpty(address)) {
            String fields = method != 1 && isForm() && !isMultipart() ? addFields(new StringBuffer()).toString() : "";
            if (fields.length() > 0) {
                // a form sent by GET: its answer's address carries the fields, as the gateway asks
                address = address + (address.indexOf('?') < 0 ? "?" : "&") + fields;
            }
            if (view.url == null) {
                view.url = address;
            }
            view.baseUrl = url;
        }
        BrowserWindow win = window;
        byte[] body;
        String type = "application/x-www-form-urlencoded; charset=utf-8";
        if (isMultipart()) {
            // A form with files: the request's fields go in the address, the form (files
            // included) is the body, which the gateway passes on to the site.
            gateway = gateway + (gateway.indexOf('?') < 0 ? "?" : "&") + requestBody();
            String boundary = "----form" + System.currentTimeMillis();
            body = multipartBody(boundary);
            type = "multipart/form-data; boundary=" + boundary;
        } else {
            body = ByteUtil.toUtf8(requestBody());
        }
        HttpConnection c = (HttpConnection) Connector.open(gateway, Connector.READ_WRITE, true);
        http = c;
        if (cancelled) {
            return;
        }
        c.setRequestMethod(HttpConnection.POST);
        c.setRequestProperty("Content-Type", type);
        c.setRequestProperty("Content-Length", String.valueOf(body.length));
        OutputStream out = c.openOutputStream();
        try {
            out.write(body);
            out.flush();
        } finally {
            IoUtil.closeQuietly(out);
        }
        if (cancelled) {
            return;
        }
        setState(2);
        int code = c.getResponseCode();
        if (code != HttpConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " " + c.getResponseMessage());
        }
        long length = c.getLength();
        progress[0] = 0;
        progress[1] = length > 0 && length < Integer.MAX_VALUE ? (int) length : -1;
        in = c.openInputStream();
        DataInputStream data = new DataInputStream(in);
        CountingStream bodyStream = new CountingStream(data, progress[1] > 0 ? progress[1] : Integer.MAX_VALUE);
        bodyStream.progress = progress;
        ConfigCodec codec = new ConfigCodec(screen, win, view, data, bodyStream);
        codec.task = this;
        codec.setTables(view.tables = new Object[] { new Hashtable(), new Hashtable() });
        codec.readMainStream();
        if (cancelled) {
            return;
        }
        if (!shown && progress[0] == 0) {
            throw new IOException("empty answer");
        }
        notifyFinished();
        setState(4);
        codec.finish();
        codec.reset();
        errorCount = 0;
        if (!StringUtil.isEmpty(address)) {
            // a loaded page goes into the history and counts a visit in the speed dial, whose
            // waiting pictures are asked for
            BrowserScreen.saveHistory(view, address);
            PageHistory.getInstance().addOrUpdate(view.getTitle(), address, (byte) 0);
            requestThumbnails();
        }
    }

    /**
     * The speed dial's pictures: PageHistory.exportData's request goes to the gateway, whose
     * kind-98 answer ConfigCodec.readResponse hands to the slots. Nothing waits: nothing is sent.
     */
    private void requestThumbnails() {
        PageHistory history = PageHistory.getInstance();
        byte[] request;
        if (history.getRecent().isEmpty() || (request = history.exportData()) == null) {
            return;
        }
        Connection task = new Connection(null);
        task.url = gatewayUrl();
        // a kind-98 answer sets the pictures (readResponse reports only a config as applied)
        task.exchange(request, null);
        history.lastSync = System.currentTimeMillis();
        if (window != null) {
            window.repaintContent();
        }
    }

    /**
     * A binary request (the config, kind 91) to the gateway at url; the answer goes to
     * ConfigCodec.readResponse(resources). False when no answer was applied.
     */
    public final boolean exchange(byte[] request, Hashtable resources) {
        HttpConnection c = null;
        InputStream answer = null;
        try {
            c = (HttpConnection) Connector.open((String) url, Connector.READ_WRITE, true);
            http = c;
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setRequestProperty("Content-Length", String.valueOf(request.length));
            OutputStream out = c.openOutputStream();
            try {
                out.write(request);
                out.flush();
            } finally {
                IoUtil.closeQuietly(out);
            }
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return false;
            }
            answer = c.openInputStream();
            ConfigCodec codec = new ConfigCodec(screen != null ? screen : BrowserScreen.getInstance(), window, null, new DataInputStream(answer), null);
            codec.task = this;
            return codec.readResponse(resources);
        } catch (Exception e) {
            return false;
        } finally {
            IoUtil.closeQuietly(answer);
            IoUtil.closeQuietly(c);
            http = null;
        }
    }

    /** The request's form fields, urlencoded. */
    private String requestBody() {
        StringBuffer sb = new StringBuffer();
        String u = (String) url;
        boolean isCommand = StringUtil.isEmpty(u);
        if (!isCommand) {
            addField(sb, "url", u);
            addField(sb, "method", method == 1 ? "POST" : "GET");
            if (StringUtil.isNotEmpty(charset)) {
                addField(sb, "charset", charset);
            }
            if (oriView != null && StringUtil.isNotEmpty(oriView.url) && UrlUtil.isRemote(oriView.url)) {
                addField(sb, "referer", oriView.url);
            }
        }
        int width = BrowserScreen.screenWidth > 0 ? BrowserScreen.screenWidth : (screen != null ? screen.getWidth() : 0);
        if (width > 0) {
            addField(sb, "width", String.valueOf(width));
        }
        if (keys != null && values != null) {
            if (isCommand || !isForm()) {
                addFields(sb);
            } else if (!isMultipart()) {
                addField(sb, "data", addFields(new StringBuffer()).toString());
            }
        }
        return sb.toString();
    }

    /** Adds the request's fields (keys, values) to sb, urlencoded; returns sb. */
    private StringBuffer addFields(StringBuffer sb) {
        for (int i = 0; keys != null && values != null && i < keys.length && i < values.length; i++) {
            if (keys[i] != null) {
                addField(sb, keys[i], values[i] == null ? "" : values[i]);
            }
        }
        return sb;
    }

    /** The request is a form's (navi[1], its encoding, is set). */
    private boolean isForm() {
        return navi != null && navi.length > 1 && StringUtil.isNotEmpty(navi[1]);
    }

    /** The form's encoding (navi[1], from its request) is multipart/form-data. */
    private boolean isMultipart() {
        return navi != null && navi.length > 1 && "multipart/form-data".equals(navi[1]);
    }

    /**
     * The form as multipart/form-data: a part per field; a file field (its path in filePaths) is
     * sent with its bytes, a photo (photo://Cam_Photo_n.png) from the photos of the form's page.
     */
    private byte[] multipartBody(String boundary) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; keys != null && values != null && i < keys.length && i < values.length; i++) {
            if (keys[i] == null) {
                continue;
            }
            String path = filePaths != null && i < filePaths.length ? filePaths[i] : null;
            StringBuffer head = new StringBuffer("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(keys[i]).append('"');
            byte[] data;
            if (path == null) {
                data = ByteUtil.toUtf8(values[i] == null ? "" : values[i]);
            } else {
                head.append("; filename=\"").append(values[i]).append("\"\r\nContent-Type: ").append(typeOf(path));
                data = fileBytes(path);
            }
            out.write(ByteUtil.toUtf8(head.append("\r\n\r\n").toString()));
            out.write(data);
            out.write(ByteUtil.toUtf8("\r\n"));
        }
        out.write(ByteUtil.toUtf8("--" + boundary + "--\r\n"));
        return out.toByteArray();
    }

    /** The bytes of an uploaded file: a photo taken for the form's page, or a file (JSR-75). */
    private byte[] fileBytes(String path) throws IOException {
        if (path.startsWith("photo://Cam_Photo_")) {
            int n = Integer.parseInt(path.substring("photo://Cam_Photo_".length(), path.indexOf(".png")));
            return (byte[]) oriView.photos.elementAt(n);
        }
        ResourceLoader file = ResourceLoader.open(path, Connector.READ);
        InputStream fin = null;
        try {
            fin = file.openInputStream();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = fin.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            IoUtil.closeQuietly(fin);
            IoUtil.close(file);
        }
    }

    private static String typeOf(String path) {
        String ext = ResourceLoader.getExtension(path).toLowerCase();
        return ext.equals(".png") ? "image/png" : ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg"
                : ext.equals(".gif") ? "image/gif" : ext.equals(".txt") ? "text/plain" : "application/octet-stream";
    }

    private static void addField(StringBuffer sb, String name, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(UrlUtil.encode(name)).append('=').append(UrlUtil.encode(value));
    }

    /** The request failed: the page keeps the reason, and the failure text is shown. */
    private void fail(String reason) {
        errorCount++;
        String title = Strings.get(73);
        String detail = reason == null ? "" : reason;
        if (view != null) {
            view.errors = new Object[] { detail, title };
        }
        String message = StringUtil.join(title, "\n", (String) url, "\n", detail);
        messages.addElement(message);
        while (messages.size() > 10) {
            messages.removeElementAt(0);
        }
        if (screen != null && isForeground()) {
            try {
                screen.showAlert(message);
            } catch (Throwable t) {
            }
        }
    }

    /** The window leaves the loading state; a finished foreground task no longer belongs to it. */
    private void end() {
        setState(0);
        BrowserWindow win = window;
        if (win == null) {
            return;
        }
        try {
            // the window leaves the loading state before this task is let go of (state 0 lets go
            // of the task it holds); it is held, as setTask holds it, so a load it is given
            // meanwhile is not cancelled here
            synchronized (win) {
                if (isForeground() && (win.task == this || win.task == null)) {
                    win.setProgress(100);
                    win.setState(0);
                }
                if (win.task == this) {
                    win.task = null;
                }
            }
            if (win.pendingTask == this) {
                win.pendingTask = null;
            }
            win.repaintContent();
        } catch (Throwable t) {
        }
    }
}
