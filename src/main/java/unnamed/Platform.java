package unnamed;

public class Platform {
    public static Platform getInstance() {
        throw new UnsupportedOperationException("Platform.getInstance");
    }

    public static void collectGarbage() {
        throw new UnsupportedOperationException("Platform.collectGarbage");
    }

    public static boolean isLowMemory() {
        throw new UnsupportedOperationException("Platform.isLowMemory");
    }

    public static boolean isLowMemory(int a0) {
        throw new UnsupportedOperationException("Platform.isLowMemory");
    }

    public final void enableFeature(int a0) {
        throw new UnsupportedOperationException("Platform.enableFeature");
    }

    public static boolean hasAlpha() {
        throw new UnsupportedOperationException("Platform.hasAlpha");
    }

    public static boolean hasSoftKeyB() {
        throw new UnsupportedOperationException("Platform.hasSoftKeyB");
    }

    public static boolean isKeypadDevice() {
        throw new UnsupportedOperationException("Platform.isKeypadDevice");
    }

    public static boolean isTouch() {
        throw new UnsupportedOperationException("Platform.isTouch");
    }

    public static String readParam(String a0, byte[] a1) {
        throw new UnsupportedOperationException("Platform.readParam");
    }

    public static boolean useBackBuffer() {
        throw new UnsupportedOperationException("Platform.useBackBuffer");
    }

    public static boolean canOpenFiles() {
        throw new UnsupportedOperationException("Platform.canOpenFiles");
    }

    public static boolean isAlphaEnabled() {
        throw new UnsupportedOperationException("Platform.isAlphaEnabled");
    }

    public final boolean isMemoryLow(int a0) {
        throw new UnsupportedOperationException("Platform.isMemoryLow");
    }

    public static boolean isSimpleMode() {
        throw new UnsupportedOperationException("Platform.isSimpleMode");
    }

    public static boolean isTouchLayout() {
        throw new UnsupportedOperationException("Platform.isTouchLayout");
    }

    public static boolean isWideLayout() {
        throw new UnsupportedOperationException("Platform.isWideLayout");
    }

    public final void notifyEvent(int a0) {
        throw new UnsupportedOperationException("Platform.notifyEvent");
    }

    public static boolean supportsAlpha() {
        throw new UnsupportedOperationException("Platform.supportsAlpha");
    }

    public static boolean supportsCapture() {
        throw new UnsupportedOperationException("Platform.supportsCapture");
    }

    public static boolean supportsTransparency() {
        throw new UnsupportedOperationException("Platform.supportsTransparency");
    }

    public static boolean supportsWap() {
        throw new UnsupportedOperationException("Platform.supportsWap");
    }

    public static boolean autoStartEnabled() {
        throw new UnsupportedOperationException("Platform.autoStartEnabled");
    }

    public static boolean exitAfterRequest() {
        throw new UnsupportedOperationException("Platform.exitAfterRequest");
    }

    public static Object freeMemory() {
        throw new UnsupportedOperationException("Platform.freeMemory");
    }

    public static void gc() {
        throw new UnsupportedOperationException("Platform.gc");
    }

    public static Platform getDevice() {
        throw new UnsupportedOperationException("Platform.getDevice");
    }

    public static long getFreeMemory() {
        throw new UnsupportedOperationException("Platform.getFreeMemory");
    }

    public final int getInt(int a0) {
        throw new UnsupportedOperationException("Platform.getInt");
    }

    public final int getMaxSize(int a0) {
        throw new UnsupportedOperationException("Platform.getMaxSize");
    }

    public final void handleEvent(int a0) {
        throw new UnsupportedOperationException("Platform.handleEvent");
    }

    public final boolean handleMessage(int a0) {
        throw new UnsupportedOperationException("Platform.handleMessage");
    }

    public static boolean hasDownload() {
        throw new UnsupportedOperationException("Platform.hasDownload");
    }

    public static boolean hasFastCpu() {
        throw new UnsupportedOperationException("Platform.hasFastCpu");
    }

    public static boolean hasFileConnDirs() {
        throw new UnsupportedOperationException("Platform.hasFileConnDirs");
    }

    public static boolean hasFileSystem() {
        throw new UnsupportedOperationException("Platform.hasFileSystem");
    }

    public static boolean hasFlag(int a0) {
        throw new UnsupportedOperationException("Platform.hasFlag");
    }

    public static boolean hasKeyboard() {
        throw new UnsupportedOperationException("Platform.hasKeyboard");
    }

