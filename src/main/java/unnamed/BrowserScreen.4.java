package unnamed;

import cn.uc.application.app.WebClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Main browser screen.
 */
public final class BrowserScreen extends BaseScreen implements CommandListener {

    public static int screenWidth = 0;
    public static int countB = 0;
    public static int contentWidth = 0;
    public static int clipHeight = 0;
    public static int clipY = 0;

    public WebClient webClient = null;
    public Display display = null;
    public Vector tabs = new Vector(4);
    public byte mode2 = -1;
    public int selectedIndex = -1;
    public int focusIndex = -1;
    public byte depth2;
    public static byte layoutMode = 0;
    public static int[] codes = null;
    public static byte displayMode = 0;
    public static byte flag = 0;
    public static int backgroundColor = 0xFFFFFF;
    private String homePage;

    public CommandMenu currentPage = null;
    public Vector pendingItems = null;
    public static Page currentPage2 = null;

    public Stack history = new Stack();
    public Image[] icons = new Image[24];
    int iconCount = 0;

    public short lastPaintDuration = 0;
    public static long startTime = 0L;
    public static boolean enabled = true;
    public static boolean showFrames = true;
    public static boolean debugMode = false;
    public static long lastTime;

    public MenuItem cmdPrimary = new MenuItem(Strings.get(313), (short) -89);
    public MenuItem cmdSecondary = new MenuItem(Strings.get(313), (short) -89);
    public MenuItem cmdLink = new MenuItem(Strings.get(320), (short) -1);
    public MenuItem cmdOpen, cmdBookmark, cmdBack2, cmdClose, cmdHistory2, agentItem, cmdBookmark2, cmdExit;

    private Command menuBack;
    public Command cancelCommand2, backCommand, clearAllCommand, aboutCommand;

    public UrlSafeManager controller = null;
    public static short lastKey = -1;
    public static short lastHeight = -1;

    public static int[] barBounds = {0, 0};
    public static int lastIndex = 0;

    public static String deviceId = "";

    public static String lastUrl = "";
    public static String defaultPort = "352";
    public static boolean enabled2 = true;
    public PageHandler headerBar;

    /**
     * Applies a saved field value, then runs the stored command if it has a name.
     *
     * @param data Saved command data
     */
    private void restoreState(Object data) {
        Object[] args;

        // data is an Object[] of the stored command args, its extra args, and an optional field
        // value.
        if ((args = (Object[]) data) != null) {
            Object[] cmdArgs = (Object[]) args[0];

            // The saved value is written into the field held at cmdArgs[13], then that slot is
            // cleared so it is not applied again.
            if (args.length > 2 && args[2] != null) {
                PageFactory.setField((Object[]) cmdArgs[13], (String) args[2]);
                cmdArgs[13] = null;
            }

            // A command with an empty name is restored without being run.
            if (StringUtil.isNotEmpty((String) cmdArgs[0])) {
                handleCommand(cmdArgs, (Object[]) args[1]);
            }
        }
    }

