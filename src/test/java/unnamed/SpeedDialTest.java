package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The speed dial of the start page. Its PageHistory is made once per JVM (its grid or list follows
 * the screen width then), so the picture, the rows and the restart run in their own JVM (main below).
 */
public class SpeedDialTest {

    @Test
    public void visitedPagesFillTheSlotsMostVisitedFirstAndFireOpensOne() throws Exception {
        BrowserScreen screen = Phone.start();
        String site = Phone.gateway();
        String once = site + "index.html?sd=" + System.nanoTime();
        String twice = site + "page2.html?sd=" + System.nanoTime();
        clear();
        open(screen, once);
        open(screen, once);
        open(screen, twice);
        assertEquals(once, PageHistory.getInstance().getUrl(0));
        assertEquals(twice, PageHistory.getInstance().getUrl(1));
        open(screen, twice);
        open(screen, twice);
        assertEquals(twice, PageHistory.getInstance().getUrl(0));
        assertEquals(once, PageHistory.getInstance().getUrl(1));

        open(screen, site + "index.html");
        PageHistory.getInstance().handleItemAction(new Integer(slotOf(twice)));
        waitLoaded(screen, twice);
    }

    @Test
    public void theSlotMenuPinsUnpinsAndRemovesTheFocusedSlot() throws Exception {
        BrowserScreen screen = Phone.start();
        String page = Phone.gateway() + "page2.html?pin=" + System.nanoTime();
        clear();
        open(screen, page);
        open(screen, page);
        open(screen, page);
        PageHistory history = PageHistory.getInstance();
        int slot = focus(screen, page);

        screen.sendAction((byte) 84);
        assertEquals(1, history.getType(slot));
        // a pinned slot keeps its place while another page gains more visits
        String other = Phone.gateway() + "index.html?pin=" + System.nanoTime();
        for (int i = 0; i < 4; i++) {
            open(screen, other);
        }
        assertEquals(page, history.getUrl(slot));
        assertEquals(1, history.getType(slot));

        focus(screen, page);
        screen.sendAction((byte) 83);
        assertEquals(0, history.getType(slotOf(page)));
        focus(screen, page);
        screen.sendAction((byte) 86);
        assertEquals(-1, slotOf(page));
    }

    @Test
    public void aNewVisitWithEverySlotTakenAndThePinnedOneLastKeepsTheEarlierVisits() throws Exception {
        Phone.start();
        String site = Phone.gateway() + "page2.html?full=" + System.nanoTime() + "&n=";
        PageHistory history = PageHistory.getInstance();
        clear();
        int slots = 0;
        while (slotExists(slots)) {
            slots++;
        }
        // visits as a page's load gives them (the visited pages' list stays as the other cases find it)
        for (int i = 0; i < slots; i++) {
            history.addOrUpdate("", site + i, (byte) 0);
        }
        // the first visit sank to the last slot: pinned there, the next visit moves the others down
        history.pin(slots - 1);
        history.addOrUpdate("", site + slots, (byte) 0);
        for (int i = 0; i <= slots; i++) {
            assertTrue(site + i, slotOf(site + i) >= 0);
        }
        clear();
    }

    @Test
    public void theThumbnailReplySetsTheSlotsPicture() throws Exception {
        String out = child("thumb");
        assertTrue(out, out.indexOf("PIXEL=ffffff") >= 0);
    }

    @Test
    public void aRestartKeepsTheSlots() throws Exception {
        String saved = child("save");
        int at = saved.indexOf("URL=");
        assertTrue(saved, at >= 0);
        String url = saved.substring(at + 4, saved.indexOf('\n', at)).trim();
        assertTrue(child("load").indexOf("1 " + url) >= 0);
    }

    @Test
    public void theEditFormOfASlotSavesItWithItsOwnCommand() throws Exception {
        BrowserScreen screen = Phone.start();
        String page = Phone.gateway() + "page2.html?edit=" + System.nanoTime();
        clear();
        open(screen, page);
        int slot = focus(screen, page);
        screen.sendAction((byte) 87);
        BrowserWindow window = screen.getActivePage();
        assertTrue(window.getLeftCommand() == screen.saveEditedSlotCommand);
        // the address field takes typed text (the key 2 gives "a")
        PageView form = window.getCurrentPage();
        for (int i = 0; i < 3 && !"navUrl".equals(name(form)); i++) {
            Phone.press(screen, -2);
        }
        Phone.press(screen, -5);
        Phone.press(screen, '2');
        Phone.press(screen, -5);
        Phone.press(screen, -6);
        assertEquals(page + "a", PageHistory.getInstance().getUrl(slot));
        assertEquals(1, PageHistory.getInstance().getType(slot));
        assertEquals("ext:startpage", screen.getActivePage().getCurrentPage().url);
    }

