/*
 * Drives the browser's main canvas. It owns the tab windows in tabs, where selectedIndex picks the
 * shown one and getActivePage descends to any window opened over it. Keys, LCDUI commands and
 * touch (through TouchController) are routed to the editor, the Lock bar, menus, the bars or the
 * active window, and each frame is painted in layers chosen by the paintFlags that requestRepaint
 * accumulates. Addresses go through loadUrlInView and startRequest, where handleCommand first
 * serves tel:, sms:, rtsp:, u: and ext: addresses and pages kept aside before a Connection starts.
 * Local pages (settings form, start-page panels, help, message, save and download forms) and the
 * clipboard, typed-address and query lists, which return through the history stack, are built here
 * too. Static fields hold the geometry that updateLayout derives and painting and page code read;
 * releaseMemory frees memory in stages before requests and after out-of-memory errors.
 */
package unnamed;
import cn.uc.application.app.WebClient;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;


public final class BrowserScreen extends BaseScreen implements CommandListener {

    /**
     * Key mode: onKeyReleased resets it to 0 and setMode sets it. isDefaultMode tests for 0, and
     * getScaledSize returns a quarter of clipHeight in mode 2 and a sixteenth otherwise.
     */
    private byte mode = 0;

    public WebClient webClient = null;

    public Display display = null;

    /**
     * The tab windows in display order, each a BrowserWindow. insertPage refuses a fifteenth one,
     * or reuses the last one with option 4, and removePageAt never removes the only one left.
     */
    public Vector tabs = new Vector(4);

    /**
     * Starts at -1. buildHomeLayout sets it to 0 before attaching the download manager, and
     * applyMode changes it only while it is not 0.
     */
    public byte downloadMode = -1;

    /**
     * Index into tabs of the shown window. While it is out of range, including its starting value
     * -1, getCurrentPage and getActivePage return null.
     */
    public int selectedIndex = -1;

    /**
     * Set to the shown tab's index when action 45 starts the zoomed-out overview.
     */
    public int focusIndex = -1;

    /**
     * Font id the layout was last computed with. It stays -1 until initDisplayMode first copies
     * ByteUtil.fontId, so that first copy does not count as a font change.
     */
    public static byte fontId = -1;

    /**
     * Font index for the tooltip text and its line height, copied from ByteUtil.fontIndex by
     * initDisplayMode.
     */
    private int fontIndex = 0;

    /**
     * Becomes 1 after a font change. goToStartPage then rewrites the speed-dial panel once through
     * checkLpNavi before the start page shows, and clears it again.
     */
    public byte naviCheckPending;

    /**
     * Screen layout chosen by initDisplayMode: 0, 1, 2 or 4. In layout 2 the page area runs to the
     * bottom of the screen, and insertPage, hideBars, showBars and switchView leave the tab strip
     * state alone.
     */
    public static byte layoutMode = 0;

    public static int[] columnWidths = null;

    public static int[] codes = null;

    /**
     * A value of 3 hands keys and painting to MenuScreen (isModeMulti), and 1 is the single mode
     * (isModeSingle) that setDisplayMode(true) sets; 0 otherwise. Single mode also stops tab keys
     * in handleCommand.
     */
    public static byte displayMode = 0;

    /**
     * Touch gesture state, set by TouchController. The value 2 makes paintScreen draw only the
     * hold ring and skip the rest of the frame.
     */
    public static byte gestureState = 0;

    public static byte dragState = 0;

    /**
     * Fill colour for the page area on a full paint and for the footer strip that is cleared while
     * the menu bar is hidden.
     */
    public static int backgroundColor = 0xffffff;

    /**
     * Fallback page name for savePage when a page has no title; initItems reads it from string
     * 154.
     */
    private String homePage;

    /**
     * Main command menu that createRootMenu builds from action ids and labels.
     */
    public CommandMenu rootMenu = null;

    /**
     * Menu of the start-page panels made by buildHomeLayout. The byte of each item is the index of
     * its entry in pendingItems.
     */
    public CommandMenu currentPage = null;

    /**
     * Popup for the footer. createFooterIcon builds it, drawFooter builds it on first use, and
     * toggleNightMode rebuilds it when the labels change.
     */
    private CommandMenu menuCache = null;

    /**
     * Root popup that drawBanner makes once through BrowserWindow.createRootMenu and then reuses.
     */
    private CommandMenu lastMenu = null;

    /**
     * Panel indices laid out from the centre outwards, filled by buildOrderTable.
     */
    public byte[] orderTable = null;

    /**
     * Set once checkTimedPrompt starts a timed check. While it is set, later timed calls start
     * none.
     */
    private static boolean busy = false;

    /**
     * Shared placeholder page with the address ext:waiting, made once in loadAndStart. insertPage
     * gives it to new windows of spawn types 0 and 3 until their load replaces it.
     */
    public static PageView waitingPage = null;

    /**
     * Text the address bar opens with for action 2. clearFavorites empties it.
     */
    public static String lastTypedUrl = "";

    /**
     * Screens to return to from the clipboard, typed-address and search-query lists. An entry is
     * pushed before a list or alert opens, and its choose or back command pops it.
     */
    public Stack history = new Stack();

    private static long lastAttemptTime = 0;

    private static boolean initialized = false;

    public Hashtable pageCache = null;

    /**
     * Cached images by slot: 16 is the page back buffer, 19 the placeholder image and 20 the shade
     * tile. clearIcons empties every slot.
     */
    public Image[] icons = new Image[24];

    /**
     * Reset to zero together with the icon slots by clearIcons.
     */
    int iconCount = 0;

    int iconIndex = 0;

    int[] bounds = new int[2];

    public short lastPaintDuration = 0;

    /**
     * Time the current frame began. paintScreen uses it for the page paint cost and for the 30 ms
     * frame pacing in its finally block.
     */
    public static long startTime = 0;

    /**
     * Set by exitApp so that saveOnPause does not save a second time once the final save has run.
     */
    public boolean destroyed = false;

    public static boolean enabled = true;

    public static boolean showFrames = true;

    public static boolean longPressFired = false;

    public static long lastTime;

    private static long lastSaveTime;

    public MenuItem cmdPrimary2 = new MenuItem(Strings.get(313), (short) -89);

    public MenuItem cmdSecondary = new MenuItem(Strings.get(313), (short) -89);

    public MenuItem cmdLink = new MenuItem(Strings.get(320), (short) -1);

    public MenuItem cmdMenu = new MenuItem(Strings.get(45), (short) -1);

    /**
     * Left soft key while the menu bar is open, set by toggleMenu.
     */
    public MenuItem cmdBack;

    /**
     * initItems does not replace this item, so it keeps id -88. toggleMenu puts it on the right
     * soft key while the menu bar is open.
     */
    public MenuItem bookmarkItem = new MenuItem(Strings.get(314), (short) -88);

    public MenuItem cmdPrevious;

    public MenuItem backItem;

    public MenuItem cmdReload;

    public MenuItem cmdOpen;

    public MenuItem cmdOpen2;

    public MenuItem cmdBookmark;

    public MenuItem saveNewSlotCommand;

    public MenuItem cmdSettings;

    public MenuItem cmdClose;

    public MenuItem restorePageCommand;

    /**
     * Command of the download-address box (showUrlBox). Non-blank text opens a download page for
     * it in a new window.
     */
    private Command downloadUrlCommand;

    /**
     * Right soft key of the save and download forms.
     */
    public MenuItem footerLabel;

    public MenuItem cacheItem;

    public MenuItem closeTabItem;

    public MenuItem cmdHelp;

    public MenuItem helpItem;

    public MenuItem agentItem;

    public MenuItem saveEditedSlotCommand;

    /**
     * Left soft key of the cache-clearing window that showCacheMenu opens.
     */
    public MenuItem clearSelectedCommand;

    /**
     * Right soft key of the theme window that openInNewTab opens.
     */
    public MenuItem cmdExit;

    /**
     * On a TextBox, sends the typed characters to the dialog page of a mode-1 window, or otherwise
     * to the active page.
     */
    private Command insertTextCommand;

    /**
     * On a TextBox, hands the text to the Lock bar when it is shown, or otherwise loads it as an
     * address.
     */
    public Command refreshCommand;

    /**
     * On the search form, stores the query among the recent ones and runs it with the chosen
     * engine.
     */
    private Command addCommand;

    /**
     * On a TextBox, searches the active window for the text and alerts when nothing is found.
     */
    private Command navigateCommand;

    /**
     * On the zoom list, opens the full image at the level of the chosen row.
     */
    private Command menuBack;

    /**
     * On a list, runs handleUrlCommand with the chosen row index as the command number.
     */
    private Command detailCommand;

    public MenuItem closeCommand;

    public MenuItem okCommand;

    public MenuItem cancelCommand;

    public Command saveCommand;

    public Command editCommand;

    public Command backKeyCommand;

    public Command screenCancelCommand;

    public MenuItem backCommand;

    /**
     * Closes the search form and shows the browser screen again.
     */
    private Command formCloseCommand;

    /**
     * On the clear-all alert, empties the clipboard and drops the list from history.
     */
    public Command clearAllCommand;

    public Command aboutCommand;

    /**
     * Returns to the screen on top of history.
     */
    public Command previousScreenCommand = new Command(Strings.get(318), Command.OK, 2);

    /**
     * Alpha for each shade level, indexed by SettingsStore.shadeLevel. Level 0 paints no shade, so
     * its entry is not read.
     */
    private static int[] zoomLevels = new int[] {0, 51, 102, 153, 204};

    /**
     * True until the first key press that offers the choice of keyboard type.
     */
    private boolean firstRun = true;

    /**
     * Set when the bars, layout state or tab list change. The next paintScreen recomputes the
     * layout with updateLayout and clears it.
     */
    private boolean dirty = false;

    private int panelCount = 0;

    /**
     * Kind of the key held for replay after the current frame: 0 none, 1 a press, 2 a repeat. The
     * finally block of paintScreen dispatches it.
     */
    public byte pendingKind = 0;

    public int actionCounter = 0;

    private byte lastKey2 = 0;

    /**
     * Tab strip state set by setState. updateLayout gives it no height in state 0, leftInset
     * pixels in states 2 and 4, and 10 pixels in state 8; in state 2 handleCommand takes the
     * navigation keys for the tabs.
     */
    public byte layoutState = 0;

    /**
     * The layout state before the last setState, which switchView(false) restores.
     */
    private byte pendingKey = 0;

    /**
     * Tooltip states held in navBusy; 0 there means no tooltip.
     */
    private static byte STATE_VISIBLE = 2;

    private static byte STATE_APPEARING = 4;

    private static byte STATE_HIDING = 8;

    private static byte navBusy = 0;

    /**
     * Timer for the tooltip's hide task. It is null while no tooltip is waiting to hide.
     */
    private static Timer hideTimer = null;

    /**
     * Tooltip box: x, y, width and height in pixels, as showTooltip computes them.
     */
    private static int[] pixelCache = new int[4];

    /**
     * Tooltip text wrapped to the box width, one char array per line.
     */
    private static char[][] charTable = null;

    /**
     * Vertical offset of the tooltip while it appears or hides: minus half its height, so it is
     * drawn partly above the screen for one frame.
     */
    private int retryCount = 0;

    /**
     * Request and configuration manager. getMenu creates it again if it is null.
     */
    public UrlSafeManager controller = null;

    public static byte navMode = 0;

    public static short lastHeight = -1;

    /**
     * Screen geometry that updateLayout derives and shares, through these static fields, with page
     * and paint code.
     */
    public static int screenWidth = 0;

    public static int screenHeight = 0;

    public static int contentWidth = 0;

    public static int clipHeight = 0;

    public static int clipY = 0;

    /**
     * Border, equal to the panel icon width plus 8, that start-page panels are laid out with;
     * buildHomeLayout sets it.
     */
    public static byte loadFlags = 0;

    /**
     * Top and bottom of the header bar. The page area starts at barBounds[1].
     */
    public static int[] barBounds = new int[]{0, 0};

    /**
     * Top and bottom of the tab strip at the top of the screen.
     */
    public static int[] barOffsets = new int[]{0, 0};

    /**
     * Height of the shown tab strip, equal to the bar height plus 3, set by updateLayout in states
     * 2 and 4.
     */
    public static int leftInset = 0;

    /**
     * Height of the tab strip's tabs: the bar height plus 5. It also places the separator line in
     * paintTabs.
     */
    private static int footerHeight = 0;

    /**
     * Height of the header bar: the bar height plus 8, or plus 10 on touch layouts.
     */
    public static int dirtyFlags = 0;

    /**
     * Top and bottom of the footer area at the bottom of the screen.
     */
    public static int[] footerBounds = new int[]{0, 0};

    /**
     * Its span acts as a lower limit for the top of the header bar in updateLayout.
     */
    public static int[] headerBounds = new int[]{0, 0};

    /**
     * Base bar height plus 2. writeTimeFooter subtracts it from maxDialogHeight to get the panel
     * height.
     */
    public static int dialogTitleHeight = 0;

    public static int limit = 0;

    public static int depth = 0;

    public static int maxRows = 0;

    /**
     * Tallest a message panel may be: two fifths of a screen taller than 220 pixels, otherwise
     * half of it.
     */
    public static int maxDialogHeight = 0;

    /**
     * Distance from the top of the tab strip to the footer top.
     */
    public static int lastPosition = 0;

    public static String tempUrl = "";

    public static String language = "";

    public static String deviceId = "";

    public static String channel = "";

    public static String lastUrl = "";

    public static String platform = "java";

    public static String javaProfile = "Profile/MIDP-2.0 Configuration/CLDC-1.1";

    public static int versionCode = 0;

    public static String defaultUrl = "";

    public static String dataParam = "?dataver=pb";

    public static String cookie = "";

    public static String proxy = "";

    public static String carrier = "";

    public static String lastPageName = "";

    public static boolean secure = false;

    public static byte networkType = 0;

    public static String defaultPort = "352";

    public static String appVersion = "70";

    public static String browserName = "UCBrowser";

    public static String browserVersion = "3.1";

    public static String locale = "en-us";

    public static String buildType = "release";

    public static String channelCode = null;

    /**
     * Fallback for btype when the resource file gives none.
     */
    private static String defaultBType = "GJ";

    public static String btype = "GJ";

    public static String bmode = "WWW";

    public static String clientVersion = "8.3.1.161";

    public static String remoteSettingSecondary = null;

    public UrlSafeManager urlInputHandler = null;

    public static short defaultCode = 1033;

    /**
     * Most visited pages that saveHistory keeps; the oldest is dropped first.
     */
    private static byte maxHistory = 20;

    public static boolean enabled2 = true;

    /**
     * The static block completes these three names into full command addresses.
     */
    private static String startPageUrl = "startpage";

    private static String startPageSearchUrl = "startpage_search";

    private static String nullPageUrl = "null";

    /**
     * Text search that action 35 starts on the active page. getSession returns it and clearSession
     * drops it.
     */
    private TextSearch chatLoader;

    /**
     * Header bar handler, created in loadAndStart and again by reload.
     */
    public PageHandler headerBar;

    /**
     * Menu bar handler, created on first use by toggleMenu. While it is shown, keys go to it
     * before the window.
     */
    public PageHandler footerBar;

    /**
     * Handler that setDisplayMode(boolean) shows or hides.
     */
    public PageHandler pageLoaderC;

    /**
     * Whether the header was last shown through refreshState; switchView(false) restores it.
     */
    public boolean headerShown = false;

    static {
        startPageUrl = new StringBuffer().append("http://command/command=").append(startPageUrl).toString();
        startPageSearchUrl = new StringBuffer().append("http://command/command=").append(startPageSearchUrl).toString();
        nullPageUrl = new StringBuffer().append("http://command/command=").append(nullPageUrl).toString();
    }

    /**
     * True while a long-press hold runs, i.e. only when gestureState is exactly 2 (TouchController sets it
     * past 200 ms of a press on page content); paintScreen then draws only the hold ring.
     */
    public static boolean isHoldRunning() {
        if(gestureState == 2) {
            return true;
        }
        return false;
    }

    /**
     * Takes the display from the client and creates the manager that getMenu returns; the soft-key
     * commands come from initItems.
     */
    public BrowserScreen(WebClient webClient) {
        this.webClient = webClient;
        display = webClient.display;
        controller = new UrlSafeManager(this);
    }

    public MenuItem rightCommand;

    public final void resetPanels() {
        // The bars lose their selection when the screen is shown again.
        if (headerBar != null) {
            headerBar.reset();
        }
        if (footerBar != null) {
            footerBar.reset();
        }
    }


    public final void finishPaint() {
        // Flags posted while the frame painted get their own frame.
        if (this.paintFlags != 0) {
            repaint();
        }
    }


    /** Action -120: the bookmark list's actions, for the window's list or the panel's. */
    public final void handleExtraAction(byte arg, Object data) {
        BrowserWindow window = this.getActivePage();
        PageView page = window.getActivePage();
        // The window's own handler wins when it is a BookmarkPage; otherwise the handler of the
        // window's active page is used, and without a bookmark handler the action is dropped.
        BasePage handler = window.pageHandler instanceof BookmarkPage ? window.pageHandler : page == null ? null : page.handler;
        if (handler instanceof BookmarkPage) {
            ((BookmarkPage) handler).handleAction(arg, data);
        }
    }

    /** Action -104: the open dialog closes as a press beside its buttons closes it (no action runs). */
    public final void closeDialog() {
        // Only a window in mode 1 holds a dialog; other windows are left as they are.
        if (getActivePage().mode == 1) {
            getActivePage().onCommand(null);
        }
    }

    /** Action -100: stops the active window's request. */
    public final void stopLoading() {
        BrowserWindow window = getActivePage();
        // Cancel code -100 goes to a running connection. The window is set back to state 0 even
        // when no connection was running.
        if (window != null && window.task != null) {
            window.task.cancel(-100);
        }
        if (window != null) {
            window.setState(0);
        }
        requestRepaint(4030);
    }



    public final void openHistory() {
        this.loadUrlInMode("ext:lp:lp_history", 0);
    }


    /** Action 22: the shown page's address goes into the clipboard, as ext:cp: puts its text there. */
    public final void copyUrl() {
        this.storeText(this.getActivePage().getCurrentPage().getUrl(), this);
    }

    /** Action 23: a new window on the start page; at 14 windows insertPage shows message 95. */
    public final void sendPage() {
        // openStartPage returns null at the 14-window limit, and the commands are then left as
        // they were.
        if (this.openStartPage() != null) {
            this.getActivePage().refreshCommands();
        }
        requestRepaint(4030);
    }



    /** Action 29: the connection's settings and counters (as numbers) and its failure texts, as a message page. */
    public final void showNetworkStatus() {
        PageView statusPage = createMsgPage();
        // Theme colour 150 is used for every row of the status page.
        int color = SettingsStore.themeColors[150];
        // The first three rows and the retry row have no label, only a value.
        writeLabelRow(statusPage, null, String.valueOf(Connection.connectionType), color);
        writeLabelRow(statusPage, null, String.valueOf(networkType), color);
        writeLabelRow(statusPage, null, String.valueOf(Connection.statisticSwitch), color);
        writeLabelRow(statusPage, Strings.get(73), String.valueOf(Connection.errorCount), color);
        writeLabelRow(statusPage, null, String.valueOf(Connection.retries), color);
        // The stored messages are listed from the last added to the first.
        for (int i = Connection.messages.size() - 1; i >= 0; i--) {
            statusPage.addText((String) Connection.messages.elementAt(i));
            statusPage.endLine();
        }
        writeTimeFooter(statusPage);
        getCurrentPage().showDialogPage(statusPage, 1);
        requestRepaint(4030);
    }

    /** Action 34: the next font size (small, medium, large, in the same weight); the pages lay out again in it. */
    public final void switchFont() {
        // The size steps through the three ids of group fontId/3. For id 4 the group starts at 3
        // and (4%3+1)%3 = 2, giving 5; id 5 wraps back to 3.
        ByteUtil.fontId = (byte) (ByteUtil.fontId / 3 * 3 + (ByteUtil.fontId % 3 + 1) % 3);
        // initDisplayMode records the font change in naviCheckPending before updateLayout sizes
        // the bars from the new font height.
        initDisplayMode();
        updateLayout();
        // Every tab's shown page is marked dirty, so it lays out again with the new font when next
        // drawn.
        for (int i = 0; i < tabs.size(); i++) {
            PageView page = ((BrowserWindow) tabs.elementAt(i)).getCurrentPage();
            if (page != null) {
                page.setDirty(true);
            }
        }
        requestRepaint(4030);
    }


    /** Action 45: the active page zoomed out by mode steps (the overview); restorePage ends it. */
    public final void setViewMode(byte mode) {
        PageView page = getActivePage().getActivePage();
        // Zooming starts only on a page that supports it and is not zoomed already. The commands
        // change only when zoomStep accepts the step.
        if (page != null && page.supportsZoom() && !page.isZoomView() && page.zoomStep(mode)) {
            getActivePage().refreshCommands();
        }
        requestRepaint(4030);
    }

    /** Moves the zoom viewport to position (scaled pixels from the top). */
    public final void scrollTo(int position) {
        PageView page = getActivePage().getActivePage();
        if (page != null && page.isZoomView()) {
            // scrollBy takes a vertical delta: target 0 from a view at 120 scrolls by -120.
            page.scrollBy(0, 0, 0, position - page.nextViewY, null);
        }
    }


    /** A changed launch mode asks the gateway for the config again, as a start with it does. */
    public final void applyLaunchMode() {
        // Same pair of calls that loadAndStart makes when the configuration has to be fetched
        // again.
        controller.resetDefaultTime();
        controller.doAutoLoad(true, true);
    }

    /** A local load (startRequest's ensureFreeMemory(flags)) has ended: the screen is repainted. */
    public final void clearStatus(int flags) {
        requestRepaint(4030);
    }

    /** The settings form, built from the current settings as wide as the screen. */
    public final PageView buildSettingsPage() {
        PageView page = PageView.create();
        PageView.reset();
        page.width = (short) screenWidth;
        buildSettingsMenu(page);
        // laid out while it was built: drawPage won't size or place it, so it gets the page area here
        page.setViewport(contentWidth, clipHeight);
        page.setOffset(clipY);
        return page;
    }

    /** Writes the start-page panel tag (the speed dial) again, as buildHomeLayout does, in its entry's place. */
    public final void openExtPage(String tag) {
        PageView view = PageView.create();
        view.setBorder(loadFlags);
        view.flags |= 4;
        writeNavMenu(view);
        view.setBounds(loadFlags, screenWidth, clipHeight - loadFlags);
        view.setPosition(contentWidth, clipHeight - view.height);
        // Nothing changes when no entry has this tag as its address; when one does, its old page
        // is released.
        replacePanel(tag, view);
    }

    /** Opens the window over the active one (as addPage). */
    public final void addWindow(BrowserWindow window) {
        addPage(window);
    }

    /** The active window shows its page at index (0: the first it keeps) on the main screen. */
    public final void navigateHistory(int index) {
        BrowserWindow window = getActivePage();
        // An index outside window.pages throws from Vector.elementAt.
        window.selectPage((PageView) window.pages.elementAt(index));
        showMainScreen();
    }

    /** No image is focused for the full view: the failure alert (showFailureAlert). */
    public final void showNoImageHint() {
        showFailureAlert();
    }

    /** The zoom list is closed: the browser screen shows again. */
    public final void hideMenu() {
        showMainScreen();
        requestRepaint(4030);
    }

    /**
     * This replaces several field initializers. cmdPrimary2 ends up with id -1 instead of the -89
     * it started with. cmdPrimary, the page's left soft key, is the Menu command the windows set.
     */
    public final void initItems() {
        homePage = Strings.get(154);
        cmdPrimary2 = new MenuItem(Strings.get(313), (short) -1);
        pickCommand = new MenuItem(Strings.get(314), (short) -1);
        cmdLink = new MenuItem(Strings.get(320), (short) -1);
        cmdMenu = new MenuItem(Strings.get(45), (short) -1);
        // Afterwards cmdPrimary and cmdMenu are the same object, and so are nextTabCommand and
        // cmdLink, so a test against either matches both.
        cmdPrimary = cmdMenu;
        nextTabCommand = cmdLink;
        cmdBack = new MenuItem(Strings.get(321), (short) -1);
        cmdPrevious = new MenuItem(Strings.get(314), (short) -1);
        backItem = new MenuItem(Strings.get(315), (short) -1);
        cmdReload = new MenuItem(Strings.get(317), (short) -1);
        cmdOpen = new MenuItem(Strings.get(314), (short) -1);
        cmdOpen2 = new MenuItem(Strings.get(317), (short) 12);
        cmdBookmark = new MenuItem(Strings.get(328), (short) -1);
        saveNewSlotCommand = new MenuItem(Strings.get(318), (short) -1);
        cmdSettings = new MenuItem(Strings.get(318), (short) -1);
        cmdClose = new MenuItem(Strings.get(314), (short) -1);
        restorePageCommand = new MenuItem(Strings.get(323), (short) -84);
        downloadUrlCommand = new Command(Strings.get(318), Command.OK, 1);
        footerLabel = new MenuItem(Strings.get(314), (short) -1);
        cacheItem = new MenuItem(Strings.get(318), (short) -1);
        closeTabItem = new MenuItem(Strings.get(318), (short) -1);
        cmdHelp = new MenuItem(Strings.get(318), (short) -1);
        pickCancelCommand = new MenuItem(Strings.get(318), (short) -1);
        saveEditedSlotCommand = new MenuItem(Strings.get(318), (short) -1);
        clearSelectedCommand = new MenuItem(Strings.get(314), (short) -1);
        cmdExit = new MenuItem(Strings.get(410), (short) -1);
        helpItem = new MenuItem(Strings.get(280), (short) -1);
        agentItem = new MenuItem(Strings.get(319), (short) -1);
        // Labelled with the label of action -100, the stop action that stopLoading handles.
        stopCommand = new MenuItem(LanguagePack.getLabel(-100), (short) -1);
        moreCommand = new MenuItem(Strings.get(45), (short) -1);
        insertTextCommand = new Command(Strings.get(318), Command.OK, 1);
        refreshCommand = new Command(Strings.get(318), Command.OK, 1);
        addCommand = new Command(Strings.get(322), Command.OK, 1);
        navigateCommand = new Command(Strings.get(318), Command.OK, 1);
        menuBack = new Command(Strings.get(318), Command.OK, 1);
        detailCommand = new Command(Strings.get(318), Command.OK, 1);
        closeCommand = new MenuItem(Strings.get(318), (short) -1, Command.OK, 1);
        okCommand = new MenuItem(Strings.get(331), (short) -1, Command.OK, 3);
        cancelCommand = new MenuItem(Strings.get(286), (short) -1, Command.OK, 3);
        confirmCommand = new MenuItem(Strings.get(331), (short) -1, Command.OK, 3);
        saveCommand = new Command(Strings.get(329), Command.OK, 3);
        editCommand = new Command(Strings.get(330), Command.OK, 3);
        backKeyCommand = new Command(Strings.get(330), Command.CANCEL, 1);
        // Cancel on the list and text screens. commandAction returns to the browser screen, or on
        // an alert to the list stacked underneath.
        screenCancelCommand = new Command(Strings.get(314), Command.CANCEL, 99);
        backCommand = new MenuItem(Strings.get(314), (short) -1, Command.OK, 99);
        formCloseCommand = new Command(Strings.get(317), Command.BACK, 1);
        clearAllCommand = new Command(Strings.get(318), Command.OK, 1);
        aboutCommand = new Command(Strings.get(314), Command.CANCEL, 2);
        previousScreenCommand = new Command(Strings.get(318), Command.OK, 2);
    }

    public final void setupScreen() {
        if(Platform.supportsFullScreen()) {
            setFullScreenMode(true);
        }
        // This screen is its own listener, so commandAction receives the commands added to it.
        setCommandListener(this);
        requestRepaint(4030);
        Platform device = Platform.getInstance();
        if(hasPointerEvents()) {
            // Feature 1 follows pointer support. The numbered features are platform switches that
            // Platform reads.
            device.enableFeature(1);
        }
        // Two or fewer alpha levels turn on feature 3. Otherwise a low-end device without a fast
        // CPU gets feature 15, which a platform without transparency also gets below.
        if(display.numAlphaLevels() <= 2) {
            device.enableFeature(3);
        } else if(Platform.isLowEnd() && !Platform.hasFastCpu()) {
            device.enableFeature(15);
        }
        if(!Platform.supportsTransparency()) {
            device.enableFeature(15);
        }
        // Compatibility mode on a wide layout forces input mode 1 and turns smooth scrolling off
        // before the layout is computed.
        if(webClient.compatMode && Platform.isWideLayout()) {
            SettingsStore.inputMode = 1;
            SettingsStore.smoothScroll = false;
        }
        // initDisplayMode comes first because updateLayout sizes the bars from the fontId it sets.
        initDisplayMode();
        updateLayout();
    }