    /**
     * Apply settings after user changes.
     * Parses the settings form params and updates each setting.
     */
    private void applySettings(Object result) {
        BrowserWindow wrapper = getCurrentWindow();
        Page page = result != null ? (Page) result : wrapper.getPage();
        boolean iOS = false;
        String value;

        if (page != null) {
            // params[0] holds the field keys and params[1] the values at the same index.
            String[][] params = page.view.getParams();

            for (int i = 0; i < params[0].length; ++i) {
                if ("1".equals(params[0][i])) {
                    // Byte.parseByte throws on text outside -128..127 or non-numeric text, and
                    // nothing here catches it, so a bad value ends the loop with earlier settings
                    // already changed but saveAfterReset never reached.
                    if (((byte) Byte.parseByte(params[1][i])) != SettingsStore.launchMode) {
                        iOS = SettingsStore.modified = true;
                        SettingsStore.launchMode = Byte.parseByte(params[1][i]);
                    }
                } else if ("3".equals(params[0][i])) {
                    // layoutMode changes only for a nonzero value that differs, while colorScheme
                    // below takes the value unconditionally, zero included.
                    if (Byte.parseByte(params[1][i]) != 0 && SettingsStore.layoutMode != ((byte) Byte.parseByte(params[1][i]))) {
                        SettingsStore.layoutMode = ((byte) Byte.parseByte(params[1][i]));
                    }

                    SettingsStore.colorScheme = ((byte) Byte.parseByte(params[1][i]));
                } else if ("12".equals(params[0][i])) {
                    SettingsStore.zoomLevel = ((byte) Byte.parseByte(params[1][i]));
                } else if ("13".equals(params[0][i])) {
                    SettingsStore.imageQuality = ((byte) Byte.parseByte(params[1][i]));
                } else if ("2".equals(params[0][i])) {
                    SettingsStore.cacheMode = ((byte) Byte.parseByte(params[1][i]));
                } else if ("21".equals(params[0][i])) {
                    // An empty value clears the flag and any other text sets it; the same
                    // empty-means-off rule holds for the boolean settings below.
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
                    SettingsStore.refreshRate = ((byte) Byte.parseByte(params[1][i]));
                } else if ("12".equals(params[0][i])) {
                    SettingsStore.zoomLevel = ((byte) Byte.parseByte(params[1][i]));
                } else if ("20".equals(params[0][i])) {
                    SettingsStore.fontStyle = (byte) (params[1][i].equals("") ? 0 : 1);
                } else if ("ext:bh_uz".equals(params[0][i])) {
                    SettingsStore.showImages = !params[1][i].equals("");
                } else if ("15".equals(params[0][i])) {
                    // Only the literal value "15" turns this mode on.
                    SettingsStore.scrollMode = "15".equals(params[1][i]) ? (byte) 1 : (byte) 0;
                } else if ("16".equals(params[0][i])) {
                    // The placeholder label from Strings.get(239) is stored as an empty home page,
                    // not as text.
                    SettingsStore.homePage = Strings.get(239).equals(params[1][i]) ? "" : params[1][i];
                } else if ("17".equals(params[0][i])) {
                    SettingsStore.lastUrl = Strings.get(243).equals(params[1][i]) ? "" : params[1][i];
                } else if ("18".equals(params[0][i])) {
                    SettingsStore.imageLevel = ((byte) Byte.parseByte(params[1][i]));
                } else if ("26".equals(params[0][i])) {
                    SettingsStore.wrapText = !params[1][i].equals("");
                } else if ("29".equals(params[0][i])) {
                    SettingsStore.barStyle = ((byte) Byte.parseByte(params[1][i]));
                } else if ("30".equals(params[0][i])) {
                    SettingsStore.cacheImages = !params[1][i].equals("");
                } else if ("31".equals(params[0][i])) {
                    SettingsStore.preloadPages = !params[1][i].equals("");
                } else if ("10".equals(params[0][i])) {
                    // Only a real change of proxy type updates the history count.
                    if (((byte) Byte.parseByte(params[1][i])) != SettingsStore.proxyType) {
                        SettingsStore.proxyType = ((byte) Byte.parseByte(params[1][i]));
                        PageHistory.getInstance().updateCount(true);
                    }
                } else if ("33".equals(params[0][i])) {
                    SettingsStore.textSize = Byte.parseByte(params[1][i]);
                } else if ("28".equals(params[0][i])) {
                    SettingsStore.tabIndex = ((byte) Byte.parseByte(params[1][i]));
                } else if ("34".equals(params[0][i])) {
                    // The capability mode is re-applied only when the chosen mode differs from the
                    // current one.
                    if ((byte) Byte.parseByte(params[1][i]) != Capabilities.getMode()) {
                        Capabilities.setMode((byte) Byte.parseByte(params[1][i]));
                        Capabilities.apply();
                    }
                } else if ("35".equals(params[0][i])) {
                    // Entering the stored PIN again clears ownerName; any other value is kept as
                    // ownerName and marks the settings as modified.
                    if (StringUtil.sameString(value = params[1][i], SettingsStore.pinCode)) {
                        if (SettingsStore.ownerName != null) {
                            SettingsStore.ownerName = null;
                        }
                    } else {
                        SettingsStore.ownerName = value;
                        SettingsStore.modified = true;
                    }
                }
            }

            // Save first, then drop cached icons and reload resources so they pick up the new
            // settings.
            SettingsStore.saveAfterReset();
            clearIcons();
            reloadResources();
            CodecUtil.flush();
        }

        value = Strings.get(213);
        showPage(value, (Displayable) null);

        wrapper.destroy();

        // Set when launchMode changed; the launch mode is applied only after the settings window
        // has been destroyed.
        if (iOS) {
            applyLaunchMode();
        }

        // Local alias of this screen, used for every view switch that follows.
        BrowserScreen screen = this;

        // Layout 2 switches every tab bar with false flags and then shows the header bar;
        // single-tab platforms switch only the current window's tag; otherwise state 4 is set and
        // every tab bar is switched on.
        if (layoutMode == 2) {
            for (int i = 0; i < screen.tabs.size(); ++i) {
                screen.switchView(((BrowserWindow) screen.tabs.elementAt(i)).bar, false, false);
            }

            screen.switchView(screen.headerBar, true, true);
            screen.setState((byte) 0);
        } else if (Platform.isSingleTab()) {
            screen.switchView(screen.getCurrentWindow().tag, true, false);
        } else {
            screen.setState((byte) 4);

            for (int i = 0; i < screen.tabs.size(); ++i) {
                screen.switchView(((BrowserWindow) screen.tabs.elementAt(i)).bar, true, false);
            }
        }

        refresh(4030);
    }