    @Test
    public void fireOnAnEmptySlotOpensTheAddFormWhichRefusesAnEmptyEntryAndAUrlAnotherSlotHas() throws Exception {
        BrowserScreen screen = Phone.start();
        String page = Phone.gateway() + "page2.html?dup=" + System.nanoTime();
        clear();
        open(screen, page);
        focus(screen, page);
        for (int i = 0; i < 4 && PageHistory.readSelected(screen.getActivePage().getActivePage()) != 1; i++) {
            Phone.press(screen, -2);
        }
        Phone.press(screen, -5);
        BrowserWindow window = screen.getActivePage();
        assertTrue(window.getLeftCommand() == screen.saveNewSlotCommand);
        Phone.press(screen, -6);
        assertEquals(Strings.get(253), Phone.alert(screen));
        PageView form = window.getCurrentPage();
        form.setPair(form.getPairs(0), "navTitle", "t");
        form.setPair(form.getPairs(0), "navUrl", page);
        Phone.press(screen, -6);
        assertEquals(Strings.get(252), Phone.alert(screen));
        assertEquals(2, PageHistory.getInstance().getType(1));
    }

    @Test
    public void aVisitPickedInTheScrolledAddFormRepaintsTheWholeForm() throws Exception {
        BrowserScreen screen = Phone.start();
        String site = Phone.gateway() + "page2.html?pick=";
        clear();
        for (int i = 0; i < 3; i++) {
            open(screen, site + i);
        }
        focus(screen, site + 0);
        // FIRE on the empty slot after the three visits: the add form
        for (int i = 0; i < 4 && PageHistory.readSelected(screen.getActivePage().getActivePage()) != 3; i++) {
            Phone.press(screen, -2);
        }
        BookmarkTest.key(screen, -5);
        PageView form = screen.getActivePage().getActivePage();
        // the visits' list (#251) opened, the form scrolled to its end, UP and FIRE on a visit
        for (int i = 0; i < 4; i++) {
            BookmarkTest.key(screen, -2);
        }
        BookmarkTest.key(screen, -5);
        for (int i = 0; i < 12; i++) {
            BookmarkTest.key(screen, -2);
        }
        BookmarkTest.key(screen, -1);
        assertTrue(form.scrollY > 0);
        int kept = screen.cachedPageVersion;
        BookmarkTest.key(screen, -5);
        assertTrue(form.getValues()[1][1].startsWith(site));
        // the frame after the pick painted the form anew, not the kept picture moved down
        assertTrue(screen.cachedPageVersion != kept);
    }

    @Test
    public void openInANewWindowLoadsTheSlotInANewTab() throws Exception {
        BrowserScreen screen = Phone.start();
        String page = Phone.gateway() + "page2.html?tab=" + System.nanoTime();
        clear();
        open(screen, page);
        focus(screen, page);
        int tabs = screen.tabs.size();
        screen.sendAction((byte) 82);
        BrowserWindow tab = (BrowserWindow) screen.tabs.elementAt(tabs);
        for (int i = 0; i < 100 && (tab.getCurrentPage() == null || !page.equals(tab.getCurrentPage().url)); i++) {
            Thread.sleep(50);
        }
        assertEquals(page, tab.getCurrentPage().url);
    }

    @Test
    public void twoRowsChosenInTheSettingsLayTheGridOutAgainOnTheWayHome() throws Exception {
        assertTrue(child("rows").indexOf("CELLS=8") >= 0);
    }

