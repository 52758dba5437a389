package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class BrowserScreen extends BaseScreen implements CommandListener {
	public WebClient webClient = null;
	public Display display = null;
	public Vector pageCache = new Vector<>(4);

	public byte mode2 = -1;

	public int selectedIndex = -1;

	public int focusIndex = -1;

	public static byte lastState = -1;
	public byte state;
	public static byte layoutMode = 0;
	public static int[] layoutSizes = null;
	public static byte menuState = 0;
	public static int backgroundColor = 16777215;
	public Layout layout = null;
	public Vector windowList = null;
	public static String lastUrl2 = "";
	public Image[] icons = new Image[24];
	int[] position = new int[2];
	public MenuItem defaultItem = new MenuItem(Strings.get(313), (short) -89);
	public MenuItem optionItem;

	private Command addCommand;
	public Command okCommand;
	public Command cancelCommand;
	public Command saveCommand;
	public Command editCommand;
	public Command cancelCommand2;
	private Command closeCommand2;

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
	public static boolean firstRun = true;

	private final void showPageList(int kind) {
		if (SettingsStore.historyBack.size() == 0) {
			showMessage(Strings.get(64), (Displayable) null);
			return;
		}
		ListScreen list = new ListScreen(Strings.get(65));
		for (int i = 0; i < SettingsStore.historyBack.size(); ++i) {
			String url = StringUtil.toDisplayText((String) SettingsStore.historyBack.elementAt(i));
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
			list.addCommand(cancelCommand2);
		list.setCommandListener(this);
		display.setCurrent(list);
	}

	private final void addFavorite() {
		PageView current = this.getActivePage().getCurrentView();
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
			bookmark.load();
			BookmarkPage.listed = false;
		}
		panel.setBookmarkPage(bookmark);
		panel.showView(blank);
		bookmark.addEntry(type, title, url);
		this.refresh(4030);
	}

	public final void openPage(PageView href) {
		BrowserWindow panel;
		if ((panel = this.getActivePage()).isBusy())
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
		this.openPage(this.getActivePage().getCurrentView());
	}

	private final void openFullImage(int level) {
		String url;
		if ((url = this.getActivePage().getCurrentView().getImageUrl()) == null) {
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
			boolean clearHistory = flags[0];
			boolean clearData = flags[1];
			boolean clearFavorites = flags[2];
			boolean clearCache = flags[3];
			boolean clearCookies = flags[4];
			boolean anySelected = clearHistory || clearData
					|| clearFavorites || clearCache || clearCookies;
			Strings.reset();
			if (clearHistory)
				clearHistory();
			if (clearData)
				SettingsStore.clearStoredData();
			if (clearFavorites)
				clearFavorites();
			if (clearCache)
				this.loadUrlInMode("u:cc", 0);
			if (clearCookies)
				PageFactory.clearCookies();
			if (anySelected) {
				showMessage(
						Strings.get(91), this);
				Connection.errorCount = 0;
			}
		} catch (Throwable t) {
		}
	}

	private void resetAll() {
		clearHistory();
		SettingsStore.clearStoredData();
		clearFavorites();
		showMessage(Strings.get(91), this);
		Connection.errorCount = 0;
	}

	private static void clearFavorites() {
		lastUrl2 = "";
		SettingsStore.favorites.removeAllElements();
		SettingsStore.favorites.trimToSize();
	}

	private final void showUrlForm() {
		Form form = new Form(Strings.get(52));
		String url;
		if (StringUtil.isEmpty(url = InputCandidateBar.instance().extractText()))
			url = this.getActivePage().getCurrentView().getDisplayUrl();
		if (StringUtil.isEmpty(url))
			url = "";
		if (url.length() > 1024)
			url = url.substring(0, 1023);
		form.append(new TextField("", url, 1024, 0));
		form.addCommand(this.addCommand);
		form.addCommand(this.editCommand);
		form.addCommand(this.okCommand);
		form.addCommand(this.cancelCommand);
		form.addCommand(this.saveCommand);
		form.addCommand(this.closeCommand2);
		form.setCommandListener(this);
		try {
			if (this.getMenu().entries != null
					&& this.getMenu().entries.size() != 0) {
				ChoiceGroup group = new ChoiceGroup(
						Strings.get(94), 1);
				form.append(group);
				int count = this.getMenu().entries.size();
				int sel = 0;
				for (int i = 0; i < count; ++i) {
					Object[] entry = (Object[]) this.getMenu().entries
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
		SettingsStore.save();
		this.reloadResources();
		this.clearIcons();
		if (layoutMode == 2) {
			this.applyLayout(this.getActivePage().layout, false, false);
			this.setLayoutState((byte) 0);
		} else {
			if (Platform.isTouch())
				this.applyLayout(this.getActivePage().touchLayout, true, false);
			else
				this.applyLayout(this.getActivePage().layout, true, false);
			this.setLayoutState((byte) 4);
		}
		this.refresh(4030);
	}

	public final void loadUrl2(String url) {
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
		this.dispatchKey(131072);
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
				win.setConnection(loader);
			} else {
				win.pendingConnection = loader;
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
			String[] keys2 = null;
			String[] values2 = null;
			if (url.equals("u:bsc")) {
				keys2 = new String[] { "command" };
				values2 = new String[] { "favo_fn" };
			} else if (url.equals("u:bsd")) {
				keys2 = new String[] { "command" };
				values2 = new String[] { "downloadfavo_fn" };
			} else if (url.equals("u:bsu")) {
				String[] favorites = BookmarkPage.exportEntries();
				keys2 = new String[favorites.length + 2];
				values2 = new String[favorites.length + 2];
				keys2[0] = "command";
				values2[0] = "uploadfavo_fn";
				keys2[1] = "protocol";
				values2[1] = "20091212";
				keys2[2] = "favoData";
				values2[2] = favorites[0];
				for (int i = 3; i <= favorites.length + 1; i++) {
					keys2[i] = "favoData" + (i - 1);
					values2[i] = favorites[i - 2];
				}
			} else if (url.equals("u:cc")) {
				keys2 = new String[] { "command" };
				values2 = new String[] { "delck" };
			}
			if (keys2 != null && values2 != null) {
				request[5] = keys2;
				request[6] = values2;
				request[0] = "";
				ctrl[0] = 0;
				this.startRequest(request, context);
			}
			return true;
		}
		if (url != null && url.startsWith("ext:") && disable != -2) {
			if ("ext:bmk".equals(url))
				this.openPanel((byte) 4);
			else if ("ext:shortcut_key".equals(url)) {
				request[0] = "ext:lp:lp_help#key";
				this.startRequest(request, context);
			} else if ("ext:sms".equals(url))
				this.handleAction((byte) 43, (byte) -1,
						request);
			else if ("ext:startpage".equals(url))
				this.openSettings();
			else if ("ext:back".equals(url))
				this.openPanel((byte) 12);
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
				PageView dlView = this.addToHistoryPage(new String[] { Strings
						.get(376) }, Strings
						.get(61));
				this.getActivePage().showDialog(dlView, null, null,
						Strings.get(66), (byte) -98,
						new String[] { realUrl }, Strings
								.get(103), (byte) -1, null);
			} else if (url.startsWith("ext:add_dl/"))
				addDownload(win, parseDownloadArgs(url),
						(byte) 0);
			else if (url.startsWith("ext:uc_dw:"))
				startDownload(this.getActivePage(), url);
			else if (url.startsWith("ext:uc_dw_batch:"))
				startBatchDownload(this.getActivePage(),
						url);
			else if (url.equals("ext:refresh"))
				this.refreshPage();
			else if (url.equals("ext:close_window")) {
				this.closeWindow();
				this.redraw();
			} else if (url != null && url.startsWith("ext:web_share")) {
				String shareData = url.substring("ext:web_share"
						.length());
				if (shareData.startsWith(":"))
					shareData = shareData.substring(1);
				this.handleAction((byte) 31, (byte) -128,
						shareData);
			} else if (url.equals("ext:manager_theme")) {
				this.getActivePage().closeMenu();
				this.openPanel((byte) 6);
			} else if (url.equals("ext:clear_history")) {
				this.getActivePage().closeMenu();
				this.openPanel((byte) 34);
			} else if (url.equals("ext:handler_menu"))
				UrlMapper.shared.showMenu();
			else if (url.equals("ext:clear_heap")) {
				reclaimMemory();
				System.gc();
				Runtime.getRuntime().gc();
			} else if (url.equals("ext:clear_data"))
				this.openPanel((byte) 52);
			else if (url.equals("ext:reset_default"))
				this.openPanel((byte) 46);
			else if (url.equals("ext:feed_back")) {
				this.getActivePage().closeMenu();
				this.markDirty(4030);
				this.openPanel((byte) 95);
			} else if (url.equals("ext:help_page")) {
				this.getActivePage().closeMenu();
				this.openPanel((byte) 7);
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
					String value2 = url.substring(sep + 1, url
							.length());
					Connection.register((Object) key, 1);
					request[0] = value2;
					ctrl[0] = isFull ? 1 : 0;
					this.startRequest(request, context);
				} else if (url.startsWith("ext:asb:")) {
					String value2 = url.substring("ext:asb:"
							.length());
					ctrl[0] = 0;
					request[0] = "t:asb:" + value2;
					this.startRequest(request, context);
				} else if (url.startsWith("ext:lp:")) {
					String pageUrl = url.substring("ext:lp:"
							.length(), url.length());
					int sepIndex = pageUrl.indexOf(35);
					String pageKey = sepIndex == -1 ? pageUrl
							: pageUrl.substring(0, sepIndex);
					PageView targetView = null;
					BrowserWindow targetWin = win == null ? this.getCurrentPage() : win;
					if ((pageKey == null || !(new StringBuffer()).append("ext:lp:").append(pageKey).toString().equals(targetWin.getCurrentView().url) || sepIndex <= 0)
							&& (targetView = this.findExtPage(pageKey)) == null)
						targetView = this
								.buildExtPage(pageKey);
					if (targetView != null)
						targetWin.showView(targetView);
					if (sepIndex > 0) {
						ctrl[0] = 0;
						nav[0] = -2;
						this.startRequest(request, context);
					}
					win.resetNavigation();
					win.pushView(targetView);
					this.redraw();
				} else if (url.startsWith("ext:cp:")) {
					this.copyText(url.substring("ext:cp:"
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
					this.openWindow(url.substring(7));
					this.redraw();
				} else if (url.equals("ext:nw"))
					MenuScreen.getInstance().onBack();
				else if (url.startsWith("ext:check_network")) {
					this.openPanel((byte) 39);
				} else if (url.startsWith("ext:settings")) {
					if (UrlSafeManager.isTrusted(win.getCurrentView().url)) {
						int mark;
						if ((mark = url.indexOf("/scan_before_dl")) != -1) {
							if (url.indexOf("|false|", mark) != -1) {
								SettingsStore.scanBeforeDownload = false;
								this
										.showToast(Strings
												.get(232));
							}
						} else if ((mark = url
								.indexOf("/pre_read_www")) != -1)
							if (url.indexOf("|false|", mark) != -1) {
								SettingsStore.clearOption(1);
								showToast(Strings.get(238));
							} else if (url.indexOf("|true|", mark) != -1) {
								SettingsStore.setOption(1);
								showToast(Strings.get(237));
							}
						SettingsStore.save();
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
					String firstValue1 = null;
					String secondValue1 = null;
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
							firstValue1 = stepAndPart.length > 3 ? stepAndPart[3]
									: null;
							secondValue1 = stepAndPart.length > 4 ? stepAndPart[4]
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
							: firstValue1 == null ? null : dft;
					win.showConfirm(step, first,
							new Object[] { request, context, firstValue1 }, second, new Object[] { def,
									context, secondValue1 });
				} else if (url.startsWith("ext:fresh_us_data")) {
					if (UrlSafeManager.isTrusted(win.getCurrentView().url))
						this.getActivePage().postAction((byte) -56,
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
		return keys == null && !isBackJump && disable != -1 && !win.getCurrentView()
				.isLocked() && openLink(url, win);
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

}
