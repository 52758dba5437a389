package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final public class BrowserScreen extends BaseScreen implements CommandListener {

    public PageHandler headerBar;
    public PageHandler footerBar;
    public WebClient webClient = null;

    public Display display = null;
    public Vector tabs = new Vector(4);
    public int selectedIndex = -1, focusIndex = -1;

    public static byte fontId = -1;

    public byte depth2 ;
    public static byte layoutMode = 0;

    public static int[] codes = null;
    public static int backgroundColor = 0xffffff;
    public Vector pendingItems = null;

    public static PageView currentPage2 = null;

    int iconCount = 0, iconIndex = 0, bounds[] = new int[2];
    public short lastPaintDuration = 0;
    public static long startTime = 0;

    public static boolean enabled = true;

    public static boolean showFrames = true;

    public          MenuItem cmdPrimary = new MenuItem(Strings.get(313), (short)-89);
    public          MenuItem cmdLink    = new MenuItem(Strings.get(320), (short)-1);
    public          MenuItem backItem;
    public          MenuItem cmdOpen;
    public          MenuItem cacheItem;
    public          MenuItem agentItem;
    public        Command backCommand;

    private boolean dirty = false;
    public byte layoutState = 0;

    // previous layout state
    private byte pendingKey = 0;
    private static byte navBusy = 0;

    public static int lastIndex = 0;

    public static String statusText = "";
    public static String platformName = "java";
    public static String extraText = "";
    public static String locale = "en-us";
    private static byte maxHistory = 20;
    public static boolean active = true;

    /**
     * Rebuilds the settings page from SettingsStore. Each control's key string identifies the
     * setting it edits. Any exception ends the build silently, and whatever was added before it
     * stays in the menu.
     */
    private final void buildSettingsMenu(PageView menu) {
        try {
            menu.clear();

            final int settings[] = SettingsStore.settingsInts;
            byte[]    key;
            // Select rows are four pixels taller than a label. Options are six pixels narrower
            // than the menu.
            int       topLabelHeight = ByteUtil.topLabelHeight(menu.font);
            topLabelHeight += 4;
            final int optionWidth = menu.width - 6;

            menu.beginPage();
            menu.setTitle(Strings.get(212));
            getUrlSafeManager();
            UrlSafeManager.addMenuItem(menu, Strings.get(277));

            menu.beginLink("ext:manager_theme");
            menu.addText(Strings.get(411));
            menu.endLink();
            menu.newLine();

            menu.addText(Strings.get(301));
            menu.newLine();

            String opt[] = {Strings.get(302), Strings.get(303)};
            menu.beginSelect(0, key = ByteUtil.toBytes("33"), key, optionWidth, topLabelHeight, false, false, false);
            // Each option's value is its position as a decimal string. The option whose position
            // equals the stored setting starts selected.
            for (int i = 0; i < opt.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(opt[i]), String.valueOf(i).getBytes(), SettingsStore.textSize == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.addText(Strings.get(193));
            menu.newLine();

            String opt1[] = {Strings.get(194), Strings.get(195), Strings.get(196)};
            menu.beginSelect(0, key = ByteUtil.toBytes("1"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < opt1.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(opt1[i]), String.valueOf(i).getBytes(), SettingsStore.launchMode == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.addText(Strings.get(206));
            menu.newLine();

            String opt2[] = {Strings.get(215), "8K", "15K", "25K", "50K", "100K", "200K", "Handler Segment"};
            menu.beginSelect(0, key = ByteUtil.toBytes("2"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < opt2.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(opt2[i]), String.valueOf(i).getBytes(), SettingsStore.cacheMode == i);
            }
            menu.endSelect(0);
            menu.newLine();

            menu.addText(Strings.get(197));
            menu.newLine();

            String opt3[] = {Strings.get(198), Strings.get(199), Strings.get(200), Strings.get(201), Strings.get(202)};
            menu.beginSelect(0, key = ByteUtil.toBytes("3"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < opt3.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(opt3[i]), String.valueOf(i).getBytes(), SettingsStore.colorScheme == i);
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
                    // Proxy type values are 1-based, unlike the other selects, which store the
                    // 0-based position.
                    menu.addOption(0, ByteUtil.toBytes(proxyType[i]), String.valueOf(i + 1).getBytes(), SettingsStore.proxyType == (i + 1));
                }
                menu.endSelect(0);
                menu.newLine();
            }

            menu.addText(Strings.get(414));
            menu.newLine();
            String opt5[] = {Strings.get(416), Strings.get(415),};
            menu.beginSelect(0, key = ByteUtil.toBytes("34"), key, optionWidth, topLabelHeight, false, false, false);
            for (int i = 0; i < opt5.length; i++) {
                menu.addOption(0, ByteUtil.toBytes(opt5[i]), String.valueOf(i).getBytes(), Capabilities.getMode() == i);
            }
            menu.endSelect(0);
            menu.newLine();

            // Each endSection is followed by the heading item of the next section.
            menu.endSection();
            getUrlSafeManager();
            UrlSafeManager.addMenuItem(menu, Strings.get(278));

            menu.addText(Strings.get(214));
            menu.newLine();
            final String refreshRates[] = {"", "Mobile", "Desktop", "Handler UA"};
            menu.beginSelect(0, key = ByteUtil.toBytes("14"), key, optionWidth, topLabelHeight, false, false, false);
            // Starts at 1 so the empty first entry never becomes an option. The stored values are
            // 1 to 3.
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
            // The URL field is three label heights tall.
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
                // The modulo test leaves imageLevel unchanged only from -8 to 8. A level of 9 or
                // more selects option 1 instead of matching nothing.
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
            getUrlSafeManager();
            UrlSafeManager.addMenuItem(menu, Strings.get(279));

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

            getUrlSafeManager();
            UrlSafeManager.addMenuItem(menu, Strings.get(220));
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

            getUrlSafeManager();
            UrlSafeManager.addMenuItem(menu, Strings.get(225));
            TextStyle styleAPI = new TextStyle();
            styleAPI.set(4, 0xff0000, (byte) 17);
            menu.setStyle(styleAPI);
            menu.addText(Strings.get(226));
            menu.newLine();

            menu.beginSelect(0, key = ByteUtil.toBytes("35"), key, optionWidth, topLabelHeight, false, false, false);

            final String[] ep = Strings.getEncodings();
            if (ep != null) {
                // The table is read in triples: name, then label, with the third entry unused
                // here. A trailing incomplete triple is ignored. With 10 entries, only 3 options
                // are built.
                for (int i = 0, length = ep.length / 3; i < length; i++) {
                    String encoding = ep[i * 3];
                    String code = ep[i * 3 + 1];
                    // A stored owner name takes precedence over the locale when choosing the
                    // preselected encoding.
                    if (StringUtil.isNotEmpty(SettingsStore.ownerName)) {
                        menu.addOption(0, ByteUtil.toBytes(code), encoding.getBytes(), StringUtil.equalsIgnoreCase(encoding, SettingsStore.ownerName));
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
     * @param Str
     *            entry to add
     */
    protected static void addRecent(String Str, Vector vector) {
        // An empty string is ignored. An entry already at the front leaves the list unchanged.
        if (StringUtil.isEmpty(Str)) return;

        for (int i = 0, j = vector.size(); i < j; i++) {
            String old = (String) vector.elementAt(i);

            if (Str.equals(old)) {
                if (i == 0) {
                    return;
                }

                // A duplicate found further back is removed so that re-inserting it moves it to
                // the front.
                vector.removeElementAt(i);
                break;
            }
        }

        vector.insertElementAt(Str, 0);

        // At most one entry can overflow, so removing the last one restores the limit of ten.
        if (vector.size() > 10) {
            vector.removeElementAt(vector.size() - 1);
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
        // Unlike addRecent, the newest entry goes at the end and the oldest is at index 0.
        Vector vector = SettingsStore.bookmarks;

        // The page's own URL wins over the argument. The argument is used only when there is no
        // page or the page has no URL.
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
        bookmark.kind = (byte) (((int[]) page.state[9])[0]);

        // Scans backwards so that removing a duplicate does not shift entries not yet checked.
        // Every earlier entry with the same URL is removed.
        for (int i = vector.size() - 1; i >= 0; i--) {
            Bookmark old = (Bookmark) vector.elementAt(i);
            if (old != null && old.url != null && old.url.equals(bookmark.url)) vector.removeElementAt(i);
        }

        // Keeps at most maxHistory entries. At 20 entries the oldest one is dropped before the new
        // one is appended.
        if (vector.size() < maxHistory) {
            vector.addElement(bookmark);
        } else {
            vector.removeElementAt(0);
            vector.addElement(bookmark);
        }
    }

    /**
     * Passes the URL to the platform and exits the app if the platform requires it.
     *
     * @param url
     */
    public final void handleExternal(final String url) {
        int i = tryPlatformRequest(url);

        if (i == 1) {
            // The app exits only when the platform requires it and Platform.exitAfterRequest
            // allows it. Otherwise the app keeps running.
            if (Platform.exitAfterRequest()) {
                exitApp();
            }
            return;
        }
    }

    public final void handleUnsupported(String url) {
        final int handleMode = tryPlatformRequest(url);
        // The notice page is shown on failure, or when an exit is required and the platform asks
        // for a notice. A request that went through shows nothing.
        if (handleMode != 2 && ((handleMode != 1) || (!Platform.notifyAfterRequest()))) {

            return;
        }

        showPage(Strings.get(120), null);
    }

    /**
     * Frees the data cached in ByteUtil.
     */
    public static void clearCaches() {
        // The cache is freed before the references are cleared, so free still receives the data.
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
            // Any Throwable, including one from UrlMapper.map, is reported as 2.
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
        // A null target means the user returns to whatever is currently displayed.
        nextScreen = (nextScreen != null) ? nextScreen : display.getCurrent();
        ByteUtil.showScreen(display, title, nextScreen);
    }

    public final void navigate(String url) {

        showPage(url, null);

    }

    public final void navigateIfIdle(String url) {

        // The navigation is skipped entirely, not queued, while navBusy is non-zero.
        if (navBusy == 0) {
            showPage(url, null);
        }
    }

    public final void showHistory() {

        showPage(Strings.get(71), null);

    }

    public final void showSettings() {
        showPage(Strings.get(73), null);
    }

    private void openCloudPage() {
        // Sends the candidate bar's text when it is active. Otherwise it sends the current URL, or
        // a fixed portal address when that URL is empty.
        if (InputCandidateBar.instance().isActive()) {
            sendSms(null, InputCandidateBar.instance().extractText(), null);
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
            // Only an active window is reset before the start page loads.
            if (win.isStateActive()) {
                win.reset();
            }
        }
        // checkLpNavi runs once, and depth2 is then cleared so later calls skip it.
        if (depth2 == 1) {
            checkLpNavi();
            depth2 = 0;
        }

        loadUrlInMode("ext:startpage", 0);
    }

    public final boolean dispatchKey(int keyCode) {
        boolean dispatched = true;
        // Runs the freeing stages only when isMemoryLow reports true. Otherwise the key counts as
        // dispatched without any work.
        if (Platform.getInstance().isMemoryLow(keyCode)) {
            dispatched = runCommand(keyCode);
        }
        return dispatched;
    }

    private static boolean lockState = false;
    private static long attemptTime = 0;

    /**
     * Frees memory in escalating stages until memory is no longer low. Stage 0 parks the current
     * page in cache slot 1 and releases strings. Stage 1 offers the command to each window. Stage
     * 2 drops icons and page images. Stage 3 does nothing and ends the loop. If all four stages
     * fail, runs are locked out for eight seconds.
     */
    private boolean runCommand(int command) {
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
                    // Row 0 holds window indices and row 1 their page counts. Sorting by column
                    // keeps each index paired with its count, and row 0 of the result gives the
                    // order in which windows are tried.
                    int[][] order = new int[2][size];
                    for (int i = 0; i < size; i++) {
                        BrowserWindow window = (BrowserWindow) tabs.elementAt(i);
                        order[0][i] = i;
                        order[1][i] = window.pages.size();
                    }
                    int[] tabOrder = ByteUtil.sortByColumn(order)[0];

                    for (int i = 0; i < tabOrder.length; i++) {
                        BrowserWindow window = (BrowserWindow) tabs.elementAt(tabOrder[i]);

                        // The first window that reports the command handled stops the search;
                        // later windows are not asked.
                        if (window != null && (handled = window.dispatchKey(command, state))) {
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
            // stage still counts as success. A window that handled the command also ends the run
            // with true.
            if (result || (result = !Platform.getInstance().isMemoryLow(command))) {
                return result;
            }

            if (state == 3) {
                break;
            }
            state++;
        }

        // Reached only when all stages left memory low. attemptTime is taken here, after the work,
        // so the eight-second wait starts when the run ends.
        lockState = true;
        attemptTime = System.currentTimeMillis();
        return result;
    }

    public final boolean goBack() {
        return dispatchKey(131072);
    }

    /**
     * Map some common keys to an alternative key on some phones.
     *
     * @param originKey
     *            real key
     * @return mapped key if available, otherwise doesn't change.
     */
    public final int mapKeyCode(int originKey) {

        // Capability mapping applies only when the screen is unlocked and no text editor is
        // active. It also needs key mapping to be off, or a dial key in multi-window mode with the
        // footer bar not ready.
        if (!(Lock.get(this).isLocked() || TextEditor.getInstance().isActive()) && (!Capabilities.isKeyMappingOn() || ((MenuScreen.isDialKey(originKey))
                && !isModeSingle() && !isPageReady(footerBar)))) {
            return Capabilities.mapKey(originKey);
        }

        // On QWERTY devices two keys are remapped to soft-key codes, and only while unlocked.
        if (!Lock.get(this).isLocked() && Platform.hasQwertyKeys()) {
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

    public final void pauseTransfers() {
        // Layout mode 2 ignores pause and resume.
        if (layoutMode == 2) {
            return;
        }

        boolean repaint = false;

        if (layoutState == 4 || layoutState == 2) {
            // With a single tab, pausing returns to state 0; with more tabs it goes to state 8.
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

        // Marked dirty even when nothing needs a repaint.
        dirty = true;

        if (repaint) {
            requestRepaint(2);
        }
    }

    public final void resumeTransfers() {

        if (layoutMode == 2) {
            return;
        }

        boolean repaint = false;

        BrowserWindow window;

        // Resuming from state 0 or 8 moves an active window to state 4.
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
        // Window switching needs at least two tabs, multi-window mode, no ready footer bar and an
        // unlocked screen.
        if (!(tabs.size() >= 2 && !isModeSingle() && !isPageReady(footerBar) && !Lock.get(this).isLocked())) {
            return;
        }

        final BrowserWindow curWindow = getActivePage();
        // A missing window does not block the switch; only an inactive one does.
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
                        // Bit 4 of info[0] marks the command as consumed.
                        info[0] |= 4;
                        if (repaintFlags != 0) {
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
                        repaintFlags |= 0xfbe;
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
                // In state 4, a command with bit 2 set clears that bit, marks the command consumed
                // and goes back to state 2. Without bit 2 it only sets bit 1.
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
     * Passes a key to the header bar, or resumes when the header bar is not shown.
     *
     * @param keyCode
     *            key pressed or fired
     * @param handled
     *            contains all return information
     */
    private void handleKeyEvent(int keyCode, int[] handled) {
        // Without a shown header bar or a visible window, a consumed key resumes transfers.
        // Otherwise a visible window gets bit 1.
        if (!isPageReady(headerBar) || !(getActivePage()).visibleFlag) {
            if (Flags.isSet(handled[0], 4)) {
                resumeTransfers();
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

        // While locked, state changes are dropped without any repaint request.
        if (Lock.get(this).isLocked()) {
            return;
        }

        // Entering or leaving state 8 requests the extra repaint in addition to the usual one.
        if (this.layoutState == 8 || state == 8) {
            requestRepaint(130);

        }

        requestRepaint(4);

        // The old state must be saved before it is overwritten.
        pendingKey = layoutState;

        layoutState = state;

        dirty = true;

    }

}
