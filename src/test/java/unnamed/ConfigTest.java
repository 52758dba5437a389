/*
 * Starts the client with a config served by the local gateway and checks what that config drives:
 * the search engines and their address templates, sharing, speed-dial defaults, landing pages, the
 * site bar, page-driven settings and the web root. Each test uses Phone.startWithConfig and then
 * works through actions, key presses and opened addresses, waiting on pages or displayables that
 * appear later.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import org.junit.Test;

public class ConfigTest {

    @Test
    public void theStartUpConfigStoresTheStandInsResources() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        // The record is read from the menu table under the given key with the simple group schema;
        // its first child's first child holds the first engine's name.
        Bookmark engines = ConfigCodec.decodeFirstRecord(screen.getMenuTable(), "iu_url_input", UrlSafeManager.buildSimpleGroup());
        assertNotNull(engines);
        assertEquals("Sample site", UrlSafeManager.stringOr(ConfigCodec.getChild(ConfigCodec.getChild(engines, 0), 0), null));
        // The search template keeps %s for the query.
        assertEquals(site + "search?q=%s", UrlSafeManager.paths[2]);
    }

    @Test
    public void theSearchFormOffersTheConfigsEngines() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        // setCurrent applies later: the start-up's own setCurrent(screen) must land before the form's
        for (int i = 0; i < 40 && screen.display.getCurrent() != screen; i++) {
            Thread.sleep(50);
        }
        screen.sendAction((byte) 33);
        Object shown = null;
        // The form is shown later too, so the display is polled for up to 40 times 50 ms.
        for (int i = 0; i < 40 && !((shown = screen.display.getCurrent()) instanceof Form); i++) {
            Thread.sleep(50);
        }
        // Item 1 of the form lists the engines; its second entry is the page-2 engine from the
        // config.
        ChoiceGroup group = (ChoiceGroup) ((Form) shown).get(1);
        assertEquals(2, group.size());
        assertEquals("Sample site (page 2)", group.getString(1));
        screen.getMenu().selectIndex(1);
        // Selecting that engine in the menu gives its address template, still holding %s.
        assertEquals(site + "page2.html?q=%s", screen.getMenu().getSelectedText());
        // The main screen is shown again so the form is not left as the current displayable.
        screen.showMainScreen();
    }

    @Test
    public void shareOpensTheConfigsAddressWithThePagesAddress() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        PageView page = Phone.open(screen, site + "page2.html");
        screen.sendAction((byte) -12);
        PageView shared = Phone.waitForPage(screen, page);
        // The shared address is the config's search template filled with the page address
        // form-encoded by UrlUtil.encode.
        assertEquals(site + "search?q=" + UrlUtil.encode(page.url), shared.url);
    }

    @Test
    public void aSpeedDialWithNoRecordTakesTheConfigsDefaults() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        // as on a fresh phone: the config's resources are read while the speed dial has no record
        SettingsStore.deleteRecord((byte) 9);
        // Loading the resources again with no speed-dial record makes the speed dial take the
        // config's defaults.
        screen.getMenu().loadResources();
        // Slots 0 and 1 of the page history take the config's two default addresses.
        assertEquals(site + "index.html", PageHistory.getInstance().getUrl(0));
        assertEquals(site + "page2.html", PageHistory.getInstance().getUrl(1));
    }

    @Test
    public void aPageThatAsksShowsTheConfigsLandingPage() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        PageView landing = Phone.open(screen, site + "landing.html");
        // The gateway's page is replaced by the client's own landing page named in the config.
        assertEquals("ext:lp:lp_sample", landing.url);
        assertEquals("Sample landing page", landing.getTitle());
        // Down is pressed, at most five times, until a link on the landing page has the focus.
        for (int i = 0; i < 5 && landing.getLinkUrl() == null; i++) {
            Phone.press(screen, -2);
        }
        assertEquals(site + "page2.html", landing.getLinkUrl());
    }

    @Test
    public void aPageThatAsksShowsInTheSiteBarInThePlaceOfTheSpeedDial() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        // Opening the page shows the start page instead; the page that asked is kept as element 2
        // of the first pending item.
        assertEquals("ext:startpage", Phone.open(screen, site + "sitebar.html").url);
        assertEquals(site + "sitebar.html", ((PageView) ((Object[]) screen.pendingItems.elementAt(0))[2]).url);
        // up at the site bar's top enters tab mode, and right reaches the favourites panel
        PageView start = screen.getActivePage().getCurrentPage();
        for (int i = 0; i < 10 && start.tabMode == 0; i++) {
            Phone.press(screen, -1);
        }
        Phone.press(screen, -4);
        assertEquals("ext:lp:lp_favor", screen.getActivePage().getActivePage().url);
    }

    @Test
    public void theSiteBarsLinkLoadsInTheWindowItIsShownIn() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        PageView first = Phone.open(screen, site + "sitebar.html");
        // Action 23 is sent after the page has loaded; the active window's current page then has
        // the site bar, and its link must load into that same page while window 0 keeps first.
        screen.sendAction((byte) 23);
        PageView start = screen.getActivePage().getCurrentPage();
        Phone.press(screen, -2);
        Phone.press(screen, -5);
        assertEquals(site + "index.html", Phone.waitForPage(screen, start).url);
        assertSame(first, ((BrowserWindow) screen.tabs.elementAt(0)).getCurrentPage());
    }

    @Test
    public void onlyATrustedPageChangesSettings() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        // The setting starts true so a change to false can be seen.
        SettingsStore.scanBeforeDownload = true;
        // Opened under localhost instead of the gateway's own address, the page's settings address
        // leaves the setting as it was.
        Phone.open(screen, site.replace("127.0.0.1", "localhost") + "page2.html");
        screen.openUrl("ext:settings/scan_before_dl|false|");
        assertTrue(SettingsStore.scanBeforeDownload);
        Phone.open(screen, site + "page2.html");
        screen.openUrl("ext:settings/scan_before_dl|false|");
        // The same settings address from the page at the gateway's own address turns the setting
        // off.
        assertFalse(SettingsStore.scanBeforeDownload);
    }

    @Test
    public void theLandingPageLiesInThePageAreaAsAnOrdinaryPageDoes() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        int top = Phone.open(screen, site + "page2.html").topOffset;
        // The landing page starts at the same top offset as an ordinary page.
        assertEquals(top, Phone.open(screen, site + "landing.html").topOffset);
    }

    @Test
    public void theWebRootThePromptPageAndTheMenuLinkOpen() throws Exception {
        String site = Phone.gateway();
        BrowserScreen screen = Phone.startWithConfig();
        // a later start asks for no config: the web root comes back from the settings record
        SettingsStore.webRoot = null;
        // The web root is read back from the stored settings, and action 66 opens it.
        SettingsStore.restoreSettings();
        PageView old = screen.getActivePage().getCurrentPage();
        screen.sendAction((byte) 66);
        assertEquals(site + "index.html", Phone.waitForPage(screen, old).url);
        // the prompt page (action 54): the gateway stand-in answers with its config's page
        old = screen.getActivePage().getCurrentPage();
        screen.sendAction((byte) 54);
        assertEquals("Second page", Phone.waitForPage(screen, old).getTitle());
        // The client's handler_menu address sets the static menu state to 1.
        screen.openUrl("ext:handler_menu");
        assertEquals(1, BrowserScreen.menuState);
    }
}
