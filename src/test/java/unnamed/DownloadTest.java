package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** Waits for the file and for the download worker's end, after which the manager's rows are written anew. */
    private static void waitFor(File f) throws Exception {
        java.lang.reflect.Field worker = DownloadStore.class.getDeclaredField("worker");
        worker.setAccessible(true);
        for (int i = 0; i < 100 && !(f.exists() && f.length() > 0 && worker.get(null) == null); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
    }

    @Test
    public void aDownloadThroughTheGatewayLandsInTheFolder() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        // a file whose name has a space lands under that name
        File target = file("sample file.txt");
        target.delete();
        PageView page = Phone.open(screen, site + "files/sample%20file.txt");
        BrowserWindow tab = screen.getActivePage();
        download(screen, page, target, "files/sample file.txt");
        assertTrue(DownloadStore.hasTasks(2));
        // the save form's window has closed: the tab shows the download manager, then the start page with its Menu key
        assertTrue(screen.getActivePage() == tab);
        Phone.press(screen, '0');
        assertTrue(tab.getLeftCommand() == screen.cmdMenu);

        // the same name again is refused ("exist"): no second download is queued
        int before = countTasks();
        screen.handleDownloadCommand(tab, new String[] {site + "files/sample%20file.txt", "", "", "sample file.txt"}, (byte) 0);
        screen.handleAction((byte) 103, (byte) -1, screen.getActivePage().getCurrentPage());
        assertEquals(before, countTasks());
    }

    /** The first field of the save form that the active window shows, once it is there. */
    private static String savedName(BrowserScreen screen, BrowserWindow tab) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            PageView page = screen.getActivePage() == tab ? null : screen.getActivePage().getCurrentPage();
            if (page != null && page.form != null && page.form.getFields()[0].length > 0) {
                return page.form.getFields()[0][0] + "=" + page.form.getFields()[1][0];
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The save form that action asks the gateway for, with the focus on the first link ending in end. */
    private static String saveFormOf(byte action, String end) throws Exception {
        BrowserScreen screen = Phone.start();
        PageView page = Phone.open(screen, Phone.gateway() + "index.html");
        for (int i = 0; i < 30 && !String.valueOf(page.getLinkUrl()).endsWith(end); i++) {
            Phone.press(screen, -2);
        }
        BrowserWindow tab = screen.getActivePage();
        screen.sendAction(action);
        return savedName(screen, tab);
    }

    @Test
    public void theLinkMenusDownloadItemsAskTheGatewayForTheFocusedLinkAndPicture() throws Exception {
        // the stand-in's download answers then start the client's download (save form)
        System.setProperty("gateway.downloadType", "download_by_ucweb");
        try {
            assertEquals("dwfn=sample.txt", saveFormOf((byte) 47, "sample.txt"));
            assertEquals("dwfn=logo.png", saveFormOf((byte) 48, "logo.png"));
            // the picture menu's download (65) saves the picture under its name
            File picture = file("logo.png");
            picture.delete();
            assertEquals("dwfn=logo.png", saveFormOf((byte) 65, "logo.png"));
            BrowserScreen screen = cn.uc.application.app.WebClient.screen;
            screen.handleAction((byte) 103, (byte) -1, screen.getActivePage().getCurrentPage());
            waitFor(picture);
            assertArrayEquals(Files.readAllBytes(new File("stubs/site/images/logo.png").toPath()), Files.readAllBytes(picture.toPath()));
        } finally {
            System.clearProperty("gateway.downloadType");
        }
    }

    private static int countTasks() {
        int n = 0;
        for (int s = -1; s <= 3; s++) {
            n += DownloadStore.hasTasks(s) ? 1 : 0;
        }
        return n;
    }

    /** In the file manager's list: moves the focus onto the row named name. */
    private static void choose(BrowserScreen screen, String name) throws InterruptedException {
        Thread.sleep(300);
        PageView list = screen.getActivePage().getActivePage();
        for (int i = 0; i < 6; i++) {
            Phone.press(screen, -1);
        }
        for (int i = 0; i < 20 && (list.getRecord() == null
                || !name.equals(((Object[]) list.items.elementAt(LayoutNode.readOffset(list.getRecord(), BrowserWindow.DEFAULT_ID, 0)))[1])); i++) {
            Phone.press(screen, -2);
        }
    }

    @Test
    public void aSavedPageOpensAgainFromTheSavedPagesFolder() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        File saved = file("Second page.uhtml");
        saved.delete();
        DownloadStore.savedPagesPath = "/c/";
        Phone.open(screen, site + "page2.html");
        screen.sendAction((byte) 64);
        PageView form = screen.getActivePage().getCurrentPage();
        assertEquals("ext:pagesave", form.url);
        screen.handleAction((byte) 108, (byte) -1, form);
        waitFor(saved);
        assertEquals(Strings.get(71), Phone.alert(screen));
        long size = saved.length();

        // the same name again is refused (alert 490) and the file stays as it was
        screen.handleAction((byte) 108, (byte) -1, form);
        assertEquals(Strings.get(490), Phone.alert(screen));
        assertEquals(size, saved.length());

        screen.getActivePage().destroy();
        screen.sendAction((byte) 71);
        choose(screen, "Second page.uhtml");
        Phone.press(screen, -5);
        PageView page = Phone.waitForPage(screen, null);
        assertEquals("file:///c/Second page.uhtml", page.url);
        assertEquals("Second page", page.getTitle());

        // "download link" (47) on its remote link gives the download page, whose link downloads
        File linked = file("index.html");
        linked.delete();
        for (int i = 0; i < 30 && !String.valueOf(page.getLinkUrl()).endsWith("index.html"); i++) {
            Phone.press(screen, -2);
        }
        screen.sendAction((byte) 47);
        download(screen, screen.getActivePage().getCurrentPage(), linked, "index.html");
    }

    /** FIRE on the download link (ext:add_dl/) of page, then the save form's OK: target gets the site's file. */
    private static void download(BrowserScreen screen, PageView page, File target, String file) throws Exception {
        for (int i = 0; i < 8 && !String.valueOf(page.getLinkUrl()).startsWith("ext:add_dl/"); i++) {
            Phone.press(screen, -2);
        }
        BrowserWindow tab = screen.getActivePage();
        Phone.press(screen, -5);
        PageView form = waitForChild(screen, tab).getCurrentPage();
        assertEquals("ext:dwsave", form.url);
        screen.handleAction((byte) 103, (byte) -1, form);
        waitFor(target);
        assertArrayEquals(Files.readAllBytes(new File("stubs/site/" + file).toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downWalksTheManagerToItsLastRowWithBothItsLinesInView() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        // six downloads that end before the manager is first drawn
        for (int i = 0; i < 6; i++) {
            file("row" + i + ".txt").delete();
            DownloadStore.queueFiles(new String[] {site + "files/sample.txt", "", "", "row" + i + ".txt"}, "/c/");
        }
        for (int i = 0; i < 100 && (DownloadStore.hasTasks(-1) || DownloadStore.hasTasks(0)); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        screen.showHistoryScreen(2);
        PageView manager = screen.getActivePage().getActivePage();
        for (int i = 0; i < 12; i++) {
            Phone.press(screen, -2);
        }
        // the scroll that the view moves to (it may still be on its way)
        assertTrue(manager.contentHeight - manager.targetScrollY <= BrowserScreen.clipHeight - manager.topOffset);
    }

    @Test
    public void aFrameWaitsWhileTheDownloadThreadRebuildsTheManager() throws Exception {
        final BrowserScreen screen = Phone.start();
        screen.showHistoryScreen(2);
        PageView manager = screen.getActivePage().getActivePage();
        Thread frame = new Thread() {
            public void run() {
                screen.paint(javax.microedition.lcdui.Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
            }
        };
        // DownloadStore.refresh rebuilds the panel under its lock and lays it out itself
        synchronized (manager) {
            manager.setDirty(true);
            frame.start();
            frame.join(500);
            assertEquals(1, manager.layoutState());
        }
        frame.join();
        assertEquals(0, manager.layoutState());
    }

    @Test
    public void aDownloadedThemeOpenedFromTheManagerIsInstalled() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        File theme = file("theme.uct");
        theme.delete();
        download(screen, Phone.open(screen, site + "files/theme.uct"), theme, "files/theme.uct");
        int used = SettingsStore.getUsedSlots();
        screen.showHistoryScreen(2);
        PageView manager = screen.getActivePage().getActivePage();
        for (int i = 0; i < 10 && (manager.getRecord() == null || !"theme.uct".equals(DownloadStore.getName(DownloadStore.instance.getCurrent()))); i++) {
            Phone.press(screen, -2);
        }
        // FIRE on the finished download asks to open it, OK opens it
        Phone.press(screen, -5);
        Phone.press(screen, -6);
        assertEquals(Strings.get(71), Phone.alert(screen));
        assertEquals(used + 1, SettingsStore.getUsedSlots());
        // in use, it paints the window tabs as the bundled theme 1 does
        screen.handleAction((byte) 15, (byte) -128, "1");
        int[] tabs = java.util.Arrays.copyOfRange(SettingsStore.themeColors, 79, 131);
        screen.handleAction((byte) 15, (byte) -128, String.valueOf(used));
        assertArrayEquals(tabs, java.util.Arrays.copyOfRange(SettingsStore.themeColors, 79, 131));
        screen.handleAction((byte) 15, (byte) -128, "0");
    }

    /**
     * The manager's rows, read under the page's lock: a layout (the download worker's refresh, a
     * paint's on the event thread) holds it while it queues lines in items after the rows.
     */
    private static int rows(PageView manager) {
        synchronized (manager) {
            return manager.items.size();
        }
    }

    @Test
    public void theDownloadManagersMenuDeletesADownloadAfterAsking() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.start();
        // a file no other test downloads: the deletion takes every download of its path off the list
        File f = file("form.html");
        File newer = file("page2.html");
        f.delete();
        newer.delete();
        Phone.open(screen, site + "index.html");
        screen.handleDownloadCommand(screen.getActivePage(), new String[] {site + "form.html", "", "", "form.html"}, (byte) 0);
        screen.handleAction((byte) 103, (byte) -1, screen.getActivePage().getCurrentPage());
        waitFor(f);
        // the save form closed, the manager shows in the tab, its left soft key labelled
        assertEquals("ext:lp:lp_dw_manager", screen.getCurrentPage().getActivePage().url);
        assertEquals(Strings.get(313), ((Object[]) screen.getActivePage().bar.getItem(0))[0]);
        screen.handleDownloadCommand(screen.getActivePage(), new String[] {site + "page2.html", "", "", "page2.html"}, (byte) 0);
        screen.handleAction((byte) 103, (byte) -1, screen.getActivePage().getCurrentPage());
        waitFor(newer);
        // the focused row (the older download), not the newest, is the one deleted, also when a
        // first confirmation was cancelled
        Phone.press(screen, -2);
        PageView manager = screen.getActivePage().getActivePage();
        int rows = rows(manager);
        int kept = 0;
        for (int i = 0; i < 2; i++) {
            Phone.press(screen, -6);
            CommandMenu menu = screen.getActivePage().getCommandMenu();
            assertEquals(-122, menu.getType());
            assertTrue(menu.isShown());
            Phone.press(screen, -2);
            Phone.press(screen, -5);
            assertTrue(f.exists());
            kept = manager.version;
            Phone.press(screen, i == 0 ? -7 : -6);
        }
        assertFalse(f.exists());
        assertTrue(newer.exists());
        assertEquals(rows - 1, rows(manager));
        // the rebuilt list is painted anew, not the kept picture of the deleted row
        assertTrue(manager.version != kept);
    }

    @Test
    public void theFileManagerOfAnUploadFieldOpensItsMenu() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView page = Phone.open(screen, Phone.gateway() + "form.html");
        for (int i = 0; i < 40 && (page.getRecord() == null || page.getRecord()[0] != 6); i++) {
            Phone.press(screen, -2);
        }
        BrowserWindow tab = screen.getActivePage();
        Phone.press(screen, -5);
        Thread.sleep(300);
        // into the first folder, where the left soft key is the menu
        Phone.press(screen, -5);
        Thread.sleep(300);
        Phone.press(screen, -6);
        CommandMenu menu = waitForChild(screen, tab).getCommandMenu();
        assertEquals(-121, menu.getType());
        assertTrue(menu.isShown());
    }

    /** A folder c/fm/ holding src.txt ("abc") and an empty folder sub/; the file manager opens in it. */
    private static File fileManager(BrowserScreen screen) throws Exception {
        File dir = file("fm");
        File sub = new File(dir, "sub");
        sub.mkdirs();
        for (File old : sub.listFiles()) {
            old.delete();
        }
        Files.write(new File(dir, "src.txt").toPath(), "abc".getBytes());
        FileBrowser.rootPath = "/c/fm/";
        screen.sendAction((byte) 44);
        return sub;
    }

    @Test
    public void copyPasteRenameAndDeleteChangeTheFolder() throws Exception {
        BrowserScreen screen = Phone.start();
        File sub = fileManager(screen);
        choose(screen, "src.txt");
        screen.handleAction((byte) -121, (byte) 23, null);
        assertEquals(Strings.get(475), Phone.alert(screen));
        choose(screen, "sub");
        Phone.press(screen, -5);
        Thread.sleep(300);
        // paste from the menu, in the empty folder (".." focused)
        Phone.press(screen, -6);
        CommandMenu menu = screen.getActivePage().getCommandMenu();
        for (int i = 0; i < 12 && CommandMenu.getId(menu.getSelected()) != 3; i++) {
            Phone.press(screen, -2);
        }
        Phone.press(screen, -5);
        assertEquals(Strings.get(481), Phone.alert(screen));
        assertEquals("abc", new String(Files.readAllBytes(new File(sub, "src.txt").toPath())));

        choose(screen, "src.txt");
        screen.handleAction((byte) -121, (byte) 24, null);
        Phone.press(screen, -5);
        Phone.press(screen, '2');
        Phone.press(screen, -5);
        Phone.press(screen, -6);
        assertEquals(Strings.get(71), Phone.alert(screen));
        assertArrayEquals(new String[] {"src.txta"}, sub.list());

        choose(screen, "src.txta");
        screen.handleAction((byte) -121, (byte) 21, null);
        Phone.press(screen, -6);
        assertEquals(Strings.get(71), Phone.alert(screen));
        assertEquals(0, sub.list().length);
    }

    @Test
    public void aPasteWithNothingCopiedAndAnEmptyNameAreRefused() throws Exception {
        BrowserScreen screen = Phone.start();
        fileManager(screen);
        Thread.sleep(300);
        screen.handleAction((byte) -121, (byte) 3, null);
        assertEquals(Strings.get(476), Phone.alert(screen));

        choose(screen, "src.txt");
        screen.handleAction((byte) -121, (byte) 24, null);
        Phone.press(screen, -5);
        screen.handleAction((byte) -128, (byte) 5, null);
        Phone.press(screen, -5);
        Phone.press(screen, -6);
        assertEquals(Strings.get(73), Phone.alert(screen));
        assertTrue(file("fm/src.txt").exists());
    }
}
