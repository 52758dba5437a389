/*
 * Drives the emulated browser through the gateway's form.html with simulated key presses and
 * checks what the form sent by reading the echo page that answers it. focus steps the focus down
 * until a control's name matches, edit adds FIRE on that control to open its editor, and submit
 * finds the first button, fires it and joins the reply's text lines through text. The tests cover
 * multi-tap typing in the inline editor, GET reloads, keys typed from a computer keyboard,
 * checkboxes and selects, clipboard pastes, search with its history pickers, file and photo
 * uploads with their size and type alerts, and the editor's drawing and full-screen menu item.
 * Lists, page loads and dialogs finish on other threads, so most steps poll with short sleeps and
 * a bounded count before reading the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class FormTest {

    /** Moves the focus down until it is on the control named name (buttons: type 13). */
    private static void focus(BrowserScreen screen, PageView page, String name) throws Exception {
        // At most 20 rows are tried; the check runs before each press, so a focus already on the
        // wanted control returns at once without moving.
        for (int i = 0; i < 20; i++) {
            byte[] rec = page.getRecord();
            // A negative index means the focused record is not a form control; otherwise it
            // indexes the control names held in getValues()[0].
            int ctl = PageView.controlIndexOf(rec);
            if (ctl >= 0 && (name == null ? rec[0] == 13 : name.equals(page.getValues()[0][ctl]))) {
                return;
            }
            Phone.press(screen, -2);
        }
        // Stops a missing control from pressing down forever and names it in the failure.
        throw new AssertionError("no control " + name);
    }

    /** Opens form.html and the inline editor (FIRE) on its control named name. */
    private static PageView edit(BrowserScreen screen, String name) throws Exception {
        PageView form = Phone.open(screen, Phone.gateway() + "form.html");
        focus(screen, form, name);
        Phone.press(screen, -5);
        return form;
    }

    /**
     * Puts a newline after every line of the page's text list, so assertions can search for "label
     * = value" pairs and for text spread over lines, such as "You searched for:\nred fox".
     */
    private static String text(PageView page) {
        StringBuffer sb = new StringBuffer();
        StringList list = page.getTextList();
        for (int i = 0; i < list.count; i++) {
            sb.append(list.get(i)).append('\n');
        }
        return sb.toString();
    }

    private static String submit(BrowserScreen screen, PageView form) throws Exception {
        // A null name takes the first button that the focus reaches.
        focus(screen, form, null);
        Phone.press(screen, -5);
        // Waits for a page other than form; the assertion then checks that the answer came from
        // the gateway's echo address.
        PageView reply = Phone.waitForPage(screen, form);
        assertTrue(reply.url, reply.url.endsWith("/site/echo"));
        return text(reply);
    }

    @Test
    public void textTypedInTheEditorIsSentWithTheForm() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView form = edit(screen, "name");
        assertTrue(TextEditor.getInstance().isActive());
        // Multi-tap on the field's "Ann": '2' twice gives 'b', '3' commits it and gives 'd', the
        // long press adds '4' and closes that character, and the last '4' gives 'g', so the field
        // reads "Annbd4g".
        Phone.press(screen, '2');
        Phone.press(screen, '2');
        Phone.press(screen, '3');
        // a long press gives the key's digit and ends the character, so the next press adds one
        Phone.send(screen, new int[][] {{'4', 1}, {'4', 2}, {'4', 0}});
        Phone.press(screen, '4');
        // FIRE closes the editor and leaves the typed text in the field, which the next assertion
        // checks.
        Phone.press(screen, -5);
        assertFalse(TextEditor.getInstance().isActive());
        String reply = submit(screen, form);
        assertTrue(reply, reply.indexOf("name = Annbd4g") >= 0);
        assertTrue(reply, reply.indexOf("from = form.html") >= 0);
    }

    @Test
    public void theAnswerToAGetFormKeepsItsFieldsInItsAddressSoAReloadGivesItAgain() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView form = edit(screen, "word");
        // '2' then '3' type "ad"; a GET form puts its fields in the query, so the reply's address
        // ends in "?word=ad".
        Phone.press(screen, '2');
        Phone.press(screen, '3');
        Phone.press(screen, -5);
        focus(screen, form, null);
        Phone.press(screen, -5);
        PageView reply = Phone.waitForPage(screen, form);
        assertTrue(reply.url, reply.url.endsWith("/site/echo?word=ad"));
        // Key '3' on the reply reloads it; the loop waits up to five seconds for the window's task
        // to end before the reloaded text is read.
        Phone.press(screen, '3');
        for (int i = 0; i < 100 && screen.getActivePage().hasActiveTask(); i++) {
            Thread.sleep(50);
        }
        assertTrue(text(reply), text(reply).indexOf("word = ad") >= 0);
    }

    @Test
    public void charactersTypedTwiceFromAComputerKeyboardGiveOneCharacterAPressInTheFieldAndTheBar() throws Exception {
        BrowserScreen screen = Phone.start();
        // the emulator releases a shifted key under its own code ('A' as 'a', '#' as '3'), takes the
        // key for held and sends each later press of it as a repeat: before the release of the press
        // before it, or after that release
        int[][] capitals = {{'A', 1}, {'A', 2}, {'a', 0}, {'a', 0}, {'B', 1}, {'b', 0}, {'B', 2}, {'b', 0}};
        PageView form = edit(screen, "name");
        // '#' is pressed, repeated and then released twice as '3'; this adds exactly two '#' to
        // "Ann", one per press.
        Phone.send(screen, new int[][] {{'#', 1}, {'#', 2}, {'3', 0}, {'3', 0}});
        // Keyboard type 1 is set for the capitals and put back to 0 before the assertion below, so
        // a failing check still leaves type 0 for later tests.
        Capabilities.setKeyboardType(1);
        Phone.send(screen, capitals);
        Phone.press(screen, -5);
        String[][] v = form.getValues();
        // "Ann" plus "##" plus "AABB": the eight capital events give one letter per press,
        // whatever code the release came back under.
        assertEquals("Ann##AABB", PageFactory.findField(v[0], v[1], "name"));

        // Clearing the last typed address makes the bar that '1' opens start empty, so its buffer
        // holds only the typed capitals.
        BrowserScreen.lastTypedUrl = "";
        Phone.press(screen, '1');
        Phone.send(screen, capitals);
        Capabilities.setKeyboardType(0);
        assertEquals("AABB", Lock.getInstance().buffer.toString());
        Lock.getInstance().select(6);
    }

    @Test
    public void aCheckboxAndASelectChangeWhatIsSent() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView form = Phone.open(screen, Phone.gateway() + "form.html");
        focus(screen, form, "news");
        Phone.press(screen, -5);
        focus(screen, form, "colour");
        Phone.press(screen, -5);
        PageView list = screen.getActivePage().getActivePage();
        // The select's list shows its three options; one press up then FIRE chooses "red" and
        // returns to the form.
        assertEquals(3, list.items.size());
        Phone.press(screen, -1);
        Phone.press(screen, -5);
        assertTrue(screen.getActivePage().getActivePage() == form);
        String reply = submit(screen, form);
        assertTrue(reply, reply.indexOf("colour = red") >= 0);
        // FIRE on the checkbox unticked "news", so the reply has no such field, while "size" is
        // sent with its "large" value unchanged.
        assertTrue(reply, reply.indexOf("news") < 0);
        assertTrue(reply, reply.indexOf("size = large") >= 0);
    }

    @Test
    public void aPastedTextLongerThanTheFieldIsRefusedWithAlert118() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView form = edit(screen, "name");
        // The clipboard is a shared static list; the 40-character text goes in at index 0 and is
        // taken out again below, so other tests see it as before.
        Vector clipboard = SettingsStore.clipboard;
        clipboard.insertElementAt("0123456789012345678901234567890123456789", 0);
        TextEditor editor = TextEditor.getInstance();
        editor.handleAction(2);
        List list = (List) Phone.shown(screen, List.class);
        list.setSelectedIndex(0, true);
        editor.commandAction(List.SELECT_COMMAND, list);
        Alert alert = (Alert) Phone.shown(screen, Alert.class);
        assertEquals(Strings.get(118), alert.getTitle());
        clipboard.removeElementAt(0);
        Phone.press(screen, -5);
        // After the refusal and FIRE the name field still holds its first value "Ann".
        assertEquals("Ann", form.getPairs()[1][1]);
    }

    /** A private command of o (the screens' commands are fields). */
    private static Command command(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared by o's own class, not inherited ones, so the
        // command must be a field of that class.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Command) f.get(o);
    }

    @Test
    public void searchRunsInANewWindowAndTheHistoryPickersFillTheField() throws Exception {
        BrowserScreen screen = Phone.start();
        String site = Phone.gateway();
        Phone.open(screen, site + "index.html");
        // An engine is added only when the list is empty; its "%s" takes the query, giving
        // search?q=... on the gateway.
        if (screen.getMenu().searchEngines.isEmpty()) {
            screen.getMenu().searchEngines.addElement(new Object[] {"S", site + "search?q=%s", null});
        }
        // The search opens a new window, so the tab count must grow by exactly one.
        int tabs = screen.tabs.size();
        screen.sendAction((byte) 33);
        Form form = (Form) Phone.shown(screen, Form.class);
        ((TextField) form.get(0)).setString("red fox");
        screen.commandAction(command(screen, "addCommand"), form);
        assertEquals(tabs + 1, screen.tabs.size());
        String reply = text(Phone.waitForPage(screen, null));
        assertTrue(reply, reply.indexOf("You searched for:\nred fox") >= 0);
        assertEquals("red fox", SettingsStore.searchQueries.elementAt(0));
        screen.sendAction((byte) 33);
        form = (Form) Phone.shown(screen, Form.class);
        // The edit command on the search form opens a ListScreen of past queries; its default
        // command picks the first entry, "red fox", back into the field.
        screen.commandAction(screen.editCommand, form);
        ListScreen list = (ListScreen) Phone.shown(screen, ListScreen.class);
        screen.commandAction(list.defaultCommand, list);
        assertEquals("red fox", ((TextField) ((Form) Phone.shown(screen, Form.class)).get(0)).getString());
        // The address entered first in typedUrls becomes the first row of the picker that the
        // address TextBox's edit command opens, so it is the one chosen below.
        SettingsStore.typedUrls.insertElementAt(site + "page2.html", 0);
        screen.sendAction((byte) 106);
        TextBox box = (TextBox) Phone.shown(screen, TextBox.class);
        screen.commandAction(screen.editCommand, box);
        list = (ListScreen) Phone.shown(screen, ListScreen.class);
        screen.commandAction(list.defaultCommand, list);
        assertEquals(site + "page2.html", ((TextBox) Phone.shown(screen, TextBox.class)).getString());
    }

    /** Puts a file of n bytes on the phone's file system (folder c/upload/, where the file manager opens). */
    private static void file(String name, int n) throws Exception {
        // The file holds n zero bytes; only the size matters: 13 is checked in the reply and 4001
        // is refused as too large.
        File f = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/upload/" + name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[n]);
        out.close();
    }

    /** In the file manager in pick mode: FIRE on the file name. */
    private static BrowserWindow pick(BrowserScreen screen, String name) throws Exception {
        BrowserWindow window = screen.getActivePage();
        assertTrue(window.pageHandler instanceof FileBrowser);
        choose(screen, window, name);
        return window;
    }

    private static void choose(BrowserScreen screen, BrowserWindow window, String name) throws Exception {
        // the folder is listed on its own thread, which puts the focus on the first row at its end
        for (int i = 0; i < 50 && (window.getActivePage() == null || window.getActivePage().items.size() < 2); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        PageView list = window.getActivePage();
        // A row's file name is element 1 of the item that the focused record points to; the first
        // ten presses go down and the rest up, so a name above the starting focus is still
        // reached.
        for (int i = 0; i < 30 && !name.equals(((Object[]) list.items.elementAt(LayoutNode.readOffset(list.getRecord(), BrowserWindow.DEFAULT_ID, 0)))[1]); i++) {
            Phone.press(screen, i < 10 ? -2 : -1);
        }
        Phone.press(screen, -5);
    }

    @Test
    public void aFileChosenInTheFileManagerIsSentWithTheForm() throws Exception {
        file("upload.txt", 13);
        BrowserScreen screen = Phone.start();
        // Points the file manager at c/upload/, where the helper writes its files.
        DownloadStore.downloadPath = "/c/upload/";
        PageView form = Phone.open(screen, Phone.gateway() + "form.html");
        focus(screen, form, "file");
        Phone.press(screen, -5);
        pick(screen, "upload.txt");
        back(screen, form);
        focus(screen, form, "upload");
        Phone.press(screen, -5);
        String reply = text(Phone.waitForPage(screen, form));
        assertTrue(reply, reply.indexOf("file = upload.txt\n(text/plain, 13 bytes)") >= 0);
    }

    /** Key 5 on the camera once it is ready; returns the preview of the shot. */
    private static Form snap(BrowserScreen screen, PhotoCaptureCanvas camera) throws Exception {
        // Key 5 is sent again every 50 ms until the preview Form shows, because the camera may not
        // be ready for the first presses.
        for (int i = 0; i < 50 && !(screen.display.getCurrent() instanceof Form); i++) {
            camera.keyPressed(Canvas.KEY_NUM5);
            Thread.sleep(50);
        }
        return (Form) screen.display.getCurrent();
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSentWithTheForm() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView form = Phone.open(screen, Phone.gateway() + "form.html");
        focus(screen, form, "photo");
        Phone.press(screen, -5);
        PhotoCaptureCanvas camera = (PhotoCaptureCanvas) Phone.shown(screen, PhotoCaptureCanvas.class);
        // The first shot is retaken and only the second saved, yet the stored name is still
        // Cam_Photo_0.png.
        camera.commandAction(command(camera, "retakeCommand"), snap(screen, camera));
        camera.commandAction(command(camera, "saveCommand"), snap(screen, (PhotoCaptureCanvas) Phone.shown(screen, PhotoCaptureCanvas.class)));
        assertEquals("photo://Cam_Photo_0.png", form.getPairs()[1][form.getPairs()[1].length - 1]);
        // The reply must report the same byte count as the photo that the form keeps in photos.
        int size = ((byte[]) form.photos.elementAt(0)).length;
        focus(screen, form, "upload");
        Phone.press(screen, -5);
        String reply = text(Phone.waitForPage(screen, form));
        assertTrue(reply, reply.indexOf("photo = Cam_Photo_0.png\n(image/png, " + size + " bytes)") >= 0);
    }

    /** Waits until the form's window is the active one again. */
    private static void back(BrowserScreen screen, PageView form) throws Exception {
        // Polls for up to 2.5 seconds, then fails if the form's window is not active again.
        for (int i = 0; i < 50 && screen.getActivePage().getCurrentPage() != form; i++) {
            Thread.sleep(50);
        }
        assertTrue(screen.getActivePage().getCurrentPage() == form);
    }

    /** The text of the message the window shows (once it shows one). */
    private static String dialog(BrowserWindow window) throws Exception {
        // The message is shown by another thread; waits up to 2.5 seconds before reading
        // dialogPage.
        for (int i = 0; i < 50 && window.dialogPage == null; i++) {
            Thread.sleep(50);
        }
        return text(window.dialogPage);
    }

    @Test
    public void aFileTooLargeGetsAlert141AndOneOfAnotherTypeAlert142() throws Exception {
        // 4001 bytes draws alert 141 and a .doc file draws alert 142; action 101 on the file
        // manager ends the first message and returns to the form.
        file("big.txt", 4001);
        file("notes.doc", 10);
        BrowserScreen screen = Phone.start();
        DownloadStore.downloadPath = "/c/upload/";
        PageView form = Phone.open(screen, Phone.gateway() + "form.html");
        focus(screen, form, "file");
        Phone.press(screen, -5);
        BrowserWindow window = pick(screen, "big.txt");
        assertTrue(dialog(window).startsWith(Strings.get(141)));
        ((FileBrowser) window.pageHandler).handleAction((byte) 101);
        back(screen, form);
        Phone.press(screen, -5);
        window = pick(screen, "notes.doc");
        assertEquals(Strings.get(142) + "\n", dialog(window));
        // The first array of the form's pairs still has 10 entries after both refusals.
        assertEquals(10, form.getPairs()[0].length);
    }

    @Test
    public void theEditorOpensOverTheFieldWithoutMovingThePageAndDrawsItsText() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView form = edit(screen, "name");
        // The editor must open over the field without scrolling the page, so the scroll target
        // stays 0.
        assertEquals(0, form.targetScrollY);
        Image shot = Phone.frame(screen);
        java.lang.reflect.Field f = TextEditor.class.getDeclaredField("bounds");
        f.setAccessible(true);
        short[] box = (short[]) f.get(TextEditor.getInstance());
        // bounds holds x, y, width and height; the count covers the box 2 pixels in from each
        // edge, for instance 96 by 16 pixels for a 100 by 20 box, and counts pixels of theme
        // colour 170 with alpha ignored.
        int[] rgb = new int[(box[2] - 4) * (box[3] - 4)];
        shot.getRGB(rgb, 0, box[2] - 4, box[0] + 2, box[1] + 2, box[2] - 4, box[3] - 4);
        int text = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == (SettingsStore.themeColors[170] & 0xffffff)) {
                text++;
            }
        }
        assertTrue(text > 0);
        Phone.press(screen, -5);
    }

    /** The text of the TextBox that the editor's menu item for the full screen opens on the field named name. */
    private static String fullScreen(BrowserScreen screen, String name) throws Exception {
        edit(screen, name);
        // The left soft key opens the editor's menu; two presses down reach the third item, the
        // full-screen one, and FIRE opens its TextBox.
        Phone.press(screen, -6);
        assertTrue(screen.getActivePage().getCommandMenu().isShown());
        Phone.press(screen, -2);
        Phone.press(screen, -2);
        Phone.press(screen, -5);
        String text = ((TextBox) Phone.shown(screen, TextBox.class)).getString();
        // The text is read before the editor's action 1 and showMainScreen leave the TextBox and
        // return to the browser for the next call.
        TextEditor.getInstance().handleAction(1);
        screen.showMainScreen();
        return text;
    }

    @Test
    public void theEditorsMenuKeyOpensItsMenuWhoseFullScreenItemShowsTheTextBox() throws Exception {
        BrowserScreen screen = Phone.start();
        assertEquals("Ann", fullScreen(screen, "name"));
        // a value longer than the field's maxlength is shown whole
        assertEquals("A-123", fullScreen(screen, "code"));
    }
}
