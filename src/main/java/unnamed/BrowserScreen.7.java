package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Screen that builds the download, save-list, message and SMS pages and routes the matching "ext:"
 * actions.
 */
public final class BrowserScreen extends BaseScreen implements CommandListener {
    public WebClient webClient = null;
    public Display display = null;
    public byte mode2 = (byte) -1;
    public int selectedIndex = -1;
    public int focusIndex = -1;
    public static byte fontId = (byte) -1;
    public static int[] codes = null;
    /**
     * 16777215 is 0xFFFFFF, white.
     */
    public static int backgroundColor = 16777215;
    public CommandMenu currentPage = null;
    public Vector pendingItems = null;
    public Stack history = new Stack();
    public Hashtable pageCache = null;
    public Image[] icons = new Image[24];
    int[] bounds = new int[2];
    private boolean destroyed = false;
    public MenuItem cmdPrimary = new MenuItem(Strings.get(313), (short) -89);
    public MenuItem footerLabel;
    public MenuItem closeTabItem;
    public MenuItem cmdHelp;
    private Command backCommand3;
    public Command cancelCommand;
    public Command saveCommand;
    public Command editCommand;
    public Command cancelCommand2;
    public Command backCommand;
    public UrlSafeManager controller = null;
    public static int screenWidth = 0;
    public static int contentWidth = 0;
    public static int lastIndex = 0;
    public static int maxRows = 0;
    private static int currentTime = 0;
    public static int lastPosition = 0;
    public static String tempUrl = "";
    public static String language = "";
    public static String deviceId = "";
    public static String channel = "";
    public static String lastUrl = "";
    public static boolean enabled2 = true;

