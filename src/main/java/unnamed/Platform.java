package unnamed;
import cn.uc.application.app.WebClient;
import javax.microedition.lcdui.Canvas;

/**
 * Answers about the device the browser runs on (the emulator's phone): memory from Runtime, the
 * screen from WebClient.screen, and feature bits (enableFeature(n) sets 1 << n, hasFlag(mask)
 * tests them). A query whose meaning is not known answers false.
 */
public class Platform {
    private static Platform instance;

    private static int features;

    /** isLowMemory(): fewer bytes than this free. */
    private static final int LOW_MEMORY = 65536;

    /** hasLargeHeap(): at least this many bytes of heap. */
    private static final long LARGE_HEAP = 2097152L;

    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    public static void collectGarbage() {
        System.gc();
    }

    public static boolean isLowMemory() {
        return isLowMemory(LOW_MEMORY);
    }

    public static boolean isLowMemory(int bytes) {
        // Fewer than that many bytes free.
        return Runtime.getRuntime().freeMemory() < bytes;
    }

    public final void enableFeature(int feature) {
        features |= 1 << feature;
    }

    public static boolean hasAlpha() {
        return supportsAlpha();
    }

    public static boolean hasSoftKeyB() {
        return false;
    }

    public static boolean isKeypadDevice() {
        return false;
    }

    public static boolean isTouch() {
        return hasPointer();
    }

    public static String readParam(String name, byte[] data) {
        // "name=value" lines; the value of the first line with that name, or null.
        if (name == null || data == null) {
            return null;
        }
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            text = new String(data);
        }
        int start = 0;
        int length = text.length();
        while (start < length) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = length;
            }
            int eq = text.indexOf('=', start);
            if (eq >= 0 && eq < end && name.equals(text.substring(start, eq).trim())) {
                return text.substring(eq + 1, end).trim();
            }
            start = end + 1;
        }
        return null;
    }

    public static boolean useBackBuffer() {
        Canvas screen = WebClient.screen;
        return screen != null && screen.isDoubleBuffered();
    }

    public static boolean canOpenFiles() {
        return false;
    }

    public static boolean isAlphaEnabled() {
        return supportsAlpha();
    }

    public final boolean isMemoryLow(int bytes) {
        return isLowMemory(bytes);
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isTouchLayout() {
        return hasPointer();
    }

    public static boolean isWideLayout() {
        // A screen wider than it is tall.
        Canvas screen = WebClient.screen;
        return screen != null && screen.getWidth() > screen.getHeight();
    }

    public final void notifyEvent(int feature) {
        enableFeature(feature);
    }

    public static boolean supportsAlpha() {
        // Feature 3 is set when the display has two alpha levels or fewer.
        return !hasFlag(1 << 3);
    }

    public static boolean supportsCapture() {
        return "true".equals(System.getProperty("supports.video.capture"));
    }

    public static boolean supportsTransparency() {
        return supportsAlpha();
    }

    public static boolean supportsWap() {
        return false;
    }

    public static boolean autoStartEnabled() {
        return false;
    }

    public static boolean exitAfterRequest() {
        return false;
    }

    public static Object freeMemory() {
        return new Long(getFreeMemory());
    }

    public static void gc() {
        System.gc();
    }

    public static Platform getDevice() {
        return getInstance();
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public final int getInt(int size) {
        // The text box size asked for is granted.
        return size;
    }

    public final int getMaxSize(int size) {
        return size;
    }

    public final void handleEvent(int feature) {
        enableFeature(feature);
    }

    public final boolean handleMessage(int bytes) {
        // True while that many bytes are still not free, so the freeing goes on.
        return isMemoryLow(bytes);
    }

    /** The client's own downloads need a file system to save to. */
    public static boolean hasDownload() {
        return hasFileSystem();
    }

    public static boolean hasFastCpu() {
        return false;
    }

    public static boolean hasFileConnDirs() {
        return System.getProperty("fileconn.dir.photos") != null;
    }

    public static boolean hasFileSystem() {
        return System.getProperty("microedition.io.file.FileConnection.version") != null;
    }

    public static boolean hasFlag(int mask) {
        return (features & mask) != 0;
    }

    public static boolean hasKeyboard() {
        return false;
    }

    public static boolean hasLargeHeap() {
        return Runtime.getRuntime().totalMemory() >= LARGE_HEAP;
    }

    public static boolean hasLimitedKeys() {
        return false;
    }

    public static boolean hasLimitedMemory() {
        return !hasLargeHeap();
    }

    public static boolean hasPointer() {
        // Feature 1 is set when the screen reports pointer events.
        Canvas screen = WebClient.screen;
        return hasFlag(1 << 1) || screen != null && screen.hasPointerEvents();
    }

    public static boolean hasQwertyKeys() {
        return false;
    }

    public static boolean hasSoftKeyA() {
        return false;
    }

    public static boolean hasSoftKeyC() {
        return false;
    }

    public static boolean hidesSecurityErrors() {
        return false;
    }

    public static void init() {
        getInstance();
    }

    public static boolean isBusy() {
        return false;
    }

    public static boolean isEnabled() {
        // Feature 18, which readSettings sets again when it was on at save time.
        return hasFlag(1 << 18);
    }

    public static boolean isHighEnd() {
        return false;
    }

    public static boolean isLowEnd() {
        return false;
    }

    public static boolean isNativeInput() {
        return false;
    }

    public static boolean isPaused() {
        // The first touch release sets feature 18; the touch set-up after it runs once.
        return isEnabled();
    }

    public static boolean isRestricted() {
        return false;
    }

    public static boolean isSingleTab() {
        return false;
    }

    public static boolean isSlow() {
        return false;
    }

    public static boolean isSlowGraphics() {
        // Feature 15 is set when the display cannot blend partial transparency.
        return hasFlag(1 << 15);
    }

    public static boolean isSuspended() {
        return false;
    }

    public static boolean isTouchEnabled() {
        return hasPointer();
    }

    public static boolean isTouchScreen() {
        return hasPointer();
    }

    public static boolean isVersionKnown() {
        return false;
    }

    public static boolean lacksImageCopy() {
        return false;
    }

    public final int maxTextBoxSize(int size) {
        return size;
    }

    public static boolean notifyAfterRequest() {
        return false;
    }

    public static String readProperty(String name, byte[] data) {
        return readParam(name, data);
    }

    public static boolean renamesJarFiles() {
        return false;
    }

    public static boolean supportsFullScreen() {
        return true;
    }

    public static boolean supportsImageCapture() {
        return false;
    }

    public static boolean supportsImageLimit() {
        return false;
    }

    public static boolean supportsWrapText() {
        return false;
    }

    public static void terminate() {
        if (WebClient.instance != null) {
            WebClient.instance.notifyDestroyed();
        }
    }

    public final int textBoxCapacity(int size) {
        return size;
    }

    public static Object totalMemory() {
        return new Long(Runtime.getRuntime().totalMemory());
    }

    public static boolean useMirroredImage() {
        return false;
    }

    public static boolean usesNandStorage() {
        return false;
    }

    public final int getMaxChars(int size) {
        return size;
    }
}
