package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Font size, help and feedback. */
public class ViewTest {

    @Test
    public void theFontSwitchLaysThePageOutAgainInTheNextSize() throws Exception {
        BrowserScreen screen = Phone.start();
        screen.sendAction((byte) 7);
        PageView page = screen.getActivePage().getCurrentPage();
        screen.sendAction((byte) 34);
        int medium = page.contentHeight;
        screen.sendAction((byte) 34);
        int large = page.contentHeight;
        screen.sendAction((byte) 34);
        assertTrue(large > medium);
        assertTrue(page.contentHeight < medium);
    }

    @Test
    public void helpAndFeedbackOpenTheirPages() throws Exception {
        BrowserScreen screen = Phone.start();
        screen.sendAction((byte) 7);
        assertEquals("ext:lp:lp_help", screen.getActivePage().getCurrentPage().url);

        String feedback = UrlSafeManager.feedbackUrl;
        UrlSafeManager.feedbackUrl = Phone.gateway() + "page2.html";
        PageView old = screen.getActivePage().getCurrentPage();
        screen.sendAction((byte) 95);
        assertEquals(UrlSafeManager.feedbackUrl, Phone.waitForPage(screen, old).url);
        UrlSafeManager.feedbackUrl = feedback;

        screen.loadUrl2("ext:shortcut_key");
        assertEquals("ext:lp:lp_help", screen.getActivePage().getCurrentPage().url);
    }
}