    /**
     * Accepts a single String[] request or a String[][] batch. A batch also needs the submitted
     * page. Every group is tried even after a failure, and returns true only if at least one group
     * was queued. The request is dropped when no DownloadStore instance exists.
     */
    private boolean downloadFiles(Object data, PageView page) {
        this.applyMode(1);
        if (DownloadStore.instance == null) {
            return false;
        } else {
            String[] singleFile;
            if (data instanceof String[]) {
                if (page != null) {
                    String[][] pairs = page.config.getPairs();
                    String dwfn = PageFactory.findField(pairs[0], pairs[1], "dwfn");
                    data = setRefererAt(dwfn, data);
                }

                singleFile = (String[]) data;
                DownloadStore.queueFiles(singleFile, DownloadStore.saveDir);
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
                        // A group is queued only when its form field "file"+i came back non-empty,
                        // which means the user ticked it in the list built by writeDownloadList.
                        if (!PageFactory.findField(groups[0], groups[1], groupKey).equals("")) {
                            singleFile = ((String[][]) data)[i];
                            DownloadStore.queueFiles(singleFile, DownloadStore.saveDir);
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
                    // This matches only a plain Exception whose message is exactly "exist". A
                    // subclass or any other message falls through to the generic error menu.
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

    /**
     * Overwrites slot 3 of the String[] in place with a non-empty referer and returns the same
     * array. An array too short for slot 3 comes back unchanged, and a null or empty referer
     * leaves data untouched.
     */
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

    /**
     * The page is destroyed and its data cleared before Platform.terminate, so nothing is left
     * referencing it at exit.
     */
    public final void clearState() {
        this.getActivePage().destroy();
        this.postEvent(4030);
        if (this.getCurrentPage() != null) {
            this.getCurrentPage().userData = null;
            this.getCurrentPage().data = null;
        }

        Platform.terminate();
    }

    private final void saveDownload(PageView page) {
        String[][] pairs = page.config.getPairs();
        String dwfn = PageFactory.findField(pairs[0], pairs[1], "dwfn");
        (new DownloadStore(this)).save(DownloadStore.saveDir, dwfn, this.getCurrentPage().data);
    }

    private final void showUrlBox() {
        Platform platform = Platform.getInstance();
        int key = platform.getInt(512);
        TextBox textBox;
        (textBox = new TextBox(Strings.get(530), "", key, 4)).addCommand(this.backCommand3);
        textBox.addCommand(this.cancelCommand2);
        textBox.addCommand(this.saveCommand);
        textBox.addCommand(this.editCommand);
        textBox.addCommand(this.cancelCommand);
        textBox.setCommandListener(this);
        this.display.setCurrent(textBox);
    }

    private void startDownload(BrowserWindow fallbackWindow, String[] fields) {
        try {
            // With no fallback window, the page opens in the active window. Any failure is
            // swallowed and no page is shown.
            BrowserWindow target = fallbackWindow != null ? fallbackWindow : this.getActivePage();
            String[] normalized = new String[7];
            // The fields are padded with nulls to seven entries so UrlUtil.build always gets seven
            // arguments. More than seven fields throws, and the swallowed exception leaves the
            // page as it was.
            System.arraycopy(fields, 0, normalized, 0, fields.length);
            String[] urlPair = UrlUtil.build(normalized[0], normalized[1], normalized[2], normalized[3], normalized[4], normalized[5], normalized[6]);
            PageView view = PageView.create();
            PageView.reset();
            this.writeDownloadPage(view, urlPair, (byte) 0);
            target.setPage(view);
            this.postEvent(4030);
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
            // The base type is 3 when isTrustedDomain(fields[0]) or isUnsafeUrl(fields[5]) holds,
            // otherwise 5. Adding a download link ORs in 8 or 32, giving 11, 35, 13 or 37.
            if (isTrustedDomain(fields[0]) || isUnsafeUrl(fields[5])) {
                label = Strings.get(100);
                downloadType = 3;
            } else {
                label = Strings.get(101);
                downloadType = 5;
            }

            view.addText("  ");
            String script;
            // Both branches link the same script. Only the label differs, and it gets the extra
            // suffix only when WAP is supported and one of the two checks holds.
            if (!isTrustedDomain(fields[0]) && !isUnsafeUrl(fields[5]) || !Platform.supportsWap()) {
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
                if (!Platform.supportsWap() || !isTrustedDomain(fields[0]) && !isUnsafeUrl(fields[5])) {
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

            // Only mode 0 adds the back link.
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

            // The last field gets no separator. Example: prefix "ext:add_dl/" with fields {a, b}
            // gives "ext:add_dl/a||b", with each field encoded first.
            for (int i = 0; i < fields.length; ++i) {
                buffer.append(StringUtil.encode(fields[i])).append(i == fields.length - 1 ? "" : "||");
            }

            return buffer.toString();
        }
    }

    /**
     * The prefix is removed by length only, so the caller must already have matched "ext:add_dl/".
     * The rest is split on "||", the separator joinFields writes.
     */
    private static String[] splitAddDlParams(String url) {
        String payload = url.substring("ext:add_dl/".length());
        return StringUtil.split(payload, "||", true);
    }

    private void handleUcDownloadUrl(BrowserWindow fallbackWindow, String url) {
        if (!StringUtil.isEmpty(url)) {
            String payload = null;

            try {
                // A URL shorter than the prefix throws here, leaving payload null so nothing
                // happens.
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
        // An empty first segment (no URL) rejects the whole payload with null.
        if (StringUtil.isEmpty((segments = StringUtil.split(payload, "|", true))[0])) {
            return null;
        } else {
            int count = segments.length;

            // at most the first four segments are taken
            for (int i = 0; 4 >= count && i < count || 4 < count && i < 4; ++i) {
                fields[i] = segments[i];
            }

            // Slots 1 and 3 are swapped, so the second segment lands in slot 3, which
            // writeDownloadPage reads as the file name. Example: "u|a|b|c" gives {u, c, b, a,
            // null, null}, and "u|n" gives {u, null, null, n, null, null}. Slots 4 and 5 are
            // always null.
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
                // Items are separated by "^". Items that parseDownloadFields rejects are skipped,
                // so urls can be shorter than items.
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
                    // Slots 2 and 3 are both null only when the item carried no second or third
                    // segment. Then the entry is rebuilt from slots 0 and 1 alone.
                    if (urls[i][2] == null && urls[i][3] == null) {
                        urls[i] = UrlUtil.pair(urls[i][0], urls[i][1]);
                    }

                    if (urls[i].length > 3 && StringUtil.isNotEmpty(urls[i][3])) {
                        String netdisk;
                        // A save directory that differs from the given one marks the list so it
                        // shows the extra notice line.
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
            view.setSize(7);
            window.setPage(view);

            try {
                // A missing parent is tolerated. The window is still filled and shown.
                fallbackWindow.setChild(window);
            } catch (Exception e) {
            }

            view.addHeading(title);
            view.setAction(actionUrl);
            if (data instanceof String[][]) {
                fallbackWindow.userData = data;
                view.beginBlock();
                view.beginRow();
                int inputHeight = ByteUtil.toInt(fontId) + 4;
                byte[] formUrl = ByteUtil.toBytes(actionUrl);
                int formId = view.addForm(formUrl, 1, 0, null);
                view.addText(Strings.get(485));
                byte[] dwurl = ByteUtil.toBytes("dwurl");
                String saveDir = DownloadStore.saveDir;
                byte[] dwurlName = ByteUtil.toBytes(saveDir == "/" ? Strings.get(486) : saveDir);
                view.addInput(formId, dwurl, dwurl, dwurlName, dwurlName, null, -1, contentWidth, inputHeight, 2, 0);
                view.endLine();
                view.addText(StringUtil.concat(Strings.get(41), ":"));
                view.endLine();

                TextStyle red;
                for (int i = 0; i < ((String[][]) data).length; ++i) {
                    String fileKey = StringUtil.concat("file", "" + i);
                    // Each file gets a form field named "file" plus its index; downloadFiles looks
                    // up these same keys to decide which groups to queue, so both sides must build
                    // the name the same way.
                    view.addField(formId, fileKey, fileKey, fileKey);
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

            // Footer commands are set even when data is not a batch and the page holds only the
            // heading.
            window.setCommands(null, this.footerLabel);
            this.postEvent(4030);
        } catch (Exception e) {
        }

    }

    public final void handleDownloadCommand(BrowserWindow window, String[] urls, byte mode) {
        // Mode 0 builds the save form, mode 1 hands urls[0] to handleExternal, and any other mode
        // does nothing.
        switch (mode) {
            case 0:
                BrowserWindow target = window;
                BrowserScreen self = this;
                String[] effectiveUrls = urls;
                boolean hasNetdisk = false;

                try {
                    // A urls array shorter than four entries throws here. It is kept as passed in,
                    // and the save path falls back to the default text.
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
                    // The default text 484 is used unless slot 3 holds a path. A path changed by
                    // saveDirOf also flags the notice line.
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
        if ((position = page.position) != -1 && page.url != null && !UrlUtil.isRemote(page.url)) {
            byte[] bytes;
            // Only image items or item kind 14 can be saved. For anything else the method returns
            // without a request.
            if (!PageView.isImageKind((bytes = PageView.readBytes(page.contentBytes, position))[0]) && bytes[0] != 14) {
                return;
            }

            // keys and values are parallel lists that must stay the same length for toParams.
            Vector keys = new Vector();
            Vector values = new Vector();
            keys.addElement("command");
            values.addElement("saveto");
            keys.addElement("page_url");
            values.addElement(page.url);
            String linkUrl = page.linkUrl();
            if (PageView.isImageKind(((byte[]) ((Object[]) page.findItems(page.contentBytes, page.position).elementAt(0))[0])[0])) {
                String imgUrl;
                // An image URL of four characters or fewer is treated as absent and the link URL
                // is used instead.
                if ((imgUrl = page.imageUrl()) == null || imgUrl.length() <= 4) {
                    imgUrl = page.linkUrl();
                }

                if (imgUrl != null) {
                    keys.addElement("img_url");
                    values.addElement(imgUrl);
                }
            } else if (linkUrl != null) {
                // A remote link aborts the save entirely instead of sending it without link_url.
                if (UrlUtil.isRemote(linkUrl)) {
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
            this.downloadFiles(PageFactory.toParams(keyArray, valueArray), PageFactory.buildCommand(window, 0, PageFactory.newPage(0)));
        }
    }

    private final void downloadByNetdisk(String url, BrowserWindow window) {
        String params = url.substring(url.indexOf("ext:dl_by_netdisk:") + "ext:dl_by_netdisk:".length());
        // The payload must hold at least four "|"-separated segments: segment 0 is the link and
        // segment 3 the page URL.
        String[] fields = StringUtil.split(params, "|", true);
        this.downloadFiles(PageFactory.toParams(new String[]{"wap_direct", "command", "link_url", "page_url", "link_cookie"}, new String[]{"", "uclx", fields[0], fields[3], null}), PageFactory.buildCommand(window, 0, PageFactory.newPage(0)));
    }

    private final void downloadCurrentLink() {
        BrowserWindow window;
        PageView page;
        if ((window = this.getActivePage()) != null && (page = window.getActivePage()) != null) {
            byte[] bytes = PageView.readBytes(page.contentBytes, page.position);
            String imageUrl;
            if (!PageView.isImageKind(bytes[0]) && bytes[0] != 14) {
                return;
            }

            if (PageView.isImageKind(((byte[]) ((Object[]) page.findItems(page.contentBytes, page.position).elementAt(0))[0])[0])) {
                if ((imageUrl = page.imageUrl()) == null || imageUrl.length() <= 4) {
                    imageUrl = page.linkUrl();
                }
            } else {
                imageUrl = page.linkUrl();
            }

            if (!UrlUtil.isRemote(imageUrl)) {
                // Pages with extras get the local download page. All others send a "download"
                // request with the page URL as referer, or "" when there is none.
                if (page.hasExtras()) {
                    this.startDownload(window, new String[]{imageUrl, page.url, null, null, null, null});
                    return;
                }

                String pageUrl = page.url;
                if (imageUrl != null) {
                    String[] paramKeys = new String[]{"command", "url", "ref"};
                    String referer = pageUrl == null ? "" : pageUrl;
                    String[] paramValues = new String[]{"download", imageUrl, referer};
                    Object[] params = PageFactory.toParams(paramKeys, paramValues);
                    PageView downloadPage = PageFactory.newPage(0);
                    this.downloadFiles(params, PageFactory.buildCommand(this.getActivePage(), 0, downloadPage));
                }
            }
        }
    }

    private void applyMode(int mode) {
        // Mode 2 only shows a message. Other modes post event 4030, and mode 0 also opens the
        // download manager page.
        if (mode == 2) {
            this.showPage(Strings.get(495), this);
        } else {
            // Once mode2 is 0 it stays 0, and the store is not refreshed again.
            if (this.mode2 != (byte) 0) {
                this.mode2 = (byte) mode;
                DownloadStore.modeFlag = 1;
                DownloadStore.instance.refresh();
            }

            if (mode == 0) {
                this.loadUrlInMode("ext:lp:lp_dw_manager", 0);
            }

            this.postEvent(4030);
        }
    }

    private void openProgressPage(int mode, int selection) {
        BrowserWindow window = new BrowserWindow(this, (byte) 7);
        this.addPage(window);
        PageView template = PageView.create();
        FileBrowser browser;
        (browser = new FileBrowser(this, window, mode, selection)).reload(template);
        window.setContent(browser);
    }

    private void switchTheme() {
        byte layoutMode = SettingsStore.colorScheme;
        // Toggles colorScheme between 0 and layoutMode. With layoutMode 0 it stays 0. Example: 0
        // with layoutMode 3 becomes 3 and shows string 147; the next call goes back to 0 and shows
        // string 144.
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

        // layoutMode must lie in 0..4 to index themeNames.
        String text = Strings.get(themeNames[layoutMode]);
        this.showPage(text, (Displayable) null);
    }

    private void reloadResources() {
        ByteUtil.flush();
        this.updateLayoutMode();
        this.updateLayout();
    }

    private void exitApp() {
        // The flag is set first so a pause during shutdown does not save a second time.
        // notifyDestroyed runs even if saving fails.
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

    /**
     * Only the download store gets the force flag. A failure in one step skips the steps after it.
     */
    private static void saveAll(boolean force) {
        saveStore(force);
        SettingsStore.saveState();
        SettingsStore.saveHistory();
        PageHistory.getInstance().save();
        Housekeeper.cleanup();
    }

    public static void saveStore(boolean force) {
        if (DownloadStore.instance != null) {
            DownloadStore.setPending(DownloadStore.pendingValue, force);
        }

    }

    public static void writeNavMenu(PageView view) {
        try {
            view.setAction("ext:lp:lp_navi");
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
        // The three flags add up to 7.
        template.flags |= 1;
        template.flags |= 2;
        template.flags |= 4;
        template.setStyle(7);
        template.setWidth(screenWidth);
        template.setHint(screenWidth, 0);
        template.setAction("ext:msg");
        template.setBackgroundColor(SettingsStore.settingsInts[149]);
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
        template.endPanel();
        return template;
    }

    private static void writeTimeFooter(PageView view) {
        view.closeRow();
        int elapsed = currentTime - lastIndex;
        if (view.width > 256) {
            // Elapsed time is scaled to a 256-wide page. Example: 600 at width 320 gives
            // 600*256/320 = 480, minus 5 is 475, and the style gets 475000. At width 256 or less,
            // 600 just becomes 595. Values above 2147483 overflow the int product.
            elapsed = (elapsed << 8) / view.width;
            elapsed -= 5;
        } else {
            elapsed -= 5;
        }

        TextStyle style;
        (style = new TextStyle()).set(43, elapsed * 1000, (byte) 9);
        view.addStyle(style);
        view.endPanel();
        view.closeRow();
        view.closeRow();
        view.closeRow();
        view.commit();
    }

    public static PageView createListPage(String[] rows, String title) {
        PageView template;
        (template = createMsgPage()).addHeading(title == null ? Strings.get(61) : title);
        TextStyle style;
        (style = new TextStyle()).set(4, SettingsStore.settingsInts[150], (byte) 17);
        // A null rows array gives a page with just the heading. A null title uses string 61. The
        // style is re-added before every row.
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
        // A null label, and in writeLabelRow a null value, is shown as a single space.
        String safeLabel = label == null ? " " : label;
        TextStyle style;
        (style = new TextStyle()).set(4, color, (byte) 17);
        view.addStyle(style);
        view.addText(safeLabel);
        view.addStyle(style);
        view.addText(status);
        // The link target is "ext:cp:" followed by the status text.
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
            // The number field allows 25 characters and the body 1024. The hidden return URL is
            // added only when non-empty.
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
            // The page is shown only after it was fully built. Any failure leaves the current page
            // in place.
            window.setPage(sendPage);
            window.setCommands(this.cmdPrimary, null);
            this.postEvent(4030);
        } catch (Exception e) {
        }

    }
}
