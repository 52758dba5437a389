package unnamed;

import cn.uc.application.app.WebClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BookmarkPage extends BasePage {
   private MenuItem addItem = null;
   private MenuItem backItem = null;
   private MenuItem catalogItem = null;
   private boolean needsSave = false;
   // index 0 is a placeholder entry used for the ".." row
   public static Vector entries;
   public static short nextId;
   private int mode;
   private CommandMenu menu;
   private byte actionState;
   public static boolean listed;
   private static boolean firstUse;
   private static StringBuffer pendingData;
   private MenuItem rootItem;
   private MenuItem upItem;
   // id of the folder shown, -1 at the top level
   private short parentId = -1;
   private String path;
   // hashCode of the entry to focus on the next draw, -1 for none
   private int focusHash = -1;
   // page cursor to restore on the next draw, null for none
   private int[] pendingFocus = null;

   public BookmarkPage(BrowserScreen var1, BrowserWindow var2) {
      this(var1, var2, 2);
   }

   public BookmarkPage(BrowserScreen var1, BrowserWindow var2, int var3) {
      super(var1, var2);
      this.mode = 0;
      this.menu = null;
      this.actionState = 0;
      this.mode = var3;
      this.rootItem = new MenuItem(Strings.text(4), (short)-1);
      this.upItem = new MenuItem(Strings.text(5), (short)-1);
      this.addItem = new MenuItem(Strings.text(19), (short)-1);
      this.backItem = new MenuItem(Strings.text(5), (short)-1);
      if (var3 == 4) {
         this.buildCommandMenu();
         this.setCommands(this.rootItem, (MenuItem)null);
      } else if (var3 != 2) {
         this.buildCommandMenu();
         this.setCommands(this.rootItem, this.upItem);
      } else {
         this.catalogItem = new MenuItem(Strings.text(22), (short)-1);
         this.setCommands(this.catalogItem, this.upItem);
      }

      BookmarkPage var4 = this;
      this.menu = new CommandMenu(-120);
      var4.menu.add(Strings.text(28), 6);
      var4.menu.add(Strings.text(9), 11);
      var4.menu.add(Strings.text(13), 12);
      var4.menu.add(Strings.text(10), 13);
      var4.menu.add(Strings.text(11), 14);
      var4.menu.add(Strings.text(32), -35);
   }

   private final boolean isBookmarkMode() {
      return this.mode == 4;
   }

   /**
    * In mode 4, a root item with no second command, or with the link command, is given the link
    * command as its second command.
    */
   public final void setCommands(MenuItem var1, MenuItem var2) {
      if (this.isBookmarkMode()) {
         if (var1 == this.screen.cmdPrimary) {
            this.currentScreen().setRawCommands(var1, var2);
            return;
         }

         if (var1 == this.rootItem && (var2 == null || var2 == this.screen.cmdLink)) {
            var2 = this.screen.cmdLink;
         }

         super.setCommands(var1, var2);
         this.currentScreen().refreshBar();
      } else if (this.window != null) {
         this.window.setCommands(var1, var2);
      }

   }

   private final BrowserWindow currentScreen() {
      return this.isBookmarkMode() ? this.screen.getActivePage() : this.window;
   }

   private PageView currentPage() {
      return this.isBookmarkMode() ? this.page : this.currentScreen().getActivePage();
   }

   /**
    * Mode 4 reuses the single page and counts the extra reference. Other modes create a page that
    * showPage then appends to the window.
    */
   private PageView newPage() {
      if (this.isBookmarkMode()) {
         ++this.page.refCount;
         return this.page;
      } else {
         return PageView.createPage();
      }
   }

   private void showPage(PageView var1) {
      if (!this.isBookmarkMode()) {
         this.window.addPage(var1);
      }

   }

   /**
    * Resets the shared page before it is rebuilt. This only happens in mode 4, where every view
    * draws into the same page.
    */
   private final void endEdit() {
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
    * Remembers which entry and cursor to restore on the next draw. Actions 11, 21, 22, 1 and 15
    * set actionState 1, which stops that restore because a different page is shown next. Other
    * listed actions set 0, and keys -7, -6 and -1 set -1.
    */
   private void updateMenu(int var1) {
      Bookmark var2 = null;
      if (var1 != 12) {
         var2 = this.selectedEntry();
      }

      if (var1 != 11 && var1 != 21 && var1 != 22 && var1 != 1 && var1 != 13 && var1 != 14 && var1 != 12 && var1 != 15 && var1 != 2 && var1 != 3) {
         if (var1 == -7 || var1 == -6 || var1 == -1) {
            this.actionState = -1;
         }

      } else {
         if (var1 == 11 || var1 == 21 || var1 == 22 || var1 == 1 || var1 == 53 || var1 == 15) {
            this.actionState = 1;
         } else {
            this.actionState = 0;
         }

         if (var2 != null) {
            this.focusHash = var2.hashCode();
         }

         this.pendingFocus = this.page.cursor;
      }
   }

   private final void closeScreen() {
      if (!this.isBookmarkMode()) {
         this.window.destroy();
      }

   }

   public final void openRoot(PageView var1) {
      this.submitForm(var1, "/", (short)-1);
   }

   /**
    * Loads the stored entries once per process. listed is static, so later pages reuse the same
    * list.
    */
   public final synchronized void init() {
      if (!listed) {
         this.parentId = -1;
         loadNextId();
         listed = true;
      }

   }

   public final void drawPage(PageView var1) {
      var1.layoutFlags |= 5;
      // When attrs bit 32 is set, the caller owns the form, so no begin/end or select is done
      // here.
      boolean var4 = !Flags.isSet(var1.attrs, 32);
      BrowserScreen.getInstance().getMenu();
      if (var4) {
         var1.beginForm();
      }

      int var5 = entries.size();
      int var6 = 0;
      if (this.parentId != -1) {
         Bookmark var3;
         (var3 = (Bookmark)entries.elementAt(0)).id = findEntry(this.parentId).parentId;
         var3.parentId = this.parentId;
         var3.flags = 3;
         ++var6;
         UrlSafeManager.addCountEntry(var1, 0, 0);
      }

      var1.selection = var1.root;

      // Starts at 1 to skip the placeholder. The row number var6 continues after the ".." row when
      // one was added.
      for(int var11 = 1; var11 < var5; ++var11) {
         Bookmark var7;
         int var8 = (var7 = (Bookmark)entries.elementAt(var11)).hashCode();
         if (var7.parentId == this.parentId) {
            UrlSafeManager.addCountEntry(var1, var11, var6++);
            // Restores focus to the entry recorded by updateMenu. This only happens when the last
            // action left actionState at 0 or -1. The newest row is childCount - 1.
            if (this.focusHash == var8 && (this.actionState == -1 || this.actionState == 0)) {
               var1.selection = var1.root;
               var1.selectionIndex = var1.root.childCount - 1;
               this.focusHash = -1;
            }
         }
      }

      if (this.parentId == -1) {
         Image var9;
         if ((var9 = Strings.image(76)) != null) {
            var1.addIcon(ByteUtil.iconBytes("ext:li:76"), (Image)null, (Image)null, var9.getWidth(), var9.getHeight(), 3);
         }

         var1.addLink("ext:lp:lp_history");
         var1.addText(Strings.text(44));
         var1.endLink();
         var1.newLine();
      }

      TextStyle var10;
      if (this.parentId == -1) {
         (var10 = new TextStyle()).setBox(38, 300, (byte)3);
         var10.setBox(16, 8, (byte)16);
         var1.setLayout(var10);
         var1.beginGroup();
         var1.addLink(var1.addButton(ByteUtil.iconBytes("ext:e:u:bsc"), 1, 0, (String)null), (String)null, Strings.text(27), var1.charset);
         var1.endGroup();
      }

      if (this.pendingFocus != null && var1.selection != null && var1.selectionIndex != -1 && (this.actionState == -1 || this.actionState == 0)) {
         var1.anchor = var1.cursor = this.pendingFocus;
         this.pendingFocus = null;
      }

      // With nothing focused, inside a folder the first real entry (index 1) is chosen instead of
      // the ".." row. At the top level index 0 is chosen.
      if (var1.selection != null && var1.selectionIndex == -1) {
         if (var1.selection.childCount > 1 && this.parentId != -1) {
            var1.focusIndex = 1;
            var1.selectionIndex = 1;
         } else {
            var1.focusIndex = 0;
            var1.selectionIndex = 0;
         }
      }

      if (var4) {
         var1.endForm();
         var1.form.select(var1.selection, var1.selectionIndex, 0);
      }

   }

   private void submitForm(PageView var1, String var2, short var3) {
      this.endEdit();
      this.path = var2;
      this.parentId = var3;

      try {
         var1.setAction("ext:bmk");
         // The path is shown in the title only inside a folder.
         var1.addTitle(StringUtil.join(Strings.text(3), " " + (this.parentId == -1 ? "" : this.path)));
         this.drawPage(var1);
      } catch (Exception var6) {
      }

   }

   /**
    * Skips index 0, so the ".." row is never found by id. Returns null for an unknown id.
    */
   private static Bookmark findEntry(int var0) {
      Vector var2 = entries;
      int var3 = var0;
      Vector var4 = var2;
      int var5 = var2.size();

      for(int var6 = 1; var6 < var5; ++var6) {
         Bookmark var1;
         if ((var1 = (Bookmark)var4.elementAt(var6)).id == var3) {
            return var1;
         }
      }

      return null;
   }

   private static Bookmark[] childrenOf(int var0) {
      int var1 = entries.size();
      Vector var3 = new Vector();

      for(int var4 = 1; var4 < var1; ++var4) {
         Bookmark var2;
         if ((var2 = (Bookmark)entries.elementAt(var4)).parentId == var0) {
            var3.addElement(var2);
         }
      }

      Bookmark[] var5 = new Bookmark[var3.size()];
      var3.copyInto(var5);
      return var5;
   }

   /**
    * The "-1" choice is the root. The folder currently shown is preselected.
    */
   private void writeList(PageView var1) {
      var1.addHidden("cl", var1.charset);
      var1.addChoice(Strings.text(24), "-1", false);
      int var2 = entries.size();

      for(int var3 = 1; var3 < var2; ++var3) {
         boolean var4 = false;
         Bookmark var5;
         if (((var5 = (Bookmark)entries.elementAt(var3)).flags & 1) == 1) {
            if (var5.id == this.parentId) {
               var4 = true;
            }

            var1.addChoice(var5.title, String.valueOf(var5.id), var4);
         }
      }

      var1.endSelect(0);
   }

   /* A form shown in the panel takes FIRE and the arrows: the start page leaves tab mode. */
   private void leaveTabMode() {
      if (this.isBookmarkMode()) {
         this.currentScreen().getCurrentPage().tabMode = 0;
      }
   }

   /**
    * var2 selects the form: 0 adds a bookmark, 1 adds a folder, 2 edits a bookmark, 3 edits a
    * folder, and 4 is 0 plus a "w" field. var5 is the edited id and is used only for kinds 2 and
    * 3.
    */
   private void buildEntryForm(PageView var1, int var2, String var3, String var4, int var5) {
      this.endEdit();
      this.leaveTabMode();

      try {
         String var6 = null;
         String var7 = "ext:bmk";
         var1.beginForm();
         boolean var12 = false;
         switch(var2) {
         case 4:
            var12 = true;
            var2 = 0;
            // falls through to the plain add-bookmark form
         case 0:
            var1.addTitle(Strings.text(6));
            var1.addText(Strings.text(16));
            var6 = "-add-bookmark";
            break;
         case 1:
            var1.addTitle(Strings.text(7));
            var1.addText(Strings.text(7));
            var6 = "-add-catalog";
            break;
         case 2:
            var1.addTitle(Strings.text(20));
            var1.addText(Strings.text(17));
            var6 = "-mod-bookmark";
            break;
         case 3:
            var1.addTitle(Strings.text(21));
            var1.addText(Strings.text(15));
            var6 = "-mod-catalog";
         }

         var1.setAction(var7 + var6);
         var1.layoutFlags |= 7;
         var1.newLine();
         var1.addTextField(0, "n", var3, var1.charset, 1, 1024, 1, 0);
         if (var2 == 0 || var2 == 2) {
            // A valid url is carried as a fixed field. Otherwise the user is shown an input to
            // enter one.
            if (StringUtil.notEmpty(var4) && UrlUtil.isValidUrl(var4)) {
               var1.addField("v", (String)null, var4);
            } else {
               var1.addText(Strings.text(18));
               var1.newLine();
               var1.addTextField(0, "v", var4, var1.charset, 1, 1024, 1, 0);
            }

            // Only adding a bookmark offers a folder choice. Edits keep the current parent.
            if (var2 == 0) {
               var1.newLine();
               var1.addText(Strings.text(15));
               var1.newLine();
               this.writeList(var1);
            }
         }

         if (var2 == 2 || var2 == 3) {
            var1.addField("i", (String)null, String.valueOf(var5));
         }

         if (var12) {
            var1.addField("w", (String)null, "1");
         }

         var1.endForm();
      } catch (Exception var10) {
      }

   }

   public final void reload() {
      this.openFolder((short)-1);
   }

   private void reloadPath() {
      this.openFolder(this.parentId);
   }

   /**
    * Builds the path from the root down. Titles are pushed while walking up and popped in reverse,
    * so folder b inside a gives "/a/b/". The walk stops at an unknown parent.
    */
   private void openFolder(short var1) {
      this.parentId = var1;
      short var2 = this.parentId;
      String var3 = "/";
      Stack var4 = new Stack();

      Bookmark var5;
      for(; var2 != -1 && (var5 = findEntry(var2)) != null; var2 = var5.parentId) {
         var4.push(var5.title);
      }

      while(var4.size() != 0) {
         String var6 = (String)var4.pop();
         var3 = var3 + var6 + "/";
      }

      this.path = var3;
      BookmarkPage var7 = this;
      PageView var9 = var7.newPage();
      var7.submitForm(var9, var7.path, var7.parentId);
      var7.showPage(var9);
      if (var7.isBookmarkMode()) {
         var7.setCommands(var7.rootItem, (MenuItem)null);
      } else if (var7.mode != 2) {
         var7.setCommands(var7.rootItem, var7.upItem);
      } else {
         var7.setCommands(var7.catalogItem, var7.upItem);
      }

      var7.currentScreen().repaintContent();
   }

   public final void addEntry(int var1, String var2, String var3) {
      PageView var4 = this.newPage();
      this.buildEntryForm(var4, var1, var2, var3, -1);
      this.showPage(var4);
      this.setCommands(this.addItem, this.backItem);
      var4.resetPosition(true, -1);
   }

   /**
    * True when var0 is a proper ancestor of var1, found by walking parent ids up to the root. var1
    * itself is not compared with var0.
    */
   private static boolean isAncestor(int var0, int var1) {
      boolean var2 = false;

      Bookmark var3;
      for(; (var3 = findEntry(var1)).parentId != -1; var1 = var3.parentId) {
         if (var3.parentId == var0) {
            var2 = true;
            break;
         }
      }

      return var2;
   }

   public final Bookmark selectedEntry() {
      PageView var1;
      byte[] var3;
      // Only item data starting with byte 59 belongs to a row of this list. The row's first value
      // indexes entries and is range-checked.
      if ((var3 = PageView.itemData((var1 = this.currentPage()).selection, var1.selectionIndex)) != null && var3[0] == 59) {
         int var2 = LayoutNode.readOffset(var3, BrowserWindow.DEFAULT_ID, 0);
         int var4;
         if ((var4 = (Integer)((Object[])var1.items.elementAt(var2))[0]) >= 0 && var4 < entries.size()) {
            return (Bookmark)entries.elementAt(var4);
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * var3 is the row data {index into entries, visual row number}. Rows alternate colour by the
    * even or odd row number.
    */
   public static final boolean paintEntry(Graphics2 var0, PageView var1, int[] var2, Object var3) {
      if (var3 == null) {
         return false;
      } else {
         Object[] var4 = (Object[])var3;
         int var5 = (Integer)var4[0];
         int var6 = (Integer)var4[1];
         Bookmark var7 = (Bookmark)entries.elementAt(var5);
         if (var2 != null && var7 != null) {
            int var9 = var2[0];
            int var10 = var2[1];
            int var11 = var2[2];
            int var12 = var2[3];
            if (!SettingsStore.isSimpleMode()) {
               var0.setColor(var6 % 2 == 0 ? SettingsStore.settingsInts[308] : SettingsStore.settingsInts[309]);
               var0.fillRect(var9, var10, var11, var12);
            }

            // icon is centred vertically in the row
            int var14 = var10 + (var12 - 15 >> 1);
            Image var13 = null;
            if ((var7.flags & 1) == 1) {
               if (Flags.isSet(var7.flags, 2)) {
                  var13 = Strings.image(27);
               } else {
                  var13 = Strings.image(26);
               }
            } else if ((var7.flags & 1) == 0) {
               var13 = Strings.image(28);
            }

            if (var13 != null) {
               var0.drawImage(var13, BrowserScreen.getInstance().getPlaceholderImage(), var9, var14, 20);
            }

            var0.setColor(SettingsStore.settingsInts[245]);
            if (StringUtil.isEmpty(var7.title)) {
               // Writes the replacement into the entry itself, so the blank title is changed for
               // good in memory.
               var7.title = " ";
            }

            var0.setFont(var1.charset);
            // Text begins after the 13px icon and a 2px gap.
            var0.drawText(var7.title, var9 + 13 + 2, var10, var11 - 13 - 2, var12, 1, 2, "...", true, 0);
            return true;
         } else {
            return false;
         }
      }
   }

   public final void onCommand(MenuItem var1) {
      if (var1 != null) {
         CommandMenu var2 = this.currentScreen().getCommandMenu();
         if (var1 == this.rootItem) {
            this.currentScreen().openCommandMenu(var2);
         } else {
            if (var1 == this.upItem) {
               if (var2 != null && var2.isShown()) {
                  this.currentScreen().closeMenu(var2);
                  this.currentScreen().repaintContent();
                  return;
               }

               // Up from inside a folder opens its parent. At the root it leaves the list.
               if (this.parentId != -1) {
                  this.openFolder(findEntry(this.parentId).parentId);
                  return;
               }

               this.finishEdit();
               this.screen.requestRepaint(4030);
               return;
            }

            if (var1 == this.addItem) {
               PageView var3;
               String[][] var4 = (var3 = this.currentPage()).form.fields();
               Object var5 = null;
               Object var6 = null;
               Object var7 = null;
               Bookmark var12 = new Bookmark();
               if (var3.tag.equals("ext:bmk-add-bookmark")) {
                  String var8 = StringTable.lookup(var4[0], var4[1], "n");
                  String var9 = StringTable.lookup(var4[0], var4[1], "v");
                  String var10 = StringTable.lookup(var4[0], var4[1], "w");
                  int var11 = -1;

                  try {
                     // A missing or non-numeric folder choice puts the bookmark at the root (-1).
                     var11 = Integer.parseInt(StringTable.lookup(var4[0], var4[1], "cl"));
                  } catch (Exception var15) {
                  }

                  if (var8 == null || var8.length() == 0 || var9 == null || var9.length() == 0) {
                     this.screen.showAlert(Strings.text(26));
                     return;
                  }

                  var12.title = var8;
                  var12.url = var9;
                  var12.flags = 4;
                  // Only the form built with kind 4 has a "w" field. Its presence sets flag 16.
                  if (var10 != null) {
                     var12.flags |= 16;
                  }

                  // The id is consumed before the duplicate check, so a rejected or replaced add
                  // still advances nextId.
                  ++nextId;
                  var12.id = nextId;
                  var12.parentId = (short)var11;
                  Bookmark var21;
                  if ((var21 = findDuplicate(var12, var12.parentId)) != null) {
                     Bookmark[] var19;
                     (var19 = new Bookmark[2])[0] = var21;
                     var19[1] = var12;
                     this.dispatchAction((byte)33, var19);
                     this.screen.requestRepaint(4030);
                     return;
                  }

                  this.appendEntry(var12);
               } else if (var3.tag.equals("ext:bmk-add-catalog")) {
                  String var20;
                  if ((var20 = StringTable.lookup(var4[0], var4[1], "n")) == null || var20.length() == 0) {
                     this.screen.showAlert(Strings.text(26));
                     return;
                  }

                  var12.title = StringUtil.sanitize(var20);
                  var12.url = "";
                  var12.flags = 5;
                  ++nextId;
                  var12.id = nextId;
                  // New folders go into the folder currently shown, not into one chosen in the
                  // form.
                  var12.parentId = this.parentId;
                  if (findDuplicate(var12, var12.parentId) != null) {
                     this.screen.showAlert(Strings.text(33));
                     return;
                  }

                  this.appendEntry(var12);
               } else if (var3.tag.equals("ext:bmk-mod-bookmark")) {
                  String var8 = StringTable.lookup(var4[0], var4[1], "n");
                  String var9 = StringTable.lookup(var4[0], var4[1], "v");
                  if (var8 == null || var8.length() == 0 || var9 == null || var9.length() == 0) {
                     this.screen.showAlert(Strings.text(26));
                     return;
                  }

                  Bookmark var18;
                  (var18 = findEntry(Integer.parseInt(StringTable.lookup(var4[0], var4[1], "i")))).title = var8;
                  var18.url = var9;
                  this.saveEntries();
               } else if (var3.tag.equals("ext:bmk-mod-catalog")) {
                  String var20;
                  if ((var20 = StringTable.lookup(var4[0], var4[1], "n")) == null || var20.length() == 0) {
                     this.screen.showAlert(Strings.text(26));
                     return;
                  }

                  findEntry(Integer.parseInt(StringTable.lookup(var4[0], var4[1], "i"))).title = var20;
                  this.saveEntries();
               } else if (var3.tag.equals("ext:bmk-list-catalog")) {
                  // "id" is the entry being moved and "catalog" the target folder. A missing or
                  // non-numeric value becomes 0.
                  String var13 = StringTable.lookup(var4[0], var4[1], "id");
                  String var14;
                  if ((var14 = StringTable.lookup(var4[0], var4[1], "catalog")) != null) {
                     String var17 = var14;
                     int var25 = StringUtil.parseIntOr(var13, 0);
                     int var26 = StringUtil.parseIntOr(var17, 0);
                     Bookmark var24 = findEntry(var25);
                     Bookmark var22;
                     // If a same-titled entry of the same kind already exists in the target,
                     // action 34 asks whether to replace it. When the duplicate is the moved entry
                     // itself, nothing changes.
                     if ((var22 = findDuplicate(var24, var26)) != null && var24 != var22) {
                        Bookmark[] var23;
                        (var23 = new Bookmark[2])[0] = var22;
                        var23[1] = var24;
                        this.dispatchAction((byte)34, var23);
                        this.screen.requestRepaint(4030);
                        return;
                     }

                     if (var22 == null) {
                        this.relink(var25, var26);
                        this.openFolder((short)var26);
                        return;
                     }
                  } else {
                     this.onCommand(this.backItem);
                  }
               }

               if (this.mode != 2) {
                  this.reloadPath();
                  return;
               }

               this.finishEdit();
               this.screen.requestRepaint(4030);
               return;
            }

            if (var1 == this.backItem) {
               if (this.mode != 2) {
                  this.reloadPath();
                  return;
               }

               this.finishEdit();
               this.screen.requestRepaint(4030);
               return;
            }

            if (var1 == this.catalogItem) {
               this.openParent(false);
               return;
            }

            if (var1 != null) {
               this.currentScreen().onCommand(var1);
               return;
            }
         }

      }
   }

   /**
    * The favourites panel is refreshed only if something was saved while this page was open.
    */
   private final void finishEdit() {
      if (this.needsSave) {
         this.screen.refreshFavorPanel(true);
      }

      this.closeScreen();
   }

   public final void handleAction(byte var1) {
      this.dispatchAction(var1, (Object)null);
   }

   public final void handleAction(byte var1, Object var2) {
      this.dispatchAction(var1, var2);
   }

   public final void dispatchAction(byte var1, Object var2) {
      // 12 and 34 are excluded because they call updateMenu themselves after their prompt.
      if (var1 != 12 && var1 != 34) {
         this.updateMenu(var1);
      }

      PageView var3 = this.currentPage();
      switch(var1) {
      case -35:
         if (var3.selectionIndex >= 0) {
            PageHistory.getInstance().showList();
            return;
         }
         break;
      case 1: {
         int[] var5 = new int[1];
         this.handleKeyCommand(8, var5);
         break;
      }
      case 2:
         if (var3.selectionIndex >= 0) {
            this.moveEntry(-1);
            this.reloadPath();
            return;
         }
         break;
      case 3:
         if (var3.selectionIndex >= 0) {
            this.moveEntry(1);
            this.reloadPath();
            return;
         }
         break;
      case 4:
         if (!this.currentScreen().showConfirm((byte)-120, var1, (Object)null)) {
            BookmarkPage var11 = this;
            // Runs backwards so that removals do not shift indices still to be visited. It stops
            // before 0 to keep the placeholder. Locked entries (flag 8) survive.
            for(int var10 = entries.size() - 1; var10 > 0; --var10) {
               Bookmark var14;
               if (!isLocked(var14 = (Bookmark)entries.elementAt(var10))) {
                  entries.removeElementAt(var10);
               }
            }
            var11.saveEntries();
            this.openFolder((short)-1);
            return;
         }
         break;
      case 5: {
         BookmarkPage var8 = this;
         var8.finishEdit();
         var8.screen.openUrl("u:bsc");
         break;
      }
      case 6:
         if (var3.selectionIndex >= 0) {
            this.openParent(true);
            return;
         }
         break;
      case 7:
         this.screen.sendAction((byte)12);
         break;
      case 11:
         if (var3.selectionIndex >= 0) {
            BookmarkPage var13 = this;
            try {
               Bookmark var16;
               if ((var16 = var13.selectedEntry()) == null || Flags.isSet(var16.flags, 2)) {
                  return;
               }

               PageView var15 = var13.newPage();
               Bookmark var17;
               if ((var17 = findEntry(var16.id)) == null || isLocked(var17) || Flags.isSet(var17.flags, 2)) {
                  return;
               }

               // (flags & 1) + 2 picks the edit form: a bookmark (bit 1 clear) gives 2 and a
               // folder gives 3.
               var13.buildEntryForm(var15, (var16.flags & 1) + 2, var16.title, var16.url, var16.id);
               var13.showPage(var15);
               var13.setCommands(var13.addItem, var13.backItem);
               var15.resetPosition(true, -1);
            } catch (Exception var9) {
            }
         }
         break;
      case 12:
      case 16:
         if (var3.selectionIndex >= 0 && this.selectedEntry() != null) {
            // Folders use prompt code 16. Plain bookmarks keep the incoming code.
            byte var18 = Flags.isSet(this.selectedEntry().flags, 1) ? 16 : var1;
            if (!this.currentScreen().showConfirm((byte)-120, var18, (Object)null)) {
               BookmarkPage var20 = this;
               Bookmark var22 = this.selectedEntry();
               Bookmark var10000;
               // Focus moves to the next sibling, or the previous one if there is none, before the
               // entry disappears.
               if ((var10000 = findSibling(var22, 1)) == null) {
                  var10000 = findSibling(var22, -1);
               }

               Bookmark var19;
               if ((var19 = var10000) != null) {
                  var20.focusHash = var19.hashCode();
               }

               if (var22 != null && !Flags.isSet(var22.flags, 2)) {
                  int var24 = var22.id;
                  BookmarkPage var21 = var20;
                  var20.removeTree(var24);
                  var21.saveEntries();
               }

               // Called here because dispatchAction skips updateMenu for 12, so that focus set
               // just above is not overwritten by the deleted entry.
               this.updateMenu(12);
               this.reloadPath();
               return;
            }
         }
         break;
      case 13:
         if (var3.selectionIndex >= 0) {
            this.shiftEntry(-1);
            this.reloadPath();
            return;
         }
         break;
      case 14:
         if (var3.selectionIndex >= 0) {
            this.shiftEntry(1);
            this.reloadPath();
            return;
         }
         break;
      case 15:
         if (var3.selectionIndex >= 0) {
            BookmarkPage var12 = this;

            try {
               Bookmark var6;
               if ((var6 = var12.selectedEntry()) == null || isLocked(var6) || Flags.isSet(var6.flags, 2)) {
                  return;
               }

               PageView var7 = var12.newPage();
               short var23 = var6.id;
               BookmarkPage var9 = var12;
               PageView var25 = var7;
               var9.endEdit();
               var9.leaveTabMode();

               try {
                  String var4 = "ext:bmk";
                  String var26 = "-list-catalog";
                  var25.beginForm();
                  var25.addTitle(Strings.text(15));
                  var25.setAction(var4 + var26);
                  var25.layoutFlags = 5;
                  int var11 = entries.size();
                  byte[] var28 = ByteUtil.iconBytes("ext:li:26");
                  String var27 = "catalog";
                  var25.addOption(var27, "-1", true);
                  var25.addIcon(var28, (Image)null, (Image)null, 13, 15, 3);
                  var25.addText(Strings.text(24));
                  var25.newLine();
                  Bookmark var30 = findEntry(var23);

                  // list every other folder that is not inside the moved one
                  for(int var10 = 1; var10 < var11; ++var10) {
                     Bookmark var14;
                     // Only folders are offered, never the moved entry itself. If the moved entry
                     // is a folder, none of its descendants are offered either, so a move can
                     // never create a cycle.
                     if ((var14 = (Bookmark)entries.elementAt(var10)).id != var23 && (var14.flags & 1) == 1 && ((var30.flags & 1) != 1 || !isAncestor(var23, var14.id))) {
                        var25.addOption(var27, String.valueOf(var14.id), false);
                        var25.addIcon(var28, (Image)null, (Image)null, 13, 15, 3);
                        var25.addText(var14.title);
                        var25.newLine();
                     }
                  }

                  var25.addField("id", (String)null, String.valueOf(var23));
                  var25.endForm();
               } catch (Exception var31) {
               }

               var12.showPage(var7);
               var12.setCommands(var12.addItem, var12.backItem);
               var7.resetPosition(true, -1);
            } catch (Exception var32) {
            }
         }
         break;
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
      case 33:
         if (!this.currentScreen().showConfirm((byte)-120, var1, var2)) {
            // Replacing on add: the new entry takes the old one's slot in the vector, so it keeps
            // its position among its siblings.
            BookmarkPage var7 = this;
            Bookmark var16 = ((Bookmark[])var2)[0];
            Bookmark var17 = ((Bookmark[])var2)[1];
            int var10 = entries.indexOf(var16);
            entries.setElementAt(var17, var10);
            var7.saveEntries();
            if (var7.mode != 2) {
               var7.reloadPath();
            } else {
               var7.finishEdit();
               var7.screen.requestRepaint(4030);
            }
         }
         break;
      case 34:
         if (!this.currentScreen().showConfirm((byte)-120, var1, var2)) {
            this.updateMenu(-1);
            BookmarkPage var7 = this;
            Bookmark var16 = ((Bookmark[])var2)[0];
            Bookmark var17 = ((Bookmark[])var2)[1];
            // Replacing on move: the existing entry is removed, and the moved entry takes its
            // parent (relink saves both changes).
            entries.removeElement(var16);
            var7.relink(var17.id, var16.parentId);
            if (var7.mode != 2) {
               var7.openFolder(var17.parentId);
            } else {
               var7.finishEdit();
               var7.screen.requestRepaint(4030);
            }
         }
      }

   }

   private void appendEntry(Bookmark var1) {
      entries.addElement(var1);
      this.saveEntries();
      BrowserScreen.getInstance().showAlert(Strings.text(34));
   }

   private void relink(int var1, int var2) {
      findEntry(var1).parentId = (short)var2;
      this.saveEntries();
   }

   /**
    * Removes children before the entry itself. Locked entries and the ".." row stop the removal of
    * their own subtree.
    */
   private final void removeTree(int var1) {
      Bookmark var2;
      if ((var2 = findEntry(var1)) != null && !isLocked(var2) && !Flags.isSet(var2.flags, 2)) {
         Bookmark[] var3;
         if ((var3 = childrenOf(var1)).length > 0) {
            for(int var4 = 0; var4 < var3.length; ++var4) {
               this.removeTree(var3[var4].id);
            }
         }

         entries.removeElement(var2);
      }
   }

   private static final boolean isLocked(Bookmark var0) {
      return var0 == null ? false : Flags.isSet(var0.flags, 8);
   }

   /**
    * Swaps with the nearest sibling in direction var1 (-1 up, 1 down) that is not locked.
    * Non-siblings in between keep their places. The scan never reaches index 0.
    */
   private void shiftEntry(int var1) {
      Bookmark var2;
      if ((var2 = this.selectedEntry()) == null) {
         return;
      } else if (isLocked(var2)) {
         return;
      } else {
         int var4 = entries.indexOf(var2);
         int var5 = entries.size();

         for(int var3 = var4 + var1; var3 > 0 && var3 < var5; var3 += var1) {
            Bookmark var6;
            if ((var6 = (Bookmark)entries.elementAt(var3)).parentId == var2.parentId && var6 != var2 && !isLocked(var6)) {
               entries.setElementAt(var6, var4);
               entries.setElementAt(var2, var3);
               this.saveEntries();
               return;
            }
         }

      }
   }

   /**
    * Moves the entry to index 1 or to the end of the whole vector. Because siblings are listed in
    * vector order, this makes it first or last in its folder.
    */
   private void moveEntry(int var1) {
      Bookmark var2;
      if ((var2 = this.selectedEntry()) == null) {
         return;
      } else if (isLocked(var2)) {
         return;
      } else {
         entries.removeElement(var2);
         if (var1 == -1) {
            entries.insertElementAt(var2, 1);
         } else if (var1 == 1) {
            entries.insertElementAt(var2, entries.size());
         }

         this.saveEntries();
      }
   }

   public final void handleKey(int var1, int[] var2) {
      this.handleKeyCommand(var1, var2);
   }

   public final void handleKeyCommand(int var1, int[] var2) {
      CommandMenu var3;
      // An open popup gets the key first, then this page's menu, then the secondary popup.
      if ((var3 = this.currentScreen().getCommandMenu()) != null && var3.isShown()) {
         this.currentScreen().handleMenuKey(var3, var1);
      } else if (this.menu != null && this.menu.isShown()) {
         this.currentScreen().handleMenuKey(this.menu, var1);
      } else if (this.currentScreen().getPopupMenu() != null && this.currentScreen().getPopupMenu().isShown()) {
         this.currentScreen().handleMenuKey(this.currentScreen().getPopupMenu(), var1);
      } else {
         boolean var4 = false;
         switch(var1) {
         case -2035:
         case 8:
            var4 = !this.openParent(false);
            break;
         case -2003:
            this.openEditor();
            break;
         case -2001: {
            BrowserWindow var6 = this.currentScreen();
            if (this.isBookmarkMode() && !var6.isStateActive()) {
               var6.onSoftKey((byte)-1);
            }
            break;
         }
         case -8: {
            BookmarkPage var5 = this;
            boolean var8;
            if (!var5.isBookmarkMode()) {
               var8 = true;
            } else {
               PageView var9;
               byte[] var10;
               // Key -8 deletes the selected row only when it is a row of this list. Any other key
               // is passed on.
               if ((var10 = PageView.itemData((var9 = var5.currentPage()).selection, var9.selectionIndex)) != null && var10[0] == 59) {
                  var5.dispatchAction((byte)12, (Object)null);
                  var8 = true;
               } else {
                  var8 = false;
               }
            }

            var4 = !var8;
            this.currentScreen().repaintContent();
            break;
         }
         case -7: {
            MenuItem var7;
            if ((var7 = this.currentScreen().getRightCommand()) == this.backItem) {
               this.updateMenu(-1);
            }

            this.onCommand(var7);
            break;
         }
         case -6: {
            MenuItem var7;
            if ((var7 = this.currentScreen().getLeftCommand()) == this.addItem) {
               this.updateMenu(-1);
            }

            this.onCommand(var7);
            break;
         }
         default:
            var4 = true;
         }

         if (var4) {
            this.currentScreen().dispatchEventWithResult(var1, var2);
         }

      }
   }

   private boolean openParent(boolean var1) {
      PageView var2;
      if (!(var2 = this.currentPage()).isSelectable(var2.selection, var2.selectionIndex)) {
         return false;
      } else {
         Bookmark var3;
         if ((var3 = this.selectedEntry()) == null) {
            return false;
         } else {
            if ((var3.flags & 1) == 1) {
               if (Flags.isSet(var3.flags, 2)) {
                  this.updateMenu(-1);
               } else {
                  this.updateMenu(1);
               }
               this.openFolder(var3.id);
            } else if ((var3.flags & 1) == 0) {
               this.updateMenu(53);
               short id = var3.id;
               boolean isExternal = var1;
               short key = id;
               BookmarkPage self = this;
               Bookmark other;
               // Flag 16 is passed on as 1 when loading the url.
               int flag = Flags.isSet((other = findEntry(key)).flags, 16) ? 1 : 0;
               // Mode 4 loads into the current view, or into a new blank page when var1 is true.
               // Other modes load only when the url is non-empty and compressImages is on.
               if (self.mode == 4) {
                  if (isExternal) {
                     BrowserWindow l1 = self.screen.addBlankPage();
                     self.screen.loadUrlInView(other.url, flag, 5, l1);
                  } else {
                     self.screen.loadUrlInView(other.url, flag, 5, self.screen.getActivePage());
                  }
               } else if (other.url != null && other.url.length() > 0 && SettingsStore.compressImages) {
                  self.screen.loadUrlInMode(other.url, 1);
               }

               self.closeScreen();
               self.screen.requestRepaint(4030);
            }

            return true;
         }
      }
   }

   /**
    * needsSave records that the list changed, which finishEdit uses to refresh the favourites
    * panel.
    */
   private void saveEntries() {
      this.needsSave = true;
      persistEntries(entries, nextId);
   }

   public static void persistEntries(Vector var0, int var1) {
      // on failure free storage and try once more
      if (!writeEntries(var0, var1)) {
         WebClient.instance.freeStorage(122880);
         writeEntries(var0, var1);
      }

   }

   /**
    * Record layout: an int count that leaves out the placeholder at index 0, a short holding the
    * next id, then per entry short id, short parent id, byte flags, UTF title and UTF url.
    * readEntries reads the same layout in the same order, so a change to one must be made in both.
    */
   private static boolean writeEntries(Vector var0, int var1) {
      boolean var2 = false;
      ByteArrayOutputStream var3 = new ByteArrayOutputStream();
      DataOutputStream var4 = new DataOutputStream(var3);
      int var5 = var0.size();

      try {
         // size - 1 because index 0 is the placeholder row and is never written. For example, a
         // vector of 4 stores a count of 3.
         var4.writeInt(var5 - 1);
         var4.writeShort(var1);

         for(int var6 = 1; var6 < var5; ++var6) {
            Bookmark var8 = (Bookmark)var0.elementAt(var6);
            var4.writeShort(var8.id);
            var4.writeShort(var8.parentId);
            var4.writeByte(var8.flags);
            var4.writeUTF(var8.title);
            var4.writeUTF(var8.url);
         }

         // A failed save reports false, so persistEntries frees storage and tries again.
         var2 = SettingsStore.saveBackup(var3.toByteArray());
         return var2;
      } catch (Exception var10) {
         return var2;
      } finally {
         IoUtil.close(var4);
         IoUtil.close(var3);
      }
   }

   public static void reloadAll() {
      loadNextId();
   }

   private static void loadNextId() {
      nextId = readEntries(entries);
   }

   /**
    * Returns the stored next id, or 0 when no backup exists. In that case the vector is left
    * untouched.
    */
   private static short readEntries(Vector var0) {
      byte[] var1;
      if ((var1 = SettingsStore.loadBackup()) == null) {
         return 0;
      } else {
         ByteArrayInputStream var2 = new ByteArrayInputStream(var1);
         DataInputStream var3 = new DataInputStream(var2);
         short var8 = 0;

         try {
            int var4 = var3.readInt();
            var8 = var3.readShort();
            // The vector is cleared only after the header has been read. A backup too short for
            // the header therefore leaves the current entries as they were.
            var0.removeAllElements();
            var0.addElement(upRow());

            // If a record fails partway through, the entries read so far are kept and the stored
            // next id is still returned.
            for(int var6 = 0; var6 < var4; ++var6) {
               Bookmark var7;
               (var7 = new Bookmark()).id = var3.readShort();
               var7.parentId = var3.readShort();
               var7.flags = var3.readByte();
               var7.title = var3.readUTF();
               var7.url = var3.readUTF();
               var0.addElement(var7);
            }
         } catch (Exception var12) {
         } finally {
            IoUtil.close(var3);
            IoUtil.close(var2);
         }

         return var8;
      }
   }

   private void buildCommandMenu() {
      this.commandMenu = new CommandMenu(-120);
      this.commandMenu.add(Strings.text(9), 11);
      this.commandMenu.add(Strings.text(13), 12);
      this.commandMenu.add(Strings.text(10), 13);
      this.commandMenu.add(Strings.text(11), 14);
      CommandMenu var1;
      (var1 = this.commandMenu.addSubmenu(Strings.text(8), 0)).add(Strings.text(6), 21);
      var1.add(Strings.text(7), 22);
      var1.add(Strings.text(30), 2);
      var1.add(Strings.text(31), 3);
      var1.add(Strings.text(12), 15);
      var1.add(Strings.text(14), 4);
      this.commandMenu.add(Strings.text(27), 5);
      this.commandMenu.add(Strings.text(5), 7);
   }

   /**
    * pendingData is kept across calls, so several pieces can be decoded before commitPendingData
    * consumes them. Input that throws is ignored.
    */
   public static void loadFromString(String var0) {
      if (!StringUtil.isEmpty(var0)) {
         try {
            byte[] var1 = ByteUtil.toBytes(var0);
            LimitedInputStream var3;
            (var3 = new LimitedInputStream(new ByteArrayInputStream(var1))).limit = Integer.MAX_VALUE;
            if (pendingData == null) {
               pendingData = new StringBuffer(256);
            }

            byte[] var5;
            Base64Codec.decodeInto(var5 = IoUtil.readAll(var3, -1, 512), 0, var5.length, pendingData);
         } catch (Exception var4) {
         }

      }
   }

   /** The ".." row that index 0 of the list holds. */
   private static Bookmark upRow() {
      Bookmark row = new Bookmark();
      row.title = " .. ";
      return row;
   }

   /**
    * Import format: records separated by '`', fields by '|', in the order
    * id|parent|title|url|flag. A fresh ".." row is added at index 0 first. Returns the
    * largest id or parent id seen, or var2 if that is larger.
    */
   private static short parseEntries(String var0, Vector var1, short var2) {
      String[] var3 = StringUtil.split(var0, "`", true);
      var1.addElement(upRow());

      for(int var4 = 0; var4 < var3.length; ++var4) {
         String[] var5;
         if ((var5 = StringUtil.split(var3[var4], "|", true)).length != 0) {
            String var6 = null;
            String var7 = null;
            String var8 = null;
            String var9 = null;
            String var10 = null;

            // Short records leave the trailing fields null, because the out-of-range index is
            // caught. A record with only an id becomes a root folder.
            try {
               var6 = var5[0];
               var7 = var5[1];
               var8 = var5[2];
               var9 = var5[3];
               var10 = var5[4];
            } catch (Exception var15) {
            }

            try {
               if (!StringUtil.isEmpty(var6)) {
                  // Records with an empty or non-numeric id are dropped. This includes the header
                  // row written by exportEntries, because "id" does not parse as a short.
                  short var11 = Short.parseShort(var6);
                  short var12;
                  // An empty parent field means the root (-1).
                  if (StringUtil.isEmpty(var7)) {
                     var12 = -1;
                  } else {
                     var12 = Short.parseShort(var7);
                  }

                  // Tracks the maximum so that later additions get ids above every imported one.
                  // For example, ids 3 and 9 with parent 12 give 12.
                  if (var11 > var2 || var12 > var2) {
                     var2 = (short)Math.max(var11, var12);
                  }

                  Bookmark var13;
                  (var13 = new Bookmark()).id = var11;
                  var13.parentId = var12;
                  var13.title = StringUtil.sanitize(var8);
                  // A non-empty url makes a bookmark (flags 4). An empty url makes a folder (flags
                  // 5 = 1 | 4).
                  if (StringUtil.notEmpty(var9)) {
                     var13.url = StringUtil.sanitize(var9);
                     var13.flags = 4;
                  } else {
                     var13.url = "";
                     var13.flags = 5;
                  }

                  if ("1".equals(var10)) {
                     var13.flags |= 16;
                  }

                  var1.addElement(var13);
               }
            } catch (Exception var14) {
            }
         }
      }

      return var2;
   }

   /**
    * Adds a blank placeholder at index 0, then two built-in entries plus an optional "title=url"
    * pair from the "bk" property. Ids are assigned from var1 upward. For example, var1 = 1 with
    * three entries gives ids 1, 2 and 3 and returns 4.
    */
   public static final short addDefaultEntries(Vector var0, short var1) {
      String[] var2;
      String[] var3;
      var3 = new String[]{Strings.text(389), Strings.text(390)};
      var2 = new String[]{Strings.text(391), Strings.text(392)};
      String var4;
      // The application property is used when present. Otherwise the property is read from the
      // bundled "/data" resource.
      if ((var4 = BrowserScreen.getInstance().webClient.getAppProperty("bk")) == null) {
         try {
            byte[] var5;
            if ((var5 = ByteUtil.readResource("/data", BrowserScreen.getInstance())) != null) {
               Platform.init();
               var4 = Platform.readProperty("bk", var5);
            }
         } catch (Exception var11) {
         }
      }

      if (var4 != null) {
         String[] var12 = StringUtil.split(var4, "=", true);
         var3 = Crypto.grow(var3, var3.length + 1);
         var2 = Crypto.grow(var2, var2.length + 1);
         var3[var3.length - 1] = var12[0];
         var2[var2.length - 1] = var12[1];
      }

      if (var3 != null && var2 != null) {
         var0.addElement(upRow());

         for(int var6 = 0; var6 < var3.length; ++var6) {
            Bookmark var7;
            (var7 = new Bookmark()).title = StringUtil.sanitize(var3[var6]);
            var7.url = StringUtil.sanitize(var2[var6]);
            // Flags 0 makes these plain bookmarks at the root (parent id is whatever a new
            // Bookmark holds).
            var7.flags = 0;
            short var10001 = var1;
            var1 = (short)(var1 + 1);
            var7.id = var10001;
            var0.addElement(var7);
         }

         return var1;
      } else {
         return 1;
      }
   }

   /**
    * Parses the accumulated import text, persists it, and only then replaces the live entries. A
    * parse or save that throws leaves the old list in place and returns false. pendingData is
    * cleared whether or not anything was imported.
    */
   public static boolean commitPendingData() {
      boolean var0 = false;

      try {
         if (pendingData != null && pendingData.length() > 0) {
            var0 = true;
            Vector var1 = new Vector();
            nextId = parseEntries(pendingData.toString(), var1, (short)1);
            persistEntries(var1, nextId);
            entries.removeAllElements();
            entries = null;
            entries = var1;
         }

         pendingData = null;
      } catch (Throwable var3) {
         var0 = false;
      }

      return var0;
   }

   /**
    * Export format matches parseEntries. The first row is a header, and locked entries are
    * skipped.
    */
   public static final String[] exportEntries() {
      Vector var0;
      readEntries(var0 = new Vector());
      StringBuffer var1;
      (var1 = new StringBuffer()).append("id|父id|名称|url|直连标示`");
      Vector var2 = new Vector(8);

      for(int var3 = 1; var3 < var0.size(); ++var3) {
         Bookmark var4;
         if (!isLocked(var4 = (Bookmark)var0.elementAt(var3))) {
            var1.append(var4.id);
            var1.append("|");
            var1.append(var4.parentId == -1 ? "|" : var4.parentId + "|");
            // '|' in titles is replaced by a full-width bar so it cannot split fields on import.
            // In urls it becomes %7C instead.
            var1.append(var4.title.replace('|', '｜'));
            var1.append("|");
            int var5 = 0;
            int var9;
            // '|' inside a url is escaped as %7C
            if (StringUtil.notEmpty(var4.url) && (var9 = var4.url.indexOf('|')) != -1) {
               String var6 = var4.url;

               for(; var9 != -1; var9 = var6.indexOf('|', var5)) {
                  var1.append(var6.substring(var5, var9)).append("%7C");
                  var5 = var9 + 1;
               }

               var1.append(var6.substring(var5));
            } else {
               var1.append(var4.url);
            }

            var1.append("|");
            if (Flags.isSet(var4.flags, 16)) {
               var1.append("1");
            }

            var1.append("`");
            // The output is split into chunks. A chunk is closed once it passes 10240 chars, so
            // each string may exceed that limit by one record.
            if (var1.length() > 10240) {
               var2.addElement(var1.toString());
               var1.setLength(0);
               var1 = new StringBuffer();
            }
         }
      }

      if (var1.length() > 0) {
         var2.addElement(var1.toString());
      }

      String[] var7 = new String[var2.size()];
      var2.copyInto(var7);
      var2.removeAllElements();
      return var7;
   }

   /**
    * Reads from the stored backup, not from the live list. The loop starts at 0, so the first
    * element is the placeholder's url. Returns null when nothing is stored.
    */
   public static Vector exportTitles() {
      Vector var0;
      readEntries(var0 = new Vector());
      if (var0.size() <= 0) {
         return null;
      } else {
         Vector var1 = new Vector();

         for(int var2 = 0; var2 < var0.size(); ++var2) {
            var1.addElement(((Bookmark)var0.elementAt(var2)).url);
         }

         return var1;
      }
   }

   public final void openEditor() {
      if (this.isBookmarkMode()) {
         BrowserWindow var1 = this.currentScreen();
         PageView var2 = this.currentPage();
         if (this.isFolderSelected()) {
            var1.buildContextMenu(this.menu, var2, -1, -1);
         }

      }
   }

   /**
    * A duplicate has the same title and the same kind (folder or bookmark) under parent var1. The
    * ".." row never counts.
    */
   private static Bookmark findDuplicate(Bookmark var0, int var1) {
      if (var0 != null && var0.title != null) {
         boolean var2 = Flags.isSet(var0.flags, 1);
         Bookmark[] var3;
         if ((var3 = childrenOf(var1)) != null && var3.length > 0) {
            for(int var4 = 0; var4 < var3.length; ++var4) {
               if (var0.title.equals(var3[var4].title) && !Flags.isSet(var3[var4].flags, 2) && var2 == Flags.isSet(var3[var4].flags, 1)) {
                  return var3[var4];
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
    * Scans from var0's index in direction var1 for the nearest entry with the same parent. Returns
    * null at either end. Index 0 is never returned.
    */
   public static Bookmark findSibling(Bookmark var0, int var1) {
      int var2 = entries.indexOf(var0);
      int var4 = entries.size();

      for(int var3 = var2 + var1; var3 > 0 && var3 < var4; var3 += var1) {
         if (((Bookmark)entries.elementAt(var3)).parentId == var0.parentId) {
            return (Bookmark)entries.elementAt(var3);
         }
      }

      return null;
   }

   public final boolean isFolderSelected() {
      PageView var1;
      byte[] var2;
      if ((var2 = PageView.itemData((var1 = this.currentPage()).selection, var1.selectionIndex)) != null && var2[0] == 59) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Draws the list into the given page only the first time a favourites or bookmark page appears.
    */
   public static void openIfBookmark(PageView var0) {
      if (var0 != null && firstUse && ("ext:lp:lp_favor".equals(var0.tag) || "ext:bmk".equals(var0.tag))) {
         BookmarkPage var1;
         (var1 = new BookmarkPage(BrowserScreen.getInstance(), (BrowserWindow)null, 4)).init();
         var1.attach(var0);
         var0.clearContent();
         var1.drawPage(var0);
         var0.setHandler(var1);
         firstUse = false;
      }

   }

   static {
      entries = new Vector();
      // nextId starts at 1, but loadNextId overwrites it, with 0 when no backup exists.
      nextId = 1;
      listed = false;
      firstUse = true;
      pendingData = null;
   }
}
