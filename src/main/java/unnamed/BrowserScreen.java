package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class BrowserScreen extends BaseScreen implements CommandListener {

    private Vector pendingItems = new Vector(3);

    private byte mode = 0;

    public WebClient webClient = null;

    public Display display = null;

    public Vector tabs = new Vector(4);

    public byte mode2 = -1;

    public int selectedIndex = -1;

    public int focusIndex = -1;

    public static byte fontId = -1;

    private int fontIndex = 0;

    public byte depth2;

    public static byte layoutMode = 0;

    public static int[] columnWidths = null;

    public static int[] codes = null;

    public static byte displayMode = 0;

    public static byte flag = 0;

    public static byte flags = 0;

    public static int backgroundColor = 0xffffff;

    private String homePage;

    public CommandMenu rootMenu = null;

    public CommandMenu currentPage = null;

    private CommandMenu menuCache = null;

    private CommandMenu lastMenu = null;

    public Vector entries = null;

    public byte[] orderTable = null;

    private static boolean busy = false;

    public static PageView currentPage2 = null;

    public static String lastUrl2 = "";

    public Stack history = new Stack();

    private static long lastAttemptTime = 0;

    private static boolean initialized = false;

    public Hashtable pageCache = null;

    public Image[] icons = new Image[24];

    int iconCount = 0;

    int iconIndex = 0;

    int[] bounds = new int[2];

    public short lastPaintDuration = 0;

    public static long startTime = 0;

    private boolean destroyed = false;

    public static boolean enabled = true;

    public static boolean showFrames = true;

    public static boolean debugMode = false;

    public static long lastTime;

    private static long lastSaveTime;

    public MenuItem cmdPrimary2 = new MenuItem(Strings.get(313), (short) -89);

    public MenuItem cmdSecondary = new MenuItem(Strings.get(313), (short) -89);

    public MenuItem cmdLink = new MenuItem(Strings.get(320), (short) -1);

    public MenuItem cmdMenu = new MenuItem(Strings.get(45), (short) -1);

    public MenuItem cmdBack;

    public MenuItem bookmarkItem = new MenuItem(Strings.get(314), (short) -88);

    public MenuItem cmdPrevious;

    public MenuItem backItem;

    public MenuItem cmdReload;

    public MenuItem cmdOpen;

    public MenuItem cmdOpen2;

    public MenuItem cmdBookmark;

    public MenuItem cmdHistory;

    public MenuItem cmdSettings;

    public MenuItem cmdClose;

    public MenuItem cmdBack2;

    private Command backCommand3;

    public MenuItem footerLabel;

    public MenuItem cacheItem;

    public MenuItem closeTabItem;

    public MenuItem cmdHelp;

    public MenuItem helpItem;

    public MenuItem agentItem;

    public MenuItem cmdHistory2;

    public MenuItem cmdBookmark2;

    public MenuItem cmdExit;

    private Command backCommand4;

    public Command refreshCommand;

    private Command addCommand;

    private Command navigateCommand;

    private Command menuBack;

    private Command detailCommand;

    private Command closeCommand;

    public Command okCommand;

    public Command cancelCommand;

    public Command saveCommand;

    public Command editCommand;

    public Command backKeyCommand;

    public Command cancelCommand2;

    public Command backCommand;

    private Command closeCommand2;

    public Command clearAllCommand;

    public Command aboutCommand;

    public Command backCommand2 = new Command(Strings.get(318), 4, 2);

    private static int[] zoomLevels = new int[] {0, 51, 102, 153, 204};

    private boolean firstRun = true;

    private boolean dirty = false;

    private int panelCount = 0;

    public byte pendingKind = 0;

    public int actionCounter = 0;

    private byte lastKey2 = 0;

    public byte layoutState = 0;

    private byte pendingKey = 0;

    private static byte STATE_VISIBLE = 2;

    private static byte STATE_APPEARING = 4;

    private static byte STATE_HIDING = 8;

    private static byte navBusy = 0;

    private static Timer hideTimer = null;

    private static int[] pixelCache = new int[4];

    private static char[][] charTable = null;

    private int retryCount = 0;

    public UrlSafeManager controller = null;

    public static byte navMode = 0;

    public static short lastKey = -1;

    public static short lastHeight = -1;

    public static int screenWidth = 0;

    public static int countB = 0;

    public static int contentWidth = 0;

    public static int clipHeight = 0;

    public static int clipY = 0;

    public static byte loadFlags = 0;

    public static int[] barBounds = new int[]{0, 0};

    public static int[] barOffsets = new int[]{0, 0};

    public static int leftInset = 0;

    private static int footerHeight = 0;

    public static int dirtyFlags = 0;

    public static int[] footerBounds = new int[]{0, 0};

    public static int[] headerBounds = new int[]{0, 0};

    public static int lastIndex = 0;

    public static int limit = 0;

    public static int depth = 0;

    public static int maxRows = 0;

    private static int currentTime = 0;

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

    private static String defaultBType = "GJ";

    public static String btype = "GJ";

    public static String bmode = "WWW";

    public static String appVersion2 = "8.3.1.161";

    public static short defaultCode = 1033;

    private static byte maxHistory = 20;

    public static boolean enabled2 = true;

    private static String startPageUrl = "startpage";

    private static String startPageSearchUrl = "startpage_search";

    private static String nullPageUrl = "null";

    private TextSearch chatLoader;

    public PageHandler headerBar;

    public PageHandler footerBar;

    public PageHandler pageLoaderC;

    public boolean dirty2 = false;

    static {
        startPageUrl = new StringBuffer().append("http://command/command=").append(startPageUrl).toString();
        startPageSearchUrl = new StringBuffer().append("http://command/command=").append(startPageSearchUrl).toString();
        nullPageUrl = new StringBuffer().append("http://command/command=").append(nullPageUrl).toString();
    }

    /**
     * True only when flag is exactly 2.
     */
    public static boolean isSpecialMode() {
        if(flag == 2) {
            return true;
        }
        return false;
    }

    public BrowserScreen(WebClient webClient) {
        this.webClient = webClient;
        display = webClient.display;
        controller = new UrlSafeManager(this);
    }

    /**
     * This replaces several field initializers. cmdPrimary2 ends up with id -1 instead of the -89
     * it started with.
     */
    public final void initItems() {
        homePage = Strings.get(154);
        cmdPrimary2 = new MenuItem(Strings.get(313), (short) -1);
        new MenuItem(Strings.get(314), (short) -1);
        cmdLink = new MenuItem(Strings.get(320), (short) -1);
        cmdMenu = new MenuItem(Strings.get(45), (short) -1);
        cmdBack = new MenuItem(Strings.get(321), (short) -1);
        cmdPrevious = new MenuItem(Strings.get(314), (short) -1);
        backItem = new MenuItem(Strings.get(315), (short) -1);
        cmdReload = new MenuItem(Strings.get(317), (short) -1);
        cmdOpen = new MenuItem(Strings.get(314), (short) -1);
        cmdOpen2 = new MenuItem(Strings.get(317), (short) 12);
        cmdBookmark = new MenuItem(Strings.get(328), (short) -1);
        cmdHistory = new MenuItem(Strings.get(318), (short) -1);
        cmdSettings = new MenuItem(Strings.get(318), (short) -1);
        cmdClose = new MenuItem(Strings.get(314), (short) -1);
        cmdBack2 = new MenuItem(Strings.get(323), (short) -84);
        backCommand3 = new Command(Strings.get(318), 4, 1);
        footerLabel = new MenuItem(Strings.get(314), (short) -1);
        cacheItem = new MenuItem(Strings.get(318), (short) -1);
        closeTabItem = new MenuItem(Strings.get(318), (short) -1);
        cmdHelp = new MenuItem(Strings.get(318), (short) -1);
        new MenuItem(Strings.get(318), (short) -1);
        cmdHistory2 = new MenuItem(Strings.get(318), (short) -1);
        cmdBookmark2 = new MenuItem(Strings.get(314), (short) -1);
        cmdExit = new MenuItem(Strings.get(410), (short) -1);
        helpItem = new MenuItem(Strings.get(280), (short) -1);
        agentItem = new MenuItem(Strings.get(319), (short) -1);
        backCommand4 = new Command(Strings.get(318), 4, 1);
        refreshCommand = new Command(Strings.get(318), 4, 1);
        addCommand = new Command(Strings.get(322), 4, 1);
        navigateCommand = new Command(Strings.get(318), 4, 1);
        menuBack = new Command(Strings.get(318), 4, 1);
        detailCommand = new Command(Strings.get(318), 4, 1);
        closeCommand = new Command(Strings.get(318), 4, 1);
        okCommand = new Command(Strings.get(331), 4, 3);
        cancelCommand = new Command(Strings.get(286), 4, 3);
        saveCommand = new Command(Strings.get(329), 4, 3);
        editCommand = new Command(Strings.get(330), 4, 3);
        backKeyCommand = new Command(Strings.get(330), 3, 1);
        cancelCommand2 = new Command(Strings.get(314), 3, 99);
        backCommand = new Command(Strings.get(314), 4, 99);
        closeCommand2 = new Command(Strings.get(317), 2, 1);
        clearAllCommand = new Command(Strings.get(318), 4, 1);
        aboutCommand = new Command(Strings.get(314), 3, 2);
        backCommand2 = new Command(Strings.get(318), 4, 2);
    }

    public final void setupScreen() {
        if(Platform.supportsFullScreen()) {
            setFullScreenMode(true);
        }
        setCommandListener(this);
        requestRepaint(4030);
        Platform device = Platform.getInstance();
        if(hasPointerEvents()) {
            device.enableFeature(1);
        }
        // With two alpha levels or fewer the display cannot blend partial transparency, so feature
        // 3 is switched on.
        if(display.numAlphaLevels() <= 2) {
            device.enableFeature(3);
        } else if(Platform.isLowEnd() && !Platform.hasFastCpu()) {
            device.enableFeature(15);
        }
        if(!Platform.supportsTransparency()) {
            device.enableFeature(15);
        }
        // In compat mode on a wide layout, input mode 1 is forced and smooth scrolling is turned
        // off.
        if(webClient.compatMode && Platform.isWideLayout()) {
            SettingsStore.inputMode = 1;
            SettingsStore.smoothScroll = false;
        }
        // initDisplayMode must run first because updateLayout reads layoutMode and fontId.
        initDisplayMode();
        updateLayout();
    }

    /**
     * Any Throwable ends startup silently. After setPanelState(3) the panel then stays in that
     * state.
     */
    public final void loadAndStart(boolean flag, boolean showWarning) {
        try {
            Cache.getInstance().load();
            // Channel, btype and bmode come from the resource file only when playIntro returns
            // false. Missing values fall back to the defaults below.
            if(!UrlSafeManager.playIntro()) {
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
                UrlSafeManager.markLoaded();
            }
            entries = new Vector();
            setPanelState(3);
            if(currentPage2 == null) {
                currentPage2 = PageView.create();
                PageView.reset();
                currentPage2.setType(9);
                currentPage2.setMode(1);
                currentPage2.setUrl("ext:waiting");
                currentPage2.finish();
                currentPage2.layout();
                currentPage2.commit();
                currentPage2.update();
            }
            headerBar = PageHandler.create(this);
            refreshState(true);
            updateLayout();
            requestRepaint(4030);
            ByteUtil.init(this, showWarning);
            Bookmark.init();
            boolean agentChanged = false;
            // A non-empty owner name overrides the stored code. An empty code falls back to the
            // device locale. A changed help version also counts as a change. Any of these drops
            // the cached "uc_resource" content so it is fetched again.
            if(StringUtil.hasText(SettingsStore.ownerName)) {
                SettingsStore.pinCode = SettingsStore.ownerName;
                agentChanged = true;
            } else if(StringUtil.isEmpty(SettingsStore.pinCode)) {
                SettingsStore.pinCode = ByteUtil.getProperty("microedition.locale");
                agentChanged = true;
            } else if(!UrlSafeManager.lastHelpVersion.equals(appVersion2)) {
                agentChanged = true;
            }
            if(agentChanged) {
                ResourceInfo ucAgent = (ResourceInfo)getMenu().entries.get("uc_resource");
                if(ucAgent != null) {
                    ucAgent.cache = null;
                }
            }
            // This catches a device that reports no locale, so locale is never left empty.
            if(StringUtil.isEmpty(SettingsStore.pinCode)) {
                SettingsStore.pinCode = "en-us";
            }
            locale = SettingsStore.pinCode;
            // The auto-load path returns early and skips the auto-start task and
            // setPanelState(99). A panel status of -1 blocks it.
            if((flag || agentChanged || SettingsStore.modified || getMenu().entries.size() < 2)
                    && webClient != null && webClient.panel.status != -1) {
                controller.resetDefaultTime();
                controller.doAutoLoad(true, true);
                return;
            }
            if(Platform.autoStartEnabled()) {
                Connection task = new Connection(null);
                task.taskType = 7;
                task.start();
            }
            controller.refresh(false);
            setPanelState(99);
        } catch (Throwable _t) { return; }
    }

    protected final void showNotify() {
        try {
            pendingKind = 0;
            resetPanels();
            lastKey2 = 0;
            requestRepaint(4030);
        } catch (Throwable _t) { return; }
    }

    public final void sizeChanged(int w, int h) {
        // Repeated notifications with the same size do nothing, and non-positive sizes are
        // ignored.
        if(w == screenWidth && h == countB) {
            return;
        }
        if(w <= 0 || h <= 0) {
            return;
        }
        Connection.state = 0;
        // Layout is recomputed before the icons are cleared and the repaint is posted, so the
        // repaint sees the new bounds.
        updateLayout();
        clearIcons();
        postEvent(4030);
    }

    /**
     * These panel setters do nothing when the client or its panel is missing.
     */
    public final void setPanelState(int state) {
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
        return showPanel((byte)2, popup, index);
    }

    public final void buildHomeLayout() {
        try {
            // Three or more entries means the home layout is already built. A partial list of 1 or
            // 2, left by an earlier exception, is cleared and rebuilt so no entry is duplicated.
            if(entries == null) {
                entries = new Vector();
            }
            else if(entries.size() >= 3) {
                return;
            }
            else {
                entries.removeAllElements();
            }
            currentPage = null;
            currentPage = new CommandMenu(-124);
            Image image = Strings.getImage(9);
            // The value is the icon width plus 8, stored in a byte. It stays correct only while
            // the icon is at most 119 wide.
            loadFlags = (byte)(image.getWidth() + 8);
            byte iconWidth = loadFlags;
            String url = "ext:lp:lp_navi";
            PageView startPageView = PageView.create();
            startPageView.setBorder(iconWidth);
            startPageView.flags |= 4;
            writeNavMenu(startPageView);
            Object[] obj = new Object[] {
                    url, image, startPageView    };
            // The size is set before the position because the y offset reads startPageView.height.
            // That puts the panel flush with the bottom of the clip area.
            startPageView.setBounds(loadFlags, screenWidth, clipHeight - loadFlags);
            startPageView.setPosition(contentWidth, clipHeight - startPageView.height);
            entries.addElement(obj);
            // Each menu entry takes the index of the entry just appended, so addElement must come
            // before addEntry.
            currentPage.addEntry(Strings.get(264), (byte)(entries.size() - 1));
            Image downloadIcon = Strings.getImage(77);
            startPageView = PageView.create();
            startPageView.setUrl("ext:lp:lp_dw_manager");
            startPageView.flags |= 4;
            startPageView.setType(9);
            PageView.reset();
            startPageView.setBounds(loadFlags, screenWidth, clipHeight - loadFlags);
            startPageView.setPosition(contentWidth, clipHeight - startPageView.height);
            getActivePage();
            PanelHandler dlHandler = new DownloadStore(this, (byte)0);
            // mode2 is set before the download handler is attached to the view.
            mode2 = 0;
            dlHandler.attach(startPageView);
            startPageView.setOwner(dlHandler);
            obj = new Object[] {
                    "ext:lp:lp_dw_manager", downloadIcon, startPageView    };
            entries.addElement(obj);
            currentPage.addEntry(Strings.get(288), (byte)(entries.size() - 1));
            Image favorIcon = Strings.getImage(10);
            url = "ext:lp:lp_favor";
            startPageView = PageView.create();
            startPageView.setBounds(loadFlags, screenWidth, clipHeight - loadFlags);
            startPageView.setPosition(contentWidth, clipHeight - startPageView.height);
            startPageView.flags |= 4;
            BookmarkPage bookmarkHandler = new BookmarkPage(this, null, 4);
            bookmarkHandler.attach(startPageView);
            startPageView.setOwner(bookmarkHandler);
            obj = new Object[] {
                    url, favorIcon, startPageView    };
            entries.addElement(obj);
            currentPage.addEntry(Strings.get(1), (byte)(entries.size() - 1));
            buildOrderTable();
            return;
        } catch(Exception ex) {
            return;
        }
    }

    // Lays the panel indices out from the middle outwards, alternating right and left.
    public final void buildOrderTable() {
        // Lays out a middle-out order: even indices step right of the middle and odd ones step
        // left. With 5 slots, step is 2, and indices 0..4 land at slots 2, 1, 3, 0, 4, giving [3,
        // 1, 0, 2, 4]. The table has at least 5 slots even when fewer panels exist.
        if(orderTable == null || orderTable.length != entries.size()) {
            orderTable = new byte[Math.max(entries.size(), 5)];
            int step = (orderTable.length >> 1);
            for(int pos1 = 0; pos1 < orderTable.length; ++pos1) {
                int dir = (pos1 & 1) == 1?-1:1;
                // The offset (pos1 + 1) >> 1 grows by one every second index, so the slot always
                // stays within 0..length-1. For even lengths the last odd index lands on slot 0.
                int pos2 = step + (pos1 + 1 >> 1) * dir;
                orderTable[pos2] = (byte)pos1;
            }
        }
    }

    public final PageView createStartPage() {
        PageView homeView = PageView.createPage(2, 4);
        PageView.reset();
        homeView.setType(9);
        homeView.setUrl("ext:startpage");
        // The start page shares the same entries vector, so later changes to entries show up here.
        homeView.entries = entries;
        homeView.flags = 1;
        return homeView;
    }

    public final void refreshFavorPanel(boolean flag) {
        int len = entries.size();
        String url = "ext:lp:lp_favor";
        // Only the first favourites entry is handled. The method returns after it even when no
        // handler is attached.
        for(int pos = 0; pos < len; ++pos) {
            Object[] obj = (Object[])entries.elementAt(pos);
            if(url.equals((String)obj[0]) && obj[2] != null) {
                PageView pageView = (PageView)obj[2];
                if(pageView.attached != null) {
                    BookmarkPage bookmarkHandler = (BookmarkPage)pageView.attached;
                    // With flag set, all bookmark pages are reloaded before this handler reloads.
                    if(flag) {
                        BookmarkPage.reloadAll();
                    }
                    bookmarkHandler.reload();
                }
                return;
            }
        }
    }

    /**
     * Returns the index of the first entry with this url, or -1. A null view returns -1 before any
     * search.
     */
    public final int replacePanel(String url, PageView replace) {
        if(replace == null) {
            return -1;
        }
        int len = entries.size();
        int index = -1;
        Object[] found = null;
        for(int pos = 0; pos < len; ++pos) {
            Object[] obj = (Object[])entries.elementAt(pos);
            if(url.equals((String)obj[0])) {
                found = obj;
                index = pos;
                break;
            }
        }
        // The old view is released before its slot is overwritten. Nothing happens if the slot is
        // empty or already holds this view, but the index is still returned.
        if(found != null && found[2] != null && replace != found[2]) {
            ((PageView)found[2]).release();
            found[2] = null;
            found[2] = replace;
            replace.setType(9);
        }
        return index;
    }

    private void showMainMenu() {
        CommandMenu popup = new CommandMenu();
        int [] commands = new int[] {
                54, 7, 95                };
        addMenuItems(popup, commands);
        getActivePage().showMenu(popup, null, -1, -1);
    }

    private void showOptionsMenu() {
        CommandMenu optionMenu = new CommandMenu(1);
        int [] commands = new int[] {
                35, 64, 38, 34, 54                };
        addMenuItems(optionMenu, commands);
        getActivePage().showMenu(optionMenu, null, -1, -1);
        // The repaint is posted after the menu is shown so the menu is drawn.
        postEvent(4030);
    }

    private void showWindowList() {
        CommandMenu tabMenu = new CommandMenu(4);
        int count = tabs.size();
        // Tab titles are listed only when more than one tab exists. An empty title shows the
        // fallback string 149.
        if(count > 1) {
            for(int pos = 0; pos < count; ++pos) {
                String title = ((BrowserWindow)tabs.elementAt(pos)).getActivePage().getTitle();
                if(StringUtil.isEmpty(title)) {
                    title = Strings.get(149);
                }
                tabMenu.add(title, 98);
            }
            tabMenu.doItem();
        }
        int [] commands = new int[] {
                23, 24, 25        };
        addMenuItems(tabMenu, commands);
        // The menu is anchored a third of the way across, at the bottom edge of the header bar.
        getActivePage().showMenu(tabMenu, null, screenWidth / 3, barBounds[1]);
        postEvent(4030);
    }

    /**
     * Ids with no case are skipped, and a null menu does nothing. Ids 32 and 63 build the same
     * submenu. Id 61 adds its submenu only when a file system is available.
     */
    public static final void addMenuItems(CommandMenu menu, int[] entries) {
        if(menu == null) {
            return;
        }
        for(int pos = 0; pos < entries.length; ++pos) {
            switch(entries[pos]) {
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
                    CommandMenu pageMenu1 = menu.addSubmenu(Strings.get(286), 0);
                    pageMenu1.addItem(Strings.get(311), 89);
                    pageMenu1.addItem(Strings.get(287), 91);
                    break;
                }
                case 32:
                case 63: {
                    CommandMenu pageMenu1 = menu.addSubmenu(Strings.get(379), -1);
                    pageMenu1.add(Strings.get(380), -12);
                    pageMenu1.add(Strings.get(305), 63);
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
                    CommandMenu pageMenu1 = menu.addSubmenu(Strings.get(273), -1);
                    pageMenu1.add(Strings.get(293), 47);
                    pageMenu1.add(Strings.get(294), 48);
                    break;
                }
                case 54: {
                    menu.add(Strings.get(451), 54);
                    break;
                }
                case 61: {
                    if(Platform.hasFileSystem()) {
                        CommandMenu pageMenu1 = menu.addSubmenu(Strings.get(298), -1);
                        pageMenu1.add(Strings.get(293), 65);
                        pageMenu1.add(Strings.get(294), 48);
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
    }

    private final void initDisplayMode() {
        // depth2 is set only when the font changes after the first assignment. The initial -1
        // means no font has been chosen yet.
        if(fontId != ByteUtil.fontId) {
            if(fontId != -1) {
                depth2 = 1;
            }
            fontId = ByteUtil.fontId;
        }
        fontIndex = ByteUtil.fontIndex;
        int newMode;
        // Non-touch, non-wide screens get mode 2 with a toolbar and 0 without. Touch or wide
        // screens get 1 with a toolbar and 4 without.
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
        // Any failure, such as no active page, is swallowed, and the page is not added.
        try {
            getActivePage().addPage(page);
        } catch(Exception ex) {
        }
    }

    public final void setReady() {
        dirty = true;
    }

    private void updateLayout() {
        screenWidth = getWidth();
        countB = getHeight();
        // Bar height is the font height plus 2, plus 1 more on screens under 150 high. baseHeight
        // keeps this value before the large-screen bonus. Example: a 14 px font on a 240x320
        // screen gives baseHeight 16 and barHeight 20, so footerHeight is 25 and the non-touch
        // footer top is 320 - 16 - 4 = 300.
        int barHeight = ByteUtil.fontHeight(fontId) + 2;
        if(countB < 150) {
            ++barHeight;
        }
        int baseHeight = barHeight;
        if(countB >= 320 || screenWidth >= 320) {
            barHeight += 4;
        }
        footerHeight = barHeight + 5;
        footerBounds[1] = countB;
        barOffsets[0] = 0;
        BrowserWindow window = getActivePage();
        boolean headerVisible = true;
        boolean titleVisible = true;
        if(window != null) {
            titleVisible = window.titleVisible;
            headerVisible = window.headerVisible;
        }
        // The non-short-circuit & always evaluates isPageReady, even when the header is hidden.
        boolean showHeader = headerVisible & isPageReady(headerBar);
        // This reads the header span before adjustBounds at the end rewrites it, so the previous
        // header size shapes this pass.
        int headerSpan = headerBounds[1] - headerBounds[0];
        dirtyFlags = barHeight + 8;
        if(Platform.isTouchLayout()) {
            footerBounds[0] = footerBounds[1] - baseHeight - 15;
            barOffsets[1] = barOffsets[0];
            dirtyFlags = barHeight + 10;
        } else {
            footerBounds[0] = countB - baseHeight - 4;
            // For layoutState 2 or 4 the bar is inset by barHeight + 3, and for 8 by 10. Any other
            // non-zero state leaves barOffsets[1] at the value from the last call.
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
        }
        barBounds[0] = Math.max(barOffsets[1], headerSpan);
        barBounds[1] = showHeader ? barBounds[0] + dirtyFlags : barBounds[0];
        // Mode 2 runs the content down to the screen bottom. Modes 0, 1 and 4 stop at the footer
        // top. Any other mode keeps the clip from the last call.
        switch(layoutMode) {
            case 0:
            case 1:
            case 4:
                clipY = barBounds[1];
                clipHeight = footerBounds[0] - clipY;
                break;
            case 2:
                clipY = barBounds[1];
                clipHeight = countB - barBounds[1];
                break;
            default:
                break;
        }
        contentWidth = screenWidth;
        depth = screenWidth;
        // Screens taller than 220 use two fifths of the height, others half. For example, 320
        // gives 128 and 200 gives 100.
        currentTime = countB > 220 ? (countB << 1) / 5 : countB >> 1;
        lastPosition = footerBounds[0] - barOffsets[0];
        lastIndex = baseHeight + 2;
        adjustBounds(headerBar, barBounds[0], barBounds[1] - barBounds[0]);
    }

}
