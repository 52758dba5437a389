/*
 * Holds one browser window: a page stack with a current index, soft-key commands, an options and a
 * popup menu, and at most one modal dialog. Commands pass through setCommandsWithFlag and
 * applyCommands to the active page's handler or to the window itself, then storeBar shows them on
 * the command bar. Keys go from dispatchEvent to the tab bar, a menu page, the page handler or
 * dispatchToPageWith, where handleCommandId maps shortcuts before navigation moves focus or
 * scroll. The draw methods paint page, bars, dialog and menus from BrowserScreen's shared layout
 * values and image cache; destroy ends a window and its child.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserWindow {
	/**
	 * Owning screen. destroy sets it to null; repaintContent and serviceRepaints check for that,
	 * but most other methods use it directly, so a destroyed window must not get further calls.
	 */
	public BrowserScreen app = null;

	/**
	 * Set by the parent's setChild; destroy clears it only while the parent still holds a child
	 * link.
	 */
	public BrowserWindow parent = null;

	/**
	 * At most one child per window: setChild replaces it without destroying the old one, and
	 * destroy destroys it first.
	 */
	public BrowserWindow child = null;
	
	/**
	 * Window-level soft-key commands, used only when no page handler takes over (see
	 * getCurrentLeftCommand). setRawCommands writes them; applyCommands(null, null) clears both.
	 */
	private MenuItem leftCommand = null;
	private MenuItem rightCommand = null;
	// Commands in place before the last change
	private MenuItem savedLeftCommand = null;
	/**
	 * closeMenu puts this pair back when a menu goes away, so displayMenu writes the current pair
	 * here before showing the menu commands, and setState writes the menu command here instead of
	 * showing it while a menu or dialog is up.
	 */
	public MenuItem savedRightCommand = null;
	
	/**
	 * The navigation stack. pushPage drops every page after currentIndex before appending and
	 * trims the oldest at the limit; dispatchRange with message 8 removes a range but never the
	 * current page.
	 */
	public Vector pages;
	/**
	 * URL-keyed page cache, separate from pages. putPage empties it whenever it already holds more
	 * than one entry, so it never keeps more than two pages; clearPages releases each cached page.
	 */
	private Hashtable pageMap = new Hashtable();
	/**
	 * Index of the shown page in pages, -1 while the stack is empty; getPageAt turns an
	 * out-of-range index into null.
	 */
	public int currentIndex = -1;
	
	/**
	 * Second request slot, checked and cancelled by cancelLoad and cleared by destroy.
	 */
	public Connection pendingTask = null;
	/**
	 * The running request: setTask cancels a replaced one, setState(0) cancels it, and
	 * updateProgress reads its percentage.
	 */
	public Connection task = null;
	
	/**
	 * Window state: isLoading is true only for 1, isStateActive for 1 and 3, and destroy leaves 2.
	 * setState stores it as a byte.
	 */
	public byte state = 0;

	/**
	 * Window type passed to the constructor. Any value above 0 makes the window nested: pushPage
	 * keeps at most 3 pages, canRunCommand refuses, and the top-level-only rules in setRawCommands
	 * and shouldHideCommands do not apply.
	 */
	private byte depth = 0;
	public String title = null;
	public int titleLevel = 0;
	/**
	 * Load progress in percent: 100 when done (setTitle), 1 when a load starts (setState(1)), 0
	 * from setConnection.
	 */
	public int progress = 100;

	/**
	 * Menu page set by setMenu. When non-null it receives keys and commands ahead of the page's
	 * own handler, except commands while a dialog is shown.
	 */
	public BasePage pageHandler = null;
	public Object userData = null;
	public byte[] data = null;
	
	/**
	 * Action, argument and data passed to app.handleAction when the dialog's left button is
	 * chosen; -1 means none. onCommand resets all six fields when the dialog closes.
	 */
	private byte leftAction = -1;
	private byte leftArg = -1;
	private Object leftActionData = null;

	private byte rightAction = -1;
	private byte rightArg = -1;
	private Object rightActionData = null;
	
	/** 1 while a dialog is shown. */
	public byte mode = 0;
	/**
	 * The page the dialog draws; openDialog closes the previous one before replacing it.
	 */
	public PageView dialogPage = null;
	
	/**
	 * Buttons of the shown dialog. getLeftCommand and getRightCommand return these instead of the
	 * window's commands while mode is 1.
	 */
	private MenuItem dialogLeftCommand = null;
	private MenuItem dialogRightCommand = null;
	public static Object LOCK = new Object();
	
	/**
	 * setState(0) and setState(3) reset it; isFirstVisible is true only when it is 1 and no dialog
	 * is shown.
	 */
	public int count = 0;
	
	/**
	 * Command bar for the soft-key commands. altBar is the toolbar used on keypad devices and when
	 * shouldHideCommands clears the commands; switchBar makes one of the two active.
	 */
	public PageHandler bar;
	public PageHandler altBar;
	/**
	 * 1 while a fling animates; drawPage then advances it with stepFling, which puts it back to 0
	 * once both fling velocities reach zero.
	 */
	public static int scrollMode = 0;
	/**
	 * Passed to LayoutNode.readOffset to read a custom item's index out of its record
	 * (drawCustomItem, clickCustomItem, buildContextMenu).
	 */
	public static final byte[] DEFAULT_ID = { 0x02 };
	
	/**
	 * Options menu used when the active page has no handler or the app is in multi mode; otherwise
	 * getCommandMenu and setCommandMenu go to the handler's menu.
	 */
	private CommandMenu commandMenu = null;
	/**
	 * Context or tab menu shown at a point by showPopupMenu; the field keeps it after it closes,
	 * and openDialog closes it again.
	 */
	private CommandMenu popupMenu = null;
	
	/**
	 * Width used to centre a context menu opened with no focus and no position.
	 */
	private static int menuWidth = 100;
	
	/**
	 * Set when a pointer press lands outside every shown menu; the next release outside then
	 * closes the menu, so a press that starts inside a menu never closes it on release.
	 */
	private boolean pendingBack = false;
	/**
	 * Cleared after the first hint tooltip from the root menu, so each window shows at most one
	 * hint.
	 */
	private boolean hintShown = true;
	
	/**
	 * setChild sets both to false on the window it links as a child.
	 */
	public boolean visibleFlag = true;
	public boolean activeFlag = true;
	
	/**
	 * Leaves app, pages, bar and altBar null, so most methods cannot run on a window built this
	 * way.
	 */
	public BrowserWindow(){ }
	
	public BrowserWindow(BrowserScreen app) {
		this(app, (byte) 0);
	} 
	
	/**
	 * type is stored as depth and picks the starting commands: 0 and 12 get the menu command and
	 * the root menu, the listed others a fixed left/right pair. On keypad devices the toolbar is
	 * made active; otherwise the command bar is, unless layoutMode is 2.
	 */
	public BrowserWindow(BrowserScreen app, byte type) {
		this.app = app;
		depth = type;
		this.pages = new Vector();
		this.bar = PageHandler.createBar(this.app);
		if(Platform.isKeypadDevice()){
			this.altBar = PageHandler.createToolbar(this.app);
			this.altBar.setActive(true);
			// Runs on an empty stack, so a ready toolbar starts with both navigation buttons
			// disabled: currentIndex is -1 and there is no active page.
			this.updateNavButtons();
		} else if(BrowserScreen.layoutMode != 2){
			bar.setActive(true);
		}
		switch(type){
			case 0:
			case 12:
				this.setBarItem(app.homeCommand);
				// forceBarUpdate false lets shouldHideCommands swap these for the toolbar, but
				// pages is still empty here, so the active page is null and the commands are kept.
				this.setCommandsWithFlag(app.cmdMenu, null, false);
				this.setCommandMenu(app.rootMenu);
				return;
			case 1:
				this.setCommandsWithFlag(app.confirmCommand, app.cancelCommand, false);
				return;
			case 9:
				this.setCommandsWithFlag(app.okCommand, app.closeCommand, false);
				return;
			case 10:
				this.setCommandsWithFlag(app.saveNewSlotCommand, app.closeCommand, false);
				return;
			case 11:
				this.setCommandsWithFlag(app.saveEditedSlotCommand, app.closeCommand, false);
				return;
			case 14:
				this.setCommandsWithFlag(app.pickCommand, app.pickCancelCommand, false);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Caches page under url. When the map already holds two or more entries it is emptied first,
	 * releasing those pages, so afterwards it holds one or two entries.
	 */
	public final void putPage(PageView page, String url) {
		if(pageMap.size()>1)	clearPages();
		pageMap.put(url, page);
	}
	
	/**
	 * Returns null for an empty url or one not in the cache; a found page leaves the cache but is
	 * not released.
	 */
	public final PageView removePage(String url) {
		if(StringUtil.isEmpty(url))	return null;
		PageView page=(PageView)pageMap.get(url);
		if(page!=null)    {
			pageMap.remove(url);
		}
		return page;
	}
	
	public final void setMenu(BasePage handler)	{
		// a command menu is the window's options menu; another handler takes the keys and commands
		if(handler instanceof CommandMenu)	{
			this.setCommandMenu((CommandMenu) handler);
			return;
		}
		// Any other handler becomes the menu page and its own command menu is installed;
		// setCommandMenu stores it on the active page's handler instead when that page has one.
		this.pageHandler = handler;
		this.setCommandMenu(pageHandler.commandMenu);
	}
	
	/**
	 * While a dialog is shown its buttons win over every other command source.
	 */
	public final MenuItem getLeftCommand()	{
		if(mode != 1)	return getCurrentLeftCommand();
		return dialogLeftCommand;
	}

	public final MenuItem getRightCommand()	{
		if(mode != 1)	return getCurrentRightCommand();
		return dialogRightCommand;
	}
	
	/**
	 * A page handler's command wins only when no load is running (state not 1) and the app is not
	 * in multi mode; otherwise the window's own command is used. getCurrentRightCommand follows
	 * the same rule.
	 */
	public final MenuItem getCurrentLeftCommand(){
		PageView page = getActivePage();
		if(page != null && page.hasHandler() && !isLoading() && !app.isModeMulti())	return page.handler.leftCommand;
		return leftCommand;
	}

	public final MenuItem getCurrentRightCommand(){
		PageView page = getActivePage();
		if( page != null && page.hasHandler() && !isLoading() && !app.isModeMulti())	return page.handler.rightCommand;
		return rightCommand;
	}
	
	/**
	 * Follows child links to the last one; returns null, not this, when there is no child.
	 */
	public final BrowserWindow getDeepestChild(){
		if(child!=null){
			BrowserWindow deepest = child.getDeepestChild();
			if(deepest==null)    return child;
			else    return deepest;
		} else{
			return null;
		}
	}
	
	public final boolean hasParent(){
		if(parent!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * A null argument does nothing and linking a window to itself throws. The new child starts
	 * hidden and inactive, and the app's pending entries are cleared.
	 */
	public final void setChild(BrowserWindow childWindow) {
		if(childWindow!=null){
			if(childWindow==this) {
				// sneakyThrow throws the checked Exception itself, so the outer throw never runs;
				// it only lets the statement end the method.
				throw BrowserWindow.<RuntimeException>sneakyThrow(new Exception("error handle for setting sub win"));
			}
			child=childWindow;
			childWindow.parent=this;
			childWindow.visibleFlag=false;
			childWindow.activeFlag=false;
			app.clearEntries();
		}
	}
	/** Set the title. */
	public final void setTitle(String text, int level) {
		this.titleLevel = level;
		progress = 100;
		title = text;
	}
	
	/**
	 * Does nothing on keypad devices. The app switches its view only when this is the active
	 * window; in layoutMode 2 the command bar is also applied with the same visibility.
	 */
	private void updateBar(boolean visible) {
		if(Platform.isKeypadDevice()){
			return;
		}
		if(app.getActivePage()==this)    app.switchView(visible,false);
		if(BrowserScreen.layoutMode == 2 ) {
			app.applyTo(bar, visible, false);
		}
	}
	/** Set state. */
	public final void setState(int state) {
		if(this.state == state){
			return;
		}
			
		this.state = (byte)state;
		switch(state) {
			case 0:
			case 3: {
				MenuItem menuCommand = this.app.cmdMenu;
				boolean deferred = false;
				// The window's own options menu when shown, or a shown popup menu on the active
				// window, defers the commands: the menu command goes to the saved pair, which
				// closeMenu restores, instead of being shown over the menu.
				if( (this.commandMenu != null && this.commandMenu.isShown()) || ( this.popupMenu != null && this.popupMenu.isShown() && this == this.app.getActivePage() )) {
					this.savedLeftCommand = menuCommand;
					this.savedRightCommand = null;
					deferred = true;
				}
				// The same deferral while the app's footer bar is up and this is the active
				// window.
				if(BrowserScreen.isPageReady(this.app.footerBar) && this.app.getActivePage()== this){
					this.savedLeftCommand = menuCommand;
					this.savedRightCommand = null;
					deferred = true;
				}
				// And while this window's dialog is shown, so the bar keeps the dialog buttons.
				if(this.mode == 1 && this.app.getActivePage()== this){
					this.savedLeftCommand = menuCommand;
					this.savedRightCommand = null;
					deferred = true;
				}
				if(!deferred){
					this.setCommandsWithFlag(this.app.cmdMenu, null, false);
				}
				this.count = 0;
				this.title = null;
				// In layoutMode 2 the bar is hidden when loading ends; otherwise it follows the
				// app's barVisible setting.
				this.updateBar( BrowserScreen.layoutMode == 2 ? false : app.barVisible);
				break;
			}
			case 1:
				// Loading puts stop on the right soft key; progress starts at 1 until
				// updateProgress copies the task's percentage.
				this.setCommandsWithFlag(this.app.cmdMenu, this.app.stopCommand, false);
				this.updateBar(true);
				this.titleLevel = 0;
				this.progress = 1;
				break;
			default:
				break;
		}
	
		// Only a change to state 0 ends the request; state 3 keeps it running.
		if((this.task != null) && (state == 0)) {
			this.task.cancel();
			this.task = null;
		}
	}
	
	/** Reset state. */	
	public final void reset() {
		clearSavedScroll(getActivePage());
		this.setState(0);
	}		
	
	/** Refresh the current commands. */
	public final void refreshCommands() {
		setCommandsWithFlag(getCurrentLeftCommand(),getCurrentRightCommand(),false);
	}
	
	/**
	 * Two nulls clear the window's pair and bring up the toolbar. Otherwise the pair goes to the
	 * active page's handler only in state 0, stricter than getCurrentLeftCommand, which also
	 * allows 3; every other case stores it on the window through setRawCommands. refreshBar then
	 * shows getLeftCommand and getRightCommand, which are the dialog buttons while a dialog is up.
	 */
	private final void applyCommands(MenuItem left, MenuItem right) {
		if((left == null) && (right == null)) {
			leftCommand = null;
			rightCommand = null;
			this.switchBar((byte) 0);
			return;
		}
		PageView page=getActivePage();
		if(page != null && page.hasHandler() && !isLoading() && this.state == 0 && !app.isModeMulti())	{
			page.handler.setCommands(left, right);
		}	
		else	{
			setRawCommands(left, right);
		}
		this.refreshBar();
	}	
	
	/** Set commands, checking to see if a page handler should override. */
	public final void setCommands(MenuItem left, MenuItem right) {
		setCommandsWithFlag(left, right, false);
	}
	
	/**
	 * forceBarUpdate true skips the shouldHideCommands check, so the pair is applied even where
	 * the toolbar would otherwise replace it.
	 */
	public final void setCommandsWithFlag(MenuItem left,MenuItem right, boolean forceBarUpdate) {
		if((!forceBarUpdate) && (shouldHideCommands())) {
			applyCommands(null, null);
			return;
		}
		applyCommands(left, right);
	}

	/** Set left item of the bar. */
	public final void setBarItem(MenuItem item) {
		if(this.bar==null)    return;
		
		byte itemCount=this.bar.itemCount;
		
		if(itemCount>1) {
			if(itemCount==2) {
				this.bar.setActive(this.bar.isExpanded());
			}
			
			this.bar.setItem(1, item, true);
		}
	}
	
	/**
	 * True only for a top-level window (depth 0, no parent) on a keypad device whose active page
	 * exists but has no handler, with no lock active and the app not in multi mode;
	 * setCommandsWithFlag then clears the soft-key commands and the toolbar is shown instead.
	 */
	private boolean shouldHideCommands()	{
		PageView page=getActivePage();
		if(Platform.isKeypadDevice() && page!=null && !page.hasHandler() && !isNested() && !hasParent() && depth == 0 && !Lock.getInstance().isActive() && !app.isModeMulti()){
			return true;
		}
		return false;
	}
		
	/** Refresh tool bar. */
	public final void refreshBar() {
		this.storeBar(this.getLeftCommand(), this.getRightCommand());
	}
	
	/**
	 * Two nulls leave the bar as it is. Otherwise the bar takes the pair and becomes the active
	 * bar, except in layoutMode 2 outside a dialog; the repaint is requested whenever the bar
	 * exists.
	 */
	private void storeBar(MenuItem left, MenuItem right) {
		if((left == null) && (right == null))    return;
		
		if(this.bar!=null) {
			bar.setCommands(left, right);
			if(BrowserScreen.layoutMode != 2 || mode == 1){
				this.switchBar((byte) 1);
			}
			app.requestRepaint(8);
		}
	}	
	
	/** Set commands on this window bypassing page handler checks. */
	public final void setRawCommands(MenuItem left, MenuItem right) {
		savedLeftCommand = leftCommand;
		savedRightCommand = rightCommand;

		leftCommand = left;
		rightCommand = right;
		
		// On a top-level window whose left key is the menu command, an empty or navigation right
		// key is replaced in this order: a tab bar gives next tab, a zoomed-in page gives restore,
		// a previous page gives back, a single app tab gives none, anything else gives close tab.
		// At currentIndex 0 with no tab bar and no zoom, one app tab leaves the right key empty
		// and three give close tab.
		if(((rightCommand == null) || (rightCommand == app.backCommand)
			|| (rightCommand == app.nextTabCommand) || (rightCommand == app.restorePageCommand)
			|| (rightCommand == app.closeTabItem)) && (this.depth == 0) && (left == app.cmdMenu)) {
			PageView page = this.getCurrentPage();
			
			if((page != null) && (page.hasTabBar())) {
				rightCommand = app.nextTabCommand;
				return;
			}
			
			if((page != null) && (page.supportsZoom()) && (page.isZoomedIn())) {
				rightCommand = app.restorePageCommand;
				return;
			}
			
			byte index = this.findNextIndex(-1);
			int size = BrowserScreen.getInstance().tabs.size();
			
			if(index != -1) {
				rightCommand = app.backCommand;
				return;
			}
			if(size == 1) {
				rightCommand = null;
				return;
			}
			rightCommand = app.closeTabItem;
		}
	}
	
	/** Add/set task. */
	public final synchronized void setTask(Connection task) {
		// Replacing a task cancels the old one; setting the same task again keeps it running.
		// The window is held, as a load's end holds it, so that end can't let go of this task.
		if((this.task != null) && (task != this.task)) {
			(this.task).cancel();
		}
		
		this.task = null;
		this.task = task;
	}	
	
	/**
	 * Bounds-checked read: a negative or too large index, or a null stack after destroy, gives
	 * null instead of an exception.
	 */
	private PageView getPageAt(int index) {
		if((index >= 0) && (this.pages != null) && (index < this.pages.size())) {
			return (PageView)(this.pages.elementAt(index));
		} else {
			return null;
		}
	}
	
	/** Set element of pages. */
	public final void setPageAt(int index, PageView page) {
		(this.pages).setElementAt(page, index);
	}
	
	/** Clear the cached pages. */
	public final void clearPages()	{
		if((pageMap == null) || (pageMap.isEmpty()))    return;
		
		Enumeration e = pageMap.elements();
		
		while(e.hasMoreElements()) {
			PageView page = (PageView) e.nextElement();
			page.release(); 
		}
		
		pageMap.clear();
	}
	/** Send message on pages. */
	public final boolean dispatchKey(int key, int msg) {
		return this.dispatchRange(key, msg, 0, -1, false);
	}
	
	/**
	 * Message 1 with force: pages are taken through steps 1 to 4 as dispatchRange describes,
	 * paused at step 2 and unloaded at step 4.
	 */
	public final void dispatchAdd() {
		this.dispatchRange(-1, 1, 0, -1, true);
	}
	
	/**
	 * Message 8 removes every page except the current one, closing each.
	 */
	public final void dispatchRemove() {
		this.dispatchRange(-1, 8, 0, -1, true);
	}
	
	/** Retrieve whether the page is still scrolling. */
	public final boolean isScrolling() {
		PageView page = this.getActivePage();
		
		if((page != null) && (page.scrollY != page.targetScrollY)) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean goBackOrForward(byte step) {
		return this.stepPage(step);
	}
	
	/**
	 * Moves step pages from the current one, -1 back and 1 forward, and returns false when there
	 * is no such page. Form input on the target page is ended first. An unloaded target (flag 2)
	 * is reloaded instead of only refreshing the commands.
	 */
	public final boolean stepPage(byte step) {
		byte pageIndex = this.findNextIndex(step);
		
		if(pageIndex == -1) {
			return false;
		}
		PageView page = this.getPageAt(pageIndex);
		if(page.hasFlag(12)) {
			(page.form).endInput();
		}
		
		// Passing force resets the image loader's cache on every step, whatever the stack size.
		this.setCurrentIndex(pageIndex, true);
		repaintContent();
		// onPageAction reopens a page that dispatchRange unloaded (flag 2); only a page that
		// stayed loaded needs its commands refreshed here.
		if(!this.onPageAction(page)) {
			refreshCommands();
		}
		
		return true;
	}
	
	/** Handle page action request. */
	public final boolean onPageAction(PageView page) {
		if((page != null) && (Flags.has(page.flags, 2))) {
			(this.app).openPage(page);
			return true;
		} else {
			return false;
		}
	}
	/** Set active page. */
	private void setCurrentIndex(int index, boolean force) {
		currentIndex = index;
		
		try	{
			if((force == true) || (this.pages.size() > 2)) {
				ImageLoader.getInstance();
				ImageLoader.resetCache();
			}
		} catch(Exception e) {
			;
		}
	}
	
	/**
	 * Returns the index incr steps from the current page, or -1 when there is no current page, a
	 * step of one would leave the first or last page, or the target is missing or hidden. Wrapping
	 * only comes into play for larger steps: with 4 pages, currentIndex 2 and incr 2, index 4
	 * wraps to 0. The result is a byte.
	 */
	private byte findNextIndex(int incr) {
		int size = (this.pages).size();
		
		// No current index.
		if(this.currentIndex == -1) {
			return -1;
		}
		
		// Check boundaries.
		if((this.currentIndex == 0) && (incr == -1)) {
			return -1;
		}
		
		if((this.currentIndex == (size - 1)) && (incr == 1)) {
			return -1;
		}
		
		int pageIndex = (this.currentIndex + incr);
		
		if(pageIndex > (size - 1)) {
			pageIndex = 0;
		}
		if(pageIndex < 0) {
			pageIndex = (size - 1);
		}
		
		PageView page = this.getPageAt(pageIndex);
		if((page == null) || (page.isHiddenPage())) {
			return -1;
		} else {			
			return (byte)pageIndex;
		}
	}
	
	/**
	 * Compares by identity, not equals; -1 when the page is not in the stack.
	 */
	public final int indexOfPage(PageView page) {
		int size = this.pages.size();
		int index = 0;
		
		for(index = 0; index < size; index++) {
			if(this.getPageAt(index) == page) {
				return index;
			}
		}
		return -1;
	}	
	
	/** ConfigCodec: gives a site-bar page (panel entry index) to this window. */
	public final void attachSiteBar(PageView page, int index) {
		page.ownerWindow = this;
		// setTabIndex ignores a tab index past the page's last tab, leaving only the owner set.
		setTabIndex(page, index);
	}
	
	/** ConfigCodec: drops a site-bar page that found no place in this window. */
	public final void removePage(PageView page) {
		page.release();
	}
	
	/** ConfigCodec: called while a page is read, at most every 400 ms. */
	public final void updateProgress() {
		// Without a task the progress stays as it is and only the repaint runs, which happens only
		// on the active window.
		if(task != null) {
			progress = task.getPercent();
		}
		repaintContent();
	}
	
	/** The only way this and its pages die. */
	public final void destroy(){
		// The request is cancelled before the pages are disposed, and yield gives other threads a
		// turn right after the cancel.
		if(task!=null) {
			task.cancel();
			Thread.yield();
		}
		task=null;
		pendingTask=null;
		app.clearEntries();
		
		// Every page is disposed, then the stack and the URL cache are emptied; fields are nulled
		// afterwards, so no method that needs app or pages can run on the window again.
		for(int i=0, c=pages.size();i<c;i++) {
			PageView page=getPageAt(i);
			
			if(page!=null)    page.dispose();
		}
		pages.removeAllElements();
		
		clearPages();
		
		app = null;
		commandMenu = null;
		popupMenu = null;
		leftCommand = null;
		rightCommand = null;
		pages = null;
		pageMap = null;
		title = null;
		
		// State 2 marks a destroyed window; no other method sets it.
		state = 2;
		
		// The child is destroyed first; its own destroy clears this.child through its parent link,
		// and the line below clears it as well.
		if(child!=null)    {
			child.destroy();
			child=null;
		}
		
		// Clears the parent's child field and this window's parent link, but only while the parent
		// still holds a child.
		if(parent!=null && parent.child!=null) {
			parent.child=null;
			parent=null;
		}
		
		userData = null;
		data = null;
		Platform.collectGarbage();
	}
	
	/** Retrieve current top page. */
	public final PageView getCurrentPage() {
		PageView activePage = null;	
		try	{
			activePage = getPageAt(currentIndex);
		} catch(Exception e) {
			;
		}
		return activePage;
	}
	
	/** Retrieve the selected tab page of the current page, or the page itself. */
	public final PageView getActivePage() {
		PageView lastPage = getCurrentPage();
		
		if((lastPage != null) && (lastPage.tabs != null)
			&& (!lastPage.tabs.isEmpty()) 
			&& (lastPage.pageFlags == 1)) {
			byte index = lastPage.selectedTab;
			
			if((index < 0) || (index >= lastPage.tabs.size())) {
				index = 0;
			}
			
			return (PageView)((Object[])lastPage.tabs.elementAt(index))[2];
		} else {
			return lastPage;
		}
	}
	
	/**
	 * States 1 and 3 count as active; canRunCommand and many menu items refuse commands in either.
	 */
	public final boolean isStateActive() {
		if((this.state == 1) || (this.state == 3)) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isLoading() {
		if(state == 1) {
			return true;
		} else {
			return false;
		}	
	}	
	
	/**
	 * True only while a task exists and reports itself running.
	 */
	public final boolean hasActiveTask() {
		if((task != null) && (task.isRunning())) {
			return true;
		}
		return false;
	}
	
	public final boolean isFirstVisible() {
		if((this.mode == 0) && (this.count == 1)) {
			return true;
		} else {
			return false;
		}
	}		
	
	/** Event handler. */
	public final void dispatchCommand(int command) {
		// Starts with a repeat count of 0 and a clear flag word.
		dispatchEvent(command, 0, new int[]{0});
	}
	
	/**
	 * Tab-bar keys are handled first, and a consumed key goes no further. After that, the window's
	 * pageHandler (a menu page) takes the key before the page's own handler, and the page itself comes last.
	 */
	public final void dispatchEvent(int command, int repeatCount, int[] flag) {
		PageView page = getActivePage();
		
		if(page != null && page.isTabView()) {
			handleTabBarKey(command, flag); 
		}
		// Bit 4 marks the key as consumed; when the tab bar set it, no handler or page sees the
		// key.
		if(!Flags.has(flag[0], 4)) {
			// A menu page ends the dispatch here, so the second tab-bar pass below does not run
			// for it.
			if(this.pageHandler != null){
				this.pageHandler.handleKey(command, flag);
				return;
			}
			if((page != null) && (page.hasHandler())) {
				page.handler.handleKey(command, flag);
			} else {
				this.dispatchToPage(command, repeatCount, flag);
			}
			// When the page handler or page sets bit 4, the tab bar sees the key a second time;
			// bits 1 and 2 left by the first pass decide what it does then.
			if(Flags.has(flag[0], 4) && page != null && page.isTabView()) {
				handleTabBarKey(command, flag);
			}
		}
	}

	/**
	 * Skips the tab bar and both handlers and goes straight to handleCommandId and page
	 * navigation; the caller reads the outcome from flag.
	 */
	public final void dispatchEventWithResult(int command, int[] flag) {
		this.dispatchToPage(command, 0, flag);
	}
	
	public final void dispatchToPage(int command, int repeatCount, int[] eventFlag) {
		this.dispatchToPageWith(command, repeatCount, this.getActivePage(), eventFlag);
	}	
		
	/**
	 * Shortcut and soft-key codes run first through handleCommandId. The navigation below then
	 * runs only for arrow keys, -2031..-2034, 8, soft keys and -2035.
	 */
	public final void dispatchToPageWith(int command, int repeatCount, PageView page, int[] eventFlag) {
		// A return inside handleCommandId ends only that method: the navigation below still runs
		// when the code is one of the listed keys.
		handleCommandId(command, repeatCount, page);
		
		if((page != null) && (MenuScreen.isDirectionKey(command) || MenuScreen.isMenuKey(command) || (command == 8) || MenuScreen.isSoftKey(command) || (command == -2035))) {
			// Read once here; the arrow cases branch on these copies even if a case changes the
			// zoom or cursor state.
			boolean zoomView = page.isZoomView();
			boolean hasCursor = page.hasCursor();
			int repaintFlags = 0;
			// The scroll targets before the key; any change below clears the page's saved scroll
			// so restoreScroll will not undo the move.
			short oldScrollX = page.targetScrollX;
			int oldScrollY = page.targetScrollY;

			switch(command) {
				case -2035:
				case 8: {
					// Parsed as (supportsZoom and -2035) or isZoomView: -2035 enters on any
					// zoom-capable page, select (8) only in zoom view. When the scroll position
					// lies above the zoomed view, or its bottom below it, the target is nudged by
					// a sixteenth of the view height (viewHeight 320 gives scale(20)); otherwise
					// zoom is reset and the commands refreshed.
					if(page.supportsZoom() && command == -2035 || page.isZoomView()){
						if(page.isZoomView() && page.scrollY < page.viewY){
							page.targetScrollY = page.viewY + page.scale(page.viewHeight >>> 4);
						}
						else if(page.isZoomView() && page.scrollY + page.viewHeight > (page.viewY + page.scaleHeight(page.viewHeight))) {
							page.targetScrollY = page.unscale(page.viewHeight - (page.viewHeight >>> 4) - page.scaleToView(page.viewHeight));
						}
						else {
							page.resetZoom();
							refreshCommands();
						}
						repaintFlags = 4030;
						break;
					}
					// Outside zoom, select activates the focused item and returns its repaint
					// flags.
					repaintFlags = page.activate();
					break;
				}
				// down
				case -2034:
				case 5: {
					// In zoom view the down keys scroll: 5 by a sixteenth of the view width, -2034
					// by a quarter, so 240 pixels give scale(15) and scale(60).
					if(zoomView) {
						if(command == 5) {
							repaintFlags = page.scrollBy(repeatCount, command, page.scale((page.viewWidth >>> 4)), 0, eventFlag);
							break;
						}
						repaintFlags = page.scrollBy(repeatCount, command, page.scale((page.viewWidth >>> 2)), 0, eventFlag);
						break;
					}
					// Cursor navigation applies only when no dialog is shown; -2034 moves focus
					// sideways instead when the content is wider than the view.
					if(hasCursor && (this.mode == 0)) {
						if(command == -2034) {
							if(page.contentWidth > page.viewWidth) {
								repaintFlags = page.moveFocus(1, 0) ? 2 : 0;
								break;
							}
							repaintFlags = page.moveFocus(0, 1) ? 2 : 0;
							break;
						}
						repaintFlags = page.handleCursorKey(command, repeatCount, eventFlag);
						break;
					}
					// Without a cursor, focus moves first; scrollPage is told whether focus stayed
					// put, and its flags are ORed with 2 when focus did move.
					boolean changed = page.moveFocus(0, 1);	
					if(changed) repaintFlags = 2;
					repaintFlags |= page.scrollPage(!changed, 1);				
					break;
				}
				// up
				case -2033:
				case 2: {
					if(zoomView) {
						if(command == 2) {
							repaintFlags = page.scrollBy(repeatCount, command, -page.scale((page.viewWidth >>> 4)), 0, eventFlag);
							break;
						}
						repaintFlags = page.scrollBy(repeatCount, command, -page.scale((page.viewWidth >>> 2)), 0, eventFlag);
						break;
					}
					if(hasCursor && (this.mode == 0)) {
						if(command == -2033) {
							if(page.contentWidth > page.viewWidth) {
								repaintFlags = page.moveFocus(-1, 0) ? 2 : 0;
								break;
							}
							repaintFlags = page.moveFocus(0, -1) ? 2 : 0;
							break;
						}
						repaintFlags = page.handleCursorKey(command, repeatCount, eventFlag);
						break;
					}
					boolean changed = page.moveFocus(0, -1);					
					if(changed) repaintFlags = 2;
					repaintFlags |= page.scrollPage(!changed, -1);
					break;
				}
				// right
				case -2032:
				case 6: {
					if(zoomView) {
						if(command == 6) {
							repaintFlags = page.scrollBy(repeatCount, command, 0, page.scale((page.viewHeight >>> 4)), eventFlag);
							break;
						}
						// In zoom view -2032 and -2031 zoom in and out by one step instead of
						// scrolling.
						repaintFlags = page.zoomStep(1)?2:0;
						break;
					}
					if(hasCursor && (this.mode == 0)) {
						if(command == -2032) {
							repaintFlags = page.moveFocus(0, 1)?2:0;
							break;
						}
						repaintFlags = page.handleCursorKey(command, repeatCount, eventFlag);
						break;
					}
					// Without a cursor or zoom, right goes to moveFocusVertical with +1 and left
					// with -1.
					repaintFlags = page.moveFocusVertical(1, repeatCount, eventFlag);
					break;
				}
				// left
				case -2031:
				case 1: {
					if(zoomView) {
						if(command == 1) {
							repaintFlags = page.scrollBy(repeatCount, command, 0, -page.scale((page.viewHeight >>> 4)), eventFlag);
							break;
						}
						repaintFlags = page.zoomStep(-1)?2:0;
						break;
					}
					if(hasCursor && (this.mode == 0)) {
						if(command == -2031) {
							repaintFlags = page.moveFocus(0, -1)?2:0;
							break;
						}
						repaintFlags = page.handleCursorKey(command, repeatCount, eventFlag);
						break;
					}
					repaintFlags = page.moveFocusVertical(-1, repeatCount, eventFlag);
					break;
				}
				default:
					// Listed codes without a case here clear the event flag word.
					eventFlag[0] = 0;
					break;
			}
			// A moved target means the view scrolled, so the position saved for restoreScroll is
			// dropped.
			if((oldScrollX != page.targetScrollX) || (oldScrollY != page.targetScrollY)) {
				clearSavedScroll(page);
			}
			(BrowserScreen.getInstance()).requestRepaint(repaintFlags);
		}
		// Every dispatch, handled or not, turns the frame focus and cursor back on and asks for a
		// repaint.
		BrowserScreen.showFrameFocus = true;
		BrowserScreen.showCursor = true;
		(BrowserScreen.getInstance()).repaint();
	}	
	
	/**
	 * Maps key and shortcut codes to app commands. A case that returns ends handling. A case that
	 * breaks leaves the key to the navigation in dispatchToPageWith. page must be non-null for -2028
	 * and -2001.
	 */
	public final void handleCommandId(int command, int repeatCount,
								PageView page) {
		switch(command) {
			case -20106:
				this.app.sendAction((byte)122);
				return;
			case -2036:
				this.app.sendAction((byte)23);
				return;
			// -2030 sends its action and then breaks, so the code still reaches the navigation
			// check in dispatchToPageWith.
			case -2030:
				this.app.sendAction((byte)-13);
				break;
			case -2029:
				this.app.sendAction((byte)-12);
				return;
			case -2028:
				if(page.handler instanceof BookmarkPage) {
					((BookmarkPage)(page.handler)).handleAction((byte)8);
					return;
				}
				this.app.sendAction((byte)31);
				return;
			case -2027:
				// Gated shortcuts send their action only when canRunCommand allows; a refused one
				// breaks and is left to navigation.
				if(canRunCommand(false)) {
					this.app.sendAction((byte)62);
					return;
				}
				break;
			case -2026:
				if(canRunCommand(false)) {
					this.app.sendAction((byte)61);
					this.app.repaint();
					return;
				}
				break;
			case -2025:
				this.app.sendAction((byte)120);
				return;
			case -2024:
				this.app.sendAction((byte)53);
				return;
			case -2023:
				this.app.sendAction((byte)45);
				return;
			case -2022:
				this.app.sendAction((byte)34);
				return;
			case -2021:
				this.app.sendAction((byte)33);
				return;
			case -2020:
				// Fires the left command only when it is the menu command or the pageHandler's
				// select command.
				if((this.leftCommand != this.app.cmdMenu) && 
						( this.pageHandler == null || this.leftCommand != this.pageHandler.leftCommand)) {
					break;
				}
				this.executeCommand(this.leftCommand);
				return;
			case -2019:
				this.app.sendAction((byte)-100);
				return;
			case -2018:
				this.app.sendAction((byte)124);
				return;
			case -2017:
				this.app.sendAction((byte)123);
				return;
			case -2015:
				if(this.canRunCommand(false)) {
					this.app.sendAction((byte)89);
					return;
				}
				break;
			case -2014:
				if(this.canRunCommand(false)) { 
					this.app.sendAction((byte)44);
					return;
				}
				break;
			case -2013:
				this.app.sendAction((byte)5);
				return;
			case -2012:
				if(this.canRunCommand(false)) { 
					this.app.sendAction((byte)13);
					return;
				}
				break;
			case -2011:
				this.app.sendAction((byte)24);
				return;
			case -2010:
				// -2010 is taken only on a top-level window; nested windows fall through.
				if(!(this.depth > 0)) {
					this.app.sendAction((byte)21);
					return;
				}
				break;
			case -2009:
				this.app.sendAction((byte)22);
				return;
			case -2008:
				if(this.canRunCommand(false)) {
					this.app.sendAction((byte)4);
					return;
				}
				break;
			case -2007:
				this.app.sendAction((byte)28);
				return;
			case -2006:
				this.app.sendAction((byte)2);
				return;
			case -2005:
				// -2005 and -2004 check the current page rather than its selected tab.
				if(this.canRunCommand(true)) { 
					this.app.sendAction((byte)12);
					return;
				}
				break;
			case -2004:
				if(this.canRunCommand(true)) {
					this.app.sendAction((byte)11);
					return;
				}
				break;
			case -2003:
				this.app.sendAction((byte)102);
				return;
			case -2002:
				if(this.canRunCommand(false)) {
					this.app.sendAction((byte)14);
					return;
				}
				break;
			case -2001:
				// Not handled for nested windows, locked pages or while a dialog is shown
				if((this.depth <= 0) && (!page.isLocked()) && (this.mode != 1)) {
					this.openMenu();
					return;
				}
				// -2001 returns in both branches, so it never reaches navigation.
				return;
			case -11:
				// A repeated -11 (repeat count 2) while the right key shows back sends action 12,
				// the same action the back command sends in onCommand.
				if(this.getRightCommand() == this.app.backCommand && repeatCount == 2) {
					this.app.sendAction((byte)12);
					return;
				}
				break;
			case -8:
				this.app.sendAction((byte)24);
				return;
			// right soft key
			case -7:
				// Soft keys fire whatever getRightCommand and getLeftCommand report, so during a
				// dialog they press its buttons.
				this.executeCommand(this.getRightCommand());
				return;
			// left soft key
			case -6:
				this.executeCommand(this.getLeftCommand());
				return;
			default:
				break;
		}
	}
	
	/**
	 * Tries receivers in order and stops at the first: an active text editor, the input candidate
	 * bar, the menu page, the page's handler, then the window's own onCommand. Both handlers are
	 * skipped while a dialog is shown so its buttons reach onCommand. A null command does nothing.
	 */
	public void executeCommand(MenuItem command) {
		if(command == null)    return;
		PageView page = getActivePage();
		if(TextEditor.getInstance().isActive())	{
			TextEditor.getInstance().onCustomCommand(command);
			return;
		}
		// the text selection's own soft keys (copy menu, cancel)
		if(InputCandidateBar.instance().handleCommand(command)) {
			return;
		}
		if (this.pageHandler != null && this.mode != 1) {
			this.pageHandler.onCommand(command);
			return;
		}
		if ((page != null) && (page.hasHandler()) && (this.mode != 1)) {
			page.handler.onCommand(command);
			return;
		}
		this.onCommand(command);
	}	
	
	public final void onCommand(MenuItem command) {
		CommandMenu menu = this.getCommandMenu();
		// The lock gets the command first; when it takes it, only the repaint at the end runs.
		if (!Lock.getInstance().handleCommand(command)) {
			if (this.mode == 1) {
				// Buttons are matched by identity. Any command the lock does not take closes a
				// shown dialog, button or not.
				if (command == dialogLeftCommand) {
					(this.app).handleAction(leftAction, leftArg, leftActionData);
				} else if (command == dialogRightCommand) {
					(this.app).handleAction(rightAction, rightArg, rightActionData);
				}
		
				// mode is still 1 while handleAction runs, so showDialog or openDialog on this
				// window during that action returns without showing anything. The reset then
				// re-applies the window's commands and, in layoutMode 2, hides the bar.
				this.mode = 0;
				dialogLeftCommand = null;
				dialogRightCommand = null;
				leftAction = -1;
				leftArg = -1;
				leftActionData = null;
				rightAction = -1;
				rightArg = -1;
				rightActionData = null;
				this.applyCommands(this.getCurrentLeftCommand(), this.getCurrentRightCommand());
				if (BrowserScreen.layoutMode == 2) {
					(this.app).applyTo(bar, false, false);
				}
			} else if ((menu != null) && (command == this.app.cmdMenu)) {
				// On a top-level window outside multi mode the menu command toggles the app's
				// menu; nested windows open their own command menu.
				if ((depth == 0) && (!this.app.isModeMulti())) {
					this.app.toggleMenu(true);
				} else {
					this.openCommandMenu(menu);
				}
			} else if (command == this.app.cmdBack) {
				// cmdBack is the left key while a menu is shown (displayMenu); it selects the
				// footer bar's current entry when that bar is up.
				PageHandler pageBar = this.app.footerBar;
		
				if (BrowserScreen.isPageReady(pageBar)) {
					pageBar.select(pageBar.getSelected());
				}
			} else if (command == this.app.moreCommand) {
				this.openCommandMenu(menu);
			} else if (command == this.app.bookmarkItem) {			
				// bookmarkItem is the right key while a menu is shown.
				this.app.toggleMenu(false);
			} else if (command == this.app.optionsCommand) {
				this.openCommandMenu(menu);
			} else if (command == this.app.returnCommand) {
				(this.app).sendAction((byte)12);
				this.setCommandsWithFlag(this.app.cmdMenu, null, false);
			} else if (command == this.app.closeCommand || command == this.app.footerLabel) {
				// app.getActivePage() returns the active window, so this destroys that whole
				// window, not a page.
				this.app.getActivePage().destroy();
			} else if (command == this.app.stopCommand) {
				this.reset();
			} else if (command == this.app.okCommand) {
				this.submitChoice(getActivePage());
			} else if (command == this.app.confirmCommand) {
				this.app.handleAction((byte)100, (byte)-128, getActivePage());
			} else if (command == this.app.cancelCommand) {
				this.app.getActivePage().destroy();
			} else if (command == this.app.nextTabCommand) {
				moveTab(getCurrentPage(), 1);
			} else if (command == this.app.backCommand) {
				// Back on the right soft key goes back, as '#' and a repeated -11 do (command 12)
				(this.app).sendAction((byte)12);
			} else if (command == this.app.cmdExit) {
				this.app.getActivePage().destroy();
			} else if (command == this.app.getBrowser().closeCommand) {
				this.app.handleAction((byte)-126, (byte)6, null);
			} else if (command == this.app.getBrowser().okCommand) {
				this.app.handleAction((byte)-126, (byte)2, null);
			} else if (command == this.app.restorePageCommand) {
				this.restorePage();
			} else if (command == this.app.saveNewSlotCommand) {
				// readNavEntry gives -2 or -1 for the two failure alerts and 0 on success, which
				// closes the window; other results leave it open.
				switch(PageHistory.getInstance().readNavEntry(this.getActivePage(), 0)) {
					case -2:
						(this.app).showAlert(Strings.get(252));
						break;
					case -1:
						(this.app).showAlert(Strings.get(253));
						break;
					case 0:
						this.app.getActivePage().destroy();       
						break;
					default:
						break;
				}
			} else if (command == this.app.saveEditedSlotCommand) {
				switch(PageHistory.getInstance().readNavEntry(this.getActivePage(), 1)) {
					case -2:
						(this.app).showAlert(Strings.get(252));
						break;
					case -1:
						(this.app).showAlert(Strings.get(253));
						break;
					case 0:
						this.app.getActivePage().destroy();
						break;
					default:
						break;
				}
			} else if (command == this.app.pickCommand) {
				this.app.requestRepaint(this.getActivePage().activate());
			} else if (command == this.app.pickCancelCommand) {
				MenuScreen.getInstance().close();
			} else if (command == this.app.closeTabItem) {
				(this.app).sendAction((byte)24);
			} else if (command == this.app.clearSelectedCommand) {
				// getFields returns names in row 0 and values in row 1. Each listed section is
				// enabled exactly when its value is non-empty: ext:cookies with value "" sets
				// sectionEnabled[4] to false. A section not present keeps its earlier setting.
				String[][] prop = getActivePage().form.getFields();
				for(int i = 0;i<prop[0].length;i++){
					if( "ext:page_cache".equals(prop[0][i])){
						SettingsStore.sectionEnabled[0] = !prop[1][i].equals("");
					}
					else if("ext:input_history".equals(prop[0][i])){
						SettingsStore.sectionEnabled[1] = !prop[1][i].equals("");
					}
					else if("ext:access_history".equals(prop[0][i])){
						SettingsStore.sectionEnabled[2] = !prop[1][i].equals("");
					}
					else if("ext:access_flow_rate".equals(prop[0][i])){
						SettingsStore.sectionEnabled[3] = !prop[1][i].equals("");
					}
					else if("ext:cookies".equals(prop[0][i])){
						SettingsStore.sectionEnabled[4] = !prop[1][i].equals("");
					}
					else if("ext:form_password".equals(prop[0][i])){
						SettingsStore.sectionEnabled[5] = !prop[1][i].equals("");
					}
				}
				
				// The window is closed before the clearing starts, so clearSelected runs with the
				// settings page gone.
				this.app.getActivePage().destroy();
				BrowserScreen.getInstance().clearSelected(SettingsStore.sectionEnabled);
			} else if (command == this.app.restartCommand) {
				this.app.getActivePage().destroy();
				BrowserScreen.getInstance().exitApp();
			} else if (command == this.app.restartNowCommand) {
				this.app.getActivePage().destroy();
				BrowserScreen.getInstance().exitApp();
			} else if ((command.id != -1) && (command.id != -128)) {
				this.app.sendAction((byte)command.id);
			}
		}
		BrowserScreen.getInstance().repaint();
	}

	/**
	 * Does nothing unless the active page is zoomed in; refreshing then lets setRawCommands drop
	 * the restore command.
	 */
	public final void restorePage() {
		PageView page = this.getActivePage();
		
		if(page.isZoomedIn()) {
			page.resetZoom();
			this.refreshCommands();
		}
	}

	public final void openMenu() {
		(this.app).sendAction((byte)1);
	}

	/** Move the tab selection by the given direction. */
	public final void moveTab(PageView page, int direction)   {
		// A null page falls back to the current page.
		page=page==null?getCurrentPage():page;
		
		byte newIndex=0;
		
		int count=app.orderTable.length;
		// A null page falls back to the current page, which must have tabs.
		int size=page.tabs.size();
		
		// orderTable lists tab indices in bar order. The selected tab's position moves by
		// direction with wrap-around; a position naming a tab past the last one is replaced by the
		// entry direction*(size-1) positions back. With orderTable {0,1,2,3,4}, 3 tabs, tab 2
		// selected and direction 1, position 3 names tab 3, so orderTable[0] = 0 is chosen. When
		// no entry matches, tab 0 is selected.
		for(int i=0;i < count;i++) {
			if(app.orderTable[i]==page.selectedTab) {
				if((newIndex=app.orderTable[(i+direction+count)%count])>size-1) {
					newIndex=app.orderTable[i-direction*(size-1)];
				}
				break;
			}
		}
		selectTab(page, newIndex);
		repaintContent();
	}
	
	/**
	 * Setting the index changes the active page, so its pending link is opened and the commands
	 * are worked out again for the new page.
	 */
	public final void selectTab(PageView page, int tab) {
		setTabIndex(page, tab);
		openPendingLink(getActivePage());
		refreshCommands();
	}
	 
	public final void setTabIndex(PageView view,int tab){
		// Ignored for a null view, a view without tabs, or a tab past the last one.
		if(view==null || view.tabs==null || tab>view.tabs.size()-1)	return;
		
		view.selectedTab = (byte)tab;
		byte firstVisible = view.firstVisibleTab;
		// Keep the selected tab inside the visible window of five slots
		if(firstVisible >= 0 && view.isTabScrollable() && view.tabs.size() > 5) {
			int posCount = app.orderTable.length;
			int selectedPos = -1;
			int firstVisiblePos = -1;
		
			for(int i = 0; i < posCount; i++)	{
				// selectedPos ends as the order position of the new selection; firstVisiblePos ends as
				// that of the previous first visible tab.
				if(app.orderTable[i] == tab)       selectedPos = i;
				if(app.orderTable[i] == firstVisible)       firstVisiblePos = i;
		
				if((firstVisiblePos != -1) && (selectedPos != -1))       break;
			}
		
			// A selection before the first visible position becomes the first; one more than four
			// positions after it pulls the window so the selection sits in the fifth slot. With
			// selectedPos 7 and firstVisiblePos 2, 7 - 4 = 3 > 2, so orderTable[3] becomes first
			// visible.
			if(selectedPos < firstVisiblePos) {
				view.firstVisibleTab = app.orderTable[selectedPos];
			} else if((selectedPos - 4) > firstVisiblePos) {
				view.firstVisibleTab = app.orderTable[selectedPos - 4];
			}
		}
		
		// In tabMode 1 the newly selected tab page loses its focus, so it starts unfocused when
		// shown.
		if (view.tabMode == 1) {
			PageView page = (PageView)((Object[])view.tabs.elementAt(view.selectedTab))[2];
			page.focusNode = null;
			page.focusIndex = -1;
		} 
	}
	 
	/**
	 * Opens the first pending link of view, or of the active page when view is null, with a t:slp:
	 * prefix in the page's owner window, falling back to the app's active window. Returns true
	 * when a load was started.
	 */
	public final boolean openPendingLink(PageView view) {
		PageView page=view==null?getActivePage():view;
		BookmarkPage.openIfBookmark(view);
		if( page.pendingLinks!=null && page.pendingLinks.size()!=0) {
			String url=(String)page.pendingLinks.elementAt(0);
			BrowserWindow target=page.ownerWindow==null?this.app.getActivePage():page.ownerWindow;
			this.app.loadUrlInView("t:slp:"+url, 0, 0, target);
			return true;
		}
		return false;
	}
	 
	/** Show a confirmation dialog for the given action. */
	public final boolean showConfirm(byte action, byte arg, Object data) {
		// Does nothing and returns false while a dialog is up. The left button later runs action
		// and arg with data; the right side is cleared to -1.
		boolean result = false;
		
		if(this.mode == 0) {
			String[] text = null;
			
			result = true;
			leftAction = action;
			leftArg = arg;
			leftActionData = data;
			rightAction = -1;
			rightArg = -1;
			rightActionData = null;
			
			switch (action) {
				case -127: {
					// Without a settings record the free space counts as -1, below 5120, so the
					// low-space line is added as well.
					Housekeeper housekeeper=SettingsStore.getSettingsRecord();
					boolean lowSpace = (housekeeper!=null?housekeeper.freeSpace():-1) < 5120;
					text = new String[(lowSpace ? 2 : 1)];  
					if(DownloadStore.instance!=null) {
						if(DownloadStore.hasActive()) {
							text[0] = Strings.get(498);
						} else {
							text[0] = Strings.get(62);
						}
					} else {
						text[0] = Strings.get(62);
					}
					if(lowSpace){
						text[1] = Strings.get(46);
					}
					break;
				}
				case -122: {
					switch(arg) {
					case 10:
						text = new String[] { Strings.get(497) };	
						break;
					default:
						text = new String[] { Strings.get(72) };	
						break;
					}
					break;
				}
				case -120: {
					switch(arg) {
					case 4:
						text = new String[] { Strings.get(25) };	
						break;
					case 12:
						text = new String[] { Strings.get(23) };		
						break;
					case 16:
						text = new String[] { Strings.get(382) };	
						break;
					case 33:
					case 34:
						text = new String[] { Strings.get(29) };	
						break;
					default:
						break;
					}
					break;
				}
				case -56:
					text = new String[] { Strings.get(171) };
					break;
				case 16:
					text = new String[] { Strings.get(55) };
					break;
				case 46:
					text = new String[] { Strings.get(113) };
					break;
				case 49:
					text = new String[] { Strings.get(96) };
					break;
				case 52:
					text = new String[] { Strings.get(114) };
					break;
				case 60:
					text = new String[] { Strings.get(51) };
					break;
				case 74: {
					// The download name is cut to ten characters plus "...": "report_final.pdf"
					// becomes "report_fin...".
					String name = DownloadStore.getName((Message)leftActionData);
					if(StringUtil.isNotEmpty(name) && name.length() > 10) {
						name = StringUtil.concat(name.substring(0, 10), "..."); 
					}
					text = new String[] { StringUtil.concat("\"", name, "\"", 
									Platform.isSimpleMode() ? Strings.get(539) : Strings.get(537)) };
					break;
				}
				default:
					text = new String[] { Strings.get(72) };
					break;
			}
			
			// Every confirmation uses type 0, so the default ok and cancel buttons are shown; ok
			// runs leftAction, cancel passes the cleared right action (-1).
			this.showDialogText(text, 0, Strings.get(61));
		}
		
		return result;
	}
	
	public final void showYesNo(String message, String leftLabel, Object leftData, String rightLabel,
					Object rightData) {
		// Both buttons carry action 121 and differ only by their data, which handleAction
		// receives.
		this.showDialog(null, Strings.get(61), message, leftLabel, (byte) 121,
			leftData, rightLabel, (byte) 121, rightData);
	}
	
	public final void showMessage(String[] text) {
		// With no left action set, type 1 shows only the cancel button.
		this.showDialogText(text, 1, Strings.get(93));
	}
	
	public final void showNotice(String[] text) {
		// Setting leftAction before the dialog opens makes type 1 show the ok button instead of
		// cancel.
		this.leftAction = -91;
		this.showDialogText(text, 1, Strings.get(93));
	}
	
	public final void showDialog(PageView dialog, String title,
					String message, String leftLabel, byte leftEvent, Object leftData,
							String rightLabel, byte rightEvent, Object rightData) {
		// Does nothing while a dialog is shown. A null message becomes a single space. Labels
		// become MenuItems with id -1; openDialog falls back to ok or cancel for an empty label.
		if(this.mode == 0) {
			this.leftAction = leftEvent;
			this.rightAction = rightEvent;
			this.leftActionData = leftData;
			this.rightActionData = rightData;
			
			String[] text = new String[] { message == null ? " " : message };
			MenuItem leftItem = null;
			MenuItem rightItem = null;
			
			if(dialog == null) {
				dialog = BrowserScreen.createListPage(text, title);
			}
			
			if(StringUtil.isNotEmpty(leftLabel)) {
				leftItem = new MenuItem(leftLabel, (short)-1);
			}
			
			if(StringUtil.isNotEmpty(rightLabel)) {
				rightItem = new MenuItem(rightLabel, (short)-1);
			}
			
			this.openDialog(dialog, 0, leftItem, rightItem);
			this.app.requestRepaint(4030);
		}
	}
	
	public final void showDialogText(String[] text, int type, String title) {
		// Builds a list page from the text lines and shows it; openDialog drops the request while
		// a dialog is shown.
		PageView dialog = BrowserScreen.createListPage(text, title);
		
		this.showDialogPage(dialog, type);
	}
	
	public final void showDialogPage(PageView dialog, int type) {
		this.openDialog(dialog, type,
				null, null);
	}
	
	/**
	 * Both menus close and any old dialog page is closed before mode turns 1. Type 0 fills missing
	 * buttons with ok and cancel; type 1 shows ok on the left when a left action is set, otherwise
	 * cancel on the right; other types show no buttons, so storeBar leaves the bar as it was.
	 */
	private final void openDialog(PageView dialog, int type, MenuItem leftItem, MenuItem rightItem) {
		if(this.mode == 1) {
			return;
		}
		this.closeMenu(popupMenu);
		this.closeMenu(this.getCommandMenu());
		if(dialogPage != null) {
			dialogPage.close();
			dialogPage = null;
		}
	
		this.mode = 1;
	
		switch (type) {
			case 0:
				dialogLeftCommand = (leftItem != null) ? leftItem : app.okCommand;
				dialogRightCommand = (rightItem != null) ? rightItem : app.cancelCommand;
				break;
		
			case 1:
				if(leftAction != -1) {
					dialogLeftCommand = app.okCommand;
					break;
				}
				dialogRightCommand = app.cancelCommand;
				break;
			default:
				break;
		}
		this.storeBar(dialogLeftCommand, dialogRightCommand);
	
		dialogPage = dialog;
		// The dialog sits at the bottom: its height is content plus title, capped at
		// maxDialogHeight, and limit is its top. With content 80, title 20, cap 200 and
		// lastPosition 300, maxRows is 100 and limit 200. In layoutMode 2 limit also moves by the
		// bar height minus a font line and 6.
		BrowserScreen.maxRows = Math.min(dialogPage.contentHeight + 
										BrowserScreen.dialogTitleHeight, BrowserScreen.maxDialogHeight);
		BrowserScreen.limit = BrowserScreen.lastPosition - 
						(BrowserScreen.maxRows);
		
		if(BrowserScreen.layoutMode == 2) {
			BrowserScreen.limit = BrowserScreen.limit - (ByteUtil.getFontHeight(BrowserScreen.fontId) + 6) +
								(BrowserScreen.barBounds[1] -
									BrowserScreen.barBounds[0]);
		}
	
		int viewportHeight = 
			BrowserScreen.maxRows - BrowserScreen.dialogTitleHeight;
	
		// The page is laid out below the title, BrowserScreen.depth wide, with the remaining
		// height as its viewport.
		dialogPage.layout(BrowserScreen.limit + BrowserScreen.dialogTitleHeight, 
						BrowserScreen.depth, viewportHeight);
		dialogPage.setViewport(BrowserScreen.depth, viewportHeight);		
		this.repaintContent();
	}
	/** Determine whether a page command may run. */
	private boolean canRunCommand(boolean useCurrentPage) {
		boolean allowed = true;
		PageView activePage = useCurrentPage ? getCurrentPage() : getActivePage();
		
		if((this.depth > 0) || (this.isStateActive()) || (activePage.isLocked()) || (this.mode == 1)) {
			allowed = false;
		} 
		
		return allowed;
	}
	
	public final boolean isCommandAllowed() {
		return this.canRunCommand(false);
	}
	
	/**
	 * Record types 52 and 61 send actions 2 and 5; any other type or an exception does nothing. It
	 * always returns 0, so no repaint flags.
	 */
	private static int handleNoticeClick(byte[] meta) {
		try	{
			if(meta[0] == 52) {
				(BrowserScreen.getInstance()).sendAction((byte)2);
			} else	if(meta[0] == 61) {
				(BrowserScreen.getInstance()).sendAction((byte)5);
			}
		} catch(Exception e) {
			;
		}
		
		return 0;
	}
	
	public final boolean findText(String text) {
		return this.getActivePage().findText(text);
	}
	
	public final void selectOptions(String text) {
		this.getActivePage().selectOptions(text.toCharArray());
	}
	
	/** Draw the scroll bars of the active page. */
	public final void drawScrollbars(Graphics2 canvas) {
		// pageTop is computed as in drawPage, so the bars line up with the painted page.
		PageView current = this.getCurrentPage();
		PageView page = this.getActivePage();
		if((current != null) && (page != null)) {
			boolean sibling = (current != page);
			// pageTop is the page's top on screen; a tab page adds its own offset to the container's.
			int pageTop = current.topOffset;
			if(sibling){
				pageTop += page.topOffset;
			}
			short viewHeight = page.viewHeight;
			int color = SettingsStore.themeColors[57];
			if(!page.isScrollbarHidden()) {
				int x = BrowserScreen.screenWidth - 3 - 1;
				// A tab page shorter than its view uses the view height as total, which draws no
				// vertical thumb; in zoom view position and total come from the zoomed
				// coordinates.
				int total = page.contentHeight < viewHeight && page.isTabView() ? (int) viewHeight : page.contentHeight;
				int position = page.scrollY;
				if(page.isZoomView()){
					position = page.toContentY(page.viewY);
					total = page.scaleToView(page.contentHeight);
				}
				drawVerticalScrollbar(canvas, x, pageTop, 3, viewHeight, total, viewHeight, position, color);
			}
			// The horizontal bar sits along the bottom of the page frame and is drawn only outside
			// zoom view.
			int ty = pageTop + page.frameHeight - 3 - 1;
			int hColor = SettingsStore.themeColors[57];
			if (page.contentWidth > page.viewWidth && !page.isZoomView()) {
				drawScrollbar(canvas, 0, ty, page.viewWidth, 3, page.contentWidth, page.viewWidth, page.scrollX, hColor, 1);
			}
		}
	}
	/** Draw one scroll bar; direction 0 is vertical, 1 horizontal. */
	private static int drawScrollbar(Graphics2 canvas, int x, int y, 
							int width, int height,
								int total, int visible, int position, 
									int color, int direction) {
		// Returns 0 and draws nothing for a width of zero or less or content that fits.
		if((width <= 0) || total < visible) {
			return 0;
		}
		
		// The thumb length is the visible share of the track, at least 10; scrollPos places it
		// along the remaining track. With 300 visible of 1200 on a 300-pixel track the thumb is
		// 75, and position 450 puts it at 450 * 225 / 900 = 112.
		int thumbSize = Math.max(10, visible * (direction == 0 ? height : width) / total);
		int scrollPos = position * ((direction == 0 ? height : width) - thumbSize) / ((total - visible) == 0 ? 1 : (total - visible));
		int sbX = x;
		int sbY = y + 1;
		int sbWidth = 0;
		int sbHeight = 0;
		
		if(direction == 0) {
			sbY += scrollPos;
			sbWidth = width;
			// A thumb as long as the total is drawn as nothing.
			sbHeight = (total == thumbSize ? 0 : thumbSize);
			
			if(sbHeight == 0) {
				return 0;
			}
		} else if(direction == 1) {
			sbX = x + scrollPos;
			sbHeight = height;
			sbWidth = (total == thumbSize ? 0 : thumbSize);
		}
		canvas.save();
		canvas.saveClip();
		canvas.g.setClip(sbX, sbY, sbWidth, sbHeight);
		
		// Without the back buffer each bar's rectangle, one pixel longer at both ends, is kept in
		// BrowserScreen after toScreenClip converts it; drawPage adds it to the dirty regions when
		// page content overlaps it.
		boolean buffered = Platform.useBackBuffer() && !Lock.getInstance().isActive();
		if(!buffered) {
			if(direction == 0) {
				if(BrowserScreen.vScrollClip == null) {
					BrowserScreen.vScrollClip = new int[4];
				}
				
				BrowserScreen.vScrollClip[0] = sbX;
				BrowserScreen.vScrollClip[1] = sbY - 1;
				BrowserScreen.vScrollClip[2] = sbWidth;
				BrowserScreen.vScrollClip[3] = sbHeight + 2;
				toScreenClip(BrowserScreen.vScrollClip);
				
			} else if(direction == 1) {
				if(BrowserScreen.hScrollClip == null) {
					BrowserScreen.hScrollClip = new int[4];
				}
				
				BrowserScreen.hScrollClip[0] = sbX - 1;
				BrowserScreen.hScrollClip[1] = sbY;
				BrowserScreen.hScrollClip[2] = sbWidth + 2;
				BrowserScreen.hScrollClip[3] = sbHeight;
				toScreenClip(BrowserScreen.hScrollClip);
			}
		}

		// A 3x3 tile at half alpha: vertical bars put the thumb colour in the middle column,
		// horizontal bars in the middle row, the track colour around it; it is stamped across the
		// whole thumb.
		int[] tile = new int[9];
		int trackColor = SettingsStore.themeColors[61] | 0x7f000000;
		int thumbColor = color | 0x7f000000;
		int column = 0;
		
		for(int i=0; i<tile.length; i++) {
			if(direction == 0) {
				if((column != 0) && (column != 2)) {
					tile[i] = thumbColor;
				} else {
					tile[i] = trackColor;
				}
				
				if(column == 2) {
					column = 0;
				} else {
					column++;
				}
				
			} else if(direction == 1) {
				if((i >= 3) && (i < (tile.length - 3))) {
					tile[i] = thumbColor;
				} else {
					tile[i] = trackColor;
				}
			}
		}

		for(int tileX = sbX; tileX < (sbX + sbWidth); tileX += 3) {
			for(int tileY = sbY; tileY < (sbY + sbHeight); tileY += 3) {
				canvas.drawRGB(tile, 3, tileX, tileY, 3, 3);
			}
		}	
		canvas.restoreClip();

		// Darker one-pixel caps just outside both ends, then paintBackground runs over the area
		// from cap to cap.
		int[] darkData = new int[3];
		for(int i=0; i<darkData.length; i++) {
			if(i == 1) {
				darkData[i] = trackColor;
			} else {
				darkData[i] = SettingsStore.themeColors[61] | 0x30000000;
			}
		}
		
		if(direction == 0) {
			canvas.drawRGB(darkData, 3, sbX, sbY - 1, 3, 1);
			canvas.drawRGB(darkData, 3, sbX, sbY + sbHeight, 3, 1);

			canvas.saveClip();
			canvas.clipRect(sbX, sbY - 1, 3, sbHeight + 2);
			BrowserScreen.getInstance().paintBackground(canvas, sbX, sbY - 1, 3, sbHeight + 2, false);
			canvas.restoreClip();
		} else {
			canvas.drawRGB(darkData, 1, sbX - 1, sbY, 1, 3);
			canvas.drawRGB(darkData, 1, sbX + sbWidth, sbY, 1, 3);

			canvas.saveClip();
			canvas.clipRect(sbX - 1, sbY, sbWidth + 2, 3);
			BrowserScreen.getInstance().paintBackground(canvas, sbX - 1, sbY, sbWidth + 2, 3, false);
			canvas.restoreClip();
		}
		
		canvas.restore();
	
		// Returns the thumb length, at least 10 when anything was drawn.
		return thumbSize;
	}
	
	public static int drawVerticalScrollbar(Graphics2 canvas, int x, int y, int width, int height, int total, int visible,
					int position, int color){
		return drawScrollbar(canvas, x, y, width, height, total, visible, position, color, 0);
	}
	/** Draw title background. */
	private void drawTitleBackground(Graphics2 canvas, int width, int titleHeight, int top) {
		int height = 0;
		
		if(app.icons[0] != null) {
			height = app.icons[0].getHeight();
		}
		
		if((app.icons[0] == null) || (height != titleHeight)) {
			Image tile = Strings.getImage(37);
			int tileWidth = tile.getWidth();
			Image background = Image.createImage(width, titleHeight);
			
			Graphics2 g = new Graphics2(background.getGraphics());
			
			g.setColor(SettingsStore.themeColors[3]);
			g.fillRect(0, 0, width, titleHeight);
			
			for(int i = 0; i < width; i +=tileWidth)	{
				g.drawImage(tile, i, 0, Graphics.LEFT|Graphics.TOP);
			}
			
			Image temp = Strings.getImage(39);
			
			if(temp != null) {
				g.drawImage(temp, 0, 0, Graphics.LEFT|Graphics.TOP);
			}
			
			Image center = Strings.getImage(40);
			
			if(center != null) {
				g.drawImage(center, (width - center.getWidth()) >> 1, 0, Graphics.LEFT|Graphics.TOP);
			}
			
			Image right = Strings.getImage(41);
			if(right != null) {
				g.drawImage(right, (width - right.getWidth()), 0, Graphics.LEFT|Graphics.TOP);
			}
			
			for (int i = 0; i < 3; i++) {
				g.setColor(SettingsStore.themeColors[i]);
				g.drawLine(0, titleHeight - 3 + i, BrowserScreen.screenWidth, titleHeight - 3 + i);
			}		
			app.icons[0] = null;
			app.icons[0] = background;	
		}
		if(app.icons[0] != null) {
			canvas.g.drawImage(app.icons[0], 0, top, Graphics.LEFT|Graphics.TOP);
		}
	}
	
	/** Draw the command menu. */
	public final void drawCommandMenu(Graphics2 canvas) {
		CommandMenu menu = this.getCommandMenu();
		if((menu != null) && (menu.isShown())) {
			canvas.save();
			canvas.setFont(BrowserScreen.fontId);
			menu.paint(canvas);
			canvas.restore();	
			canvas.restoreClip();
		}
	} 
	
	/** Draw the popup menu. */
	public final void drawPopupMenu(Graphics2 canvas) 	{
		if((this.popupMenu != null) && (this.popupMenu.isShown())) {
			canvas.save();
			canvas.setFont(BrowserScreen.fontId);
			this.popupMenu.paint(canvas);
			canvas.restore();
		}
	} 	
	
	/**
	 * The toolbar wins when it is ready. Its item 1 gets one icon and action while idle and
	 * another while isStateActive; item 0 switches when the active page is zoomed in. Otherwise
	 * the command bar is painted, laid out first except in layoutMode 2.
	 */
	public final void drawToolbar(Graphics2 canvas) {
		if(BrowserScreen.isPageReady(this.altBar)) {
			Object[] data;
			
			data=(Object[])this.altBar.getItem(1);
			if(!isStateActive() ) {
				data[2] = new Integer(79);
				data[3] = new Byte((byte)11);
			} else {
				data[2] = new Integer(82);
				data[3] = new Byte((byte)-83);
				data[4]= new Boolean(true);
			}
			
			data = (Object[])this.altBar.getItem(0);
			
			if(this.getActivePage() != null && this.getActivePage().supportsZoom() && this.getActivePage().isZoomedIn()) {
				data[2] = new Integer(89);
				data[3] = new Byte((byte)-84);
			} else {
				data[2] = new Integer(78);
				data[3] = new Byte((byte)12);
			}
			
			BrowserScreen.layoutPage(this.altBar, BrowserScreen.barBounds[0],
							(BrowserScreen.barBounds[1] - BrowserScreen.barBounds[0]));
			this.altBar.paint(canvas);
			return;
		}
		if (BrowserScreen.isPageReady(this.bar)) {
			if(BrowserScreen.layoutMode != 2) {
				BrowserScreen.layoutPage(this.bar, BrowserScreen.barBounds[0], 
							(BrowserScreen.barBounds[1] - BrowserScreen.barBounds[0]));
			}
			
			this.bar.paint(canvas);
		}
	} 		
	
	/** Repaint the content if this is the active window. */
	public final void repaintContent() {
		// Only the active window asks for a repaint, with flags 4030; repaintScreen below uses
		// flags 2.
		if((this.app != null)
			&& ((this.app.getActivePage()) == this)) {
			this.app.requestRepaint(4030);
		}
	}		
	
	public final void serviceRepaints() {
		if(this.app != null) {
			this.app.serviceRepaints();
		}
	}
	
	/** Repaint the screen if this is the active window. */
	public final void repaintScreen() {
		if((this.app != null) && ((this.app.getActivePage()) == this)) {
			this.app.requestRepaint(2);
		}
	}	
	
	/** Draw the dialog page. */
	public final void drawDialog(Graphics2 canvas) {
		// The dialog draws only while mode is 1, and its scroll jumps straight to the target with
		// no animation.
		if((this.mode == 1) && (this.dialogPage != null)) {
			PageView page = this.dialogPage;
			int viewHeight = BrowserScreen.maxRows - BrowserScreen.dialogTitleHeight;
	
			canvas.g.setClip(0, BrowserScreen.limit, BrowserScreen.depth, BrowserScreen.maxRows);
	
			page.scrollY = page.targetScrollY;
	
			// Translated so the page's scroll row lands just below the title; the second translate
			// undoes it exactly.
			canvas.translate(0, BrowserScreen.limit + BrowserScreen.dialogTitleHeight - page.scrollY);
	
			Vector clips = new Vector(1);
	
			clips.addElement(new int[] { page.scrollX, page.scrollY, BrowserScreen.depth, viewHeight });
			
			page.paint(canvas, clips);	
			clips.removeAllElements();
			
			page.paintOverlay(canvas);
			canvas.translate(0, page.scrollY - BrowserScreen.limit - BrowserScreen.dialogTitleHeight);
	
			String title = page.getTitle();	
			if(title == null) {
				title = Strings.get(61);
			}
			this.drawTitleBackground(canvas, BrowserScreen.depth, BrowserScreen.dialogTitleHeight, BrowserScreen.limit);	
			canvas.setColor(SettingsStore.themeColors[4]);
			canvas.setFont(BrowserScreen.fontId);
			canvas.drawString(title, 4, BrowserScreen.limit, BrowserScreen.depth - 4, BrowserScreen.dialogTitleHeight, 1, 2, false);
			(BrowserScreen.getInstance()).paintBackground(canvas, 0, BrowserScreen.limit, BrowserScreen.depth, BrowserScreen.dialogTitleHeight,false);
			// A small triangle marks the scroll position when the content is taller than the view:
			// with a view of 80 and content of 240, scrollY 80 places it 80 * 80 / 160 = 40 pixels
			// down.
			if(page.contentHeight > viewHeight) {
				int height = BrowserScreen.maxRows - BrowserScreen.dialogTitleHeight;
				int offset = ((page.scrollY * height) / (page.contentHeight - height));
				canvas.setColor(6908265);
				int markerX = BrowserScreen.depth - 2;
				int markerY = BrowserScreen.limit + BrowserScreen.dialogTitleHeight + offset;
				canvas.g.fillTriangle(markerX - 2, markerY, markerX + 1, markerY + 3, markerX + 1, markerY - 3);
			}
		}
	} 
	
	/** Draw the tab bar of the current page. */
	public final void drawTabBar(Graphics2 canvas) {
		PageView page = this.getCurrentPage();
		
		if((page != null) && (page.hasTabBar())) {
			canvas.save();
			canvas.saveClip();
			
			try {
				int top = BrowserScreen.clipY;
				int width = BrowserScreen.screenWidth;
				byte barHeight = BrowserScreen.loadFlags;
				
				// The bar background is built once into app.icons[9] and rebuilt only when its
				// height no longer matches loadFlags.
				if(app.icons[9] == null || app.icons[9].getHeight() != barHeight) {
					int[] colorTable = SettingsStore.themeColors;
					int[] progressGradient = SettingsStore.themeColors;
					Image brick = Strings.getImage(11);
					Image end = Strings.getImage(12);
					int scratchWidth = (Math.min(Math.max(Math.max(brick.getWidth(), end.getWidth()), 
							(BrowserScreen.screenWidth << 3)), BrowserScreen.screenWidth));
					
					Image background = Image.createImage(scratchWidth, barHeight);	
					Graphics2 scratch = new Graphics2(background.getGraphics());
					scratch.fillGradient(colorTable, 0, 0, scratchWidth, barHeight, false, 67, 10);
					if(progressGradient != null) {
						for(int pixel = 0; pixel < 2; pixel++)	{
							scratch.setColor(progressGradient[pixel + 77]);
							scratch.drawLine(0, barHeight - 2 + pixel, scratchWidth,
										 barHeight - 2 + pixel);
						}
					}
					
					if(brick != null){
						int brickWidth = brick.getWidth();
						for(int pixel = 0; pixel < scratchWidth; pixel += brickWidth) {
							scratch.drawImage(brick, pixel, 0, Graphics.LEFT | Graphics.TOP);
						}
					}
					
					if(end != null) {
						int endHeight = end.getHeight();
						int brickWidth = brick.getWidth();
						for(int pixel = 0; pixel < scratchWidth; pixel += brickWidth)	{
							scratch.drawImage(end, pixel, barHeight - endHeight,Graphics.LEFT | Graphics.TOP);
						}
					}
					
					app.icons[9] = background;
				}
				if(app.icons[9] != null) {
					int imageWidth = app.icons[9].getWidth();
					for(int pixel = 0; pixel < width; pixel += imageWidth) {
						canvas.g.drawImage(app.icons[9], pixel, top, Graphics.LEFT | Graphics.TOP);
					}
				}
				
				int iconTop = top + 2;
				// Five slots share the width minus 12 pixels at each side for the arrows, and the
				// middle slot takes the remainder: a 240-pixel screen gives 216 / 5 = 43 per slot
				// and 44 in the middle.
				int itemsWidth = width - 24;
				int itemHeight = barHeight - 3;
				int widthPerItem = itemsWidth / 5;
				// The middle slot takes the remainder
				int middleWidth = widthPerItem + itemsWidth % 5;
				
				Image icon = Strings.getImage(page.tabMode == 1 ? 14 : 13);
				
				if(icon != null) {
					int imageWidth = icon.getWidth();
					int imageHeight = icon.getHeight();
					
					if(page.tabs != null) {
						int itemCount = page.tabs.size();
						int xOffset = 12;
						int tabNumber = page.firstVisibleTab;
						
						for(int i = 0; i < 5; i++)	{
							int slotWidth = (2 == i) ? middleWidth : widthPerItem;
							int highlightWidth = Math.min(imageWidth, slotWidth);
							int highlightX = xOffset + ((slotWidth - highlightWidth) >> 1);
							
							// The selected tab's slot gets a highlight: two mirrored image halves
							// on devices that use mirrored images, otherwise a filled box with
							// two-line edges.
							if(page.selectedTab == tabNumber)	{	
								int highlightY = top + barHeight - imageHeight - 1;
								canvas.saveClip();
								if(Platform.useMirroredImage()){
									canvas.g.setClip(highlightX, top, highlightWidth >> 1, barHeight);
									canvas.g.drawImage(icon, highlightX, highlightY, Graphics.LEFT | Graphics.TOP);
									canvas.g.setClip(highlightX + (highlightWidth >> 1), top, ((highlightWidth + 1) >> 1), barHeight);
									canvas.g.drawImage(icon, (highlightX + highlightWidth) - 1, highlightY, Graphics.RIGHT | Graphics.TOP);
								} else {   
									canvas.g.setClip(highlightX, top + 1, highlightWidth, barHeight - 2);
									canvas.g.setColor(page.tabMode == 1 ? SettingsStore.themeColors[65] : SettingsStore.themeColors[64]);
									canvas.g.fillRect(highlightX, top, highlightWidth, barHeight);
									canvas.g.setColor(SettingsStore.themeColors[62]);
									canvas.g.drawLine(highlightX, top, highlightX, top + barHeight - 1);
									canvas.g.drawLine(highlightX + highlightWidth - 1, top, highlightX + highlightWidth - 1, top + barHeight - 1);
									canvas.g.setColor(SettingsStore.themeColors[63]);
									canvas.g.drawLine(highlightX + 1, top, highlightX + 1, top + barHeight - 1);
									canvas.g.drawLine(highlightX + highlightWidth - 2, top, highlightX + highlightWidth - 2, top + barHeight - 1);
								}
								
								canvas.restoreClip();
							}	
							if(tabNumber < itemCount) {
								Object[] entry = (Object[])page.tabs.elementAt(tabNumber);
								String key = (String)entry[0];	
								Image tabIcon;
								if((app.iconOverrides != null) && (app.iconOverrides.containsKey(key))) {
									tabIcon = (Image)app.iconOverrides.get(key);
								} else {
									tabIcon = (Image)entry[1];
								}
								int tabIconHeight = (tabIcon != null) ? tabIcon.getHeight() : 0;
								int tabIconWidth = ((tabIcon != null) ? tabIcon.getWidth() : 0);
								int itemY = iconTop + (Math.max(itemHeight - tabIconHeight, 0) >> 1);
								int itemX = xOffset + (Math.max(slotWidth - tabIconWidth, 0) >> 1);
								
								if(tabIcon != null) {
									canvas.g.drawImage(tabIcon, itemX, itemY, Graphics.LEFT | Graphics.TOP);
								}
							}	
							xOffset += (2 == i) ? middleWidth : widthPerItem;
							// Slots fill outward from firstVisibleTab: odd numbers other than 1
							// step down by 2, 1 goes to 0, even numbers step up by 2. Starting at
							// 3 the slots show 3, 1, 0, 2, 4.
							tabNumber = (((tabNumber & 1) == 1) && (tabNumber != 1)) ? (tabNumber - 2) :
																					   ((tabNumber == 1) ? 0 : (tabNumber + 2));
						}
					}
					
					canvas.g.setColor(SettingsStore.themeColors[66]);
					int arrowY = top + (barHeight >> 1);
					int arrowX = width - 4;
					canvas.g.fillTriangle(4, arrowY, 8, arrowY - 4, 8, arrowY + 4);
					canvas.g.fillTriangle(arrowX, arrowY, arrowX - 4, arrowY - 4, arrowX - 4, arrowY + 4);
				}
				
				canvas.drawOverlay(BrowserScreen.getInstance().getPlaceholderImage(), 0, top, width, barHeight, Graphics.TOP | Graphics.LEFT,false);		
				
				(BrowserScreen.getInstance()).paintBackground(canvas, 0, top, width, barHeight, false);
			} catch(Exception e) {
				// Any exception ends the bar for this frame; finally still restores clip and
				// state.
				return;
			} finally {
				canvas.restoreClip();
				canvas.restore();
			}	
		}	
	}
		
	/** Draw the active page. */
	public final boolean drawPage(Graphics2 canvas, int flags) {
		// Returns false when there is nothing to draw; a failure while painting still returns
		// true.
		PageView current = this.getCurrentPage();
		
		if(current == null)	return false;
		
		PageView page = this.getActivePage();		
		
		if(page == null)   return false;
		
		boolean useCache = ((Platform.useBackBuffer()) && (!Lock.getInstance().isActive()));
		boolean sibling = (current != page);	
		
		// A current page whose layoutState is 1 is laid out to the content area; content wider
		// than the view then gets a viewport width of -1.
		if(current.layoutState() == 1) {
			current.layout(BrowserScreen.clipY, BrowserScreen.screenWidth, BrowserScreen.clipHeight);
			current.setViewport(BrowserScreen.contentWidth, BrowserScreen.clipHeight);
			
			if(current.contentWidth > current.viewWidth) {
				current.setViewport(-1, current.viewHeight);
			}
		}
		
		// A selected tab page is sized to the content area minus its own top offset, also when it
		// was laid out for another height (a panel refreshed before it was first shown).
		if((current != page)
				&& (page.layoutState() == 1 || page.viewHeight != BrowserScreen.clipHeight - page.topOffset)) {
			page.resize(BrowserScreen.screenWidth, BrowserScreen.clipHeight - page.topOffset);
			page.setViewport(BrowserScreen.contentWidth, BrowserScreen.clipHeight - page.topOffset);
			
			if(page.contentWidth > page.viewWidth) {
				page.setViewport(-1, BrowserScreen.clipHeight - page.topOffset);
			}
		}
		
		int pageTop = current.topOffset;
		
		if(sibling) {
			pageTop += page.topOffset;
		}
		
		// Advances the flip animation by a third per frame with smooth scrolling, or finishes it
		// at once otherwise. targetOffsetY is 256 scaled by the visible share of the width: 240 of
		// 960 pixels gives 64, and thirdStep (255 - 64) / 3 = 63.
		if(page.flipState != 0) {
			short targetOffsetY = (short)((256 * page.viewWidth) / page.contentWidth);
			if(SettingsStore.smoothScroll) {
				int thirdStep = (255 - targetOffsetY) / 3;
				
				if(page.flipState == 1) {
					if((255 - page.flipProgress) <= thirdStep) {
						page.nextViewY = page.viewBaseY;
						page.flipProgress = (byte)(targetOffsetY);
						page.flipState = 0;
						page.viewX = 0;
					} else {
						page.nextViewY += ((page.scrollY - page.viewBaseY) / 3);
						page.viewX = (short)((page.scrollX * Math.max(1, page.nextViewY - page.viewBaseY)) / Math.max(1, page.scrollY - page.viewBaseY));
						page.flipProgress += thirdStep;
					}
				} else {
					if(page.flipProgress == targetOffsetY) {
						page.flipProgress = 255;
						page.nextViewY = page.scrollY;
					}
					
					if((page.flipProgress - targetOffsetY) <= thirdStep) {
						page.nextViewY = page.viewBaseY;
						page.flipProgress = (byte)(targetOffsetY);
						page.flipState = 0;
						page.viewX = 0;
					} else {
						page.nextViewY -= ((page.scrollY - page.viewBaseY) / 3);
						page.viewX = (short)((page.scrollX * Math.max(1, page.nextViewY - page.viewBaseY)) / Math.max(1, page.scrollY - page.viewBaseY));
						page.flipProgress -= thirdStep;
					}
				}
			} else {
				page.flipProgress = (byte)(targetOffsetY);
				page.flipState = 0;
			}
		}
		
		if(page.isZoomView()) {
			page.viewY = page.nextViewY;
			int yOffset = page.viewY;
			canvas.translate(-page.viewX, pageTop - yOffset);
		} else {
			page.viewY = page.nextViewY; 
			// Fling mode: each axis moves by stepFling with the time since the last frame; an axis
			// that moved snaps its scroll to the target, and another frame is requested.
			if(scrollMode == 1) {
				int elapsed = (int) (System.currentTimeMillis() - BrowserScreen.lastTime);
				BrowserScreen.lastTime = System.currentTimeMillis();
				
				if(stepFling(page, 0, elapsed)) {
					page.scrollX = page.targetScrollX;
				}
				
				if(stepFling(page, 1, elapsed)) {
					page.scrollY = page.targetScrollY;
				}
				
				this.app.requestRepaint(2);
			} else {
				int dy = page.targetScrollY - page.scrollY;
				int dx = page.targetScrollX - page.scrollX;
				int sigY = (dy < 0) ? -1 : 1;
				int sigX = (dx < 0) ? -1 : 1;
				short scrHeight = page.viewHeight;
				short scrWidth = page.viewWidth;
				int absDY = Math.abs(dy);
				int absDX = Math.abs(dx);
				int	minForce = 6;
				// With a cursor, minForce grows to the larger of 6 and the cursor's pending move
				// on each axis, plus 2, so the scroll step is never smaller than the cursor's.
				if(page.hasCursor()) {
					minForce = Math.max(Math.max(6, Math.abs(page.nextCursorX - page.cursorX)), Math.abs(page.nextCursorY - page.cursorY));
					minForce += 2;
				}
				
				// Smooth scrolling covers half the remaining distance each frame (three quarters
				// after a paint slower than 100 ms), at least minForce. From 100 pixels away with
				// fast paints and minForce 6 the steps are 50, 25, 12, 6, 6 and then a snap for
				// the last pixel.
				int speedY = Math.max((absDY >> 1) + (this.app.lastPaintDuration > 100 ? (absDY >> 2) : 0), minForce);
				int speedX = Math.max((absDX >> 1) + (this.app.lastPaintDuration > 100 ? (absDX >> 2) : 0), minForce);
				// The scroll snaps straight to its target while a lock is active, in input mode 1,
				// with smooth scrolling off, when the rest is within minForce, or after a paint
				// slower than 200 ms unless more than half a view remains.
				if(!Lock.getInstance().isActive() && BrowserScreen.inputMode != 1 && 
						SettingsStore.smoothScroll &&	Math.abs(absDY) > minForce && 
												(this.app.lastPaintDuration <= 200 ||
												Math.abs(absDY) > (scrHeight >> 1))) {
					page.scrollY += (speedY * sigY);
				} else {
					page.scrollY = page.targetScrollY;
				}	
				if(!Lock.getInstance().isActive() && BrowserScreen.inputMode != 1 && 
						SettingsStore.smoothScroll && Math.abs(absDX) > minForce && 
											(this.app.lastPaintDuration <= 200 ||
											 Math.abs(absDX) > (scrWidth >> 1))) {
					page.scrollX += (speedX * sigX);
				} else {
					page.scrollX = page.targetScrollX;
				}
			}
			canvas.translate(0 - page.scrollX, pageTop - page.scrollY);
		}
		
		canvas.saveClip();
		// Painting is clipped to the page's view on screen.
		canvas.g.setClip(0, pageTop, page.viewWidth, page.viewHeight);
		
		try	{
			// This frame's dirty rectangles go into the app's shared entry list, which is cleared
			// once the page has painted.
			collectClips(page, this.app.getEntries(), flags);
			
			// With the back buffer, drawCached paints through the off-screen image and every frame
			// counts as a full repaint.
			if(useCache) {
				this.drawCached(canvas, page, current, this.app.getEntries());
				BrowserScreen.fullRepaint = true;
			} else {			
				// Partial repaints only: the dirty regions plus the focus rectangles are tested
				// against the recorded scroll-bar areas.
				if(!Flags.has(flags, 2) && !Flags.has(flags, 4030)) {
					Vector dirtyRects = this.app.getEntries();
					boolean hBarHit = false;
					boolean vBarHit= false;
					Vector regions = new Vector();
					ByteUtil.copy(dirtyRects, regions);
					Vector focusRects = page.getFocusRects(page.focusNode, page.focusIndex);
					if(focusRects != null) {
						int rectCount = focusRects.size();
						for (int i = 0; i < rectCount; i++) {
							regions.addElement(((Object[]) focusRects.elementAt(i))[1]);
						}
					}
					int size = regions.size();
					
					for(int i = 0; i < size && (!hBarHit || !vBarHit); i++) {
						int[] clip = (int[])(regions.elementAt(i));
						if(clip != null){
							// The scroll-bar areas join the dirty regions so a bar overdrawn by
							// page content is repainted: each bar's area is added once any
							// region overlaps it.
							if(BrowserScreen.hScrollClip != null && !hBarHit &&
									HitTest.intersects(clip[0], clip[1], clip[2], clip[3], 
											BrowserScreen.hScrollClip[0], BrowserScreen.hScrollClip[1], BrowserScreen.hScrollClip[2], BrowserScreen.hScrollClip[3])) {
								hBarHit = true; 
							}
							if(BrowserScreen.vScrollClip != null && !vBarHit &&
									HitTest.intersects(clip[0], clip[1], clip[2], clip[3], 
											BrowserScreen.vScrollClip[0], BrowserScreen.vScrollClip[1], BrowserScreen.vScrollClip[2], BrowserScreen.vScrollClip[3])) {
								vBarHit = true;
							}
						}
					}
					
					if(hBarHit) {
						dirtyRects.addElement(BrowserScreen.hScrollClip);
					}
					if(vBarHit) {
						dirtyRects.addElement(BrowserScreen.vScrollClip);
					}
					
					if(hBarHit || vBarHit)	BrowserScreen.fullRepaint = true;
				}
				page.paint(canvas, this.app.getEntries());
			}
			this.app.clearEntries();

			page.paintOverlay(canvas);
			
			Lock.getInstance().paint(canvas, page);
			
			canvas.restoreClip();
			
		} catch(Throwable e) {
			// Any failure during painting is swallowed: the saved clip is put back, the frame
			// still counts as drawn, and the finally block still settles the state.
			canvas.restoreClip();
			return true;
		} finally {
			// The frame's cursor and focus become the last ones, so collectClips can repaint the
			// old focus next time.
			if(page != null) {
				page.lastFocusNode = page.focusNode;
				page.lastFocusIndex = page.focusIndex;
				page.cursorX = page.nextCursorX;
				page.cursorY = page.nextCursorY;
			}
			
			if(page.isZoomView()) {
				page.scrollX = page.targetScrollX;
				page.scrollY = page.targetScrollY;
			}
			
			// Another frame is requested while the scroll still moves toward its target or a flip
			// runs; version changes during a flip so drawCached repaints instead of reusing its
			// buffer unchanged.
			if(((page != null) && (page.scrollY != page.targetScrollY) || (page.scrollX != page.targetScrollX)) && SettingsStore.smoothScroll) {
				this.app.requestRepaint(2);
			}
			
			if((page != null) && (page.flipState != 0) && SettingsStore.smoothScroll) {
				page.version++;
				this.app.requestRepaint(2);
			}	
			ImageLoader.getInstance();
			ImageLoader.notifyWorker();
		}
		
		return true;
	}
	
	/** Advance the fling animation on one axis; returns whether the axis was moving. */
	private static boolean stepFling(PageView page, int axis, int ms) {
		int[] flingVelocity = { ByteUtil.flingVelocityX, ByteUtil.flingVelocityY };
		
		if(ms == 0) {
			ms = 15;
		}
		
		if (flingVelocity[axis] != 0) {
			// reverseDirection is true for a positive velocity; each call pulls the velocity
			// toward zero by ms units, three times that above 2500, where the velocity is capped.
			boolean reverseDirection = ((flingVelocity[axis]) > 0);
			int deceleration = 1;
	
			if (Math.abs(flingVelocity[axis]) > 2500) {
				flingVelocity[axis] = 2500 * (((flingVelocity[axis]) > 0) ? 1	: -1);
				deceleration = 3;
			}
	
			// Velocity 1000 over 15 ms becomes 985, and the move is -(1000 + 985) * 15 / 2000 =
			// -14 pixels, integer division truncating.
			int velocity = flingVelocity[axis] + (deceleration * ( reverseDirection ? -1 : 1) * ms);
			int dx;
	
			if(((reverseDirection) && (velocity < 0))
					|| ((!reverseDirection) && (velocity > 0))) {
				// The direction was reversed in the scroll (i.e. stopped).
				dx = ((velocity * velocity) / (deceleration * 1000000 << 1));
	
				// When the velocity would cross zero the last move is v squared over 2,000,000
				// times deceleration, at least one pixel, and the velocity stops at 0.
				if(dx == 0) {
					dx = (reverseDirection ? -1 : 1);
				}

				velocity = 0;
			} else	{
				dx = ((-(flingVelocity[axis] + velocity) * ms) / 2000);
	
				if(dx == 0) {
					dx = (reverseDirection ? -1 : 1);
					flingVelocity[axis] = ((-2000) / ms) - velocity;
				}
			}
	
			// When flingBy returns false the axis velocity is set to 0.
			if(!page.flingBy(((axis == 0) ? dx : 0), ((axis == 1) ? dx : 0))) {
				velocity = 0;
			}
			
			// Only the new velocity goes back to ByteUtil.
			if(axis == 0) {
				ByteUtil.flingVelocityX = velocity;
			} else {
				ByteUtil.flingVelocityY = velocity;
			}	

			return true;
		}
		// Fling mode ends only when neither axis has velocity left.
		if((ByteUtil.flingVelocityX == 0)
				&& (ByteUtil.flingVelocityY == 0)) {
			scrollMode = 0;
		}

		return false;
	}

	/**
	 * Picks this frame's dirty rectangles: in zoom view the whole frame (flag 2) or the view, a
	 * full view for flag 2, the lock's own clips while a lock is active, otherwise a 22x22 box at
	 * the cursor (the same -6, -2 offset drawCursor uses) and, for flag 32, the previous focus
	 * rectangles.
	 */
	private static void collectClips(PageView page, Vector list, int flags) {
		boolean zoomView = page.isZoomView();
		int margin = 0;
		if(zoomView) {
			if(Flags.has(flags, 2)) {
				list.addElement(new int[] { page.viewX, page.viewY, page.scale(page.frameWidth), page.scaleHeight(page.frameHeight) });
			} else {
				list.addElement(new int[] { page.scrollX, page.scrollY, page.viewWidth, page.viewHeight });
			}
		} else if(Flags.has(flags, 2)) {
			list.addElement(new int[] { page.scrollX, page.scrollY, page.viewWidth, page.viewHeight });
		} else if(Lock.getInstance().isActive()) {
			Lock.getInstance().addClips(list);
		} else {
			if(page.hasCursor()) {
				list.addElement(new int[] { page.cursorX - 6, page.cursorY - 2, 22, 22});
			}
			
			if ( Flags.has(flags, 32)) {
				int count=0;
				LayoutNode owner=page.lastFocusNode;
				int childPos=page.lastFocusIndex;
				if( owner!=null && childPos>=0 && childPos<owner.childCount) {
					Vector focusRects=null;
					if( (focusRects=page.getFocusRects(owner, childPos))!=null && focusRects.size()>0) {
						for(int i=0, c=focusRects.size();i<c;i++)    list.addElement((int[])((Object[])focusRects.elementAt(i))[1]);
						count=focusRects.size();
					}
				}
				// Two or more old focus rectangles widen every rect by 3, otherwise by 2; without
				// flag 32 the margin stays 0.
				margin=(count>1)?3:2;
			}
		}

		// Every rect in the list, including those added before this call, grows by margin on each
		// side. With margin 2, {10, 20, 30, 40} becomes {8, 18, 34, 44}.
		int size = list.size();

		for (int i = 0; i < size; i++) {
			int[] clip = (int[]) list.elementAt(i);
			
			if(!page.isZoomView() && !Flags.has(flags, 2)) {
				clip[0] -= margin;
				clip[1] -= margin;
				clip[2] += (margin << 1);
				clip[3] += (margin << 1);
			}
		}
	}
	
	/**
	 * Draw the page through the off-screen buffer, copying the part that
	 * is still valid after scrolling.
	 */
	private boolean drawCached(Graphics2 canvas, PageView page, PageView current, Vector clips) {
		Graphics screenGraphics = null;
		int screenOffsetY = 0;

		// saveAndFade is true on roomy, fast devices; the second image is created only when it is
		// false and is passed to copyArea with the buffer.
		boolean saveAndFade = (!Platform.isLowMemory()) && (!Platform.isSlowGraphics())
				&& (!Platform.lacksImageCopy()) && (Platform.hasLargeHeap());

		// No dirty rectangle, or a null first one, means nothing is painted and the buffer is not
		// drawn.
		if (clips.size() == 0) {
			return false;
		}

		int[] clip;
		if ((clip = (int[]) clips.elementAt(0)) == null) {
			return false;
		}

		try {
			// The buffer is recreated at the content area size whenever that size changed; version
			// is bumped so the comparison below treats its content as stale.
			if ((this.app.icons[16] == null)
					|| ((this.app.icons[16]).getHeight() != BrowserScreen.clipHeight)
					|| ((this.app.icons[16]).getWidth() != BrowserScreen.screenWidth)) {
				page.version++;
				this.app.icons[16] = null;
				this.app.icons[16] = Image
						.createImage(BrowserScreen.screenWidth, BrowserScreen.clipHeight);

				try {
					if (saveAndFade == false) {
						this.app.icons[17] = Image.createImage(BrowserScreen.screenWidth,
								BrowserScreen.clipHeight);
					}
				} catch (Throwable e) {
				}
			}
			Graphics bufferGraphics = this.app.icons[16].getGraphics();
			screenGraphics = canvas.g;
			screenOffsetY = canvas.offsetY;

			canvas.g = bufferGraphics;

			// Drawing goes into the buffer, shifted up by the page's top offset; graphics and
			// offset are put back before the buffer is drawn to the screen.
			canvas.offsetY -= current.topOffset;

			// A different page or a changed version repaints the collected regions as they are.
			// The same scroll outside zoom drops all regions, so the buffer is shown unchanged. A
			// scroll of at most one view on one axis shifts the kept part with copyArea and
			// narrows the first region to the exposed strip; a larger jump repaints the whole
			// view.
			if (this.app.cachedPageHash != page.hashCode()) {
				this.app.cachedPageHash = page.hashCode();
				this.app.cachedPageVersion = page.version;
			} else if (page.version != this.app.cachedPageVersion) {
				this.app.cachedPageVersion = page.version;
			} else if (this.app.cachedScroll[0] == page.scrollX && this.app.cachedScroll[1] == page.scrollY || page.isZoomView()) {
				if (!page.isZoomView()) {
					clips.removeAllElements();
				}
			} else if (Math.abs(page.scrollX - this.app.cachedScroll[0]) <= page.viewWidth
					&& Math.abs(page.scrollY - this.app.cachedScroll[1]) <= page.viewHeight) {
				// When both axes changed within range neither copy runs and the first region keeps
				// its collected size.
				if (this.app.cachedScroll[0] != page.scrollX
						&& this.app.cachedScroll[1] == page.scrollY) {
					try{
						int deltaX = Math.abs(page.scrollX - this.app.cachedScroll[0]);
						int direction = 
							(page.scrollX - this.app.cachedScroll[0] > 0) ? 1 : -1;
						int srcX = ((direction == 1) ? page.scrollX + deltaX : page.scrollX);
						int destX = ((direction == 1) ? page.scrollX : page.scrollX + deltaX);
						int keep = page.viewWidth - deltaX;

						canvas.copyArea(srcX, page.scrollY, keep, page.viewHeight, destX, 
									page.scrollY, WebClient.screen.icons[16], WebClient.screen.icons[17]);

						clip[0] = page.scrollX + ((direction == 1) ? keep : 0);
						clip[2] = deltaX;
					} catch (Throwable e) {
					}
				} else if (this.app.cachedScroll[0] == page.scrollX
						&& this.app.cachedScroll[1] != page.scrollY) {
					try {
						// A 30-pixel scroll down in a 300-pixel view keeps 270 rows and repaints a
						// strip from scrollY + 268, 34 rows high, overlapping 2 rows on each side.
						int deltaY = Math.abs(page.scrollY - this.app.cachedScroll[1]);
						int direction = 
							(page.scrollY - this.app.cachedScroll[1] > 0) ? 1 : -1;
						int srcY = ((direction == 1) ? page.scrollY + deltaY : page.scrollY);
						int destY = ((direction == 1) ? page.scrollY : page.scrollY + deltaY);
						int keep = page.viewHeight - deltaY;

						canvas.copyArea(page.scrollX, srcY, page.viewWidth, keep, page.scrollX, destY, 
								this.app.icons[16],this.app.icons[17]);
					
						clip[1] = page.scrollY + ((direction == 1) ? keep : 0) - 2;
						clip[3] = deltaY + 4;
					} catch (Throwable e) {
					}
				}
			} else {
				clip[0] = page.scrollX; 
				clip[1] = page.scrollY;
				clip[2] = page.viewWidth;
				clip[3] = page.viewHeight;
			}
		} catch (Throwable e) {
		}
	
		page.paint(canvas, clips);
	
		// The scroll position is recorded after painting so the next frame can tell how far it
		// moved; zoom view records its view origin instead.
		if(page.isZoomView()) {
			this.app.cachedScroll[0] = page.viewX;
			this.app.cachedScroll[1] = page.viewY;
		} else {
			this.app.cachedScroll[0] = page.scrollX;
			this.app.cachedScroll[1] = page.scrollY;
		}	
		if ((this.app.icons[16] != null)) {
			canvas.g = screenGraphics;
			canvas.offsetY = screenOffsetY;
	
			canvas.g.drawImage((this.app.icons[16]), 0, current.topOffset,
					Graphics.LEFT | Graphics.TOP);
		}
	
		return true;
	}
	
	/** Draw the back/next notice items. */
	private static boolean drawNoticeItem(Graphics2 canvas, int[] clip, byte[] meta, PageView page) {
		// Draws only with a record, canvas and page, and returns true once it tried, even when
		// drawing throws.
		if((meta != null) && (canvas != null) && (page != null)) {
			canvas.save();
			
			try
			{
				int x = clip[0];
				int y = clip[1];
				int width = clip[2];
				int height = clip[3];
				String label = null;
				Image image = null;
				// Type 52 uses a fixed icon and label; type 61 uses the status panel's icon when
				// the panel has a label, else a fixed one.
				if(meta[0] == 52){
					image = Strings.getImage(8);
					label = Strings.get(36);
				} else if(meta[0] == 61){
					Image panelIcon = BrowserScreen.getInstance().getStatusPanel().getIcon();
					image = (panelIcon != null) && (!StringUtil.isEmpty(BrowserScreen.getInstance().getStatusPanel().label)) ? panelIcon : Strings.getImage(7);
					label = Strings.get(39);
				}
				
				BrowserScreen.getInstance();
				int textX = 
					drawItemBackground(canvas, image, x, y, width, height, SettingsStore.themeColors[294]);
				canvas.setColor(SettingsStore.themeColors[293]);
				canvas.setFont(page.fontId);
				canvas.drawStringEllipsis(label, textX, y, width - (textX - x), height, 
							1, 2, "...", true, 0);
			} catch(Exception e) {
				return true;
			} finally {
				canvas.restore();
			}
			
			return true;
		}
		return false;
	} 	
	
	/**
	 * Returns where text may start: five pixels after the icon, which is itself five pixels in.
	 * With x 10 and a 16-pixel icon that is 10 + 21 + 5 = 36; without an icon it is x + 5.
	 */
	private static int drawItemBackground(Graphics2 canvas, Image icon, int x,
											int y, int width, int height, int bgColor) {
		canvas.save();
		canvas.setColor(bgColor);
		canvas.fillRect((x + 1), (y + 2), (width - 2), (height - 4));
		int startX = x;
		try	{
			if(icon != null)    {
				canvas.saveClip();
				canvas.clipRect(x, y, width, height);
				int iconY = y + ((height - icon.getHeight()) >> 1);
				canvas.drawImageWithOverlay(icon, BrowserScreen.getInstance().getPlaceholderImage(), x + 5, iconY,
					Graphics.LEFT | Graphics.TOP);
				startX = x + (icon.getWidth() + 5);
				icon.getWidth();
				canvas.restoreClip();
			}
		}
		catch(Exception e)
		{}
		canvas.drawFrame(x, y, width, height, SettingsStore.themeColors, 295);
		canvas.restore();
		return startX + 5;
	}	
	
	/**
	 * Gradient fill with a top and a bottom line in theme colours.
	 */
	public static void drawHighlight(Graphics2 canvas, int[] clip) {
		canvas.save();
		int x = clip[0];
		int y = clip[1];
		int width = clip[2];
		int height = clip[3];
		canvas.fillGradient(SettingsStore.themeColors, x, y, width, height, true, 269, 10);
		canvas.setColor(SettingsStore.themeColors[279]);
		canvas.drawLine(x, y, x + width - 1, y);
		canvas.setColor(SettingsStore.themeColors[291]);
		canvas.drawLine(x, y + (height - 1), x + width - 1, y + (height - 1));
		canvas.restore();
	}
	
	private boolean isNested() {
		if(depth > 0) {
			return true;
		}
		return false;
	}
	
	public final boolean isNestedWindow() {
		return isNested();
	}
	
	/**
	 * Only pages with a document keep a scroll position.
	 */
	public static void saveScroll(PageView page) {
		if(page != null && page.document != null) {
			page.savedScrollX = page.scrollX;
			page.savedScrollY = page.scrollY;
		}
	}
	
	/**
	 * -1 in savedScrollY means nothing is saved; restoreScroll checks only that field.
	 */
	private static void clearSavedScroll(PageView page) {
		if(page != null && page.document != null) {
			page.savedScrollY = -1;
		}
	}
	
	/**
	 * Jumps back once and marks the saved position as used.
	 */
	public final void restoreScroll(PageView page) {
		if(page != null && page.savedScrollY >= 0) {
			page.scrollTo(page.savedScrollX, page.savedScrollY);
			app.repaint();
			page.savedScrollY = -1;
		}
	}
	
	/** Draw the focus frame in zoom view. */
	public final void drawFrameFocus(Graphics2 canvas) {
		if(!BrowserScreen.showFrameFocus) {
			return;
		}
		PageView page = getActivePage();
		if(page.isZoomView()) {
			if(page.frameCount == 0) {
				return;
			}
			if(page.scrollY >= page.viewY && page.scrollY + page.viewHeight <= page.viewY + page.scaleHeight(page.viewHeight)) {
				int x = page.toViewX(page.scrollX) + 1;
				int y = page.toViewY(page.scrollY) + 1;
				int w = page.scaleWidth(page.viewWidth) - 2;
				int h = page.scaleToView(page.viewHeight) - 2;
				canvas.save();
				int[] colors = {14870251, 12370891, 2171169, 12370891, 2171169};
				try {
					// On alpha-capable devices the inside is tiled with a translucent 16x16 image
					// made once and cached in app.icons[8]; an Error while creating it skips only
					// the fill.
					if(Platform.supportsAlpha()) {
						Image image;
						if((image = app.icons[8]) == null) {
							Image tile = Image.createImage(16, 16);
							Graphics graphics = tile.getGraphics();
							graphics.setColor(colors[0]);
							graphics.fillRect(0, 0, tile.getWidth(), tile.getHeight());
							image = ImageUtil.makeTranslucent(100, tile);
							app.icons[8] = image;
						}
						if(image != null) {
							canvas.saveClip();
							canvas.clipRect(x + 1, y + 2, w - 2, h - 4);
							for(int ty = y + 1; ty < y + 1 + h - 2; ty += image.getHeight()) {
								for(int tx = x + 1; tx < x + 1 + w - 2; tx += image.getWidth()) {
									canvas.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
								}
							}
							canvas.restoreClip();
						}
					}
				} catch(Error e) {}
				canvas.setColor(colors[3]);
				canvas.drawLine(x + 3, y, x + w - 4, y);
				canvas.drawLine(x + 3, y + h - 1, x + w - 4, y + h - 1);
				canvas.drawLine(x, y + 3, x, y + h - 4);
				canvas.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 4);
				canvas.setColor(colors[4]);
				canvas.drawLine(x + 3, y + 1, x + w - 4, y + 1);
				canvas.drawLine(x + 3, y + h - 2, x + w - 4, y + h - 2);
				canvas.drawLine(x + 1, y + 3, x + 1, y + h - 4);
				canvas.drawLine(x + w - 2, y + 3, x + w - 2, y + h - 4);
				// One 3x3 corner pattern is mirrored for the other corners: rows reversed for
				// bottom left, columns for top right, both for bottom right.
				int[][] corner = {{-1, colors[0], colors[1]}, {colors[0], colors[1], colors[2]}, {colors[1], colors[2], colors[0]}};
				int[][] pattern = new int[3][3];
				for(int i = 0; i < corner.length; i++) {
					for(int j = 0; j < corner[i].length; j++) {
						pattern[i][j] = corner[i][j];
					}
				}
				canvas.drawCorner(x, y, pattern);
				for(int i = 0; i < corner.length; i++) {
					for(int j = 0; j < corner[i].length; j++) {
						pattern[i][j] = corner[2 - i][j];
					}
				}
				canvas.drawCorner(x, y + h - 3, pattern);
				for(int i = 0; i < corner.length; i++) {
					for(int j = 0; j < corner[i].length; j++) {
						pattern[i][j] = corner[i][2 - j];
					}
				}
				canvas.drawCorner(x + w - 3, y, pattern);
				for(int i = 0; i < corner.length; i++) {
					for(int j = 0; j < corner[i].length; j++) {
						pattern[i][j] = corner[2 - i][2 - j];
					}
				}
				canvas.drawCorner(x + w - 3, y + h - 3, pattern);
				Image image;
				// The centre image is drawn only when it is smaller than the frame.
				if((image = Strings.getImage(24)) != null && image.getWidth() < w && image.getHeight() < h) {
					canvas.drawImage(image, x + (page.scaleWidth(page.viewWidth) - 20 >> 1), y + (page.scaleToView(page.viewHeight) - 20 >> 1), Graphics.TOP | Graphics.LEFT);
				}
				canvas.restore();
			}
		}
	}
	
	/** Draw the cursor image. */
	public final void drawCursor(Graphics2 canvas) {
		if(BrowserScreen.showCursor && InputMode.current != 2) {
			PageView page;
			if((page = getActivePage()) == null) {
				return;
			}
			// The pending cursor icon is committed each frame; icons 104 and -1 draw nothing.
			page.cursorIcon = page.nextCursorIcon;
			if(page.hasCursor()) {
				if(page.cursorIcon == 104 || page.cursorIcon == -1) {
					return;
				}
				canvas.drawImage(Strings.getImage(page.cursorIcon - 78), page.cursorX - 6, page.cursorY - 2, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * Moves nextViewY by delta within 0 and the content height minus the scaled view height; max
	 * is at least the scaled height, so the upper bound is never negative. With content 1000 and a
	 * scaled height of 200, 790 + 30 stops at 800. Returns whether it moved; pages without zoom
	 * return false.
	 */
	public static boolean scrollFrame(PageView page, int delta) {
		if(page.supportsZoom()) {
			int oldY = page.nextViewY;
			int height = page.scaleHeight(page.viewHeight);
			int max = Math.max(page.contentHeight, page.scaleHeight(page.viewHeight));
			page.nextViewY += delta;
			int limit;
			if(page.nextViewY > (limit = max - height)) {
				page.nextViewY = limit;
			} else if(page.nextViewY < 0) {
				page.nextViewY = 0;
			}
			if(oldY != page.nextViewY) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/** Handle keys on the tab bar. */
	private void handleTabBarKey(int command, int[] flag) {
		PageView page;
		// Acts only on a current page with a scrollable tab bar and tabs, never while a menu is
		// shown. Bit 4 of flag marks the key consumed; bits 1 and 2 carry a left or right key
		// between the pass before and the pass after the page in dispatchEvent.
		if((page = getCurrentPage()) != null && page.hasTabBar() && page.isTabScrollable() && page.tabs != null && !isMenuShown()) {
			switch(command) {
				case -2035:
				case -2003:
				case 8:
					// In tabMode 1 and while idle, a select key (8 or -2003, not -2035) opens the
					// tab's popup menu under its slot; slot counts bar positions from the first
					// visible tab to the selected one.
					if(!isStateActive() && page.tabMode == 1 && command != -2035) {
						int slotWidth = (BrowserScreen.screenWidth - 24) / 5;
						int slot = -1;
						for(int i = 0; i < app.orderTable.length; i++) {
							if(app.orderTable[i] == page.firstVisibleTab) {
								slot = 0;
							}
							if(app.orderTable[i] == page.selectedTab) {
								break;
							}
							if(slot >= 0) {
								slot++;
							}
						}
						int centerWidth = slotWidth + BrowserScreen.screenWidth % 5;
						int x = 0 + slot * slotWidth + centerWidth / 2 + (centerWidth > 0 ? centerWidth >> 1 : 0);
						int y = BrowserScreen.clipY + (BrowserScreen.loadFlags + 8 >> 1);
						showPopupMenu(app.currentPage, x, y);
						flag[0] |= 4;
						app.repaint();
						return;
					}
					break;
				case -2034:
				case -2033:
				case 2:
				case 5:
					// In tabMode 1 the up keys select the previous tab and the down keys the next,
					// and the key is consumed.
					if(page.tabMode == 1 && !isStateActive()) {
						moveTab(page, command != 5 && command != -2034 ? -1 : 1);
						flag[0] |= 4;
						app.repaint();
						return;
					}
					break;
				case -2032:
				case 6:
					// In tabMode 0 the first pass only sets bit 1; if the key comes back with bit
					// 2 set, bit 2 turns into 4 and the tab bar takes focus (tabMode 1). In
					// tabMode 1 bit 2 is set and focus goes back to the page.
					if(page.tabMode == 0) {
						if(Flags.has(flag[0], 2)) {
							flag[0] &= ~2;
							flag[0] |= 4;
							page.tabMode = 1;
							app.repaint();
							return;
						}
						flag[0] |= 1;
						return;
					}
					flag[0] |= 2;
					page.tabMode = 0;
					app.requestRepaint(128);
					break;
				case -2031:
				case 1:
					if(page.tabMode == 0) {
						if(Flags.has(flag[0], 2)) {
							flag[0] &= ~2;
							flag[0] |= 4;
							page.tabMode = 1;
							return;
						}
						flag[0] |= 1;
						app.requestRepaint(128);
						return;
					}
					// In tabMode 1, left hands focus back to the page only when bit 1 came from
					// the first pass; the key is consumed either way.
					if(Flags.has(flag[0], 1)) {
						flag[0] |= 2;
						page.tabMode = 0;
						app.repaint();
					} else {
						flag[0] &= ~2;
					}
					flag[0] |= 4;
					return;
				default:
					break;
			}
		}
	}
	
	public final void addPage(PageView page) {
		pushPage(page);
	}
	
	/**
	 * Ignores null pages and pages with a negative id. Pages after the current one are removed,
	 * then the oldest once the stack is at its limit (3 on nested windows, the configured maximum
	 * plus one otherwise). A nested window holding [A, B, C] at index 2 drops A, clamps the index
	 * to 1, then appends D and shows it at index 2.
	 */
	public final void pushPage(PageView page) {
		if(page != null && page.pageId >= 0) {
			page.ownerWindow = this;
			int limit = ByteUtil.getMaxPages() + 1;
			if(isNested()) {
				limit = 3;
			}
			dispatchRange(-1, 8, currentIndex + 1, -1, true);
			if(pages.size() == limit) {
				dispatchRange(-1, 8, 0, 1, true);
			}
			pages.addElement(page);
			setCurrentIndex(pages.size() - 1, false);
		}
	}
	
	/** Send a message to a range of pages; message 8 removes them. */
	private boolean dispatchRange(int key, int msg, int start, int end, boolean force) {
		boolean cancelled = false;
		int last = end == -1 ? pages.size() : end;
		int index = start;
		// For other messages each page in [start, last) is taken from step msg up to 4, leaving a
		// page at the first step that is flagged or not allowed. Step 2 pauses the page, step 4
		// unloads it and sets flag 2, which makes onPageAction reopen it. The current page gets
		// only steps before 4, and only while the window is idle and not the app's active window.
		outer:
		while(msg != 8 && index < last) {
			PageView page = getPageAt(index);
			int step = msg;
			while(true) {
				if(page != null && !Flags.has(page.stateFlags, step) && (index != currentIndex || step != 4 && !isStateActive() && app.getActivePage() != this)) {
					switch(step) {
						case 2:
							if(page.pause()) {
								Platform.collectGarbage();
							}
							break;
						case 4:
							if(page.unload()) {
								Platform.collectGarbage();
								page.flags |= 2;
							}
							break;
						default:
							break;
					}
					// Without force, Platform.handleMessage(key) is asked after each handled step;
					// false marks the walk cancelled and stops it.
					if(!force && (cancelled = !Platform.getInstance().handleMessage(key))) {
						break outer;
					}
					if(++step != 5) {
						continue;
					}
				}
				index++;
				continue outer;
			}
		}
		if(msg == 8) {
			// Removal runs backwards so the indices still to visit do not shift; the current page
			// is kept, and currentIndex is clamped to the new last index.
			for(int i = last - 1; i >= start; i--) {
				if(i != currentIndex) {
					PageView page;
					if((page = getPageAt(i)) != null) {
						page.close();
					}
					pages.removeElementAt(i);
				}
			}
			currentIndex = currentIndex > pages.size() - 1 ? pages.size() - 1 : currentIndex;
		}
		return cancelled;
	}
	
	/** Convert a clip from page to screen coordinates. */
	private static void toScreenClip(int[] clip) {
		// Adds the active page's scroll and subtracts its top offset, plus the container's when
		// the current page has tabs, so the rectangle matches the dirty regions drawPage compares
		// it with; zoom view leaves it unchanged. It reads the app's active window, not a given
		// one.
		PageView page;
		if(!(page = BrowserScreen.getInstance().getActivePage().getActivePage()).isZoomView()) {
			PageView current = BrowserScreen.getInstance().getActivePage().getCurrentPage();
			boolean hasTabs = Flags.has(current.pageFlags, 1);
			clip[0] += page.scrollX;
			clip[1] += page.scrollY;
			clip[1] -= page.topOffset;
			if(hasTabs) {
				clip[1] -= current.topOffset;
			}
		}
	}
	
	/**
	 * Writes type into a new record at the cursor, stores in it the index the data will take in
	 * page.items, then appends the data there: with four items already, the record points at index
	 * 4.
	 */
	public static final byte[] addCustomItem(PageView page, int type, int width, int height, Object data) {
		byte[] record;
		(record = page.allocRecord(2, page.cursorPos))[0] = (byte) type;
		int size = page.items.size();
		PageView.putIndex(record, page.cursorPos[0], (short) size);
		page.addItem((Object) record, width, height);
		page.items.addElement(data);
		return record;
	}
	
	/**
	 * A type 51 record wrapped in its own layout node.
	 */
	public static final void addSeparator(PageView page) {
		byte[] record;
		(record = page.allocRecord(0, page.cursorPos))[0] = 51;
		LayoutNode node = new LayoutNode();
		node.data = record;
		page.addNode((Object) node);
	}
	
	public static final boolean drawCustomItem(Graphics2 canvas, byte[] record, int[] clip, PageView page) {
		// The record holds the item's index into page.items, written by addCustomItem.
		int index = LayoutNode.readOffset(record, DEFAULT_ID, 0);
		Object data = page.items.elementAt(index);
		boolean drawn = false;
		// Switches on the record type written by addCustomItem and returns whether the item was
		// drawn; unknown types draw nothing.
		switch(record[0]) {
			case 49: {
				MenuScreen tabList = MenuScreen.getInstance();
				int x = clip[0];
				int y = clip[1];
				int w = clip[2];
				int h = clip[3];
				int id = ((Integer) data).intValue();
				Image image = SettingsStore.getLiImage(59);
				// The row (or close button) pressed, or the one the keys have focused.
				if(tabList.selected == id || record == page.getRecord()) {
					canvas.fillGradient(SettingsStore.themeColors, x, y, w, h, true, 327, 8);
					image = SettingsStore.getLiImage(tabList.listPage.getRecord()[0] == 49 ? 61 : 59);
				}
				int iconX = x + (w - image.getWidth() >> 1);
				int iconY = y + (h - image.getHeight() >> 1);
				canvas.drawImage(image, iconX, iconY, Graphics.TOP | Graphics.LEFT);
				canvas.drawOverlay(BrowserScreen.getInstance().getPlaceholderImage(), iconX, iconY, image.getWidth(), image.getHeight(), Graphics.TOP | Graphics.LEFT, true);
				drawn = true;
				break;
			}
			case 50: {
				MenuScreen tabList = MenuScreen.getInstance();
				int x = clip[0];
				int y = clip[1];
				int w = clip[2];
				int h = clip[3];
				Object[] entry = (Object[]) data;
				int id = ((Integer) entry[0]).intValue();
				String name = (String) entry[1];
				int textColor = SettingsStore.themeColors[325];
				// The row (or close button) pressed, or the one the keys have focused.
				if(tabList.selected == id || record == page.getRecord()) {
					canvas.fillGradient(SettingsStore.themeColors, x, y, w, h, true, 327, 8);
					textColor = SettingsStore.themeColors[326];
				}
				Image image;
				int iconWidth = (image = SettingsStore.getLiImage(62)).getWidth();
				// The marker icon appears only on the row whose id equals the screen's
				// selectedIndex; its width is reserved on every row so the text lines up.
				if(id == tabList.screen.selectedIndex) {
					int iconY = y + (h - image.getHeight() >> 1);
					canvas.drawImage(image, x, iconY, Graphics.TOP | Graphics.LEFT);
					canvas.drawOverlay(BrowserScreen.getInstance().getPlaceholderImage(), x, iconY, image.getWidth(), image.getHeight(), Graphics.TOP | Graphics.LEFT, true);
				}
				int textX = x + (iconWidth + 6);
				canvas.setFont(page.fontId);
				canvas.setColor(textColor);
				canvas.drawStringEllipsis(name, textX, y, w - (iconWidth << 1), h, 1, 2, "...", true, 0);
				drawn = true;
				break;
			}
			case 52:
			case 61:
				drawn = drawNoticeItem(canvas, clip, record, page);
				break;
			case 53:
				PageHistory.getInstance();
				drawn = PageHistory.drawNavRow(canvas, clip, page, data);
				break;
			case 54:
				drawn = PageHistory.getInstance().drawItem(canvas, clip, page, data);
				break;
			case 55:
			case 56:
				DownloadStore.drawItem(canvas, page, record, clip, data);
				break;
			case 57:
				drawn = FileBrowser.drawEntry(canvas, page, clip, data);
				break;
			case 58: {
				String text = (String) ((Object[]) data)[0];
				canvas.save();
				int x = clip[0];
				int y = clip[1];
				int w = clip[2];
				int h = clip[3];
				byte font = page.fontId;
				canvas.setColor(SettingsStore.themeColors[405]);
				canvas.fillRect(x, y, w, h);
				Image image = Strings.getImage(45);
				int iconX = x + 2;
				canvas.drawImage(image, iconX, y + 2, Graphics.TOP | Graphics.LEFT);
				if(SettingsStore.showDebugBox()) {
					LayoutNode.drawDebugBox(canvas, iconX, y + 2, 18, 123);
				}
				int textX = iconX + (image.getWidth() + 1);
				canvas.setFont(font);
				canvas.setColor(SettingsStore.themeColors[404]);
				canvas.drawChars(text.toCharArray(), textX, y + 2, w, h);
				canvas.restore();
				// Type 58 paints but reports false.
				drawn = false;
				break;
			}
			case 59:
				drawn = BookmarkPage.paintEntry(canvas, page, clip, data);
				break;
			case 60:
				drawn = BrowserScreen.getInstance().getStatusPanel().drawItem(canvas, page, record, clip, data);
				break;
			case 62: {
				boolean result;
				if(clip != null && canvas != null && data != null) {
					String text = (String) ((Object[]) data)[2];
					LayoutNode node = (LayoutNode) ((Object[]) data)[0];
					int child = ((Integer) ((Object[]) data)[1]).intValue();
					boolean expanded = false;
					byte[] childRecord;
					// Expanded means the child record is of type 25 and not flagged;
					// clickCustomItem toggles that flag.
					if((childRecord = PageView.getRecord(node, child)) != null && childRecord[0] == 25) {
						expanded = !LayoutNode.isFlagged(childRecord);
					}
					result = drawExpandItem(canvas, clip, text, expanded, page);
				} else {
					result = false;
				}
				drawn = result;
				break;
			}
			case 63: {
				canvas.save();
				int x = clip[0];
				int y = clip[1] + 2;
				int w = clip[2];
				int h = clip[3];
				Object[] entry = (Object[]) data;
				int[] checked = (int[]) entry[2];
				String text = (String) entry[0];
				boolean multiple;
				// The 18-pixel check box appears only when the page has flag 5, the
				// multiple-choice mode submitChoice also checks.
				int iconWidth = (multiple = page.hasFlag(5)) ? 18 : 0;
				int iconY = y + (h - (multiple ? 18 : 0) >> 1);
				if(multiple) {
					canvas.drawImage(Strings.getImage(checked[0] == 1 ? 18 : 17), x, iconY, Graphics.TOP | Graphics.LEFT);
				}
				canvas.setColor(SettingsStore.themeColors[222]);
				canvas.drawString(text, x + iconWidth + 4, y, w - iconWidth - 6, h, 1, 2, true);
				canvas.restore();
				drawn = true;
				break;
			}
			default:
				break;
		}
		return drawn;
	}
	
	public static final boolean drawExpandItem(Graphics2 canvas, int[] clip, String text, boolean expanded, PageView page) {
		if(clip != null && canvas != null) {
			canvas.save();
			try {
				int x = clip[0];
				int y = clip[1];
				int w = clip[2];
				int h = clip[3];
				int topColor = SettingsStore.themeColors[251];
				int bottomColor = SettingsStore.themeColors[252];
				Image image = Strings.getImage(expanded ? 34 : 36);
				byte font = page.fontId;
				// Room is kept for the "  .." tail and the arrow image; the dot and the text start
				// 4 and 10 pixels in.
				int textWidth = w - ByteUtil.stringWidth(font, "  ..");
				if(image != null) {
					textWidth -= image.getWidth();
				}
				canvas.fillGradient(SettingsStore.themeColors, x, y, w, h, true, 253, 7);
				canvas.setColor(topColor);
				canvas.drawLine(x, y, x + w - 1, y);
				canvas.setColor(bottomColor);
				canvas.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
				canvas.setColor(SettingsStore.themeColors[267]);
				if(text != null) {
					canvas.fillDot(x + 4, y + (h - 2 >> 1), 2, 2);
					canvas.setFont(font);
					canvas.drawStringEllipsis(text, x + 10, y, textWidth, h, 1, 2, "...", true, 0);
				}
				if(image != null) {
					canvas.drawImage(image, x + w - 4, y + (h - image.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
				}
			} catch(Exception e) {
				// Returns true once it started, even when drawing throws.
				return true;
			} finally {
				canvas.restore();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the data index as drawCustomItem does and returns repaint flags for the click: 4030
	 * for a full repaint, 2, 32 or 0.
	 */
	public final int clickCustomItem(byte[] record, PageView page) {
		int index = LayoutNode.readOffset(record, DEFAULT_ID, 0);
		Object data = page.items.elementAt(index);
		int result = 0;
		switch(record[0]) {
			case 49: {
				MenuScreen tabList = MenuScreen.getInstance();
				// Closes the app page with that id, refreshes the commands of the window then
				// active, and closes the list.
				BrowserScreen.getInstance().closePageAt(((Integer) data).intValue());
				tabList.screen.getActivePage().refreshCommands();
				tabList.close();
				result = 4030;
				break;
			}
			case 50: {
				MenuScreen tabList = MenuScreen.getInstance();
				int id = ((Integer) ((Object[]) data)[0]).intValue();
				tabList.screen.switchToPage(id);
				tabList.setup();
				result = 4030;
				break;
			}
			case 52:
			case 61:
				result = handleNoticeClick(record);
				break;
			case 53:
				PageHistory.getInstance();
				result = PageHistory.writeNavEntry(page, data);
				break;
			case 54:
				result = PageHistory.getInstance().handleItemAction(data);
				break;
			case 58:
				UrlSafeManager.open(data);
				break;
			case 60:
				result = BrowserScreen.getInstance().getStatusPanel().clickItem(page, record, data);
				break;
			case 62: {
				// Toggling an expand row: an open child node is closed, the flag flips, limits are
				// propagated and the page scrolls to the top. Collapsing restores the form focus,
				// expanding calls flingBy(0, 0); version changes so cached drawing is redone.
				BrowserScreen.getInstance().controller.reset();
				LayoutNode node = (LayoutNode) ((Object[]) data)[0];
				int child = ((Integer) ((Object[]) data)[1]).intValue();
				byte[] childRecord;
				if((childRecord = PageView.getRecord(node, child)) != null && childRecord[0] == 25) {
					LayoutNode childNode;
					if((childNode = (LayoutNode) node.children[child]).isOpen()) {
						childNode.close();
					}
					boolean wasExpanded;
					if(wasExpanded = LayoutNode.isFlagged(childRecord)) {
						LayoutNode.clearFlagged(childRecord);
					} else {
						LayoutNode.setFlagged(childRecord);
					}
					node.propagateLimit(child);
					page.setScrollX(0);
					page.setScrollY(0);
					if(wasExpanded) {
						page.form.setFocus(page.focusNode, page.focusIndex, 1);
					} else {
						page.flingBy(0, 0);
					}
					page.version++;
					result = 2;
				} else {
					result = 0;
				}
				break;
			}
			case 63: {
				// Multiple choice toggles the entry's checked value between 0 and 1; single choice
				// submits at once.
				if(page.hasFlag(5)) {
					int[] checked;
					(checked = (int[]) ((Object[]) data)[2])[0] = checked[0] == 1 ? 0 : 1;
					page.version++;
					result = 32;
				} else {
					submitChoice(page);
					result = 4030;
				}
				break;
			}
			default:
				break;
		}
		return result;
	}
	
	/** Show a list of choices in a new window. */
	public static final void showChoiceList(Vector choices, int type) {
		String title = Strings.get(41);
		try {
			BrowserScreen screen = BrowserScreen.getInstance();
			BrowserWindow win = new BrowserWindow(screen, (byte) 9);
			PageView page;
			(page = PageView.create()).setTitle(title);
			page.pageFlags |= 8;
			LayoutNode focusNode = null;
			int focusIndex = -1;
			page.beginContent();
			page.resetContent();
			page.addFlag(type);
			for(int i = 0; i < choices.size(); i++) {
				Object[] entry = (Object[]) choices.elementAt(i);
				int height = ByteUtil.getFontHeight(BrowserScreen.fontId) + 8;
				addCustomItem(page, 63, BrowserScreen.contentWidth - 6, height, entry);
				// The entry just added is the last child of the current node.
				if(focusNode == null && focusIndex == -1 && ((int[]) entry[2])[0] == 1) {
					focusNode = page.currentNode;
					focusIndex = page.currentNode.childCount - 1;
				}
			}
			page.finishContent();
			page.relayout();
			page.form.setFocus(focusNode, focusIndex, 2);
			win.pushPage(page);
			screen.addPage(win);
			page.activatePage();
		} catch(Exception e) {
			return;
		}
	}
	
	public final void submitChoice(PageView page) {
		BrowserScreen screen = BrowserScreen.getInstance();
		Vector items = page.items;
		// A language list whose choice differs from the current language asks for confirmation
		// instead of closing: the buttons carry actions -96 and -95, the first with this page as
		// data, and flag 20 is cleared so the next submit goes through.
		if(page.hasFlag(20)) {
			int selected = page.focusIndex;
			if(LanguagePack.getSelected() != selected) {
				String[] text;
				if(selected == 0) {
					text = new String[]{Strings.get(419)};
				} else {
					text = new String[]{Strings.get(418)};
				}
				BrowserScreen.getInstance();
				showDialog(BrowserScreen.createListPage(text, Strings.get(61)), null, null, Strings.get(133), (byte) -96, page, Strings.get(134), (byte) -95, null);
				page.clearFlag(20);
				return;
			}
		}
		// The screen's active window is destroyed first; target below is read afterwards from
		// whatever window the screen then reports active.
		screen.getActivePage().destroy();
		if(items != null && !items.isEmpty()) {
			// Flag 6 compares the chosen label with two fixed strings: one opens the start page,
			// one runs SystemActions, anything else opens settings. Flag 16 passes the focused
			// index to the page history.
			if(page.hasFlag(6)) {
				Object[] entry;
				if((entry = (Object[]) items.elementAt(page.focusIndex))[0].equals(Strings.get(131))) {
					BrowserScreen.getInstance().goToStartPage();
					return;
				}
				if(entry[0].equals(Strings.get(132))) {
					SystemActions.run();
					return;
				}
				BrowserScreen.getInstance().openSettings();
				return;
			}
			if(page.hasFlag(16)) {
				PageHistory.getInstance().selectOrSave(page.focusIndex);
				return;
			}
			PageView target = screen.getActivePage().getActivePage();
			boolean multiple;
			// Multiple choice collects the indices of checked entries, trimmed to their count:
			// checks at 0 and 2 of 4 give {0, 2}. Single choice takes the focused index, and its
			// link, if any, is resolved against the target's base URL and loaded instead of
			// submitting the form.
			char[] selection = new char[(multiple = page.hasFlag(5)) ? items.size() : 1];
			String url = null;
			if(multiple) {
				int count = 0;
				for(int i = 0; i < items.size(); i++) {
					if(((int[]) ((Object[]) items.elementAt(i))[2])[0] == 1) {
						selection[count++] = (char) i;
					}
				}
				if(multiple) {
					char[] trimmed = new char[count];
					System.arraycopy(selection, 0, trimmed, 0, count);
					selection = trimmed;
				}
			} else {
				int selected = page.focusIndex;
				Object[] entry = (Object[]) items.elementAt(selected);
				selection[0] = (char) selected;
				String link;
				if(StringUtil.isNotEmpty(link = (String) entry[1])) {
					url = UrlUtil.resolve(target.baseUrl, link);
				}
			}
			target.selectOptions(selection);
			if(StringUtil.isNotEmpty(url)) {
				screen.loadUrlInMode(url, 1);
				return;
			}
			target.form.submit(target.getSelection());
		}
	}
	
	public static void prepare(){
	}
	
	public static void cleanup(){
	}	
	
	/** Switch between the toolbar (0) and the command bar (1). */
	private void switchBar(byte barType)	{
		switch(barType) {
			case 0: {
				if(altBar == null)    altBar = PageHandler.createToolbar(app);
				
				// A bar that is already ready keeps the current active states; case 0 refreshes
				// the toolbar's back and forward buttons either way.
				if(!BrowserScreen.isPageReady(altBar))	{
					altBar.setActive(true);
					bar.setActive(false);
				}
				updateNavButtons();
				return;
			}	
			case 1: {
				if(bar == null)    bar = PageHandler.createToolbar(app);
				
				if(!BrowserScreen.isPageReady(bar))	{
					bar.setActive(true);
					
					if(altBar != null)    altBar.setActive(false);
				}
				break;
			}	
			default:
				break;
		}
	}
	
	/**
	 * The command bar when it is ready, otherwise the toolbar, which may be null.
	 */
	public final PageHandler getVisibleBar() {
		if(BrowserScreen.isPageReady(bar))    return bar;
		return altBar;
	}
	
	/**
	 * Button 0 follows canGoBack and button 1 canGoForward; only a ready toolbar is touched.
	 */
	public final void updateNavButtons() {
		if(BrowserScreen.isPageReady(altBar)) {
			altBar.setEnabled(0, canGoBack());
			altBar.setEnabled(1 , canGoForward());
		}
	}
	
	/**
	 * True when the page before the current one exists and is not hidden.
	 */
	public final boolean canGoBack() {
		if((currentIndex > 0) && (pages != null)) {
			PageView page = (PageView)(this.pages.elementAt(currentIndex - 1));
			
			if((page != null) && (!page.isHiddenPage())) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Forward is possible to a later page in the stack, or to the active page's nextPage unless
	 * that page has flag 18.
	 */
	public final boolean canGoForward() {
		if((pages != null) && (currentIndex < (pages.size() - 1))) {
			return true;
		}
		
		PageView page = this.getActivePage();
		
		if((page != null) && (page.nextPage != null) && (!page.hasFlag(18))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same rule as getCommandMenu: with a handler on the active page and outside multi mode, the
	 * menu belongs to that handler.
	 */
	public final void setCommandMenu(CommandMenu menu) {
		PageView page = this.getActivePage();
		
		if((page != null) && (page.hasHandler()) && (!(this.app.isModeMulti()))) {
			page.handler.commandMenu = menu;
			return;
		}
		this.commandMenu = menu;
	}
	
	public final CommandMenu getCommandMenu() {
		PageView page = this.getActivePage();
		
		if((page != null) && (page.hasHandler()) && (!(this.app.isModeMulti()))) {
			return page.handler.commandMenu;
		}
		return this.commandMenu;
	}
	
	public final CommandMenu getPopupMenu() {
		return this.popupMenu;
	}
	
	public final boolean isMenuShown() {
		CommandMenu menu = this.getCommandMenu();
		
		if(((menu != null) && (menu.isShown())) || 
				((this.popupMenu != null) && (this.popupMenu.isShown()))) {
			return true;
		}
		
		return false;
	}
	
	public final void showCommandMenu() {
		// Uses the window's own menu field, not getCommandMenu, so a handler's menu is not opened
		// here.
		this.openCommandMenu(this.commandMenu);
	}
	
	public final void openCommandMenu(CommandMenu menu) {
		if(menu != null) {
			// The menu's bottom is placed just above the bar area.
			int height= (BrowserScreen.barBounds[1] - BrowserScreen.barBounds[0]);
			menu.setBottom(BrowserScreen.screenHeight - height);
			
			this.displayMenu(menu);
		}
	}
	
	public final void showPopupMenu(CommandMenu menu, int x, int y) {
		// The menu becomes this window's popup menu before it is placed and shown; closeMenu
		// callers and drawPopupMenu use that field.
		this.popupMenu = menu;
		this.popupMenu.setPosition(x, y);
		this.displayMenu(menu);
	}
	
	public final void showContextMenu(int x, int y) {
		int[] keyResult = new int[] { 0 };
		this.handleTabBarKey(-2003, keyResult);
		
		// The tab bar gets the long-press key first; a result of exactly 4 means it opened its own
		// menu.
		if(keyResult[0] == 4) {
			return;
		}
		
		BrowserWindow active;
		PageView page;
		if((page = (active = this.app.getActivePage()).getActivePage()) != null && !page.isContextMenuDisabled()) {
			// A menu page or page handler with an open popup closes it, and the long press ends
			// there.
			if((active.pageHandler != null) && (active.pageHandler.hasPopup())) {
				active.pageHandler.closePopup();
				return;
			}
			
			if((page.handler != null) && (page.handler.hasPopup())) {
				page.handler.closePopup();
				return;
			}		
			// The bookmark page opens its own menu on -2003, the long press's key.
			if(page.handler instanceof BookmarkPage) {
				page.handler.handleKey(-2003, keyResult);
				return;
			}
			this.buildContextMenu(null, page, x, y);
		}
	}
	
	public final void buildContextMenu(CommandMenu menu, PageView page, int x, int y) {
		// With focus the menu is centred over the first focus rectangle (x -1 when that rectangle
		// spans the screen) and y becomes a screen row; with no focus, (-1, -1) centres it on the
		// screen. The items depend on the focused record's type, with a default list when none
		// applies.
		boolean hasFocus = ((page == null)
						? false : (page.hasFocusable(page.focusNode, page.focusIndex)));
						
		byte[] focusRecord = null;
		CommandMenu result = null;
		
		if(hasFocus) {
			focusRecord = PageView.getRecord(page.focusNode, page.focusIndex);
			int[] focusRect = (int[]) ((Object[]) page.getFocusRects(page.focusNode, page.focusIndex).elementAt(0))[1];
			
			if(focusRect[2] == BrowserScreen.screenWidth) {
				x = -1;
			} else {
				x = focusRect[0] + ((focusRect[2] > 0) ? (focusRect[2] >> 1) : 0);
			}
			
			y = focusRect[1] - page.scrollY + BrowserScreen.clipY;
		} else if((x == -1) && (y == -1)) {
			x = (BrowserScreen.contentWidth - menuWidth) >> 1;
			y = (BrowserScreen.screenHeight) >> 1;
		}
		
		if(menu != null) {
			result = menu;
		} else if(hasFocus) {
			// Type 17 and loaded images (type 14) share one list; other focused types get their
			// own, and type 54 picks one by the history slot's type.
			if((focusRecord[0] != 17) 
					&& ((focusRecord[0] != 14) 
							|| (!page.isImageLoaded(page.focusNode, page.focusIndex)))) {
				if(focusRecord[0] == 14) {
					BrowserScreen.addMenuItems(result = new CommandMenu(1), new int[] { 28, 24, 30, 47, 13, 33, 5, 63 });
				} else if(focusRecord[0] == 60) {
					BrowserScreen.addMenuItems(result = new CommandMenu(1), new int[] { 28, 24 });	
				} else if(focusRecord[0] == 54) {
					int index = LayoutNode.readOffset(focusRecord, DEFAULT_ID, 0);
					int slot=((Integer)page.items.elementAt(index)).intValue();
					switch(PageHistory.getInstance().getType(slot)) {
						case 0:
							BrowserScreen.addMenuItems(result = new CommandMenu(1), new int[] { 82, 84, 87, 86 });
							break;
						case 1:
							BrowserScreen.addMenuItems(result = new CommandMenu(1), new int[] { 82, 83, 87 });
							break;
						case 2:
							BrowserScreen.addMenuItems(result = new CommandMenu(1), new int[] { 85 });
							break;
						default:
							break;
					}
				}
			} else {
				BrowserScreen.addMenuItems(result = new CommandMenu(1), new int[] { 28, 24, 61, 36, 30, 13, 33, 63 });
			}
		}
		
		if(result == null) {
			BrowserScreen.addMenuItems(result = new CommandMenu(1), new int[] { 23, 24, 30, 13, 33, 63 });
		}
	
		this.showPopupMenu(result, x, y);
	}
	
	/**
	 * Shows a menu: its items are enabled for the current state, the commands in place are saved
	 * for closeMenu, and unless shouldHideCommands applies the soft keys become cmdBack and
	 * bookmarkItem.
	 */
	private void displayMenu(CommandMenu menu){
		CommandMenu.setScreenSize(BrowserScreen.screenWidth, BrowserScreen.clipHeight + BrowserScreen.clipY);
		CommandMenu.touchEnabled = Platform.hasPointer();
		this.enableMenuItems(menu);	
		
		this.savedLeftCommand = this.getCurrentLeftCommand();
		this.savedRightCommand = this.getCurrentRightCommand();
		
		if(!this.shouldHideCommands()) {
			this.applyCommands(this.app.cmdBack, this.app.bookmarkItem);
		}
		
		BrowserScreen.menuState = 1;	
		(BrowserScreen.getInstance()).requestRepaint(4030);
	}	
	
	/** Setup command menu items. */
	private void enableMenuItems(CommandMenu menu) {
		// Each item's enabled state is decided by the menu type and its id; items no case covers
		// stay enabled.
		for(int i = 0; i < menu.getItems().size(); i++) {
			Object menuItem = menu.getItem(i);
			int menuType = menu.getType();
			int id = CommandMenu.getId(menuItem);
			boolean enabled = true;
			switch (menuType) {
				case -126:
					enabled = this.app.getBrowser().isEnabled(id);
					break;
				case -125:
				case 0:
				case 1:
				case 3:
				case 4: {
					// Types -125, 0, 1, 3 and 4 test the active page and its focused record; the
					// first group of ids is always enabled, and ids without a case need an idle
					// window where canRunCommand allows.
					PageView page = this.getActivePage();
					byte[] focusRecord = PageView.getRecord(page.focusNode, page.focusIndex);
		
					switch (id) {
						case -127:
						case -103:
						case 0:
						case 1:
						case 5:
						case 23:
						case 33:
						case 34:
						case 38:
						case 66:
						case 82:
						case 83:
						case 84:
						case 85:
						case 86:
						case 87:
						case 98:
						case 102:
						case 122:
							break;
						case -12:
							if (page.url != null && page.url.startsWith("ext:lp:")) {
								enabled = false;
							}
							break;
						case 8:
							if (SettingsStore.visitedPages.size() > 0 && !isStateActive()) {
								break;
							}
							enabled = false;
							break;
						case 9:
							if (page.url != null && !UrlUtil.isLocal(page.url) && !StringUtil.isEmpty(UrlSafeManager.paths[2])) {
								break;
							}
							enabled = false;
							break;
						case 11:
							if (!isNestedWindow() && (page.nextPage != null || findNextIndex(1) != -1) && !isStateActive()) {
								break;
							}
							enabled = false;
							break;
						case 12:
							if (!isNestedWindow() && findNextIndex(-1) != -1 && !isStateActive()) {
								break;
							}
							enabled = false;
							break;
						case 14:
							if (!isNestedWindow() && page != null && page.referrer != null && !isStateActive()) {
								break;
							}
							enabled = false;
							break;
						case 21:
						case 22:
							if (this.app.tabs.size() <= 1) {
								enabled = false;
							}
							break;
						case 24:
							if (this.app.tabs.size() <= 1) {
								enabled = false;
							}
							break;
						case 25:
							if (this.app.tabs.size() <= 1) {
								enabled = false;
							}
							break;
						case 28: {
							String selectedText;
							if ((selectedText = page.getSelectedText()) != null && UrlUtil.isUrl(selectedText) && selectedText.length() != 0) {
								break;
							}
							enabled = false;
							break;
						}
						case 36: {
							boolean canSave = false;
							if (page != null && page.focusNode != null && page.focusIndex != -1 && !isStateActive()) {
								Vector rects;
								if ((rects = page.getFocusRects(page.focusNode, page.focusIndex)) != null && rects.size() > 0) {
									byte[] record = (byte[]) ((Object[]) rects.elementAt(0))[0];
									// Parsed as (image, no flag 3, images shown, editable or idle)
									// or (focused item wider than the content width).
									canSave = PageView.isImageType(record[0])
											&& !page.hasFlag(3) && SettingsStore.showImages && (page.isEditable() || !isStateActive())
											|| page.focusNode.getWidth(page.focusNode.indexOfChild((Object) record)) > BrowserScreen.contentWidth;
								}
							}
							enabled = canSave;
							break;
						}
						case 47:
							if (page != null && page.focusNode != null && page.focusIndex != -1 && focusRecord[0] == 14 && !isStateActive()
									&& !page.hasFlag(14) && page.hasFocusable(page.focusNode, page.focusIndex)) {
								break;
							}
							enabled = false;
							break;
						case 48:
							if (page.url != null && page.focusNode != null && page.focusIndex != -1 && !UrlUtil.isLocal(page.url) && !isStateActive()) {
								break;
							}
							enabled = false;
							break;
						case 56:
							if (SettingsStore.layoutMode != 2 && !isStateActive()) {
								break;
							}
							enabled = false;
							break;
						case 57:
							if (SettingsStore.layoutMode != 1 && !isStateActive()) {
								break;
							}
							enabled = false;
							break;
						case 58:
							if (SettingsStore.layoutMode != 0 && !isStateActive()) {
								break;
							}
							enabled = false;
							break;
						case 61:
						case 65:
							if (SettingsStore.showImages && page != null && page.focusNode != null && page.focusIndex != -1 && !isStateActive()
									&& page.hasFocusable(page.focusNode, page.focusIndex)) {
								if (PageView.getRecord(page.focusNode, page.focusIndex)[0] == 14 && page.isImageLoaded(page.focusNode, page.focusIndex)) {
									break;
								}
								enabled = false;
								break;
							}
							enabled = false;
							break;
						case 63: {
							String url;
							if ((url = page.url) != null && !UrlUtil.isInternal(url) && !isStateActive()) {
								break;
							}
							enabled = false;
							break;
						}
						case 67:
							if (SettingsStore.activeTheme == 0) {
								enabled = false;
							}
							break;
						case 68:
							if (SettingsStore.activeTheme == 1) {
								enabled = false;
							}
							break;
						case 75:
							if (SettingsStore.shadeLevel == 0) {
								enabled = false;
							}
							break;
						case 76:
							if (SettingsStore.shadeLevel == 1) {
								enabled = false;
							}
							break;
						case 77:
							if (SettingsStore.shadeLevel == 2) {
								enabled = false;
							}
							break;
						case 78:
							if (SettingsStore.shadeLevel == 3) {
								enabled = false;
							}
							break;
						case 79:
							if (SettingsStore.shadeLevel == 4) {
								enabled = false;
							}
							break;
						case 89:
							if (Lock.getInstance().canStartSelection() && !isStateActive() && canRunCommand(false)) {
								break;
							}
							enabled = false;
							break;
						case 91:
							if (isStateActive()) {
								enabled = false;
							}
							break;
						default:
							if (!isStateActive() && canRunCommand(false)) {
								break;
							}
							enabled = false;
							break;
					}
					break;
				}
				case -122:
					enabled = this.isDownloadCommandEnabled(id);
					break;
				case -121: {
					switch (id) {
						case 0:
						case 24:
						case 25:
						case 102:
							// Type -121 treats the menu page as a FileBrowser.
							if (!((FileBrowser) this.pageHandler).canOpen()) {
								enabled = false;
							}
							break;
						case 3:
							// paste: a copied file and a folder (not the list of roots) to paste into
							if (!((FileBrowser) this.pageHandler).hasPendingName() || ((FileBrowser) this.pageHandler).isRoot()) {
								enabled = false;
							}
							break;
						case 21:
						case 23:
							if (!((FileBrowser) this.pageHandler).hasSelection()) {
								enabled = false;
							}
							break;
						case 103: {
							PageView parentPage;
							byte[] selection;
							// Id 103 needs a selection on the parent window's page that
							// FormManager.findField finds with argument 2.
							if ((selection = (byte[]) (parentPage = this.parent.getActivePage()).getSelection()) == null) {
								enabled = false;
							}
							if (FormManager.findField(parentPage.pool, selection, 2) == null) {
								enabled = false;
							}
							break;
						}
						default:
							break;
					}
					break;
				}
				case -120: {
					PageView currentPage = this.getActivePage();
					Bookmark bm = null;
					// A selected bookmark with flag 2 counts as no selection.
					if (currentPage.handler instanceof BookmarkPage && (bm = ((BookmarkPage) currentPage.handler).selectedEntry()) != null && Flags.has(bm.flags, 2)) {
						bm = null;
					}
					switch (id) {
						case 2:
						case 13:
							if (bm != null && BookmarkPage.findSibling(bm, -1) != null) {
								break;
							}
							enabled = false;
							break;
						case 3:
						case 14:
							if (bm != null && BookmarkPage.findSibling(bm, 1) != null) {
								break;
							}
							enabled = false;
							break;
						case 4:
							if (BookmarkPage.entries.size() < 2) {
								enabled = false;
							}
							break;
						case 6:
							if (bm != null && !Flags.has(bm.flags, 1)) {
								break;
							}
							enabled = false;
							break;
						case 7:
							if (!this.isNestedWindow() && this.findNextIndex(-1) != -1) {
								break;
							}
							enabled = false;
							break;
						case 11:
						case 12:
						case 15:
							if (bm == null) {
								enabled = false;
							}
							break;
						default:
							break;
					}
					break;
				}
				default:
					break;
			}
	
			CommandMenu.setItemEnabled(menuItem, enabled);
		}
	
		// Types 1 and 4 relabel every item after the fixed part (the window list's tab titles)
		// from the language pack by its first id.
		if ((menu.getType() == 1) || (menu.getType() == 4)) {
			if (menu != null) {
				for (int i = menu.getFixedCount() + 1; i < menu.getItems().size(); i++) {
					Object[] item = (Object[]) (menu.getItems().elementAt(i));
					String actualTitle = LanguagePack.getLabel(((int[])item[0])[0]);
					// A submenu's own id (-1, 0) names no action: it keeps the label it was given.
					if (item[1] == null) {
						item[2] = actualTitle;
					}
				}
			}
		}
	
		// Touch styling needs the back buffer, no active lock and alpha support.
		menu.setTouchStyle(Platform.useBackBuffer() && (!Lock.getInstance().isActive()) && (Platform.supportsAlpha()));
	}
	
	public final void closeMenu(CommandMenu menu) {
		// Only a shown menu is handled: its open submenu is closed, the saved commands come back
		// (or the toolbar where shouldHideCommands applies), and the menu state is reset.
		if ((menu != null) && (menu.isShown())) {
			CommandMenu subMenu;
		
			if ((subMenu = menu.getSubMenu()) != null) {
				subMenu.close();
			}
		
			if (this.shouldHideCommands()) {
				this.setCommandsWithFlag(null, null, false);
			} else {
				this.setCommandsWithFlag(this.savedLeftCommand, this.savedRightCommand, false);
			}
		
			BrowserScreen.menuState = 0;
		}
	}	
	
	/** Navigate down the hierarchy. */
	private void openSubMenu(CommandMenu menu) {
		if (menu == null) {
			return;
		}
		
		// Opens the selected item's submenu, enabled for the current state, placed 2 pixels left
		// of the parent and 2 above the item.
		int selected = menu.getSelectedIndex();
		CommandMenu subMenu = menu.getChild(selected);
		
		if (subMenu != null) {
			this.enableMenuItems(subMenu);
			subMenu.setPosition(((menu.getX() - 2)), (menu.getItemY(selected) - 2));
		}
	}
	
	private void selectMenuItem(CommandMenu menu, Object item) {
		// Arrow items scroll, disabled items do nothing, submenu items open their child; any other
		// item closes the menu before its action runs.
		if (item != null) {
			if (CommandMenu.isUpArrow(item)) {
				menu.scrollUp();
				return;
			}
			if (CommandMenu.isDownArrow(item)) {
				menu.scrollDown();
				return;
			}
			if (!CommandMenu.isEnabled(item)) {
				return;
			}
			if (CommandMenu.hasSubMenu(item)) {
				this.openSubMenu(menu);
				return;
			}
			int position = menu.getSelectedIndex();
			this.closeMenu(menu);
			byte id = (byte) CommandMenu.getId(item);
			
			// Menus of types -128, -126, -124, -122, -121 and -120 pass their type as the action
			// and the item id as argument. Type 4 items within the fixed part pass their position
			// instead; all other items send their id.
			switch(menu.getType()){
				case -128:
				case -126:
				case -124:
				case -122:
				case -121:
				case -120:
					(this.app).handleAction((byte) menu.getType(), id, null);
					break;
				case 4:
					if (position <= menu.getFixedCount()) {
						(this.app).handleAction(id, (byte) position, null);
						break;		
					}
					(this.app).sendAction(id);
					break;
				default:
					(this.app).sendAction(id);
					break;
			}

			// The root menu (type 0) shows a tooltip for a few actions, once per window, unless
			// hints are disabled.
			if(menu.getType() == 0) {
				if((!LanguagePack.isHintDisabled()) && (this.hintShown)) {
					int[] hintActions;
					int[] hintTexts;
					if (LanguagePack.isCompact()) {
						hintActions = new int[] { 1, 11, 12, 14, 23, 28, 21 };
						hintTexts = new int[] { 362, 364, 365, 363, 366, 367, 368 };
					} else {
						hintActions = new int[] { 1, 11, 12, 14, 23, 21, 4, 28, 13 };
						hintTexts = new int[] { 353, 354, 355, 356, 357, 358, 359, 360, 361 };
					}

					boolean hintFound = false;
					int hintIndex = -1;
					// hintActions and hintTexts are parallel arrays and must stay the same length.
					for (int i = 0; i < hintActions.length; i++) {
						if (id == hintActions[i]) {
							hintFound = true;
							hintIndex = i;
							break;
						}
					}

					if (hintFound) {
						(this.app).showTooltip(Strings.get(hintTexts[hintIndex]));
						// The hint is shown only once
						this.hintShown = false;
					}
					return;
				}
			}
		}
	}
	
	public final boolean handleMenuKey(CommandMenu menu, int keyCode) {
		CommandMenu topMenu;
	
		// Takes every key while its menu tree is shown and returns true; false means no menu is
		// shown.
		if (((topMenu = menu.getTop()) != null)
				&& (topMenu.isShown())) {
			if (MenuScreen.isDigit(keyCode)) {
				Object item;
				String codes = "1234567890*#";
		
				if (menu.getType() == -125) {
					codes = "0123456789*#";
				}
		
				// indexOf treats the key code as a character: '1' picks item 0 and '0' item 9,
				// while type -125 maps '0' to item 0. Keys not in the string give -1.
				int itemIndex = codes.indexOf(keyCode);
		
				if (((item = menu.getItem(itemIndex)) != null)
						&& (CommandMenu.isEnabled(item))) {
					menu.setSelected(itemIndex);
					this.selectMenuItem(menu, item);
				}
			}
		
			// -7 closes, -6 and 8 activate the focused item, 2 leaves a submenu or closes a
			// top-level menu, 5 opens a submenu, 1 and 6 scroll.
			switch (keyCode) {
				case -7:
					this.closeMenu(menu);
					break;
				case -6:
				case 8:
					this.selectMenuItem(topMenu, topMenu.getSelected());
					break;
				case 1:
					topMenu.scrollUp();
					break;
				case 2:
					if (topMenu.hasParent()) {
						topMenu.close();
						(topMenu.getParent()).setFocus(true);
						break;
					}
					this.closeMenu(menu);
					break;
				case 5: {
					Object selected = topMenu.getSelected();
		
					if (CommandMenu.hasSubMenu(selected)) {
						this.openSubMenu(topMenu);
					}				
					break;
				}
				case 6:
					topMenu.scrollDown();
					break;
				default:
					break;
			}
		
			(BrowserScreen.getInstance()).repaint();			
			return true;
		}
	
		return false;
	}
	
	public final boolean handleMenuPointer(CommandMenu menu, int x, int y, int eventType) {
		CommandMenu topMenu;
	
		if (((topMenu = menu.getTop()) != null)
				&& (topMenu.isShown())) {
			// Builds the chain from the top menu out to the root, so the innermost menu under the
			// point wins.
			Vector menuStack = new Vector();
			CommandMenu next = topMenu;
			boolean hit = false;
		
			menuStack.addElement(next);
			while (next.getParent() != null) {
				next = next.getParent();
				menuStack.addElement(next);
			}
		
			for (int i = 0; i < menuStack.size(); i++) {
				CommandMenu stacked = (CommandMenu) (menuStack.elementAt(i));
		
				if (!stacked.contains(x, y)) {
					continue;
				}
				Object item = stacked.itemAt(x, y);
		
				// Event 0 moves the selection to an enabled item, event 1 also scrolls on arrow
				// items, and event 2 runs selectMenuItem.
				switch (eventType) {
					case 0:
						stacked.clearSelection();
						stacked.setFocus(true);
		
						if((!CommandMenu.isDownArrow(item))
								&& (!CommandMenu.isUpArrow(item))
								&& (CommandMenu.isEnabled(item))) {
							stacked.select(item);
						}
						break;
					case 1:
						stacked.clearSelection();
						stacked.setFocus(true);
		
						if(CommandMenu.isDownArrow(item)) {
							stacked.scrollDown();
							break;
						}
						if(CommandMenu.isUpArrow(item)) {
							stacked.scrollUp();
							break;
						}
						if(CommandMenu.isEnabled(item)){
							stacked.select(item);
						}
						break;
					case 2:
						this.selectMenuItem(stacked, item);
						break;
					default:
						break;
				}
		
				hit = true;
				break;
			}
		
			// Outside every menu, event 0 arms pendingBack and a later event 2 closes the menu.
			if(!hit) {
				if(eventType == 0) {
					this.pendingBack = true;
				}
		
				if(this.pendingBack && (eventType == 2)) {
					this.closeMenu(topMenu);
					this.pendingBack = false;
				}
			}
			
			(BrowserScreen.getInstance()).requestRepaint(4030);			
			
			return true;
		}
	
		return false;
	}	
	
	private final boolean isDownloadCommandEnabled(int command) {
		boolean enabled = true;
		Message message = DownloadStore.instance.getCurrent();
		// downloadState is -2 when there is no current download, which matches none of the states below.
		byte downloadState = -2;
		if(message != null){
			downloadState = message.state;
		}
		
		// Ids test the current download's state; 14, 17 and 18 ask DownloadStore for tasks in a
		// state, 63 needs UrlSafeManager state 1 and an openable path, 64 a previous page on a
		// top-level window.
		switch (command) {
			case 1:
			case 3:
				if(message == null) {
					enabled = false;		
				}
				break;
			case 10:
				if ((message != null) && (downloadState != 1) && (downloadState != 3)) {
					break;
				}
				enabled = false;
				break;
			case 11:
				if ((message != null) && (downloadState != -1) && (downloadState != 0)) {
					break;
				}
				enabled = false;
				break;
			case 13:
				if (message == null) {
					enabled = false;
				}
				break;
			case 14:
				if (!DownloadStore.hasTasks(DownloadStore.activeState)) {
					enabled = false;
				}
				break;
			case 17:
			case 18:
				if (!DownloadStore.hasTasks(1)) {
					enabled = false;
				}
				break;
			case 32:
			case 33:
				if ((message != null) && (downloadState != -1) && (downloadState != 0)) {
					break;
				}
				enabled = false;
				break;
			case 34:
				// Id 34 is enabled only in state 2, and then only when the item can be removed, is
				// finished, or simple mode is on.
				if (downloadState == 2) {
					if (DownloadStore.instance.canRemove((Message)null)) {
						break;
					}
					if (DownloadStore.isFinished(message.status) || Platform.isSimpleMode()) {
						break;
					}
				}
				enabled = false;
				break;
			case 63: {
				if (UrlSafeManager.state != 1) {
					enabled = false;
				}
				String path = DownloadStore.instance.getPath();
				if (!BrowserScreen.canOpenFile(path)) {
					enabled = false;
				} 
				break;
			}
			case 64:
				if (!isNested() && findNextIndex(-1) != -1) {
					break;
				}
				enabled = false;
				break;
			case 65:
			case 68:
				if(message == null) {
					enabled = false;
				}
				break;
			default:
				break;
		}
		
		return enabled;
	}	
	
	/** Return the root menu. */
	public static CommandMenu createRootMenu() {
		// A type 3 menu of four items, each a label and an action id.
		CommandMenu menu = new CommandMenu(3);
		menu.add(Strings.get(284), 13);
		menu.add(Strings.get(380), -12);
		menu.add(Strings.get(505), 64);
		menu.add(Strings.get(348), 24);
		return menu;
	}
	
	/** Throws a checked exception without declaring it. */
	public static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased at run time, so the cast does nothing and the checked exception leaves
		// undeclared; the method never returns normally.
		throw (T) thrown;
	}

	/** Makes the given page the current page; a page not in the window is pushed. */
	public final void selectPage(PageView page) {
		// A page already in the stack only becomes current, with no trimming and no image reset; a
		// new one goes through pushPage.
		int index = indexOfPage(page);
		if(index >= 0) {
			setCurrentIndex(index, false);
		} else {
			pushPage(page);
		}
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	/** The site-bar start page goes in before the page it shows (that page's place: it is shown there). */
	public final void insertPage(PageView page, int index) {
		// Does not move currentIndex, so an insert at or before it makes currentIndex name the
		// page one place earlier.
		page.ownerWindow = this;
		pages.insertElementAt(page, index);
	}

	/** Before a local page is pushed: the window keeps no navigation state beyond its page list, which pushPage trims. */
	public final void resetNavigation() {
	}

	/** The window's pages lay out again (new font, theme or settings) and it repaints. */
	public final void relayout() {
		// Stops at once after destroy, since pages is null; repaintContent then does nothing
		// either.
		for(int i = 0; this.pages != null && i < this.pages.size(); i++) {
			PageView page = getPageAt(i);
			if(page != null) {
				page.relayout();
			}
		}
		this.repaintContent();
	}

	/* Members BrowserScreen calls (tab plumbing, painting, navigation). */
	public boolean titleVisible = true;
	public boolean headerVisible = true;
	public Object document = null;
	public Object request = null;
	public byte[] saveData = null;



	public final int getX() {
		// 0 without an active page; getY does the same.
		PageView page = getActivePage();
		return page == null ? 0 : page.scrollX;
	}

	public final int getY() {
		PageView page = getActivePage();
		return page == null ? 0 : page.scrollY;
	}

	public final void moveTo(int x, int y) {
		PageView page = getActivePage();
		if(page != null) {
			page.scrollTo(x, y);
		}
	}

	/* Opens the focused link (type 14) of this window's page in target, as a followed link loads; false for other items. */
	public final boolean open(BrowserWindow target, byte[] focus) {
		PageView page = getActivePage();
		if(page != null && focus[0] == 54) {
			// a speed-dial slot: its page, as the slot's own open loads it
			int slot = PageHistory.readSelected(page);
			this.app.loadUrlInView(PageHistory.getInstance().getUrl(slot), PageHistory.getInstance().getExtra(slot), 10, target);
			return true;
		}
		// Only a link record (type 14) loads; anything else, or no page, returns false.
		if(page == null || focus[0] != 14) {
			return false;
		}
		this.app.loadUrlInView(page.urlOf(focus), 0, 10, target);
		return true;
	}


	/* After new settings (BrowserScreen.refreshAllPages): the pages lay out again and repaint. */
	public final void refreshImages() {
		relayout();
	}

	public final void refreshStyles() {
		relayout();
	}

	public final void refreshText() {
		relayout();
	}







	/** The index of the page the window shows (the start page whose panel the -124 menu picks). */
	public final int getFocusIndex() {
		return this.currentIndex;
	}

	/** The panel menu (-124) selects panel tab of the page at index; (-1, -1), the -2003 key on a page (action 102), opens the context menu at its default place. */
	public final void setSelection(int index, int tab) {
		if(index < 0) {
			this.showContextMenu(-1, -1);
			return;
		}
		selectTab(getPageAt(index), tab);
		repaintContent();
	}

	/** True while the window shows a menu page (file manager, bookmarks, ...), which takes the events. */
	public final boolean hasMenuPage() {
		return this.pageHandler != null;
	}

	/** Opens a form page (settings) in a child window of type 1, whose commands are confirm and cancel. */
	public final void loadPage(PageView page) {
		// The child gets confirm and cancel from its type; setChild hides it and links it under
		// this window.
		BrowserWindow window = new BrowserWindow(this.app, (byte) 1);
		window.pushPage(page);
		setChild(window);
	}



	/** Stops a request that is still loading into view (its window's task or pending task). */
	public static void cancelLoad(PageView view) {
		// Matches by the request's page reference in both slots and cancels each match.
		BrowserWindow owner;
		if(view == null || (owner = view.ownerWindow) == null) {
			return;
		}
		if(owner.task != null && owner.task.pageRef == view) {
			owner.task.cancel();
			owner.task = null;
		}
		if(owner.pendingTask != null && owner.pendingTask.pageRef == view) {
			owner.pendingTask.cancel();
			owner.pendingTask = null;
		}
	}

	/** The request that reloads a page of this window: it becomes the task, progress restarts. */
	public final void setConnection(Connection connection) {
		// Progress restarts at 0 before the task is set; setTask cancels a different previous
		// task.
		setProgress(0);
		setTask(connection);
	}

	/** Takes the folder chosen in a FileBrowser opened from this window (mode 1). */
	public final void setSelectedPath(String path) {
		// The folder field that opened the FileBrowser still has the focus on this window's page.
		PageView page = getActivePage();
		// Does nothing without an active page.
		if (page != null) {
			page.setFileValue(path.toCharArray());
		}
	}
}
