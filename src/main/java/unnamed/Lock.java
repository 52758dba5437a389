package unnamed;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The in-canvas text bar of the screen (address bar, find bar): one instance. While it is
 * active it takes the keys and paints over the page; locked means it holds the screen's input.
 *
 * Mode 1 is the address bar: OK loads the typed address (BrowserScreen.openUrl), UP/DOWN step
 * through the typed addresses (SettingsStore.typedUrls). Mode 2 is the find bar: every change of
 * the text searches the page again through the screen's TextSearch session, FIRE and DOWN go to
 * the next match, UP to the previous one, and the matches and their count are painted.
 *
 * Text is typed with the phone keys the way TextEditor does it: repeated presses of a digit key
 * step through that key's row (TextEditor.lowerKeys), a long press settles on the digit, and a
 * pause of TAP_TIMEOUT ms, or any other key, accepts the character. '*' opens the native TextBox
 * (its OK comes back through BrowserScreen's refreshCommand as submitText/loadAddress), '#' the bar's
 * options menu (type -126; BrowserScreen.handleAction routes its items to select).
 *
 * Action ids (select, isEnabled, the menu): 1 next match, 2 OK (the left soft key, okCommand),
 * 3 native TextBox, 4 search, 5 clear the text, 6 close (the right soft key, closeCommand),
 * 7 previous match, RECENT_BASE + n typed address n.
 */
public class Lock {
    private static Lock instance;
    private boolean active;
    private boolean locked;

    /** 1 address bar, 2 find bar, 0 closed. */
    private byte mode;

    /** Caret position in buffer. */
    private int caret;

    /** The character before the caret is still being composed by repeated presses of tapKey. */
    private boolean composing;
    private int tapKey;
    private int tapIndex;
    private long tapTime;
    private Timer timer;
    private TimerTask tapTask;

    /** The item set by setExtraItem: while set it takes the left soft key (the find bar's next match). */
    private MenuItem extra;
    private CommandMenu menu;
    private MenuItem savedLeft;
    private MenuItem savedRight;
    private CommandMenu savedMenu;

    /** Screen rectangles (x, y, w, h) of the bar, its text field and the extra item's button. */
    private final int[] bounds = new int[4];
    private final int[] fieldBounds = new int[4];
    private final int[] buttonBounds = new int[4];

    private static final int TAP_TIMEOUT = 1000;
    private static final int RECENT_BASE = 16;
    private static final int MAX_LENGTH = 1024;

    public final boolean isLocked() {
        return locked;
    }

    /** Label of the find bar's next-match item, set by TextSearch while there are matches. */
    public static String nextMatchLabel;

    /** Index in SettingsStore.themeColors of the text colour. */
    public int textColorIndex = 170;

    /** The typed text (a StringBuffer). */
    public Object buffer = new StringBuffer();

    /** Position in SettingsStore.typedUrls shown by UP/DOWN in the address bar, -1 none. */
    public static int lastIndex = -1;

    /** Sets (or with null removes) the extra item of the bar. */
    public final void setExtraItem(MenuItem item) {
        this.extra = item;
        if (this.active) {
            this.updateCommands();
            this.refresh();
        }
    }

    /** Replaces the text (caret at the end); the find bar searches for it. */
    public final void setText(String text) {
        this.replaceText(text);
        this.textChanged();
    }

    /** Replaces the text and switches to mode newMode; in mode 2 the text is searched for at once. */
    public final void setText(String text, byte newMode) {
        if (newMode == 1 || newMode == 2) {
            this.mode = newMode;
        }
        this.replaceText(text);
        if (this.mode == 2) {
            this.search();
        }
        this.updateCommands();
        this.refresh();
    }

    /** Shows the bar again in its mode, keeping the text (back to typing). */
    public final void show() {
        if (this.mode == 0) {
            return;
        }
        if (!this.active) {
            this.open(this.mode, this.text());
            return;
        }
        this.endComposing();
        this.updateCommands();
        this.refresh();
    }

    /**
     * Opens the bar empty in mode newMode. An address bar on a platform with native input opens the
     * native TextBox instead, without the bar; its OK then calls loadAddress.
     */
    public final void show(byte newMode) {
        if (newMode == 1 && Platform.isNativeInput() && !this.active) {
            this.replaceText("");
            this.mode = newMode;
            this.openTextBox();
            return;
        }
        this.open(newMode, "");
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * A touch (action: 0 press, 1 drag, 2 release) at (x, y) on the screen. Touches on the bar are
     * taken: a release on the extra item's button runs it, one on the text field opens the native
     * TextBox. Touches elsewhere are left to the page.
     */
    public final boolean onPointer(int x, int y, int action) {
        if (!this.active || !HitTest.contains(x, y, bounds[0], bounds[1], bounds[2], bounds[3])) {
            return false;
        }
        if (action == 2) {
            if (this.extra != null && HitTest.contains(x, y, buttonBounds[0], buttonBounds[1], buttonBounds[2], buttonBounds[3])) {
                this.handleCommand(this.extra);
            } else if (HitTest.contains(x, y, fieldBounds[0], fieldBounds[1], fieldBounds[2], fieldBounds[3])) {
                this.select(3);
            }
        }
        this.refresh();
        return true;
    }

    /** Asks for the bar to be painted again. */
    public final void refresh() {
        BrowserScreen owner = BrowserScreen.getInstance();
        if (owner != null) {
            owner.requestRepaint(8);
        }
    }

    /** Closes the bar: ends the find session, puts back the window's commands and menu. */
    public final void clear() {
        if (!this.active) {
            return;
        }
        this.active = false;
        this.locked = false;
        this.cancelTap();
        this.composing = false;
        this.extra = null;
        nextMatchLabel = null;
        lastIndex = -1;
        BrowserScreen owner = BrowserScreen.getInstance();
        TextSearch session = owner.getSession();
        if (session != null) {
            session.finish();
            owner.clearSession();
        }
        BrowserWindow window = owner.getActivePage();
        if (window != null) {
            if (this.menu != null) {
                window.closeMenu(this.menu);
            }
            window.setCommandMenu(this.savedMenu);
            window.setCommands(this.savedLeft, this.savedRight);
            PageView page = window.getActivePage();
            if (page != null) {
                page.version++;
            }
        }
        this.savedMenu = null;
        this.savedLeft = null;
        this.savedRight = null;
        this.mode = 0;
        // the key that closed the bar was taken here: the paint must not replay it to the page
        owner.pendingKind = 0;
        owner.requestRepaint(4030);
    }

    /** Runs the given action (see the class comment). */
    public final void select(int action) {
        BrowserScreen owner = BrowserScreen.getInstance();
        TextSearch session = this.mode == 2 ? owner.getSession() : null;
        this.endComposing();
        switch (action) {
        case 1:
        case 7:
            if (session != null) {
                session.handleKey(action);
            }
            break;
        case 2:
        case 4:
            if (this.mode == 2) {
                if (session != null) {
                    session.handleKey(4);
                }
            } else {
                this.go();
                return;
            }
            break;
        case 3:
            this.openTextBox();
            return;
        case 5:
            if (session != null) {
                session.handleKey(5);
            } else {
                this.setText("");
            }
            break;
        case 6:
            if (session != null) {
                session.handleKey(6);
            } else {
                this.clear();
            }
            return;
        default:
            if (action >= RECENT_BASE && action - RECENT_BASE < SettingsStore.typedUrls.size()) {
                lastIndex = action - RECENT_BASE;
                this.setText((String) SettingsStore.typedUrls.elementAt(lastIndex));
            }
            break;
        }
        this.updateCommands();
        this.refresh();
    }

    /** The left soft key: OK (action 2). */
    public MenuItem okCommand;

    /** The right soft key: close (action 6). */
    public MenuItem closeCommand;

    /** Whether the bar's menu item with the given action can be chosen now. */
    public final boolean isEnabled(int action) {
        switch (action) {
        case 1:
        case 7: {
            TextSearch session = BrowserScreen.getInstance().getSession();
            return this.mode == 2 && session != null && session.getMatchCount() > 1;
        }
        case 2:
        case 4:
        case 5:
            return this.length() > 0;
        case 3:
        case 6:
            return true;
        default:
            return this.mode == 1 && action >= RECENT_BASE && action - RECENT_BASE < SettingsStore.typedUrls.size();
        }
    }

    /** Opens the bar in mode newMode with the given text (the address bar with the last address). */
    public final void showUrl(String text, byte newMode) {
        this.open(newMode, text == null ? "" : text);
    }

    /**
     * Loads text, the text of the native TextBox opened while the bar was not shown, in mode loadMode
     * (BrowserScreen.loadUrlInMode).
     */
    public final void loadAddress(String text, int loadMode) {
        String url = text == null ? "" : text.trim();
        if (url.length() == 0) {
            return;
        }
        BrowserScreen.lastTypedUrl = url;
        BrowserScreen.addRecent(url, SettingsStore.typedUrls);
        BrowserScreen.getInstance().loadUrlInMode(new UrlUtil(url).value(), loadMode);
    }

    /**
     * The text of the native TextBox, back while the bar is shown: it replaces the bar's text;
     * the address bar then loads it, the find bar searches for it.
     */
    public final void submitText(String text) {
        if (!this.active) {
            this.loadAddress(text, 0);
            return;
        }
        this.replaceText(text == null ? "" : text);
        if (this.mode == 1) {
            this.go();
            return;
        }
        this.search();
        this.updateCommands();
        this.refresh();
    }

    public static Lock getInstance() {
        if (instance == null) {
            instance = new Lock();
        }
        return instance;
    }

    /** Adds the bar's area, in page coordinates, to the page's dirty rectangles. */
    public final void addClips(Vector clips) {
        if (!this.active || clips == null) {
            return;
        }
        BrowserWindow window = BrowserScreen.getInstance().getActivePage();
        if (window == null) {
            return;
        }
        PageView page = window.getActivePage();
        PageView current = window.getCurrentPage();
        if (page == null || current == null) {
            return;
        }
        if (bounds[3] == 0) {
            this.layout();
        }
        int top = current.topOffset + (current != page ? page.topOffset : 0);
        clips.addElement(new int[] { page.scrollX, page.scrollY + bounds[1] - top, page.viewWidth, bounds[3] });
    }

    /** Page tools that take the keys themselves (text selection) can start: the bar is closed. */
    public final boolean canStartSelection() {
        return !this.active;
    }

    /** The bar's own commands: the extra item (next match). OK and close go to the window. */
    public final boolean handleCommand(MenuItem item) {
        if (!active) {
            return false;
        }
        if (item != null && item == this.extra) {
            this.select(1);
            return true;
        }
        return false;
    }

    /** Paints the bar over the page inside BrowserWindow.drawPage (page coordinates). */
    public final void paint(Graphics2 g, PageView page) {
        if (!active) {
            return;
        }
        this.drawBar(g);
    }

    /** Keys while the bar is active; type: 0 release, 1 press, 2 repeat. */
    public final void handleKey(int keyCode, int type) {
        if (!this.active || type == 0) {
            return;
        }
        BrowserScreen owner = BrowserScreen.getInstance();
        BrowserWindow window = owner.getActivePage();
        int key = keyCode < 0 ? Capabilities.mapKey(keyCode) : keyCode;
        if (window != null && window.isMenuShown()) {
            if (type == 1) {
                CommandMenu shown = window.getCommandMenu();
                if (shown == null || !shown.isShown()) {
                    shown = window.getPopupMenu();
                }
                if (shown != null) {
                    window.handleMenuKey(shown, key);
                }
                owner.requestRepaint(4030);
            }
            return;
        }
        if (MenuScreen.isSoftKey(key)) {
            if (type == 1 && window != null) {
                window.onCommand(key == -6 ? (this.extra != null ? this.extra : this.okCommand) : this.closeCommand);
            }
            return;
        }
        if (MenuScreen.isClearKey(key)) {
            this.deleteChar();
            return;
        }
        switch (key) {
        case 8:
        case 10:
        case 13:
            if (type == 1) {
                this.fire();
            }
            return;
        case 1:
        case 6:
            if (this.mode == 2) {
                this.select(key == 1 ? 7 : 1);
            } else {
                this.stepRecent(key == 1 ? -1 : 1);
            }
            return;
        case 2:
        case 5:
            this.endComposing();
            this.caret += key == 2 ? -1 : 1;
            if (this.caret < 0) {
                this.caret = this.length();
            } else if (this.caret > this.length()) {
                this.caret = 0;
            }
            this.refresh();
            return;
        default:
            break;
        }
        boolean qwerty = Platform.hasQwertyKeys();
        if (!qwerty && (keyCode == 42 || keyCode == 35)) {
            if (type == 1) {
                if (keyCode == 42) {
                    this.select(3);
                } else {
                    this.openMenu();
                }
            }
            return;
        }
        if (MenuScreen.isDigit(keyCode) && !Capabilities.supportsTextInput()) {
            this.tap(keyCode, type);
        } else if (type == 1 && keyCode >= 32 && keyCode <= 126) {
            this.endComposing();
            this.insert((char) keyCode);
            this.textChanged();
        }
    }

    /** Paints the bar on the screen after the page and the bars (BrowserScreen.paintScreen). */
    public final void paint(Graphics2 g, boolean pagePainted) {
        if (!active) {
            return;
        }
        this.drawBar(g);
    }

    // ------------------------------------------------------------------------------------------

    private Lock() {
    }

    private void open(byte m, String initial) {
        BrowserScreen owner = BrowserScreen.getInstance();
        if (m != 1 && m != 2) {
            m = 1;
        }
        if (this.active) {
            if (this.mode != m) {
                this.endSession(owner);
                this.extra = null;
                nextMatchLabel = null;
            }
            this.mode = m;
            this.replaceText(initial);
            this.buildMenu();
            this.updateCommands();
            owner.requestRepaint(4030);
            return;
        }
        this.endSession(owner);
        if (this.okCommand == null) {
            this.okCommand = new MenuItem(Strings.get(318), (short) -1);
            this.closeCommand = new MenuItem(Strings.get(180), (short) -1);
        }
        this.mode = m;
        this.extra = null;
        nextMatchLabel = null;
        lastIndex = -1;
        this.textColorIndex = 170;
        this.replaceText(initial);
        BrowserWindow window = owner.getActivePage();
        if (window != null) {
            if (window.isMenuShown()) {
                window.closeMenu(window.getCommandMenu());
            }
            this.savedLeft = window.getCurrentLeftCommand();
            this.savedRight = window.getCurrentRightCommand();
            this.savedMenu = window.getCommandMenu();
        }
        this.active = true;
        this.locked = true;
        this.buildMenu();
        if (window != null) {
            window.setCommandMenu(this.menu);
        }
        this.updateCommands();
        this.layout();
        owner.requestRepaint(4030);
    }

    private void endSession(BrowserScreen owner) {
        TextSearch session = owner.getSession();
        if (session != null) {
            session.finish();
            owner.clearSession();
        }
    }

    /** The options menu (type -126) of the mode; isEnabled greys its items when it opens. */
    private void buildMenu() {
        if (this.menu == null) {
            this.menu = new CommandMenu(-126);
        } else {
            this.menu.getItems().removeAllElements();
        }
        this.menu.add(Strings.get(318), 2);
        if (this.mode == 2) {
            this.menu.add(Strings.get(426), 1);
        }
        this.menu.add(Strings.get(385), 3);
        this.menu.add(Strings.get(388), 5);
        if (this.mode == 1) {
            int n = Math.min(SettingsStore.typedUrls.size(), 100 - RECENT_BASE);
            for (int i = 0; i < n; i++) {
                String item = (String) SettingsStore.typedUrls.elementAt(i);
                this.menu.add(item.length() > 40 ? item.substring(0, 40) : item, RECENT_BASE + i);
            }
        }
        this.menu.add(Strings.get(180), 6);
    }

    private void openMenu() {
        BrowserWindow window = BrowserScreen.getInstance().getActivePage();
        if (window == null) {
            return;
        }
        this.endComposing();
        this.buildMenu();
        window.setCommandMenu(this.menu);
        window.openCommandMenu(this.menu);
        BrowserScreen.getInstance().requestRepaint(4030);
    }

    private void updateCommands() {
        if (!this.active) {
            return;
        }
        BrowserScreen owner = BrowserScreen.getInstance();
        BrowserWindow window = owner.getActivePage();
        if (window != null && !window.isMenuShown()) {
            window.setCommands(this.extra != null ? this.extra : this.okCommand, this.closeCommand);
        }
        owner.requestRepaint(8);
    }

    /** FIRE: the address bar loads; the find bar searches, or goes on to the next match. */
    private void fire() {
        this.endComposing();
        if (this.mode == 1) {
            this.go();
            return;
        }
        TextSearch session = BrowserScreen.getInstance().getSession();
        if (session != null && session.getMatchCount() > 0 && StringUtil.equal(session.getSearchText(), this.text())) {
            this.select(1);
        } else {
            this.select(4);
        }
    }

    /** The address bar's OK: the typed address is kept and loaded, and the bar closes. */
    private void go() {
        String url = this.text().trim();
        if (url.length() == 0) {
            this.refresh();
            return;
        }
        this.clear();
        this.loadAddress(url, 0);
    }

    private void search() {
        TextSearch session = BrowserScreen.getInstance().getSession();
        if (session == null) {
            return;
        }
        session.search(this.text());
    }

    private void stepRecent(int step) {
        int size = SettingsStore.typedUrls.size();
        if (size == 0) {
            return;
        }
        int next = lastIndex + step;
        if (next < -1) {
            next = size - 1;
        } else if (next >= size) {
            next = -1;
        }
        lastIndex = next;
        this.replaceText(next == -1 ? "" : (String) SettingsStore.typedUrls.elementAt(next));
        this.updateCommands();
        this.refresh();
    }

    /** After the user changed the text: the find bar searches again. */
    private void textChanged() {
        if (this.mode == 2) {
            this.search();
        }
        this.updateCommands();
        this.refresh();
    }

    // ----- text ----------------------------------------------------------------------------

    private StringBuffer buf() {
        if (!(this.buffer instanceof StringBuffer)) {
            this.buffer = new StringBuffer(this.buffer == null ? "" : this.buffer.toString());
        }
        return (StringBuffer) this.buffer;
    }

    private String text() {
        return this.buf().toString();
    }

    private int length() {
        return this.buf().length();
    }

    private void replaceText(String text) {
        StringBuffer b = this.buf();
        b.setLength(0);
        if (text != null) {
            b.append(text.length() > MAX_LENGTH ? text.substring(0, MAX_LENGTH) : text);
        }
        this.caret = b.length();
        this.cancelTap();
        this.composing = false;
    }

    private boolean insert(char c) {
        StringBuffer b = this.buf();
        if (b.length() >= MAX_LENGTH) {
            return false;
        }
        if (this.caret < 0 || this.caret > b.length()) {
            this.caret = b.length();
        }
        b.insert(this.caret, c);
        this.caret++;
        return true;
    }

    private void deleteChar() {
        this.endComposing();
        StringBuffer b = this.buf();
        if (this.caret > b.length()) {
            this.caret = b.length();
        }
        if (this.caret > 0) {
            b.deleteCharAt(this.caret - 1);
            this.caret--;
            this.textChanged();
        }
    }

    /** Multi-tap on digit key k: type 1 a press, 2 a repeat (long press: the digit itself). */
    private void tap(int k, int type) {
        char[] row = TextEditor.lowerKeys[k - 48];
        StringBuffer b = this.buf();
        long now = System.currentTimeMillis();
        if (type == 2) {
            if (this.composing && this.tapKey == k && this.caret > 0) {
                b.setCharAt(this.caret - 1, row[row.length - 1]);
                this.composing = false;
                this.cancelTap();
                this.textChanged();
            }
            return;
        }
        if (this.composing && this.tapKey == k && now - this.tapTime < TAP_TIMEOUT && this.caret > 0) {
            this.tapIndex = (this.tapIndex + 1) % row.length;
            b.setCharAt(this.caret - 1, row[this.tapIndex]);
        } else {
            this.composing = false;
            this.tapIndex = 0;
            if (!this.insert(row[0])) {
                return;
            }
            this.composing = true;
            this.tapKey = k;
        }
        this.tapTime = now;
        this.scheduleTap();
        this.textChanged();
    }

    private void endComposing() {
        if (this.composing) {
            this.composing = false;
            this.cancelTap();
        }
    }

    private synchronized void cancelTap() {
        if (this.tapTask != null) {
            this.tapTask.cancel();
            this.tapTask = null;
        }
    }

    /** After TAP_TIMEOUT ms without another press the composed character is accepted. */
    private synchronized void scheduleTap() {
        this.cancelTap();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        this.tapTask = new TimerTask() {
            public void run() {
                if (Lock.this.composing && System.currentTimeMillis() - Lock.this.tapTime >= TAP_TIMEOUT - 50) {
                    Lock.this.composing = false;
                    Lock.this.refresh();
                }
            }
        };
        this.timer.schedule(this.tapTask, TAP_TIMEOUT);
    }

    /**
     * The native TextBox with the bar's text. Its OK is BrowserScreen's refreshCommand, which
     * calls submitText (bar shown) or loadAddress (bar not shown); its back returns to the canvas.
     */
    private void openTextBox() {
        BrowserScreen owner = BrowserScreen.getInstance();
        this.endComposing();
        String text = this.text();
        int max = Platform.getInstance().maxTextBoxSize(Math.max(MAX_LENGTH, text.length()));
        if (text.length() > max) {
            text = text.substring(0, max);
        }
        TextBox box = new TextBox(Strings.get(this.mode == 2 ? 290 : 52), text, max,
                this.mode == 1 ? TextField.URL : TextField.ANY);
        box.addCommand(owner.refreshCommand);
        box.addCommand(owner.screenCancelCommand);
        box.setCommandListener(owner);
        owner.display.setCurrent(box);
    }

    // ----- painting --------------------------------------------------------------------------

    /**
     * Places the bar at the top of the page's view (below a tab bar of the window's page, where
     * drawPage starts the page), one text line high plus 8 px.
     */
    private void layout() {
        int height = ByteUtil.fontHeight(BrowserScreen.fontId) + 8;
        int top = BrowserScreen.clipY;
        BrowserScreen owner = BrowserScreen.getInstance();
        BrowserWindow window = owner == null ? null : owner.getActivePage();
        if (window != null) {
            PageView page = window.getActivePage();
            PageView current = window.getCurrentPage();
            if (page != null && current != null) {
                top = Math.max(top, current.topOffset + (current != page ? page.topOffset : 0));
            }
        }
        bounds[0] = 0;
        bounds[1] = top;
        bounds[2] = BrowserScreen.screenWidth;
        bounds[3] = height;
    }

    /** Colour index of the theme table, or fallback while no theme has been read (the table is all 0). */
    private static int color(int index, int fallback) {
        int[] c = SettingsStore.themeColors;
        if (c[148] == 0 && c[170] == 0 && c[186] == 0 && c[187] == 0) {
            return fallback;
        }
        return c[index];
    }

    private void drawBar(Graphics2 g) {
        this.layout();
        int x = bounds[0];
        int y = bounds[1];
        int w = bounds[2];
        int h = bounds[3];
        if (w <= 0) {
            return;
        }
        byte font = BrowserScreen.fontId;
        int fontHeight = ByteUtil.fontHeight(font);
        int[] colors = SettingsStore.themeColors;
        g.saveState();
        try {
            // Back to screen coordinates whatever the caller's translation.
            g.translate(-g.originX, -g.originY - g.offsetY);
            g.setClip(x, y, w, h);
            g.setColor(color(187, 0xE6E6E6));
            g.fillRect(x, y, w, h);
            g.setColor(color(148, 0x808080));
            g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
            g.setFont(font);

            int right = x + w - 2;
            // the extra item (next match) as a button at the right
            if (this.extra != null) {
                String label = this.extra.getLabel();
                int bw = ByteUtil.stringWidth(font, label) + 8;
                buttonBounds[0] = right - bw;
                buttonBounds[1] = y + 2;
                buttonBounds[2] = bw;
                buttonBounds[3] = h - 4;
                g.setColor(color(148, 0x808080));
                g.drawFrame(buttonBounds[0], buttonBounds[1], bw, h - 4, 1, false);
                g.setColor(color(170, 0x000000));
                g.drawText(label, buttonBounds[0], buttonBounds[1], bw, h - 4, 2, 2);
                right -= bw + 2;
            } else {
                buttonBounds[2] = 0;
                buttonBounds[3] = 0;
            }

            // the find bar's match counter
            TextSearch session = this.mode == 2 ? BrowserScreen.getInstance().getSession() : null;
            if (session != null && this.length() > 0) {
                g.setFont(0);
                right -= session.paintCounter(right, y, h, g);
                g.setFont(font);
            }

            // the text field
            int fx = x + 2;
            int fw = Math.max(0, right - fx - 2);
            fieldBounds[0] = fx;
            fieldBounds[1] = y + 2;
            fieldBounds[2] = fw;
            fieldBounds[3] = h - 4;
            g.setColor(0xFEFFA1);
            g.fillRect(fx + 1, y + 3, fw - 2, h - 6);
            g.setColor(color(148, 0x808080));
            g.drawFrame(fx, y + 2, fw, h - 4, 0, false);
            g.clipRect(fx + 1, y + 3, fw - 2, h - 6);

            String text = this.text();
            if (this.caret > text.length()) {
                this.caret = text.length();
            }
            int inner = fw - 8;
            int before = ByteUtil.stringWidth(font, text.substring(0, this.caret));
            int shift = before > inner ? before - inner : 0;
            int tx = fx + 4 - shift;
            int ty = y + ((h - fontHeight) >> 1);
            g.setColor(color(this.textColorIndex >= 0 && this.textColorIndex < colors.length ? this.textColorIndex : 170, 0x000000));
            g.drawText(text, tx, ty, Math.max(before, ByteUtil.stringWidth(font, text)) + 1, fontHeight, 1, 1);
            if (this.composing && this.caret > 0) {
                char c = text.charAt(this.caret - 1);
                int cw = ByteUtil.charWidth(font, c);
                int cx = tx + before - cw;
                g.setColor(color(173, 0x3060C0));
                g.fillRect(cx, ty, cw, fontHeight);
                g.setColor(color(171, 0xFFFFFF));
                g.drawChar(c, cx, ty);
            } else {
                g.setColor(color(186, 0x000000));
                g.fillRect(tx + before, ty, 1, fontHeight);
            }
        } catch (RuntimeException e) {
            // a bar that can't be painted must not stop the rest of the screen
        } finally {
            g.restoreState();
        }
    }
}
