package unnamed;

import cn.uc.application.app.WebClient;
import org.microemu.app.Headless;

/** Starts the browser's MIDlet in MicroEmulator in this process, as a phone starts it. */
final class Phone {
    static {
        // Each test class keeps a phone of its own (record stores, files): the classes run in
        // JVMs of their own, and what one class saved must not change what another finds. The
        // state is kept across a restart (record 3 holds the gateway address, whose port changes
        // from run to run), so each test class starts as a new phone: what an earlier run of the
        // class saved goes (not in a test's own child process, which shares its phone).
        String home = System.getProperty("user.home");
        if (home != null && home.endsWith("phone-home")) {
            String owner = null;
            boolean surefire = false;
            StackTraceElement[] stack = new Throwable().getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                String name = stack[i].getClassName();
                if (owner == null && name.endsWith("Test")) {
                    owner = name.substring(name.lastIndexOf('.') + 1);
                }
                surefire |= name.startsWith("org.apache.maven.surefire");
            }
            java.io.File phone = new java.io.File(home, owner == null ? "phone" : owner);
            System.setProperty("user.home", phone.getPath());
            if (surefire) {
                delete(phone);
            }
        }
    }

    private Phone() {
    }

    /** A fresh start of the MIDlet (its record stores stay on the emulator's file system). */
    static BrowserScreen start() throws InterruptedException {
        WebClient.screen = null;
        // a camera, as gateway.Launch says (the camera stand-in serves it)
        System.setProperty("supports.video.capture", "true");
        Headless.main(new String[] {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system",
                WebClient.class.getName()});
        BrowserScreen screen = WebClient.screen;
        for (int i = 0; i < 100 && (screen.getActivePage() == null || screen.getActivePage().getCurrentPage() == null); i++) {
            Thread.sleep(50);
        }
        // The start ends once the display shows the screen (setCurrent is served later).
        for (int i = 0; i < 200 && WebClient.instance.display.getCurrent() != screen; i++) {
            Thread.sleep(25);
        }
        // The selection tool is made once per process from the screen shown at that moment.
        InputCandidateBar.instance();
        // A new phone asks QWERTY or T9 at its first key: the tests' phone has the T9 keypad.
        if (Capabilities.needsKeyboardChoice()) {
            Capabilities.setKeyboardType(0);
        }
        return screen;
    }

    private static String site;

    /**
     * Starts the gateway stand-in once on a free local port, points the browser at it and returns
     * the address of its sample site ("http://127.0.0.1:PORT/site/").
     */
    static synchronized String gateway() throws Exception {
        if (site == null) {
            java.net.ServerSocket probe = new java.net.ServerSocket(0);
            int port = probe.getLocalPort();
            probe.close();
            gateway.Gateway.main(new String[] {String.valueOf(port), "stubs/site"});
            site = "http://127.0.0.1:" + port + "/site/";
            BrowserScreen.proxy = "http://127.0.0.1:" + port + "/";
        }
        return site;
    }

    /** Waits until the window shows a page other than old that has finished loading. */
    static PageView waitForPage(BrowserScreen screen, PageView old) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            BrowserWindow window = screen.getActivePage();
            PageView page = window.getCurrentPage();
            if (page != old && page != null && page.isReady() && !window.hasActiveTask()) {
                // one frame, as the phone paints a new page, lays it out
                screen.paint(javax.microedition.lcdui.Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
                return page;
            }
            Thread.sleep(100);
        }
        return screen.getActivePage().getCurrentPage();
    }

    /** Opens the address as the address bar's OK does and waits for the page. */
    static PageView open(BrowserScreen screen, String url) throws InterruptedException {
        PageView old = screen.getActivePage().getCurrentPage();
        screen.loadUrl2(url);
        return waitForPage(screen, old);
    }

    /** The screen the display shows once it is a kind (setCurrent is served on the event thread). */
    static javax.microedition.lcdui.Displayable shown(BrowserScreen screen, Class kind) throws InterruptedException {
        for (int i = 0; i < 200 && !kind.isInstance(screen.display.getCurrent()); i++) {
            Thread.sleep(25);
        }
        return (javax.microedition.lcdui.Displayable) kind.cast(screen.display.getCurrent());
    }

    /** The text of the alert the display shows (it is dismissed: the screen comes back), or null. */
    static String alert(BrowserScreen screen) throws InterruptedException {
        javax.microedition.lcdui.Display display = screen.display;
        for (int i = 0; i < 40 && !(display.getCurrent() instanceof javax.microedition.lcdui.Alert); i++) {
            Thread.sleep(50);
        }
        Object shown = display.getCurrent();
        display.setCurrent(screen);
        for (int i = 0; i < 40 && display.getCurrent() != screen; i++) {
            Thread.sleep(50);
        }
        return shown instanceof javax.microedition.lcdui.Alert ? ((javax.microedition.lcdui.Alert) shown).getString() : null;
    }

    /** A touch and its release at one place of the screen. */
    static void tap(BrowserScreen screen, int x, int y) {
        screen.pointerPressed(x, y);
        screen.pointerReleased(x, y);
    }

    /** One key press and release, as the device sends it; it paints what they asked for before the next key. */
    static void press(BrowserScreen screen, int key) {
        screen.keyPressed(key);
        screen.keyReleased(key);
        screen.serviceRepaints();
    }

    private static void delete(java.io.File file) {
        java.io.File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}