    public final void loadAndStart(boolean forceLoad, boolean showWarning) {
        // Any Throwable inside ends the start silently and skips whatever steps remain.
        try {
            Cache.getInstance().load();
            // the fonts and the layout follow the text size read, as after the settings form's OK
            reloadResources();
            // Channel, btype and bmode come from the resource file only when resourcesLoaded returns
            // false. Missing values fall back to the defaults below.
            if(!UrlSafeManager.resourcesLoaded()) {
                // The resource file is read with the client's key, and each value is looked up by
                // its name.
                byte[] data = ByteUtil.readResource("/data", WebClient.resourceKey);
                Platform.getInstance();
                channelCode = Platform.readParam("m_ch", data);
                Platform.getInstance();
                btype = Platform.readParam("btype", data);
                Platform.getInstance();
                bmode = Platform.readParam("bmode", data);
                if(btype == null) {
                    btype = defaultBType;
                }
                if(bmode == null) {
                    bmode = "WWW";
                }
                // Marked as loaded, so a later start skips the resource file.
                UrlSafeManager.markLoaded();
            }
            // The start-page panel list starts empty here; buildHomeLayout fills it.
            pendingItems = new Vector();
            setPanelState(3);
            // waitingPage is static, so it is built once and shared by every window and by later
            // starts.
            if(waitingPage == null) {
                waitingPage = PageView.create();
                PageView.reset();
                waitingPage.setType(9);
                waitingPage.setMode(1);
                waitingPage.setUrl("ext:waiting");
                waitingPage.finish();
                waitingPage.layout();
                waitingPage.commit();
                waitingPage.update();
            }
            // The header and the loading bar are made before refreshState(true) shows the header.
            // updateLayout then runs again, so the header's height is counted in barBounds.
            headerBar = PageHandler.create(this);
            pageLoadingBar = PageHandler.createProgress(this);
            refreshState(true);
            updateLayout();
            requestRepaint(4030);
            ByteUtil.init(this, showWarning);
            Bookmark.init();
            // agentChanged marks a language or version change that makes the stored configuration
            // stale.
            boolean agentChanged = false;
            // A language the user chose wins. Otherwise an empty locale is filled from the device,
            // and otherwise a client version other than the one last seen counts as a change.
            if(StringUtil.hasText(SettingsStore.userLanguage)) {
                SettingsStore.locale = SettingsStore.userLanguage;
                agentChanged = true;
            } else if(StringUtil.isEmpty(SettingsStore.locale)) {
                SettingsStore.locale = ByteUtil.getProperty("microedition.locale");
                agentChanged = true;
            } else if(!UrlSafeManager.lastHelpVersion.equals(clientVersion)) {
                agentChanged = true;
            }
            if(agentChanged) {
                // Its cached data is cleared so that the copy made for the old language or version
                // is not reused.
                ResourceInfo ucAgent = (ResourceInfo)getMenuTable().get("uc_resource");
                if(ucAgent != null) {
                    ucAgent.cache = null;
                }
            }
            // en-us is the last fallback when neither the settings nor the device give a locale.
            if(StringUtil.isEmpty(SettingsStore.locale)) {
                SettingsStore.locale = "en-us";
            }
            locale = SettingsStore.locale;
            // A forced start, a changed language or version, modified settings or a table of fewer
            // than two resources fetches the configuration and returns early, which skips the
            // autostart connection and setPanelState(99). A panel status of -1 blocks this path.
            if((forceLoad || agentChanged || SettingsStore.modified || getMenuTable().size() < 2)
                    && webClient != null && webClient.panel.status != -1) {
                controller.resetDefaultTime();
                controller.doAutoLoad(true, true);
                return;
            }
            if(Platform.autoStartEnabled()) {
                // A Connection of task type 7 starts only where the platform enables autostart.
                Connection task = new Connection(null);
                task.taskType = 7;
                task.start();
            }
            // Otherwise the cached configuration is applied and the panel reaches state 99.
            controller.refresh(false);
            setPanelState(99);
        } catch (Throwable _t) { return; }
    }

    protected final void showNotify() {
        try {
            // Clearing pendingKind stops paintScreen from replaying a key that was held back
            // before the screen was hidden.
            pendingKind = 0;
            resetPanels();
            lastKey2 = 0;
            requestRepaint(4030);
        } catch (Throwable _t) { return; }
    }

    public final void sizeChanged(int w, int h) {
        // A size event that repeats the current size, or gives a zero or negative dimension, is
        // ignored.
        if(w == screenWidth && h == screenHeight) {
            return;
        }
        if(w <= 0 || h <= 0) {
            return;
        }
        Connection.state = 0;
        updateLayout();
        // The cached images, including the back buffer in icons[16], belong to the old size and
        // are dropped.
        clearIcons();
        postEvent(4030);
    }

    public final void setPanelState(int state) {
        // Each of these three setters does nothing until the client and its panel exist.
        if(webClient == null || webClient.panel == null) {
            return;
        }
        webClient.panel.setState(state);
    }

    public final void setDisplayTask(Connection task) {
        if(webClient == null || webClient.panel == null) {
            return;
        }
        webClient.panel.task = task;
    }

    public final void setDisplayMode(byte mode) {
        if(webClient == null || webClient.panel == null) {
            return;
        }
        webClient.panel.displayMode = mode;
    }

    public final BrowserWindow openPanel(PageView popup, byte index) {
        // Spawn type 2 makes the new window show the given popup page itself.
        return insertPage((byte)2, popup, index);
    }

    public final void buildHomeLayout() {
        try {
            // With three or more entries the panels exist already and are kept; a shorter list is
            // cleared and rebuilt from scratch.
            if(pendingItems == null) {
                pendingItems = new Vector();
            }
            else if(pendingItems.size() >= 3) {
                return;
            }
            else {
                pendingItems.removeAllElements();
            }
            currentPage = null;
            // Menu -124 lists the panels. The byte of each item is the index of its entry in
            // pendingItems.
            currentPage = new CommandMenu(-124);
            Image image = Strings.getImage(9);
            // The border is the icon width plus 8: a 24-pixel icon gives 32, so each panel is
            // sized to clipHeight - 32 and placed at the bottom of the page area.
            loadFlags = (byte)(image.getWidth() + 8);
            byte iconWidth = loadFlags;
            String url = "ext:lp:lp_navi";
            PageView startPageView = PageView.create();
            startPageView.setBorder(iconWidth);
            startPageView.flags |= 4;
            writeNavMenu(startPageView);
            // Each entry is {address, icon, page}. findExtPage, replacePanel, refreshFavorPanel
            // and checkLpNavi look entries up by the address or by the page.
            Object[] entry = new Object[] {
                    url, image, startPageView    };
            startPageView.setBounds(loadFlags, screenWidth, clipHeight - loadFlags);
            startPageView.setPosition(contentWidth, clipHeight - startPageView.height);
            pendingItems.addElement(entry);
            currentPage.add(Strings.get(264), (byte)(pendingItems.size() - 1));
            Image downloadIcon = Strings.getImage(77);
            startPageView = PageView.create();
            startPageView.setUrl("ext:lp:lp_dw_manager");
            startPageView.flags |= 4;
            startPageView.setType(9);
            PageView.reset();
            startPageView.setBounds(loadFlags, screenWidth, clipHeight - loadFlags);
            startPageView.setPosition(contentWidth, clipHeight - startPageView.height);
            getActivePage();
            // The download manager handler is attached to its panel and becomes the panel's owner.
            PanelHandler dlHandler = new DownloadStore(this, (byte)0);
            // downloadMode is set before the download handler is attached to the view.
            downloadMode = 0;
            dlHandler.attach(startPageView);
            startPageView.setOwner(dlHandler);
            entry = new Object[] {
                    "ext:lp:lp_dw_manager", downloadIcon, startPageView    };
            pendingItems.addElement(entry);
            currentPage.add(Strings.get(288), (byte)(pendingItems.size() - 1));
            Image favorIcon = Strings.getImage(10);
            url = "ext:lp:lp_favor";
            startPageView = PageView.create();
            startPageView.setUrl(url);
            startPageView.setBounds(loadFlags, screenWidth, clipHeight - loadFlags);
            startPageView.setPosition(contentWidth, clipHeight - startPageView.height);
            startPageView.flags |= 4;
            // A bookmark list of kind 4 becomes the favourites panel's handler and owner.
            BookmarkPage bookmarkHandler = new BookmarkPage(this, null, 4);
            bookmarkHandler.attach(startPageView);
            startPageView.setOwner(bookmarkHandler);
            entry = new Object[] {
                    url, favorIcon, startPageView    };
            pendingItems.addElement(entry);
            currentPage.add(Strings.get(1), (byte)(pendingItems.size() - 1));
            // Built after the panels so that the table's length can follow their count.
            buildOrderTable();
            return;
        } catch(Exception ex) {
            return;
        }
    }

    // Lays the panel indices out from the middle outwards, alternating right and left.
    public final void buildOrderTable() {
        // The table is rebuilt whenever its length differs from the panel count, and with fewer
        // than five panels its length is 5, so it is rebuilt on every call. For 3 panels the
        // length is 5 and the step 2, indices 0 to 4 land on slots 2, 1, 3, 0, 4, and the table
        // reads [3, 1, 0, 2, 4].
        if(orderTable == null || orderTable.length != pendingItems.size()) {
            orderTable = new byte[Math.max(pendingItems.size(), 5)];
            int step = (orderTable.length >> 1);
            for(int index = 0; index < orderTable.length; ++index) {
                int dir = (index & 1) == 1?-1:1;
                // The offset (index + 1) >> 1 grows by one every second index, so the slot always
                // stays within 0..length-1. For even lengths the last odd index lands on slot 0.
                int slot = step + (index + 1 >> 1) * dir;
                orderTable[slot] = (byte)index;
            }
        }
    }

    public final PageView createStartPage() {
        PageView homeView = PageView.createPage(2, 4);
        PageView.reset();
        homeView.setType(9);
        homeView.setUrl("ext:startpage");
        // This refers to the pendingItems Vector itself, not a copy, so later changes to the panel
        // list show on this page.
        homeView.tabs = pendingItems;
        homeView.pageFlags = 1;
        return homeView;
    }

    public final void refreshFavorPanel(boolean reloadBookmarks) {
        int len = pendingItems.size();
        String url = "ext:lp:lp_favor";
        for(int pos = 0; pos < len; ++pos) {
            Object[] entry = (Object[])pendingItems.elementAt(pos);
            // Only the first favourites entry is handled. The method returns after it whether or
            // not a handler is attached.
            if(url.equals((String)entry[0]) && entry[2] != null) {
                PageView pageView = (PageView)entry[2];
                if(pageView.attached != null) {
                    BookmarkPage bookmarkHandler = (BookmarkPage)pageView.attached;
                    // With reloadBookmarks set, all bookmark pages are reloaded before this handler reloads.
                    if(reloadBookmarks) {
                        BookmarkPage.reloadAll();
                    }
                    bookmarkHandler.reload();
                }
                return;
            }
        }
    }

    public final int replacePanel(String url, PageView replace) {
        // A null page returns -1 before any lookup. Otherwise the index of the first matching
        // address comes back even when nothing was swapped.
        if(replace == null) {
            return -1;
        }
        int len = pendingItems.size();
        int index = -1;
        Object[] found = null;
        for(int pos = 0; pos < len; ++pos) {
            Object[] entry = (Object[])pendingItems.elementAt(pos);
            if(url.equals((String)entry[0])) {
                found = entry;
                index = pos;
                break;
            }
        }
        // The page is swapped only when the entry has one and it differs. The old page is released
        // first and the new one is set to type 9.
        if(found != null && found[2] != null && replace != found[2]) {
            ((PageView)found[2]).release();
            found[2] = null;
            found[2] = replace;
            replace.setType(9);
        }
        return index;
    }

    private void showMainMenu() {
        // Items 54, 7 and 95 from addMenuItems, shown as a popup over the active window.
        CommandMenu popup = new CommandMenu();
        int [] commands = new int[] {
                54, 7, 95                };
        addMenuItems(popup, commands);
        getActivePage().buildContextMenu(popup, null, -1, -1);
    }

    private void showOptionsMenu() {
        // Menu kind 1 with items 35, 64, 38, 34 and 54.
        CommandMenu optionMenu = new CommandMenu(1);
        int [] commands = new int[] {
                35, 64, 38, 34, 54                };
        addMenuItems(optionMenu, commands);
        getActivePage().buildContextMenu(optionMenu, null, -1, -1);
        postEvent(4030);
    }

    private void showWindowList() {
        CommandMenu tabMenu = new CommandMenu(4);
        int count = tabs.size();
        // With one window only the fixed items show. With more, each window's title comes first as
        // action 98, or string 149 when the title is blank.
        if(count > 1) {
            for(int pos = 0; pos < count; ++pos) {
                String title = ((BrowserWindow)tabs.elementAt(pos)).getActivePage().getTitle();
                if(StringUtil.isEmpty(title)) {
                    title = Strings.get(149);
                }
                tabMenu.add(title, 98);
            }
            tabMenu.markFixedPart();
        }
        int [] commands = new int[] {
                23, 24, 25        };
        addMenuItems(tabMenu, commands);
        // Opened a third of the way across the screen, just below the header bar.
        getActivePage().buildContextMenu(tabMenu, null, screenWidth / 3, barBounds[1]);
        postEvent(4030);
    }

