/*
 * Keeps a tree of bookmarks and folders in one static flat list, where each entry points to its
 * parent folder by id, and shows one folder at a time as a list page with add, edit, delete,
 * reorder and move forms. Key presses and soft key commands arrive through handleKeyCommand and
 * onCommand, which route to dispatchAction. Those actions change entries, save the whole list
 * through persistEntries, and redraw the current folder through openFolder and drawPage. Mode 4
 * draws into a shared page in the active window, while other modes build new pages in their own
 * window and close it when done. Focus across redraws is carried by rememberFocus through
 * focusHash, pendingFocus and actionState. Static helpers read and write the saved list and turn
 * it into and back from a text form for export and import.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BookmarkPage extends BasePage {
   /**
    * Left soft key on the add, edit and move forms; when it is chosen, onCommand submits the shown
    * form according to its tag.
    */
   private MenuItem addItem = null;
   /**
    * Right soft key on those forms; it returns to the current folder, or ends editing in mode 2.
    */
   private MenuItem backItem = null;
   /**
    * Left soft key only in mode 2, where it opens the selected entry instead of an options menu.
    */
   private MenuItem catalogItem = null;
   /**
    * Set by saveEntries; finishEdit refreshes the favourites panel only when it is true.
    */
   private boolean needsSave = false;
   // index 0 is a placeholder entry used for the ".." row
   public static Vector entries;
   /**
    * Last id handed out; new entries take ++nextId, so a new id is one above the largest id loaded
    * or imported.
    */
   public static short nextId;
   /**
    * 4 draws into the shared page of the active window, 2 uses catalogItem on the left, and other
    * values use rootItem with the options menu.
    */
   private int mode;
   /**
    * Per-entry menu opened by openContextMenu in mode 4; its item codes are handled by
    * dispatchAction.
    */
   private CommandMenu contextMenu;
   /**
    * Focus state for the next draw: 0 or -1 lets drawPage restore the remembered focus, 1 holds it
    * back until a later action sets 0 or -1.
    */
   private byte actionState;
   /**
    * Static, so the list is read from storage by the first init of any instance and not again per
    * instance.
    */
   public static boolean listed;
   /**
    * Lets openIfBookmark take over a matching page only once.
    */
   private static boolean firstUse;
   /**
    * Text gathered by loadFromString across calls and consumed by commitPendingData.
    */
   private static StringBuffer pendingData;
   /**
    * Left soft key that opens the options menu.
    */
   private MenuItem rootItem;
   private MenuItem upItem;
   // id of the folder shown, -1 at the top level
   private short parentId = -1;
   /**
    * Slash-separated folder titles from the top level down, shown in the title when inside a
    * folder.
    */
   private String path;
   // hashCode of the entry to focus on the next draw, -1 for none
   private int focusHash = -1;
   // page cursor to restore on the next draw, null for none
   private int[] pendingFocus = null;

   /**
    * Uses mode 2, the layout with catalogItem on the left.
    */
   public BookmarkPage(BrowserScreen screen, BrowserWindow window) {
      this(screen, window, 2);
   }

   public BookmarkPage(BrowserScreen screen, BrowserWindow window, int mode) {
      super(screen, window);
      this.mode = 0;
      this.contextMenu = null;
      this.actionState = 0;
      this.mode = mode;
      this.rootItem = new MenuItem(Strings.text(4), (short)-1);
      this.upItem = new MenuItem(Strings.text(5), (short)-1);
      this.addItem = new MenuItem(Strings.text(19), (short)-1);
      this.backItem = new MenuItem(Strings.text(5), (short)-1);
      // Mode 4 passes a null right command, which setCommands replaces with the screen's link
      // command. Mode 2 builds no options menu, so rootItem is not used there.
      if (mode == 4) {
         this.buildCommandMenu();
         this.setCommands(this.rootItem, (MenuItem)null);
      } else if (mode != 2) {
         this.buildCommandMenu();
         this.setCommands(this.rootItem, this.upItem);
      } else {
         this.catalogItem = new MenuItem(Strings.text(22), (short)-1);
         this.setCommands(this.catalogItem, this.upItem);
      }

      // The context menu is built for every mode but opened only in mode 4; codes 6, 11 to 14 and
      // -35 are handled in dispatchAction.
      this.contextMenu = new CommandMenu(-120);
      this.contextMenu.add(Strings.text(28), 6);
      this.contextMenu.add(Strings.text(9), 11);
      this.contextMenu.add(Strings.text(13), 12);
      this.contextMenu.add(Strings.text(10), 13);
      this.contextMenu.add(Strings.text(11), 14);
      this.contextMenu.add(Strings.text(32), -35);
   }

   private final boolean isBookmarkMode() {
      return this.mode == 4;
   }

   /**
    * In mode 4 the commands go to the active window: the screen's primary command is passed raw,
    * and rootItem with no right command or with the link command gets the link command on the
    * right. Other modes pass them to their own window and do nothing when it is null.
    */
   public final void setCommands(MenuItem left, MenuItem right) {
      if (this.isBookmarkMode()) {
         if (left == this.screen.cmdPrimary) {
            this.currentWindow().setRawCommands(left, right);
            return;
         }

         if (left == this.rootItem && (right == null || right == this.screen.cmdLink)) {
            right = this.screen.cmdLink;
         }

         super.setCommands(left, right);
         this.currentWindow().refreshBar();
      } else if (this.window != null) {
         this.window.setCommands(left, right);
      }

   }

   /**
    * Mode 4 has no window of its own, so it uses the screen's active page; currentPage, newPage
    * and showPage follow the same split.
    */
   private final BrowserWindow currentWindow() {
      return this.isBookmarkMode() ? this.screen.getActivePage() : this.window;
   }

   private PageView currentPage() {
      return this.isBookmarkMode() ? this.page : this.currentWindow().getActivePage();
   }

   /**
    * Mode 4 reuses the one shared page and counts the extra user in refCount; other modes create a
    * fresh page that showPage then adds to the window.
    */
   private PageView newPage() {
      if (this.isBookmarkMode()) {
         ++this.page.refCount;
         return this.page;
      } else {
         return PageView.createPage();
      }
   }

   private void showPage(PageView view) {
      if (!this.isBookmarkMode()) {
         this.window.addPage(view);
      }

   }

   /**
    * Only for mode 4: clears the shared page and sets its bounds and size from the screen metrics
    * before new content is written. setSize reads page.height, so it must come after setBounds.
    */
   private final void resetSharedPage() {
      if (this.isBookmarkMode() && this.page != null) {
         this.page.setDirty(true);
         this.page.clearContent();
         this.page.paintFlags |= 6;
         this.page.setLayoutMode(9);
         this.page.setBounds(BrowserScreen.loadFlags, BrowserScreen.screenWidth, BrowserScreen.clipHeight - BrowserScreen.loadFlags - BrowserScreen.dirtyFlags);
         this.page.setSize(BrowserScreen.contentWidth, BrowserScreen.clipHeight - this.page.height);
         this.page.refresh();
      }
   }

   /**
    * For delete (12) the selection is not read, leaving the focusHash the caller chose. For the
    * other listed list actions the selected entry's hash and the page cursor are stored, with
    * actionState 1 for edit, add, open and move to folder (11, 21, 22, 1, 15) and 0 for reorder
    * and delete. Soft key codes -7, -6 and -1 only set actionState to -1; any other code changes
    * nothing.
    */
   private void rememberFocus(int action) {
      Bookmark selected = null;
      if (action != 12) {
         selected = this.selectedEntry();
      }

      if (action != 11 && action != 21 && action != 22 && action != 1 && action != 13 && action != 14 && action != 12 && action != 15 && action != 2 && action != 3) {
         if (action == -7 || action == -6 || action == -1) {
            this.actionState = -1;
         }

      } else {
         if (action == 11 || action == 21 || action == 22 || action == 1 || action == 53 || action == 15) {
            this.actionState = 1;
         } else {
            this.actionState = 0;
         }

         if (selected != null) {
            this.focusHash = selected.hashCode();
         }

         this.pendingFocus = this.page.cursor;
      }
   }

   /**
    * Closes the separate window; in mode 4 the list lives in the shared page, so nothing is
    * closed.
    */
   private final void closeWindow() {
      if (!this.isBookmarkMode()) {
         this.window.destroy();
      }

   }

   /**
    * Draws the top-level folder into the given page.
    */
   public final void openRoot(PageView view) {
      this.submitForm(view, "/", (short)-1);
   }

   /**
    * Reads entries from storage the first time any instance calls it; later calls keep the
    * in-memory list.
    */
   public final synchronized void init() {
      if (!listed) {
         this.parentId = -1;
         loadEntries();
         listed = true;
      }

   }

   /**
    * Writes the current folder's rows into the page: the ".." row when inside a folder, then each
    * child in list order, then at the top level a history link and a button. Focus is then placed
    * from focusHash, pendingFocus or a default. When the page attrs lack flag 32 the rows are
    * wrapped in a form, and the selection is applied to that form at the end.
    */
   public final void drawPage(PageView view) {
      view.layoutFlags |= 5;
      boolean ownForm = !Flags.isSet(view.attrs, 32);
      BrowserScreen.getInstance().getMenu();
      if (ownForm) {
         view.beginForm();
      }

      int count = entries.size();
      int row = 0;
      // The ".." row reuses the placeholder at index 0: its id becomes the parent of the shown
      // folder, so openSelected, which sees bit 1 set in flags 3, opens that id and goes up one
      // level. It takes row 0, so the first child becomes row 1.
      if (this.parentId != -1) {
         Bookmark upEntry;
         (upEntry = (Bookmark)entries.elementAt(0)).id = findEntry(this.parentId).parentId;
         upEntry.parentId = this.parentId;
         upEntry.flags = 3;
         ++row;
         UrlSafeManager.addCountEntry(view, 0, 0);
      }

      // The selection starts at the list root; the restore and default blocks below then choose
      // the row.
      view.selection = view.root;

      // Starts at 1 to skip the placeholder. The row number continues after the ".." row when
      // one was added.
      for(int index = 1; index < count; ++index) {
         Bookmark entry;
         int hash = (entry = (Bookmark)entries.elementAt(index)).hashCode();
         if (entry.parentId == this.parentId) {
            // row counts only the rows shown, and paintEntry colours rows by whether it is even or
            // odd.
            UrlSafeManager.addCountEntry(view, index, row++);
            // Restores focus to the entry recorded by rememberFocus. This only happens when the last
            // action left actionState at 0 or -1. The newest row is childCount - 1.
            if (this.focusHash == hash && (this.actionState == -1 || this.actionState == 0)) {
               view.selection = view.root;
               view.selectionIndex = view.root.childCount - 1;
               this.focusHash = -1;
            }
         }
      }

      // The history link and the extra button appear only at the top level.
      if (this.parentId == -1) {
         Image icon;
         if ((icon = Strings.image(76)) != null) {
            view.addIcon(ByteUtil.iconBytes("ext:li:76"), (Image)null, (Image)null, icon.getWidth(), icon.getHeight(), 3);
         }

         view.addLink("ext:lp:lp_history");
         view.addText(Strings.text(44));
         view.endLink();
         view.newLine();
      }

      TextStyle style;
      if (this.parentId == -1) {
         (style = new TextStyle()).setBox(38, 300, (byte)3);
         style.setBox(16, 8, (byte)16);
         view.setLayout(style);
         view.beginGroup();
         view.addLink(view.addButton(ByteUtil.iconBytes("ext:e:u:bsc"), 1, 0, (String)null), (String)null, Strings.text(27), view.textFont);
         view.endGroup();
      }

      // The saved cursor is applied only when a row is selected and actionState allows it, then
      // cleared so it applies once.
      if (this.pendingFocus != null && view.selection != null && view.selectionIndex != -1 && (this.actionState == -1 || this.actionState == 0)) {
         view.anchor = view.cursor = this.pendingFocus;
         this.pendingFocus = null;
      }

      // With no row chosen, a subfolder with more than one row focuses row 1, the first entry
      // after "..", and any other case focuses row 0.
      if (view.selection != null && view.selectionIndex == -1) {
         if (view.selection.childCount > 1 && this.parentId != -1) {
            view.focusIndex = 1;
            view.selectionIndex = 1;
         } else {
            view.focusIndex = 0;
            view.selectionIndex = 0;
         }
      }

      if (ownForm) {
         view.endForm();
         view.form.select(view.selection, view.selectionIndex, 0);
      }

   }

   /**
    * Resets the shared page, records path and folder, and draws the list under a title of text 3
    * followed by the path, or by nothing at the top level. An exception while drawing is dropped
    * and the page keeps what was written so far.
    */
   private void submitForm(PageView view, String path, short folderId) {
      this.resetSharedPage();
      this.path = path;
      this.parentId = folderId;

      try {
         view.setAction("ext:bmk");
         view.addTitle(StringUtil.join(Strings.text(3), " " + (this.parentId == -1 ? "" : this.path)));
         this.drawPage(view);
      } catch (Exception ignored) {
      }

   }

   /**
    * Linear search from index 1; index 0 is skipped because drawPage sets the ".." row's id to a
    * real folder id, which would otherwise match. Returns the first match, or null.
    */
   private static Bookmark findEntry(int id) {
      Vector list = entries;
      int count = list.size();

      for(int index = 1; index < count; ++index) {
         Bookmark entry;
         if ((entry = (Bookmark)list.elementAt(index)).id == id) {
            return entry;
         }
      }

      return null;
   }

   /**
    * Direct children only, in list order, with index 0 skipped.
    */
   private static Bookmark[] childrenOf(int parent) {
      int count = entries.size();
      Vector found = new Vector();

      for(int index = 1; index < count; ++index) {
         Bookmark entry;
         if ((entry = (Bookmark)entries.elementAt(index)).parentId == parent) {
            found.addElement(entry);
         }
      }

      Bookmark[] children = new Bookmark[found.size()];
      found.copyInto(children);
      return children;
   }

   /**
    * Writes the "cl" select for the add-bookmark form: the top level first with value -1, then
    * each folder by id, with the folder now shown preselected. onCommand parses the chosen value
    * as the new bookmark's parent.
    */
   private void writeList(PageView view) {
      view.addSelect("cl", view.textFont);
      view.addChoice(Strings.text(24), "-1", false);
      int count = entries.size();

      for(int index = 1; index < count; ++index) {
         boolean selected = false;
         Bookmark entry;
         if (((entry = (Bookmark)entries.elementAt(index)).flags & 1) == 1) {
            if (entry.id == this.parentId) {
               selected = true;
            }

            view.addChoice(entry.title, String.valueOf(entry.id), selected);
         }
      }

      view.endSelect(0);
   }

   /* A form shown in the panel takes FIRE and the arrows: the start page leaves tab mode. */
   private void leaveTabMode() {
      if (this.isBookmarkMode()) {
         this.currentWindow().getCurrentPage().tabMode = 0;
      }
   }

   /**
    * kind selects the form: 0 adds a bookmark, 1 adds a folder, 2 edits a bookmark, 3 edits a
    * folder, and 4 is 0 plus a "w" field. editedId is the edited id and is used only for kinds 2 and
    * 3.
    */
   private void buildEntryForm(PageView view, int kind, String title, String url, int editedId) {
      this.resetSharedPage();
      this.leaveTabMode();

      try {
         String suffix = null;
         String action = "ext:bmk";
         view.beginForm();
         boolean addWField = false;
         // The suffix picks the form tag that onCommand matches when addItem is pressed.
         switch(kind) {
         case 4:
            addWField = true;
            kind = 0;
            // falls through to the plain add-bookmark form
         case 0:
            view.addTitle(Strings.text(6));
            view.addText(Strings.text(16));
            suffix = "-add-bookmark";
            break;
         case 1:
            view.addTitle(Strings.text(7));
            view.addText(Strings.text(7));
            suffix = "-add-catalog";
            break;
         case 2:
            view.addTitle(Strings.text(20));
            view.addText(Strings.text(17));
            suffix = "-mod-bookmark";
            break;
         case 3:
            view.addTitle(Strings.text(21));
            view.addText(Strings.text(15));
            suffix = "-mod-catalog";
         }

         view.setAction(action + suffix);
         view.layoutFlags |= 7;
         view.newLine();
         // Field n holds the title for every kind.
         view.addTextField(0, "n", title, view.textFont, 1, 1024, 1, 0);
         if (kind == 0 || kind == 2) {
            // A url that passes isValidUrl is carried in field v through addField with no editable
            // box; any other url, including none, gets a labelled text field to type it in.
            if (StringUtil.notEmpty(url) && UrlUtil.isValidUrl(url)) {
               view.addField("v", (String)null, url);
            } else {
               view.addText(Strings.text(18));
               view.newLine();
               view.addTextField(0, "v", url, view.textFont, 1, 1024, 1, 0);
            }

            // Only new bookmarks pick a folder here; a new folder goes into the folder now shown,
            // as onCommand sets it.
            if (kind == 0) {
               view.newLine();
               view.addText(Strings.text(15));
               view.newLine();
               this.writeList(view);
            }
         }

         // Field i carries the edited id, which onCommand looks up with findEntry.
         if (kind == 2 || kind == 3) {
            view.addField("i", (String)null, String.valueOf(editedId));
         }

         // Field w makes onCommand set flag 16 on the new bookmark.
         if (addWField) {
            view.addField("w", (String)null, "1");
         }

         view.endForm();
      } catch (Exception ignored) {
      }

   }

   /**
    * Shows the top level.
    */
   public final void reload() {
      this.openFolder((short)-1);
   }

   /**
    * Redraws the folder now shown, used after a change.
    */
   private void reloadPath() {
      this.openFolder(this.parentId);
   }

   /**
    * Builds the path by walking parent ids up to the top and pushing titles, then popping them so
    * the outermost folder comes first. Example: folder News inside folder Daily at the top pushes
    * News then Daily, pops Daily then News, and gives "/Daily/News/". The walk stops at -1 or at
    * an id not found. The folder is then drawn and shown, commands are set by mode, and the
    * content is repainted.
    */
   private void openFolder(short folderId) {
      this.parentId = folderId;
      short id = this.parentId;
      String fullPath = "/";
      Stack titles = new Stack();

      Bookmark folder;
      for(; id != -1 && (folder = findEntry(id)) != null; id = folder.parentId) {
         titles.push(folder.title);
      }

      while(titles.size() != 0) {
         String title = (String)titles.pop();
         fullPath = fullPath + title + "/";
      }

      this.path = fullPath;
      PageView view = this.newPage();
      this.submitForm(view, this.path, this.parentId);
      this.showPage(view);
      if (this.isBookmarkMode()) {
         this.setCommands(this.rootItem, (MenuItem)null);
      } else if (this.mode != 2) {
         this.setCommands(this.rootItem, this.upItem);
      } else {
         this.setCommands(this.catalogItem, this.upItem);
      }

      this.currentWindow().repaintContent();
   }

   /**
    * Opens the add form of the given kind with the title and url filled in, and sets add and back
    * as soft keys; the -1 edited id is not used by add kinds.
    */
   public final void addEntry(int kind, String title, String url) {
      PageView view = this.newPage();
      this.buildEntryForm(view, kind, title, url, -1);
      this.showPage(view);
      this.setCommands(this.addItem, this.backItem);
      view.resetPosition(true, -1);
   }

   /**
    * True when ancestorId is a proper ancestor of id, found by walking parent ids up to the root. id
    * itself is not compared with ancestorId.
    */
   private static boolean isAncestor(int ancestorId, int id) {
      // Example: entry 7 has parent 3, whose parent is -1. isAncestor(3, 7) sees parent 3 at the
      // first step and returns true; isAncestor(5, 7) reaches parent -1 and returns false.
      boolean found = false;

      Bookmark entry;
      for(; (entry = findEntry(id)).parentId != -1; id = entry.parentId) {
         if (entry.parentId == ancestorId) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Reads the item data of the focused row; only data starting with 59 marks a list entry. The
    * offset read from it picks an element of view.items, whose first value is used as an index
    * into entries, and an index outside the list gives null.
    */
   public final Bookmark selectedEntry() {
      PageView view;
      byte[] data;
      if ((data = PageView.itemData((view = this.currentPage()).selection, view.selectionIndex)) != null && data[0] == 59) {
         int itemIndex = LayoutNode.readOffset(data, BrowserWindow.DEFAULT_ID, 0);
         int index;
         if ((index = (Integer)((Object[])view.items.elementAt(itemIndex))[0]) >= 0 && index < entries.size()) {
            return (Bookmark)entries.elementAt(index);
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * rowData is the row data {index into entries, visual row number}. Rows alternate colour by the
    * even or odd row number.
    */
   public static final boolean paintEntry(Graphics2 g, PageView view, int[] rect, Object rowData) {
      if (rowData == null) {
         return false;
      } else {
         Object[] row = (Object[])rowData;
         int index = (Integer)row[0];
         int rowNumber = (Integer)row[1];
         Bookmark entry = (Bookmark)entries.elementAt(index);
         if (rect != null && entry != null) {
            int x = rect[0];
            int y = rect[1];
            int width = rect[2];
            int height = rect[3];
            if (!SettingsStore.isSimpleMode()) {
               g.setColor(rowNumber % 2 == 0 ? SettingsStore.themeColors[308] : SettingsStore.themeColors[309]);
               g.fillRect(x, y, width, height);
            }

            // icon is centred vertically in the row
            int iconY = y + (height - 15 >> 1);
            Image icon = null;
            if ((entry.flags & 1) == 1) {
               if (Flags.isSet(entry.flags, 2)) {
                  icon = Strings.image(27);
               } else {
                  icon = Strings.image(26);
               }
            } else if ((entry.flags & 1) == 0) {
               icon = Strings.image(28);
            }

            if (icon != null) {
               g.drawImage(icon, BrowserScreen.getInstance().getPlaceholderImage(), x, iconY, Graphics.TOP | Graphics.LEFT);
            }

            g.setColor(SettingsStore.themeColors[245]);
            // An empty title is replaced by a space in the entry itself, so later reads and saves
            // also see the space.
            if (StringUtil.isEmpty(entry.title)) {
               entry.title = " ";
            }

            g.setFont(view.textFont);
            g.drawText(entry.title, x + 13 + 2, y, width - 13 - 2, height, 1, 2, "...", true, 0);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * rootItem opens the options menu; upItem closes that menu when shown, else goes up one folder,
    * else ends at the top; addItem submits the shown form by its tag; backItem leaves a form;
    * catalogItem opens the selection. Any other command goes to the window.
    */
   public final void onCommand(MenuItem item) {
      if (item != null) {
         CommandMenu optionsMenu = this.currentWindow().getCommandMenu();
         if (item == this.rootItem) {
            this.currentWindow().openCommandMenu(optionsMenu);
         } else {
            if (item == this.upItem) {
               if (optionsMenu != null && optionsMenu.isShown()) {
                  this.currentWindow().closeMenu(optionsMenu);
                  this.currentWindow().repaintContent();
                  return;
               }

               if (this.parentId != -1) {
                  this.openFolder(findEntry(this.parentId).parentId);
                  return;
               }

               this.finishEdit();
               this.screen.requestRepaint(4030);
               return;
            }

            if (item == this.addItem) {
               PageView view;
               String[][] fields = (view = this.currentPage()).form.fields();
               Bookmark entry = new Bookmark();
               if (view.tag.equals("ext:bmk-add-bookmark")) {
                  String title = StringTable.lookup(fields[0], fields[1], "n");
                  String url = StringTable.lookup(fields[0], fields[1], "v");
                  String wField = StringTable.lookup(fields[0], fields[1], "w");
                  // Stays -1, the top level, when cl is missing or not a number.
                  int folderId = -1;

                  try {
                     folderId = Integer.parseInt(StringTable.lookup(fields[0], fields[1], "cl"));
                  } catch (Exception ignored) {
                  }

                  if (title == null || title.length() == 0 || url == null || url.length() == 0) {
                     this.screen.showAlert(Strings.text(26));
                     return;
                  }

                  entry.title = title;
                  entry.url = url;
                  entry.flags = 4;
                  if (wField != null) {
                     entry.flags |= 16;
                  }

                  // The id is taken before the duplicate check, so an add that ends in a replace
                  // or is refused still advances nextId.
                  ++nextId;
                  entry.id = nextId;
                  entry.parentId = (short)folderId;
                  Bookmark duplicate;
                  // A bookmark with the same title already in the target folder leads to action
                  // 33, which asks before replacing; the pair is {existing, new}.
                  if ((duplicate = findDuplicate(entry, entry.parentId)) != null) {
                     Bookmark[] pair;
                     (pair = new Bookmark[2])[0] = duplicate;
                     pair[1] = entry;
                     this.dispatchAction((byte)33, pair);
                     this.screen.requestRepaint(4030);
                     return;
                  }

                  this.appendEntry(entry);
               } else if (view.tag.equals("ext:bmk-add-catalog")) {
                  String title;
                  if ((title = StringTable.lookup(fields[0], fields[1], "n")) == null || title.length() == 0) {
                     this.screen.showAlert(Strings.text(26));
                     return;
                  }

                  // New folders go into the folder now shown, and a same-named folder there is
                  // refused with text 33 instead of offering to replace it.
                  entry.title = StringUtil.sanitize(title);
                  entry.url = "";
                  entry.flags = 5;
                  ++nextId;
                  entry.id = nextId;
                  entry.parentId = this.parentId;
                  if (findDuplicate(entry, entry.parentId) != null) {
                     this.screen.showAlert(Strings.text(33));
                     return;
                  }

                  this.appendEntry(entry);
               } else if (view.tag.equals("ext:bmk-mod-bookmark")) {
                  String title = StringTable.lookup(fields[0], fields[1], "n");
                  String url = StringTable.lookup(fields[0], fields[1], "v");
                  if (title == null || title.length() == 0 || url == null || url.length() == 0) {
                     this.screen.showAlert(Strings.text(26));
                     return;
                  }

                  Bookmark edited;
                  (edited = findEntry(Integer.parseInt(StringTable.lookup(fields[0], fields[1], "i")))).title = title;
                  edited.url = url;
                  this.saveEntries();
               } else if (view.tag.equals("ext:bmk-mod-catalog")) {
                  String title;
                  if ((title = StringTable.lookup(fields[0], fields[1], "n")) == null || title.length() == 0) {
                     this.screen.showAlert(Strings.text(26));
                     return;
                  }

                  findEntry(Integer.parseInt(StringTable.lookup(fields[0], fields[1], "i"))).title = title;
                  this.saveEntries();
               } else if (view.tag.equals("ext:bmk-list-catalog")) {
                  // Fields from the move form: id is the moved entry, catalog the chosen folder;
                  // with no choice it acts like back.
                  String idText = StringTable.lookup(fields[0], fields[1], "id");
                  String folderText;
                  if ((folderText = StringTable.lookup(fields[0], fields[1], "catalog")) != null) {
                     int id = StringUtil.parseIntOr(idText, 0);
                     int folderId = StringUtil.parseIntOr(folderText, 0);
                     Bookmark moved = findEntry(id);
                     Bookmark duplicate;
                     // A same-title entry of the same kind in the target leads to action 34 to
                     // confirm replacing. When the only match is the moved entry itself, it is
                     // already there, so no relink happens and the current folder is redrawn
                     // below.
                     if ((duplicate = findDuplicate(moved, folderId)) != null && moved != duplicate) {
                        Bookmark[] pair;
                        (pair = new Bookmark[2])[0] = duplicate;
                        pair[1] = moved;
                        this.dispatchAction((byte)34, pair);
                        this.screen.requestRepaint(4030);
                        return;
                     }

                     // relink saves, and the view then opens the target folder.
                     if (duplicate == null) {
                        this.relink(id, folderId);
                        this.openFolder((short)folderId);
                        return;
                     }
                  } else {
                     this.onCommand(this.backItem);
                  }
               }

               // After a submit the current folder is redrawn, or in mode 2 editing ends and the
               // window closes.
               if (this.mode != 2) {
                  this.reloadPath();
                  return;
               }

               this.finishEdit();
               this.screen.requestRepaint(4030);
               return;
            }

            if (item == this.backItem) {
               if (this.mode != 2) {
                  this.reloadPath();
                  return;
               }

               this.finishEdit();
               this.screen.requestRepaint(4030);
               return;
            }

            if (item == this.catalogItem) {
               this.openSelected(false);
               return;
            }

            if (item != null) {
               this.currentWindow().onCommand(item);
               return;
            }
         }

      }
   }

   private final void finishEdit() {
      if (this.needsSave) {
         this.screen.refreshFavorPanel(true);
      }

      this.closeWindow();
   }

   /**
    * Both forms pass straight to dispatchAction; this one sends no data.
    */
   public final void handleAction(byte action) {
      this.dispatchAction(action, (Object)null);
   }

   public final void handleAction(byte action, Object data) {
      this.dispatchAction(action, data);
   }

   /**
    * Runs a numbered list or menu action on the selection. Most cases act only when a row is
    * focused (selectionIndex >= 0). Cases that ask first (4, 12, 16, 33, 34) go on only when
    * showConfirm returns false; when it returns true nothing more is done here.
    */
   public final void dispatchAction(byte action, Object data) {
      // 12 and 34 are excluded because they call rememberFocus themselves after their prompt.
      if (action != 12 && action != 34) {
         this.rememberFocus(action);
      }

      PageView view = this.currentPage();
      switch(action) {
      case -35:
         if (view.selectionIndex >= 0) {
            PageHistory.getInstance().showList();
            return;
         }
         break;
      // Same as pressing key 8: opens the selection.
      case 1: {
         int[] keyResult = new int[1];
         this.handleKeyCommand(8, keyResult);
         break;
      }
      // 2 and 3 move the entry to the start or end of the list, which makes it first or last in
      // its folder.
      case 2:
         if (view.selectionIndex >= 0) {
            this.moveEntry(-1);
            this.reloadPath();
            return;
         }
         break;
      case 3:
         if (view.selectionIndex >= 0) {
            this.moveEntry(1);
            this.reloadPath();
            return;
         }
         break;
      case 4:
         // Removes every unlocked entry, walking from the end back to index 1 so removals do not
         // shift indexes still to be visited; locked entries and the placeholder remain.
         if (!this.currentWindow().showConfirm((byte)-120, action, (Object)null)) {
            for(int index = entries.size() - 1; index > 0; --index) {
               Bookmark entry;
               if (!isLocked(entry = (Bookmark)entries.elementAt(index))) {
                  entries.removeElementAt(index);
               }
            }
            this.saveEntries();
            this.openFolder((short)-1);
            return;
         }
         break;
      // Ends editing and opens u:bsc on the screen.
      case 5: {
         this.finishEdit();
         this.screen.openUrl("u:bsc");
         break;
      }
      case 6:
         if (view.selectionIndex >= 0) {
            this.openSelected(true);
            return;
         }
         break;
      // 7 and 32 both send action 12 to the screen; 31 sends 11.
      case 7:
         this.screen.sendAction((byte)12);
         break;
      case 11:
         if (view.selectionIndex >= 0) {
            try {
               Bookmark selected;
               // Rows with flag 2 and locked entries are not edited. Kind becomes 2 for a bookmark
               // or 3 for a folder, from bit 1 of flags.
               if ((selected = this.selectedEntry()) == null || Flags.isSet(selected.flags, 2)) {
                  return;
               }

               PageView editView = this.newPage();
               Bookmark stored;
               if ((stored = findEntry(selected.id)) == null || isLocked(stored) || Flags.isSet(stored.flags, 2)) {
                  return;
               }

               this.buildEntryForm(editView, (selected.flags & 1) + 2, selected.title, selected.url, selected.id);
               this.showPage(editView);
               this.setCommands(this.addItem, this.backItem);
               editView.resetPosition(true, -1);
            } catch (Exception ignored) {
            }
         }
         break;
      case 12:
      case 16:
         if (view.selectionIndex >= 0 && this.selectedEntry() != null) {
            // Folders use prompt code 16; bookmarks keep the incoming code.
            byte promptCode = Flags.isSet(this.selectedEntry().flags, 1) ? 16 : action;
            if (!this.currentWindow().showConfirm((byte)-120, promptCode, (Object)null)) {
               Bookmark selected = this.selectedEntry();
               Bookmark sibling;
               // Focus moves to the next sibling after deletion, or to the previous one when the
               // entry was last in its folder.
               if ((sibling = findSibling(selected, 1)) == null) {
                  sibling = findSibling(selected, -1);
               }

               if (sibling != null) {
                  this.focusHash = sibling.hashCode();
               }

               // removeTree deletes the entry and everything below it, keeping locked entries and
               // those with flag 2.
               if (selected != null && !Flags.isSet(selected.flags, 2)) {
                  int selectedId = selected.id;
                  this.removeTree(selectedId);
                  this.saveEntries();
               }

               // Called here because dispatchAction skips rememberFocus for 12, so that focus set
               // just above is not overwritten by the deleted entry.
               this.rememberFocus(12);
               this.reloadPath();
               return;
            }
         }
         break;
      case 13:
         // 13 and 14 swap the entry with the nearest unlocked sibling above or below.
         if (view.selectionIndex >= 0) {
            this.shiftEntry(-1);
            this.reloadPath();
            return;
         }
         break;
      case 14:
         if (view.selectionIndex >= 0) {
            this.shiftEntry(1);
            this.reloadPath();
            return;
         }
         break;
      case 15:
         if (view.selectionIndex >= 0) {

            try {
               Bookmark selected;
               if ((selected = this.selectedEntry()) == null || isLocked(selected) || Flags.isSet(selected.flags, 2)) {
                  return;
               }

               // Builds the move form in place: one "catalog" option per target folder, with the
               // top level first and checked.
               PageView formView = this.newPage();
               short movedId = selected.id;
               this.resetSharedPage();
               this.leaveTabMode();

               try {
                  String base = "ext:bmk";
                  String suffix = "-list-catalog";
                  formView.beginForm();
                  formView.addTitle(Strings.text(15));
                  formView.setAction(base + suffix);
                  formView.layoutFlags = 5;
                  int count = entries.size();
                  byte[] folderIcon = ByteUtil.iconBytes("ext:li:26");
                  String fieldName = "catalog";
                  formView.addOption(fieldName, "-1", true);
                  formView.addIcon(folderIcon, (Image)null, (Image)null, 13, 15, 3);
                  formView.addText(Strings.text(24));
                  formView.newLine();
                  // A folder's own descendants are left out through isAncestor, so a folder cannot
                  // be moved into itself or below itself; a bookmark may go to any folder.
                  Bookmark moved = findEntry(movedId);

                  // list every other folder that is not inside the moved one
                  for(int index = 1; index < count; ++index) {
                     Bookmark entry;
                     if ((entry = (Bookmark)entries.elementAt(index)).id != movedId && (entry.flags & 1) == 1 && ((moved.flags & 1) != 1 || !isAncestor(movedId, entry.id))) {
                        formView.addOption(fieldName, String.valueOf(entry.id), false);
                        formView.addIcon(folderIcon, (Image)null, (Image)null, 13, 15, 3);
                        formView.addText(entry.title);
                        formView.newLine();
                     }
                  }

                  // Field id tells onCommand which entry to move.
                  formView.addField("id", (String)null, String.valueOf(movedId));
                  formView.endForm();
               } catch (Exception ignored) {
               }

               this.showPage(formView);
               this.setCommands(this.addItem, this.backItem);
               formView.resetPosition(true, -1);
            } catch (Exception ignored) {
            }
         }
         break;
      // 21 and 22 open the empty add-bookmark and add-folder forms.
      case 21:
         addEntry(0, (String)null, (String)null);
         break;
      case 22:
         addEntry(1, (String)null, (String)null);
         break;
      case 31:
         this.screen.sendAction((byte)11);
         break;
      case 32:
         this.screen.sendAction((byte)12);
         break;
      // Replacing on add: the new entry takes the old one's index, so the old entry is dropped and
      // its position kept.
      case 33:
         if (!this.currentWindow().showConfirm((byte)-120, action, data)) {
            Bookmark existing = ((Bookmark[])data)[0];
            Bookmark incoming = ((Bookmark[])data)[1];
            int index = entries.indexOf(existing);
            entries.setElementAt(incoming, index);
            this.saveEntries();
            if (this.mode != 2) {
               this.reloadPath();
            } else {
               this.finishEdit();
               this.screen.requestRepaint(4030);
            }
         }
         break;
      case 34:
         if (!this.currentWindow().showConfirm((byte)-120, action, data)) {
            // Focus is recorded only now, after the prompt, with actionState -1 so the redraw
            // restores it.
            this.rememberFocus(-1);
            Bookmark existing = ((Bookmark[])data)[0];
            Bookmark incoming = ((Bookmark[])data)[1];
            // Replacing on move: the existing entry is removed, and the moved entry takes its
            // parent (relink saves both changes).
            entries.removeElement(existing);
            this.relink(incoming.id, existing.parentId);
            if (this.mode != 2) {
               this.openFolder(incoming.parentId);
            } else {
               this.finishEdit();
               this.screen.requestRepaint(4030);
            }
         }
      }

   }

   /**
    * New entries go at the end, so they are drawn last in their folder; text 34 is shown after the
    * save.
    */
   private void appendEntry(Bookmark entry) {
      entries.addElement(entry);
      this.saveEntries();
      BrowserScreen.getInstance().showAlert(Strings.text(34));
   }

   /**
    * Sets the parent of entry id and saves; id must be in the list.
    */
   private void relink(int id, int folderId) {
      findEntry(id).parentId = (short)folderId;
      this.saveEntries();
   }

   /**
    * Depth first: children are removed before the entry. Children are copied to an array before
    * the recursion, so removals inside it do not disturb the loop. A locked or flag-2 child is
    * kept together with everything below it.
    */
   private final void removeTree(int id) {
      Bookmark entry;
      if ((entry = findEntry(id)) != null && !isLocked(entry) && !Flags.isSet(entry.flags, 2)) {
         Bookmark[] children;
         if ((children = childrenOf(id)).length > 0) {
            for(int index = 0; index < children.length; ++index) {
               this.removeTree(children[index].id);
            }
         }

         entries.removeElement(entry);
      }
   }

   /**
    * Flag 8 keeps an entry from being edited, moved, reordered, deleted or exported; null counts
    * as unlocked.
    */
   private static final boolean isLocked(Bookmark entry) {
      return entry == null ? false : Flags.isSet(entry.flags, 8);
   }

   /**
    * Swaps with the nearest sibling in the given direction (-1 up, 1 down) that is not locked.
    * Non-siblings in between keep their places. The scan never reaches index 0.
    */
   private void shiftEntry(int direction) {
      Bookmark entry;
      if ((entry = this.selectedEntry()) == null) {
         return;
      } else if (isLocked(entry)) {
         return;
      } else {
         int from = entries.indexOf(entry);
         int count = entries.size();

         // Example: list [.., A(top), B(in 5), C(top)]. Shifting A with direction 1 skips B and
         // swaps A and C, giving [.., C, B, A].
         for(int index = from + direction; index > 0 && index < count; index += direction) {
            Bookmark other;
            if ((other = (Bookmark)entries.elementAt(index)).parentId == entry.parentId && other != entry && !isLocked(other)) {
               entries.setElementAt(other, from);
               entries.setElementAt(entry, index);
               this.saveEntries();
               return;
            }
         }

      }
   }

   /**
    * -1 reinserts the entry at index 1, right after the placeholder, and 1 at the end; since
    * drawPage lists children in list order, the entry becomes first or last in its folder.
    */
   private void moveEntry(int direction) {
      Bookmark entry;
      if ((entry = this.selectedEntry()) == null) {
         return;
      } else if (isLocked(entry)) {
         return;
      } else {
         entries.removeElement(entry);
         if (direction == -1) {
            entries.insertElementAt(entry, 1);
         } else if (direction == 1) {
            entries.insertElementAt(entry, entries.size());
         }

         this.saveEntries();
      }
   }

   /**
    * Same as handleKeyCommand.
    */
   public final void handleKey(int keyCode, int[] result) {
      this.handleKeyCommand(keyCode, result);
   }

   /**
    * Open menus take keys first, in the order options menu, context menu, popup. Otherwise some
    * keys are handled here and any key left unhandled goes to the window with result.
    */
   public final void handleKeyCommand(int keyCode, int[] result) {
      CommandMenu openMenu;
      if ((openMenu = this.currentWindow().getCommandMenu()) != null && openMenu.isShown()) {
         this.currentWindow().handleMenuKey(openMenu, keyCode);
      } else if (this.contextMenu != null && this.contextMenu.isShown()) {
         this.currentWindow().handleMenuKey(this.contextMenu, keyCode);
      } else if (this.currentWindow().getPopupMenu() != null && this.currentWindow().getPopupMenu().isShown()) {
         this.currentWindow().handleMenuKey(this.currentWindow().getPopupMenu(), keyCode);
      } else {
         boolean passOn = false;
         switch(keyCode) {
         // Opens the selection; when nothing can be opened the key passes on.
         case -2035:
         case 8:
            passOn = !this.openSelected(false);
            break;
         case -2003:
            this.openContextMenu();
            break;
         case -2001: {
            BrowserWindow active = this.currentWindow();
            // In mode 4, goes back in the window's history when its state is not active.
            if (this.isBookmarkMode() && !active.isStateActive()) {
               active.goBackOrForward((byte)-1);
            }
            break;
         }
         case -8: {
            boolean handled;
            // Outside mode 4 this key is consumed with no action. In mode 4 it deletes when an
            // entry row is focused and passes on otherwise.
            if (!this.isBookmarkMode()) {
               handled = true;
            } else {
               PageView view;
               byte[] data;
               if ((data = PageView.itemData((view = this.currentPage()).selection, view.selectionIndex)) != null && data[0] == 59) {
                  this.dispatchAction((byte)12, (Object)null);
                  handled = true;
               } else {
                  handled = false;
               }
            }

            passOn = !handled;
            this.currentWindow().repaintContent();
            break;
         }
         case -7: {
            MenuItem command;
            // Before leaving a form with back or submit, actionState becomes -1 so drawPage
            // restores the focus stored when the form was opened.
            if ((command = this.currentWindow().getRightCommand()) == this.backItem) {
               this.rememberFocus(-1);
            }

            this.onCommand(command);
            break;
         }
         case -6: {
            MenuItem command;
            if ((command = this.currentWindow().getLeftCommand()) == this.addItem) {
               this.rememberFocus(-1);
            }

            this.onCommand(command);
            break;
         }
         default:
            passOn = true;
         }

         if (passOn) {
            this.currentWindow().dispatchEventWithResult(keyCode, result);
         }

      }
   }

   /**
    * Returns false when the focused row is not selectable or is not an entry, so the caller can
    * pass the key on. A folder opens in place; a bookmark loads its url and then the window
    * closes.
    */
   private boolean openSelected(boolean inNewPage) {
      PageView view;
      if (!(view = this.currentPage()).isSelectable(view.selection, view.selectionIndex)) {
         return false;
      } else {
         Bookmark entry;
         if ((entry = this.selectedEntry()) == null) {
            return false;
         } else {
            if ((entry.flags & 1) == 1) {
               if (Flags.isSet(entry.flags, 2)) {
                  // Folders with flag 2 leave actionState at -1 so the redraw can restore focus;
                  // other folders set 1.
                  this.rememberFocus(-1);
               } else {
                  this.rememberFocus(1);
               }
               this.openFolder(entry.id);
            } else if ((entry.flags & 1) == 0) {
               this.rememberFocus(53);
               short id = entry.id;
               Bookmark stored;
               // Flag 16 on the stored entry becomes load flag 1.
               int flag = Flags.isSet((stored = findEntry(id)).flags, 16) ? 1 : 0;
               // Mode 4 loads into the current view, or into a new blank page when inNewPage is true.
               // Other modes load only when the url is non-empty and compressImages is on.
               if (this.mode == 4) {
                  if (inNewPage) {
                     BrowserWindow blankWindow = this.screen.addBlankPage();
                     this.screen.loadUrlInView(stored.url, flag, 5, blankWindow);
                  } else {
                     this.screen.loadUrlInView(stored.url, flag, 5, this.screen.getActivePage());
                  }
               } else if (stored.url != null && stored.url.length() > 0 && SettingsStore.compressImages) {
                  this.screen.loadUrlInMode(stored.url, 1);
               }

               this.closeWindow();
               this.screen.requestRepaint(4030);
            }

            return true;
         }
      }
   }

   /**
    * Marks the change for finishEdit and writes the whole list.
    */
   private void saveEntries() {
      this.needsSave = true;
      persistEntries(entries, nextId);
   }

   /**
    * When the first write reports failure, storage is freed and the list is written once more; the
    * second result is not checked.
    */
   public static void persistEntries(Vector list, int lastId) {
      // on failure free storage and try once more
      if (!writeEntries(list, lastId)) {
         WebClient.instance.freeStorage(122880);
         writeEntries(list, lastId);
      }

   }

   /**
    * Layout: entry count as an int, lastId as a short, then for each entry id, parent, flags,
    * title and url. readEntries reads the same order. Any exception leaves saved false.
    */
   private static boolean writeEntries(Vector list, int lastId) {
      boolean saved = false;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      int count = list.size();

      try {
         // count - 1 leaves out the placeholder at index 0, which is never written.
         out.writeInt(count - 1);
         out.writeShort(lastId);

         for(int index = 1; index < count; ++index) {
            Bookmark entry = (Bookmark)list.elementAt(index);
            out.writeShort(entry.id);
            out.writeShort(entry.parentId);
            out.writeByte(entry.flags);
            out.writeUTF(entry.title);
            out.writeUTF(entry.url);
         }

         // A failed save reports false, so persistEntries frees storage and tries again.
         saved = SettingsStore.saveBackup(bytes.toByteArray());
         return saved;
      } catch (Exception ignored) {
         return saved;
      } finally {
         IoUtil.close(out);
         IoUtil.close(bytes);
      }
   }

   public static void reloadAll() {
      loadEntries();
   }

   /**
    * With no backup, entries stay as they are and nextId becomes 0.
    */
   private static void loadEntries() {
      nextId = readEntries(entries);
   }

   /**
    * Returns the stored nextId, or 0 when there is no backup. The list is cleared only after count
    * and nextId are read, then refilled with the ".." row and each entry. A read error keeps the
    * entries read so far, so the list may hold fewer than count.
    */
   private static short readEntries(Vector list) {
      byte[] data;
      if ((data = SettingsStore.loadBackup()) == null) {
         return 0;
      } else {
         ByteArrayInputStream bytes = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(bytes);
         short storedNextId = 0;

         try {
            int count = in.readInt();
            storedNextId = in.readShort();
            list.removeAllElements();
            list.addElement(upRow());

            for(int index = 0; index < count; ++index) {
               Bookmark entry;
               (entry = new Bookmark()).id = in.readShort();
               entry.parentId = in.readShort();
               entry.flags = in.readByte();
               entry.title = in.readUTF();
               entry.url = in.readUTF();
               list.addElement(entry);
            }
         } catch (Exception ignored) {
         } finally {
            IoUtil.close(in);
            IoUtil.close(bytes);
         }

         return storedNextId;
      }
   }

   /**
    * Item codes match dispatchAction: edit, delete and shifting up or down, then a submenu with
    * add bookmark, add folder, move to start or end, move to folder and delete all, then 5 and 7.
    */
   private void buildCommandMenu() {
      this.commandMenu = new CommandMenu(-120);
      this.commandMenu.add(Strings.text(9), 11);
      this.commandMenu.add(Strings.text(13), 12);
      this.commandMenu.add(Strings.text(10), 13);
      this.commandMenu.add(Strings.text(11), 14);
      CommandMenu submenu;
      (submenu = this.commandMenu.addSubmenu(Strings.text(8), 0)).add(Strings.text(6), 21);
      submenu.add(Strings.text(7), 22);
      submenu.add(Strings.text(30), 2);
      submenu.add(Strings.text(31), 3);
      submenu.add(Strings.text(12), 15);
      submenu.add(Strings.text(14), 4);
      this.commandMenu.add(Strings.text(27), 5);
      this.commandMenu.add(Strings.text(5), 7);
   }

   /**
    * Turns the text into bytes, reads them all and decodes them into pendingData, which keeps
    * growing across calls until commitPendingData. Any failure is dropped.
    */
   public static void loadFromString(String text) {
      if (!StringUtil.isEmpty(text)) {
         try {
            byte[] data = ByteUtil.toBytes(text);
            LimitedInputStream in;
            (in = new LimitedInputStream(new ByteArrayInputStream(data))).limit = Integer.MAX_VALUE;
            if (pendingData == null) {
               pendingData = new StringBuffer(256);
            }

            byte[] decoded;
            Base64Codec.decodeInto(decoded = IoUtil.readAll(in, -1, 512), 0, decoded.length, pendingData);
         } catch (Exception ignored) {
         }

      }
   }

   /** The ".." row that index 0 of the list holds. */
   private static Bookmark upRow() {
      // Only the title is set; drawPage fills in id, parent and flags when a subfolder is shown.
      Bookmark row = new Bookmark();
      row.title = " .. ";
      return row;
   }

   /**
    * Import format: records separated by '`', fields by '|', in the order
    * id|parent|title|url|flag. A fresh ".." row is added at index 0 first. Returns the
    * largest id or parent id seen, or the given maxId if that is larger.
    */
   private static short parseEntries(String text, Vector list, short maxId) {
      // Records split on '`' and fields on '|'. A record with missing fields keeps null for them,
      // since the index error is caught after the fields already read. A record whose id is empty
      // or not a number, such as the header row of an export, is skipped.
      String[] records = StringUtil.split(text, "`", true);
      list.addElement(upRow());

      for(int index = 0; index < records.length; ++index) {
         String[] fields;
         if ((fields = StringUtil.split(records[index], "|", true)).length != 0) {
            String idText = null;
            String parentText = null;
            String title = null;
            String url = null;
            String flag = null;

            try {
               idText = fields[0];
               parentText = fields[1];
               title = fields[2];
               url = fields[3];
               flag = fields[4];
            } catch (Exception ignored) {
            }

            try {
               if (!StringUtil.isEmpty(idText)) {
                  short id = Short.parseShort(idText);
                  short parent;
                  if (StringUtil.isEmpty(parentText)) {
                     parent = -1;
                  } else {
                     parent = Short.parseShort(parentText);
                  }

                  // Example: with maxId 1, a record with id 5 and parent 3 sets maxId to 5; a
                  // later id 4 with parent 5 leaves it at 5, so commitPendingData's next new id is
                  // 6.
                  if (id > maxId || parent > maxId) {
                     maxId = (short)Math.max(id, parent);
                  }

                  Bookmark entry;
                  (entry = new Bookmark()).id = id;
                  entry.parentId = parent;
                  entry.title = StringUtil.sanitize(title);
                  // A url makes a bookmark (flags 4) and no url a folder (flags 5); a flag field
                  // of "1" adds 16, as field w does on the add form.
                  if (StringUtil.notEmpty(url)) {
                     entry.url = StringUtil.sanitize(url);
                     entry.flags = 4;
                  } else {
                     entry.url = "";
                     entry.flags = 5;
                  }

                  if ("1".equals(flag)) {
                     entry.flags |= 16;
                  }

                  list.addElement(entry);
               }
            } catch (Exception ignored) {
            }
         }
      }

      return maxId;
   }

   /**
    * Adds a blank placeholder at index 0, then two built-in entries plus an optional "title=url"
    * pair from the "bk" property. Ids are assigned from firstId upward. For example, firstId = 1 with
    * three entries gives ids 1, 2 and 3 and returns 4.
    */
   public static final short addDefaultEntries(Vector list, short firstId) {
      String[] urls;
      String[] titles;
      titles = new String[]{Strings.text(389), Strings.text(390)};
      urls = new String[]{Strings.text(391), Strings.text(392)};
      String property;
      // The "bk" pair comes from the app property, or else from the "/data" resource; its title
      // and url are added after the two built-in ones.
      if ((property = BrowserScreen.getInstance().webClient.getAppProperty("bk")) == null) {
         try {
            byte[] resource;
            if ((resource = ByteUtil.readResource("/data", BrowserScreen.getInstance())) != null) {
               Platform.init();
               property = Platform.readProperty("bk", resource);
            }
         } catch (Exception ignored) {
         }
      }

      if (property != null) {
         String[] pair = StringUtil.split(property, "=", true);
         titles = Crypto.grow(titles, titles.length + 1);
         urls = Crypto.grow(urls, urls.length + 1);
         titles[titles.length - 1] = pair[0];
         urls[urls.length - 1] = pair[1];
      }

      if (titles != null && urls != null) {
         list.addElement(upRow());

         for(int index = 0; index < titles.length; ++index) {
            Bookmark entry;
            (entry = new Bookmark()).title = StringUtil.sanitize(titles[index]);
            entry.url = StringUtil.sanitize(urls[index]);
            // flags 0 has bit 1 clear, so the defaults are bookmarks.
            entry.flags = 0;
            entry.id = firstId++;
            list.addElement(entry);
         }

         return firstId;
      } else {
         return 1;
      }
   }

   /**
    * Parses pendingData into a new list with ids continuing above the largest seen, at least 1,
    * saves it and then swaps it in for entries. pendingData is cleared even when empty, and any
    * error returns false.
    */
   public static boolean commitPendingData() {
      boolean imported = false;

      try {
         if (pendingData != null && pendingData.length() > 0) {
            imported = true;
            Vector parsed = new Vector();
            nextId = parseEntries(pendingData.toString(), parsed, (short)1);
            persistEntries(parsed, nextId);
            entries.removeAllElements();
            entries = null;
            entries = parsed;
         }

         pendingData = null;
      } catch (Throwable ignored) {
         imported = false;
      }

      return imported;
   }

   /**
    * Reads the saved list, not entries in memory, writes one header record, then each unlocked
    * entry as id|parent|title|url|flag followed by '`', the form parseEntries reads. A new string
    * starts each time a chunk passes 10240 characters.
    */
   public static final String[] exportEntries() {
      Vector stored;
      readEntries(stored = new Vector());
      StringBuffer chunk;
      (chunk = new StringBuffer()).append("id|父id|名称|url|直连标示`");
      Vector chunks = new Vector(8);

      for(int index = 1; index < stored.size(); ++index) {
         Bookmark entry;
         if (!isLocked(entry = (Bookmark)stored.elementAt(index))) {
            chunk.append(entry.id);
            chunk.append("|");
            // A top-level parent of -1 is written empty, which parseEntries reads back as -1.
            chunk.append(entry.parentId == -1 ? "|" : entry.parentId + "|");
            // A '|' in a title becomes a full-width bar so it cannot split fields.
            chunk.append(entry.title.replace('|', '｜'));
            chunk.append("|");
            int start = 0;
            int bar;
            // '|' inside a url is escaped as %7C
            if (StringUtil.notEmpty(entry.url) && (bar = entry.url.indexOf('|')) != -1) {
               String url = entry.url;

               // Example: "a|b|c" gives "a%7Cb%7Cc".
               for(; bar != -1; bar = url.indexOf('|', start)) {
                  chunk.append(url.substring(start, bar)).append("%7C");
                  start = bar + 1;
               }

               chunk.append(url.substring(start));
            } else {
               chunk.append(entry.url);
            }

            chunk.append("|");
            if (Flags.isSet(entry.flags, 16)) {
               chunk.append("1");
            }

            chunk.append("`");
            if (chunk.length() > 10240) {
               chunks.addElement(chunk.toString());
               chunk.setLength(0);
               chunk = new StringBuffer();
            }
         }
      }

      if (chunk.length() > 0) {
         chunks.addElement(chunk.toString());
      }

      String[] result = new String[chunks.size()];
      chunks.copyInto(result);
      chunks.removeAllElements();
      return result;
   }

   /**
    * Reads the saved list and returns the url of every element, index 0 included; null when
    * nothing was read.
    */
   public static Vector exportUrls() {
      Vector stored;
      readEntries(stored = new Vector());
      if (stored.size() <= 0) {
         return null;
      } else {
         Vector urls = new Vector();

         for(int index = 0; index < stored.size(); ++index) {
            urls.addElement(((Bookmark)stored.elementAt(index)).url);
         }

         return urls;
      }
   }

   /**
    * Only in mode 4, and only when an entry row is focused.
    */
   public final void openContextMenu() {
      if (this.isBookmarkMode()) {
         BrowserWindow active = this.currentWindow();
         PageView view = this.currentPage();
         if (this.isEntrySelected()) {
            active.buildContextMenu(this.contextMenu, view, -1, -1);
         }

      }
   }

   /**
    * A duplicate has the same title and the same kind (folder or bookmark) under parent folderId. The
    * ".." row never counts.
    */
   private static Bookmark findDuplicate(Bookmark entry, int folderId) {
      if (entry != null && entry.title != null) {
         boolean isFolder = Flags.isSet(entry.flags, 1);
         Bookmark[] children;
         if ((children = childrenOf(folderId)) != null && children.length > 0) {
            for(int index = 0; index < children.length; ++index) {
               // Titles compare exactly, case included, and children with flag 2 never match.
               if (entry.title.equals(children[index].title) && !Flags.isSet(children[index].flags, 2) && isFolder == Flags.isSet(children[index].flags, 1)) {
                  return children[index];
               }
            }

            return null;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Scans from the entry's index in the given direction for the nearest entry with the same parent. Returns
    * null at either end. Index 0 is never returned.
    */
   public static Bookmark findSibling(Bookmark entry, int direction) {
      // An entry not in the list gives index -1, so both scans stop at once and null is returned.
      int start = entries.indexOf(entry);
      int count = entries.size();

      for(int index = start + direction; index > 0 && index < count; index += direction) {
         if (((Bookmark)entries.elementAt(index)).parentId == entry.parentId) {
            return (Bookmark)entries.elementAt(index);
         }
      }

      return null;
   }

   /**
    * True when the focused row's item data starts with 59, the same marker selectedEntry checks.
    */
   public final boolean isEntrySelected() {
      PageView view;
      byte[] data;
      if ((data = PageView.itemData((view = this.currentPage()).selection, view.selectionIndex)) != null && data[0] == 59) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * The first time a page tagged ext:lp:lp_favor or ext:bmk arrives, a mode-4 instance takes it
    * over: it loads the list, attaches to the page, clears and redraws it and becomes its handler.
    * Later pages are left as they are.
    */
   public static void openIfBookmark(PageView view) {
      if (view != null && firstUse && ("ext:lp:lp_favor".equals(view.tag) || "ext:bmk".equals(view.tag))) {
         BookmarkPage handler;
         (handler = new BookmarkPage(BrowserScreen.getInstance(), (BrowserWindow)null, 4)).init();
         handler.attach(view);
         view.clearContent();
         handler.drawPage(view);
         view.setHandler(handler);
         firstUse = false;
      }

   }

   static {
      entries = new Vector();
      // nextId starts at 1, but loadEntries overwrites it, with 0 when no backup exists.
      nextId = 1;
      listed = false;
      firstUse = true;
      pendingData = null;
   }
}
