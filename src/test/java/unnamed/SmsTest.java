/*
 * Tests for sms, tel and share links. A static listener on the emulator's messages records every
 * URL that follows "following URL: ", and handed polls that record. form opens a link and checks
 * that the compose form has the fields ext:num and txt. send then submits those fields as an
 * ext:sms request through action 43. The tel tests check the dial TextBox and apply command 800 to
 * it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.application.app.WebClient;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** SMS, calls and sharing: what reaches the phone is what the emulator's platformRequest reports. */
public class SmsTest {
    /**
     * Filled by the listener and read by the test thread. It is emptied only in
     * aBlankNumberIsRefused, so an entry from an earlier test stays visible.
     */
    private static final Vector REQUESTS = new Vector();

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                String head = "following URL: ";
                // For a text ending "following URL: tel:5551234", the stored entry is
                // "tel:5551234".
                if (text != null && text.indexOf(head) != -1) {
                    REQUESTS.addElement(text.substring(text.indexOf(head) + head.length()));
                }
            }
        });
    }

    private static boolean handed(String url) throws InterruptedException {
        // Polls at most 50 × 40 ms, about 2 s. A url that never arrives costs the whole wait.
        for (int i = 0; i < 50 && !REQUESTS.contains(url); i++) {
            Thread.sleep(40);
        }
        return REQUESTS.contains(url);
    }

    private static String[][] form(BrowserScreen screen, String url) throws InterruptedException {
        screen.openUrl(url);
        // values()[0] holds the field names and values()[1] their values, in the same order.
        String[][] v = screen.getActivePage().getCurrentPage().getValues();
        assertEquals("ext:num", v[0][0]);
        assertEquals("txt", v[0][1]);
        return v;
    }

    /** The compose form's send (its action ext:sms with the form's fields). */
    private static void send(BrowserScreen screen, String[][] v) {
        // Slots 5 and 6 of the request take the form's names and values. Action 43 is sent with
        // -1.
        Object[] request = PageFactory.requestFor("ext:sms", 0);
        request[5] = v[0];
        request[6] = v[1];
        screen.handleAction((byte) 43, (byte) -1, request);
    }

    @Test
    public void smsLinkFillsTheComposeFormAndSendingHandsTheMessageToThePhone() throws Exception {
        BrowserScreen screen = Phone.start();
        // "555-0100" loses its dash and "see%20you" is decoded, so the fields read "5550100" and
        // "see you".
        String[][] v = form(screen, "sms:555-0100?body=see%20you");
        assertEquals("5550100", v[1][0]);
        assertEquals("see you", v[1][1]);
        send(screen, v);
        assertTrue(handed("sms:5550100?body=see you"));
        // After sending, the panel's displayMode must be 12.
        assertEquals(12, WebClient.instance.panel.displayMode);

        // In the ext:sms form the parts are split at '|', and the first two fill the number and
        // the text.
        v = form(screen, "ext:sms:777|hello|kw");
        assertEquals("777", v[1][0]);
        assertEquals("hello", v[1][1]);
    }

    @Test
    public void theComposeNumberFieldTakesDigitsAndThePagesSoftKeysWork() throws Exception {
        BrowserScreen screen = Phone.start();
        Phone.waitForPage(screen, null); // the start page is in before the form comes over it
        form(screen, "sms:?body=hi");
        Phone.waitForPage(screen, null); // a frame lays the page out
        // The focus moves down to the number field. FIRE starts editing, two 5s are typed, and the
        // held 9 follows.
        Phone.press(screen, -2);
        Phone.press(screen, -5);
        Phone.press(screen, '5');
        Phone.press(screen, '5');
        // a held digit: the phone repeats it, the client replays the repeat each frame
        Phone.send(screen, new int[][] {{'9', 1}, {'9', 2}, {'9', 0}});
        // The held 9 adds a single digit, so the field reads "559".
        Phone.press(screen, -5);
        assertEquals("559", screen.getActivePage().getCurrentPage().getValues()[1][0]);
        assertTrue(screen.getActivePage().getRightCommand() == screen.backCommand);
        // This soft key must set PageHandler.active. The two right-key presses after it lead back
        // to the start page.
        Phone.press(screen, -6);
        assertTrue(PageHandler.active);
        Phone.press(screen, -7);
        Phone.press(screen, -7);
        assertEquals("ext:startpage", screen.getActivePage().getCurrentPage().url);
    }

    @Test
    public void sharingThePageComposesAMessageWithItsAddress() throws Exception {
        BrowserScreen screen = Phone.start();
        String url = Phone.gateway() + "page2.html";
        Phone.open(screen, url);
        // Action 63 must give an empty number and a text that starts with the page's address
        // followed by a space.
        screen.sendAction((byte) 63);
        String[][] v = screen.getActivePage().getCurrentPage().getValues();
        assertEquals("", v[1][0]);
        assertTrue(v[1][1].startsWith(url + " "));
    }

    @Test
    public void telLinksAskToDialAndHandTheNumberToThePhone() throws Exception {
        BrowserScreen screen = Phone.start();
        // The tel:, ext:tel/ and wtai forms must all put 5551234 in the dial box.
        String[] links = {"tel:5551234", "ext:tel/5551234", "wtai://wp/mc;5551234"};
        for (int i = 0; i < links.length; i++) {
            screen.openUrl(links[i]);
            assertEquals("5551234", ((TextBox) Phone.shown(screen, TextBox.class)).getString());
        }
        TextBox dial = (TextBox) Phone.shown(screen, TextBox.class);
        // Command 800 on the dial box must hand tel:5551234 to the phone.
        screen.commandAction(new MenuItem("", (short) 800), dial);
        assertTrue(handed("tel:5551234"));

        // Action 81 must show a new, empty dial box. The wait allows up to 2 s for the display to
        // leave the old one.
        screen.sendAction((byte) 81);
        // the display leaves the dialled box before it shows the new one
        for (int i = 0; i < 100 && screen.display.getCurrent() == dial; i++) {
            Thread.sleep(20);
        }
        assertEquals("", ((TextBox) Phone.shown(screen, TextBox.class)).getString());
    }

    @Test
    public void aBlankNumberIsRefused() throws Exception {
        BrowserScreen screen = Phone.start();
        // Cleared so that a stale entry cannot satisfy handed. The false check below waits the
        // full 2 s.
        REQUESTS.removeAllElements();
        // A blank number must raise an alert and hand nothing on.
        send(screen, form(screen, "sms:?body=lost"));
        assertTrue(Phone.shown(screen, Alert.class) instanceof Alert);
        assertFalse(handed("sms:?body=lost"));

        screen.sendAction((byte) 81);
        // Command 800 on an empty dial box must also raise an alert.
        screen.commandAction(new MenuItem("", (short) 800), Phone.shown(screen, TextBox.class));
        assertTrue(Phone.shown(screen, Alert.class) instanceof Alert);
    }
}
