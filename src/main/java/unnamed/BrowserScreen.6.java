package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserScreen extends BaseScreen implements CommandListener {
    public WebClient webClient = null;
    public Display display = null;
    public Vector tabs = new Vector(4);
    public byte mode2 = (byte) -1;
    public int selectedIndex = -1;
    public int focusIndex = -1;
    public static byte fontId = (byte) -1;
    public byte depth2;
    public static byte layoutMode = (byte) 0;
    public static byte flag = (byte) 0;
    public static int backgroundColor = 16777215;
    public CommandMenu activeMenu = null;
    private CommandMenu menuCache = null;
    private CommandMenu lastMenu = null;
    public Vector pendingItems = null;
    private static boolean busy = false;
    public static PageView currentPage2 = null;
    public static String lastUrl2 = "";
    public Stack history = new Stack();
    public Hashtable pageCache = null;
    public Image[] icons = new Image[24];
    int iconCount = 0;
    int iconIndex = 0;
    int[] bounds = new int[2];
    public MenuItem cmdPrimary = new MenuItem(Strings.get(313), (short) -89);
    public MenuItem footerLabel;
    public MenuItem cmdExit;
    public Command backCommand;
    /**
     * Indexed by shade level 0..4 and used as the alpha of the shade tile, rising 51 per level.
     * Level 0 draws no shade.
     */
    private static int[] zoomLevels = new int[]{0, 51, 102, 153, 204};
    public UrlSafeManager controller = null;
    public static int screenWidth = 0;
    public static int contentWidth = 0;
    public static int clipHeight = 0;
    public static byte loadFlags = (byte) 0;
    public static int[] footerBounds = new int[]{0, 0};
    public static int[] headerBounds = new int[]{0, 0};
    public static int lastIndex = 0;
    public static int limit = 0;
    public static int depth = 0;
    public static String deviceId = "";
    public static String lastPageName = "";
    public static String defaultPort = "352";
    public static short defaultCode = (short) 1033;
    public static boolean enabled2 = true;

    // Parses an "sms:" / "smsto:" link into a number and an optional "body=" text
    private boolean sendSms(String url) {
        if (!StringUtil.isEmpty(url) && (url.startsWith("sms:") || url.startsWith("smsto:"))) {
            boolean handled = false;
            if (StringUtil.notEmpty(url)) {
                String number = "";
                String body = "";
                // 58 is ':'. The comma and question-mark searches fall back to the full-width
                // forms (65292, 65311) when the ASCII character is absent.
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
                        // A number is taken only if at least one character sits between the colon
                        // and the comma. "sms:123,body=hi" gives colon 3 and comma 7, so the
                        // number is "123". If the comma comes before the colon, the number stays
                        // empty and '?' is not tried.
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
                // The body is everything after the first "body=", later parameters included.
                // "smsto:555?body=a%20b&x=1" yields "a%20b&x=1" before decoding.
                if ((bodyStart = url.indexOf("body=")) != -1) {
                    body = url.substring(bodyStart + 5);
                }
                if (StringUtil.notEmpty(body)) {
                    // If decoding fails, the raw encoded body is kept.
                    try {
                        body = UrlUtil.decode(body, "UTF-8");
                    } catch (Exception e) {
                    }
                }
                // The counter is bumped before composing, even when the number is empty.
                UrlSafeManager.requestCount++;
                composeSms(ByteUtil.normalizeNumber(number), body, null);
                handled = true;
            }
            // Returns true as soon as the scheme matches, even when no number was found.
            return handled;
        }
        return false;
    }

    private boolean loadLink(int i, String str, BrowserWindow window) {
        boolean z;
        if (z = tryLoadLink(i, str, window)) {
            Connection.show((Object) new UrlUtil(str).text, 0);
        }
        return z;
    }

    private boolean tryLoadLink(int i, String str, BrowserWindow window) {
        boolean z = false;
        try {
            PageView findPage;
            // Acts only when the window already holds a page for this url. Otherwise returns false
            // with no side effects.
            if ((findPage = window.findPage(str)) != null) {
                z = true;
                findPage.setState(0);
                window.selectPage(findPage);
                matchExtLink(str, window);
                Connection connection;
                // Only an in-flight connection loading this same, non-transient page is cancelled.
                // Cancel failures are ignored.
                if (!findPage.isTransient() && (connection = window.connection) != null && findPage.equals(connection.pageRef)) {
                    try {
                        connection.cancel(1);
                        connection.cancel(2);
                    } catch (Exception e) {
                    }
                }
                window.refreshCommands();
                window.refreshBar();
                handleLinkPage(findPage, (String) null);
                // Queued as errors[1], url and errors[0] on separate lines, then cleared so they
                // are reported once.
                if (findPage.errors != null) {
                    Connection.messages.addElement(StringUtil.join(findPage.errors[1], "\n", findPage.url, "\n", findPage.errors[0]));
                }
                findPage.errors = null;
                if (!findPage.isHidden() && findPage.actionA != null && findPage.actionB != null
                        || i == 0 && SettingsStore.isLargeFont() || i == 1 && SettingsStore.isFullScreen()) {
                    followPendingLink(window, findPage);
                }
            }
        } catch (Exception e2) {
        }
        return z;
    }

    public final boolean followPendingLink(BrowserWindow window, PageView currentPage) {
        if (currentPage != null && currentPage.actionB != null && currentPage.actionA != null) {
            // A locked page never follows its pending link.
            if (!currentPage.isLocked(0)) {
                Object[] attributes;
                String target;
                int hash;
                if ((hash = (target = (String) (attributes = currentPage.layout.getAttributes(currentPage.actionA, 2))[0]).indexOf(35)) != -1
                        && currentPage.url.equals(target.substring(0, hash))) {
                    return false;
                }
                PageView next;
                (next = PageFactory.createPage(((int[]) attributes[9])[0])).errors = currentPage.errors;
                next.addFlag(0);
                window.open(next, (String) attributes[0]);
                startRequest(attributes, PageFactory.createRequest(window, currentPage, 0, next));
                return true;
            }
            return false;
        }
        return false;
    }

    // Scrolls to the anchor named after '#' when the link points into the current page
    private boolean matchExtLink(String str, BrowserWindow window) {
        boolean z = false;
        int hash;
        if (str != null && window != null && (hash = str.lastIndexOf(35)) != -1) {
            String anchor = str.substring(hash + 1, str.length());
            String base = str.substring(0, hash);
            PageView currentPage;
            int pageHash;
            String value;
            if ((currentPage = window.currentPage()).url != null && (pageHash = currentPage.url.lastIndexOf(35)) != -1) {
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
                    // findNext uses nodes and offsets as in-out cursors, so each pass resumes
                    // after the last match. The loop ends when an anchor name matches or no node
                    // is left.
                    while (true) {
                        byte[] name;
                        if ((name = currentPage.layout.findNext(currentPage.startNode, 134217728L, null, nodes, offsets, 1)) != null
                                && anchor.equals(LayoutNode.readString(name, PageView.anchorAttr, 0))) {
                            byte[] target = name;
                            // On a non-flat page the scroll position comes from the node found
                            // after the anchor. The cursor arrays then point at that node.
                            if (!currentPage.isFlat()) {
                                target = currentPage.layout.findNext(currentPage.startNode, -281459114167557L, null, nodes, offsets, 1);
                            }
                            if (target != null) {
                                if (target != null) {
                                    int[] position = currentPage.getPosition(nodes[0], offsets[0]);
                                    currentPage.scrollTo(position[0], position[1] - 2);
                                }
                                found = 1;
                                requestRepaint(4030);
                            }
                        } else if (name != null) {
                            continue;
                        }
                        // A fragment-only link ("#name") counts as handled even when the anchor is
                        // missing. A link with a base counts only if the anchor was found.
                        z = found != 0 || base.length() == 0;
                        break;
                    }
                }
                // Any "ext:lp:" link counts as handled, whatever the anchor search found.
                if (base.startsWith("ext:lp:")) {
                    z = true;
                }
            } else {
                // For a link ending in a bare '#', the result is whether the base equals the
                // current page url.
                z = base.equals(pageUrl);
            }
        }
        return z;
    }

    public final PageView findExtPage(String str) {
        PageView pageView = null;
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        String str2 = "ext:lp:";
        // A null list is treated as empty.
        int size = this.pendingItems == null ? 0 : this.pendingItems.size();
        for (int i = 0; i < size; i++) {
            Object[] objArr = (Object[]) this.pendingItems.elementAt(i);
            String str3 = (String) objArr[0];
            // Entries are Object[] with the url at 0 and the page at 2. "lp_favor" matches
            // "ext:lp:lp_favor", and only the first match is used.
            if (str3.startsWith(str2) && str.equals(str3.substring(str2.length(), str3.length()))) {
                BookmarkPage.activate((PageView) objArr[2]);
                pageView = currentPage();
                getCurrentPage().insertPage(pageView, i);
                break;
            }
        }
        return pageView;
    }

    public final void showHelpDialog() {
        showMessage(Strings.get(407), (Displayable) null);
    }

    public final PageView buildExtPage(String str) {
        Bookmark bookmark = null;
        PageView pageView = null;
        try {
            // Both "lp_help" and "ext:lp:lp_help" are accepted.
            str = str.startsWith("ext:lp:") ? str.substring(7) : str;
            bookmark = UrlSafeManager.createBookmark();
            Vector entries = ConfigCodec.findEntries(getController().pageData, str, bookmark, this);
            // If findEntries throws, finally releases the bookmark created above. Otherwise what
            // gets released is the first entry found, or null.
            bookmark = null;
            if (entries != null && entries.size() > 0) {
                bookmark = (Bookmark) entries.elementAt(0);
            }
            if (bookmark != null) {
                PageView page = PageView.create(2, 4);
                PageView.prepare();
                page.setUrl("ext:lp:" + str);
                page.flags |= 4;
                page.addFlag(9);
                page.addFlag(14);
                page.addFlag(21);
                // The area starts loadFlags down and loses that much height. The content size also
                // excludes the page header.
                page.setArea(loadFlags, screenWidth, clipHeight - loadFlags);
                page.setSize(contentWidth, clipHeight - page.headerHeight);
                this.controller.fillPage(page, bookmark);
                pageView = page;
            }
        } catch (Exception e) {
        } finally {
            ByteUtil.release(bookmark);
        }
        // With no bookmark, only lp_help and lp_history get built-in content. Any other name
        // yields an empty default page with no url.
        if (pageView == null) {
            pageView = PageView.createDefault();
            pageView.addFlag(9);
            if ("ext:lp:lp_help".equals("ext:lp:" + str)) {
                pageView.setUrl("ext:lp:lp_help");
                pageView.setTitle(Strings.get(443));
                pageView.beginContent();
                ListStyle listStyle = new ListStyle();
                listStyle.set(0, 9807543, (byte) 17);
                listStyle.set(38, 2000, (byte) 9);
                listStyle.set(40, 2000, (byte) 9);
                listStyle.set(41, 4000, (byte) 9);
                pageView.applyStyle(listStyle);
                pageView.beginBlock();
                ListStyle listStyle2 = new ListStyle();
                listStyle2.set(4, 16777215, (byte) 17);
                pageView.applyStyle(listStyle2);
                pageView.addText(Strings.get(428));
                pageView.endBlock();
                addTextLines(pageView, Strings.get(431));
                pageView.beginLink(Strings.get(433));
                pageView.addText(Strings.get(432));
                pageView.endLink();
                listStyle = new ListStyle();
                listStyle.set(0, 9807543, (byte) 17);
                listStyle.set(38, 2000, (byte) 9);
                listStyle.set(40, 2000, (byte) 9);
                listStyle.set(41, 4000, (byte) 9);
                pageView.applyStyle(listStyle);
                pageView.beginBlock();
                ListStyle listStyle3 = new ListStyle();
                listStyle3.set(4, 16777215, (byte) 17);
                pageView.applyStyle(listStyle3);
                pageView.addText(Strings.get(429));
                pageView.endBlock();
                pageView.beginBlock();
                UrlSafeManager.appendInfo(pageView, "shortcut_info");
                pageView.endBlock();
                listStyle = new ListStyle();
                listStyle.set(0, 9807543, (byte) 17);
                listStyle.set(38, 2000, (byte) 9);
                listStyle.set(40, 2000, (byte) 9);
                listStyle.set(41, 4000, (byte) 9);
                pageView.applyStyle(listStyle);
                pageView.beginBlock();
                ListStyle listStyle4 = new ListStyle();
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
            } else if ("ext:lp:lp_history".equals("ext:lp:" + str)) {
                pageView.setUrl("ext:lp:lp_history");
                // A failure here leaves a partly filled history page.
                try {
                    pageView.clear();
                    pageView.setTitle(Strings.get(44));
                    pageView.addFlag(13);
                    getController();
                    UrlSafeManager.appendHistory(pageView);
                } catch (Exception e2) {
                }
            }
        }
        return pageView;
    }

    private static void addTextLines(PageView pageView, String str) {
        if (StringUtil.notEmpty(str)) {
            // Splits on the two characters backslash and 'n', not on a newline character. Every
            // piece, the last included, is followed by a line break.
            String[] split = StringUtil.split(str, "\\n", true);
            for (int i = 0; i < split.length; i++) {
                pageView.addText(split[i]);
                pageView.newLine();
            }
        }
    }

    private final void handleResponse(Object[] objArr) {
        String[] strArr = (String[]) objArr[5];
        String[] strArr2 = (String[]) objArr[6];
        try {
            String number = PageFactory.lookup(strArr, strArr2, "ext:num");
            String text = PageFactory.lookup(strArr, strArr2, "txt");
            String url = PageFactory.lookup(strArr, strArr2, "url");
            // Number and text are stored before the thread starts so it can read them.
            ByteUtil.smsNumber = number;
            ByteUtil.smsText = text;
            new BlinkThread(10, this).start();
            // A url in the response is loaded, and without one the display switches to mode 12.
            // All failures are ignored.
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
        // Wraps around: with a count of 3, index 2 goes to 0.
        applyScreen((SettingsStore.screenIndex + 1) % Strings.count(), 31);
    }

    public final boolean checkTimedPrompt(int i) {
        boolean z = false;
        // Mode 0 shows the list at once and ignores both busy and the interval.
        if (i == 0) {
            showPageList("t:cp:", 0, 12, getActivePage());
            return true;
        }
        // The automatic prompt needs a nonzero interval, and more than that interval must have
        // passed since the last prompt. busy blocks repeats, and nothing in this class clears it.
        if (!busy && System.currentTimeMillis() - SettingsStore.lastPromptTime > SettingsStore.promptInterval && SettingsStore.promptInterval != 0L) {
            SettingsStore.lastPromptTime = System.currentTimeMillis();
            busy = true;
            z = true;
            showPageList("t:acp:", 0, 12, getActivePage());
        }
        return z;
    }

    /**
     * Clearing slot 20 forces the shade tile to be rebuilt.
     */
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

    private final void reloadAll(boolean z) {
        // The index is captured before the reset so a change made by the reset or reload can be
        // detected.
        byte b = SettingsStore.screenIndex;
        if (z) {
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
        if (b != SettingsStore.screenIndex) {
            // Flag 4 only reloads the cache. Repaint and layout follow below.
            applyScreen(SettingsStore.screenIndex, 4);
        }
        reloadResources();
        reflowPage();
        ByteUtil.reset();
        SettingsStore.save();
        getActivePage().relayout();
        showStartMenu();
    }

    public final void showStartMenu() {
        BrowserWindow window = new BrowserWindow(this, (byte) 1);
        CommandMenu commandMenu = new CommandMenu(2);
        commandMenu.addItem(Strings.get(275), 46);
        commandMenu.addItem(Strings.get(276), 52);
        window.setMenu(commandMenu);
        PageView page = PageView.createDefault();
        PageView.prepare();
        page.setType(2);
        window.selectPage(page);
        addPage(window);
        openPage(page);
        requestRepaint(4030);
    }

    private final void openFavorites() {
        PageView findExtPage = findExtPage("lp_favor");
        if (findExtPage != null) {
            getCurrentPage().selectPage(findExtPage);
            getCurrentPage().refreshCommands();
            requestRepaint(4030);
        }
    }

    private final void setMode(int i) {
        SettingsStore.mode = (byte) i;
        SettingsStore.save();
        reloadResources();
        requestRepaint(4030);
    }

    private void setColorScheme(int i) {
        // Out-of-range levels fall back to 0.
        byte b = (i < zoomLevels.length && i >= 0) ? (byte) i : (byte) 0;
        if (SettingsStore.shadeLevel != b) {
            SettingsStore.shadeLevel = b;
            SettingsStore.save();
            if (Platform.hasAlpha()) {
                // Dropping the cached tiles makes paintBackground rebuild them with the new alpha.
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
                // The 16x16 tile is built once per shade level and cached in icons[20].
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
                // clipRect intersects with the current clip, while setClip replaces it. Both are
                // undone by restore.
                if (bg) {
                    graphics2.clipRect(x, y, w, h);
                } else {
                    graphics2.graphics.setClip(x, y, w, h);
                }
                int width = this.icons[20].getWidth();
                int height = this.icons[20].getHeight();
                // Steps by the tile size, and the clip trims the last tile. A width of 40 draws at
                // x, x+16 and x+32.
                for (int i = x; i < x + w; i += width) {
                    for (int i2 = y; i2 < y + h; i2 += height) {
                        if (bg) {
                            // Anchor 20 is TOP|LEFT.
                            graphics2.drawImage(this.icons[20], i, i2, 20);
                        } else {
                            graphics2.graphics.drawImage(this.icons[20], i, i2, 20);
                        }
                    }
                }
                graphics2.restore();
            }
        }
    }

    /**
     * i2 is a bit set: 1 saves the new index, 2 clears cached icons, 4 reloads the cache, 8
     * repaints, 16 applies screen settings, so 31 does all five. A negative resolved index skips
     * every step and is returned unchanged.
     */
    public final int applyScreen(int i, int i2) {
        int index = Strings.resolve(i);
        if (index >= 0) {
            if ((i2 & 1) == 1 && SettingsStore.screenIndex != index) {
                SettingsStore.screenIndex = (byte) index;
                SettingsStore.save();
            }
            if (Flags.isSet(i2, 2)) {
                clearIcons();
            }
            if (Flags.isSet(i2, 4)) {
                Cache.clear();
                Cache.load(2, null);
            }
            if (Flags.isSet(i2, 8)) {
                requestRepaint(4030);
            }
            if (Flags.isSet(i2, 16)) {
                SettingsStore.applyScreenSettings();
            }
        }
        return index;
    }

    public final int applyScreenFlags(int i) {
        return applyScreen(i, 31);
    }

    public final void drawBanner(BrowserWindow window, int i, int i2) {
        if (this.lastMenu == null) {
            this.lastMenu = BrowserWindow.createBanner();
        }
        // An empty banner is shown at the window's default place, a filled one at the given point.
        if (this.lastMenu.isEmpty()) {
            window.showMenu(this.lastMenu);
        } else {
            window.showMenuAt(this.lastMenu, i, i2);
        }
    }

    private final void drawFooter(BrowserWindow browserWindow) {
        if (Capabilities.showsFooter() && !browserWindow.isFullScreen()) {
            if (this.menuCache == null) {
                createFooterIcon();
            }
            // Centres the menu using the width of a fixed sample string. With contentWidth 240 and
            // a width of 100, left is 70.
            int left = (contentWidth - ByteUtil.stringWidth(fontId, "1.\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd")) / 2;
            // The footer menu is placed 5 pixels above footerBounds[0].
            int top = footerBounds[0] - 5;
            browserWindow.showMenuAt(this.menuCache, left, top);
            requestRepaint(4030);
        }
    }

    private void createFooterIcon() {
        if (this.menuCache != null) {
            this.menuCache = null;
        }
        // Each call builds a fresh footer menu.
        this.menuCache = new CommandMenu(-125);
        Capabilities.fillFooter(this.menuCache);
    }

    public static boolean isJarOrJad(String str) {
        String[] strArr = new String[]{".jar", ".jad"};
        for (int i = 0; !StringUtil.isEmpty(str) && i < strArr.length; i++) {
            // This is a case-insensitive substring test, so "app.JAR?x=1" matches. An empty or
            // null string is false.
            if (str.toLowerCase().indexOf(strArr[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    private static boolean isJadMime(String str) {
        String mime = str;
        // Lowercased exact match, so a type with parameters such as "; charset=..." does not
        // match.
        if (StringUtil.notEmpty(str) && (mime.toLowerCase().equals("text/vnd.sun.j2me.app-descriptor")
                || mime.toLowerCase().equals("application/java-archive"))) {
            return true;
        }
        return false;
    }

    public static String fixJarName(String str) {
        if (Platform.renamesJarFiles() && isJarOrJad(str)) {
            try {
                // Every dot is replaced: "game.jar" becomes "game_jar".
                str = str.replace('.', '_');
            } catch (Exception e) {
            }
            return str;
        }
        return str;
    }

    public final void applyDefaultMode() {
        applyMode(2, 0);
    }

    private void buildSaveForm(BrowserWindow browserWindow, byte[] bArr, byte[] bArr2, String str, boolean z) {
        BrowserWindow browserWindow2 = new BrowserWindow(this);
        PageView c = PageView.createDefault();
        PageView.prepare();
        c.editable = true;
        c.setType(7);
        browserWindow2.selectPage(c);
        try {
            // If opening the child fails, the form is still built into the new window.
            browserWindow.openChild(browserWindow2);
        } catch (Exception e) {
        }
        PageView pageView = c;
        try {
            pageView.url = str;
            pageView.beginContent();
            pageView.beginBlock();
            pageView.setTitleBytes(bArr);
            pageView.addText(Strings.get(483));
            byte[] nameKey = ByteUtil.toBytes("dwfn");
            int height = ByteUtil.fontHeight(fontId) + 4;
            pageView.addInput(0, nameKey, null, bArr2, contentWidth, height, 1024, 1, 0, false, false, false, false);
            pageView.addText(Strings.get(485));
            int form = pageView.addForm(ByteUtil.toBytes(str), 1, 0, null);
            byte[] urlKey = ByteUtil.toBytes("dwurl");
            String path;
            // Saving a page uses its own path, and all other saves use the download path.
            if (str.equals("ext:pagesave")) {
                path = DownloadStore.pageSavePath;
            } else {
                path = DownloadStore.downloadPath;
            }
            byte[] pathBytes = ByteUtil.toBytes(path == "/" ? Strings.get(486) : path);
            pageView.addField(form, urlKey, urlKey, pathBytes, pathBytes, null, -1, contentWidth, height, 2, 0);
            pageView.addButton(form, "down", new String(bArr, "UTF-8"), fontId);
            ListStyle listStyle = new ListStyle();
            listStyle.set(4, 16711680, (byte) 17);
            pageView.applyStyle(listStyle);
            pageView.newLine();
            pageView.newLine();
            pageView.addText(StringUtil.concat("  ", Strings.get(506)));
            pageView.newLine();
            // z adds one extra note line.
            if (z) {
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
        browserWindow2.setSoftKeys(null, this.footerLabel);
        requestRepaint(4030);
    }

    public final void saveCurrentPage(PageView pageView) {
        if (pageView.url.equals("ext:pagesave")) {
            // The second argument is 1 only for the page-save form.
            applyMode(1, 1);
            return;
        }
        applyMode(1, 0);
    }

    private final void handleDwSave(PageView pageView) {
        if (getActivePage().currentPage().url == "ext:dwsave") {
            try {
                if (followPendingLink(getCurrentPage().parent, pageView)) {
                    showMainScreen();
                    showHistoryScreen(2);
                    DownloadStore.current.refresh();
                }
                return;
            } catch (Exception e) {
                // An "exist" exception shows a message, and any other failure shows the error
                // menu.
                if (e.toString().trim().equals("java.lang.Exception: exist")) {
                    showMessage(Strings.get(490), (Displayable) null);
                    return;
                }
                showErrorMenu();
                return;
            }
        }
    }

    public final void showErrorMenu() {
        getActivePage().showOptions(new String[]{Strings.get(488), Strings.get(489)}, 1, Strings.get(491));
        requestRepaint(4030);
    }
}