    public static boolean hasLargeHeap() {
        throw new UnsupportedOperationException("Platform.hasLargeHeap");
    }

    public static boolean hasLimitedKeys() {
        throw new UnsupportedOperationException("Platform.hasLimitedKeys");
    }

    public static boolean hasLimitedMemory() {
        throw new UnsupportedOperationException("Platform.hasLimitedMemory");
    }

    public static boolean hasPointer() {
        throw new UnsupportedOperationException("Platform.hasPointer");
    }

    public static boolean hasQwertyKeys() {
        throw new UnsupportedOperationException("Platform.hasQwertyKeys");
    }

    public static boolean hasSoftKeyA() {
        throw new UnsupportedOperationException("Platform.hasSoftKeyA");
    }

    public static boolean hasSoftKeyC() {
        throw new UnsupportedOperationException("Platform.hasSoftKeyC");
    }

    public static boolean hidesSecurityErrors() {
        throw new UnsupportedOperationException("Platform.hidesSecurityErrors");
    }

    public static void init() {
        throw new UnsupportedOperationException("Platform.init");
    }

    public static boolean isBusy() {
        throw new UnsupportedOperationException("Platform.isBusy");
    }

    public static boolean isEnabled() {
        throw new UnsupportedOperationException("Platform.isEnabled");
    }

    public static boolean isHighEnd() {
        throw new UnsupportedOperationException("Platform.isHighEnd");
    }

    public static boolean isLowEnd() {
        throw new UnsupportedOperationException("Platform.isLowEnd");
    }

    public static boolean isNativeInput() {
        throw new UnsupportedOperationException("Platform.isNativeInput");
    }

    public static boolean isPaused() {
        throw new UnsupportedOperationException("Platform.isPaused");
    }

    public static boolean isRestricted() {
        throw new UnsupportedOperationException("Platform.isRestricted");
    }

    public static boolean isSingleTab() {
        throw new UnsupportedOperationException("Platform.isSingleTab");
    }

    public static boolean isSlow() {
        throw new UnsupportedOperationException("Platform.isSlow");
    }

    public static boolean isSlowGraphics() {
        throw new UnsupportedOperationException("Platform.isSlowGraphics");
    }

    public static boolean isSuspended() {
        throw new UnsupportedOperationException("Platform.isSuspended");
    }

    public static boolean isTouchEnabled() {
        throw new UnsupportedOperationException("Platform.isTouchEnabled");
    }

    public static boolean isTouchScreen() {
        throw new UnsupportedOperationException("Platform.isTouchScreen");
    }

    public static boolean isVersionKnown() {
        throw new UnsupportedOperationException("Platform.isVersionKnown");
    }

    public static boolean lacksImageCopy() {
        throw new UnsupportedOperationException("Platform.lacksImageCopy");
    }

    public final int maxTextBoxSize(int a0) {
        throw new UnsupportedOperationException("Platform.maxTextBoxSize");
    }

    public static boolean notifyAfterRequest() {
        throw new UnsupportedOperationException("Platform.notifyAfterRequest");
    }

    public static String readProperty(String a0, byte[] a1) {
        throw new UnsupportedOperationException("Platform.readProperty");
    }

    public static boolean renamesJarFiles() {
        throw new UnsupportedOperationException("Platform.renamesJarFiles");
    }

    public static boolean supportsFullScreen() {
        throw new UnsupportedOperationException("Platform.supportsFullScreen");
    }

    public static boolean supportsImageCapture() {
        throw new UnsupportedOperationException("Platform.supportsImageCapture");
    }

    public static boolean supportsImageLimit() {
        throw new UnsupportedOperationException("Platform.supportsImageLimit");
    }

    public static boolean supportsWrapText() {
        throw new UnsupportedOperationException("Platform.supportsWrapText");
    }

    public static void terminate() {
        throw new UnsupportedOperationException("Platform.terminate");
    }

    public final int textBoxCapacity(int a0) {
        throw new UnsupportedOperationException("Platform.textBoxCapacity");
    }

    public static Object totalMemory() {
        throw new UnsupportedOperationException("Platform.totalMemory");
    }

    public static boolean useMirroredImage() {
        throw new UnsupportedOperationException("Platform.useMirroredImage");
    }

    public static boolean usesNandStorage() {
        throw new UnsupportedOperationException("Platform.usesNandStorage");
    }

    public final int getMaxChars(int a0) {
        throw new UnsupportedOperationException("Platform.getMaxChars");
    }
}
