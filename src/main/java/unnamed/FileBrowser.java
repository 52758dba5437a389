/*
 * Lists storage folders and files as selectable rows on a PageView and acts on the chosen row
 * according to the mode the page was built with. Mode 0 manages files (open, copy and paste,
 * rename, delete, show info), mode 1 picks the folder being viewed, and mode 2 picks a file for a
 * form field on the parent window. Listing starts in loadInBackground, which hands this page, the
 * view and the path to a BlinkThread job; browse then reads the directory and rebuilds the view.
 * Row commands read the focused row back through currentEntryBytes and entryAt, and build paths by
 * appending names to currentPath. Copy and rename keep their inputs in fields before numbered
 * BlinkThread jobs start, and leaving through saveAndExit stores the current folder in the static
 * rootPath.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileBrowser extends BasePage {
    /**
     * Soft key that submits the rename form; only the rename action (24) puts it on the keys.
     */
    private MenuItem renameCmd = null;
    /**
     * Soft key that steps back one page from the rename or info page and restores the browser's
     * own soft keys.
     */
    private MenuItem backCmd = null;
    /**
     * Holds a String[] {newName, origPath} taken from the rename form; applyRename reads it after
     * BlinkThread job 6 is started.
     */
    private Object pendingRename = null;
    /**
     * Full path of the file marked by copy (action 23); paste copies from here into the current
     * folder under copyName.
     */
    private String copyPath = null;
    private String copyName = null;
    /**
     * Shared by every instance: saveAndExit writes the folder being left here, and a new mode 0
     * browser on storage 0 starts from it.
     */
    public static String rootPath = "/";
    /**
     * 0 manages files, 1 picks a folder, 2 picks a file for a form; other values build no soft
     * keys or menu.
     */
    private byte mode = 0;
    /**
     * 0 browses general storage, 1 browses saved pages, where only folders and .uhtml files are
     * listed.
     */
    private byte storage = 0;
    /**
     * Root shortcut rows from buildRoots, each an Object[] {label, path, byte[] {kind, flags}},
     * shown only at the virtual root "/".
     */
    private Vector roots;
    /**
     * The folder being shown, with "/" meaning the virtual root list; paths built by openPath end
     * with '/', so names are appended to it directly.
     */
    private String currentPath;

    /**
     * The starting folder depends on mode and storage: mode 0 uses rootPath or the saved pages
     * folder, mode 1 the download or saved pages folder, mode 2 always the download folder.
     * Listing happens later, through reload or openPath.
     */
    public FileBrowser(BrowserScreen browser, BrowserWindow window, int mode, int storage) {
    super(browser, window);
    this.mode = (byte) mode;
    this.storage = (byte) storage;
    this.currentPath = "/";
    if (this.mode == 0) {
        if (this.storage == 0) {
            this.currentPath = rootPath;
        } else if (this.storage == 1) {
            this.currentPath = DownloadStore.savedPagesPath;
        }
        // The menu ids added below are the action codes handled by handleAction; the rename and
        // back keys are kept ready for the rename page.
        leftCommand = new MenuItem(Strings.get(313), (short) -1);
        rightCommand = new MenuItem(Strings.get(319), (short) -1);
        renameCmd = new MenuItem(Strings.get(318), (short) -1);
        backCmd = new MenuItem(Strings.get(314), (short) -1);
        this.commandMenu = new CommandMenu(-121);
        // Open (104) is offered only when the platform can open files or saved pages are shown,
        // the same test handleSelect makes before opening a file.
        if (Platform.canOpenFiles() || this.storage == 1) {
            this.commandMenu.add(Strings.get(462), 104);
        }
        this.commandMenu.add(Strings.get(463), 21);
        this.commandMenu.add(Strings.get(464), 23);
        this.commandMenu.add(Strings.get(466), 24);
        this.commandMenu.add(Strings.get(467), 25);
        this.commandMenu.add(Strings.get(465), 3);
        this.commandMenu.add(Strings.get(478), 101);
        setSoftKeys(leftCommand, rightCommand);
    } else if (this.mode == 1) {
        if (this.storage == 0) {
            this.currentPath = DownloadStore.downloadPath;
        } else if (this.storage == 1) {
            this.currentPath = DownloadStore.savedPagesPath;
        }
        leftCommand = new MenuItem(Strings.get(313), (short) -1);
        rightCommand = new MenuItem(Strings.get(319), (short) -1);
        buildMenu(1);
        setSoftKeys(leftCommand, rightCommand);
    } else if (this.mode == 2) {
        this.currentPath = DownloadStore.downloadPath;
        leftCommand = new MenuItem(Strings.get(313), (short) -1);
        rightCommand = new MenuItem(Strings.get(319), (short) -1);
        buildMenu(2);
        setSoftKeys(leftCommand, rightCommand);
    }
    // Root rows are built once per instance and reused each time the virtual root is listed.
    roots = buildRoots();
}

    public final void setSoftKeys(MenuItem left, MenuItem right)
    {
        // At the virtual root the left key, which opens the command menu, is hidden, so file
        // commands are only reachable inside a folder.
        if(this.isRoot()) {
            this.window.setCommands(null, right);
            return;
        }
        else {
            this.window.setCommands(left, right);
            return;
        }
    }


    public final void reload(PageView lastView)
    {
        // Re-lists the current folder into lastView, creating a view if none is given.
        loadInBackground(lastView, this.currentPath);
    }

    public final boolean isRoot() {
    // The virtual root; browse lists storage roots here instead of opening a directory.
    return "/".equals(this.currentPath);
}

    private void loadInBackground(PageView lastView, String url) {
    if (lastView == null) {
        lastView = PageView.create();
    }
    (new BlinkThread(20, new Object[] { this, lastView, url })).start();
    this.window.addPage(lastView);
}

    /**
     * Rebuilds view with the rows for aPath, falling back to the root list when the folder cannot
     * be read, and closing the browser when even the roots cannot be listed.
     */
    public final void browse(PageView view, String aPath) {
    ResourceLoader dir = null;
    String[] names = null;
    try {
        String path = aPath;
        // A folder that fails to open shows an alert; an open failure and an empty result both
        // fall back to the root list instead of leaving the page blank.
        if (!"/".equals(path)) {
            try {
                dir = ResourceLoader.open(path, Connector.READ_WRITE);
                if (dir != null) {
                    names = dir.list();
                }
            } catch (Exception e) {
                screen.showFailureAlert();
                path = "/";
            }
            if (names == null) {
                path = "/";
            }
        }
        if ("/".equals(path)) {
            // A null path with mode -1 gives a loader used only to list the storage roots.
            ResourceLoader rootLoader = ResourceLoader.open(null, -1);
            names = rootLoader != null ? rootLoader.listRoots() : null;
        }
        // Neither the folder nor the roots could be listed: platforms that do not hide security
        // errors get the message made of strings 73 and 492, others the generic failure alert, and
        // the browser closes.
        if (names == null) {
            if (!Platform.hidesSecurityErrors()) {
                screen.showAlert(new StringBuffer().append(Strings.get(73)).append(Strings.get(492)).toString());
            } else {
                screen.showFailureAlert();
            }
            saveAndExit();
            return;
        }
        // currentPath changes only after a listing was obtained, so a failed folder leaves the
        // user at "/" rather than on the broken path.
        this.currentPath = path;
        if (view == null) {
            view = PageView.create();
        }
        PageView.beginBuild();
        view.setUrl("ext:fls");
        view.clearOption(10);
        view.clearOption(9);
        view.clearOption(15);
        view.options |= 8;
        view.setLayoutMode(2);
        view.beginPage();
        view.clear();
        // Rows span the content width minus the left and right margins, and each row is one text
        // line plus 4 pixels tall.
        int width = BrowserScreen.contentWidth - (view.margin << 1);
        int h = ByteUtil.lineHeight(BrowserScreen.fontId) + 4;
        view.scrollY = 0;
        // Inside a folder the first row is ".." with kind 1 and flags 3; handleSelect and
        // drawEntry test Flags.isSet(flags, 2) to tell it from real folders.
        if (!isRoot()) {
            BrowserWindow.addCustomItem(view, 57, width, h, new Object[] { "...", "...", new byte[] { 1, 3 } });
        } else {
            // At the root the shortcut rows come first, with the listed storage roots below them.
            for (int j = 0; j < roots.size(); j++) {
                BrowserWindow.addCustomItem(view, 57, width, h, (Object[]) roots.elementAt(j));
            }
        }
        // saved pages: only folders and .uhtml files
        if (storage == 1) {
            for (int idx = 0; names != null && idx < names.length; idx++) {
                String s = names[idx];
                boolean isFile = !s.endsWith("/");
                if (isFile && !s.endsWith(".uhtml")) {
                    continue;
                }
                // A slash before the last character marks a nested path, which is skipped; a
                // single trailing slash marks a folder, so "docs/" becomes the folder row "docs"
                // while "a/b" is dropped.
                int slash = s.indexOf('/', 0);
                if (slash >= 0 && slash < s.length() - 1) {
                    continue;
                }
                if (!isFile) {
                    s = s.substring(0, s.length() - 1);
                }
                // Each row is {label, name, {kind, flags}}: files get kind 0 and flags 0, folders
                // kind 1 and flags 1.
                BrowserWindow.addCustomItem(view, 57, width, h, new Object[] { s, s, new byte[] { (byte) (isFile ? 0 : 1), (byte) (!isFile ? 1 : 0) } });
            }
        } else {
        // first pass lists folders, second pass files
        for (int pass = 0; pass < 2; ++pass) {
            for (int idx = 0; names != null && idx < names.length; idx++) {
                String s = names[idx];
                boolean isFile = !s.endsWith("/");
                // Pass 0 takes only folders and pass 1 only files, so folders sit above files
                // while each group keeps the listing's own order.
                if (isFile && pass == 0) continue;
                if (!isFile && pass == 1) continue;
                int slash = s.indexOf('/', 0);
                if (slash >= 0 && slash < s.length() - 1) {
                    continue;
                }
                if (!isFile) {
                    s = s.substring(0, s.length() - 1);
                }
                BrowserWindow.addCustomItem(view, 57, width, h, new Object[] { s, s, new byte[] { (byte) (isFile ? 0 : 1), (byte) (!isFile ? 1 : 0) } });
            }
        }
        }
        view.layout();
        view.endPage();
        view.resetPosition(true, -1);
        setSoftKeys(leftCommand, rightCommand);
        return;

    }
    catch (Exception e) {
        // Any failure while building closes the browser; an exception whose text contains
        // securityexception gets the access message instead of the generic failure alert.
        saveAndExit();
        if (e.toString().toLowerCase().indexOf("securityexception") != -1) {
            screen.showAlert(new StringBuffer().append(Strings.get(73)).append(Strings.get(492)).toString());
            return;
        }
        screen.showFailureAlert();
        return;
    }
    finally {
        // Runs on every outcome: bumps the view revision so it redraws, repaints, and closes the
        // directory loader.
        ++view.revision;
        this.window.repaintContent();
        IoUtil.close(dir);
    }
}

    public final void handleCommand(MenuItem cmd)
    {
        if(cmd == null) return;
        else if(cmd == leftCommand) {
            this.window.showCommandMenu();
            return;
        } else if(cmd == rightCommand) {
            // The right key first closes an open command menu; otherwise it moves up one folder,
            // or at the root saves the path and closes the browser.
            if(this.window.getCommandMenu() != null && this.window.getCommandMenu().isShown()) {
                this.window.closeMenu(this.window.getCommandMenu());
                this.window.repaintContent();
                return;
            }
            if(!isRoot()) {
                openPath(null);
                return;
            } else {
                this.saveAndExit();
                this.screen.repaint();
                return;
            }
        } else if(cmd == backCmd) {
            setSoftKeys(this.leftCommand, this.rightCommand);
            this.window.stepPage((byte) -1);
            return;
        } else if(cmd == renameCmd)
        {
            // The form values arrive as rows of names and values: row 0 must hold the text field
            // "n" and hidden field "h" added by action 24, row 1 the new name and the original
            // full path.
            PageView page = this.window.getActivePage();
            String[][] param = page.form.getValues();
            if(page.url.equals("ext:fls-rename")
               && param != null
               && param[0][0] != null
               && param[0][0].equals("n")
               && param[0][1] != null
               && param[0][1].equals("h")
               && param[1][0] != null
               && param[1][1] != null) {
                String newName = param[1][0];
                String origPath = param[1][1];
                Object params = new String[] {
                    newName, origPath
                };
                // The request is parked where applyRename reads it before job 6 starts.
                this.pendingRename = params;
                (new BlinkThread(6, this)).start();
            }
            return;
        } else if(cmd != null && this.window != null) {
            // Any other command is passed on to the window.
            this.window.onCommand(cmd);
            return;
        }
    }


    public final void onCommand(MenuItem cmd)
    {
        handleCommand(cmd);
    }

    public final void saveAndExit()
    {
        // Remembered for the next mode 0 browser on storage 0; the mode 1 branch in handleAction
        // updates its own stored folder after this call.
        rootPath = this.currentPath;
        this.window.destroy();
    }

    public boolean hasSelection()
    {
        PageView view = this.window.getActivePage();
        // A row counts as selected only when the active view has a focus node and a focus index
        // other than -1.
        if(view.focusNode == null || view.focusIndex == -1) {
            return false;
        }
        return true;
    }

    /** Open, rename and info (menu items 0, 24, 25, 102) need a selected row that is not "..". */
    public final boolean canOpen()
    {
        // isWritable rejects rows with flag 2 set, which among the rows built here is only ".."
        // (flags 3).
        return hasSelection() && isWritable();
    }

    private String selectedFullPath()
    {
        StringBuffer sb = new StringBuffer();
        // The row label is appended to currentPath, so "a.txt" in "/E:/docs/" gives
        // "/E:/docs/a.txt".
        sb.append(this.currentPath).append(selectedName());
        return sb.toString();
    }

    private String selectedName()
    {
        // Looks up the focused row's Object[] and returns its label, element 0.
        byte[] entry = currentEntryBytes();
        Object[] row = (Object[]) entryAt(entry);
        return (String) row[0];
    }

    public final void handleAction(byte action, Object data) {
    // The extra data is ignored; every action goes through the one-argument form.
    handleAction(action);
}

    public final void handleAction(byte action) {
    switch (action) {
        // Action 1 behaves like pressing the select key (8).
        case 1:
            onKey(8, new int[1]);
            break;
        case 100:
            // In mode 1 the folder being shown goes to the parent window, the browser closes, and
            // that folder becomes the new download or saved pages folder.
            if (mode == 1) {
                window.parent.setSelectedPath(currentPath);
                saveAndExit();
                if (storage == 0) {
                    DownloadStore.downloadPath = currentPath;
                } else if (storage == 1) {
                    DownloadStore.savedPagesPath = currentPath;
                }
            }
            screen.repaint();
            break;
        case 101:
            saveAndExit();
            screen.repaint();
            break;
        case 103:
            if (screen != null) {
                // The second item of the mode 2 menu: clears the browser's text before closing.
                screen.getBrowser().setText("");
            }
            saveAndExit();
            break;
        case 102:
            // Picking a file needs a selected row that passes both isWritable and canDelete, which
            // excludes folder, root and ".." rows (flags 1 and 3).
            if (!hasSelection() || !isWritable() || !canDelete()) {
                return;
            }
            if (mode == 2) {
                if (screen == null) {
                    saveAndExit();
                } else {
                    PageView p = window.parent.getActivePage();
                    String accept = p.getAccept();
                    int maxSize = p.getMaxSize();
                    String path = selectedFullPath();
                    // A max size of -1 means no limit; fileSize returns -1 when the size cannot be
                    // read, so such a file passes this check. With maxSize 1024, a 2048-byte file
                    // shows message 141 with the formatted limit.
                    if (maxSize != -1 && maxSize < fileSize(path)) {
                        window.showMessage(new String[] {
                            StringUtil.format(Strings.get(141), ByteUtil.formatSize((long) maxSize))
                        });
                    } else if (StringUtil.hasText(accept) && StringUtil.indexOf(accept, ResourceLoader.getExtension(path).substring(1), 0) == -1) {
                        window.showMessage(new String[] { Strings.get(142) });
                    } else {
                        // The chosen path is written into the parent page's file field, and its
                        // folder becomes the next download folder.
                        p.setFileValue(path.toCharArray());
                        DownloadStore.downloadPath = currentPath;
                        saveAndExit();
                    }
                }
            }
            if (screen != null) {
                screen.repaint();
            }
            break;
        case 25:
            if (!hasSelection() || !isWritable()) {
                return;
            }
            // Builds the info page for the selected row; backCmd on the right key returns here.
            showFileInfo(PageView.create(), currentPath, selectedName(), backCmd);
            break;
        case 24:
        {
            if (!hasSelection() || !isWritable()) {
                return;
            }
            String fullPath = selectedFullPath();
            BrowserWindow browserWindow = window;
            PageView page = PageView.create();
            String name = selectedName();
            try {
                // handleCommand checks for this URL before accepting the rename form.
                page.setUrl(new StringBuffer().append("ext:fls").append("-rename").toString());
                PageView.beginBuild();
                page.beginPage();
                page.clear();
                page.setTitle(Strings.get(466));
                page.appendText(fullPath);
                page.lineBreak();
                // Field "n" is prefilled with the current name; hidden field "h" carries the full
                // original path, so the rename no longer depends on which row has focus.
                page.addTextField(0, "n", name, BrowserScreen.fontId, 4, 512, 2, 1);
                page.addHidden(ByteUtil.toBytes("h"), null, ByteUtil.toBytes(fullPath), 0);
                page.resetPosition(true, -1);
                page.endSection();
                page.endPage();
                browserWindow.addPage(page);
                // Submit and back replace the browser's soft keys until backCmd restores them.
                browserWindow.setCommands(renameCmd, backCmd);
            } catch (Exception e) {
                return;
            } finally {
                browserWindow.repaintContent();
            }
            break;
        }
        case 23:
        {
            // Copying is allowed only when flag 1 is clear, so files (flags 0) can be copied but
            // folders and roots (flags 1) cannot.
            int flags = currentFlags();
            boolean canCopy = false;
            if (flags == -1) {
                canCopy = false;
            }
            if (!Flags.isSet(flags, 1)) {
                canCopy = true;
            }
            if (canCopy) {
                // Both values stay until another copy replaces them, so one copy can be pasted
                // into several folders.
                copyPath = selectedFullPath();
                copyName = selectedName();
                screen.showAlert(Strings.get(475));
            } else {
                screen.showFailureAlert();
            }
            break;
        }
        case 21:
            if (!hasSelection() || !isWritable()) {
                return;
            }
            // Asks for confirmation through the window with menu id -121 and this action; when
            // showConfirm returns false, BlinkThread job 7 starts directly.
            if (!window.showConfirm((byte) -121, action, null)) {
                (new BlinkThread(7, this)).start();
            }
            break;
        case 3:
            // Paste needs a prior copy; job 5 does the work on a separate thread.
            if (!hasPendingName()) {
                screen.showAlert(Strings.get(476));
                return;
            }
            (new BlinkThread(5, this)).start();
            break;
        case 104:
            // Same as pressing select on the row.
            handleSelect();
            break;
        }
}

    public final void finishCopy()
    {
        // Either way the current folder is reloaded first, so a new file shows up, and then the
        // result alert is shown.
        if(copySelected()) {
            openPath("");
            screen.showAlert(Strings.get(481));
            return;
        } else {
            openPath("");
            screen.showFailureAlert();
            return;
        }
    }

    public final boolean hasPendingName() {
        // True once a copy has stored a non-empty file name.
        if(copyName != null && copyName.length() > 0)
            return true;
        else
            return false;
    }

    private final boolean copySelected()
    {
        // Nothing to paste, or the virtual root is shown, where no real folder is open.
        if(copyName == null || copyName.length() == 0)
            return false;
        if(isRoot())
            return false;
        // Pasting a file onto itself would empty it.
        if((this.currentPath + copyName).equals(copyPath))
            return false;
        InputStream streamIn = null;
        OutputStream streamOut = null;
        ResourceLoader destResource = null;
        ResourceLoader srcResource = null;
        try {
            // The target is currentPath plus the copied name, so a pasted file keeps its original
            // name; the file is created if missing.
            destResource = ResourceLoader.open(this.currentPath + copyName, Connector.READ_WRITE);
            srcResource = ResourceLoader.open(copyPath, Connector.READ_WRITE);
            if(!destResource.exists())
                destResource.create();
            streamIn = srcResource.openInputStream();
            streamOut = destResource.openOutputStream();
            // Copies in 1024-byte chunks until read returns 0 or -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len = 0;
            while((len = streamIn.read(buffer, 0, buffer.length)) > 0)
                streamOut.write(buffer, 0, len);
            // Streams are closed before reporting success; the finally block closes everything
            // again for the failure path.
            streamIn.close();
            streamOut.close();
            return true;
        } catch(Exception exception) {
            return false;
        } finally {
            IoUtil.close(streamIn);
            IoUtil.close(streamOut);
            IoUtil.close(srcResource);
            IoUtil.close(destResource);
        }
    }

    /**
     * Builds a page listing the name, folder, size, modification time and read, write and hidden
     * states of the entry path plus name.
     */
    public static final void showFileInfo(PageView page, String path, String name, MenuItem applyCommand)
    {
        // Being static, it works on the active window of the BrowserScreen instance rather than on
        // a browser's own window.
        BrowserWindow activeWindow = BrowserScreen.getInstance().getActivePage();
        TextStyle textStyle = null;
        PageView.beginBuild();
        ResourceLoader resourceLoader = null;
        // Path and name are joined without a separator, so path must end with '/', as currentPath
        // does.
        String fullPath = (new StringBuffer()).append(path).append(name).toString();
        try {
            page.setUrl((new StringBuffer()).append("ext:fls").append("-attribute").toString());
            page.beginPage();
            page.clear();
            page.setTitle(Strings.get(467));
            textStyle = new TextStyle();
            textStyle.set(0, 1602765, (byte) 17);
            page.setStyle(textStyle);
            page.beginLabel();
            page.appendText(StringUtil.format(Strings.get(474), ":"));
            page.endSection();
            page.appendText(name);
            page.lineBreak();
            page.setStyle(textStyle);
            page.beginLabel();
            page.appendText(StringUtil.format(Strings.get(468), ":"));
            page.endSection();
            page.appendText(path);
            page.lineBreak();
            // The resource is opened only after the name and folder lines are written; if opening
            // fails, the catch returns and the page is never added to the window.
            resourceLoader = ResourceLoader.open(fullPath, Connector.READ_WRITE);
            // Size is shown only for files, formatted by ByteUtil.formatSize.
            if(!resourceLoader.isDirectory()) {
                textStyle = new TextStyle();
                textStyle.set(0, 6535423, (byte) 17);
                page.setStyle(textStyle);
                page.beginLabel();
                page.appendText(StringUtil.format(Strings.get(469), ":"));
                page.endSection();
                page.appendText(ByteUtil.formatSize(resourceLoader.fileSize()));
            }
            textStyle = new TextStyle();
            textStyle.set(42, 100000, (byte) 1);
            page.setStyle(textStyle);
            page.beginRow();
            page.appendText(StringUtil.format(Strings.get(470), ":"));
            page.appendText(TimeFormat.format(-1, resourceLoader.lastModified()));
            page.setStyle(textStyle);
            page.beginRow();
            page.appendText(StringUtil.format(Strings.get(471), ":"));
            // Each attribute line shows string 133 when its test is true and 134 when false.
            page.appendText(resourceLoader.canRead() ? Strings.get(133) : Strings.get(134));
            page.lineBreak();
            page.appendText(StringUtil.format(Strings.get(472), ":"));
            page.appendText(resourceLoader.canWrite() ? Strings.get(133) : Strings.get(134));
            page.lineBreak();
            page.appendText(StringUtil.format(Strings.get(473), ":"));
            page.appendText(resourceLoader.isHidden() ? Strings.get(133) : Strings.get(134));
            page.lineBreak();
            page.endSection();
            page.endPage();
            activeWindow.addPage(page);
            // Only the right soft key is set, to the command the caller passed in.
            activeWindow.setCommands(null, applyCommand);
            return;
        } catch(Exception exception) {
            return;
        } finally {
            // The loader is closed and the window repainted whether or not the page was built.
            IoUtil.close(resourceLoader);
            activeWindow.repaintContent();
        }
    }

    public final void applyRename() {
    // pendingRename must have been set by the rename command in handleCommand.
    Object param = (String[]) pendingRename;
    String newName= ((String[]) param)[0];
    if (renameFile(((String[]) param)[1], newName)) {
        // The registry receives the old full path and the new bare name, not a new full path.
        // The registry (the download list) exists once the download manager has been set up.
        if (DownloadStore.registry != null) {
            DownloadStore.registry.rename(((String[]) param)[1], ((String[]) param)[0]);
        }
        // The folder is reloaded on success and on failure, so the list matches the storage.
        openPath("");
        screen.showSuccessAlert();
    } else {
        openPath("");
        screen.showFailureAlert();
    }
}

    public static boolean renameFile(String origPath, String newName) {
    ResourceLoader resLoader = null;
    try {
        // Returns false when either argument is null or has no text, or when opening or renaming
        // throws.
        if (StringUtil.hasText(origPath) && StringUtil.hasText(newName)) {
            // Names longer than 200 characters are cut, so a 250-character name keeps its first
            // 200.
            if (newName.length() > 200) {
                newName = newName.substring(0, 200);
            }
            resLoader = ResourceLoader.open(origPath, Connector.READ_WRITE);
            resLoader.rename(newName);
            return true;
        }
    } catch (Exception e) {
        return false;
    } finally {
        IoUtil.close(resLoader);
    }
    return false;
}

    public final void deleteSelected()
    {
        // The path is taken before deletion so the registry entry can be removed under the same
        // key.
        String selPath = selectedFullPath();
        if(deleteFile(selectedFullPath())) {
            if (DownloadStore.registry != null) {
                DownloadStore.registry.remove(selPath);
            }
            // The folder is reloaded before the alert, so the deleted row disappears.
            openPath("");
            screen.showSuccessAlert();
            return;
        } else {
            this.openPath("");
            screen.showFailureAlert();
            return;
        }
    }

    public static boolean deleteFile(String path)
    {
        ResourceLoader resources = null;
        try {
            // Any exception while opening or deleting gives false.
            resources = ResourceLoader.open(path, Connector.READ_WRITE);
            resources.delete();
            return true;
        } catch(Exception exception) {
            return false;
        } finally {
            IoUtil.close(resources);
        }
    }

    public final void handleKey(int keyCode, int[] pos) {
    // Same handling as onKey.
    onKey(keyCode, pos);
}

    public final void onKey(int keyCode, int[] pos) {
    // An open command menu, then an open popup menu, takes the key before the list does.
    if (window.getCommandMenu() != null && window.getCommandMenu().isShown()) {
        window.handleMenuKey(window.getCommandMenu(), keyCode);
    } else if (window.getPopupMenu() != null && window.getPopupMenu().isShown()) {
        window.handleMenuKey(window.getPopupMenu(), keyCode);
    } else {
        switch (keyCode) {
            case -2035:
            case 8:
                // Select keys open the focused row; when handleSelect returns false the key goes
                // to the window as a normal event.
                if (!handleSelect()) {
                    break;
                }
                return;
            // -6 and -7 act as the left and right soft keys through handleCommand.
            case -6:
                handleCommand(window.getLeftCommand());
                return;
            case -7:
                handleCommand(window.getRightCommand());
                return;
            // Key -8 starts delete (action 21) directly.
            case -8:
                handleAction((byte) 21);
                screen.repaint();
                return;
        }
        // Keys not handled here, such as navigation, go to the window.
        window.dispatchEventWithResult(keyCode, pos);
    }
}

    public final boolean isWritable()
    {
        // Rejects rows with flag 2 set; among the rows built here that is only ".." (flags 3).
        int flags = currentFlags();
        if(flags == -1)
            return false;
        return !Flags.isSet(flags, 2);
    }

    public final boolean canDelete()
    {
        // Folders and roots (flags 1) cannot be deleted; files (flags 0) can.
        int flags = currentFlags();
        if(flags == -1)
            return false;
        else
            return !Flags.isSet(flags, 1);
    }

    private final int currentFlags()
    {
        // Returns the flags byte, element 1 of the focused row's byte pair.
        byte[] cntr = currentEntryBytes();
        Object[] entry = (Object[]) entryAt(cntr);
        byte[] flags = (byte[]) entry[2];
        return flags[1];
    }

    private byte[] currentEntryBytes()
    {
        PageView view = window.getActivePage();
        LayoutNode node = view.focusNode;
        int id = view.focusIndex;
        // Returns null when nothing usable is focused: no node, an index outside the node's
        // children, or a child the view marks unselectable.
        if(node == null || id < 0 || id >= node.childCount || !view.isSelectable(node, id))
            return null;
        byte[] data = null;
        if(node != null && id != -1) {
            // A child is either the raw item bytes or a nested LayoutNode whose data holds them.
            if(node.children[id] instanceof byte[]) {
                data =(byte[]) node.children[id];
            } else {
                data = ((LayoutNode)node.children[id]).data;
            }
        }
        return data;
    }

    private Object entryAt(byte[] data) {
    PageView view = window.getActivePage();
    // The row's index in the view's items vector is read from its layout bytes at offset 0, using
    // BrowserWindow.DEFAULT_ID.
    int id = LayoutNode.readOffset(data, BrowserWindow.DEFAULT_ID, 0);
    return view.items.elementAt(id);
}

    private boolean handleSelect() {
    byte[] data = currentEntryBytes();
    // With nothing focused the key counts as handled and is consumed; a focused item of a type
    // other than 57 is left to the window.
    if (data == null) {
        return true;
    } else if (data[0] != 57) {
        return false;
    }
    Object fsEntry = entryAt(data);
    byte[] kindFlags = (byte[]) ((Object[]) fsEntry)[2];
    // A folder row with flag 2 (the ".." row) goes up; any other folder opens by element 1, its
    // name or root path.
    if (kindFlags[0] == 1) {
        openPath(Flags.isSet(kindFlags[1], 2) ? null : (String) ((Object[]) fsEntry)[1]);
    } else if (kindFlags[0] == 0) {
        // Selecting a file picks its folder in mode 1 (action 100) and picks the file in mode 2
        // (action 102); in mode 0 it opens the file through a new DownloadStore when the platform
        // can open files or saved pages are shown.
        if (mode == 1) {
            handleAction((byte) 100);
        } else if (mode == 2) {
            handleAction((byte) 102);
        } else if (mode == 0 && (Platform.canOpenFiles() || storage == 1)) {
            DownloadStore downloadStore = new DownloadStore(screen);
            downloadStore.open(selectedFullPath(), this);
        }
    }
    // Returns true whenever a type-57 row was focused, even if nothing was done for it.
    return true;
}

    private void openPath(String label) {
    // null means the parent, a name means a child, and "" reloads: with currentPath "/E:/docs/",
    // label "old" gives "/E:/docs/old/" and "" gives "/E:/docs/" again.
    StringBuffer buffers = new StringBuffer(30);
    if (label == null) {
        // At the root there is no parent, so nothing is loaded.
        if (isRoot()) {
            return;
        }
        buffers.append(parentPath(currentPath));
    } else {
        buffers.append(currentPath).append(label);
        // Root shortcut paths already end with '/', so no second slash is added for them.
        if (!"".equals(label) && !label.endsWith("/")) {
            buffers.append('/');
        }
    }
    loadInBackground(null, buffers.toString());
}

    private static String parentPath(String path) {
    String parent = path;
    // counts slashes from the end; at the second one i becomes its index
    int i = 0;
    for (int j = path.length() - 1; j >= 0; j--) {
        if (path.charAt(j) != '/') {
            continue;
        }
        if (i == 1) {
            i = j;
            break;
        }
        i++;
    }
    // For "/a/b/" the last slash is at 4 and the one before it at 2, giving "/a/"; "/a/" gives
    // "/".
    if (i >= 0) {
        parent = parent.substring(0, i + 1);
    }
    return parent;
}

    public static boolean drawEntry(Graphics2 graphics, PageView page, int[] ints, Object fsEntry) {
    int x = ints[0];
    // Text and icon are placed 2 pixels below the cell top.
    int y = ints[1] + 2;
    int width = ints[2];
    int cellHeight = ints[3];
    // Centres a 15-pixel icon in the cell. With cellHeight 19, the icon sits 2 pixels below y.
    int iconY = y + (cellHeight - 15 >> 1);
    String label = (String) ((Object[]) fsEntry)[0];
    byte[] kindFlags = (byte[]) ((Object[]) fsEntry)[2];
    Image image = null;
    // Image 27 marks a folder row with flag 2 (".."), 26 other folders and roots, and 28 files.
    if (kindFlags[0] == 1) {
        image = Flags.isSet(kindFlags[1], 2) ? Strings.image(27) : Strings.image(26);
    } else if (kindFlags[0] == 0) {
        image = Strings.image(28);
    }
    if (image != null) {
        graphics.drawImage(image, BrowserScreen.getInstance().getPlaceholderImage(), x, iconY, Graphics.TOP | Graphics.LEFT);
    }
    graphics.setStyle(SettingsStore.themeColors[250]);
    graphics.setColor(page.textColor);
    // The label starts 15 pixels right of x, past the 13-pixel icon area and a 2-pixel gap, and is
    // cut with "..." to fit the width minus 15.
    graphics.drawText(label, x + 13 + 2, y, width - 13 - 2, cellHeight, 1, 2, "...", true, 0);
    return true;
}

    private final void buildMenu(int mode)
    {
        // A new menu replaces any earlier one: mode 1 gets choose-folder and exit, mode 2 gets
        // pick-file, clear and exit, and for other values the menu stays empty.
        this.commandMenu = new CommandMenu(-121);
        if(mode == 1) {
            this.commandMenu.add(Strings.get(477), 100);
            this.commandMenu.add(Strings.get(478), 101);
            return;
        } else if(mode == 2) {
            this.commandMenu.add(Strings.get(479), 102);
            this.commandMenu.add(Strings.get(504), 103);
            this.commandMenu.add(Strings.get(478), 101);
            return;
        }
    }

    private static Vector buildRoots()
    {
        // Five fixed shortcut slots: graphics, music, tones, photos and videos.
        Vector vector = new Vector(5);
        String[] names = new String[5];
        String[] paths = new String[5];
        if(Platform.hasFileConnDirs()) {
            names[0] = ByteUtil.getProperty("fileconn.dir.graphics.name");
            paths[0] = ByteUtil.getProperty("fileconn.dir.graphics");
            names[1] = ByteUtil.getProperty("fileconn.dir.music.name");
            paths[1] = ByteUtil.getProperty("fileconn.dir.music");
            names[2] = ByteUtil.getProperty("fileconn.dir.tones.name");
            paths[2] = ByteUtil.getProperty("fileconn.dir.tones");
            names[3] = ByteUtil.getProperty("fileconn.dir.photos.name");
            paths[3] = ByteUtil.getProperty("fileconn.dir.photos");
            names[4] = ByteUtil.getProperty("fileconn.dir.videos.name");
            paths[4] = ByteUtil.getProperty("fileconn.dir.videos");
            String prefix = "file://";
            try {
                int[] ids = {
                    499, 500, 501, 502, 503
                };
                for (int id = 0; id < names.length; id++) {
                    names[id] = baseName(names[id]);
                    // Each property name is cut to its last path segment; a missing one, or one
                    // whose first character is at most U+0100, is replaced by the local string for
                    // that slot (499 to 503).
                    if (names[id] == null || names[id] != null && names[id].charAt(0) <= '\u0100') {
                        names[id] = Strings.get(ids[id]);
                    }
                }

                int prefixLength = prefix.length();
                for (int i = 0; i < paths.length; i++) {
                    if (paths[i] != null && paths[i].startsWith(prefix)) {
                        paths[i] = paths[i].substring(prefixLength + 1);
                    }
                }
            } catch (Exception e) {}
        } else {
            // Without these properties, NAND storage platforms get three fixed folders and other
            // platforms get no shortcuts.
            if (Platform.usesNandStorage()) {
                names[0] = Strings.get(499);
                paths[0] = "Nand/picture/";
                names[1] = Strings.get(500);
                paths[1] = "Nand/music/";
                names[2] = Strings.get(503);
                paths[2] = "Nand/video/";
            }
        }
        // Slots without a path are dropped; each kept slot becomes a folder row with flags 1.
        for (int i = 0; i < names.length; i++) {
            if (paths[i] != null) {
                vector.addElement(new Object[] {
                    names[i], paths[i], new byte[] {
                        1, 1
                    }
                });
            }
        }
        return vector;
    }

    private static String baseName(String path) {
    // Null or one-character strings are returned unchanged; "/x/Pictures/" loses its trailing
    // slash and returns "Pictures".
    if (path != null && path.length() > 1) {
        try {
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            int i = path.lastIndexOf(47);
            if (i >= 0 && i < path.length()) {
                path = path.substring(i + 1);
            }
        } catch (Exception ex) {}
        return path;
    }
    return path;
}

    private static long fileSize(String path) {
    ResourceLoader loader = null;
    try {
        // Returns the size reported by the loader, or -1 when the file cannot be opened or
        // measured.
        return (loader = ResourceLoader.open(path, Connector.READ_WRITE)).fileSize();
    } catch (Exception ex) {
    } finally {
        IoUtil.close(loader);
    }
    return -1L;
}
}
