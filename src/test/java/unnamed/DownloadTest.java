package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DownloadTest {
    /** The emulator's file system: root c/ of user.home/.microemulator/filesystem. */
    private static File file(String name) {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + name);
    }

    private static BrowserWindow waitForChild(BrowserScreen screen, BrowserWindow tab) throws InterruptedException {
        for (int i = 0; i < 100 && screen.getActivePage() == tab; i++) {
            Thread.sleep(50);
        }
        return screen.getActivePage();
    }

    private static void waitFor(File f) throws InterruptedException {
        for (int i = 0; i < 100 && !(f.exists() && f.length() > 0); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
    }

    @Test
    public void aDownloadThroughTheGatewayLandsInTheFolder() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        File target = file("sample.txt");
        target.delete();
        PageView page = Phone.open(screen, site + "files/sample.txt");
        BrowserWindow tab = screen.getActivePage();
        for (int i = 0; i < 8 && !String.valueOf(page.getLinkUrl()).startsWith("ext:add_dl/"); i++) {
            Phone.press(screen, -2);
        }
        Phone.press(screen, -5);
        PageView form = waitForChild(screen, tab).getCurrentPage();
        assertEquals("ext:dwsave", form.url);
        screen.handleAction((byte) 103, (byte) -1, form);
        waitFor(target);
        assertArrayEquals(Files.readAllBytes(new File("stubs/site/files/sample.txt").toPath()), Files.readAllBytes(target.toPath()));
        assertTrue(DownloadStore.hasTasks(2));

        // the same name again is refused ("exist"): no second download is queued
        int before = countTasks();
        screen.handleDownloadCommand(tab, new String[] {site + "files/sample.txt", "", "", "sample.txt"}, (byte) 0);
        screen.handleAction((byte) 103, (byte) -1, screen.getActivePage().getCurrentPage());
        assertEquals(before, countTasks());
    }

    private static int countTasks() {
        int n = 0;
        for (int s = -1; s <= 3; s++) {
            n += DownloadStore.hasTasks(s) ? 1 : 0;
        }
        return n;
    }
}
