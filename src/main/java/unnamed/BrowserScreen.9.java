package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserScreen extends BaseScreen implements CommandListener {
	private Vector entries = new Vector(3);
	private byte mode = 0;

	public WebClient webClient = null;
	public Display display = null; // Current midlet display

	public Vector browsers = new Vector(4);		// Opened pages
	public int activeBrowser = -1;
	
	public static byte fontId = -1;
	private int fontIndex = 0;
	public static byte layoutMode = 0;
	public static byte displayMode = 0;
	public static int backgroundColor = 16777215;

	// images
	public Image icons[] = new Image[24];

	public static long startTime = 0;
	public static boolean enabled = true;
	public static boolean debugMode = false;
	public static long lastTime;
	public MenuItem cmdPrimary = new MenuItem(Strings.get(313), (short)-89);
	public MenuItem cmdSecondary = new MenuItem(Strings.get(313), (short)-89);
	public MenuItem cmdLink = new MenuItem(Strings.get(320), (short)-1);
	public MenuItem cmdMenu = new MenuItem(Strings.get(45), (short)-1);
	public MenuItem cmdBack;
	public MenuItem bookmarkItem = new MenuItem(Strings.get(314), (short)-88);
	public MenuItem cmdPreviousPage;
	public MenuItem cmdPrevious;
	public MenuItem backItem;
	public MenuItem cmdForward;
	public MenuItem cmdOpen;
	public MenuItem cmdOpen2;
	public MenuItem cmdBookmark;
	public MenuItem cmdHistory;
	public MenuItem cmdSettings;
	public MenuItem cmdClose;
	private boolean dirty = false;

	public byte layoutState = 0;
	private byte pendingKey = 0;

	// Tooltip states
	private static byte STATE_VISIBLE = 2;
	private static byte STATE_APPEARING = 4;
	private static byte STATE_HIDING = 8;

	private static byte navBusy = 0;
	private static Timer hideTimer = null;
	// Tooltip bounds
	// Index 0: x
	// Index 1: y
	// Index 2: width
	// Index 3: height
	private static int[] pixelCache = new int[4];

	// The string content of the tooltip
	private static char[][] charTable = null;
	private int retryCount = 0;
	public UrlSafeManager controller = null;
	
	// Drawing constants
	public static int screenWidth = 0;
	public static int clipHeight = 0;
	public static int[] barOffsets = new int[]{ 0, 0 };
	private static int footerHeight = 0;
	public static String javaProfile = "Profile/MIDP-2.0 Configuration/CLDC-1.1";
	public static String defaultUrl = "";
	public static String appVersion = "70";
	public static boolean enabled2 = true;
	private TextSearch chatLoader;
	public PageHandler headerBar;
	public PageHandler menuBar;
	public PageHandler pageLoaderC;
	public boolean dirty2 = false;

	private void paintTabs(Graphics2 g2d) {
		final int itemCount = browsers.size();
		final int BUTTON_RANGE = footerHeight;
		final int FONT_COUNT = 4;
		
		// Width for each tab
		int tabWidth, activeWidth;

		// Total item requires
		// <activeWidth> pixels
		// [Formula: tabWidth*(n-1) + activeWidth = width]
		
		// Number of tabs
		final int hiddenCount = browsers.size();
		// Tabs share screenWidth minus 4 pixels of margin, with the active tab counted as 1.3
		// tabs. For example, width 240 and 3 tabs gives 10*236/33 = 71. The denominator is never
		// below 3, so zero tabs cannot divide by zero.
		final int width = 10 * (screenWidth - FONT_COUNT)/(hiddenCount*10 + 3);
		if (hiddenCount == 2) {
				// With exactly two tabs they are split evenly instead of using the 1.3 ratio.
				tabWidth = (screenWidth - FONT_COUNT) / hiddenCount;
		}
		else {
				tabWidth = width;
		}
		// The active tab takes whatever width is left, which absorbs rounding. With 240 and 3 tabs
		// that is 236 - 2*71 = 94. With 2 tabs both get 118.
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

		final int colors[] = SettingsStore.settingsInts;
		g2d.save();
		g2d.beginClip();
		g2d.gc.setColor(11);
		
		// Reset the clip rect...
		g2d.gc.setClip(0, 0, w, h);
		
		// Paint the background
		g2d.gc.fillRect(0, 0, w, h);
		
		// Reset the clip rect.
		g2d.gc.setClip(0, 0, w, h);
	
		// Tab labels are drawn only outside layoutMode 1 and layoutState 8.
		boolean b = BrowserScreen.layoutMode != 1 && this.layoutState != 8;
		for (int i = 0; i < itemCount; i++) {
			final boolean active = i == this.activeBrowser;

			BrowserWindow window = (BrowserWindow) this.browsers.elementAt(i);
			if(window!= null) {
				PageView browser = window.getActivePage();

				if (browser != null) {
					// Get the page title
					title = browser.getTitle();
				}
			}

			String label;
			// When a tab cannot hold one character plus "..." plus 4 pixels of padding, it shows
			// its 1-based number instead of the title.
			if (tabWidth <= (ByteUtil.getCharWidth(fontId) + ByteUtil.stringWidth(fontId, "...") + FONT_COUNT)) {
				label = String.valueOf(i + 1);
			} else if (StringUtil.isEmpty(title)) {
				label = Strings.get(149);
			} else {
				label = title;
			}
			final int w2 = (active ? activeWidth : tabWidth);
			final boolean b2 = ((BrowserWindow)browsers.elementAt(i)).isStateActive();
			// A single page is drawn as a plain full-width bar without tab frames.
			if (itemCount > 1) {
				// An active tab in a layoutState other than 2, 4 or 8 is not painted, but x still
				// advances past it.
				if (active) {
					if (this.layoutState == 4 || this.layoutState == 8) {
						paintTab(g2d, x, y, label, activeWidth, footerHeight, colors, b, 93);
					} else if (this.layoutState == 2) {
						paintTab(g2d, x, y, label, activeWidth, footerHeight, colors, b, 79);
					}
				} else if (b2){
					paintTab(g2d, x, y, label, tabWidth, footerHeight, colors, b, 119);
				} else {
					paintTab(g2d, x, y, label, tabWidth, footerHeight, colors, b, 107);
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

			x += w2;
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

	private static void paintTab(Graphics2 g2d, int n, int n2, final String str, final int n3,
			int n4, final int[] array, boolean b, final int n5) {
		final int n6 = n3 - 1;
		final int n7 = n4 - 2;

		// n5 is a base index into the palette. This tab reads entries n5+8 to n5+11, and the frame
		// reads from n5.
		g2d.setPaletteColor(array[10 + n5]);
		g2d.drawPanel(n, n2, n6, n7, 0, false);
		g2d.drawFrame(array, n + 1, n2 + 1, n6 - 2, n7 - 3, false, n5, 8);

		// n4 is reused as the y of the lower edge lines: top + height - 7.
		n4 = n2 + n4 - 7;

		g2d.gc.setColor(array[n5 + 8]);
		g2d.gc.drawLine(n + 1, n4 - 1, n + 1 + n6 - 3, n4 - 1);

		g2d.gc.setColor(array[n5 + 9]);
		g2d.gc.drawLine(n + 1, n4, n + 1 + n6 - 3, n4);

		if (b) {
			g2d.beginClip();
			g2d.gc.setClip(n + 1, 0, n6 - 2, barOffsets[1] - barOffsets[0]);
			g2d.gc.setColor(array[11+ n5]);
			g2d.gc.setFont(ByteUtil.getFont(fontId));
			g2d.drawText(str, n + 2, n2 - 2, n6 - 3, n7 + 1, 2, 2, "...", false, 1);
			g2d.endClip();
		}
	}

	public final void showMessage(final String s, final boolean b) {
		ByteUtil.showAlert(this.display, s, this, b ? 2 : 1);
	}

	public final void showTooltip(final String s) {
		if (s == null) {
			return;
		}

		if (BrowserScreen.charTable != null) {
			BrowserScreen.charTable = null;
		}

	
		BrowserScreen.pixelCache[1] = 0;
		final int[] array = BrowserScreen.pixelCache;
		final int n = 2;
		final int index = this.fontIndex;
		// Width is the text width plus 5, capped at screenWidth - 30. For example, a 240-pixel
		// screen caps it at 210.
		array[n] = ByteUtil.stringWidth(index, s) + 5;
	
		int n2 = screenWidth - 30;
		
		if (BrowserScreen.pixelCache[2] > n2) {
			BrowserScreen.pixelCache[2] = n2;
		}
		
		// Update the height and string text
		// table
		BrowserScreen.charTable = ByteUtil.wrapText(s, BrowserScreen.pixelCache[2]- 4, null, index);
		
		// The tooltip is right-aligned with a 15-pixel margin, but never starts left of x = 15.
		// For example, width 100 on 240 gives x = 125.
		BrowserScreen.pixelCache[0] = screenWidth - BrowserScreen.pixelCache[2] - 15;
		if (BrowserScreen.pixelCache[0] < 15) {
			BrowserScreen.pixelCache[0] = 15;
		}
		// Height is line height times the number of wrapped lines, plus 4.
		BrowserScreen.pixelCache[3] = ByteUtil.getLineHeight(index) * BrowserScreen.charTable.length + 4;
		// The tooltip starts half its height above its final position. Appearing and hiding states
		// paint at this offset, and the visible state paints at 0.
		this.retryCount = -(BrowserScreen.pixelCache[3] / 2);
		
		// Cancel any current tooltip
		// ending
		this.cancelHideTimer();
		
		// If a tooltip was already in any state, it is reset and event 4030 is posted before the
		// new one restarts as APPEARING.
		if (BrowserScreen.navBusy != 0) {
			BrowserScreen.navBusy = 0;
			this.postEvent(4030);
		}
		BrowserScreen.navBusy = BrowserScreen.STATE_APPEARING;
		// The timer is created here so the VISIBLE paint has something to schedule the 4000 ms
		// hide task on.
		if (BrowserScreen.hideTimer == null) {
			BrowserScreen.hideTimer = new Timer();
		}
			
		this.postEvent(4030);
	}

	public final void hideTooltip() {
		if (BrowserScreen.hideTimer == null) {
			return;
		}

		BrowserScreen.hideTimer.cancel();
		BrowserScreen.hideTimer = null;
		BrowserScreen.navBusy = BrowserScreen.STATE_HIDING;
		this.retryCount = -(BrowserScreen.pixelCache[3] / 2);
		this.postEvent(4030);
	}

	private void paintTooltip(final Graphics2 g2d) {
		if (BrowserScreen.navBusy == 0) {
			return;
		}

		final int n = BrowserScreen.navBusy;

		try {
			final int x = BrowserScreen.pixelCache[0];
			int y = this.retryCount;
			
			// Reset the paint position
			if (n == BrowserScreen.STATE_VISIBLE) {
				// A visible tooltip always paints at y = 0, whatever retryCount holds.
				y = 0;
			}

			// Configure the screen clip
			g2d.save();
			g2d.beginClip();
			
			// Configure the graphics clip for render
			// active drawing order content
			final int[] colors = SettingsStore.settingsInts;
			// The clip is 5 pixels taller than the tooltip so the shadow line drawn at y + height
			// stays inside it.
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
			// The finally block runs even after an exception returns early. This block is what
			// advances the tooltip state, so a failed paint still moves APPEARING to VISIBLE and
			// HIDING to cleared.
			if (n != BrowserScreen.STATE_VISIBLE) {
				this.sendEvent(4030);
			}
			if (n == BrowserScreen.STATE_APPEARING) {
				this.retryCount = 0;
				BrowserScreen.navBusy = BrowserScreen.STATE_VISIBLE;
			}
			if (n == BrowserScreen.STATE_HIDING) {
				BrowserScreen.navBusy = 0;
				this.cancelHideTimer();
				BrowserScreen.charTable = null;
			}
			// The hide is scheduled only while hideTimer exists. cancelHideTimer and hideTooltip
			// null it, so a cancelled tooltip never auto-hides.
			if (n == BrowserScreen.STATE_VISIBLE && BrowserScreen.hideTimer != null) {
				BrowserScreen.hideTimer.schedule(new TooltipTask(1, this), 4000L);
			}
		}
	}

	public final void dismissTooltip() {
		BrowserScreen.navBusy = BrowserScreen.STATE_HIDING;
		this.retryCount = -(BrowserScreen.pixelCache[3] / 2);
		this.postEvent(4030);
	}

	/**
	 * Event 4030 is posted only when a timer actually existed.
	 */
	private void cancelHideTimer() {
		if (BrowserScreen.hideTimer != null) {
			BrowserScreen.hideTimer.cancel();
			BrowserScreen.hideTimer = null;
			this.postEvent(4030);
		}
	}
	
	public final UrlSafeManager getMenu() {
		if (this.controller == null) {
			this.controller = new UrlSafeManager(this);
		}
		return this.controller;
	}
	
	public final Hashtable getMenuTable() {
		return this.getMenu().entries;
	}

	public static final BrowserScreen getInstance() {
		return WebClient.screen;
	}

	public final Image getPlaceholderImage() {
		// The placeholder exists only in simple mode on touch devices. It is built once as a 16x16
		// black image and cached in icons[19].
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
		return Lock.of(this).isLocked();
	}

	public final Lock getBrowser() {
		return Lock.of(this);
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
		// The first slot of a generated entry is always 0. addRawEntry stores whatever array it is
		// given.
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
			// Mode 2 uses a quarter of clipHeight and any other mode a sixteenth. For example, 320
			// gives 80 or 20.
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
		final int size = this.browsers.size();
		
		// Layout is updated before each window refreshes its commands.
		this.updateLayout();
		
		for (int i = 0; i < size; ++i) {
			window = (BrowserWindow) this.browsers.elementAt(i);
			window.refreshCommands();
		}
		if (BrowserScreen.isPageReady(this.menuBar)) {
			this.toggleMenu(false);
		}
		this.dirty = true;
		this.sendEvent(4030);
	}


	private void refreshState(final boolean b) {
		if (applyTo(this.headerBar, b, false)) {
			// dirty2 is recorded only when the header actually accepted the change.
			dirty2 = b;
			this.sendEvent(386);		
		}
	}
	
	public final boolean applyTo(final PageHandler handler, final boolean b,
			final boolean b2) {
		// This returns false for a missing handler or a rejected activation. The dirty flag is set
		// only on success with b2.
		if (handler == null || !handler.activate(b)) {
			return false;
		}
		if (b2) {
			this.dirty = true;
		}
		return true;
	}

	public final void switchView(final boolean b, final boolean b2) {
		final int layoutMode = BrowserScreen.layoutMode;
		// Layout mode 2 ignores view switches entirely.
		if (layoutMode == 2) {
			return;
		}
		if (b) {
			applyTo(this.headerBar, true, b2);
			this.setState((byte) 4);
		} else {
			// Returning to the normal view restores pendingKey and the header state remembered in
			// dirty2.
			this.setState(this.pendingKey);
	    	applyTo(this.headerBar, dirty2, b2);		
		}
		this.sendEvent(4);
	}

	public static boolean isPageReady(final PageHandler pageHandler) {
		if (pageHandler != null && pageHandler.isActive()) {
			return true;
		}
		else
			return false;
	}
	public static void layoutPage(final PageHandler pageHandler, final int n,
			final int n2) {
		if (pageHandler != null) {
			final int width = pageHandler.getWidth();
			final int height = pageHandler.getHeight();
			if (pageHandler != null) {
				pageHandler.setBounds(width, n, height, n2);
			}
		}
	}

	public static boolean isPointInside(final PageHandler pageHandler, final int n,
			final int n2) {
		if (pageHandler != null && pageHandler.contains(n, n2)) {
			return true;
		}
		else
			return false;		
	}


	public final void toggleMenu(final boolean b) {
		// Nothing changes while the platform is busy, and the menu is created lazily on first use.
		if (Platform.isBusy()) {
			return;
		}
		if (this.menuBar == null) {
			this.menuBar = PageHandler.createSecondary(this);
		}
		
		BrowserWindow window = getActivePage();
		if (applyTo(this.menuBar, b, false)) {
			if (b) {
					BrowserScreen screen = this;
					BrowserWindow window2 = this.getActivePage();
					// Menu items 0x0C, 0x0B and 0x0E are enabled from the active page's previous,
					// next and state flags. An index of -1 means the item is absent and is
					// skipped.
					int previousIndex = screen.menuBar.indexOf((byte)0x0C);
					int nextIndex = screen.menuBar.indexOf((byte)0x0B);
					int standardIndex = screen.menuBar.indexOf((byte)0x0E);
					if (previousIndex != -1) {
						screen.menuBar.setItem(previousIndex, window2.hasPreviousPage());
					}
					if (nextIndex != -1) {
						screen.menuBar.setItem(nextIndex, window2.hasNextPage());
					}
					if (standardIndex != -1) {
						screen.menuBar.setItem(standardIndex, !window2.isStateActive());
					}
					this.menuBar.setStyle(0x04);
				switchView(true, true);
				headerBar.reset();
				window.setRawCommands(this.cmdBack,this.bookmarkItem);
				window.refreshBar();
				sendEvent(512);
			} else {
				this.menuBar.reset();
				this.switchView(false, true);
				// Closing the menu puts back the primary command and the page's saved right
				// command that opening replaced.
				window.setCommands(this.cmdPrimary, window.savedRightCommand);
				sendEvent(2);
			}
		}
	}

	public final void setDisplayMode(final boolean b) {
		if(applyTo(this.pageLoaderC, b, false)) {
			sendEvent(0x400);
		}
		// displayMode is set whether or not the loader page accepted the change. 1 is what
		// isModeSingle tests.
		displayMode = (byte) (b? 0x1 : 0x0); 
		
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

		String url = browser.getUrl();
		if (StringUtil.isEmpty(url)) {
			return;
		}

		String file_name = null;

		if(url != null) {
			// The file name is the text after the last '/' with any query cut off. For example,
			// "/dir/a.zip?x=1" gives "a.zip". A URL ending in '/' gives an empty name.
			file_name = url.substring(url.lastIndexOf('/') + 1);
			int idx = file_name.indexOf('?');
			if(idx != -1) {
			file_name = file_name.substring(0, idx);
			}
		}

		WebClient.screen.loadUrlInMode(joinFields("ext:add_dl/", new String[]{ url, browser.name, null, file_name, null, null }), 0);
	}

	public final int clearFlag() {
		// -524289 is ~0x80000, so this clears only that one bit and keeps all the others.
		return this.flags &= -524289;
	}

	public final boolean hasFlag() {
		return this.dispatchKey(131072);
	}

	/**
	 * This allocates ever larger arrays in 10240-int steps until the first OutOfMemoryError. Each
	 * array is dropped at once, so the loop ends at the first failed size.
	 */
	private void reclaimMemory() {
		int j = 0;
        boolean b;
		do {
			b = false;
			j += 10240;
			try {
				int ai[] = new int[j];
				b = true;
			} catch (OutOfMemoryError outOfMemoryError) {
			}
		} while (b);
		BaseScreen.log("Heap cleared!");
	}
}
