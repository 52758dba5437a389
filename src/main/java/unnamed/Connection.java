package unnamed;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class Connection {
    public Connection(Object a0) {
    }

    public Connection(BrowserScreen a0, BrowserWindow a1, PageView a2, String a3, int a4, String[] a5, String[] a6, String[] a7, String[] a8, String[] a9, int a10, PageView a11, int a12) {
    }

    public final void cancel() {
        throw new UnsupportedOperationException("Connection.cancel");
    }

    public final void cancel(int a0) {
        throw new UnsupportedOperationException("Connection.cancel");
    }

    public static void readSection(DataInputStream a0, int a1, int a2) {
        throw new UnsupportedOperationException("Connection.readSection");
    }

    public final void start() {
        throw new UnsupportedOperationException("Connection.start");
    }

    public Object url;

    public static void writeSection(DataOutputStream a0, int a1, int a2) {
        throw new UnsupportedOperationException("Connection.writeSection");
    }

    public static byte connectionType;

    public static int errorCount;

    public final boolean isActive() {
        throw new UnsupportedOperationException("Connection.isActive");
    }

    public final void notifyFinished() {
        throw new UnsupportedOperationException("Connection.notifyFinished");
    }

    public int[] progress;

    public static int retries;

    public static int state;

    public static byte statisticSwitch;

    public String charset;

    public static void connect(String a0, byte a1, byte a2) {
        throw new UnsupportedOperationException("Connection.connect");
    }

    public DownloadStore downloadStore;

    public boolean extParamReceived;

    public final boolean isForeground() {
        throw new UnsupportedOperationException("Connection.isForeground");
    }

    public final boolean isRunning() {
        throw new UnsupportedOperationException("Connection.isRunning");
    }

    public static boolean isStatisticOn() {
        throw new UnsupportedOperationException("Connection.isStatisticOn");
    }

    public static Vector messages;

    public byte navFlag;

    public int networkType;

    public Object pageRef;

    public static void register(Object a0, int a1) {
        throw new UnsupportedOperationException("Connection.register");
    }

    public final void setState(int a0) {
        throw new UnsupportedOperationException("Connection.setState");
    }

    public static void setStatistic(Object a0, boolean a1) {
        throw new UnsupportedOperationException("Connection.setStatistic");
    }

    public static void show(Object a0, int a1) {
        throw new UnsupportedOperationException("Connection.show");
    }

    public static Object statisticTarget;

    public int taskType;

    public static String uploadHref;

    public Object urlBytes;

    public int urlLength;
}