    /**
     * The parameter shadows the pendingItems field and holds action ids. Each known id adds its
     * label with that id and unknown ids add nothing; ids 30, 32 or 63, 47 and 61 add a submenu
     * instead.
     */
    public static final void addMenuItems(CommandMenu menu, int[] pendingItems) {
        if(menu == null) {
            return;
        }
        for(int pos = 0; pos < pendingItems.length; ++pos) {
            switch(pendingItems[pos]) {
                case 5: {
                    menu.add(Strings.get(267), 5);
                    break;
                }
                case 7: {
                    menu.add(Strings.get(304), 7);
                    break;
                }
                case 13: {
                    menu.add(Strings.get(284), 13);
                    break;
                }
                case 23: {
                    menu.add(Strings.get(280), 23);
                    break;
                }
                case 24: {
                    menu.add(Strings.get(299), 24);
                    break;
                }
                case 25: {
                    menu.add(Strings.get(297), 25);
                    break;
                }
                case 28: {
                    menu.add(Strings.get(281), 28);
                    break;
                }
                case 30: {
                    // A submenu holding start text selection (89) and store link address (91), as
                    // handleAction runs them.
                    CommandMenu submenu = menu.addSubmenu(Strings.get(286), 0);
                    submenu.add(Strings.get(311), 89);
                    submenu.add(Strings.get(287), 91);
                    break;
                }
                case 32:
                case 63: {
                    // Ids 32 and 63 give the same submenu, with -12 (openShare) and 63
                    // (openCloudPage).
                    CommandMenu submenu = menu.addSubmenu(Strings.get(379), -1);
                    submenu.add(Strings.get(380), -12);
                    submenu.add(Strings.get(305), 63);
                    break;
                }
                case 33: {
                    menu.add(Strings.get(70), 33);
                    break;
                }
                case 34: {
                    menu.add(Strings.get(409), 34);
                    break;
                }
                case 35: {
                    menu.add(Strings.get(290), 35);
                    break;
                }
                case 36: {
                    menu.add(Strings.get(291), 36);
                    break;
                }
                case 38: {
                    menu.add(Strings.get(65), 38);
                    break;
                }
                case 47: {
                    // A submenu with download link (47) and download image (48), as handleAction
                    // runs them.
                    CommandMenu submenu = menu.addSubmenu(Strings.get(273), -1);
                    submenu.add(Strings.get(293), 47);
                    submenu.add(Strings.get(294), 48);
                    break;
                }
                case 54: {
                    menu.add(Strings.get(451), 54);
                    break;
                }
                case 61: {
                    // Shown only where the platform has a file system; its items are 65 and 48.
                    if(Platform.hasFileSystem()) {
                        CommandMenu submenu = menu.addSubmenu(Strings.get(298), -1);
                        submenu.add(Strings.get(293), 65);
                        submenu.add(Strings.get(294), 48);
                    }
                    break;
                }
                case 64: {
                    menu.add(Strings.get(505), 64);
                    break;
                }
                case 82: {
                    menu.add(Strings.get(281), 82);
                    break;
                }
                case 83: {
                    menu.add(Strings.get(306), 83);
                    break;
                }
                case 84: {
                    menu.add(Strings.get(307), 84);
                    break;
                }
                case 85: {
                    menu.add(Strings.get(308), 85);
                    break;
                }
                case 86: {
                    menu.add(Strings.get(310), 86);
                    break;
                }
                case 87: {
                    menu.add(Strings.get(309), 87);
                    break;
                }
                case 95: {
                    menu.add(Strings.get(312), 95);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final void createRootMenu() {
        rootMenu = new CommandMenu(0);
        // The jobs that neither the menu bar (12, 11, 14) nor a popup below holds: 1 opens the
        // root popup (13, -12, 64, 24), 97 the main menu (54, 7, 95).
        int[] ids = new int[] {
                1, 97, 4, 62, 23, 25, 21, 6, 35, 38, 34, 45, 36, 29, 124, 123, 9, 66, 106, 81, 44, 71, 99, 55, -127 };
        for(int pos = 0; pos < ids.length; ++pos) {
            // The -127 entry first adds the view submenu and then, like every other id, its own
            // item.
            if(ids[pos] == -127) {
                // The view modes, which BrowserWindow's enable rules grey while in use: layout
                // (56-58), display (67, 68) and shade level (75-79).
                CommandMenu view = rootMenu.addSubmenu(Strings.get(47), 0);
                int[] modes = new int[] { 58, 57, 56, 67, 68, 75, 76, 77, 78, 79 };
                for(int i = 0; i < modes.length; ++i) {
                    view.add(LanguagePack.getLabel(modes[i]), modes[i]);
                }
            }
            // Labels come from LanguagePack under the same id that handleAction dispatches on.
            rootMenu.add(LanguagePack.getLabel(ids[pos]), ids[pos]);
        }
    }

    private final void initDisplayMode() {
        // naviCheckPending is set only when the font changes after the first assignment. The initial -1
        // means no font has been chosen yet.
        if(fontId != ByteUtil.fontId) {
            if(fontId != -1) {
                naviCheckPending = 1;
            }
            fontId = ByteUtil.fontId;
        }
        fontIndex = ByteUtil.fontIndex;
        int newMode;
        // Keypad layouts give 2 with the toolbar and 0 without. Touch or wide layouts give 1 with
        // the toolbar and 4 without.
        if(!Platform.isTouchLayout() && !Platform.isWideLayout()) {
            if(SettingsStore.showToolbar) {
                newMode = 2;
            } else {
                newMode = 0;
            }
        } else if(SettingsStore.showToolbar) {
            newMode = 1;
        } else {
            newMode = 4;
        }
        layoutMode = (byte)newMode;
    }

    public final void addPage(BrowserWindow page) {
        // Failures of setChild are swallowed, including the case where there is no active window.
        try {
            getActivePage().setChild(page);
        } catch(Exception ex) {
        }
    }

    public final void setReady() {
        // Only marks the layout; the next paintScreen recomputes it.
        dirty = true;
    }

    private void updateLayout() {
        // Worked case: a 16-pixel font on a 240x320 keypad screen gives barHeight 18 and
        // baseHeight 18, then 22 after the large-screen step. That makes footerHeight 27,
        // dirtyFlags 30 and a footer top of 298; with the tab strip hidden and the header shown,
        // clipY is 30 and clipHeight 268.
        screenWidth = getWidth();
        screenHeight = getHeight();
        int barHeight = ByteUtil.fontHeight(fontId) + 2;
        // Screens under 150 pixels high get one more pixel of bar height.
        if(screenHeight < 150) {
            ++barHeight;
        }
        int baseHeight = barHeight;
        // Either side of 320 pixels or more adds 4 pixels to the bars. The footer top uses
        // baseHeight and is not enlarged.
        if(screenHeight >= 320 || screenWidth >= 320) {
            barHeight += 4;
        }
        footerHeight = barHeight + 5;
        footerBounds[1] = screenHeight;
        barOffsets[0] = 0;
        BrowserWindow window = getActivePage();
        // Without a window, both the title and the header count as visible.
        boolean headerVisible = true;
        boolean titleVisible = true;
        if(window != null) {
            titleVisible = window.titleVisible;
            headerVisible = window.headerVisible;
        }
        // The header takes room only when the window wants it and the header handler is active.
        boolean showHeader = headerVisible & isPageReady(headerBar);
        int headerSpan = headerBounds[1] - headerBounds[0];
        dirtyFlags = barHeight + 8;
        // The touch layout keeps the tab bar of states 2, 4 and 8 as well.
        if(Platform.isTouchLayout()) {
            // Touch layouts reserve baseHeight plus 15 pixels at the bottom, keypad layouts
            // baseHeight plus 4.
            footerBounds[0] = footerBounds[1] - baseHeight - 15;
            dirtyFlags = barHeight + 10;
        } else {
            footerBounds[0] = screenHeight - baseHeight - 4;
        }
            // States 2 and 4 give the tab strip leftInset pixels, state 8 gives 10, and state 0 or
            // a hidden title gives none. Any other state keeps the last height.
            if(layoutState != 0 && titleVisible) {
                if(layoutState != 4 && layoutState != 2) {
                    if(layoutState == 8) {
                        barOffsets[1] = 10;
                    }
                } else {
                    leftInset = barHeight + 3;
                    barOffsets[1] = leftInset;
                }
            } else {
                barOffsets[1] = barOffsets[0];
            }
        // The header starts below the tab strip, or lower when headerBounds spans more.
        barBounds[0] = Math.max(barOffsets[1], headerSpan);
        barBounds[1] = showHeader ? barBounds[0] + dirtyFlags : barBounds[0];
        // Layouts 0, 1 and 4 end the page area at the footer top; layout 2 lets it run to the
        // bottom of the screen. Other values keep the last area.
        switch(layoutMode) {
            case 0:
            case 1:
            case 4:
                clipY = barBounds[1];
                clipHeight = footerBounds[0] - clipY;
                break;
            case 2:
                clipY = barBounds[1];
                clipHeight = screenHeight - barBounds[1];
                break;
            default:
                break;
        }
        contentWidth = screenWidth;
        depth = screenWidth;
        // Example: a height of 320 gives 128 and a height of 200 gives 100.
        maxDialogHeight = screenHeight > 220 ? (screenHeight << 1) / 5 : screenHeight >> 1;
        lastPosition = footerBounds[0] - barOffsets[0];
        dialogTitleHeight = baseHeight + 2;
        // The header handler is placed at the top of the header area with the area's height.
        layoutPage(headerBar, barBounds[0], barBounds[1] - barBounds[0]);
    }
    public WebClient app = null;
    public byte pendingAction = -1;
    public int lastQuickMenuIndex = -1;
    public static int[] cachedValues = null;
    public static byte statusCode = 0;
    public static byte subStatusCode = 0;
    public ViewConfig viewConfig = null;
    /**
     * Start-page panel entries, each {address, icon, page}. createStartPage shares this Vector
     * with its page.
     */
    public Vector pendingItems = null;
    /**
     * Milliseconds the last page layer took to paint.
     */
    public short baseRepaintCost = 0;
    /**
     * When the last frame with flag 2 finished painting.
     */
    public static long lastFullPaintTime = 0L;
    /**
     * Key code held for replay by setPendingKey.
     */
    private int pendingParam = 0;
    /**
     * Counts every setPendingKey call.
     */
    public int pendingCount = 0;
    /**
     * Set to 1 when onKeyRepeated accepts a repeat, so the next ready frame dispatches
     * pendingParam as state 2.
     */
    private byte lastKey = 0;
    /**
     * Top and bottom of the toolbar and input bar areas. paintScreen places the input preview and
     * its shade with them.
     */
    public static int[] toolbarBounds = {0, 0};
    public static int[] inputBarBounds = {0, 0};
    /**
     * Cleared at the start of each paint. When it is true, the popup menu paints as well.
     */
    public static boolean forceRedraw = true;
    /**
     * Loading progress bar handler, created in loadAndStart and painted on frames with flag 1024,
     * 2 or 2048.
     */
    public PageHandler pageLoadingBar;

    public final BrowserWindow openStartPage() {
        // Spawn type 1: the new window opens on a fresh start page.
        return this.insertPage((byte)1, null, (byte)0);
    }

    public final BrowserWindow insertPage(byte spawnType, PageView page, byte options) {
        BrowserWindow active = this.getActivePage();
        // A modal page or an open editor adds bit 1 (the selection stays); bit 4 is kept.
        if(active != null && active.mode == 1 || TextEditor.getInstance().isActive()) {
            options |= 1;
        }

        // Fourteen windows is the limit. Without option 4 the call returns null, showing message
        // 95 unless the spawn type is 2.
        int count = this.tabs.size();
        if(count >= 14 && !Flags.isSet(options, 4)) {
            if(spawnType != 2) {
                String[] lines = new String[]{Strings.get(95) + 14};
                this.getCurrentPage().showMessage(lines);
            }

            return null;
        } else {
            int index = count;
            BrowserWindow window;
            if(count >= 14 && Flags.isSet(options, 4)) {
                // Tab limit reached: reuse the last tab instead of adding one.
                window = (BrowserWindow)this.tabs.elementAt(count - 1);
                index = count - 1;
                // A reused window is selected even when option 1 asked to keep the selection, and
                // it keeps the page it already shows.
                this.selectedIndex = count - 1;
            } else {
                window = new BrowserWindow(this);
                // Spawn types 0 and 3 start on the shared waiting page, 1 on a new start page and
                // 2 on the given page; other types start empty.
                switch(spawnType) {
                    case 0:
                    case 3:
                        window.addPage(waitingPage);
                        break;
                    case 1:
                        window.addPage(this.createStartPage());
                        break;
                    case 2:
                        window.addPage(page);
                }

                // New windows go to the end of the list.
                this.tabs.insertElementAt(window, index);
            }

            // Without option 1 the new window becomes the selected one.
            if(!Flags.isSet(options, 1)) {
                this.selectedIndex = index;
            }

            window.moveTo(window.getX(), window.getY());
            // Outside layout 2 the tab strip is set to state 4, so the new tab shows.
            if(layoutMode != 2) {
                this.setState((byte)4);
            }

            return window;
        }
    }

    private BrowserWindow createPageForUrl(String url) {
        // The page argument is ignored for spawn type 0, so the window starts on the waiting page
        // until the load replaces it.
        BrowserWindow window = this.insertPage((byte)0, waitingPage, (byte)0);
        // Special addresses use mode 1 and others mode 0; method 11 goes into the request context.
        int special = url != null && UrlUtil.isSpecialUrl(url)?1:0;
        this.loadUrlInView(url, special, 11, window);
        // insertPage leaves the tab strip alone in layout 2, so the layout is marked for
        // recomputation here.
        if(layoutMode == 2) {
            this.dirty = true;
        }

        return window;
    }

    public final BrowserWindow addBlankPage() {
        // Option 1 keeps the current tab selected while the blank window is added.
        return this.insertPage((byte)0, null, (byte)1);
    }

    private void followLinkInNewPage(byte options) {
        BrowserWindow active;
        if((active = this.getActivePage()) != null) {
            PageView page;
            if((page = active.getCurrentPage()) != null) {
                byte[] focus;
                // Only a focused link record continues. A record of kind 14 also needs a valid
                // address in its text before any window is made.
                if((focus = active.getActivePage().getFocusData()) != null && PageView.isLink(focus[0])) {
                    if(focus[0] == 14 && !UrlUtil.isValid(LayoutNode.getText(focus, PageView.linkOffset, 0))) {
                        return;
                    }

                    BrowserWindow window;
                    // options 0 (action 28) selects the new window, and 1 (action 82) keeps the
                    // current one selected.
                    if((window = this.insertPage((byte)0, null, options)) == null) {
                        return;
                    }

                    // The owner window may open the link itself. Otherwise only a record of kind
                    // 60 is resolved and loaded, with method 10.
                    if(page.ownerWindow.open(window, focus) || focus[0] != 60) {
                        return;
                    }

                    String url = (String)this.controller.resolve(false, page, focus, null)[1];
                    int special = 0;
                    if(url != null && UrlUtil.isSpecialUrl(url)) {
                        special = 1;
                    }

                    this.loadUrlInView(url, special, 10, window);
                }
            }
        }
    }

    public final void closeCurrentPage() {
        // A lone window is not closed. Afterwards the newly selected window refreshes its soft
        // keys.
        if(this.tabs.size() > 1) {
            this.removePageAt(this.selectedIndex);
            this.getActivePage().refreshCommands();
        }
    }

    public final void closePageAt(int index) {
        if(index <= this.tabs.size() - 1) {
            // The selection moves first: closing the selected last tab selects the one before it,
            // and closing a tab left of the selection shifts it down by one. With five tabs, tab 3
            // selected and tab 1 closed, the selection becomes 2.
            if(this.selectedIndex == index) {
                this.selectedIndex = this.selectedIndex < this.tabs.size() - 1?this.selectedIndex:this.selectedIndex - 1;
            } else if(index < this.selectedIndex) {
                --this.selectedIndex;
            }

            if(this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }

            this.removePageAt(index);
        }
    }

    private void removePageAt(int index) {
        // Out-of-range indexes and the last remaining window are refused.
        if(index >= 0 && index < this.tabs.size() && this.tabs.size() != 1) {
            ((BrowserWindow)this.tabs.elementAt(index)).destroy();
            this.tabs.removeElementAt(index);
            // With one tab left, outside layout 2, the tab strip is set to state 4.
            if(this.tabs.size() < 2 && layoutMode != 2) {
                this.setState((byte)4);
            }

            // Keeps the selection inside the shortened list.
            if(this.selectedIndex >= this.tabs.size()) {
                this.selectedIndex = this.tabs.size() - 1;
            }
        }

    }

    public final BrowserWindow getActivePage() {
        BrowserWindow window;
        // A window opened over the tab (a form, dialog or panel) hides it, so the deepest child is
        // the active window.
        return (window = this.getCurrentPage()) == null?null:(window.getDeepestChild() == null? window : window.getDeepestChild());
    }

    public final BrowserWindow getCurrentPage() {
        // The tab window itself, or null while selectedIndex is out of range.
        return this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()?(BrowserWindow)this.tabs.elementAt(this.selectedIndex):null;
    }

    private void selectNextPage() {
        int index;
        // Wraps from the last tab to the first: with three tabs, index 2 goes to 0.
        if((index = this.selectedIndex + 1) > this.tabs.size() - 1) {
            index = 0;
        }

        this.switchToPage(index);
    }

    private void selectPreviousPage() {
        int index;
        // Wraps from the first tab to the last: with three tabs, index 0 goes to 2.
        if((index = this.selectedIndex - 1) < 0) {
            index = this.tabs.size() - 1;
        }

        this.switchToPage(index);
    }

    public final void switchToPage(int index) {
        // Nothing happens with a single tab or when the index is already selected.
        if(this.tabs.size() != 1 && this.selectedIndex != index) {
            if(index < 0) {
                index = 0;
            }

            if(index > this.tabs.size() - 1) {
                index = this.tabs.size() - 1;
            }

            this.getActivePage();
            BrowserWindow.prepare();
            this.controller.reset();
            // After clamping, the index may equal the selection: index 9 with five tabs and tab 4
            // selected gives 4. The image cache is then kept, yet refreshTabs still runs.
            if(this.selectedIndex != index) {
                ImageLoader.getInstance();
                ImageLoader.resetCache();
            }

            this.selectedIndex = index;

            // An exception while showing the new tab is ignored, with selectedIndex already
            // changed.
            try {
                BrowserWindow.cleanup();
                this.refreshTabs();
                return;
            } catch (Exception ignored) {
            }
        }

    }

    private void handleUrlCommand(int command) {
        String text = null;
        PageView page = this.getActivePage().getCurrentPage();

        try {
            // Commands 0 and 2 take the page address, 1 and 3 the focused link, and 4 the selected
            // text.
            switch(command) {
                case 0:
                case 2:
                    text = page.getUrl();
                    break;
                case 1:
                case 3:
                    text = page.getLinkUrl();
                    break;
                case 4:
                    text = InputCandidateBar.instance().takeSelectedText();
            }

            // Commands 2 and 3 open the text, up to 2048 characters, in an editable box whose OK
            // (607) stores it and whose cancel (608) returns to the page.
            if((command == 2 || command == 3) && text != null && text.length() <= 2048) {
                if(StringUtil.isEmpty(text)) {
                    this.showPage(Strings.get(63), this);
                    return;
                }

                // The box leaves 1024 characters of room beyond the text, within the platform's
                // maximum.
                int maxSize = Platform.getInstance().maxTextBoxSize(text.length() + 1024);
                TextBox box = new TextBox(Strings.get(65), text, maxSize, TextField.ANY);
                box.addCommand(new MenuItem(Strings.get(66), (short)607));
                box.addCommand(new MenuItem(Strings.get(69), (short)608, Command.CANCEL, 3));
                box.setCommandListener(this);
                this.display.setCurrent(box);
                return;
            }

            // Everything else goes to the clipboard, except a link address that
            // UrlUtil.isRestricted marks, which shows message 63 as a failure does.
            if(command != 1 || !StringUtil.isNotEmpty(text) || !UrlUtil.isRestricted(text)) {
                this.storeText(text, this);
                return;
            }
        } catch (Throwable ignored) {
            // Any failure while reading or showing the text shows message 63.
            this.showPage(Strings.get(63), this);
            return;
        }

        this.showPage(Strings.get(63), this);
    }

    public final void storeText(String text, Displayable target) {
        if(StringUtil.isEmpty(text)) {
            this.showPage(Strings.get(63), target);
        } else {
            // The length leaves out the selection's added spaces, so the low-memory 2048 limit
            // and the 5000 cap use this reduced figure.
            int length = text.length() - InputCandidateBar.instance().addedSpaces();
            // Low-memory devices refuse more than 2048 characters, with message 117.
            if(Platform.isLowMemory() && length > 2048) {
                this.showPage(Strings.get(117), target);
            } else if(totalLength(SettingsStore.clipboard) + length > 5000) {
                this.showPage(Strings.get(371), target);
            } else {
                // The newest entry goes first, so the clipboard list shows it on top.
                SettingsStore.clipboard.insertElementAt(text, 0);
                this.showPage(Strings.get(116), target);
            }
        }
    }

    private static int totalLength(Vector list) {
        int total = 0;
        int count = list.size();

        for(int index = 0; index < count; ++index) {
            total += StringUtil.nonNull((String)list.elementAt(index)).length();
        }

        return total;
    }

    public static int remainingCapacity() {
        // How many more characters fit below the 5000 cap that storeText applies.
        return 5000 - totalLength(SettingsStore.clipboard);
    }

    private void refreshAllPages() {
        // Each window refreshes images, styles and text as the fixed flag tests allow. Afterwards
        // windows with neither a document nor a request refresh their commands.
        int count = this.tabs.size();
        for(int index = 0; index < count; ++index) {
            BrowserWindow window = (BrowserWindow)this.tabs.elementAt(index);
            if(Flags.isSet(1, 1)) {
                window.refreshImages();
            }

            if(Flags.isSet(1, 2)) {
                window.refreshStyles();
            }

            if(Flags.isSet(1, 4)) {
                window.refreshText();
            }
        }

        int total = this.tabs.size();
        for(int index = 0; index < total; ++index) {
            BrowserWindow window;
            if((window = (BrowserWindow)this.tabs.elementAt(index)).document == null && window.request == null) {
                window.refreshCommands();
            }
        }
    }

    public final void paintScreen(Graphics2 g) {
        BrowserWindow window = null;
        startTime = System.currentTimeMillis();
        boolean pagePainted = false;
        // The flags are taken and cleared at once, so flags posted while this frame paints are
        // left for the frame that finishPaint requests.
        int flags = this.paintFlags;
        this.paintFlags = 0;
        forceRedraw = false;
        // A frame without flag 64 gets 4030 added, so it paints every layer that set selects.
        if(!Flags.isSet(flags, 64)) {
            flags |= 4030;
        }

        // A frame with flag 2 clears the page area first and records lastFullPaintTime at the end.
        boolean fullPaint = Flags.isSet(flags, 2);

        try {
            // A changed height, as after rotation, or a dirty layout is recomputed before anything
            // reads the geometry.
            if(this.getHeight() != screenHeight || this.dirty) {
                this.dirty = false;
                this.updateLayout();
            }

            // Without a window nothing is painted, though the finally block still paces the frame
            // and replays keys.
            if((window = this.getActivePage()) == null) {
                return;
            }

            PageView page = window.getCurrentPage();
            // During a hold only the ring is drawn and the rest of the frame is skipped.
            if(isHoldRunning()) {
                TouchController.getInstance().draw(g);
                return;
            }

            // Flag tests on 16, 4030, 2, 32 and 2048 choose whether the page layer paints; a
            // scrolling window repaints it on every frame.
            if((!Flags.isSet(flags, 16) || Flags.isSet(flags, 4030)) && (Flags.isSet(flags, 2) || Flags.isSet(flags, 32) || Flags.isSet(flags, 2048) || flags == 0) || window.isScrolling()) {
                g.beginPaint();
                // Clipped to the page area so the page cannot draw over the bars.
                g.graphics.setClip(0, clipY, screenWidth, clipHeight);
                // A full paint clears the page area first: a page whose view is shorter than the area
                // (the bookmark form) paints none of the rest, where a closed popup would stay.
                if(fullPaint) {
                    g.graphics.setColor(backgroundColor);
                    g.graphics.fillRect(0, clipY, screenWidth, clipHeight);
                }
                // A repeat noted by onKeyRepeated (lastKey 1) is dispatched once the page is
                // ready, nothing is locked and no other key is pending. lastKey is cleared even if
                // the dispatch throws.
                if(page != null && !Lock.getInstance().isActive() && page.isReady() && this.pendingKind == 0 && this.lastKey == 1) {
                    try {
                        this.dispatchKey(this.pendingParam, 2);
                    } catch (Throwable ignored) {
                    }

                    this.lastKey = 0;
                }

                window.drawPage(g, flags);
                // The frame focus and cursor are drawn only when neither the selection tool nor
                // the editor draws its own.
                if(page != null && !InputCandidateBar.instance().paintSelection(g, page) && !TextEditor.getInstance().isActive()) {
                    window.drawFrameFocus(g);
                    window.drawCursor(g);
                }

                if(Flags.isSet(flags, 4030) || Flags.isSet(flags, 2) || forceRedraw) {
                    window.drawPopupMenu(g);
                }

                g.endPaint();
                // Time taken by the page layer, in milliseconds.
                this.baseRepaintCost = (short)((int)(System.currentTimeMillis() - startTime));
                pagePainted = true;
            }

            if(Flags.isSet(flags, 4030) || Flags.isSet(flags, 128)) {
                window.drawScrollbars(g);
            }

            // The input bar and tab strip repaint on full frames, on flag 4, or on flag 2 in
            // layout 2.
            if(flags == 0 || Flags.isSet(flags, 4030) || Flags.isSet(flags, 4) || layoutMode == 2 && Flags.isSet(flags, 2)) {
                int barHeight;
                // When the input bar bounds are empty but the text selection bar or an expanded editor
                // needs room, the bar gets font height plus 4; a 16-pixel font gives 20.
                if((barHeight = inputBarBounds[1] - inputBarBounds[0]) == 0 && (InputCandidateBar.instance().isActive() || TextEditor.getInstance().isActive() && TextEditor.getInstance().isExpanded())) {
                    barHeight = ByteUtil.fontHeight(fontId) + 4;
                }

                this.paintTabs(g);
                if(TextEditor.getInstance().isActive()) {
                    TextEditor.getInstance().paintPreview(g, barHeight);
                } else {
                    InputCandidateBar.instance().paintPreview(g, page, inputBarBounds[0], screenWidth, barHeight);
                }

                // The shade is tiled over the input bar area last, at the toolbar top.
                this.paintBackground(g, 0, toolbarBounds[0], screenWidth, barHeight, false);
            }

            // The header paints on flags 256 or 2048, or on flag-2 frames in layout 2.
            if(isPageReady(this.headerBar) && (Flags.isSet(flags, 256) || Flags.isSet(flags, 2048) || layoutMode == 2 && Flags.isSet(flags, 2))) {
                this.headerBar.paint(g);
            }

            if(isPageReady(this.footerBar) && (Flags.isSet(flags, 512) || Flags.isSet(flags, 2) || Flags.isSet(flags, 2048))) {
                this.footerBar.paint(g);
            } else if(!isPageReady(this.footerBar) && layoutMode != 2) {
                // Nothing else paints the strip under the content while the menu bar is hidden:
                // it is cleared, so what the closed bar or another screen (a TextBox's soft keys) left goes.
                g.save();
                g.graphics.setClip(0, footerBounds[0], screenWidth, footerBounds[1] - footerBounds[0]);
                g.graphics.setColor(backgroundColor);
                g.graphics.fillRect(0, footerBounds[0], screenWidth, footerBounds[1] - footerBounds[0]);
                g.restore();
            }

            if(isPageReady(this.pageLoadingBar) && (Flags.isSet(flags, 1024) || Flags.isSet(flags, 2) || Flags.isSet(flags, 2048))) {
                this.pageLoadingBar.paint(g);
            }

            // Lock paints on every frame and is told whether the page layer was drawn.
            Lock.getInstance().paint(g, pagePainted);
            if(TextEditor.getInstance().isActive() || Flags.isSet(flags, 524288)) {
                TextEditor.getInstance().paint(g);
            }

            if(flags == 0 || Flags.isSet(flags, 2) || Flags.isSet(flags, 2048) || Flags.isSet(flags, 4030) || Flags.isSet(flags, 524288) || Flags.isSet(flags, 4) || Flags.isSet(flags, 16)) {
                window.drawTabBar(g);
            }

            if(flags == 0 || Flags.isSet(flags, 524288) || Flags.isSet(flags, 2) || Flags.isSet(flags, 2048) || Flags.isSet(flags, 4) || Flags.isSet(flags, 4030) || Flags.isSet(flags, 16)) {
                window.drawToolbar(g);
            }

            if(flags == 0 || Flags.isSet(flags, 8) || Flags.isSet(flags, 4030) || Flags.isSet(flags, 2048) || layoutMode == 2) {
                window.drawCommandMenu(g);
            }

            // In multi mode MenuScreen draws over the layers below.
            if(isModeMulti()) {
                MenuScreen.getInstance().paint(g);
            }

            // A window in mode 1 draws its dialog above the bars.
            if(window.mode == 1) {
                window.drawDialog(g);
            }

            // The tooltip comes last, so it sits on top of everything else.
            if(navBusy != 0) {
                this.paintTooltip(g);
            }
        } catch (OutOfMemoryError ignored) {
            // Running out of memory while painting frees towards 128 KB (131072 bytes), and this
            // frame is lost.
            this.ensureFreeMemory(131072);
        } catch (Throwable ignored) {
        } finally {
            // Keep at least 30 ms per frame, then replay any key event held back during painting.
            int elapsed;
            // Frames are paced to 30 ms only while a key or more flags are waiting: a 12 ms frame
            // then sleeps for 18 ms.
            if((window != null && this.pendingKind != 0 || this.paintFlags != 0) && (elapsed = (int)(System.currentTimeMillis() - startTime)) < 30) {
                ByteUtil.sleep((long)(30 - elapsed));
            }

            // A held-back key is replayed now. The editor and Lock take only repeats here; other
            // keys go through dispatchRepeat, or are dispatched as a press.
            if(this.pendingKind != 0) {
                try {
                    TextEditor editor;
                    if((editor = TextEditor.getInstance()).isActive()) {
                        if(this.isRepeatPending()) {
                            editor.onKey(this.pendingParam, 2);
                        }
                    } else if(Lock.getInstance().isActive()) {
                        if(this.isRepeatPending()) {
                            Lock.getInstance().handleKey(this.pendingParam, 2);
                        }
                    } else if(this.isRepeatPending()) {
                        this.dispatchRepeat(this.pendingParam);
                    } else {
                        this.dispatchKey(this.pendingParam, 0);
                    }
                } catch (Throwable ignored) {
                }
            } else {
                // Without a held key, flags posted during the frame start the next frame.
                this.finishPaint();
            }

            if(fullPaint) {
                lastFullPaintTime = System.currentTimeMillis();
            }

        }

    }

    public final void onPointerPressed(int x, int y) {
        // Touch events go to TouchController as kinds 0 press, 1 drag and 2 release.
        TouchController.getInstance().onTouch(0, x, y);
    }

    /* selectedIndex was set (switchToPage, or a tap on the tab bar in TouchController): its window is shown. */
    public final void refreshTabs() {
        BrowserWindow window = this.getActivePage();
        window.onPageAction(window.getCurrentPage());
        window.refreshCommands();
        // Outside layout 2 the tab strip shows; in layout 2 only the layout is recomputed.
        if(layoutMode != 2) {
            this.setState((byte)4);
        } else {
            this.dirty = true;
        }
    }

    public final void onPointerReleased(int x, int y) {
        TouchController.getInstance().onTouch(2, x, y);
    }

    public final void onPointerDragged(int x, int y) {
        TouchController.getInstance().onTouch(1, x, y);
    }

    private boolean isRepeatPending() {
        if(this.pendingKind == 2) {
            return true;
        } else {
            return false;
        }
    }

    private void setPendingKey(int keyCode, int kind) {
        // Kind 0 cancels any replay, since paintScreen dispatches only kinds 1 and 2.
        this.pendingParam = keyCode;
        this.pendingKind = (byte)kind;
        this.pendingCount++;
    }

    public final void onKeyReleased(int keyCode) {
        TaskQueue.getInstance().removeTypeOneTask();
        this.mode = 0;
        // keyUp tells onKeyRepeated that a release has come since the last press.
        this.keyUp = true;
        // Releases go to MenuScreen with state 2, or to the editor or Lock with state 0. Any other
        // release only cancels a held key, except -11, which the window receives as state 2.
        if(isModeMulti()) {
            MenuScreen.getInstance().handleKey(keyCode, 2);
        } else {
            TextEditor editor = TextEditor.getInstance();
            if(editor.isActive()) {
                this.setPendingKey(keyCode, 0);
                editor.onKey(keyCode, 0);
            } else if(Lock.getInstance().isActive()) {
                this.setPendingKey(keyCode, 0);
                Lock.getInstance().handleKey(keyCode, 0);
            } else {
                this.setPendingKey(keyCode, 0);
                if(keyCode == -11) {
                    this.getActivePage().dispatchEvent(keyCode, 2, new int[]{0});
                }

            }
        }
    }

    /**
     * A release came after the last press. The emulator releases a shifted key under its own code
     * (':' pressed, ';' released), takes the key for held and sends its next press as a repeat,
     * before or after the release of the press before it.
     */
    private boolean keyUp;

    public final void onKeyRepeated(int keyCode) {
        // so a character typed into the editor or the bar is a press each time (the keypad's held
        // digits stay repeats)
        if(this.keyUp || keyCode >= 32 && keyCode <= 126 && (Capabilities.supportsTextInput() || !MenuScreen.isDigit(keyCode)) && (TextEditor.getInstance().isActive() || Lock.getInstance().isActive())) {
            this.onKeyPressed(keyCode);
            return;
        }
        try {
            // The repeat is mapped in the same way as a press.
            int mapped = this.mapKeyCode(keyCode);
            if(isModeMulti()) {
                MenuScreen.getInstance().handleKey(mapped, 2);
            } else if(mapped != 8 && (Lock.getInstance().isActive() || TextEditor.getInstance().isActive() || mapped != -2001 && mapped != -2035 && mapped != -2005 && mapped != -2004 && mapped != 42 && (!Platform.hasLimitedKeys() || MenuScreen.isDirectionKey(mapped) || Keys.isFireKey(mapped)))) {
                this.lastKey = 1;
                // With a repeat already waiting, only the code is updated because a frame is
                // already due; otherwise a frame is requested to replay it.
                if(this.pendingKind == 2) {
                    this.setPendingKey(keyCode, 2);
                } else {
                    this.setPendingKey(keyCode, 2);
                    this.postEvent(4030);
                }

            }
        } catch (Exception ignored) {
        }
    }

    private void dispatchRepeat(int keyCode) {
        try {
            // Repeats reach dispatchKey as state 1.
            this.dispatchKey(this.mapKeyCode(keyCode), 1);
        } catch (Exception ignored) {
        }

    }

    public final void onKeyPressed(int keyCode) {
        this.keyUp = false;
        // The keyboard prompt needs no menu mode, no active page handler, the first key, a window
        // without a dialog, no selection tool and a device that asks for the choice.
        if(!isModeMulti() && !PageHandler.active && this.firstRun && this.getActivePage().mode == 0 && !InputCandidateBar.instance().isActive() && Capabilities.needsKeyboardChoice()) {
            // On first use, offers a choice between QWERTY and T9 input.
            this.firstRun = false;
            PageView prompt = createListPage(new String[]{Strings.get(417)}, Strings.get(61));
            // Both buttons send action -97 with their label as data, and handleAction saves the
            // choice.
            this.getActivePage().showDialog(prompt, null, null, Strings.get(133), (byte)-97, "QWERTY", Strings.get(134), (byte)-97, "T9");
        } else {
            boolean locked = Lock.getInstance().isActive();
            // Each hint is shown only once: its flag is cleared and persisted before the message
            // shows.
            if(Capabilities.showKeyHint && !locked && Capabilities.isQwertyKey(keyCode)) {
                Capabilities.showKeyHint = false;
                SettingsStore.persistSettings();
                this.showPage(Strings.get(421), (Displayable)null);
            }

            if(Capabilities.showNavHint && Capabilities.isEnabled() && MenuScreen.isDirectionKey(keyCode)) {
                Capabilities.showNavHint = false;
                SettingsStore.persistSettings();
                this.showPage(Strings.get(420), (Displayable)null);
            }

            try {
                // A press ends any repeat that was waiting for a frame.
                this.lastKey = 0;
                TextEditor editor = TextEditor.getInstance();
                // The editor and Lock get the raw key at once; the code is kept for their repeat
                // replay.
                if(editor.isActive()) {
                    this.setPendingKey(keyCode, 1);
                    editor.onKey(keyCode, 1);
                } else if(Lock.getInstance().isActive()) {
                    this.setPendingKey(keyCode, 1);
                    Lock.getInstance().handleKey(keyCode, 1);
                } else {
                    int mapped = this.mapKeyCode(keyCode);
                    if(isModeMulti()) {
                        MenuScreen.getInstance().handleKey(mapped, 0);
                    } else if(this.pendingKind != 0) {
                        this.setPendingKey(mapped, 1);
                    } else {
                        this.dispatchKey(mapped, 0);
                    }

                }
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
                // Running out of memory while handling a key frees towards 128 KB.
                this.ensureFreeMemory(131072);
            }

        }
    }

    public final void dispatchKeyPress(int keyCode) {
        // Outside entry for a press: state 0 and no key mapping.
        this.dispatchKey(keyCode, 0);
    } 
   /**
    * Left soft key of the windows. initItems makes it the Menu command, and toggleMenu restores it
    * when the menu bar closes.
    */
   public MenuItem cmdPrimary = new MenuItem(Strings.get(313), (short)-89);
   public MenuItem cmdNext;

   /**
    * Routes one key event. Every early return skips updateScreen, so a key consumed by a menu, the
    * text selection tool, the editor or the transition filter does not repaint here.
    */
   private void dispatchKey(int keyCode, int keyState) {
      // result[0] collects bits from the handlers: 4 marks the key consumed, and bits 2 and 1 are
      // the ones handleCommand and handleKeyEvent set and test.
      int[] result = {0};
      BrowserWindow window = this.getActivePage();
      // With a menu shown, the command menu and then the popup may take the key. Whatever neither
      // takes goes to the active page.
      if (window.isMenuShown()) {
         CommandMenu primaryMenu;
         if ((primaryMenu = window.getCommandMenu()) != null && window.handleMenuKey(primaryMenu, keyCode)) {
            return;
         }

         CommandMenu secondaryMenu;
         if ((secondaryMenu = window.getPopupMenu()) != null && window.handleMenuKey(secondaryMenu, keyCode)) {
            return;
         }

         window.dispatchToPageWith(keyCode, keyState, window.getActivePage(), result);
      } else {
         // The text selection tool can claim the key before an open text editor sees it.
         if (InputCandidateBar.instance().onKeyEvent(window, keyState, keyCode)) {
            return;
         }

         if (TextEditor.getInstance().isActive()) {
            window.dispatchToPage(keyCode, keyState, new int[]{0});
            return;
         }

         // Mode 1 routes the key to dialogPage rather than to the current view.
         if (window.mode == 1) {
            // only a limited set of keys reaches the page while it is in transition
            if (!Keys.isNavigationKey(keyCode) && !Keys.isFireKey(keyCode) && keyCode != 8 && !Keys.isSoftKey(keyCode) && keyCode != -2035) {
               return;
            }

            window.dispatchToPageWith(keyCode, keyState, window.dialogPage, result);
            return;
         }

         // Outside menus the tab keys are tried first, then the header. If neither consumes the
         // key, the menu bar or the window gets it, and once any of these consumes it the header
         // and tab handlers run again to update the bars.
         this.handleCommand(keyCode, result);
         if (!Flags.has(result[0], 4)) {
            this.handleKeyEvent(keyCode, result);
            if (!Flags.has(result[0], 4)) {
               if (this.isPageReady(this.footerBar)) {
                  if (this.footerBar.handleKey(keyCode, result)) {
                     this.requestRepaint(512);
                  }
                  // A shortcut key closes the bar first, as a chosen item of the bar does.
                  if (keyCode <= -2000) {
                     this.toggleMenu(false);
                  }

                  // With the menu bar open, the command id also goes to the window after the bar,
                  // even when the bar took it.
                  window.handleCommandId(keyCode, keyState, window.getActivePage());
               } else {
                  window.dispatchEvent(keyCode, keyState, result);
               }

               if (Flags.has(result[0], 4)) {
                  this.handleKeyEvent(keyCode, result);
               }
            }

            if (Flags.has(result[0], 4)) {
               this.handleCommand(keyCode, result);
            }
         }
      }

      this.updateScreen();
   }

   public final void commandAction(Command command, Displayable displayable) {
      try {
         // A blank command of type SCREEN is what an LCDUI List sends on select. A ListScreen
         // other than kind 2 turns it into its default command.
         if (command.getLabel().length() == 0 && command.getCommandType() == 1 && displayable instanceof ListScreen && ((ListScreen)displayable).kind != 2) {
            command = ((ListScreen)displayable).defaultCommand;
         }

         // MenuItem commands dispatch on their id and end here whether or not a case matched.
         // Plain Command objects go on to the checks by screen type below.
         if (command instanceof MenuItem) {
            MenuItem item = (MenuItem)command;
            switch(item.id) {
            // Pastes the chosen clipboard entry into the screen on top of history. That screen
            // must be a TextBox or a Form for anything to be inserted.
            case 600: {
               // With no selection the screen underneath comes back. Otherwise that screen is
               // popped and receives the entry.
               int index = ((List)displayable).getSelectedIndex();
               if (index == -1) {
                  this.display.setCurrent((Displayable)this.history.pop());
                  return;
               }

               String text = (String)SettingsStore.clipboard.elementAt(index);
               Displayable previous = (Displayable)this.history.pop();

               try {
                  if (previous instanceof TextBox) {
                     TextBox box = (TextBox)previous;
                     // Text longer than the box's free room shows message 118, and the box goes
                     // back on the stack while the list stays shown.
                     if (text.length() > box.getMaxSize() - box.size()) {
                        this.showPage(Strings.get(118), (Displayable)null);
                        this.history.push(box);
                        return;
                     }

                     try {
                        // If inserting at the caret throws, the text is appended to the box
                        // instead.
                        box.insert(text, box.getCaretPosition());
                     } catch (Exception e) {
                        box.setString(box.getString() + text);
                     }
                  } else if (previous instanceof Form) {
                     Form form = (Form)previous;

                     // Only the first TextField of a form receives the text.
                     for(int i = 0; i < form.size(); ++i) {
                        Item formItem = form.get(i);
                        if (formItem instanceof TextField) {
                           TextField field = (TextField)formItem;
                           if (text.length() > field.getMaxSize() - field.size()) {
                              this.showPage(Strings.get(118), (Displayable)null);
                              this.history.push(form);
                              return;
                           }

                           try {
                              field.insert(text, field.getCaretPosition());
                              break;
                           } catch (Exception e) {
                              field.setString(field.getString() + text);
                              break;
                           }
                        }
                     }
                  }
               } catch (Exception e) {
                  // A failure shows the failure alert and leaves the popped screen off the stack.
                  this.showFailureAlert();
                  return;
               }

               this.display.setCurrent(previous);
               return;
            }
            case 601: {
               // The entry is deleted from the clipboard and from the list together, so their
               // indices stay aligned.
               int index = ((List)displayable).getSelectedIndex();
               if (index != -1) {
                  SettingsStore.clipboard.removeElementAt(index);
                  ((List)displayable).delete(index);
                  return;
               }
               break;
            }
            case 602:
               // The list is pushed so the alert's OK (clearAllCommand) or cancel can come back to
               // it. An empty clipboard does nothing.
               if (!SettingsStore.clipboard.isEmpty()) {
                  this.history.push((List)displayable);
                  ByteUtil.showAlert(this.display, Strings.get(130), displayable, 0, 0, this.clearAllCommand);
                  return;
               }
               break;
            case 603:
               this.display.setCurrent((Displayable)this.history.pop());
               return;
            case 604: {
               // The index goes into the box title, such as [3], for case 605 to read back.
               int index = ((List)displayable).getSelectedIndex();
               if (index == -1) {
                  this.showPage(Strings.get(64), (Displayable)null);
                  return;
               }

               this.history.push(displayable);
               String text = (String)SettingsStore.clipboard.elementAt(index);
               // The box leaves 512 characters of room beyond the entry, within the platform's
               // limit.
               int capacity = Platform.getInstance().textBoxCapacity(text.length() + 512);
               TextBox box;
               (box = new TextBox("[" + index + "]", text, capacity, TextField.ANY)).addCommand(new MenuItem(Strings.get(66), (short)605));
               box.addCommand(new MenuItem(Strings.get(69), (short)606, Command.CANCEL, 3));
               box.setCommandListener(this);
               this.display.setCurrent(box);
               return;
            }
            case 605: {
               TextBox box = (TextBox)displayable;
               String title = box.getTitle();
               String text = box.getString();
               // A title of [3] gives substring(1, 2), which is 3.
               int position = Integer.parseInt(title.substring(1, title.length() - 1));
               List list = (List)this.history.pop();
               // An emptied entry is deleted. Otherwise it is replaced, and the list row shows its
               // first 100 characters.
               if (StringUtil.isEmpty(text)) {
                  SettingsStore.clipboard.removeElementAt(position);
                  list.delete(position);
               } else {
                  SettingsStore.clipboard.setElementAt(text, position);
                  if (text.length() > 100) {
                     text = text.substring(0, 100);
                  }

                  list.set(position, text, null);
               }

               this.display.setCurrent(list);
               return;
            }
            case 606:
               this.display.setCurrent((List)this.history.pop());
               return;
            case 607:
               this.storeText(((TextBox)displayable).getString(), this);
               return;
            case 608:
               this.showMainScreen();
               return;
            case 700: {
               int index = ((List)displayable).getSelectedIndex();
               if (index != -1) {
                  // The chosen typed address goes into the box that was pushed before the list
                  // opened.
                  String text = (String)SettingsStore.typedUrls.elementAt(index);
                  TextBox box;
                  (box = (TextBox)this.history.pop()).setString(text);
                  this.display.setCurrent(box);
                  return;
               }
               break;
            }
            case 800: {
               TextBox box = (TextBox)displayable;
               String number;
               if ((number = box.getString()) != null && number.length() != 0) {
                  this.showMainScreen();
                  // After returning to the browser screen, the number is dialled through the
                  // platform as a tel: request. An empty number shows the failure alert.
                  this.tryPlatformRequest("tel:" + number);
                  return;
               }

               this.showFailureAlert();
               return;
            }
            case 900: {
               int index = ((List)displayable).getSelectedIndex();
               if (index != -1) {
                  try {
                     // The query goes into the first field of the search form that was pushed
                     // before the list opened. A failure falls through to the end of the switch.
                     String text = (String)SettingsStore.searchQueries.elementAt(index);
                     Form form = (Form)this.history.pop();
                     TextField field = (TextField)form.get(0);
                     field.setString(text);
                     this.display.setCurrent(form);
                     return;
                  } catch (Exception e) {
                  }
               }
               break;
            }
            default:
               break;
            }

            return;
         }
      } catch (Exception e) {
         // A failure here returns to the browser screen, and the checks below still run.
         this.showMainScreen();
      }

      try {
         BrowserWindow window = this.getActivePage();
         if (displayable instanceof TextBox) {
            TextBox box;
            String text = (box = (TextBox)displayable).getString();
            // Non-blank text opens a new window with the download page of that address (the same
            // fields as startDownload's, mode 1: no back link). Blank text just returns.
            if (command == this.downloadUrlCommand) {
               if (text != null && text.trim().length() > 0) {
                  PageView view = PageView.create();
                  String[] parts = new String[]{text, null, null, null, null, null, null};
                  this.writeDownloadPage(view, UrlUtil.build(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6]), (byte)1);
                  this.insertPage((byte)2, view, (byte)0);
               }

               this.showMainScreen();
               return;
            }

            if (command == this.insertTextCommand) {
               // A window in mode 1 takes the text on its dialog page; otherwise the active page
               // gets it.
               BrowserWindow activeWindow;
               ((activeWindow = this.getActivePage()).mode == 1 ? activeWindow.dialogPage : window.getActivePage()).inputChars(text.toCharArray());
               this.showMainScreen();
            } else if (command == this.refreshCommand) {
               // The text goes to the bar when it is shown, else it is loaded as an address (mode 0).
               if (Lock.getInstance().isActive()) {
                  Lock.getInstance().submitText(text);
               } else {
                  Lock.getInstance().loadAddress(text, 0);
               }

               this.showMainScreen();
            } else if (command == this.navigateCommand) {
               // Empty text is not searched and counts as not found.
               boolean found = false;
               if (StringUtil.isNotEmpty(text)) {
                  found = this.getActivePage().findText(text);
               }

               this.showMainScreen();
               if (!found) {
                  WebClient.instance.alert(Strings.get(152));
               }
            } else if (command != this.screenCancelCommand && command != this.backCommand) {
               // saveCommand empties the box. editCommand and backKeyCommand push it and list the
               // typed addresses.
               if (command == this.saveCommand) {
                  box.setString("");
               } else if (command != this.editCommand && command != this.backKeyCommand) {
                  if (command == this.okCommand) {
                     this.history.push(this.display.getCurrent());
                     this.goHome();
                  } else if (command == this.cancelCommand) {
                     this.storeText(box.getString(), (Displayable)null);
                  }
               } else {
                  this.history.push(this.display.getCurrent());
                  this.showTypedUrls();
               }
            } else {
               this.showMainScreen();
            }

            this.requestRepaint(4030);
            return;
         }

         if (displayable instanceof List) {
            if (command != this.screenCancelCommand && command != this.backCommand) {
               if (command == this.closeCommand) {
                  List list = (List)displayable;
                  list.getSelectedFlags(SettingsStore.sectionEnabled);
                  this.clearSelected(SettingsStore.sectionEnabled);
               } else if (command == this.menuBack) {
                  List list = (List)displayable;
                  // The chosen row, 0 to 4, is the level that openFullImage maps.
                  this.openFullImage(list.getSelectedIndex());
               } else if (command == this.detailCommand) {
                  List list = (List)displayable;
                  this.handleUrlCommand(list.getSelectedIndex());
               }
            } else {
               // Cancelling a list forgets every stacked screen, not only the top one.
               if (this.history != null) {
                  this.history.removeAllElements();
               }

               this.showMainScreen();
            }

            this.requestRepaint(4030);
            return;
         }

         if (displayable instanceof Form) {
            Form form = (Form)displayable;
            if (command != this.formCloseCommand && command != this.screenCancelCommand && command != this.backCommand) {
               TextField field = (TextField)form.get(0);
               // The query is stored first among the search queries (at most ten) and the chosen
               // engine is selected. The engine group is removed from the form before the search
               // runs.
               if (command == this.addCommand) {
                  ChoiceGroup group = (ChoiceGroup)form.get(1);
                  String query;
                  addRecent(query = field.getString(), SettingsStore.searchQueries);
                  this.getMenu().selectIndex(group.getSelectedIndex());
                  this.showMainScreen();
                  form.delete(1);
                  this.runSearch(query);
                  return;
               }

               if (command == this.editCommand) {
                  this.history.push(form);
                  this.showSearchQueries();
                  return;
               }

               if (command == this.saveCommand) {
                  field.setString("");
                  return;
               }

               if (command == this.cancelCommand) {
                  this.storeText(field.getString(), (Displayable)null);
                  return;
               }

               if (command == this.okCommand) {
                  this.history.push(form);
                  this.refreshPage();
               }

               return;
            }

            this.showMainScreen();
            return;
         }

         // A cancelled clear goes back to the list that case 602 pushed before the alert.
         if (command == this.screenCancelCommand && displayable instanceof Alert) {
            this.display.setCurrent((Displayable)this.history.pop());
            return;
         }

         if (command == this.screenCancelCommand || command == this.backCommand) {
            this.showMainScreen();
            return;
         }

         // The clipboard is emptied, the browser screen shown, and the list that case 602 pushed
         // is dropped from the stack.
         if (command == this.clearAllCommand) {
            SettingsStore.clipboard.removeAllElements();
            this.display.setCurrent(this);
            this.history.pop();
            return;
         }

         if (command == this.previousScreenCommand || command == this.aboutCommand) {
            this.display.setCurrent((Displayable)this.history.pop());
         }
      } catch (Exception e) {
         this.showMainScreen();
      }

   }

   private final void runSearch(String query) {
      String template;
      if ((template = this.getMenu().getSelectedText()) != null) {
         // The engine template has %s replaced by the encoded query. The search opens in a new
         // window with option 4, which reuses the last tab at the limit, and method 9; with no
         // template nothing is searched.
         this.loadUrlInView(ByteUtil.replace(template, "%s", UrlUtil.encode(query)), 0, 9, this.insertPage((byte)0, null, (byte)4));
      }

   }

   public final void showMainScreen() {
      this.display.setCurrent(this);
      BrowserWindow window;
      PageView view;
      if ((window = this.getActivePage()) != null && (view = window.getActivePage()) != null) {
         // showCount counts how often the page has been returned to.
         ++view.showCount;
      }

   }

   public final void sendAction(byte action) {
      // Byte.MIN_VALUE (-128) marks a missing argument.
      this.handleAction(action, Byte.MIN_VALUE, (Object)null);
   }

   public final void handleAction(byte action, byte arg, Object data) {
      switch(action) {
      case -128:
         TextEditor.getInstance().handleAction(arg);
         return;
      case -127:
         // When showConfirm returns false the action runs at once. The same pattern gates actions
         // 16, 46, 52 and 74.
         if (!this.getActivePage().showConfirm(action, (byte)-1, (Object)null)) {
            this.exitApp();
            return;
         }
         break;
      case -126:
         Lock.getInstance().select((int)arg);
         return;
      case -124:
         this.getActivePage().setSelection(this.getActivePage().getFocusIndex(), arg);
         return;
      case -122:
         if (Overlay.active == null) {
            return;
         }

         Overlay.active.onAction(arg, data);
         return;
      case -121:
         this.getActivePage().pageHandler.handleAction(arg, data);
         return;
      case -120:
         this.handleExtraAction(arg, data);
         return;
      case -104:
         this.closeDialog();
         return;
      // Actions -103 to -101 are accepted and ignored.
      case -103:
         return;
      case -102:
         return;
      case -101:
         return;
      case -100:
         this.stopLoading();
         return;
      case -98:
         String[] lines;
         if ((lines = (String[])data) != null) {
            this.writeDownloadPage(this.getActivePage().getActivePage(), lines, (byte)1);
            return;
         }
         break;
      case -97:
         String message;
         // The keyboard type is saved, and a message confirms it only when exactly two windows are
         // open.
         if ("QWERTY".equals((String)data)) {
            Capabilities.setKeyboardType(1);
            message = Strings.get(368);
         } else {
            Capabilities.setKeyboardType(0);
            message = Strings.get(358);
         }

         Capabilities.save();
         SettingsStore.saveOnExit();
         if (this.tabs.size() == 2) {
            this.showMessage(message, false);
            return;
         }
         break;
      case -96:
         PageView view;
         if ((view = (PageView)data) != null) {
            this.getActivePage().submitChoice(view);
            return;
         }
         break;
      case -95:
         this.getActivePage().repaintContent();
         return;
      case -56:
         // The client switches to a new ClientScreen of kind 3, which replaces this canvas on the
         // display.
         this.webClient.currentScreen = new ClientScreen(this.webClient, 3);
         this.display.setCurrent(this.webClient.currentScreen);
         return;
      case -35:
         PageHistory.getInstance().showList();
         break;
      case -12:
         UrlSafeManager.openShare();
         return;
      case 1:
         this.drawBanner(this.getActivePage(), -1, -1);
         return;
      case 2:
         // Native input with wrapText on and the config disabled shows lock mode 1. Otherwise the
         // URL input opens pre-filled with lastTypedUrl.
         if (Platform.isNativeInput() && SettingsStore.wrapText && !WebClient.instance.getConfig().isEnabled()) {
            Lock.getInstance().show((byte)1);
            return;
         }

         Lock.getInstance().showUrl(lastTypedUrl, (byte)1);
         return;
      case 4:
         this.openFavorites();
         return;
      case 5:
         this.addFavorite();
         return;
      case 6:
         this.openSettings();
         return;
      case 7:
         this.loadUrlInMode("ext:lp:lp_help", 0);
         return;
      case 8:
         this.loadUrlInMode("ext:lp:lp_history", 0);
         return;
      case 9:
         UrlSafeManager.check(this.getActivePage().getActivePage());
         return;
      case 11:
         // Action 11 moves forward one page, as the menu bar's canGoForward item shows; with
         // nothing ahead it opens the history page.
         if (!this.getActivePage().goBackOrForward((byte)1)) {
            this.openHistory();
            return;
         }
         break;
      case 12:
         // Action 12 moves back one page; ext:back sends it.
         this.getActivePage().goBackOrForward((byte)-1);
         return;
      case 13:
         this.goToStartPage();
         return;
      case 14:
         this.refreshPage();
         return;
      case 15:
         this.openLink(data);
         return;
      case 16:
         if (this.getActivePage().showConfirm(action, (byte)-1, data)) {
            this.requestRepaint(4030);
            return;
         }

         this.clearCache(data);
         return;
      case 21:
         this.showPageInfo();
         return;
      case 22:
         this.copyUrl();
         return;
      case 23:
         this.sendPage();
         return;
      case 24:
         this.closeCurrentPage();
         return;
      case 25:
         this.closeOtherTabs();
         return;
      case 28:
         this.followLinkInNewPage((byte)0);
         return;
      case 29:
         this.showNetworkStatus();
         return;
      case 33:
         this.showUrlForm();
         return;
      case 34:
         this.switchFont();
         return;
      case 35:
         Lock lock;
         (lock = Lock.getInstance()).show((byte)2);
         // The Lock bar opens in mode 2, and a text search is tied to it and to the active page.
         this.chatLoader = new TextSearch(this.getActivePage().getActivePage(), lock);
         return;
      case 36:
         this.showZoomMenu();
         return;
      case 38:
         this.showPageList(1);
         return;
      case 41:
         this.loadSavedPage(data);
         return;
      case 43:
         this.handleResponse((Object[])data);
         return;
      case 44:
         this.openProgressPage(0, 0);
         return;
      case 45:
         // The tab is remembered before the overview zooms out two steps and scrolls to the top.
         this.focusIndex = this.selectedIndex;
         this.setViewMode((byte)2);
         this.scrollTo(0);
         return;
      case 46:
         if (!this.getActivePage().showConfirm(action, (byte)-1, (Object)null)) {
            this.hideBars();
            this.reloadAll(true);
            return;
         }
         break;
      case 47:
         this.downloadCurrentLink();
         return;
      case 48:
         this.downloadCurrentImage();
         return;
      case 50:
         this.writeDownloadPage(this.getActivePage().getActivePage(), (String[])data, (byte)0);
         return;
      case 52:
         if (!this.getActivePage().showConfirm(action, (byte)-1, (Object)null)) {
            this.showCacheMenu();
            return;
         }
         break;
      case 53:
         this.nextPageKey();
         return;
      case 54:
         this.checkTimedPrompt(0);
         return;
      case 55:
         this.display.setCurrent((Displayable)null);
         return;
      case 56:
         // Actions 56, 57 and 58 store layout values 2, 1 and 0.
         this.setLayoutMode(2);
         return;
      case 57:
         this.setLayoutMode(1);
         return;
      case 58:
         this.setLayoutMode(0);
         return;
      case 61:
         this.saveImage();
         return;
      case 62:
         this.openHistory();
         return;
      case 63:
         this.openCloudPage();
         return;
      case 64:
         this.savePage();
         return;
      case 65:
         this.openDownloadUrl();
         return;
      case 66:
         if (StringUtil.isNotEmpty(SettingsStore.webRoot)) {
            this.openUrl(SettingsStore.webRoot);
            return;
         }
         break;
      case 67:
         // Actions 67 and 68 apply themes 0 and 1 with all five steps.
         this.applyScreenFlags(0);
         return;
      case 68:
         this.applyScreenFlags(1);
         return;
      case 71:
         this.openProgressPage(0, 1);
         return;
      case 74:
         if (!this.getActivePage().showConfirm(action, (byte)-1, data)) {
            Overlay.active.open((OverlayItem)data);
            return;
         }
         break;
      case 75:
         // Actions 75 to 79 set shade levels 0 to 4.
         this.setShadeLevel(0);
         return;
      case 76:
         this.setShadeLevel(1);
         return;
      case 77:
         this.setShadeLevel(2);
         return;
      case 78:
         this.setShadeLevel(3);
         return;
      case 79:
         this.setShadeLevel(4);
         return;
      case 81:
         this.showUrlInput("");
         return;
      case 82:
         this.followLinkInNewPage((byte)1);
         return;
      case 83:
         this.moveItem();
         return;
      case 84:
         this.unmarkItem();
         return;
      case 85:
         this.markItem();
         return;
      case 86:
         this.untagItem();
         return;
      case 87:
         this.tagItem();
         return;
      case 88:
         MenuScreen.getInstance().setup();
         return;
      case 89:
         this.startTextSelection();
         return;
      case 91:
         this.handleUrlCommand(1);
         return;
      case 94:
         this.handleUrlCommand(4);
         return;
      case 95:
         if (StringUtil.isNotEmpty(UrlSafeManager.reportUrl)) {
            this.openUrl(UrlSafeManager.reportUrl);
            return;
         }
         break;
      case 97:
         this.showMainMenu();
         return;
      case 98:
         // Switches to the tab whose index is given as the argument.
         this.switchToPage(arg);
         return;
      case 99:
         this.resetAll();
         return;
      case 100:
         this.applySettings(data);
         return;
      case 102:
         // The pair -1, -1 clears the selection.
         this.getActivePage().setSelection(-1, -1);
         this.requestRepaint(4030);
         return;
      case 103:
         this.handleDwSave((PageView)data);
         return;
      case 105:
         this.saveDownload((PageView)data);
         return;
      case 106:
         this.showUrlBox();
         return;
      case 108:
         this.downloadFile((PageView)data);
         return;
      case 120:
         this.openPage(this.getActivePage().getActivePage());
         return;
      case 121:
         this.restoreState(data);
         return;
      case 122:
         this.getActivePage().getActivePage().refresh();
         this.requestRepaint(4030);
         return;
      case 123:
         // Both theme actions run only when the active window allows commands.
         if (this.getActivePage().isCommandAllowed()) {
            this.switchTheme();
            return;
         }
         break;
      case 124:
         if (this.getActivePage().isCommandAllowed()) {
            this.toggleNightMode();
            return;
         }
         break;
      default:
         break;
      }

   }

   private void startTextSelection() {
      // Shows message 137 when the selection tool is paused and 138 otherwise, then starts the
      // tool.
      this.showPage(Strings.get(InputCandidateBar.instance().isPaused()?137:138), (Displayable)null);
      InputCandidateBar.instance().start();
   }

   /**
    * These five helpers read the selected slot of the active page and do nothing when it is -1.
    * They differ only in the PageHistory call: buildNavDocument with 1, removeSlot,
    * buildNavDocument with 0, pin and unpin.
    */
   private void tagItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getActivePage())) != -1) {
         PageHistory.getInstance().buildNavDocument(slot, 1);
      }

   }

   private void untagItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getActivePage())) != -1) {
         PageHistory.getInstance().removeSlot(slot);
      }

   }

   private void markItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getActivePage())) != -1) {
         PageHistory.getInstance().buildNavDocument(slot, 0);
      }

   }

   private void unmarkItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getActivePage())) != -1) {
         PageHistory.getInstance().pin(slot);
      }

   }

   private void moveItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getActivePage())) != -1) {
         PageHistory.getInstance().unpin(slot);
      }

   }

    /**
     * Applies a saved field value, then runs the stored command if it has a name.
     *
     * @param data Saved command data
     */
    private void restoreState(Object data) {
        Object[] args;

        if ((args = (Object[]) data) != null) {
            // args holds {request, context, value} in the shape that the ext:cf: branch builds.
            // request[13] holds the field that the value belongs in and is cleared once the value
            // is set.
            Object[] cmdArgs = (Object[]) args[0];

            if (args.length > 2 && args[2] != null) {
                PageFactory.setField((Object[]) cmdArgs[13], (String) args[2]);
                cmdArgs[13] = null;
            }

            // A command with an empty name is restored without being run. The request is started
            // (a page address loads; startRequest hands an ext: command to handleCommand).
            if (StringUtil.isNotEmpty((String) cmdArgs[0])) {
                startRequest(cmdArgs, (Object[]) args[1]);
            }
        }
    }

    /**
     * Apply settings after user changes.
     * Parses the settings form params and updates each setting.
     */
    private void applySettings(Object result) {
        BrowserWindow wrapper = getActivePage();
        // The form page given, or the selected window's page when none is given.
        PageView page = result != null ? (PageView) result : wrapper.getCurrentPage();
        boolean iOS = false;
        String value;

        if (page != null) {
            // params[0] holds the field keys that buildSettingsMenu wrote and params[1] their
            // values; an empty value is an unchecked box.
            String[][] params = page.view.getParams();

            try {
            for (int i = 0; i < params[0].length; ++i) {
                if ("1".equals(params[0][i])) {
                    // A changed launch mode marks the settings as modified and, after the loop,
                    // fetches the configuration again.
                    if (Byte.parseByte(params[1][i]) != SettingsStore.launchMode) {
                        iOS = SettingsStore.modified = true;
                        SettingsStore.launchMode = Byte.parseByte(params[1][i]);
                    }
                } else if ("3".equals(params[0][i])) {
                    // Key 3 always stores the colour scheme; a nonzero choice that differs also
                    // becomes the stored layout mode.
                    if (Byte.parseByte(params[1][i]) != 0 && SettingsStore.layoutMode != Byte.parseByte(params[1][i])) {
                        SettingsStore.layoutMode = Byte.parseByte(params[1][i]);
                    }

                    SettingsStore.colorScheme = Byte.parseByte(params[1][i]);
                } else if ("12".equals(params[0][i])) {
                    SettingsStore.zoomLevel = Byte.parseByte(params[1][i]);
                } else if ("13".equals(params[0][i])) {
                    SettingsStore.imageQuality = Byte.parseByte(params[1][i]);
                } else if ("2".equals(params[0][i])) {
                    SettingsStore.cacheMode = Byte.parseByte(params[1][i]);
                } else if ("21".equals(params[0][i])) {
                    if ("".equals(params[1][i])) {
                        SettingsStore.clearFlag(0);
                    } else {
                        SettingsStore.setFlag(0);
                    }
                } else if ("22".equals(params[0][i])) {
                    if ("".equals(params[1][i])) {
                        SettingsStore.clearFlag(1);
                    } else {
                        SettingsStore.setFlag(1);
                    }
                } else if ("24".equals(params[0][i])) {
                    SettingsStore.autoLoad = !params[1][i].equals("");
                } else if ("6".equals(params[0][i])) {
                    SettingsStore.allowScript = !params[1][i].equals("");
                } else if ("7".equals(params[0][i])) {
                    SettingsStore.backgroundMode = (byte) (params[1][i].equals("") ? 0 : 1);
                } else if ("ext:bh_bt".equals(params[0][i])) {
                    SettingsStore.retryCount = Byte.parseByte(params[1][i]);
                } else if ("14".equals(params[0][i])) {
                    SettingsStore.refreshRate = Byte.parseByte(params[1][i]);
                } else if ("12".equals(params[0][i])) {
                    SettingsStore.zoomLevel = Byte.parseByte(params[1][i]);
                } else if ("20".equals(params[0][i])) {
                    SettingsStore.fontStyle = (byte) (params[1][i].equals("") ? 0 : 1);
                } else if ("ext:bh_uz".equals(params[0][i])) {
                    SettingsStore.showImages = !params[1][i].equals("");
                } else if ("15".equals(params[0][i])) {
                    SettingsStore.scrollMode = "15".equals(params[1][i]) ? (byte) 1 : (byte) 0;
                } else if ("16".equals(params[0][i])) {
                    SettingsStore.homePage = Strings.get(239).equals(params[1][i]) ? "" : params[1][i];
                } else if ("17".equals(params[0][i])) {
                    SettingsStore.lastUrl = Strings.get(243).equals(params[1][i]) ? "" : params[1][i];
                } else if ("18".equals(params[0][i])) {
                    SettingsStore.imageLevel = Byte.parseByte(params[1][i]);
                } else if ("26".equals(params[0][i])) {
                    SettingsStore.wrapText = !params[1][i].equals("");
                } else if ("29".equals(params[0][i])) {
                    SettingsStore.barStyle = Byte.parseByte(params[1][i]);
                } else if ("30".equals(params[0][i])) {
                    SettingsStore.cacheImages = !params[1][i].equals("");
                } else if ("31".equals(params[0][i])) {
                    SettingsStore.preloadPages = !params[1][i].equals("");
                } else if ("10".equals(params[0][i])) {
                    // A changed row count also updates the count in PageHistory.
                    if (Byte.parseByte(params[1][i]) != SettingsStore.speedDialRows) {
                        SettingsStore.speedDialRows = Byte.parseByte(params[1][i]);
                        PageHistory.getInstance().updateCount(true);
                    }
                } else if ("33".equals(params[0][i])) {
                    SettingsStore.textSize = Byte.parseByte(params[1][i]);
                } else if ("28".equals(params[0][i])) {
                    SettingsStore.tabIndex = Byte.parseByte(params[1][i]);
                } else if ("34".equals(params[0][i])) {
                    // A changed capability mode is applied at once.
                    if (Byte.parseByte(params[1][i]) != Capabilities.getMode()) {
                        Capabilities.setMode(Byte.parseByte(params[1][i]));
                        Capabilities.apply();
                    }
                } else if ("35".equals(params[0][i])) {
                    // Choosing the current locale again clears userLanguage; any other value is kept as
                    // userLanguage and marks the settings as modified.
                    if (StringUtil.sameString(value = params[1][i], SettingsStore.locale)) {
                        if (SettingsStore.userLanguage != null) {
                            SettingsStore.userLanguage = null;
                        }
                    } else {
                        SettingsStore.userLanguage = value;
                        SettingsStore.modified = true;
                    }
                }
            }
            } catch (NumberFormatException e) {
                // The bad value ends the loop and the settings are not saved (the form is refused).
                return;
            }

            // Only a fully parsed form gets here. It is stored, cached icons are dropped, fonts
            // and layout are recomputed, and ByteUtil is flushed.
            SettingsStore.saveAfterReset();
            clearIcons();
            reloadResources();
            ByteUtil.flush();
        }

        value = Strings.get(213);
        showPage(value, (Displayable) null);

        // The settings window is closed whatever the form held.
        wrapper.destroy();

        if (iOS) {
            applyLaunchMode();
        }

        BrowserScreen screen = this;

        // The bars are applied again for the layout. Layout 2 hides every tab's bar and shows the
        // header, a single-tab platform shows the current bar, and others show every tab's bar
        // with the tab strip in state 4.
        if (layoutMode == 2) {
            for (int i = 0; i < screen.tabs.size(); ++i) {
                screen.applyTo(((BrowserWindow) screen.tabs.elementAt(i)).bar, false, false);
            }

            screen.applyTo(screen.headerBar, true, true);
            screen.setState((byte) 0);
        } else if (Platform.isSingleTab()) {
            screen.applyTo(screen.getCurrentPage().bar, true, false);
        } else {
            screen.setState((byte) 4);

            for (int i = 0; i < screen.tabs.size(); ++i) {
                screen.applyTo(((BrowserWindow) screen.tabs.elementAt(i)).bar, true, false);
            }
        }

        requestRepaint(4030);
    }

    /** Show zoom level menu */
    private void showZoomMenu() {
        BrowserWindow wrapper = getActivePage();
        PageView params = wrapper.getCurrentPage();

        if (wrapper != null && params != null) {
            // A page that needs encoding gets the list of zoom levels, on which menuBack calls
            // openFullImage with the chosen row.
            if (params.needsEncoding()) {
                BrowserScreen screen = this;
                ListScreen list = new ListScreen(Strings.get(40));
                list.append("100%", (Image) null);
                list.append("300%", (Image) null);
                list.append("500%", (Image) null);
                list.append(Strings.get(98), (Image) null);
                list.append(Strings.get(97), (Image) null);
                list.setSelectedIndex(0, true);
                list.addCommand(screen.menuBack);
                list.addCommand(screen.screenCancelCommand);
                list.setCommandListener(screen);
                screen.display.setCurrent(list);
                requestRepaint(4030);
            } else {
                // Otherwise the page's own bytes are shown as an image page.
                showImagePage(wrapper, params.getBytes(), params.getUrl());
            }
        }
    }

    /** Close all tabs except the current one */
    private void closeOtherTabs() {
        BrowserScreen screen = this;
        BrowserWindow wrapper = getCurrentPage();

        if (screen.tabs.size() > 1) {
            // Closing from the end keeps the lower indices valid, and closePageAt moves the
            // selection so the kept tab stays selected.
            for (int i = screen.tabs.size() - 1; i >= 0; --i) {
                if (i != screen.selectedIndex) {
                    screen.closePageAt(i);
                }
            }

            // wrapper is still the kept window, so its commands are refreshed.
            wrapper.refreshCommands();
        }

        requestRepaint(4030);
    }

    /** Frees memory while less than 128 KB is free (ensureFreeMemory), then repaints */
    private void ensureFreeMemoryAndRepaint() {
        ensureFreeMemory();
        requestRepaint(4030);
    }

    /** Reload the current page */
    private void reloadPage() {
        // Opens a new window on the start page (spawn type 1).
        insertPage((byte) 1, null, (byte) 0);
        requestRepaint(4030);
    }

    /** Show bookmarks screen */
    private void showBookmarks() {
        openFavorites();
        requestRepaint(4030);
    }

    /** Show page history screen */
    private void showHistoryPage() {
        openHistory();
        requestRepaint(4030);
    }

    /**
     * Stores the given value and rebuilds the menu page.
     *
     * @param cacheKey Value to store
     */
    private void clearCache(Object cacheKey) {
        // The number parsed by StringUtil.parseNumber goes to Strings.put and the theme menu is
        // rebuilt. Action 16 from ext:delete_theme: arrives here.
        Strings.put(StringUtil.parseNumber((String) cacheKey, 0));
        SettingsStore.buildThemeMenu();
        requestRepaint(4030);
    }

    /** Open a link */
    private void openLink(Object link) {
        // Action 15 from ext:use_theme: applies the theme with all five steps and rebuilds the
        // theme menu.
        applyScreen(StringUtil.parseNumber((String) link, 0), 31);
        SettingsStore.buildThemeMenu();
    }

    /** Open the menu page in a new window */
    private void openInNewTab() {
        BrowserWindow mainWindow = getCurrentPage();
        PageView page = SettingsStore.buildThemeMenu();
        BrowserWindow newWindow = new BrowserWindow(this);

        try {
            // The theme window opens over the selected tab with only cmdExit as its right soft
            // key; failures of setChild are ignored.
            mainWindow.setChild(newWindow);
            newWindow.addPage(page);
        } catch (Exception e) {
        }

        newWindow.setCommands(null, cmdExit);
        requestRepaint(4030);
    }

    /** Save current image to device storage */
    private void saveImage() {
        try {
            PageView page;
            byte[] imageBytes;
            // There is nothing to save when the page has no bytes.
            if ((imageBytes = (page = getCurrentPage().getCurrentPage()).getBytes()) == null || imageBytes.length == 0) {
                return;
            }

            String fileName;
            int queryIndex;
            if ((fileName = page.getUrl()) != null && (queryIndex = (fileName = fileName.substring(fileName.lastIndexOf(47) + 1)).indexOf(63)) != -1) {
                fileName = fileName.substring(0, queryIndex);
            }

            byte[] nameBytes = ByteUtil.toBytes(fileName);
            byte[] data = imageBytes;
            byte[] name = nameBytes;
            BrowserScreen screen = this;
            getActivePage().saveData = data;
            byte[] titleBytes = ByteUtil.toBytes(Strings.get(487));
            screen.buildSaveForm(screen.getCurrentPage(), titleBytes, name, "ext:ds", false);
        } catch (Exception e) {
        }
    }

    /** Save current page to device storage */
    private void savePage() {
        try {
            BrowserWindow window;
            PageView page;
            if ((page = (window = getCurrentPage()).getCurrentPage()) == null) {
                return;
            }

            byte[] titleBytes = ByteUtil.toBytes(Strings.get(505));
            String name;
            if (StringUtil.isEmpty(name = page.getTitle())) {
                name = homePage;
            }

            int slashIndex = name.indexOf('/');
            int colonIndex = name.indexOf(':');
            StringBuffer buffer;
            if (slashIndex >= 0 || colonIndex >= 0) {
                (buffer = new StringBuffer(name.length())).append(name);

                for (int i = buffer.length() - 1; i > 0; --i) {
                    if (buffer.charAt(i) == '/' || buffer.charAt(i) == ':') {
                        buffer.deleteCharAt(i);
                    }
                }

                name = buffer.toString();
            }

            if (name != null && name.length() > 12) {
                name = name.substring(0, 12);
            }

            if (StringUtil.isEmpty(name)) {
                name = Strings.get(484);
            }

            byte[] nameBytes = ByteUtil.toBytes(name);
            window.userData = page;
            buildSaveForm(window, titleBytes, nameBytes, "ext:pagesave", false);
        } catch (Exception e) {
        }
    }

    /**
     * Starts a download for the file named in the page's "dwfn" field.
     *
     * @param page Page holding the download form
     */
    private void downloadFile(PageView page) {
        String[][] params = page.view.getParams();
        String fileName = PageFactory.findField(params[0], params[1], "dwfn");
        if (fileName.length() <= 0) {
            showPage(Strings.get(484), (Displayable) null);
        } else {
            new BlinkThread(12, this).start();
        }
    }

    /**
     * Stores the focused window's page under the name from the "dwfn" field.
     *
     * @param item Page holding the save form
     */
    public final void saveFile(PageView item) {
        String fileName;
        String[][] params = item.view.getParams();
        if (StringUtil.isEmpty(fileName = PageFactory.findField(params[0], params[1], "dwfn"))) {
            showPage(Strings.get(484), (Displayable) null);
        } else {
            fileName = StringUtil.appendSuffix(fileName, ".uhtml");
            new DownloadStore(this).start(DownloadStore.MODE_HTML, fileName, (PageView) getCurrentPage().userData);
        }
    }

    /**
     * Sends the given value with the "t:ppff" prefix.
     *
     * @param value Input value
     */
    public final void loadUrl(String value) {
        String url = StringUtil.join("t:ppff", "|", value);
        ByteUtil.reset();
        loadUrlInMode(url, 7);
    }

    /**
     * Reads a stored document into the given page and shows it in the window.
     *
     * @param href   Resource location
     * @param page   Page to fill
     * @param window Browser window to show the page in
     */
    public final void loadDocument(String href, PageView page, BrowserWindow window) {
        ResourceLoader loader = null;
        InputStream is = null;
        DataInputStream dataIn = null;

        try {
            loader = ResourceLoader.open(href, 3);
            if (!loader.isClosed() && loader.isReady()) {
                is = loader.openStream();
            }

            SubrangeInputStream in = new SubrangeInputStream(is);
            dataIn = new DataInputStream(in);

            window.addPage(page);
            page.readBody(dataIn);
            page.layoutContent();
            page.completeLoad();

            window.setCommands(window.getLeftCommand(), window.app.rightCommand);
        } catch (Exception e) {
        } finally {
            try {
                if (dataIn != null) {
                    dataIn.close();
                }
            } catch (IOException e) {
            }

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }

            try {
                if (loader != null) {
                    loader.close();
                }

                clearStatus(131072);
            } catch (IOException e) {
            }
        }
    }

    /** Re-runs the current page's pending action */
    private void reloadCurrent() {
        BrowserWindow wrapper;
        if ((wrapper = getCurrentPage()) == null) {
            return;
        }
        PageView view;

        if ((view = wrapper.getCurrentPage()) != null && view.pageAction != null && !view.hasFlag(18)) {
            // The action is set on the page again, then its address loads into the window.
            view.view.setAction((String) view.pageAction);
            this.loadUrlInView((String) view.pageAction, 0, 0, wrapper);
        }
    }

    private final void sendEvent(int eventCode, Object target) {
        BrowserWindow window = getCurrentPage();
        byte code = (byte) eventCode;

        // With a menu page shown the event goes to the window's pageHandler; otherwise it reaches the page
        // handler only when the page has a listener.
        if (window.hasMenuPage()) {
            window.pageHandler.handleAction(code, target);
        } else {
            PageView params;
            if ((params = window.getCurrentPage()).hasListener()) {
                params.pageHandler.handleAction(code, target);
            }
        }
    }

    /** Open settings page */
    public void openSettings() {
        BrowserWindow wrapper;
        // Does nothing while the window shows a menu page.
        if ((wrapper = getCurrentPage()).hasMenuPage()) {
            return;
        }
        wrapper.loadPage(buildSettingsPage());
        wrapper.refreshCommands();
        requestRepaint(4030);
    }

    /** Check and handle LP navigation for pending items. */
    public final boolean checkLpNavi() {
        for (int i = 0; i < pendingItems.size(); ++i) {
            String tag = ((PageView) ((Object[]) pendingItems.elementAt(i))[2]).tag;
            if ("ext:lp:lp_navi".equals(tag)) {
                openExtPage(tag);
                break;
            }
        }

        return true;
    }

    /** Show current page info. */
    private final void showPageInfo() {
        Platform.gc();

        BrowserScreen browser = this;
        PageView infoPage = createMsgPage();
        PageView page = browser.getActivePage().getCurrentPage();
        infoPage.setTitleTag("ext:pg_attribute");
        infoPage.setTitle(Strings.get(70));
        int color = SettingsStore.themeColors[150];

        TextStyle keyValueText;
        keyValueText = new TextStyle();
        keyValueText.put(4, color, (byte) 17);
        infoPage.addWriter(keyValueText);
        infoPage.addText(Strings.get(79));
        String title = page.getTitle();
        infoPage.addText("" + (title == null ? " " : title));
        infoPage.endLine();
        String tag;
        if ((tag = page.tag) != null && PathResolver.isReserved(tag)) {
            tag = null;
        }

        if (StringUtil.isNotEmpty(tag)) {
            writeLinkRow(infoPage, Strings.get(76), tag, color);
        }

        String url;
        if (StringUtil.isNotEmpty(url = page.getUrl())) {
            writeLinkRow(infoPage, Strings.get(77), url, color);
        }

        String referrer;
        if ((referrer = page.getReferer()) != null && PathResolver.isReserved(referrer)) {
            referrer = null;
        }

        if (StringUtil.isNotEmpty(referrer)) {
            writeLinkRow(infoPage, Strings.get(78), referrer, color);
        }

        writeLabelRow(infoPage, Strings.get(80), String.valueOf(page.getSize()), color);
        writeLabelRow(infoPage, Strings.get(82), ByteUtil.formatNumber(Platform.freeMemory()), color);
        writeLabelRow(infoPage, Strings.get(83), ByteUtil.formatNumber(Platform.totalMemory()), color);
        writeTimeFooter(infoPage);

        getCurrentPage().showDialogPage(infoPage, 1);
        requestRepaint(4030);
    }

    /**
     * Shows image bytes as a page in the given window.
     *
     * @param window    Browser window
     * @param imageData Image byte data
     * @param imageTag  Image element tag
     */
    public final void showImagePage(BrowserWindow window, byte[] imageData, String imageTag) {
        if (imageData == null) {
            return;
        }

        try {
            byte[] tagBytes = ByteUtil.toBytes(imageTag);
            int[] dimensions;
            if ((dimensions = ByteUtil.parseSize(imageData))[0] <= 0 || dimensions[1] <= 0) {
                return;
            }

            // Create a new page containing the image
            PageView imageDoc = PageView.create();
            PageView.reset();

            imageDoc.setType(3);
            imageDoc.width = (short) dimensions[0];
            imageDoc.setSize(imageDoc.width, imageDoc.width > imageDoc.maxWidth ? (int) imageDoc.limitWidth : 0);
            imageDoc.beginBody();
            imageDoc.beginRow();
            imageDoc.setTitleTag("img");
            imageDoc.addImage(tagBytes, imageData);
            imageDoc.endRow();
            imageDoc.endBody();
            imageDoc.finish();

            window.addPage(imageDoc);
            window.refreshCommands();

            requestRepaint(4030);
        } catch (Exception e) {
        }
    }

    /**
     * Show the cache management page.
     */
    private final void showCacheMenu() {
        BrowserWindow window = new BrowserWindow(this, (byte) -1);
        window.setCommands(clearSelectedCommand, agentItem);
        PageView cacheContent = PageView.create();
        PageView.reset();

        cacheContent.setMode(2);
        cacheContent.clear();
        window.addPage(cacheContent);
        addWindow(window);
        PageView page = cacheContent;

        cacheContent.setTitle(Strings.get(289));
        page.beginBody();

        TextStyle alignPadding;
        alignPadding = new TextStyle();
        alignPadding.put(41, 4000, (byte) 9);
        alignPadding.put(38, 4000, (byte) 9);
        page.addWriter(alignPadding);
        page.beginRow();

        byte[] pageCacheKey = ByteUtil.toBytes("ext:page_cache");
        page.addCheckbox(0, pageCacheKey, pageCacheKey, pageCacheKey, 18, 18, SettingsStore.sectionEnabled[0], false, false, false);
        page.addText(Strings.get(86));
        page.endLine();

        byte[] inputHistoryKey = ByteUtil.toBytes("ext:input_history");
        page.addCheckbox(0, inputHistoryKey, inputHistoryKey, inputHistoryKey, 18, 18, SettingsStore.sectionEnabled[1], false, false, false);
        page.addText(Strings.get(87));
        page.endLine();

        byte[] accessHistoryKey = ByteUtil.toBytes("ext:access_history");
        page.addCheckbox(0, accessHistoryKey, accessHistoryKey, accessHistoryKey, 18, 18, SettingsStore.sectionEnabled[2], false, false, false);
        page.addText(Strings.get(88));
        page.endLine();

        byte[] cookiesKey = ByteUtil.toBytes("ext:cookies");
        page.addCheckbox(0, cookiesKey, cookiesKey, cookiesKey, 18, 18, SettingsStore.sectionEnabled[4], false, false, false);
        page.addText(Strings.get(90));
        page.endLine();

        byte[] formPasswordKey = ByteUtil.toBytes("ext:form_password");
        page.addCheckbox(0, formPasswordKey, formPasswordKey, formPasswordKey, 18, 18, SettingsStore.sectionEnabled[5], false, false, false);
        page.addText(Strings.get(221));
        page.endLine();

        page.endBody();
        page.finish();

        requestRepaint(4030);
    }

    /**
     * Show a text box for editing a URL.
     *
     * @param url URL to prefill
     */
    private final void showUrlInput(String url) {
        String capitalizedTitle = ByteUtil.decodeText(url);
        int maxLen = Platform.getDevice().getMaxChars(25);

        TextBox input;
        (input = new TextBox(Strings.get(378), capitalizedTitle == null ? "" : capitalizedTitle, maxLen, TextField.PHONENUMBER)).addCommand(new MenuItem(Strings.get(295), (short) 800));
        input.addCommand(screenCancelCommand);
        input.setCommandListener(this);
        display.setCurrent(input);
    }

    /**
     * Opens a saved entry.
     *
     * @param sessionId Array of three strings, or null
     */
    private final void loadSavedPage(Object sessionId) {
        String[] encodedUrl = sessionId != null ? (String[]) sessionId : new String[3];
        sendSms(encodedUrl[1], encodedUrl[0], encodedUrl[2]);
    }

    /**
     * Shows the typed addresses (SettingsStore.typedUrls) in a list.
     */
    private final void showTypedUrls() {
        // No typed address shows a message instead of an empty list.
        if (SettingsStore.typedUrls.size() == 0) {
            WebClient.screen.showPage(Strings.get(75), (Displayable) null);
            return;
        }

        ListScreen listScreen;
        (listScreen = SettingsStore.buildTypedUrlList()).setSelectedIndex(0, true);
        listScreen.addCommand(new MenuItem(Strings.get(66), (short) 700, Command.OK, 1));
        listScreen.addCommand(new MenuItem(Strings.get(69), (short) 603, Command.CANCEL, 4));
        listScreen.setCommandListener(this);
        display.setCurrent(listScreen);
    }

    /**
     * Shows the stored search queries (SettingsStore.searchQueries) in a list, each cut to 100 characters.
     */
    private final void showSearchQueries() {
        if (SettingsStore.searchQueries.size() == 0) {
            showPage(Strings.get(75), (Displayable) null);
            return;
        }

        ListScreen listScreen = new ListScreen(Strings.get(331));
        for (int i = 0; i < SettingsStore.searchQueries.size(); ++i) {
            String item;
            if ((item = (String) SettingsStore.searchQueries.elementAt(i)).length() > 100) {
                item = item.substring(0, 100);
            }

            listScreen.append(item, (Image) null);
        }

        listScreen.setSelectedIndex(0, true);
        listScreen.addCommand(new MenuItem(Strings.get(66), (short) 900, Command.OK, 1));
        listScreen.addCommand(new MenuItem(Strings.get(69), (short) 603, Command.CANCEL, 4));
        listScreen.setCommandListener(this);

        display.setCurrent(listScreen);
    }

    /**
     * Go to the first history entry
     */
    private final void goHome() {
        navigateHistory(0);
    }

	public static byte lastState = -1;
	public byte state;
	public static int[] layoutSizes = null;
	public static byte menuState = 0;
	public Layout layout = null;
	public Vector windowList = null;
	int[] position = new int[2];
	public MenuItem defaultItem = new MenuItem(Strings.get(313), (short) -89);
	public MenuItem optionItem;

	public static short pendingMenuId = -1;
	public static byte inputMode = 0;
	public static int[] pressPoint = { 0, 0 };
	public static int[] dragPoint = { 0, 0 };
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int[] releasePoint = { 0, 0 };
	public static int tickCount = 0;
	public static int frameCount = 0;
	public static String statusText = "";
	public static String pendingText = "";

	private final void showPageList(int kind) {
		if (SettingsStore.clipboard.size() == 0) {
			showPage(Strings.get(64), (Displayable) null);
			return;
		}
		ListScreen list = new ListScreen(Strings.get(65));
		for (int i = 0; i < SettingsStore.clipboard.size(); ++i) {
			String url = StringUtil.toDisplayText((String) SettingsStore.clipboard.elementAt(i));
			if (url.length() > 100)
				url = url.substring(0, 100);
			list.append(url, null);
		}
		list.setSelectedIndex(0, true);
		if (kind == 0)
			list.addCommand(new MenuItem(
					Strings.get(66), (short) 600, 4, 1));
		list.addCommand(new MenuItem(
				Strings.get(92), (short) 604, 4, 1));
		list.addCommand(new MenuItem(
				Strings.get(67), (short) 601, 4, 1));
		list.addCommand(new MenuItem(
				Strings.get(68), (short) 602, 4, 1));
		if (kind == 0)
			list.addCommand(new MenuItem(
					Strings.get(69), (short) 603, 3, 1));
		else
			list.addCommand(screenCancelCommand);
		list.setCommandListener(this);
		display.setCurrent(list);
	}

	private final void addFavorite() {
		PageView current = this.getActivePage().getActivePage();
		int type = current.getPageType() == 1 ? 4 : 0;
		String title = null;
		String url = null;
		try {
			title = current.getTitle();
			url = current.url;
		} catch (Exception ex3) {
		}
		BrowserWindow panel = new BrowserWindow(this, (byte) 5);
		this.addPage(panel);
		PageView blank = PageView.createBlank();
		PageView.releaseCache();
		BookmarkPage bookmark = new BookmarkPage(this, panel);
		if (!BookmarkPage.listed) {
			bookmark.init();
			BookmarkPage.listed = false;
		}
		panel.setMenu(bookmark);
		panel.selectPage(blank);
		bookmark.addEntry(type, title, url);
		this.requestRepaint(4030);
	}

	public final void openPage(PageView href) {
		BrowserWindow panel;
		if ((panel = this.getActivePage()).hasActiveTask())
			return;
		PageView page;
		if (href == null || (page = href).request == null || page.hasFlag(14)
				|| page.hasFlag(21)) {
			return;
		}
		BrowserWindow.cancelLoad(href);
		href.flags &= -3;
		href.setStatus(9);
		Connection loader = new Connection(this, panel, page, page.url, 0,
				null, null, null, null, null, page.getPageType(), null, 0);
		panel.setConnection(loader);
		loader.start();
	}

	private void refreshPage() {
		this.openPage(this.getActivePage().getActivePage());
	}

	private final void openFullImage(int level) {
		String url;
		if ((url = this.getActivePage().getActivePage().getImageUrl()) == null) {
			this.showNoImageHint();
			hideMenu();
			return;
		}
		// levels 3 and above map to the fixed zoom codes 999 and 99
		if (level == 3)
			level = 999;
		else if (level >= 4)
			level = 99;
		int ucLevel;
		if (level != 99 && level != 999)
			ucLevel = 1 + (level << 1);
		else
			ucLevel = level;
		Object[] request = PageFactory.buildRequest(new String[] {
				"command", "url", "zoom" }, new String[] { "fullimg",
				url, String.valueOf(ucLevel) });
		PageView view = PageFactory.createView(0);
		view.setMode(3);
		Object[] context = PageFactory.buildContext(this.getActivePage(), 3, view);
		this.startRequest(request, context);
		hideMenu();
	}

	public final void clearSelected(boolean[] flags) {
		try {
			// Read by the rows of showCacheMenu, as BrowserWindow fills them: 0 page cache,
			// 1 input history, 2 visited history, 4 cookies (gateway), 5 form data.
			boolean clearHistory = flags[2];
			boolean clearData = flags[0];
			boolean clearFavorites = flags[1];
			boolean clearCache = flags[4];
			boolean clearCookies = flags[5];
			boolean anySelected = clearHistory || clearData
					|| clearFavorites || clearCache || clearCookies;
			Strings.reset();
			if (clearHistory)
				clearHistory();
			if (clearData)
				SettingsStore.clearStoredData();
			if (clearFavorites)
				clearFavorites();
			// the answer goes to the window that the settings form was opened over
			if (clearCache)
				this.loadUrlInView("u:cc", 0, 0, this.getCurrentPage());
			if (clearCookies)
				PageFactory.clearCookies();
			if (anySelected) {
				showPage(
						Strings.get(91), this);
				Connection.errorCount = 0;
			}
		} catch (Throwable t) {
		}
	}

	private void resetAll() {
		// the settings go back to their defaults as ext:reset_default's OK does
		reloadAll(true);
		clearHistory();
		SettingsStore.clearStoredData();
		clearFavorites();
		showPage(Strings.get(91), this);
		Connection.errorCount = 0;
	}

	private static void clearFavorites() {
		lastTypedUrl = "";
		SettingsStore.typedUrls.removeAllElements();
		SettingsStore.typedUrls.trimToSize();
	}

	private final void showUrlForm() {
		Form form = new Form(Strings.get(52));
		String url;
		if (StringUtil.isEmpty(url = InputCandidateBar.instance().takeSelectedText()))
			url = this.getActivePage().getCurrentPage().getDisplayUrl();
		if (StringUtil.isEmpty(url))
			url = "";
		if (url.length() > 1024)
			url = url.substring(0, 1023);
		form.append(new TextField("", url, 1024, TextField.ANY));
		form.addCommand(this.addCommand);
		form.addCommand(this.editCommand);
		form.addCommand(this.okCommand);
		form.addCommand(this.cancelCommand);
		form.addCommand(this.saveCommand);
		form.addCommand(this.formCloseCommand);
		form.setCommandListener(this);
		try {
			if (this.getMenu().searchEngines != null
					&& this.getMenu().searchEngines.size() != 0) {
				ChoiceGroup group = new ChoiceGroup(
						Strings.get(94), 1);
				form.append(group);
				int count = this.getMenu().searchEngines.size();
				int sel = 0;
				for (int i = 0; i < count; ++i) {
					Object[] entry = (Object[]) this.getMenu().searchEngines
							.elementAt(i);
					String label = (String) entry[0];
					group.append(label, (Image) entry[2]);
					if (label.equals(this.getMenu().selected))
						sel = i;
				}
				group.setSelectedIndex(sel % count, true);
			}
		} catch (Exception ex5) {
		}
		this.display.setCurrent(form);
	}

	private void toggleNightMode() {
		SettingsStore.nightMode = !SettingsStore.nightMode;
		String onDesc = Strings.get(352);
		String offDesc = Strings.get(377);
		if (SettingsStore.nightMode)
			Capabilities.setLabels(onDesc, offDesc);
		else
			Capabilities.setLabels(offDesc, onDesc);
		this.createFooterIcon();
		SettingsStore.persistSettings();
		this.reloadResources();
		this.clearIcons();
		if (layoutMode == 2) {
			this.applyTo(this.getActivePage().bar, false, false);
			this.setState((byte) 0);
		} else {
			if (Platform.isTouch())
				this.applyTo(this.getActivePage().altBar, true, false);
			else
				this.applyTo(this.getActivePage().bar, true, false);
			this.setState((byte) 4);
		}
		this.requestRepaint(4030);
	}

	public final void openUrl(String url) {
		this.loadUrlInMode(url, 0);
	}

	public final void loadUrlInMode(String url, int mode) {
		loadUrlInView(url, mode, 0, this.getActivePage());
	}

	public final void loadUrlInView(String url, int mode, int method,
			BrowserWindow win) {
		Object[] request = PageFactory.requestFor(url, mode);
		PageView view = PageFactory.createView(mode);
		Object[] context = PageFactory.buildContext(win, method, view);
		this.startRequest(request, context);
	}

	public final void startRequest(Object[] request, Object[] context) {
		this.ensureFreeMemory(131072);
		Connection loader;
		if (this.handleCommand(request, context))
			loader = null;
		else {
			String url = (String) request[0];
			String title = (String) request[2];
			String charSet = (String) request[3];
			String[] keys = (String[]) request[5];
			String[] values = (String[]) request[6];
			String[] valueSeps = (String[]) request[7];
			String[] eval = (String[]) request[8];
			int[] ctrl = (int[]) request[9];
			String stub = (String) request[10];
			int mediaType = ctrl[2];
			int method = ctrl[1];
			int enableCharSel = ctrl[3];
			DownloadStore ds = (DownloadStore) request[11];
			int[] nav = (int[]) context[2];
			BrowserWindow win = (BrowserWindow) context[0];
			int disable = nav[0];
			PageView oriView = (PageView) context[1];
			PageView view = (PageView) context[3];
			ctrl[0] = PageFactory.resolveMode(ctrl[0], url, (oriView == null ? false : oriView
					.isDirect()), (byte) mediaType);
			view.request = request;
			String[] navi = new String[3];
			navi[0] = stub;
			navi[1] = enableCharSel == -1 ? ""
					: enableCharSel == 0 ? "application/x-www-form-urlencoded"
							: "multipart/form-data";
			navi[2] = title;
			loader = new Connection(this, win, view, url, mediaType, keys,
					values, valueSeps, eval, navi, ctrl[0], oriView,
					method);
			loader.charset = charSet;
			loader.navFlag = (byte) disable;
			if (ds != null && ds.isReady())
				loader.downloadStore = ds;
			if (loader.isForeground()) {
				win.setProgress(0);
				win.setTask(loader);
			} else {
				win.pendingTask = loader;
			}
		}
		if (loader != null)
			loader.start();
	}

	public final boolean handleCommand(Object[] request, Object[] context) {
		String url = (String) request[0];
		String charSet = (String) request[3];
		String[] keys = (String[]) request[5];
		int[] ctrl = (int[]) request[9];
		int mediaType = ctrl[0];
		int method = ctrl[1];
		int[] nav = (int[]) context[2];
		BrowserWindow win = (BrowserWindow) context[0];
		int disable = nav[0];
		PageView oriView = (PageView) context[1];
		if (!UrlUtil.isValid(url))
			return true;
		if (this.handleTelUrl(url))
			return true;
		if (this.handleRtspUrl(url))
			return true;
		if (this.sendSms(url))
			return true;
		if (method != 2 && loadLink(mediaType, url, win))
			return true;
		// "u:" addresses are turned into service commands and sent again
		if (url != null && url.startsWith("u:")) {
			String[] commandKeys = null;
			String[] commandValues = null;
			if (url.equals("u:bsc")) {
				commandKeys = new String[] { "command" };
				commandValues = new String[] { "favo_fn" };
			} else if (url.equals("u:bsd")) {
				commandKeys = new String[] { "command" };
				commandValues = new String[] { "downloadfavo_fn" };
			} else if (url.equals("u:bsu")) {
				String[] favorites = BookmarkPage.exportEntries();
				commandKeys = new String[favorites.length + 2];
				commandValues = new String[favorites.length + 2];
				commandKeys[0] = "command";
				commandValues[0] = "uploadfavo_fn";
				commandKeys[1] = "protocol";
				commandValues[1] = "20091212";
				commandKeys[2] = "favoData";
				commandValues[2] = favorites[0];
				for (int i = 3; i <= favorites.length + 1; i++) {
					commandKeys[i] = "favoData" + (i - 1);
					commandValues[i] = favorites[i - 2];
				}
			} else if (url.equals("u:cc")) {
				commandKeys = new String[] { "command" };
				commandValues = new String[] { "delck" };
			}
			if (commandKeys != null && commandValues != null) {
				request[5] = commandKeys;
				request[6] = commandValues;
				request[0] = "";
				ctrl[0] = 0;
				this.startRequest(request, context);
			}
			return true;
		}
		if (url != null && url.startsWith("ext:") && disable != -2) {
			if ("ext:bmk".equals(url))
				this.sendAction((byte) 4);
			else if ("ext:shortcut_key".equals(url)) {
				request[0] = "ext:lp:lp_help#key";
				this.startRequest(request, context);
			} else if ("ext:sms".equals(url))
				this.handleAction((byte) 43, (byte) -1,
						request);
			else if ("ext:startpage".equals(url))
				this.openSettings();
			else if ("ext:back".equals(url))
				this.sendAction((byte) 12);
			else if ("ext:upload_favo".equals(url)) {
				request[0] = "u:bsu";
				this.startRequest(request, context);
			} else if ("ext:dwsave".equals(url))
				this.handleAction((byte) 103, (byte) -1,
						oriView);
			else if ("ext:ds".equals(url))
				this.handleAction((byte) 105, (byte) -1,
						oriView);
			else if ("ext:pagesave".equals(url))
				this.handleAction((byte) 108, (byte) -1,
						oriView);
			else if (url.startsWith("ext:dwbywap:")) {
				String realUrl = url.substring(url.indexOf("||")
						+ "||".length());
				realUrl = StringUtil.split(realUrl, "||")[0];
				PageView dlView = this.createListPage(new String[] { Strings
						.get(376) }, Strings
						.get(61));
				this.getActivePage().showDialog(dlView, null, null,
						Strings.get(66), (byte) -98,
						new String[] { realUrl }, Strings
								.get(103), (byte) -1, null);
			} else if (url.startsWith("ext:add_dl/"))
				handleDownloadCommand(win, splitAddDlParams(url),
						(byte) 0);
			else if (url.startsWith("ext:uc_dw:"))
				handleUcDownloadUrl(this.getActivePage(), url);
			else if (url.startsWith("ext:uc_dw_batch:"))
				handleBatchDownloadUrl(this.getActivePage(),
						url);
			else if (url.equals("ext:refresh"))
				this.refreshPage();
			else if (url.equals("ext:close_window")) {
				this.closeCurrentPage();
				this.requestRepaint(4030);
			} else if (url != null && url.startsWith("ext:web_share")) {
				String shareData = url.substring("ext:web_share"
						.length());
				if (shareData.startsWith(":"))
					shareData = shareData.substring(1);
				this.handleAction((byte) 31, (byte) -128,
						shareData);
			} else if (url.equals("ext:manager_theme")) {
				this.getActivePage().closeMenu(this.getActivePage().getCommandMenu());
				this.openInNewTab();
			} else if (url.equals("ext:clear_history")) {
				this.getActivePage().closeMenu(this.getActivePage().getCommandMenu());
				this.sendAction((byte) 34);
			} else if (url.equals("ext:handler_menu"))
				UrlMapper.shared.showMenu();
			else if (url.equals("ext:clear_heap")) {
				reclaimMemory();
				System.gc();
				Runtime.getRuntime().gc();
			} else if (url.equals("ext:clear_data"))
				this.sendAction((byte) 52);
			else if (url.equals("ext:reset_default"))
				this.sendAction((byte) 46);
			else if (url.equals("ext:feed_back")) {
				this.getActivePage().closeMenu(this.getActivePage().getCommandMenu());
				// The report page loads in the window under the settings window, which is closed.
				this.getActivePage().destroy();
				this.requestRepaint(4030);
				this.sendAction((byte) 95);
			} else if (url.equals("ext:help_page")) {
				this.getActivePage().closeMenu(this.getActivePage().getCommandMenu());
				this.sendAction((byte) 7);
			} else if (url != null) {
				if (url.startsWith("ext:a:")) {
					request[0] = url.substring("ext:a:"
							.length());
					ctrl[0] = 1;
					this.startRequest(request, context);
				} else if (url.startsWith("ext:e:")) {
					request[0] = url.substring("ext:e:"
							.length());
					ctrl[0] = 0;
					this.startRequest(request, context);
				} else if (url.startsWith("ext:as:")
						|| url.startsWith("ext:es:")) {
					boolean isFull = url.startsWith("ext:as:");
					int offset = isFull ? "ext:as:".length()
							: "ext:es:".length();
					int sep;
					String key = url.substring(offset,
							sep = url.indexOf(58, offset));
					String targetUrl = url.substring(sep + 1, url
							.length());
					Connection.register((Object) key, 1);
					request[0] = targetUrl;
					ctrl[0] = isFull ? 1 : 0;
					this.startRequest(request, context);
				} else if (url.startsWith("ext:asb:")) {
					String targetUrl = url.substring("ext:asb:"
							.length());
					ctrl[0] = 0;
					request[0] = "t:asb:" + targetUrl;
					this.startRequest(request, context);
				} else if (url.startsWith("ext:lp:")) {
					String pageUrl = url.substring("ext:lp:"
							.length(), url.length());
					int sepIndex = pageUrl.indexOf(35);
					String pageKey = sepIndex == -1 ? pageUrl
							: pageUrl.substring(0, sepIndex);
					PageView targetView = null;
					BrowserWindow targetWin = win == null ? this.getCurrentPage() : win;
					if ((pageKey == null || !(new StringBuffer()).append("ext:lp:").append(pageKey).toString().equals(targetWin.getCurrentPage().url) || sepIndex <= 0)
							&& (targetView = this.findExtPage(pageKey)) == null)
						targetView = this
								.buildExtPage(pageKey);
					if (targetView != null)
						targetWin.selectPage(targetView);
					if (sepIndex > 0) {
						ctrl[0] = 0;
						nav[0] = -2;
						this.startRequest(request, context);
					}
					// selectPage above has shown the page (pushed it when new): it is not pushed twice
					win.resetNavigation();
					// the soft keys of the page now shown (a panel's own, as the download manager's)
					win.refreshCommands();
					this.requestRepaint(4030);
				} else if (url.startsWith("ext:cp:")) {
					this.storeText(url.substring("ext:cp:"
							.length(), url.length()), this);
				} else if (url.startsWith("ext:sms")) {
					String content = url.substring(8);
					String[] contents = StringUtil.split(content, "|");
					String num = "";
					String message = "";
					String keyWord = "";
					num = contents.length > 0 && contents[0] != null ? contents[0]
							: num;
					message = contents.length > 1
							&& contents[1] != null ? contents[1] : message;
					keyWord = contents.length > 2
							&& contents[2] != null ? contents[2] : keyWord;
					this.handleAction((byte) 41, (byte) -128,
							new String[] { message, num, keyWord });
				} else if (url.startsWith("ext:wo:")) {
					this.createPageForUrl(url.substring(7));
					this.requestRepaint(4030);
				} else if (url.equals("ext:nw"))
					MenuScreen.getInstance().onBack();
				else if (url.startsWith("ext:check_network")) {
					this.sendAction((byte) 39);
				} else if (url.startsWith("ext:settings")) {
					if (UrlSafeManager.isTrusted(win.getCurrentPage().url)) {
						int mark;
						if ((mark = url.indexOf("/scan_before_dl")) != -1) {
							if (url.indexOf("|false|", mark) != -1) {
								SettingsStore.scanBeforeDownload = false;
								this
										.showTooltip(Strings
												.get(232));
							}
						} else if ((mark = url
								.indexOf("/pre_read_www")) != -1)
							if (url.indexOf("|false|", mark) != -1) {
								SettingsStore.clearFlag(1);
								showTooltip(Strings.get(238));
							} else if (url.indexOf("|true|", mark) != -1) {
								SettingsStore.setFlag(1);
								showTooltip(Strings.get(237));
							}
						SettingsStore.persistSettings();
					}
				} else if (url.startsWith("ext:use_theme:"))
					this.handleAction((byte) 15, (byte) -128,
							url.substring("ext:use_theme:"
									.length()));
				else if (url.startsWith("ext:delete_theme:"))
					this.handleAction((byte) 16, (byte) -128,
							url.substring("ext:delete_theme:"
									.length()));
				else if (url.startsWith("ext:cf:")) {
					// format: step`first:url`second:url`firstExtra`secondExtra followed by "ext:cf:" and a default url
					String content = url.substring("ext:cf:"
							.length());
					String[] contents = StringUtil.split(content, "ext:cf:");
					String step = null;
					String dft = null;
					String first = null;
					String firstValue = null;
					String second = null;
					String secondValue = null;
					String firstExtra = null;
					String secondExtra = null;
					if (contents != null && contents.length > 0) {
						if (contents.length > 1)
							dft = contents[1];
						String[] stepAndPart = StringUtil
								.split(contents[0], "`");
						if (stepAndPart != null && stepAndPart.length > 0) {
							step = stepAndPart[0];
							int sep;
							if (stepAndPart.length > 1
									&& stepAndPart[1] != null
									&& (sep = stepAndPart[1]
											.indexOf(':')) != -1) {
								first = stepAndPart[1]
										.substring(0, sep);
								firstValue = stepAndPart[1]
										.substring(sep + 1);
							}
							if (stepAndPart.length > 2
									&& stepAndPart[2] != null
									&& (sep = stepAndPart[2]
											.indexOf(':')) != -1) {
								second = stepAndPart[2]
										.substring(0, sep);
								secondValue = stepAndPart[2]
										.substring(sep + 1);
							}
							firstExtra = stepAndPart.length > 3 ? stepAndPart[3]
									: null;
							secondExtra = stepAndPart.length > 4 ? stepAndPart[4]
									: null;
						}
					}
					request[0] = StringUtil.isNotEmpty(firstValue) ? UrlUtil.resolve(
							oriView.baseUrl, firstValue)
							: dft;
					Object[] def = new Object[request.length];
					System.arraycopy(request, 0, def, 0,
							def.length);
					def[0] = StringUtil
							.isNotEmpty(secondValue) ? UrlUtil
							.resolve(oriView.baseUrl, secondValue)
							: firstExtra == null ? null : dft;
					win.showYesNo(step, first,
							new Object[] { request, context, firstExtra }, second, new Object[] { def,
									context, secondExtra });
				} else if (url.startsWith("ext:fresh_us_data")) {
					if (UrlSafeManager.isTrusted(win.getCurrentPage().url))
						this.handleAction((byte) -56,
								(byte) -1, (Object) null);
				} else if (url.startsWith("ext:add_favorite"))
					addFavorite();
				else if (url.startsWith("ext:dl_by_netdisk:"))
					downloadByNetdisk(url, win);
			}
			return true;
		}
		boolean isBackJump = url != null
				&& StringUtil.isNotEmpty(charSet) ? true : false;
		return keys == null && !isBackJump && disable != -1 && !win.getCurrentPage()
				.isLocked() && matchExtLink(url, win);
	}

	// handles "tel:", "ext:tel/" and "wtai://wp/mc;" addresses
	private boolean handleTelUrl(String url) {
		if (url != null) {
			int len = url.startsWith("tel:") ? 4
					: (url.startsWith("ext:tel/") ? 8
							: (url.startsWith("wtai://wp/mc;") ? 13
									: -1));
			if (len != -1) {
				String num = url.substring(len);
				UrlSafeManager.callCount++;
				showUrlInput(num);
				return true;
			}
		}
		return false;
	}

	private boolean handleRtspUrl(String url) {
		boolean ret = false;
		if (!StringUtil.isEmpty(url) && url.startsWith("rtsp:")) {
			this.handleUnsupported(url);
			ret = true;
		}
		return ret;
	}
    public CommandMenu activeMenu = null;

    // Parses an "sms:" / "smsto:" link into a number and an optional "body=" text
    private boolean sendSms(String url) {
        if (!StringUtil.isEmpty(url) && (url.startsWith("sms:") || url.startsWith("smsto:"))) {
            boolean handled = false;
            if (StringUtil.notEmpty(url)) {
                String number = "";
                String body = "";
                int colon = url.indexOf(58);
                int comma;
                if ((comma = url.indexOf(44)) == -1) {
                    comma = url.indexOf(65292);
                }
                int question;
                if ((question = url.indexOf(63)) == -1) {
                    question = url.indexOf(65311);
                }
                if (colon != -1) {
                    if (comma != -1) {
                        if (comma - 1 > colon) {
                            number = url.substring(colon + 1, comma);
                        }
                    } else if (question != -1 && colon < question) {
                        number = url.substring(colon + 1, question);
                    } else if (url.indexOf("body=") == -1) {
                        number = url.substring(colon + 1);
                    }
                }
                int bodyStart;
                if ((bodyStart = url.indexOf("body=")) != -1) {
                    body = url.substring(bodyStart + 5);
                }
                if (StringUtil.notEmpty(body)) {
                    try {
                        body = UrlUtil.decode(body, "UTF-8");
                    } catch (Exception e) {
                    }
                }
                UrlSafeManager.requestCount++;
                sendSms(ByteUtil.normalizeNumber(number), body, null);
                handled = true;
            }
            return handled;
        }
        return false;
    }

    private boolean loadLink(int mediaType, String url, BrowserWindow window) {
        boolean loaded;
        if (loaded = tryLoadLink(mediaType, url, window)) {
            Connection.show(new UrlUtil(url).text, 0);
        }
        return loaded;
    }

    private boolean tryLoadLink(int mediaType, String url, BrowserWindow window) {
        boolean loaded = false;
        try {
            PageView findPage;
            if ((findPage = window.removePage(url)) != null) {
                loaded = true;
                findPage.setLoadState(0);
                window.selectPage(findPage);
                matchExtLink(url, window);
                Connection connection;
                if (!findPage.isTransient() && (connection = window.task) != null && findPage.equals(connection.pageRef)) {
                    try {
                        connection.cancel(1);
                        connection.cancel(2);
                    } catch (Exception e) {
                    }
                }
                window.refreshCommands();
                window.refreshBar();
                handleLinkPage(findPage, (String) null);
                if (findPage.errors != null) {
                    Connection.messages.addElement(StringUtil.join(findPage.errors[1], "\n", findPage.url, "\n", findPage.errors[0]));
                }
                findPage.errors = null;
                if (!findPage.isHidden() && findPage.linkToFollow != null && findPage.actionB != null
                        || mediaType == 0 && SettingsStore.isLargeFont() || mediaType == 1 && SettingsStore.isFullScreen()) {
                    followPendingLink(window, findPage);
                }
            }
        } catch (Exception e2) {
        }
        return loaded;
    }

    public final boolean followPendingLink(BrowserWindow window, PageView currentPage) {
        if (currentPage != null && currentPage.actionB != null && currentPage.linkToFollow != null) {
            if (!currentPage.isLocked()) {
                Object[] attributes;
                String target;
                int hash;
                if ((hash = (target = (String) (attributes = currentPage.layout.getAttributes(currentPage.linkToFollow, 2))[0]).indexOf(35)) != -1
                        && currentPage.url.equals(target.substring(0, hash))) {
                    return false;
                }
                PageView next;
                (next = PageFactory.createPage(((int[]) attributes[9])[0])).errors = currentPage.errors;
                next.addFlag(0);
                window.putPage(next, (String) attributes[0]);
                startRequest(attributes, PageFactory.createRequest(window, currentPage, 0, next));
                return true;
            }
            return false;
        }
        return false;
    }

    // Scrolls to the anchor named after '#' when the link points into the current page
    private boolean matchExtLink(String url, BrowserWindow window) {
        boolean handled = false;
        int hash;
        if (url != null && window != null && (hash = url.lastIndexOf(35)) != -1) {
            String anchor = url.substring(hash + 1, url.length());
            String base = url.substring(0, hash);
            PageView currentPage;
            int pageHash;
            String value;
            if ((currentPage = window.getCurrentPage()).url != null && (pageHash = currentPage.url.lastIndexOf(35)) != -1) {
                value = currentPage.url.substring(0, pageHash);
            } else {
                value = currentPage.url;
            }
            if (StringUtil.isEmpty(value)) {
                return false;
            }
            String pageUrl = new UrlUtil(value, false).value();
            if (anchor != null && anchor.length() != 0) {
                if (base.length() == 0 || base.equals(pageUrl)) {
                    int found = 0;
                    LayoutNode[] nodes;
                    (nodes = new LayoutNode[1])[0] = currentPage.startNode;
                    int[] offsets;
                    (offsets = new int[1])[0] = -1;
                    while (true) {
                        byte[] name;
                        if ((name = currentPage.findNext(currentPage.startNode, 134217728L, null, nodes, offsets, 1)) != null
                                && anchor.equals(LayoutNode.getText(name, PageView.anchorAttr, 0))) {
                            byte[] target = name;
                            if (!currentPage.isFlat()) {
                                target = currentPage.findNext(currentPage.startNode, -281459114167557L, null, nodes, offsets, 1);
                            }
                            if (target != null) {
                                if (target != null) {
                                    // a page just built (the help page of ext:lp:lp_help#key) is laid out first
                                    currentPage.update();
                                    int[] position = currentPage.getPosition(nodes[0], offsets[0]);
                                    currentPage.scrollTo(position[0], position[1] - 2);
                                }
                                found = 1;
                                requestRepaint(4030);
                            }
                        } else if (name != null) {
                            continue;
                        }
                        handled = found != 0 || base.length() == 0;
                        break;
                    }
                }
                if (base.startsWith("ext:lp:")) {
                    handled = true;
                }
            } else {
                handled = base.equals(pageUrl);
            }
        }
        return handled;
    }

    public final PageView findExtPage(String key) {
        PageView pageView = null;
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        String prefix = "ext:lp:";
        int size = this.pendingItems == null ? 0 : this.pendingItems.size();
        for (int i = 0; i < size; i++) {
            Object[] entry = (Object[]) this.pendingItems.elementAt(i);
            String entryUrl = (String) entry[0];
            if (entryUrl.startsWith(prefix) && key.equals(entryUrl.substring(prefix.length(), entryUrl.length()))) {
                BookmarkPage.openIfBookmark((PageView) entry[2]);
                // Over a web page (no tabs) a start page is made, which the caller's selectPage pushes.
                if ((pageView = getActivePage().getCurrentPage()).tabs == null) {
                    pageView = createStartPage();
                }
                getCurrentPage().selectTab(pageView, i);
                break;
            }
        }
        return pageView;
    }

    public final void showHelpDialog() {
        showPage(Strings.get(407), (Displayable) null);
    }

    public final PageView buildExtPage(String key) {
        Bookmark bookmark = null;
        PageView pageView = null;
        try {
            key = key.startsWith("ext:lp:") ? key.substring(7) : key;
            bookmark = UrlSafeManager.buildLandingPageTemplate();
            Vector entries = ConfigCodec.findEntries(getMenu().resources, key, bookmark, this);
            bookmark = null;
            if (entries != null && entries.size() > 0) {
                bookmark = (Bookmark) entries.elementAt(0);
            }
            if (bookmark != null) {
                PageView page = PageView.create(2, 4);
                PageView.prepare();
                page.setUrl("ext:lp:" + key);
                page.flags |= 4;
                page.addFlag(9);
                page.addFlag(14);
                page.addFlag(21);
                // Shown in a page window (not as a start-page panel): the page area below the header
                // and tab bar, as the window lays out its pages. The content size excludes the page header.
                page.layout(clipY, screenWidth, clipHeight);
                page.setSize(contentWidth, clipHeight - page.headerHeight);
                this.controller.fillPage(page, bookmark);
                pageView = page;
            }
        } catch (Exception e) {
        } finally {
            ByteUtil.release(bookmark);
        }
        if (pageView == null) {
            pageView = PageView.createDefault();
            pageView.addFlag(9);
            if ("ext:lp:lp_help".equals("ext:lp:" + key)) {
                pageView.setUrl("ext:lp:lp_help");
                pageView.setTitle(Strings.get(443));
                pageView.beginContent();
                TextStyle listStyle = new TextStyle();
                listStyle.set(0, 9807543, (byte) 17);
                listStyle.set(38, 2000, (byte) 9);
                listStyle.set(40, 2000, (byte) 9);
                listStyle.set(41, 4000, (byte) 9);
                pageView.applyStyle(listStyle);
                pageView.beginBlock();
                TextStyle listStyle2 = new TextStyle();
                listStyle2.set(4, 16777215, (byte) 17);
                pageView.applyStyle(listStyle2);
                pageView.addText(Strings.get(428));
                pageView.endBlock();
                addTextLines(pageView, Strings.get(431));
                pageView.beginLink(Strings.get(433));
                pageView.addText(Strings.get(432));
                pageView.endLink();
                listStyle = new TextStyle();
                listStyle.set(0, 9807543, (byte) 17);
                listStyle.set(38, 2000, (byte) 9);
                listStyle.set(40, 2000, (byte) 9);
                listStyle.set(41, 4000, (byte) 9);
                pageView.applyStyle(listStyle);
                pageView.beginBlock();
                TextStyle listStyle3 = new TextStyle();
                listStyle3.set(4, 16777215, (byte) 17);
                pageView.applyStyle(listStyle3);
                pageView.addText(Strings.get(429));
                pageView.endBlock();
                pageView.beginBlock();
                // the place that ext:shortcut_key (ext:lp:lp_help#key) opens the help page at
                pageView.addMarker((short) 0, (byte) 0, (byte) 0, ByteUtil.toUtf8("key"));
                UrlSafeManager.appendInfo(pageView, "shortcut_info");
                pageView.endBlock();
                listStyle = new TextStyle();
                listStyle.set(0, 9807543, (byte) 17);
                listStyle.set(38, 2000, (byte) 9);
                listStyle.set(40, 2000, (byte) 9);
                listStyle.set(41, 4000, (byte) 9);
                pageView.applyStyle(listStyle);
                pageView.beginBlock();
                TextStyle listStyle4 = new TextStyle();
                listStyle4.set(4, 16777215, (byte) 17);
                pageView.applyStyle(listStyle4);
                pageView.addText(Strings.get(430));
                pageView.endBlock();
                pageView.addText(Strings.get(434));
                pageView.beginLink(Strings.get(435));
                pageView.addText(Strings.get(435));
                pageView.endLink();
                pageView.newLine();
                pageView.addText(Strings.get(436));
                pageView.beginLink(Strings.get(437));
                pageView.addText(Strings.get(437));
                pageView.endLink();
                pageView.newLine();
                pageView.addText(Strings.get(438));
                pageView.beginLink(Strings.get(440));
                pageView.addText(Strings.get(439));
                pageView.endLink();
                pageView.newLine();
                pageView.addText(Strings.get(441));
                pageView.newLine();
                pageView.addText(Strings.get(442));
                UrlSafeManager.appendInfo(pageView, "ver_info");
                pageView.finish();
            } else if ("ext:lp:lp_history".equals("ext:lp:" + key)) {
                pageView.setUrl("ext:lp:lp_history");
                try {
                    pageView.clear();
                    pageView.setTitle(Strings.get(44));
                    pageView.addFlag(13);
                    getMenu();
                    UrlSafeManager.appendHistory(pageView);
                } catch (Exception e2) {
                }
            }
        }
        return pageView;
    }

    static void addTextLines(PageView pageView, String text) {
        if (StringUtil.notEmpty(text)) {
            String[] split = StringUtil.split(text, "\\n", true);
            for (int i = 0; i < split.length; i++) {
                pageView.addText(split[i]);
                pageView.newLine();
            }
        }
    }

    private final void handleResponse(Object[] request) {
        String[] names = (String[]) request[5];
        String[] values = (String[]) request[6];
        try {
            String number = StringTable.lookup(names, values, "ext:num");
            String text = StringTable.lookup(names, values, "txt");
            String url = StringTable.lookup(names, values, "url");
            ByteUtil.smsNumber = number;
            ByteUtil.smsText = text;
            new BlinkThread(10, this).start();
            if (StringUtil.notEmpty(url)) {
                loadUrlInMode(url, 0);
                return;
            }
            setDisplayMode((byte) 12);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private final void nextPageKey() {
        applyScreen((SettingsStore.activeTheme + 1) % Strings.count(), 31);
    }

    public final boolean checkTimedPrompt(int kind) {
        boolean started = false;
        if (kind == 0) {
            loadUrlInView("t:cp:", 0, 12, getActivePage());
            return true;
        }
        if (!busy && System.currentTimeMillis() - SettingsStore.lastUpdateTime > SettingsStore.updateInterval && SettingsStore.updateInterval != 0L) {
            SettingsStore.lastUpdateTime = System.currentTimeMillis();
            busy = true;
            started = true;
            loadUrlInView("t:acp:", 0, 12, getActivePage());
        }
        return started;
    }

    private void clearIcons() {
        int i = 0;
        while (i < this.icons.length) {
            this.icons[i] = null;
            i++;
        }
        this.iconIndex = 0;
        this.iconCount = 0;
        this.bounds[0] = 0;
        this.bounds[1] = 0;
    }

    private final void reloadAll(boolean toDefaults) {
        byte themeBefore = SettingsStore.activeTheme;
        if (toDefaults) {
            SettingsStore.resetSection((byte) 0);
            SettingsStore.resetSection((byte) 3);
            SettingsStore.resetSection((byte) 5);
            SettingsStore.getStore().clear();
            SettingsStore.resetCounters();
            SettingsStore.resetDefaults();
            clearIcons();
        } else {
            clearIcons();
            SettingsStore.reload();
        }
        if (themeBefore != SettingsStore.activeTheme) {
            applyScreen(SettingsStore.activeTheme, 4);
        }
        reloadResources();
        refreshAllPages();
        ByteUtil.reset();
        SettingsStore.persistSettings();
        getActivePage().relayout();
        showStartMenu();
    }

    public final void showStartMenu() {
        BrowserWindow window = new BrowserWindow(this, (byte) 1);
        CommandMenu commandMenu = new CommandMenu(2);
        commandMenu.add(Strings.get(275), 46);
        commandMenu.add(Strings.get(276), 52);
        window.setMenu(commandMenu);
        // a settings window (as BrowserWindow.loadPage opens it): its page is the settings form
        PageView page = buildSettingsPage();
        PageView.prepare();
        page.setType(2);
        window.selectPage(page);
        addPage(window);
        openPage(page);
        requestRepaint(4030);
    }

    private final void openFavorites() {
        PageView favorites = findExtPage("lp_favor");
        if (favorites != null) {
            getCurrentPage().selectPage(favorites);
            getCurrentPage().refreshCommands();
            requestRepaint(4030);
        }
    }

    private final void setLayoutMode(int value) {
        SettingsStore.layoutMode = (byte) value;
        SettingsStore.persistSettings();
        reloadResources();
        requestRepaint(4030);
    }

    private void setShadeLevel(int level) {
        byte shade = (level < zoomLevels.length && level >= 0) ? (byte) level : (byte) 0;
        if (SettingsStore.shadeLevel != shade) {
            SettingsStore.shadeLevel = shade;
            SettingsStore.persistSettings();
            if (Platform.hasAlpha()) {
                this.icons[20] = null;
                this.icons[16] = null;
            }
            requestRepaint(4030);
        }
    }

    // Tiles a translucent black square over the area when a shade level is set
    public final void paintBackground(Graphics2 graphics2, int x, int y, int w, int h, boolean bg) {
        if (SettingsStore.shadeLevel > 0 && Platform.hasAlpha() && Platform.isAlphaEnabled()) {
            int alpha = zoomLevels[SettingsStore.shadeLevel];
            if (Platform.hasAlpha() && Platform.isAlphaEnabled()) {
                if (this.icons[20] == null) {
                    try {
                        Image createImage = Image.createImage(16, 16);
                        Graphics g = createImage.getGraphics();
                        g.setColor(0);
                        g.fillRect(0, 0, 16, 16);
                        this.icons[20] = ImageFactory.withAlpha(alpha, createImage);
                    } catch (Exception e) {
                    }
                }
                graphics2.save();
                if (bg) {
                    graphics2.clipRect(x, y, w, h);
                } else {
                    graphics2.graphics.setClip(x, y, w, h);
                }
                int width = this.icons[20].getWidth();
                int height = this.icons[20].getHeight();
                for (int tileX = x; tileX < x + w; tileX += width) {
                    for (int tileY = y; tileY < y + h; tileY += height) {
                        if (bg) {
                            graphics2.drawImage(this.icons[20], tileX, tileY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics2.graphics.drawImage(this.icons[20], tileX, tileY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                graphics2.restore();
            }
        }
    }

    /**
     * steps is a bit set: 1 saves the new index, 2 clears cached icons, 4 reloads the cache, 8
     * repaints, 16 applies screen settings, so 31 does all five. A negative resolved index skips
     * every step and is returned unchanged.
     */
    public final int applyScreen(int themeIndex, int steps) {
        int index = Strings.resolve(themeIndex);
        if (index >= 0) {
            if ((steps & 1) == 1 && SettingsStore.activeTheme != index) {
                SettingsStore.activeTheme = (byte) index;
                SettingsStore.persistSettings();
            }
            if (Flags.isSet(steps, 2)) {
                clearIcons();
            }
            if (Flags.isSet(steps, 4)) {
                Cache.clear();
                Cache.load(2, null);
            }
            if (Flags.isSet(steps, 8)) {
                requestRepaint(4030);
            }
            if (Flags.isSet(steps, 16)) {
                SettingsStore.applyScreenSettings();
            }
        }
        return index;
    }

    public final int applyScreenFlags(int themeIndex) {
        return applyScreen(themeIndex, 31);
    }

    public final void drawBanner(BrowserWindow window, int pointX, int pointY) {
        if (this.lastMenu == null) {
            this.lastMenu = BrowserWindow.createRootMenu();
        }
        if (this.lastMenu.isEmpty()) {
            window.openCommandMenu(this.lastMenu);
        } else {
            window.showPopupMenu(this.lastMenu, pointX, pointY);
        }
    }

    private final void drawFooter(BrowserWindow browserWindow) {
        if (Capabilities.showsFooter() && !SettingsStore.isFullScreen()) {
            if (this.menuCache == null) {
                createFooterIcon();
            }
            int left = (contentWidth - ByteUtil.stringWidth(fontId, "1.\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd")) / 2;
            int top = footerBounds[0] - 5;
            browserWindow.showPopupMenu(this.menuCache, left, top);
            requestRepaint(4030);
        }
    }

    private void createFooterIcon() {
        if (this.menuCache != null) {
            this.menuCache = null;
        }
        this.menuCache = new CommandMenu(-125);
        Capabilities.fillFooter(this.menuCache);
    }

    public static boolean isJarOrJad(String name) {
        String[] extensions = new String[]{".jar", ".jad"};
        for (int i = 0; !StringUtil.isEmpty(name) && i < extensions.length; i++) {
            if (name.toLowerCase().indexOf(extensions[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    private static boolean isJadMime(String mime) {
        if (StringUtil.notEmpty(mime) && (mime.toLowerCase().equals("text/vnd.sun.j2me.app-descriptor")
                || mime.toLowerCase().equals("application/java-archive"))) {
            return true;
        }
        return false;
    }

    public static String fixJarName(String name) {
        if (Platform.renamesJarFiles() && isJarOrJad(name)) {
            try {
                name = name.replace('.', '_');
            } catch (Exception e) {
            }
            return name;
        }
        return name;
    }

    public final void applyDefaultMode() {
        openProgressPage(2, 0);
    }

    private void buildSaveForm(BrowserWindow parent, byte[] title, byte[] fileName, String action, boolean withNote) {
        BrowserWindow formWindow = new BrowserWindow(this);
        PageView formView = PageView.createDefault();
        PageView.prepare();
        formView.editable = true;
        formView.setType(7);
        formWindow.selectPage(formView);
        try {
            parent.setChild(formWindow);
        } catch (Exception e) {
        }
        PageView pageView = formView;
        try {
            pageView.url = action;
            pageView.beginContent();
            pageView.beginBlock();
            pageView.setTitleBytes(title);
            pageView.addText(Strings.get(483));
            byte[] nameKey = ByteUtil.toBytes("dwfn");
            int height = ByteUtil.fontHeight(fontId) + 4;
            pageView.addInput(0, nameKey, null, fileName, contentWidth, height, 1024, 1, 0, false, false, false, false);
            pageView.addText(Strings.get(485));
            int form = pageView.addForm(ByteUtil.toBytes(action), 1, 0, null);
            byte[] urlKey = ByteUtil.toBytes("dwurl");
            String path;
            if (action.equals("ext:pagesave")) {
                path = DownloadStore.savedPagesPath;
            } else {
                path = DownloadStore.downloadPath;
            }
            byte[] pathBytes = ByteUtil.toBytes(path == "/" ? Strings.get(486) : path);
            pageView.addField(form, urlKey, urlKey, pathBytes, pathBytes, null, -1, contentWidth, height, 2, 0);
            pageView.addButton(form, "down", new String(title, "UTF-8"), fontId);
            TextStyle listStyle = new TextStyle();
            listStyle.set(4, 16711680, (byte) 17);
            pageView.applyStyle(listStyle);
            pageView.newLine();
            pageView.newLine();
            pageView.addText(StringUtil.concat("  ", Strings.get(506)));
            pageView.newLine();
            // withNote adds one extra note line.
            if (withNote) {
                pageView.applyStyle(listStyle);
                pageView.addText(StringUtil.concat(Strings.get(493), Strings.get(494)));
                pageView.newLine();
            }
            pageView.applyStyle(listStyle);
            pageView.addText(Strings.get(510));
            pageView.newLine();
            pageView.applyStyle(listStyle);
            pageView.addText(Strings.get(507));
            pageView.newLine();
            pageView.applyStyle(listStyle);
            pageView.addText(Strings.get(508));
            pageView.newLine();
            pageView.applyStyle(listStyle);
            pageView.addText(Strings.get(509));
            pageView.newLine();
            pageView.endForm();
            pageView.finish();
        } catch (Exception e2) {
        }
        formWindow.setCommands(null, this.footerLabel);
        requestRepaint(4030);
    }

    public final void saveCurrentPage(PageView pageView) {
        if (pageView.url.equals("ext:pagesave")) {
            openProgressPage(1, 1);
            return;
        }
        openProgressPage(1, 0);
    }

    private final void handleDwSave(PageView pageView) {
        if (getActivePage().getCurrentPage().url == "ext:dwsave") {
            try {
                // the fields handleDownloadCommand kept on the window the save form was opened over
                if (downloadFiles(getActivePage().parent.userData, pageView)) {
                    // the form's window closes: the manager opens in the window under it
                    getActivePage().destroy();
                    showMainScreen();
                    showHistoryScreen(2);
                    DownloadStore.instance.refresh();
                }
                return;
            } catch (Exception e) {
                if (e.toString().trim().equals("java.lang.Exception: exist")) {
                    showPage(Strings.get(490), (Displayable) null);
                    return;
                }
                showErrorMenu();
                return;
            }
        }
    }

    public final void showErrorMenu() {
        getActivePage().showDialogText(new String[]{Strings.get(488), Strings.get(489)}, 1, Strings.get(491));
        requestRepaint(4030);
    }

    private boolean downloadFiles(Object data, PageView page) {
        if (DownloadStore.instance == null) {
            return false;
        } else {
            this.applyMode(1);
            String[] singleFile;
            if (data instanceof String[]) {
                if (page != null) {
                    String[][] pairs = page.config.getPairs();
                    String dwfn = PageFactory.findField(pairs[0], pairs[1], "dwfn");
                    data = setRefererAt(dwfn, data);
                }

                singleFile = (String[]) data;
                DownloadStore.queueFiles(singleFile, DownloadStore.downloadPath);
                return true;
            } else if (!(data instanceof String[][]) || page == null) {
                return false;
            } else {
                String[][] groups = page.config.getPairs();
                boolean foundGroup = false;
                Exception savedException = null;

                for (int i = 0; i < ((String[][]) data).length; ++i) {
                    try {
                        String groupKey = StringUtil.concat("file", "" + i);
                        if (!PageFactory.findField(groups[0], groups[1], groupKey).equals("")) {
                            singleFile = ((String[][]) data)[i];
                            DownloadStore.queueFiles(singleFile, DownloadStore.downloadPath);
                            foundGroup = true;
                        }
                    } catch (Exception e) {
                        // only the first failure is reported
                        if (savedException == null) {
                            savedException = e;
                        }
                    }
                }

                if (savedException != null) {
                    if (savedException.toString().trim().equals("java.lang.Exception: exist")) {
                        String msg = Strings.get(372);
                        this.showPage(msg, (Displayable) null);
                    } else {
                        this.showErrorMenu();
                    }
                } else if (!foundGroup) {
                    String msg = Strings.get(373);
                    this.showPage(msg, (Displayable) null);
                }

                return foundGroup;
            }
        }
    }

    private static Object setRefererAt(String referer, Object data) {
        Object result = data;
        if (referer != null && referer.length() > 0) {
            String[] arr = (String[]) data;
            if (arr.length < 3) {
                return result;
            } else {
                try {
                    Object value = arr[3];
                    if (value != referer) {
                        arr[3] = referer;
                    }
                } catch (Exception e) {
                }

                return data;
            }
        } else {
            return result;
        }
    }

    public final void clearState() {
        this.getActivePage().destroy();
        this.requestRepaint(4030);
        if (this.getCurrentPage() != null) {
            this.getCurrentPage().userData = null;
            this.getCurrentPage().data = null;
        }

        Platform.terminate();
    }

    private final void saveDownload(PageView page) {
        String[][] pairs = page.config.getPairs();
        String dwfn = PageFactory.findField(pairs[0], pairs[1], "dwfn");
        (new DownloadStore(this)).save(DownloadStore.downloadPath, dwfn, this.getCurrentPage().data);
    }

    private final void showUrlBox() {
        Platform platform = Platform.getInstance();
        int maxSize = platform.getInt(512);
        TextBox textBox;
        (textBox = new TextBox(Strings.get(530), "", maxSize, TextField.URL)).addCommand(this.downloadUrlCommand);
        textBox.addCommand(this.screenCancelCommand);
        textBox.addCommand(this.saveCommand);
        textBox.addCommand(this.editCommand);
        textBox.addCommand(this.cancelCommand);
        textBox.setCommandListener(this);
        this.display.setCurrent(textBox);
    }

    private void startDownload(BrowserWindow fallbackWindow, String[] fields) {
        try {
            BrowserWindow target = fallbackWindow != null ? fallbackWindow : this.getActivePage();
            String[] normalized = new String[7];
            System.arraycopy(fields, 0, normalized, 0, fields.length);
            String[] urlPair = UrlUtil.build(normalized[0], normalized[1], normalized[2], normalized[3], normalized[4], normalized[5], normalized[6]);
            PageView view = PageView.create();
            PageView.reset();
            this.writeDownloadPage(view, urlPair, (byte) 0);
            target.pushPage(view);
            this.requestRepaint(4030);
        } catch (Exception e) {
        }
    }

    private void writeDownloadPage(PageView view, String[] fields, byte mode) {
        try {
            String fileName = fields[3];
            view.beginBlock();
            view.beginRow();
            view.addHeading(Strings.get(85));
            view.addText(" ");
            TextStyle style;
            (style = new TextStyle()).set(10, 38, (byte) 16);
            view.addStyle(style);
            view.addText(StringUtil.concat(Strings.get(99), ": "));
            view.addText(fileName);
            view.endLine();
            String label;
            short downloadType;
            // The base type is 3 when UrlSafeManager.isTrusted(fields[0]) or isUnsafeUrl(fields[5]) holds,
            // otherwise 5. Adding a download link ORs in 8 or 32, giving 11, 35, 13 or 37.
            if (UrlSafeManager.isTrusted(fields[0]) || isUnsafeUrl(fields[5])) {
                label = Strings.get(100);
                downloadType = 3;
            } else {
                label = Strings.get(101);
                downloadType = 5;
            }

            view.addText("  ");
            String script;
            if (!UrlSafeManager.isTrusted(fields[0]) && !isUnsafeUrl(fields[5]) || !Platform.supportsWap()) {
                script = StringUtil.concatAll("ext:dwbywap:", "||", fields[0]);
                view.addLink(script);
                view.addText(label);
                view.endLink();
            } else {
                script = StringUtil.concatAll("ext:dwbywap:", "||", fields[0]);
                view.addLink(script);
                view.addText(StringUtil.concat(label, Strings.get(111)));
                view.endLink();
            }

            view.endLine();
            String text;

            if (Platform.hasDownload()) {
                text = Strings.get(102);
                view.addText("  ");
                if (!Platform.supportsWap() || !UrlSafeManager.isTrusted(fields[0]) && !isUnsafeUrl(fields[5])) {
                    script = joinFields("ext:add_dl/", fields);
                    view.addLink(script);
                    view.addText(text);
                    view.endLink();
                    downloadType |= 8;
                } else {
                    downloadType |= 32;
                    script = joinFields("ext:add_dl/", fields);
                    view.addLink(script);
                    view.addText(StringUtil.concat(text, Strings.get(112)));
                    view.endLink();
                }

                view.endLine();
            }

            if (mode == 0) {
                text = Strings.get(103);
                view.addText("  ");
                view.addLink("ext:back");
                view.addText(text);
                view.endLink();
            }

            this.getMenu();
            UrlSafeManager.addStatusLines(view, downloadType);
            view.endDocument();
            view.commit();
        } catch (Exception e) {
        }

    }

    // Encodes every field and joins them with "||" after the prefix.
    private static String joinFields(String prefix, String[] fields) {
        if (fields == null) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer((fields.length << 1) + 1);
            buffer.append(prefix);

            for (int i = 0; i < fields.length; ++i) {
                buffer.append(StringUtil.encode(fields[i])).append(i == fields.length - 1 ? "" : "||");
            }

            return buffer.toString();
        }
    }

    /**
     * The prefix is removed by length only, so the caller must already have matched "ext:add_dl/".
     * The rest is split on "||", the separator joinFields writes, and each field decoded.
     */
    private static String[] splitAddDlParams(String url) {
        String payload = url.substring("ext:add_dl/".length());
        String[] fields = StringUtil.split(payload, "||", true);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = UrlUtil.decode(fields[i], null);
        }
        return fields;
    }

    private void handleUcDownloadUrl(BrowserWindow fallbackWindow, String url) {
        if (!StringUtil.isEmpty(url)) {
            String payload = null;

            try {
                payload = url.substring("ext:uc_dw:".length());
            } catch (Exception e) {
            }

            if (!StringUtil.isEmpty(payload)) {
                String[] fields;
                if ((fields = parseDownloadFields(payload)) != null) {
                    this.startDownload(fallbackWindow, fields);
                }

            }
        }
    }

    private static String[] parseDownloadFields(String payload) {
        String[] fields = new String[6];
        String[] segments;
        if (StringUtil.isEmpty((segments = StringUtil.split(payload, "|", true))[0])) {
            return null;
        } else {
            int count = segments.length;

            // at most the first four segments are taken
            for (int i = 0; 4 >= count && i < count || 4 < count && i < 4; ++i) {
                fields[i] = segments[i];
            }

            String temp = fields[3];
            fields[3] = fields[1];
            fields[1] = temp;
            return fields;
        }
    }

    private void handleBatchDownloadUrl(BrowserWindow fallbackWindow, String url) {
        if (!StringUtil.isEmpty(url)) {
            String payload = null;
            String[] items;

            try {
                payload = url.substring("ext:uc_dw_batch:".length());
            } catch (Exception e) {
            }

            if (!StringUtil.isEmpty(payload)) {
                if ((items = StringUtil.split(payload, "^", true)) == null) {
                    return;
                }

                Vector parsed = new Vector();

                for (int i = 0; i < items.length; ++i) {
                    String[] fields;
                    if ((fields = parseDownloadFields(items[i])) != null) {
                        parsed.addElement(fields);
                    }
                }

                String[][] urls = new String[parsed.size()][];
                boolean hasNetdisk = false;

                for (int i = 0; i < parsed.size(); ++i) {
                    urls[i] = (String[]) parsed.elementAt(i);
                    if (urls[i][2] == null && urls[i][3] == null) {
                        urls[i] = UrlUtil.pair(urls[i][0], urls[i][1]);
                    }

                    if (urls[i].length > 3 && StringUtil.isNotEmpty(urls[i][3])) {
                        String netdisk;
                        if (!(netdisk = saveDirOf(urls[i][3])).equals(urls[i][3])) {
                            urls[i][3] = netdisk;
                            hasNetdisk = true;
                        }
                    }
                }

                this.writeDownloadList(fallbackWindow, Strings.get(482), "ext:dwsave", hasNetdisk, urls);
            }
        }
    }

    private void writeDownloadList(BrowserWindow fallbackWindow, String title, String actionUrl, boolean hasNetdisk, Object data) {
        try {
            BrowserWindow window = new BrowserWindow(this);
            PageView view = PageView.create();
            PageView.reset();
            view.modal = true;
            view.setPageType(7);
            window.pushPage(view);

            try {
                fallbackWindow.setChild(window);
            } catch (Exception e) {
            }

            view.addHeading(title);
            view.setAction(actionUrl);
            if (data instanceof String[][]) {
                fallbackWindow.userData = data;
                view.beginBlock();
                view.beginRow();
                int inputHeight = ByteUtil.inputTextHeight(fontId) + 4;
                byte[] formUrl = ByteUtil.toBytes(actionUrl);
                int formId = view.addForm(formUrl, 1, 0, null);
                view.addText(Strings.get(485));
                byte[] dwurl = ByteUtil.toBytes("dwurl");
                String saveDir = DownloadStore.downloadPath;
                byte[] dwurlName = ByteUtil.toBytes(saveDir == "/" ? Strings.get(486) : saveDir);
                view.addInput(formId, dwurl, dwurl, dwurlName, dwurlName, null, -1, contentWidth, inputHeight, 2, 0);
                view.endLine();
                view.addText(StringUtil.concat(Strings.get(41), ":"));
                view.endLine();

                TextStyle red;
                for (int i = 0; i < ((String[][]) data).length; ++i) {
                    String fileKey = StringUtil.concat("file", "" + i);
                    view.addCheckboxField(formId, fileKey, fileKey, fileKey);
                    view.addText(((String[][]) data)[i][3]);
                    view.endLine();
                }

                view.addButton(formId, "down", title, fontId);
                (red = new TextStyle()).set(4, 16711680, (byte) 17);
                view.addStyle(red);
                view.endLine();
                view.endLine();
                view.endLine();
                view.addText(StringUtil.concat("  ", Strings.get(506)));
                view.endLine();
                if (hasNetdisk) {
                    view.addStyle(red);
                    view.addText(StringUtil.concat(Strings.get(493), Strings.get(494)));
                    view.endLine();
                }

                view.addStyle(red);
                view.addText(Strings.get(510));
                view.endLine();
                view.endDocument();
                view.commit();
            }

            window.setCommands(null, this.footerLabel);
            this.requestRepaint(4030);
        } catch (Exception e) {
        }

    }

    public final void handleDownloadCommand(BrowserWindow window, String[] urls, byte mode) {
        switch (mode) {
            case 0:
                BrowserWindow target = window;
                BrowserScreen self = this;
                String[] effectiveUrls = urls;
                boolean hasNetdisk = false;

                try {
                    if (effectiveUrls[2] == null && effectiveUrls[3] == null) {
                        effectiveUrls = UrlUtil.pair(effectiveUrls[0], effectiveUrls[1]);
                    }
                } catch (Exception e) {
                }

                target.userData = effectiveUrls;
                byte[] title = ByteUtil.toBytes(Strings.get(482));
                String savePath;
                if (target.userData != null && target.userData instanceof String[]) {
                    String[] dataArr = (String[]) target.userData;
                    if (dataArr.length > 3 && dataArr[3] != null && dataArr[3].length() > 0) {
                        savePath = saveDirOf(dataArr[3]);
                        if (!savePath.equals(dataArr[3])) {
                            hasNetdisk = true;
                        }
                    } else {
                        savePath = Strings.get(484);
                    }
                } else {
                    savePath = Strings.get(484);
                }

                byte[] desc = ByteUtil.toBytes(savePath);
                self.buildSaveForm(target, title, desc, "ext:dwsave", hasNetdisk);
                return;
            case 1:
                this.handleExternal(urls[0]);
                break;
            default:
                break;
        }

    }

    private final void downloadCurrentImage() {
        BrowserWindow window;
        if ((window = this.getActivePage()) == null) {
            return;
        }
        PageView page;
        if ((page = window.getActivePage()) == null) {
            return;
        }
        int position;
        if ((position = page.focusIndex) != -1 && page.url != null && !UrlUtil.isLocal(page.url)) {
            byte[] bytes;
            if (!PageView.isImageKind((bytes = PageView.getRecord(page.focusNode, position))[0]) && bytes[0] != 14) {
                return;
            }

            Vector keys = new Vector();
            Vector values = new Vector();
            keys.addElement("command");
            values.addElement("saveto");
            keys.addElement("page_url");
            values.addElement(page.url);
            String linkUrl = page.linkUrl();
            if (PageView.isImageKind(((byte[]) ((Object[]) page.getFocusRects(page.focusNode, page.focusIndex).elementAt(0))[0])[0])) {
                String imgUrl;
                if ((imgUrl = page.getImageUrl()) == null || imgUrl.length() <= 4) {
                    imgUrl = page.linkUrl();
                }

                if (imgUrl != null) {
                    keys.addElement("img_url");
                    values.addElement(imgUrl);
                }
            } else if (linkUrl != null) {
                if (UrlUtil.isLocal(linkUrl)) {
                    keys.removeAllElements();
                    values.removeAllElements();
                    return;
                }

                keys.addElement("link_url");
                values.addElement(linkUrl);
            }

            String[] keyArray = new String[keys.size()];
            String[] valueArray = new String[values.size()];
            keys.copyInto(keyArray);
            values.copyInto(valueArray);
            this.startRequest(PageFactory.buildRequest(keyArray, valueArray), PageFactory.buildContext(window, 0, PageFactory.newPage(0)));
        }
    }

    private final void downloadByNetdisk(String url, BrowserWindow window) {
        String params = url.substring(url.indexOf("ext:dl_by_netdisk:") + "ext:dl_by_netdisk:".length());
        String[] fields = StringUtil.split(params, "|", true);
        this.startRequest(PageFactory.buildRequest(new String[]{"wap_direct", "command", "link_url", "page_url", "link_cookie"}, new String[]{"", "uclx", fields[0], fields[3], null}), PageFactory.buildContext(window, 0, PageFactory.newPage(0)));
    }

    private final void downloadCurrentLink() {
        BrowserWindow window;
        PageView page;
        if ((window = this.getActivePage()) != null && (page = window.getActivePage()) != null) {
            byte[] bytes = PageView.getRecord(page.focusNode, page.focusIndex);
            String imageUrl;
            if (!PageView.isImageKind(bytes[0]) && bytes[0] != 14) {
                return;
            }

            if (PageView.isImageKind(((byte[]) ((Object[]) page.getFocusRects(page.focusNode, page.focusIndex).elementAt(0))[0])[0])) {
                if ((imageUrl = page.getImageUrl()) == null || imageUrl.length() <= 4) {
                    imageUrl = page.linkUrl();
                }
            } else {
                imageUrl = page.linkUrl();
            }

            if (!UrlUtil.isLocal(imageUrl)) {
                if (page.hasExtras()) {
                    this.startDownload(window, new String[]{imageUrl, page.url, null, null, null, null});
                    return;
                }

                String pageUrl = page.url;
                if (imageUrl != null) {
                    String[] paramKeys = new String[]{"command", "url", "ref"};
                    String referer = pageUrl == null ? "" : pageUrl;
                    String[] paramValues = new String[]{"download", imageUrl, referer};
                    Object[] params = PageFactory.buildRequest(paramKeys, paramValues);
                    PageView downloadPage = PageFactory.newPage(0);
                    this.startRequest(params, PageFactory.buildContext(this.getActivePage(), 0, downloadPage));
                }
            }
        }
    }

    private void applyMode(int mode) {
        if (mode == 2) {
            this.showPage(Strings.get(495), this);
        } else {
            // Once downloadMode is 0 it stays 0, and the store is not refreshed again.
            if (this.downloadMode != (byte) 0) {
                this.downloadMode = (byte) mode;
                DownloadStore.modeFlag = 1;
                DownloadStore.instance.refresh();
            }

            if (mode == 0) {
                this.loadUrlInMode("ext:lp:lp_dw_manager", 0);
            }

            this.requestRepaint(4030);
        }
    }

    private void openProgressPage(int mode, int selection) {
        BrowserWindow window = new BrowserWindow(this, (byte) 7);
        this.addPage(window);
        PageView template = PageView.create();
        FileBrowser browser;
        (browser = new FileBrowser(this, window, mode, selection)).reload(template);
        window.setMenu(browser);
    }

    private void switchTheme() {
        byte layoutMode = SettingsStore.colorScheme;
        byte mode = layoutMode == 0 ? SettingsStore.layoutMode : 0;
        SettingsStore.colorScheme = mode;
        SettingsStore.saveAfterReset();
        int[] themeNames = new int[]{144, 145, 146, 147, 148};
        layoutMode = SettingsStore.colorScheme;
        if (layoutMode == 0) {
            layoutMode = 0;
        } else {
            layoutMode = SettingsStore.layoutMode;
        }

        String text = Strings.get(themeNames[layoutMode]);
        this.showPage(text, (Displayable) null);
    }

    private void reloadResources() {
        ByteUtil.flush();
        this.initDisplayMode();
        this.updateLayout();
    }

    public void exitApp() {
        this.destroyed = true;
        try {
            saveAll(true);
        } catch (Exception e) {
        } finally {
            this.webClient.notifyDestroyed();
        }

    }

    public final void saveOnPause() {
        if (!this.destroyed) {
            saveAll(false);
        }

    }

    public static void saveAll(boolean force) {
        saveStore(force);
        SettingsStore.saveState();
        SettingsStore.saveHistory();
        PageHistory.getInstance().save();
        Housekeeper.cleanup();
    }

    public static void saveStore(boolean force) {
        if (DownloadStore.instance != null) {
            DownloadStore.setAllPaused(DownloadStore.pendingValue, force);
        }

    }

    public int paintFlags = 0;

    /** Adds paint flags for the next frame and asks for a repaint. */
    public final void requestRepaint(int flags) {
        this.paintFlags |= flags;
        this.repaint();
    }

    /** Repaints after a handled key or command. */
    public final void updateScreen() {
        this.repaint();
    }

    /** Forgets the visited pages. */
    public final void clearHistory() {
        SettingsStore.visitedPages.removeAllElements();
    }

    /** A page taken from those kept aside is shown: its window paints it. */
    public final void handleLinkPage(PageView page, String url) {
        if (page.ownerWindow != null) {
            page.ownerWindow.repaintContent();
        }
    }

    /** A download address given that may not be requested (see UrlUtil.isValid); none given is not. */
    public final boolean isUnsafeUrl(String url) {
        return url != null && !UrlUtil.isValid(url);
    }

    /** The name a file is saved under: characters a file name can't hold become '_'. */
    public final String saveDirOf(String path) {
        StringBuffer name = new StringBuffer(path);
        for (int i = 0; i < name.length(); i++) {
            if ("\\/:*?\"<>|".indexOf(name.charAt(i)) >= 0) {
                name.setCharAt(i, '_');
            }
        }
        return name.toString();
    }

    /** Shows a start-page list: kind 2 the download manager. */
    public final void showHistoryScreen(int kind) {
        if (kind == 2) {
            loadUrlInMode("ext:lp:lp_dw_manager", 0);
        }
    }

    public static void writeNavMenu(PageView view) {
        try {
            view.setAction("ext:lp:lp_navi");
            PageHistory.getInstance().load();
            PageHistory.getInstance().writeNavList(view);
            view.setStyle(14);
            view.align = 2;
            view.beginBlock();
            view.addLink("ext:lp:lp_history");
            view.addText(Strings.get(300));
            view.endLink();
            view.endLine();
            view.addLink("ext:lp:lp_help");
            view.addText(Strings.get(2));
            view.endLink();
            view.commit();
        } catch (Exception e) {
        }

    }

    private static PageView createMsgPage() {
        PageView template = PageView.create();
        PageView.reset();
        template.flags |= 1;
        template.flags |= 2;
        template.flags |= 4;
        template.setStyle(7);
        template.setWidth(screenWidth);
        template.setHint(screenWidth, 0);
        template.setAction("ext:msg");
        template.setBackgroundColor(SettingsStore.themeColors[149]);
        template.beginBlock();
        template.beginSection();
        template.endSection();
        TextStyle style;
        (style = new TextStyle()).set(42, 100000, (byte) 1);
        style.set(38, 5000, (byte) 9);
        style.set(40, 5000, (byte) 9);
        style.set(41, 8000, (byte) 9);
        style.set(39, 8000, (byte) 9);
        template.addStyle(style);
        template.beginPanel();
        return template;
    }

    private static void writeTimeFooter(PageView view) {
        view.closeRow();
        int panelHeight = maxDialogHeight - dialogTitleHeight;
        if (view.width > 256) {
            // The panel height is scaled to a 256-wide page. Example: 600 at width 320 gives
            // 600*256/320 = 480, minus 5 is 475, and the style gets 475000. At width 256 or less,
            // 600 just becomes 595. Values above 2147483 overflow the int product.
            panelHeight = (panelHeight << 8) / view.width;
            panelHeight -= 5;
        } else {
            panelHeight -= 5;
        }

        TextStyle style;
        (style = new TextStyle()).set(43, panelHeight * 1000, (byte) 9);
        view.addStyle(style);
        view.beginPanel();
        view.closeRow();
        view.closeRow();
        view.closeRow();
        view.commit();
    }

    public static PageView createListPage(String[] rows, String title) {
        PageView template;
        (template = createMsgPage()).addHeading(title == null ? Strings.get(61) : title);
        TextStyle style;
        (style = new TextStyle()).set(4, SettingsStore.themeColors[150], (byte) 17);
        if (rows != null) {
            for (int i = 0; i < rows.length; ++i) {
                template.addStyle(style);
                template.addText(rows[i]);
                template.endLine();
            }
        }

        writeTimeFooter(template);
        return template;
    }

    private static void writeLinkRow(PageView view, String label, String status, int color) {
        String safeLabel = label == null ? " " : label;
        TextStyle style;
        (style = new TextStyle()).set(4, color, (byte) 17);
        view.addStyle(style);
        view.addText(safeLabel);
        view.addStyle(style);
        view.addText(status);
        view.addLink("ext:cp:" + status);
        view.addStyle(style);
        view.addText(Strings.get(286));
        view.endLink();
        view.endLine();
    }

    private static void writeLabelRow(PageView view, String label, String value, int color) {
        String safeLabel = label == null ? " " : label;
        String safeValue = value == null ? " " : value;
        TextStyle style;
        (style = new TextStyle()).set(4, color, (byte) 17);
        view.addStyle(style);
        view.addText(safeLabel);
        view.addStyle(style);
        view.addText(safeValue);
        view.endLine();
    }

    private final void sendSms(String number, String body, String returnUrl) {
        try {
            BrowserWindow window = this.getActivePage();
            PageView sendPage = PageView.create();
            PageView.reset();
            sendPage.setAction("ext:sms");
            sendPage.beginBlock();
            sendPage.beginRow();
            sendPage.addHeading(Strings.get(60));
            byte[] action = ByteUtil.toBytes("ext:sms");
            int formId = sendPage.addForm(action, 0, 0, null);
            sendPage.addText(Strings.get(56));
            sendPage.endLine();
            sendPage.addTextField(formId, "ext:num", number, fontId, 1, 25, 1, 4);
            sendPage.addText(Strings.get(57));
            sendPage.endLine();
            sendPage.addTextField(formId, "txt", body, fontId, 4, 1024, 2, 1);
            if (StringUtil.isNotEmpty(returnUrl)) {
                sendPage.addHidden(ByteUtil.toBytes("url"), null, ByteUtil.toBytes(returnUrl), formId);
            }

            sendPage.addButton(formId, "send", Strings.get(58), fontId);
            sendPage.endLine();
            sendPage.addText(Strings.get(61));
            sendPage.endLine();
            sendPage.addText(Strings.get(121));
            sendPage.endDocument();
            sendPage.commit();
            window.pushPage(sendPage);
            window.setCommands(this.cmdPrimary, null);
            this.requestRepaint(4030);
        } catch (Exception e) {
        }

    }
    public static String platformName = "java";
    public static String extraText = "";
    public static boolean active = true;

    private final void buildSettingsMenu(PageView menu) {
        try {
            menu.clear();

            byte[]    key;
            int       topLabelHeight = ByteUtil.topLabelHeight(menu.font);
            topLabelHeight += 4;
            final int optionWidth = menu.width - 6;

            menu.beginPage();
            menu.setTitle(Strings.get(212));
            getMenu();
            UrlSafeManager.addSectionHeading(menu, Strings.get(277));

            menu.beginLink("ext:manager_theme");
            menu.addText(Strings.get(411));
            menu.endLink();
            menu.newLine();

            menu.addText(Strings.get(301));
            menu.newLine();

            String textSizeLabels[] = {Strings.get(302), Strings.get(303)};
            menu.beginSelect(0, key = ByteUtil.toBytes("33"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < textSizeLabels.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(textSizeLabels[i]), String.valueOf(i).getBytes(), SettingsStore.textSize == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.addText(Strings.get(193));
            menu.newLine();

            String launchModeLabels[] = {Strings.get(194), Strings.get(195), Strings.get(196)};
            menu.beginSelect(0, key = ByteUtil.toBytes("1"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < launchModeLabels.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(launchModeLabels[i]), String.valueOf(i).getBytes(), SettingsStore.launchMode == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.addText(Strings.get(206));
            menu.newLine();

            String cacheModeLabels[] = {Strings.get(215), "8K", "15K", "25K", "50K", "100K", "200K", "Handler Segment"};
            menu.beginSelect(0, key = ByteUtil.toBytes("2"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < cacheModeLabels.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(cacheModeLabels[i]), String.valueOf(i).getBytes(), SettingsStore.cacheMode == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.addText(Strings.get(197));
            menu.newLine();

            String colorSchemeLabels[] = {Strings.get(198), Strings.get(199), Strings.get(200), Strings.get(201), Strings.get(202)};
            menu.beginSelect(0, key = ByteUtil.toBytes("3"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < colorSchemeLabels.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(colorSchemeLabels[i]), String.valueOf(i).getBytes(), SettingsStore.colorScheme == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.addCheckbox(0, key = ByteUtil.toBytes("6"), key, key, 18, 18, SettingsStore.allowScript, false, false, false);
            menu.addText(Strings.get(211));
            menu.newLine();

            menu.addCheckbox(0, key = ByteUtil.toBytes("7"), key, key, 18, 18, SettingsStore.backgroundMode == 1, false, false, false);
            menu.addText(Strings.get(219));
            menu.newLine();

            if (PageHistory.getInstance().isWide()) {
                menu.addText(Strings.get(234));
                menu.newLine();
                String[] proxyType = {Strings.get(235), Strings.get(236)};
                menu.beginSelect(0, key = ByteUtil.toBytes("10"), key, optionWidth, topLabelHeight, false, false, false);
                for (int i = 0; i < 2; i++) {
                    menu.addOption(0, ByteUtil.toBytes(proxyType[i]), String.valueOf(i + 1).getBytes(), SettingsStore.speedDialRows == (i + 1));
                }
                menu.endSelect(0);
                menu.newLine();
            }

            menu.addText(Strings.get(414));
            menu.newLine();
            String capabilityModeLabels[] = {Strings.get(416), Strings.get(415),};
            menu.beginSelect(0, key = ByteUtil.toBytes("34"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < capabilityModeLabels.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(capabilityModeLabels[i]), String.valueOf(i).getBytes(), Capabilities.getMode() == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.endSection();
            getMenu();
            UrlSafeManager.addSectionHeading(menu, Strings.get(278));

            menu.addText(Strings.get(214));
            menu.newLine();
            final String refreshRates[] = {"", "Mobile", "Desktop", "Handler UA"};
            menu.beginSelect(0, key = ByteUtil.toBytes("14"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 1; i < refreshRates.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(refreshRates[i]), String.valueOf(i).getBytes(),  SettingsStore.refreshRate == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.addCheckbox(0, key = ByteUtil.toBytes("15"), key, key, 18, 18, SettingsStore.scrollMode != 0, false, false, false);
            menu.addText(Strings.get(217));
            menu.newLine();

            menu.addInput(0, key = ByteUtil.toBytes("16"), key, ByteUtil.toBytes(StringUtil.isEmpty(SettingsStore.homePage) ? Strings.get(239) : SettingsStore.homePage), null, optionWidth, topLabelHeight, 64, 1, 1, 0);
            menu.addText(Strings.get(240));
            menu.newLine();

            TextStyle ts = new TextStyle();
            ts.set(4, 0xff0000, (byte) 17);
            menu.setStyle(ts);
            menu.addText(Strings.get(241));
            menu.newLine();

            menu.addText(Strings.get(242));
            menu.newLine();
            menu.addInput(0, key = ByteUtil.toBytes("17"), key, ByteUtil.toBytes(StringUtil.isEmpty(SettingsStore.lastUrl) ? Strings.get(243) : SettingsStore.lastUrl), null, optionWidth, topLabelHeight*3, 1024, 2, 1, 0);
            menu.addText(Strings.get(244));
            menu.newLine();

            menu.setStyle(ts);
            menu.addText(Strings.get(245));
            menu.newLine();


            if (Platform.supportsImageLimit()) {
                menu.addText(Strings.get(207));
                menu.newLine();
                final String picMode[] = {"10K", "50K", "100K", "300K", "600K", "1M", "2M", "5M", "Handler Block"};
                byte picc = (SettingsStore.imageLevel) % picMode.length == SettingsStore.imageLevel ? (SettingsStore.imageLevel) : 1;
                menu.beginSelect(0, key = ByteUtil.toBytes("18"), key, optionWidth, topLabelHeight, false, false, false);
                for (int i = 0; i < picMode.length; i++) {
                    menu.addOption(0, ByteUtil.toBytes(picMode[i]), String.valueOf(i).getBytes(), picc == i);
                }
                menu.endSelect(0);
                menu.newLine();
            }

            menu.addCheckbox(0, key = ByteUtil.toBytes("20"), key, key, 18, 18, SettingsStore.fontStyle == 1, false, false, false);
            menu.addText(Strings.get(216));
            menu.newLine();

            menu.endSection();
            getMenu();
            UrlSafeManager.addSectionHeading(menu, Strings.get(279));

            menu.addCheckbox(0, key = ByteUtil.toBytes("21"), key, key, 18, 18, SettingsStore.isFullScreen(), false, false, false);
            menu.addText(Strings.get(208));
            menu.newLine();

            menu.addCheckbox(0, key = ByteUtil.toBytes("22"), key, key, 18, 18, SettingsStore.isLargeFont(), false, false, false);
            menu.addText(Strings.get(209));
            menu.newLine();

            menu.addCheckbox(0, key = ByteUtil.toBytes("24"), key, key, 18, 18, SettingsStore.autoLoad, false, false, false);
            menu.addText(Strings.get(210));
            menu.newLine();

            if (Platform.supportsWrapText()) {
                menu.addCheckbox(0, key = ByteUtil.toBytes("26"), key, key, 18, 18, SettingsStore.wrapText, false, false, false);
                menu.addText(Strings.get(218));
                menu.newLine();
            }

            menu.endSection();

            getMenu();
            UrlSafeManager.addSectionHeading(menu, Strings.get(220));
            menu.newLine();

            menu.addText(Strings.get(221));
            menu.newLine();
            final String pagesDesc[] = {Strings.get(222), Strings.get(223), Strings.get(224)}; 
            menu.beginSelect(0, key = ByteUtil.toBytes("28"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < pagesDesc.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(pagesDesc[i]), String.valueOf(i).getBytes(), SettingsStore.tabIndex == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.addCheckbox(0, key = ByteUtil.toBytes("31"), key, key, 18, 18, SettingsStore.preloadPages, false, false, false);
            menu.addText(Strings.get(233));
            menu.newLine();

            menu.endSection();

            getMenu();
            UrlSafeManager.addSectionHeading(menu, Strings.get(225));
            TextStyle styleAPI = new TextStyle();
            styleAPI.set(4, 0xff0000, (byte) 17);
            menu.setStyle(styleAPI);
            menu.addText(Strings.get(226));
            menu.newLine();

            menu.beginSelect(0, key = ByteUtil.toBytes("35"), key, optionWidth, topLabelHeight, false, false, false);

            final String[] locales = Strings.getEncodings();
            if (locales != null) {
                for (int i = 0, length = locales.length / 3; i < length; i++) {
                    String encoding = locales[i * 3];
                    String code = locales[i * 3 + 1];
                    if (StringUtil.isNotEmpty(SettingsStore.userLanguage)) {
                        menu.addOption(0, ByteUtil.toBytes(code), encoding.getBytes(), StringUtil.equalsIgnoreCase(encoding, SettingsStore.userLanguage));
                    } else {
                        menu.addOption(0, ByteUtil.toBytes(code), encoding.getBytes(), StringUtil.equalsIgnoreCase(encoding, locale));
                    }
                }
            }
            menu.endSelect(0);
            menu.newLine();


            menu.endSection();

            menu.beginLink("ext:help_page");
            menu.addText(Strings.get(2));
            menu.endLink();
            menu.newLine();

            menu.beginLink("ext:feed_back");
            menu.addText(Strings.get(312));
            menu.endLink();
            menu.newLine();

            menu.beginLink("ext:clear_data");
            menu.addText(Strings.get(276));
            menu.endLink();
            menu.newLine();

            menu.beginLink("ext:clear_heap");
            menu.addText("Clear Heap");
            menu.endLink();
            menu.newLine();

            menu.beginLink("ext:handler_menu");
            menu.addText("Handler Menu");
            menu.endLink();
            menu.newLine();

            menu.beginLink("ext:reset_default");
            menu.addText(Strings.get(275));
            menu.endLink();
            menu.newLine();

            menu.finishPage();
        } catch (Exception ex) {
        }
    }

    /**
     * Moves the string to the front of the list, keeping at most ten entries.
     *
     * @param entry
     *            entry to add
     */
    protected static void addRecent(String entry, Vector list) {
        if (StringUtil.isEmpty(entry)) return;

        for (int i = 0, j = list.size(); i < j; i++) {
            String old = (String) list.elementAt(i);

            if (entry.equals(old)) {
                if (i == 0) {
                    return;
                }

                list.removeElementAt(i);
                break;
            }
        }

        list.insertElementAt(entry, 0);

        if (list.size() > 10) {
            list.removeElementAt(list.size() - 1);
        }
    }

    /**
     * Save page title and URL into recently list.
     *
     * @param page
     *            current page
     * @param url
     *            page URL
     */
    public static void saveHistory(PageView page, String url) {
        Vector visited = SettingsStore.visitedPages;

        url = (page != null && page.url != null) ? page.url : url;

        if (StringUtil.isEmpty(url) || url.startsWith("t:") || UrlUtil.isLocal(url)
                || url.startsWith("http://command/command=")) {
            return;
        }

        String title = null;
        try {
            title = page.getTitle();
        } catch (Exception ex) {
        }

        Bookmark bookmark = new Bookmark();
        bookmark.title = StringUtil.isEmpty(title) ? url : title;
        bookmark.url = url;
        bookmark.kind = page == null ? 0 : (byte) (((int[]) page.request[9])[0]);

        for (int i = visited.size() - 1; i >= 0; i--) {
            Bookmark old = (Bookmark) visited.elementAt(i);
            if (old != null && old.url != null && old.url.equals(bookmark.url)) visited.removeElementAt(i);
        }

        if (visited.size() < maxHistory) {
            visited.addElement(bookmark);
        } else {
            visited.removeElementAt(0);
            visited.addElement(bookmark);
        }
    }

    /**
     * Passes the URL to the platform and exits the app if the platform requires it.
     *
     * @param url
     */
    public final void handleExternal(final String url) {
        int result = tryPlatformRequest(url);

        if (result == 1) {
            if (Platform.exitAfterRequest()) {
                exitApp();
            }
            return;
        }
    }

    public final void handleUnsupported(String url) {
        final int handleMode = tryPlatformRequest(url);
        if (handleMode != 2 && ((handleMode != 1) || (!Platform.notifyAfterRequest()))) {

            return;
        }

        showPage(Strings.get(120), null);
    }

    /**
     * Frees the data cached in ByteUtil.
     */
    public static void clearCaches() {
        ByteUtil.free(ByteUtil.cachedKeys, ByteUtil.cachedData);
        ByteUtil.cachedKeys = null;
        ByteUtil.cachedData = null;
    }

    /**
     * Calls MIDlet.platformRequest
     *
     * @param url
     * @return 0 if the request went through, 1 if the MIDlet has to exit first, 2 on failure
     */
    private final int tryPlatformRequest(String url) {
        try {
            if (webClient.platformRequest(UrlMapper.map(url))) return 1;
        } catch (Throwable t) {
            return 2;
        }
        return 0;
    }

    /**
     * Switch to a new screen.
     *
     * @param title
     *            screen title
     * @param nextScreen
     *            the screen be back to. null means the current Displayable
     */
    private void showPage(String title, Displayable nextScreen) {
        nextScreen = (nextScreen != null) ? nextScreen : display.getCurrent();
        ByteUtil.showScreen(display, title, nextScreen);
    }

    public final void showAlert(String text) {

        showPage(text, null);

    }

    public final void navigateIfIdle(String text) {

        if (navBusy == 0) {
            showPage(text, null);
        }
    }

    public final void showSuccessAlert() {

        showPage(Strings.get(71), null);

    }

    public final void showFailureAlert() {
        showPage(Strings.get(73), null);
    }

    private void openCloudPage() {
        // Sends the selected text while text is being selected. Otherwise it sends the current URL, or
        // a fixed portal address when that URL is empty.
        if (InputCandidateBar.instance().isActive()) {
            sendSms(null, InputCandidateBar.instance().takeSelectedText(), null);
        } else {
            final String url = getActivePage().getActivePage().url;
            sendSms(null, new StringBuffer().append(
                    StringUtil.isEmpty(url) ? "http://wap.portal.example" : url)
                            .append(" ").append("(Skyline Web)").toString(), null);
        }
    }

    /**
     * Resets the active window and opens the start page.
     */
    public final void goToStartPage() {
        final BrowserWindow win = getActivePage();
        if (win != null) {
            if (win.isStateActive()) {
                win.reset();
            }
            // the start page is kept aside under its address, where tryLoadLink finds it
            win.putPage(createStartPage(), "ext:startpage");
        }
        // checkLpNavi runs once, and naviCheckPending is then cleared so later calls skip it.
        if (naviCheckPending == 1) {
            checkLpNavi();
            naviCheckPending = 0;
        }

        loadUrlInMode("ext:startpage", 0);
    }

    public final boolean ensureFreeMemory(int bytes) {
        boolean freed = true;
        // Runs the freeing stages only when isMemoryLow reports true. Otherwise it returns true
        // without any work.
        if (Platform.getInstance().isMemoryLow(bytes)) {
            freed = releaseMemory(bytes);
        }
        return freed;
    }

    private static boolean lockState = false;
    private static long attemptTime = 0;

    /**
     * Frees memory in escalating stages until memory is no longer low. Stage 0 parks the current
     * page in cache slot 1 and releases strings. Stage 1 offers the request to each window. Stage
     * 2 drops icons and page images. Stage 3 does nothing and ends the loop. If all four stages
     * fail, runs are locked out for eight seconds.
     */
    private boolean releaseMemory(int bytes) {
        long curTime = System.currentTimeMillis();
        // after a failed run, wait eight seconds before trying again
        if (lockState && curTime - attemptTime < 8000) {
            return false;
        }
        lockState = false;
        boolean result = false;
        int state = 0;

        while (true) {
            switch (state) {
                case 0: {
                    PageView page = null;
                    try {
                        page = getCurrentPage().getActivePage();
                    } catch (Exception e) {

                    }

                    Cache.getInstance();

                    Cache.put(1, page);

                    Cache.getInstance();

                    Cache.put(2, null);

                    Strings.release();

                    Platform.collectGarbage();
                    break;
                }
                case 1: {
                    boolean handled = false;
                    // windows ordered by their number of pages
                    int size = tabs.size();
                    int[][] order = new int[2][size];
                    for (int i = 0; i < size; i++) {
                        BrowserWindow window = (BrowserWindow) tabs.elementAt(i);
                        order[0][i] = i;
                        order[1][i] = window.pages.size();
                    }
                    int[] tabOrder = ByteUtil.sortByColumn(order)[0];

                    for (int i = 0; i < tabOrder.length; i++) {
                        BrowserWindow window = (BrowserWindow) tabs.elementAt(tabOrder[i]);

                        // The first window that reports the request handled stops the search;
                        // later windows are not asked.
                        if (window != null && (handled = window.dispatchKey(bytes, state))) {
                            break;
                        }
                    }
                    result = handled;
                    break;
                }
                case 2:
                    clearIcons();
                    PageView.images.clear();

                    Platform.collectGarbage();
                    break;
                default:
                    break;
            }

            // The check runs after every stage, including stage 3, so memory freed by the last
            // stage still counts as success. A window that handled the request also ends the run
            // with true.
            if (result || (result = !Platform.getInstance().isMemoryLow(bytes))) {
                return result;
            }

            if (state == 3) {
                break;
            }
            state++;
        }

        lockState = true;
        attemptTime = System.currentTimeMillis();
        return result;
    }

    public final boolean ensureFreeMemory() {
        return ensureFreeMemory(131072);
    }

    /**
     * Map some common keys to an alternative key on some phones.
     *
     * @param originKey
     *            real key
     * @return mapped key if available, otherwise doesn't change.
     */
    public final int mapKeyCode(int originKey) {

        if (!(Lock.getInstance().isLocked() || TextEditor.getInstance().isActive()) && (!Capabilities.isKeyMappingOn() || ((MenuScreen.isDialKey(originKey))
                && !isModeSingle() && !isPageReady(footerBar)))) {
            return Capabilities.mapKey(originKey);
        }

        if (!Lock.getInstance().isLocked() && Platform.hasQwertyKeys()) {
            switch (originKey) {
                case 112:
                    return -7;
                case 113:
                    return -6;
                default:
                    break;
            }
        }
        return originKey;
    }

    public final void hideBars() {
        if (layoutMode == 2) {
            return;
        }

        boolean repaint = false;

        if (layoutState == 4 || layoutState == 2) {
            if (WebClient.screen.tabs.size() == 1) {
                WebClient.screen.setState((byte) 0);
            } else {
                WebClient.screen.setState((byte) 8);
            }
            repaint = true;
        }

        BrowserWindow window;

        if (isPageReady(headerBar) && (window = getActivePage()).visibleFlag) {
            refreshState(false);
            repaint = true;
        }

        dirty = true;

        if (repaint) {
            requestRepaint(2);
        }
    }

    public final void showBars() {

        if (layoutMode == 2) {
            return;
        }

        boolean repaint = false;

        BrowserWindow window;

        if ((layoutState == 8 || layoutState == 0) && (window = getActivePage()).activeFlag) {
            WebClient.screen.setState((byte) 4);
            repaint = true;
        }

        if (!isPageReady(headerBar) && (window = getActivePage()).visibleFlag) {
            refreshState(true);
            repaint = true;
        }

        dirty = true;

        if (repaint) {
            requestRepaint(2);
        }
    }

    /**
     * Handle page events that pass the event capture
     */
    private void handleCommand(int command, int[] info) {
        if (!(tabs.size() >= 2 && !isModeSingle() && !isPageReady(footerBar) && !Lock.getInstance().isLocked())) {
            return;
        }

        final BrowserWindow curWindow = getActivePage();
        if (curWindow != null) {
            if (!curWindow.activeFlag) {
                return;
            }
        }

        switch (layoutState) {
            case 2:
                switch (command) {
                    case 1:
                    case 50:
                        info[0] |= 4;
                        if (paintFlags != 0) {
                            requestRepaint(4);
                        }
                        break;
                    case 2:
                    case 52:
                        selectPreviousPage();
                        info[0] |= 4;
                        requestRepaint(4030);
                        break;
                    case 5:
                    case 51:
                    case 54:
                        selectNextPage();
                        info[0] |= 4;
                        paintFlags |= 0xfbe;
                        break;
                    case 6:
                    case 56:
                        info[0] |= 2;
                        setState((byte) 4);
                        requestRepaint(4);
                        break;
                    case 8:
                    case 49:
                    case 53:
                        showWindowList();
                        info[0] |= 4;
                        requestRepaint(4030);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                if (command != 1 && command != 50) {
                    break;
                }
                if (Flags.isSet(info[0], 2)) {
                    info[0] |= 4;
                    info[0] &= ~2;
                    setState((byte) 2);
                    requestRepaint(4);
                    break;
                }
                info[0] |= 1;
                break;
            default:
                break;
        }

        updateScreen();
    }

  /**
     * Passes a key to the header bar, or shows the bars when the header bar is not shown.
     *
     * @param keyCode
     *            key pressed or fired
     * @param handled
     *            contains all return information
     */
    private void handleKeyEvent(int keyCode, int[] handled) {
        // Without a shown header bar or a visible window, a consumed key shows the bars.
        // Otherwise a visible window gets bit 1.
        if (!isPageReady(headerBar) || !(getActivePage()).visibleFlag) {
            if (Flags.isSet(handled[0], 4)) {
                showBars();
            } else if ((getActivePage()).visibleFlag) {
                handled[0] |= 1;
            }

        } else if (headerBar.handleKey(keyCode, handled)) {
            requestRepaint(256);
        }
        return;
    }

    /**
     * Set layout state
     *
     */
    public final void setState(byte state) {

        if (Lock.getInstance().isLocked()) {
            return;
        }

        if (this.layoutState == 8 || state == 8) {
            requestRepaint(130);

        }

        requestRepaint(4);

        pendingKey = layoutState;

        layoutState = state;

        dirty = true;

    }
	private Vector entries = new Vector(3);
	public MenuItem cmdPreviousPage;
	public MenuItem cmdForward;

	private void paintTabs(Graphics2 g2d) {
		final int itemCount = tabs.size();
		final int BUTTON_RANGE = footerHeight;
		final int FONT_COUNT = 4;
		
		// Width for each tab
		int tabWidth, activeWidth;

		// Total item requires
		// <activeWidth> pixels
		// [Formula: tabWidth*(n-1) + activeWidth = width]
		
		// Number of tabs
		final int hiddenCount = tabs.size();
		final int width = 10 * (screenWidth - FONT_COUNT)/(hiddenCount*10 + 3);
		if (hiddenCount == 2) {
				tabWidth = (screenWidth - FONT_COUNT) / hiddenCount;
		}
		else {
				tabWidth = width;
		}
		activeWidth = screenWidth - FONT_COUNT - tabWidth*(hiddenCount - 1);
			
		int x = 2;
		int y = barOffsets[0];
	  
		// Available drawing bounds
		final int dw = screenWidth;
		y += 2;

		final int w = screenWidth;
		final int h = barOffsets[1] - barOffsets[0];

		String title = null;
	   
		g2d.translate(0, 0);

		final int colors[] = SettingsStore.themeColors;
		g2d.save();
		g2d.beginClip();
		g2d.gc.setColor(11);
		
		// Reset the clip rect...
		g2d.gc.setClip(0, 0, w, h);
		
		// Paint the background
		g2d.gc.fillRect(0, 0, w, h);
		
		// Reset the clip rect.
		g2d.gc.setClip(0, 0, w, h);
	
		boolean showLabels = BrowserScreen.layoutMode != 1 && this.layoutState != 8;
		for (int i = 0; i < itemCount; i++) {
			final boolean active = i == this.selectedIndex;
			title = null;

			BrowserWindow window = (BrowserWindow) this.tabs.elementAt(i);
			if(window!= null) {
				PageView browser = window.getActivePage();

				if (browser != null) {
					// Get the page title
					title = browser.getTitle();
				}
			}

			String label;
			if (tabWidth <= (ByteUtil.getCharWidth(fontId) + ByteUtil.stringWidth(fontId, "...") + FONT_COUNT)) {
				label = String.valueOf(i + 1);
			} else if (StringUtil.isEmpty(title)) {
				label = Strings.get(149);
			} else {
				label = title;
			}
			final int span = (active ? activeWidth : tabWidth);
			final boolean stateActive = ((BrowserWindow)tabs.elementAt(i)).isStateActive();
			if (itemCount > 1) {
				if (active) {
					if (this.layoutState == 4 || this.layoutState == 8) {
						paintTab(g2d, x, y, label, activeWidth, footerHeight, colors, showLabels, 93);
					} else if (this.layoutState == 2) {
						paintTab(g2d, x, y, label, activeWidth, footerHeight, colors, showLabels, 79);
					}
				} else if (stateActive){
					paintTab(g2d, x, y, label, tabWidth, footerHeight, colors, showLabels, 119);
				} else {
					paintTab(g2d, x, y, label, tabWidth, footerHeight, colors, showLabels, 107);
				}
			} else {		
				final int top = barOffsets[0];
				g2d.save();
				g2d.setPaletteColor(colors[3]);
				g2d.fillRegion(0, top, dw, footerHeight - 1);
				g2d.beginClip();
				g2d.gc.setClip(1, 0, dw - 3, barOffsets[1] - barOffsets[0]);
				g2d.gc.setColor(colors[4]);
				g2d.gc.setFont(ByteUtil.getFont(fontId));
				g2d.drawText(label, 2, top - 2, dw - 4, footerHeight - 1, 2,
						  2, "...", false, 1);
				g2d.endClip();
				g2d.restore();
			}

			x += span;
		}

		g2d.gc.setColor(colors[0]);
		g2d.gc.drawLine(0, BUTTON_RANGE - 3, screenWidth, BUTTON_RANGE - 3);

		
		if (BrowserScreen.layoutMode == 2 || BrowserScreen.layoutMode == 1) {
			WebClient.screen.paintBackground(g2d, 0, 0, w, h, false);
		}
			   
		// Restore translation state
		// on the object
		g2d.restore();
		g2d.endClip();	
	}

	private static void paintTab(Graphics2 g2d, int x, int y, final String label, final int width,
			int height, final int[] colors, boolean showLabel, final int base) {
		final int innerWidth = width - 1;
		final int innerHeight = height - 2;

		// base is a base index into the palette. This tab reads entries base+8 to base+11, and the frame
		// reads from base.
		g2d.setPaletteColor(colors[10 + base]);
		g2d.drawPanel(x, y, innerWidth, innerHeight, 0, false);
		g2d.drawFrame(colors, x + 1, y + 1, innerWidth - 2, innerHeight - 3, false, base, 8);

		// height is reused as the y of the lower edge lines: top + height - 7.
		height = y + height - 7;

		g2d.gc.setColor(colors[base + 8]);
		g2d.gc.drawLine(x + 1, height - 1, x + 1 + innerWidth - 3, height - 1);

		g2d.gc.setColor(colors[base + 9]);
		g2d.gc.drawLine(x + 1, height, x + 1 + innerWidth - 3, height);

		if (showLabel) {
			g2d.beginClip();
			g2d.gc.setClip(x + 1, 0, innerWidth - 2, barOffsets[1] - barOffsets[0]);
			g2d.gc.setColor(colors[11+ base]);
			g2d.gc.setFont(ByteUtil.getFont(fontId));
			g2d.drawText(label, x + 2, y - 2, innerWidth - 3, innerHeight + 1, 2, 2, "...", false, 1);
			g2d.endClip();
		}
	}

	public final void showMessage(final String text, final boolean isError) {
		ByteUtil.showAlert(this.display, text, this, isError ? 2 : 1);
	}

	public final void showTooltip(final String text) {
		if (text == null) {
			return;
		}

		if (BrowserScreen.charTable != null) {
			BrowserScreen.charTable = null;
		}

	
		BrowserScreen.pixelCache[1] = 0;
		final int[] box = BrowserScreen.pixelCache;
		final int index = this.fontIndex;
		box[2] = ByteUtil.stringWidth(index, text) + 5;
	
		int maxWidth = screenWidth - 30;
		
		if (BrowserScreen.pixelCache[2] > maxWidth) {
			BrowserScreen.pixelCache[2] = maxWidth;
		}
		
		// Update the height and string text
		// table
		BrowserScreen.charTable = ByteUtil.wrapText(text, BrowserScreen.pixelCache[2]- 4, null, index);
		
		BrowserScreen.pixelCache[0] = screenWidth - BrowserScreen.pixelCache[2] - 15;
		if (BrowserScreen.pixelCache[0] < 15) {
			BrowserScreen.pixelCache[0] = 15;
		}
		BrowserScreen.pixelCache[3] = ByteUtil.getLineHeight(index) * BrowserScreen.charTable.length + 4;
		this.retryCount = -(BrowserScreen.pixelCache[3] / 2);
		
		// Cancel any current tooltip
		// ending
		this.cancelHideTimer();
		
		if (BrowserScreen.navBusy != 0) {
			BrowserScreen.navBusy = 0;
			this.requestRepaint(4030);
		}
		BrowserScreen.navBusy = BrowserScreen.STATE_APPEARING;
		if (BrowserScreen.hideTimer == null) {
			BrowserScreen.hideTimer = new Timer();
		}
			
		this.requestRepaint(4030);
	}

	public final void hideTooltip() {
		if (BrowserScreen.hideTimer == null) {
			return;
		}

		BrowserScreen.hideTimer.cancel();
		BrowserScreen.hideTimer = null;
		BrowserScreen.navBusy = BrowserScreen.STATE_HIDING;
		this.retryCount = -(BrowserScreen.pixelCache[3] / 2);
		this.requestRepaint(4030);
	}

	private void paintTooltip(final Graphics2 g2d) {
		if (BrowserScreen.navBusy == 0) {
			return;
		}

		final int tooltipState = BrowserScreen.navBusy;

		try {
			final int x = BrowserScreen.pixelCache[0];
			int y = this.retryCount;
			
			// Reset the paint position
			if (tooltipState == BrowserScreen.STATE_VISIBLE) {
				y = 0;
			}

			// Configure the screen clip
			g2d.save();
			g2d.beginClip();
			
			// Configure the graphics clip for render
			// active drawing order content
			final int[] colors = SettingsStore.themeColors;
			g2d.gc.setClip(BrowserScreen.pixelCache[0], BrowserScreen.pixelCache[1], BrowserScreen.pixelCache[2], BrowserScreen.pixelCache[3] + 5);
			
			// Paint frame and shadow
			g2d.drawFrame(colors, x, y, BrowserScreen.pixelCache[2], BrowserScreen.pixelCache[3], false, 190, 3);
			g2d.setPaletteColor(colors[194]);
			g2d.gc.drawLine(x + 1, y + BrowserScreen.pixelCache[3], x + BrowserScreen.pixelCache[2] - 2, y + BrowserScreen.pixelCache[3]);
			// Paint strings
			g2d.gc.setColor(colors[195]);
			g2d.setFontIndex(this.fontIndex);

			final int row = this.fontIndex;
			final int font = ByteUtil.getLineHeight(row);
			int drawY = y;
			if (BrowserScreen.charTable.length > 1) {
				for (int i = 0; i < BrowserScreen.charTable.length; i++) {
					g2d.drawText(new String(BrowserScreen.charTable[i]), x + 2, drawY, BrowserScreen.pixelCache[2] - 4, font + 2, 1, 2, false, 1);
					
					// Update the vertical offset
					// within the token boundaries
					drawY += font + 2;
				}
			} 
			else {
				g2d.drawText(new String(BrowserScreen.charTable[0]), x + 2, drawY, BrowserScreen.pixelCache[2] - 4, font + 2, 2, 2, false, 1);
			}
			
			WebClient.screen.paintBackground(g2d, x, y, BrowserScreen.pixelCache[2], BrowserScreen.pixelCache[3]+1, false);		
			g2d.restore();
			g2d.endClip();
			
		} catch (Exception e) {
			return;
		} finally {
			if (tooltipState != BrowserScreen.STATE_VISIBLE) {
				this.requestRepaint(4030);
			}
			if (tooltipState == BrowserScreen.STATE_APPEARING) {
				this.retryCount = 0;
				BrowserScreen.navBusy = BrowserScreen.STATE_VISIBLE;
			}
			if (tooltipState == BrowserScreen.STATE_HIDING) {
				BrowserScreen.navBusy = 0;
				this.cancelHideTimer();
				BrowserScreen.charTable = null;
			}
			if (tooltipState == BrowserScreen.STATE_VISIBLE && BrowserScreen.hideTimer != null) {
				BrowserScreen.hideTimer.schedule(new TooltipTask(1, this), 4000L);
			}
		}
	}

	public final void dismissTooltip() {
		BrowserScreen.navBusy = BrowserScreen.STATE_HIDING;
		this.retryCount = -(BrowserScreen.pixelCache[3] / 2);
		this.requestRepaint(4030);
	}

	private void cancelHideTimer() {
		if (BrowserScreen.hideTimer != null) {
			BrowserScreen.hideTimer.cancel();
			BrowserScreen.hideTimer = null;
			this.requestRepaint(4030);
		}
	}
	
	public final UrlSafeManager getMenu() {
		if (this.controller == null) {
			this.controller = new UrlSafeManager(this);
		}
		return this.controller;
	}
	
	public final Hashtable getMenuTable() {
		return this.getMenu().resources;
	}

	public static final BrowserScreen getInstance() {
		return WebClient.screen;
	}

	public final Image getPlaceholderImage() {
		if (SettingsStore.isSimpleMode() && Platform.isTouchEnabled()){
			final int width = 16;
			final int height = 16;
			if (this.icons[19]  == null) {
				final Image image = Image.createImage(width, height);
				final Graphics graphics = image.getGraphics();
				graphics.setColor(0);
				graphics.fillRect(0, 0, width, height);
				this.icons[19]  = ImageFactory.create(140, image);
		
			}
			return this.icons[19];
		}
		return null;
	}

	public final boolean isBrowserReady() {
		return Lock.getInstance().isLocked();
	}

	public final Lock getBrowser() {
		return Lock.getInstance();
	}

	public final TextSearch getSession() {
		return this.chatLoader;
	}

	public final void clearSession() {
		this.chatLoader = null;
	}
	public static boolean isModeMulti() {
		if (displayMode == 3){
			return  true;
		}
		return false;
	}
	public static boolean isModeSingle() {
		if (displayMode == 1){
			return  true;
		}
		return false;
	}
	public final void addEntry(final int n, final int n2, final int n3) {
		this.entries.addElement(new int[] { 0, n, n2, n3 });
	}

	public final void addRawEntry(final int[] entry) {
		this.entries.addElement(entry);
	}

	public final void clearEntries() {
		this.entries.removeAllElements();
	}

	public final Vector getEntries() {
		return this.entries;
	}

	public final int getScaledSize() {
		if (this.mode == 2) {
			return BrowserScreen.clipHeight >>> 2;
		}
		return BrowserScreen.clipHeight >>> 4;
	}

	public final boolean isDefaultMode() {
		if (this.mode == 0) {
			return true;
		}
		return false;
	}

	public final void setMode(final byte mode) {
		this.mode = mode;
	}

	public final void reload() {
	    this.showPage(Strings.get(444), (Displayable) null);
		this.headerBar = PageHandler.create(this);
		headerBar.activate(true);
		BrowserWindow window = null;
		final int size = this.tabs.size();
		
		this.updateLayout();
		// The menu bar closes first and an open menu stays: each puts back the commands it keeps.
		if (BrowserScreen.isPageReady(this.footerBar)) {
			this.toggleMenu(false);
		}
		for (int i = 0; i < size; ++i) {
			window = (BrowserWindow) this.tabs.elementAt(i);
			if (!window.isMenuShown()) {
				window.refreshCommands();
			}
		}
		this.dirty = true;
		this.requestRepaint(4030);
	}


	private void refreshState(final boolean show) {
		if (applyTo(this.headerBar, show, false)) {
			// headerShown is recorded only when the header actually accepted the change.
			headerShown = show;
			this.requestRepaint(386);		
		}
	}
	
	public final boolean applyTo(final PageHandler handler, final boolean show,
			final boolean markDirty) {
		// This returns false for a missing handler or a rejected activation. The dirty flag is set
		// only on success with markDirty.
		if (handler == null || !handler.activate(show)) {
			return false;
		}
		if (markDirty) {
			this.dirty = true;
		}
		return true;
	}

	public final void switchView(final boolean show, final boolean markDirty) {
		final int layoutMode = BrowserScreen.layoutMode;
		if (layoutMode == 2) {
			return;
		}
		if (show) {
			applyTo(this.headerBar, true, markDirty);
			this.setState((byte) 4);
		} else {
			// Returning to the normal view restores pendingKey and the header state remembered in
			// headerShown.
			this.setState(this.pendingKey);
	    	applyTo(this.headerBar, headerShown, markDirty);		
		}
		this.requestRepaint(4);
	}

	public static boolean isPageReady(final PageHandler pageHandler) {
		if (pageHandler != null && pageHandler.isActive()) {
			return true;
		}
		else
			return false;
	}
	public static void layoutPage(final PageHandler pageHandler, final int top,
			final int barHeight) {
		if (pageHandler != null) {
			final int width = pageHandler.getWidth();
			final int height = pageHandler.getHeight();
			if (pageHandler != null) {
				pageHandler.setBounds(width, top, height, barHeight);
			}
		}
	}

	public static boolean isPointInside(final PageHandler pageHandler, final int pointX,
			final int pointY) {
		if (pageHandler != null && pageHandler.contains(pointX, pointY)) {
			return true;
		}
		else
			return false;		
	}


	public final void toggleMenu(final boolean open) {
		if (Platform.isBusy()) {
			return;
		}
		if (this.footerBar == null) {
			this.footerBar = PageHandler.createSecondary(this);
		}
		
		BrowserWindow window = getActivePage();
		if (applyTo(this.footerBar, open, false)) {
			if (open) {
					BrowserScreen screen = this;
					BrowserWindow activeWindow = this.getActivePage();
					int previousIndex = screen.footerBar.indexOf((byte)0x0C);
					int nextIndex = screen.footerBar.indexOf((byte)0x0B);
					int standardIndex = screen.footerBar.indexOf((byte)0x0E);
					if (previousIndex != -1) {
						screen.footerBar.setItem(previousIndex, activeWindow.canGoBack());
					}
					if (nextIndex != -1) {
						screen.footerBar.setItem(nextIndex, activeWindow.canGoForward());
					}
					if (standardIndex != -1) {
						screen.footerBar.setItem(standardIndex, !activeWindow.isStateActive());
					}
					this.footerBar.setStyle(0x04);
				switchView(true, true);
				headerBar.reset();
				window.setRawCommands(this.cmdBack,this.bookmarkItem);
				window.refreshBar();
				requestRepaint(512);
			} else {
				this.footerBar.reset();
				this.switchView(false, true);
				window.setCommands(this.cmdPrimary, window.savedRightCommand);
				requestRepaint(2);
			}
		}
	}

	public final void setDisplayMode(final boolean show) {
		if(applyTo(this.pageLoaderC, show, false)) {
			requestRepaint(0x400);
		}
		displayMode = (byte) (show? 0x1 : 0x0); 
		
		// Retrieve the reference browser
		final BrowserScreen screen = this;
		final int index;

		if ((index = screen.pageLoaderC.indexOf((byte)0x0E)) == -1) {
			return;
		}
		
		screen.pageLoaderC.setItem(index, !screen.getActivePage().isStateActive());	
	}
	private static void openDownloadUrl() {
		PageView browser = WebClient.screen.getActivePage().getActivePage();

		String url = browser.getImageUrl();
		if (StringUtil.isEmpty(url)) {
			return;
		}

		String file_name = null;

		if(url != null) {
			file_name = url.substring(url.lastIndexOf('/') + 1);
			int idx = file_name.indexOf('?');
			if(idx != -1) {
			file_name = file_name.substring(0, idx);
			}
		}

		WebClient.screen.loadUrlInMode(joinFields("ext:add_dl/", new String[]{ url, browser.name, null, file_name, null, null }), 0);
	}

	public final int clearFlag() {
		return this.dragState &= -524289;
	}

	public final boolean reserveMemory() {
		return this.ensureFreeMemory(131072);
	}

	private void reclaimMemory() {
		int size = 0;
        boolean allocated;
		do {
			allocated = false;
			size += 10240;
			try {
				int block[] = new int[size];
				allocated = true;
			} catch (OutOfMemoryError outOfMemoryError) {
			}
		} while (allocated);
		BaseScreen.log("Heap cleared!");
	}

	// Soft-key commands and view state that BrowserWindow reads.
	public MenuItem homeCommand;
	public MenuItem returnCommand;
	public MenuItem confirmCommand;
	public MenuItem pickCommand;
	public MenuItem pickCancelCommand;
	public MenuItem stopCommand;
	public MenuItem nextTabCommand;
	public MenuItem moreCommand;
	public MenuItem optionsCommand;
	public MenuItem clearDataCommand;
	public MenuItem restartCommand;
	public MenuItem restartNowCommand;
	public boolean barVisible = false;
	public Hashtable iconOverrides = null;
	/** Scroll position, hash and version of the page held in the back buffer (icons[16]). */
	public int[] cachedScroll = new int[2];
	public int cachedPageHash = 0;
	public int cachedPageVersion = 0;
	/** Screen areas of the horizontal and vertical scroll bars, {x, y, w, h}. */
	public static int[] hScrollClip = null;
	public static int[] vScrollClip = null;
	public static boolean fullRepaint = false;
	public static boolean showCursor = true;
	public static boolean showFrameFocus = true;



	public final DownloadStore getStatusPanel() {
		return DownloadStore.instance;
	}

	/** A downloaded file opens only where the platform opens files (Platform.canOpenFiles). */
	public static boolean canOpenFile(String path) {
		return path != null && Platform.canOpenFiles();
	}
}
