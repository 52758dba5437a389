package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import org.junit.Test;

public class FormTest {

    /** Moves the focus down until it is on the control named name (buttons: type 13). */
    private static void focus(BrowserScreen screen, PageView page, String name) throws Exception {
        for (int i = 0; i < 20; i++) {
            byte[] rec = page.getRecord();
            int ctl = PageView.controlIndexOf(rec);
            if (ctl >= 0 && (name == null ? rec[0] == 13 : name.equals(page.getValues()[0][ctl]))) {
                return;
            }
            Phone.press(screen, -2);
        }
        throw new AssertionError("no control " + name);
    }

    /** The screen shown once it is a c (the display changes screens on its own thread). */
    private static Object shown(BrowserScreen screen, Class c) throws Exception {
        for (int i = 0; i < 50 && !c.isInstance(screen.display.getCurrent()); i++) {
            Thread.sleep(50);
        }
        return screen.display.getCurrent();
    }

    private static String text(PageView page) {
        StringBuffer sb = new StringBuffer();
        StringList list = page.getTextList();
        for (int i = 0; i < list.count; i++) {
            sb.append(list.get(i)).append('\n');
        }
        return sb.toString();
    }

    private static String submit(BrowserScreen screen, PageView form) throws Exception {
        focus(screen, form, null);
        Phone.press(screen, -5);
        PageView reply = Phone.waitForPage(screen, form);
        assertTrue(reply.url, reply.url.endsWith("/site/echo"));
        return text(reply);
    }

    @Test
    public void textTypedInTheEditorIsSentWithTheForm() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView form = Phone.open(screen, Phone.gateway() + "form.html");
        focus(screen, form, "name");
        Phone.press(screen, -5);
        assertTrue(TextEditor.getInstance().isActive());
        Phone.press(screen, '2');
        Phone.press(screen, '2');
        Phone.press(screen, '3');
        Phone.press(screen, -5);
        assertFalse(TextEditor.getInstance().isActive());
        String reply = submit(screen, form);
        assertTrue(reply, reply.indexOf("name = Annbd") >= 0);
        assertTrue(reply, reply.indexOf("from = form.html") >= 0);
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
        assertEquals(3, list.items.size());
        Phone.press(screen, -1);
        Phone.press(screen, -5);
        assertTrue(screen.getActivePage().getActivePage() == form);
        String reply = submit(screen, form);
        assertTrue(reply, reply.indexOf("colour = red") >= 0);
        assertTrue(reply, reply.indexOf("news") < 0);
        assertTrue(reply, reply.indexOf("size = large") >= 0);
    }

    @Test
    public void aPastedTextLongerThanTheFieldIsRefusedWithAlert118() throws Exception {
        BrowserScreen screen = Phone.start();
        PageView form = Phone.open(screen, Phone.gateway() + "form.html");
        focus(screen, form, "name");
        Phone.press(screen, -5);
        Vector clipboard = SettingsStore.historyBack;
        clipboard.insertElementAt("0123456789012345678901234567890123456789", 0);
        TextEditor editor = TextEditor.getInstance();
        editor.handleAction(2);
        List list = (List) shown(screen, List.class);
        list.setSelectedIndex(0, true);
        editor.commandAction(List.SELECT_COMMAND, list);
        Alert alert = (Alert) shown(screen, Alert.class);
        assertEquals(Strings.get(118), alert.getTitle());
        clipboard.removeElementAt(0);
        Phone.press(screen, -5);
        assertEquals("Ann", form.getPairs()[1][1]);
    }
}
