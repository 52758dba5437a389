package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class BrowserScreen extends BaseScreen implements CommandListener {
    private byte mode = 0;
    public WebClient app = null;
    public Display display = null;
    public Vector tabs = new Vector(4);
    public byte pendingAction = -1;
    public int selectedIndex = -1;
    public int lastQuickMenuIndex = -1;
    public static byte fontId = -1;
    public byte displayMode;
    public static byte layoutMode = 0;
    public static int[] cachedValues = null;
    public static byte statusCode = 0;
    public static byte subStatusCode = 0;
    public static int backgroundColor = 16777215;
    public ViewConfig viewConfig = null;
    public Vector pendingItems = null;
    public static PageView currentPage = null;
    public short baseRepaintCost = 0;
    public static long lastFullPaintTime = 0L;
    private static long startTime;
    public MenuItem selectCommand;
    public MenuItem backCommand;
    public MenuItem menuCommand;
    public MenuItem cancelCommand;
    private boolean firstRun = true;
    private boolean dirty = false;
    private int pendingParam = 0;
    // Kind of the last key event: 0 released, 1 pressed, 2 repeated.
    public byte pendingKind = 0;
    public int pendingCount = 0;
    private byte lastKey = 0;
    private static byte navBusy = 0;
    public UrlSafeManager controller = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int contentHeight = 0;
    public static int contentTop = 0;
    public static int[] toolbarBounds = {0, 0};
    public static int[] inputBarBounds = {0, 0};
    public static boolean forceRedraw = true;
    public PageHandler headerBar;
    public PageHandler footerBar;
    public PageHandler pageLoadingBar;

    public final BrowserWindow openStartPage() {
        return this.insertPage((byte)1, null, (byte)0);
    }

    /**
     * Adds a tab, or at the 14-tab limit reuses the last one when option bit 4 is set, and returns
     * null otherwise. Option bit 1 keeps the current selection.
     */
    public final BrowserWindow insertPage(byte spawnType, PageView page, byte options) {
        BrowserWindow active = this.getActivePage();
        // Assigning 1 replaces the caller's options instead of adding to them, so bit 4 is
        // dropped. With 14 tabs open, a modal page and options 5, the call returns null instead of
        // reusing a tab.
        if(active != null && active.mode == 1 || TextEditor.getInstance().isActive()) {
            options = 1;
        }

        int count = this.tabs.size();
        if(count >= 14 && !Flags.isSet(options, 4)) {
            // Spawn type 2 fails silently at the limit, and other types show string 95 followed by
            // 14.
            if(spawnType != 2) {
                String[] lines = new String[]{Strings.get(95) + 14};
                this.getCurrentPage().showAlert(lines);
            }

            return null;
        } else {
            // A new tab goes at the end; with 3 tabs it gets index 3.
            int index = count;
            BrowserWindow window;
            if(count >= 14 && Flags.isSet(options, 4)) {
                // Tab limit reached: reuse the last tab instead of adding one.
                window = (BrowserWindow)this.tabs.elementAt(count - 1);
                // This branch always selects the reused last tab, even when option bit 1 is set.
                index = count - 1;
                this.selectedIndex = count - 1;
            } else {
                window = new BrowserWindow(this);
                // Types 0 and 3 share the static currentPage, type 2 uses the argument, and any
                // other type leaves the window without a page.
                switch(spawnType) {
                    case 0:
                    case 3:
                        window.setPage(currentPage);
                        break;
                    case 1:
                        window.setPage(this.createStartPage());
                        break;
                    case 2:
                        window.setPage(page);
                }

                this.tabs.insertElementAt(window, index);
            }

            if(!Flags.isSet(options, 1)) {
                this.selectedIndex = index;
            }

            window.moveTo(window.getX(), window.getY());
            if(layoutMode != 2) {
                this.updateTabBar((byte)4);
            }

            return window;
        }
    }

    private BrowserWindow createPageForUrl(String url) {
        BrowserWindow window = this.insertPage((byte)0, currentPage, (byte)0);
        int special = url != null && UrlUtil.isSpecialUrl(url)?1:0;
        this.loadUrl(url, special, 11, window);
        if(layoutMode == 2) {
            this.dirty = true;
        }

        return window;
    }

    public final BrowserWindow addBlankPage() {
        return this.insertPage((byte)0, null, (byte)1);
    }

    private void followLinkInNewPage(byte options) {
        BrowserWindow active;
        if((active = this.getActivePage()) != null) {
            PageView page;
            if((page = active.getPage()) != null) {
                byte[] focus;
                if((focus = page.getFocusData()) != null && PageView.isLink(focus[0])) {
                    // Type-14 links need a valid URL string at linkOffset.
                    if(focus[0] == 14 && !UrlUtil.isValid(LayoutNode.readString(focus, PageView.linkOffset, 0))) {
                        return;
                    }

                    BrowserWindow window;
                    // At the tab limit no tab is made and nothing loads.
                    if((window = this.insertPage((byte)0, null, options)) == null) {
                        return;
                    }

                    // The search stops when the link handler opened the link itself or the focus
                    // type is not 60; only then is the URL resolved through the controller and
                    // loaded with reason 10.
                    if(page.linkHandler.open(window, focus) || focus[0] != 60) {
                        return;
                    }

                    String url = (String)this.controller.resolve(false, page, focus, null)[1];
                    int special = 0;
                    if(url != null && UrlUtil.isSpecialUrl(url)) {
                        special = 1;
                    }

                    this.loadUrl(url, special, 10, window);
                }
            }
        }
    }

    /**
     * The last tab is never closed; removePageAt keeps selectedIndex in range, so the active page
     * afterwards is not null.
     */
    public final void closeCurrentPage() {
        if(this.tabs.size() > 1) {
            this.removePageAt(this.selectedIndex);
            this.getActivePage().refresh();
        }
    }

    public final void closePageAt(int index) {
        if(index <= this.tabs.size() - 1) {
            // Closing the selected tab keeps the same index unless it was the last one, then the
            // selection moves left. With 3 tabs and 2 selected, closing 2 selects 1.
            if(this.selectedIndex == index) {
                this.selectedIndex = this.selectedIndex < this.tabs.size() - 1?this.selectedIndex:this.selectedIndex - 1;
            } else {
                --this.selectedIndex;
            }

            if(this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }

            this.removePageAt(index);
        }
    }

    private void removePageAt(int index) {
        // Out-of-range indexes are ignored and the only tab is never removed. The window is
        // disposed before it leaves the list.
        if(index >= 0 && index < this.tabs.size() && this.tabs.size() != 1) {
            ((BrowserWindow)this.tabs.elementAt(index)).dispose();
            this.tabs.removeElementAt(index);
            // The tab bar is updated only when the count drops below 2.
            if(this.tabs.size() < 2 && layoutMode != 2) {
                this.updateTabBar((byte)4);
            }

            if(this.selectedIndex >= this.tabs.size()) {
                this.selectedIndex = this.tabs.size() - 1;
            }
        }

    }

    public final BrowserWindow getActivePage() {
        BrowserWindow window;
        // A popup on the current tab takes precedence, and the result is null when selectedIndex
        // is out of range.
        return (window = this.getCurrentPage()) == null?null:(window.getPopup() == null? window : window.getPopup());
    }

    public final BrowserWindow getCurrentPage() {
        return this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()?(BrowserWindow)this.tabs.elementAt(this.selectedIndex):null;
    }

    private void selectNextPage() {
        int index;
        // Moving past the last tab wraps to the first.
        if((index = this.selectedIndex + 1) > this.tabs.size() - 1) {
            index = 0;
        }

        this.switchToPage(index);
    }

    private void selectPreviousPage() {
        int index;
        // Moving before the first tab wraps to the last.
        if((index = this.selectedIndex - 1) < 0) {
            index = this.tabs.size() - 1;
        }

        this.switchToPage(index);
    }

    public final void switchToPage(int index) {
        // Nothing happens with one tab or when the index is already selected; otherwise the index
        // is clamped into range.
        if(this.tabs.size() != 1 && this.selectedIndex != index) {
            if(index < 0) {
                index = 0;
            }

            if(index > this.tabs.size() - 1) {
                index = this.tabs.size() - 1;
            }

            this.getActivePage();
            BrowserWindow.pause();
            this.controller.reset();
            // Clamping can bring the index back to the current one. With 3 tabs, selected 2 and
            // index 5, the index clamps to 2 and the image loader is left alone.
            if(this.selectedIndex != index) {
                ImageLoader.cancel();
                ImageLoader.clear();
            }

            // Selection changes before the new page is applied. An exception below is swallowed,
            // so the new index stays selected even if the refresh fails.
            this.selectedIndex = index;

            try {
                BrowserWindow window = this.getActivePage();
                BrowserWindow.resume();
                window.applyPage(window.getPage());
                window.refresh();
                if(layoutMode != 2) {
                    this.updateTabBar((byte)4);
                } else {
                    this.dirty = true;
                }

                return;
            } catch (Exception ignored) {
            }
        }

    }

    private void handleUrlCommand(int command) {
        String text = null;
        PageView page = this.getActivePage().getPage();

        try {
            switch(command) {
                case 0:
                    text = page.getUrl();
                    break;
                case 1:
                    text = page.getLinkUrl();
                    break;
                case 4:
                    text = InputCandidateBar.getInstance().getText();
            }

            if((command == 2 || command == 3) && text != null && text.length() <= 2048) {
                if(StringUtil.isEmpty(text)) {
                    this.showMessage(Strings.get(63), this);
                    return;
                }

                // The text box is asked for the text length plus 1024 spare characters, subject to
                // the platform's maximum.
                int maxSize = Platform.getInstance().maxTextBoxSize(text.length() + 1024);
                TextBox box = new TextBox(Strings.get(65), text, maxSize, 0);
                box.addCommand(new MenuItem(Strings.get(66), (short)607));
                box.addCommand(new MenuItem(Strings.get(69), (short)608, 3, 3));
                box.setCommandListener(this);
                this.display.setCurrent(box);
                return;
            }

            // Restricted link URLs are not stored and fall through to message 63, the same message
            // any Throwable shows.
            if(command != 1 || !StringUtil.isNotEmpty(text) || !UrlUtil.isRestricted(text)) {
                this.storeText(text, this);
                return;
            }
        } catch (Throwable ignored) {
            this.showMessage(Strings.get(63), this);
            return;
        }

        this.showMessage(Strings.get(63), this);
    }

    public final void storeText(String text, Displayable target) {
        if(StringUtil.isEmpty(text)) {
            this.showMessage(Strings.get(63), target);
        } else {
            // The length excludes the candidate bar's reserved part, so the low-memory 2048 limit
            // and the 5000 cap use this reduced figure.
            int length = text.length() - InputCandidateBar.getInstance().getReservedLength();
            if(Platform.isLowMemory() && length > 2048) {
                this.showMessage(Strings.get(117), target);
            } else if(totalLength(Settings.historyBack) + length > 5000) {
                this.showMessage(Strings.get(371), target);
            } else {
                // New entries go to the front of the history.
                Settings.historyBack.insertElementAt(text, 0);
                this.showMessage(Strings.get(116), target);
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
        return 5000 - totalLength(Settings.historyBack);
    }

    private void refreshAllPages() {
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
            // Tabs with neither a document nor a request in progress are refreshed.
            if((window = (BrowserWindow)this.tabs.elementAt(index)).document == null && window.request == null) {
                window.refresh();
            }
        }
    }

    public final void paintScreen(Graphics2 g) {
        BrowserWindow window = null;
        startTime = System.currentTimeMillis();
        boolean pagePainted = false;
        // Paint flags are taken and cleared before painting, so flags posted while this frame
        // paints stay in paintFlags for the next frame.
        int flags = this.paintFlags;
        this.paintFlags = 0;
        forceRedraw = false;
        if(!Flags.isSet(flags, 64)) {
            flags |= 4030;
        }

        boolean fullPaint = Flags.isSet(flags, 2);

        try {
            // Layout is recomputed when the screen height changes or a tab change marked it dirty.
            if(this.getHeight() != screenHeight || this.dirty) {
                this.dirty = false;
                this.updateLayout();
            }

            if((window = this.getActivePage()) == null) {
                return;
            }

            PageView page = window.getPage();
            if(isSpecialMode()) {
                TouchController.getInstance().paint(g);
                return;
            }

            if((!Flags.isSet(flags, 16) || Flags.isSet(flags, 4030)) && (Flags.isSet(flags, 2) || Flags.isSet(flags, 32) || Flags.isSet(flags, 2048) || flags == 0) || window.needsRepaint()) {
                g.beginPaint();
                g.graphics.setClip(0, contentTop, screenWidth, contentHeight);
                // A held-back repeat (lastKey 1 with the key already released) is sent once as
                // kind 2 before the page paints. This needs a ready page and no active lock, and
                // lastKey is cleared after the attempt even if dispatch throws.
                if(page != null && !Lock.forScreen(this).isActive() && page.isReady() && this.pendingKind == 0 && this.lastKey == 1) {
                    try {
                        this.dispatchKey(this.pendingParam, 2);
                    } catch (Throwable ignored) {
                    }

                    this.lastKey = 0;
                }

                window.paint(g, flags);
                if(page != null && !InputCandidateBar.getInstance().paint(g, page) && !TextEditor.getInstance().isActive()) {
                    window.paintSelection(g);
                    window.paintCursor(g);
                }

                if(Flags.isSet(flags, 4030) || Flags.isSet(flags, 2) || forceRedraw) {
                    window.paintOverlay(g);
                }

                g.endPaint();
                // Records how many milliseconds the page paint took, cast down to a short.
                this.baseRepaintCost = (short)((int)(System.currentTimeMillis() - startTime));
                pagePainted = true;
            }

            if(Flags.isSet(flags, 4030) || Flags.isSet(flags, 128)) {
                window.paintScrollBar(g);
            }

            if(flags == 0 || Flags.isSet(flags, 4030) || Flags.isSet(flags, 4) || layoutMode == 2 && Flags.isSet(flags, 2)) {
                int barHeight;
                // When the input bar bounds are empty but the candidate bar or an expanded editor
                // needs room, the bar gets font height plus 4; a 16-pixel font gives 20.
                if((barHeight = inputBarBounds[1] - inputBarBounds[0]) == 0 && (InputCandidateBar.getInstance().isVisible() || TextEditor.getInstance().isActive() && TextEditor.getInstance().isExpanded())) {
                    barHeight = ByteUtil.fontHeight(fontId) + 4;
                }

                this.drawBackground(g);
                if(TextEditor.getInstance().isActive()) {
                    TextEditor.getInstance().paintBar(g, barHeight);
                } else {
                    InputCandidateBar.getInstance().paintBar(g, page, inputBarBounds[0], screenWidth, barHeight);
                }

                this.drawBar(g, 0, toolbarBounds[0], screenWidth, barHeight, false);
            }

            if(isVisible(this.headerBar) && (Flags.isSet(flags, 256) || Flags.isSet(flags, 2048) || layoutMode == 2 && Flags.isSet(flags, 2))) {
                this.headerBar.paint(g);
            }

            if(isVisible(this.footerBar) && (Flags.isSet(flags, 512) || Flags.isSet(flags, 2) || Flags.isSet(flags, 2048))) {
                this.footerBar.paint(g);
            }

            if(isVisible(this.pageLoadingBar) && (Flags.isSet(flags, 1024) || Flags.isSet(flags, 2) || Flags.isSet(flags, 2048))) {
                this.pageLoadingBar.paint(g);
            }

            Lock.forScreen(this).paint(g, pagePainted);
            if(TextEditor.getInstance().isActive() || Flags.isSet(flags, 524288)) {
                TextEditor.getInstance().paint(g);
            }

            if(flags == 0 || Flags.isSet(flags, 2) || Flags.isSet(flags, 2048) || Flags.isSet(flags, 4030) || Flags.isSet(flags, 524288) || Flags.isSet(flags, 4) || Flags.isSet(flags, 16)) {
                window.paintTitle(g);
            }

            if(flags == 0 || Flags.isSet(flags, 524288) || Flags.isSet(flags, 2) || Flags.isSet(flags, 2048) || Flags.isSet(flags, 4) || Flags.isSet(flags, 4030) || Flags.isSet(flags, 16)) {
                window.paintStatus(g);
            }

            if(flags == 0 || Flags.isSet(flags, 8) || Flags.isSet(flags, 4030) || Flags.isSet(flags, 2048) || layoutMode == 2) {
                window.paintSoftKeys(g);
            }

            if(isOverlayActive()) {
                MenuScreen.getInstance().paint(g);
            }

            if(window.mode == 1) {
                window.paintModal(g);
            }

            if(navBusy != 0) {
                this.drawBusyIndicator(g);
            }
        } catch (OutOfMemoryError ignored) {
            this.handleError(131072);
        } catch (Throwable ignored) {
        } finally {
            // Keep at least 30 ms per frame, then replay any key event held back during painting.
            int elapsed;
            // Painting is held to at least 30 ms per frame when a key event or new paint flags are
            // waiting; a paint that took 12 ms sleeps 18 ms. A pending key goes first to the
            // editor, then to the lock, and otherwise is replayed as a repeat (kind 2) or as a
            // press. finishPaint runs only when no key is pending.
            if((window != null && this.pendingKind != 0 || this.paintFlags != 0) && (elapsed = (int)(System.currentTimeMillis() - startTime)) < 30) {
                ByteUtil.sleep((long)(30 - elapsed));
            }

            if(this.pendingKind != 0) {
                try {
                    TextEditor editor;
                    if((editor = TextEditor.getInstance()).isActive()) {
                        if(this.isRepeatPending()) {
                            editor.handleKey(this.pendingParam, 2);
                        }
                    } else if(Lock.forScreen(this).isActive()) {
                        if(this.isRepeatPending()) {
                            Lock.forScreen(this).handleKey(this.pendingParam, 2);
                        }
                    } else if(this.isRepeatPending()) {
                        this.dispatchRepeat(this.pendingParam);
                    } else {
                        this.dispatchKey(this.pendingParam, 0);
                    }
                } catch (Throwable ignored) {
                }
            } else {
                this.finishPaint();
            }

            // Because this runs in finally, the time is recorded for any frame that started with
            // bit 2, even one that returned early.
            if(fullPaint) {
                lastFullPaintTime = System.currentTimeMillis();
            }

        }

    }

    public final void onPointerPressed(int x, int y) {
        TouchController.getInstance().handlePointer(0, x, y);
    }

    public final void onPointerReleased(int x, int y) {
        TouchController.getInstance().handlePointer(2, x, y);
    }

    public final void onPointerDragged(int x, int y) {
        TouchController.getInstance().handlePointer(1, x, y);
    }

    private boolean isRepeatPending() {
        if(this.pendingKind == 2) {
            return true;
        } else {
            return false;
        }
    }

    private void setPendingKey(int keyCode, int kind) {
        this.pendingParam = keyCode;
        this.pendingKind = (byte)kind;
        // pendingCount grows on every call and is not reset here.
        this.pendingCount++;
    }

    /**
     * Recording the release as kind 0 stops the paint loop from replaying repeats. Key -11 is also
     * sent to the active page as kind 2.
     */
    public final void onKeyReleased(int keyCode) {
        TaskQueue.getInstance().cancel();
        this.mode = 0;
        if(isOverlayActive()) {
            MenuScreen.getInstance().handleKey(keyCode, 2);
        } else {
            TextEditor editor = TextEditor.getInstance();
            if(editor.isActive()) {
                this.setPendingKey(keyCode, 0);
                editor.handleKey(keyCode, 0);
            } else if(Lock.forScreen(this).isActive()) {
                this.setPendingKey(keyCode, 0);
                Lock.forScreen(this).handleKey(keyCode, 0);
            } else {
                this.setPendingKey(keyCode, 0);
                if(keyCode == -11) {
                    this.getActivePage().handleKey(keyCode, 2, new int[]{0});
                }

            }
        }
    }

    public final void onKeyRepeated(int keyCode) {
        try {
            int mapped = this.mapKeyCode(keyCode);
            if(isOverlayActive()) {
                MenuScreen.getInstance().handleKey(mapped, 2);
            } else if(mapped != 8 && (Lock.forScreen(this).isActive() || TextEditor.getInstance().isActive() || mapped != -2001 && mapped != -2035 && mapped != -2005 && mapped != -2004 && mapped != 42 && (!Platform.hasLimitedKeys() || MenuScreen.isNavigationKey(mapped) || MenuScreen.isSelectKey(mapped)))) {
                this.lastKey = 1;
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
            this.dispatchKey(this.mapKeyCode(keyCode), 1);
        } catch (Exception ignored) {
        }

    }

    public final void onKeyPressed(int keyCode) {
        if(!isOverlayActive() && !PageHandler.active && this.firstRun && this.getActivePage().mode == 0 && !InputCandidateBar.getInstance().isVisible() && Capabilities.needsKeyboardChoice()) {
            // On first use, offers a choice between QWERTY and T9 input.
            this.firstRun = false;
            PageView prompt = this.createMessagePage(new String[]{Strings.get(417)}, Strings.get(61));
            this.getActivePage().showDialog(prompt, null, null, Strings.get(133), (byte)-97, "QWERTY", Strings.get(134), (byte)-97, "T9");
        } else {
            boolean locked = Lock.forScreen(this).isActive();
            if(Capabilities.showKeyHint && !locked && Capabilities.isQwertyKey(keyCode)) {
                // Each hint is cleared and saved before it is shown, so it appears only once.
                Capabilities.showKeyHint = false;
                Settings.save();
                this.showMessage(Strings.get(421), (Displayable)null);
            }

            if(Capabilities.showNavHint && Capabilities.isEnabled() && MenuScreen.isNavigationKey(keyCode)) {
                Capabilities.showNavHint = false;
                Settings.save();
                this.showMessage(Strings.get(420), (Displayable)null);
            }

            try {
                this.lastKey = 0;
                TextEditor editor = TextEditor.getInstance();
                if(editor.isActive()) {
                    this.setPendingKey(keyCode, 1);
                    editor.handleKey(keyCode, 1);
                } else if(Lock.forScreen(this).isActive()) {
                    this.setPendingKey(keyCode, 1);
                    Lock.forScreen(this).handleKey(keyCode, 1);
                } else {
                    int mapped = this.mapKeyCode(keyCode);
                    if(isOverlayActive()) {
                        MenuScreen.getInstance().handleKey(mapped, 0);
                    } else if(this.pendingKind != 0) {
                        this.setPendingKey(mapped, 1);
                    } else {
                        this.dispatchKey(mapped, 0);
                    }

                }
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
                this.handleError(131072);
            }

        }
    }

    public final void dispatchKeyPress(int keyCode) {
        this.dispatchKey(keyCode, 0);
    }

}
