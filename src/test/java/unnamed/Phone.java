package unnamed;

import cn.uc.application.app.WebClient;
import org.microemu.app.Headless;

/** Starts the browser's MIDlet in MicroEmulator in this process, as a phone starts it. */
final class Phone {
    private Phone() {
    }

    /** A fresh start of the MIDlet (its record stores stay on the emulator's file system). */
    static BrowserScreen start() throws InterruptedException {
        WebClient.screen = null;
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", WebClient.class.getName()});
        BrowserScreen screen = WebClient.screen;
        for (int i = 0; i < 100 && screen.getActivePage() == null; i++) {
            Thread.sleep(50);
        }
        return screen;
    }

    /** One key press and release, as the device sends it. */
    static void press(BrowserScreen screen, int key) {
        screen.keyPressed(key);
        screen.keyReleased(key);
    }
}