    /** Jobs run in a JVM of their own: thumb and rows (a 240-wide screen: the grid), save, load. */
    public static void main(String[] args) throws Exception {
        BrowserScreen screen;
        if (args[0].equals("rows")) {
            screen = wide();
            screen.sendAction((byte) 6);
            PageView form = screen.getActivePage().getActivePage();
            for (int i = 0; i < 80 && !"10".equals(name(form)); i++) {
                Phone.press(screen, -2);
            }
            Phone.press(screen, -5);
            Phone.press(screen, -2);
            Phone.press(screen, -5);
            Phone.press(screen, -6);
            screen.goToStartPage();
            System.out.println("CELLS=" + screen.getActivePage().getActivePage().items.size());
        } else if (args[0].equals("thumb")) {
            screen = wide();
            String page = Phone.gateway() + "index.html";
            open(screen, page);
            PageHistory history = PageHistory.getInstance();
            int slot = slotOf(page);
            // opening a slot asks for the pictures of the shown slots with the page's load
            history.handleItemAction(new Integer(slot));
            waitLoaded(screen, page);
            Image cell = Image.createImage(46, 46);
            cell.getGraphics().setColor(0);
            cell.getGraphics().fillRect(0, 0, 46, 46);
            history.drawItem(new Graphics2(cell.getGraphics()), new int[] {0, 0, 46, 46}, screen.getActivePage().getActivePage(),
                    new Integer(slot));
            int[] rgb = new int[1];
            cell.getRGB(rgb, 0, 1, 23, 23, 1, 1);
            System.out.println("PIXEL=" + Integer.toHexString(rgb[0] & 0xffffff));
        } else if (args[0].equals("save")) {
            screen = Phone.start();
            String page = Phone.gateway() + "page2.html?restart=" + System.nanoTime();
            clear();
            open(screen, page);
            PageHistory.getInstance().pin(slotOf(page));
            BrowserScreen.saveAll(true);
            System.out.println("URL=" + page);
        } else {
            Phone.start();
            PageHistory history = PageHistory.getInstance();
            for (int i = 0; i < 8; i++) {
                System.out.println(history.getType(i) + " " + history.getUrl(i));
            }
            clear();
            BrowserScreen.saveAll(true);
        }
        System.out.flush();
        System.exit(0);
    }

    /** Starts the MIDlet on a 240-wide screen with memory record stores. */
    private static BrowserScreen wide() throws InterruptedException {
        cn.uc.application.app.WebClient.screen = null;
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                "--appclassloader", "system", cn.uc.application.app.WebClient.class.getName()});
        BrowserScreen screen = cn.uc.application.app.WebClient.screen;
        for (int i = 0; i < 100 && screen.getActivePage() == null; i++) {
            Thread.sleep(50);
        }
        Capabilities.setKeyboardType(0); // the T9 keypad, as Phone.start answers the new phone's question
        return screen;
    }

    /** The name of the focused control of page, or null. */
    private static String name(PageView page) {
        int control = PageView.controlIndexOf(page.getRecord());
        return control < 0 ? null : page.getValues()[0][control];
    }

    private static String child(String job) throws Exception {
        return child(SpeedDialTest.class, job);
    }

    /** What the main of a test class prints for job, run in a JVM of its own. */
    static String child(Class main, String job) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"),
                "-Djava.awt.headless=true", main.getName(), job);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        process.waitFor();
        return out.toString("UTF-8");
    }

    /** Goes back to the start page and moves the focus down onto the slot of url; returns the slot. */
    private static int focus(BrowserScreen screen, String url) {
        for (int i = 0; i < 20 && !"ext:startpage".equals(screen.getActivePage().getCurrentPage().url); i++) {
            Phone.press(screen, '#');
        }
        int slot = slotOf(url);
        for (int i = 0; i < 8; i++) {
            int focused = PageHistory.readSelected(screen.getActivePage().getActivePage());
            if (focused == slot) {
                return slot;
            }
            Phone.press(screen, focused > slot ? -1 : -2);
        }
        throw new AssertionError("no slot shows " + url);
    }

    /** Empties the shown slots with the menu's remove (the record stores outlive a test). */
    private static void clear() {
        for (int i = 0; i < 8; i++) {
            while (PageHistory.getInstance().getType(i) != 2) {
                PageHistory.getInstance().removeSlot(i);
            }
        }
    }

    /** Whether the speed dial has a slot (empty or not) at index. */
    private static boolean slotExists(int index) {
        try {
            PageHistory.getInstance().getUrl(index);
            return true;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    /** The slot that holds url, -1 when none does. */
    private static int slotOf(String url) {
        try {
            for (int i = 0; i < 25; i++) {
                if (url.equals(PageHistory.getInstance().getUrl(i))) {
                    return i;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // past the last slot
        }
        return -1;
    }

    private static void open(BrowserScreen screen, String url) throws InterruptedException {
        screen.openUrl(url);
        waitLoaded(screen, url);
    }

    /** Waits until url is the shown page and its load (visit and pictures included) has ended. */
    private static void waitLoaded(BrowserScreen screen, String url) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            BrowserWindow window = screen.getActivePage();
            PageView page = window.getCurrentPage();
            if (page != null && url.equals(page.url) && !page.isLoading && window.task == null) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not loaded: " + url);
    }
}