    /** Show zoom level menu */
    private void showZoomMenu() {
        BrowserWindow wrapper = getFocusedWindow();
        Page params = wrapper.getPage();

        // A page that does not need encoding is shown directly as an image from its bytes instead
        // of the zoom list.
        if (wrapper != null && params != null) {
            if (params.needsEncoding()) {
                BrowserScreen screen = this;
                ListScreen list = new ListScreen(Strings.get(40));
                list.append("100%", (Image) null);
                list.append("300%", (Image) null);
                list.append("500%", (Image) null);
                list.append(Strings.get(98), (Image) null);
                list.append(Strings.get(97), (Image) null);
                // Five entries; the first (100%) starts selected.
                list.setSelectedIndex(0, true);
                list.addCommand(screen.menuBack);
                list.addCommand(screen.cancelCommand2);
                list.setCommandListener(screen);
                screen.display.setCurrent(list);
                refresh(4030);
            } else {
                showImagePage(wrapper, params.getBytes(), params.getUrl());
            }
        }
    }

    /** Set zoom to normal */
    private void zoomNormal() {
        applyZoom((byte) 0);
        refresh(4030);
    }

    /** Set zoom to large */
    private void zoomLarge() {
        applyZoom((byte) 1);
        refresh(4030);
    }

    /** Close all tabs except the current one */
    private void closeOtherTabs() {
        BrowserScreen screen = this;
        BrowserWindow wrapper = getCurrentWindow();

        // Nothing is closed when only one tab is open.
        if (screen.tabs.size() > 1) {
            // Walking downward means closing tab i never shifts the positions still to be visited.
            for (int i = screen.tabs.size() - 1; i >= 0; --i) {
                if (i != screen.selectedIndex) {
                    screen.closeTab(i);
                }
            }

            wrapper.refreshCommands();
        }

        refresh(4030);
    }

    /** Go back in navigation history */
    private void goBack2() {
        goBack();
        refresh(4030);
    }

    /** Reload the current page */
    private void reloadPage() {
        navigate((byte) 1, null, (byte) 0);
        refresh(4030);
    }

    /** Show bookmarks screen */
    private void showBookmarks() {
        openBookmarks();
        refresh(4030);
    }

    /** Show page history screen */
    private void showHistory2() {
        openHistory();
        refresh(4030);
    }

