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
        // The start ends once the display shows the screen (setCurrent is served later) and has
        // painted it: the first paint lays the screen out (its bars' places, clipY).
        for (int i = 0; i < 200 && WebClient.instance.display.getCurrent() != screen; i++) {
            Thread.sleep(25);
        }
        frame(screen);
        // The selection tool is made once per process from the screen shown at that moment.
        InputCandidateBar.instance();
        // A new phone asks QWERTY or T9 at its first key: the tests' phone has the T9 keypad.
        if (Capabilities.needsKeyboardChoice()) {
            Capabilities.setKeyboardType(0);
        }
        return screen;
    }

    /**
     * Starts the phone and waits for the end of its config request (the start-up panel's state 99):
     * the engines come in the middle of the answer, the rest of its resources after them.
     */
    static BrowserScreen startWithConfig() throws Exception {
        gateway();
        BrowserScreen screen = start();
        java.lang.reflect.Field state = ClientScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        for (int i = 0; i < 100 && state.getInt(cn.uc.application.app.WebClient.instance.panel) != 99; i++) {
            Thread.sleep(50);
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
                frame(screen);
                return page;
            }
            Thread.sleep(100);
        }
        return screen.getActivePage().getCurrentPage();
    }

    /** Opens the address as the address bar's OK does and waits for the page. */
    static PageView open(BrowserScreen screen, String url) throws InterruptedException {
        PageView old = screen.getActivePage().getCurrentPage();
        screen.openUrl(url);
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

    /** A touch and its release at one place of the screen, on the event thread as the device sends them. */
    static void tap(final BrowserScreen screen, final int x, final int y) {
        serve(screen, new Runnable() {
            public void run() {
                screen.pointerPressed(x, y);
                screen.pointerReleased(x, y);
            }
        });
    }

    /**
     * One key press and release, as the device sends it: on the event thread, whose repaints can't
     * race the emulator's own paints; it paints what they asked for before the next key.
     */
    static void press(final BrowserScreen screen, final int key) {
        serve(screen, new Runnable() {
            public void run() {
                screen.keyPressed(key);
                screen.keyReleased(key);
            }
        });
        screen.serviceRepaints();
    }

    /**
     * One frame of the screen, painted on the event thread as the device paints: a paint from
     * another thread would lay the page out at the same time as the device's own.
     */
    static javax.microedition.lcdui.Image frame(final BrowserScreen screen) {
        final javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(screen.getWidth(), screen.getHeight());
        serve(screen, new Runnable() {
            public void run() {
                screen.paint(image.getGraphics());
            }
        });
        return image;
    }

    /** The emulator's key events (1 press, 2 repeat, 0 release) on the event thread, each followed by two frames. */
    static void send(final BrowserScreen screen, final int[][] events) {
        for (int i = 0; i < events.length; i++) {
            final int[] event = events[i];
            serve(screen, new Runnable() {
                public void run() {
                    if (event[1] == 1) {
                        screen.keyPressed(event[0]);
                    } else if (event[1] == 2) {
                        screen.keyRepeated(event[0]);
                    } else {
                        screen.keyReleased(event[0]);
                    }
                }
            });
            // two frames an event, as a phone paints more than one while a key is down
            frame(screen);
            frame(screen);
        }
    }

    /** Runs r on the display's event thread after what it holds already, and waits for its end. */
    private static void serve(BrowserScreen screen, final Runnable r) {
        final boolean[] done = new boolean[1];
        screen.display.callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static void delete(java.io.File file) {
        java.io.File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}