    /**
     * Stores the given value and rebuilds the menu page.
     *
     * @param cacheKey Value to store
     */
    private void clearCache(Object cacheKey) {
        Strings.put(StringUtil.trimAt((String) cacheKey, 0));
        SettingsStore.buildThemeMenu();
        refresh(4030);
    }

    /** Open a link */
    private void openLink(Object link) {
        openUrl(StringUtil.trimAt((String) link, 0), 31);
    }

    /** Open the menu page in a new window */
    private void openInNewTab() {
        BrowserWindow mainWindow = getCurrentWindow();
        Page page = SettingsStore.buildThemeMenu();
        BrowserWindow newWindow = new BrowserWindow(this);

        try {
            mainWindow.setChild(newWindow);
            newWindow.setPage(page);
        } catch (Exception e) {
        }

        newWindow.setCommands(null, cmdExit);
        refresh(4030);
    }

    /** Save current image to device storage */
    private void saveImage() {
        try {
            Page page;
            byte[] imageBytes;
            // A page without image bytes, or with zero bytes, produces no save form.
            if ((imageBytes = (page = getCurrentWindow().getPage()).getBytes()) == null || imageBytes.length == 0) {
                return;
            }

            String fileName;
            int queryIndex;
            if ((fileName = page.getUrl()) != null && (queryIndex = (fileName = fileName.substring(fileName.lastIndexOf(47) + 1)).indexOf(63)) != -1) {
                fileName = fileName.substring(0, queryIndex);
            }

            byte[] nameBytes = CodecUtil.toBytes(fileName);
            byte[] data = imageBytes;
            byte[] name = nameBytes;
            BrowserScreen screen = this;
            // The image bytes are parked on the focused window so the save form can use them.
            getFocusedWindow().saveData = data;
            byte[] titleBytes = CodecUtil.toBytes(Strings.get(487));
            screen.buildSaveForm(screen.getCurrentWindow(), titleBytes, name, "ext:ds", false);
        } catch (Exception e) {
        }
    }

    /** Save current page to device storage */
    private void savePage() {
        try {
            BrowserWindow window;
            Page page;
            if ((page = (window = getCurrentWindow()).getPage()) == null) {
                return;
            }

            byte[] titleBytes = CodecUtil.toBytes(Strings.get(505));
            String name;
            // An empty title falls back to the home page field.
            if (StringUtil.isEmpty(name = page.getTitle())) {
                name = homePage;
            }

            int slashIndex = name.indexOf('/');
            int colonIndex = name.indexOf(':');
            StringBuffer buffer;
            if (slashIndex >= 0 || colonIndex >= 0) {
                (buffer = new StringBuffer(name.length())).append(name);

                // The loop stops at index 1, so a '/' or ':' in the first position stays; e.g.
                // "a/b:c" becomes "abc".
                for (int i = buffer.length() - 1; i > 0; --i) {
                    if (buffer.charAt(i) == '/' || buffer.charAt(i) == ':') {
                        buffer.deleteCharAt(i);
                    }
                }

                name = buffer.toString();
            }

            // Names are cut to 12 characters.
            if (name != null && name.length() > 12) {
                name = name.substring(0, 12);
            }

            // When stripping leaves nothing, the fallback name from Strings.get(484) is used.
            if (StringUtil.isEmpty(name)) {
                name = Strings.get(484);
            }

            byte[] nameBytes = CodecUtil.toBytes(name);
            // saveFile later reads the page back from userData.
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
    private void downloadFile(Page page) {
        String[][] params = page.view.getParams();
        String de = PageFactory.findField(params[0], params[1], "dwfn");
        // An empty file name shows a message instead of starting the download thread.
        if (de.length() <= 0) {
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
    public final void saveFile(Page item) {
        String de;
        String[][] params = item.view.getParams();
        if (StringUtil.isEmpty(de = PageFactory.findField(params[0], params[1], "dwfn"))) {
            showPage(Strings.get(484), (Displayable) null);
        } else {
            // Saved pages carry the ".uhtml" suffix.
            de = StringUtil.appendSuffix(de, ".uhtml");
            new DownloadStore(this).start(DownloadStore.MODE_HTML, de, (Page) getFocusedWindow().userData);
        }
    }

    /**
     * Sends the given value with the "t:ppff" prefix.
     *
     * @param value Input value
     */
    public final void loadUrl(String value) {
        String url = StringUtil.join("t:ppff", "|", value);
        // Codec state is reset before the prefixed request is loaded in mode 7.
        CodecUtil.reset();
        loadUrlInMode(url, 7);
    }

    /**
     * Reads a stored document into the given page and shows it in the window.
     *
     * @param href   Resource location
     * @param page   Page to fill
     * @param window Browser window to show the page in
     */
    public final void loadDocument(String href, Page page, BrowserWindow window) {
        ResourceLoader loader = null;
        InputStream is = null;
        DataInputStream is2 = null;

        try {
            loader = ResourceLoader.open(href, 3);
            // When the loader is closed or not ready, the stream stays null and the wrapping below
            // still goes ahead; any exception that follows is swallowed.
            if (!loader.isClosed() && loader.isReady()) {
                is = loader.openStream();
            }

            SubrangeInputStream in = new SubrangeInputStream(is);
            is2 = new DataInputStream(in);

            // The page is attached to the window before its body is read, so a failed read leaves
            // the window showing a partly filled page.
            window.setPage(page);
            page.readBody(is2);
            page.layoutContent();
            page.completeLoad();

            window.setCommands(window.getLeftCommand(), window.app.rightCommand);
        } catch (Exception e) {
        } finally {
            // Streams are closed in reverse order of opening: the data stream, then the raw
            // stream, then the loader.
            try {
                if (is2 != null) {
                    is2.close();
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

                // clearStatus sits in the same try as loader.close, so it runs only when that
                // close does not throw.
                clearStatus(131072);
            } catch (IOException e) {
            }
        }
    }

    /** Re-runs the current page's pending action */
    private void reloadCurrent() {
        BrowserWindow wrapper;
        if ((wrapper = getCurrentWindow()) == null) {
            return;
        }
        Page view;

        // Nothing is re-run when the page has no pending action or has flag 18 set.
        if ((view = wrapper.getPage()) != null && view.pageAction != null && !view.hasFlag(18)) {
            // The action is marked with state 1 before it is dispatched.
            view.view.setAction(view.pageAction, (byte) 1);
            view.view.dispatch(view.pageAction, this, wrapper);
        }
    }

    private final void sendEvent(int eventCode, Object target) {
        BrowserWindow window = getCurrentWindow();
        // Narrowing to byte wraps codes above 127, e.g. 200 becomes -56.
        byte code = (byte) eventCode;

        // With scrollbar state the event goes to the window menu; otherwise it reaches the page
        // handler only when the page has a listener.
        if (window.hasScrollbarState()) {
            window.menu.handleAction(code, target);
        } else {
            Page params;
            if ((params = window.getPage()).hasListener()) {
                params.pageHandler.handleAction(code, target);
            }
        }
    }

    /** Open settings page */
    private void openSettings() {
        BrowserWindow wrapper;
        // Does nothing while the window is in scrollbar state.
        if ((wrapper = getCurrentWindow()).hasScrollbarState()) {
            return;
        }
        wrapper.loadPage(buildSettingsPage());
        wrapper.refreshCommands();
        refresh(4030);
    }

    /** Check and handle LP navigation for pending items. */
    public final boolean checkLpNavi() {
        // Each pending item is an Object[] whose third element is a Page; only the first matching
        // item is opened.
        for (int i = 0; i < pendingItems.size(); ++i) {
            String tag = ((Page) ((Object[]) pendingItems.elementAt(i))[2]).tag;
            if ("ext:lp:lp_navi".equals(tag)) {
                openExtPage(tag);
                break;
            }
        }

        // Always returns true, whether or not a match was found.
        return true;
    }

    /** Show current page info. */
    private final void showPageInfo() {
        Platform.gc();

        BrowserScreen browser = this;
        Page infoPage = newPage();
        Page page = browser.getFocusedWindow().getPage();
        infoPage.setTitleTag("ext:pg_attribute");
        infoPage.setTitle(Strings.get(70));
        int color = SettingsStore.settingsInts[150];

        ProtoWriter keyValueText;
        keyValueText = new ProtoWriter();
        keyValueText.put(4, color, (byte) 17);
        infoPage.addWriter(keyValueText);
        infoPage.addText(Strings.get(79));
        String title = page.getTitle();
        // A null title is shown as a single space, so the row is never empty.
        infoPage.addText("" + (title == null ? " " : title));
        infoPage.endLine();
        String tag;
        // Reserved tags are hidden from the info page.
        if ((tag = page.tag) != null && PathResolver.isReserved(tag)) {
            tag = null;
        }

        if (StringUtil.isNotEmpty(tag)) {
            addInfoRow(infoPage, Strings.get(76), tag, color);
        }

        String url;
        if (StringUtil.isNotEmpty(url = page.getUrl())) {
            addInfoRow(infoPage, Strings.get(77), url, color);
        }

        String referrer;
        // Reserved referrers are hidden as well.
        if ((referrer = page.getReferer()) != null && PathResolver.isReserved(referrer)) {
            referrer = null;
        }

        if (StringUtil.isNotEmpty(referrer)) {
            addInfoRow(infoPage, Strings.get(78), referrer, color);
        }

        addCountEntry(infoPage, Strings.get(80), String.valueOf(page.getSize()), color);
        addCountEntry(infoPage, Strings.get(82), CodecUtil.formatNumber(Platform.freeMemory()), color);
        addCountEntry(infoPage, Strings.get(83), CodecUtil.formatNumber(Platform.totalMemory()), color);
        writeTimeFooter(infoPage);

        getCurrentWindow().addPageCopy(infoPage, 1);
        refresh(4030);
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
            byte[] tagBytes = CodecUtil.toBytes(imageTag);
            int[] dimensions;
            // Image bytes whose width or height is not positive are not shown.
            if ((dimensions = CodecUtil.toInts(imageData))[0] <= 0 || dimensions[1] <= 0) {
                return;
            }

            // Create a new page containing the image
            Page imageDoc = Page.create();
            Page.reset();

            imageDoc.setType(3);
            // Width is narrowed to short.
            imageDoc.width = (short) dimensions[0];
            // The limit width is passed only when the image is wider than the page's max width;
            // otherwise 0.
            imageDoc.setSize(imageDoc.width, imageDoc.width > imageDoc.maxWidth ? (int) imageDoc.limitWidth : 0);
            imageDoc.beginBody();
            imageDoc.beginRow();
            imageDoc.setContentTag("img");
            imageDoc.addImage(tagBytes, imageData);
            imageDoc.endRow();
            imageDoc.endBody();
            imageDoc.finish();

            window.setPage(imageDoc);
            window.refreshCommands();

            refresh(4030);
        } catch (Exception e) {
        }
    }

    /**
     * Show the cache management page.
     */
    private final void showCacheMenu() {
        BrowserWindow window = new BrowserWindow(this, (byte) -1);
        window.setCommands(cmdBookmark2, agentItem);
        Page cacheContent = Page.create();
        Page.reset();

        cacheContent.setMode(2);
        cacheContent.clear();
        window.setPage(cacheContent);
        addWindow(window);
        Page page = cacheContent;

        cacheContent.setTitle(Strings.get(289));
        page.beginBody();

        ProtoWriter alignPadding;
        alignPadding = new ProtoWriter();
        alignPadding.put(41, 4000, (byte) 9);
        alignPadding.put(38, 4000, (byte) 9);
        page.addWriter(alignPadding);
        page.beginRow();

        byte[] pageCacheKey = CodecUtil.toBytes("ext:page_cache");
        // Each row uses the same key bytes for all three icon arguments and an 18 by 18 box; its
        // state comes from sectionEnabled.
        page.addIcon(0, pageCacheKey, pageCacheKey, pageCacheKey, 18, 18, SettingsStore.sectionEnabled[0], false, false, false);
        page.addText(Strings.get(86));
        page.endLine();

        byte[] inputHistoryKey = CodecUtil.toBytes("ext:input_history");
        page.addIcon(0, inputHistoryKey, inputHistoryKey, inputHistoryKey, 18, 18, SettingsStore.sectionEnabled[1], false, false, false);
        page.addText(Strings.get(87));
        page.endLine();

        byte[] accessHistoryKey = CodecUtil.toBytes("ext:access_history");
        page.addIcon(0, accessHistoryKey, accessHistoryKey, accessHistoryKey, 18, 18, SettingsStore.sectionEnabled[2], false, false, false);
        page.addText(Strings.get(88));
        page.endLine();

        byte[] cookiesKey = CodecUtil.toBytes("ext:cookies");
        // sectionEnabled[3] is not listed here; this row uses index 4 and the next uses index 5.
        page.addIcon(0, cookiesKey, cookiesKey, cookiesKey, 18, 18, SettingsStore.sectionEnabled[4], false, false, false);
        page.addText(Strings.get(90));
        page.endLine();

        byte[] formPasswordKey = CodecUtil.toBytes("ext:form_password");
        page.addIcon(0, formPasswordKey, formPasswordKey, formPasswordKey, 18, 18, SettingsStore.sectionEnabled[5], false, false, false);
        page.addText(Strings.get(221));
        page.endLine();

        page.endBody();
        page.finish();

        refresh(4030);
    }

    /**
     * Show a text box for editing a URL.
     *
     * @param url URL to prefill
     */
    private final void showUrlInput(String url) {
        String capitalizedTitle = CodecUtil.decodeText(url);
        int maxLen = Platform.getDevice().getMaxChars(25);

        TextBox input;
        (input = new TextBox(Strings.get(378), capitalizedTitle == null ? "" : capitalizedTitle, maxLen, 3)).addCommand(new MenuItem(Strings.get(295), (short) 800));
        input.addCommand(cancelCommand2);
        input.setCommandListener(this);
        display.setCurrent(input);
    }

    /**
     * Opens a saved entry.
     *
     * @param sessionId Array of three strings, or null
     */
    private final void loadSavedPage(Object sessionId) {
        // A null argument opens the entry with three null parts.
        String[] encodedUrl = sessionId != null ? (String[]) sessionId : new String[3];
        openSaved(encodedUrl[0], encodedUrl[1], encodedUrl[2]);
    }

    /**
     * Show browser history in ListScreen
     */
    private final void showTabSwitcher() {
        // An empty history shows a message instead of an empty list.
        if (SettingsStore.historyEntries.size() == 0) {
            WebClient.screen.showPage(Strings.get(75), (Displayable) null);
            return;
        }

        ListScreen listScreen;
        (listScreen = SettingsStore.buildHistoryList()).setSelectedIndex(0, true);
        listScreen.addCommand(new MenuItem(Strings.get(66), (short) 700, Command.OK, 1));
        listScreen.addCommand(new MenuItem(Strings.get(69), (short) 603, Command.CANCEL, 4));
        listScreen.setCommandListener(this);
        display.setCurrent(listScreen);
    }

    /**
     * Shows the stored entries in a list, each cut to 100 characters.
     */
    private final void showTabList() {
        if (SettingsStore.historyForward.size() == 0) {
            showPage(Strings.get(75), (Displayable) null);
            return;
        }

        ListScreen listScreen = new ListScreen(Strings.get(331));
        for (int i = 0; i < SettingsStore.historyForward.size(); ++i) {
            String item;
            // Entries longer than 100 characters are cut to their first 100.
            if ((item = (String) SettingsStore.historyForward.elementAt(i)).length() > 100) {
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
        // Index 0 is the first history entry.
        navigateHistory(0);
    }
}
