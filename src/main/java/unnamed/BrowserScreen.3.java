package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Listener for this canvas and for the lists, text boxes and forms it opens. Screens to come back
 * to are pushed on history, and the command cases pop them, so each push must be matched by
 * exactly one pop.
 */
public final class BrowserScreen extends BaseScreen implements CommandListener {
   public WebClient webClient = null;
   public Display display = null;
   public Vector tabs = new Vector(4);
   public byte mode2 = -1; 
   public int selectedIndex = -1; 
   public int focusIndex = -1; 
   public static byte fontId = -1; 
   public byte depth2;
   public static byte layoutMode = 0; 
   public static int[] codes = null; 
   public static byte displayMode = 0;
   public static byte flag = 0; 
   public static byte flags = 0; 
   /**
    * 16777215 is 0xFFFFFF, which is white in RGB.
    */
   public static int backgroundColor = 16777215; 
   public CommandMenu currentPage = null;
   public Vector pendingItems = null; 
   public static PageView currentPage2 = null; 
   public static String lastUrl2 = "";
   public Stack history = new Stack();
   public Image[] icons = new Image[24]; 
   int[] bounds = new int[2];
   public short lastPaintDuration = 0;
   public static boolean debugMode = false; 
   public MenuItem cmdPrimary = new MenuItem(Strings.get(313), (short)-89);
   public MenuItem cmdBack;
   public MenuItem cmdPrevious;
   public MenuItem backItem;
   public MenuItem cmdNext;
   public MenuItem cmdOpen;
   public MenuItem cmdOpen2;
   public MenuItem cmdBack2;
   private Command backCommand3;
   public MenuItem cacheItem;
   public MenuItem cmdExit;
   private Command backCommand4;
   public Command refreshCommand;
   private Command addCommand;
   private Command navigateCommand;
   private Command menuBack;
   private Command detailCommand;
   private Command closeCommand;
   public Command okCommand;
   public Command cancelCommand;
   public Command saveCommand;
   public Command editCommand;
   public Command backKeyCommand;
   public Command cancelCommand2;
   public Command backCommand;
   private Command closeCommand2;
   public Command clearAllCommand;
   public Command aboutCommand;
   /**
    * Command type 4 is Command.OK, with priority 2.
    */
   public Command backCommand2 = new Command(Strings.get(318), 4, 2);
   public UrlSafeManager controller = null;
   public static short lastKey = -1;
   public static int screenWidth = 0; 
   public static int countB = 0;
   public static int contentWidth = 0; 
   public static int clipHeight = 0; 
   public static int clipY = 0; 
   public static byte loadFlags = 0; 
   public static int[] barBounds = new int[]{0, 0}; 
   public static int[] barOffsets = new int[]{0, 0}; 
   public static int dirtyFlags = 0; 
   public static int[] footerBounds = new int[]{0, 0}; 
   public static int[] headerBounds = new int[]{0, 0}; 
   public static int limit = 0; 
   public static int maxRows = 0; 
   public static int lastPosition = 0; 
   public static String tempUrl = "";
   public static String language = "";
   public static String channel = "";
   public static String platform = "java";
   public static String defaultUrl = "";
   public static String carrier = "";
   public static String buildType = "release";
   public static short defaultCode = 1033;
   public static boolean enabled2 = true; 
   private TextSearch chatLoader; 
   public PageHandler footerBar;

   /**
    * Routes one key event. Every early return skips updateScreen, so a key consumed by a menu, the
    * candidate bar, the editor or the transition filter does not repaint here.
    */
   private void dispatchKey(int keyCode, int keyState) {
      int[] result = {0};
      BrowserWindow window = this.getActivePage();
      // While editing, the primary menu gets the key first, then the secondary menu, then the
      // current view. The first menu that handles it ends the routing.
      if (this.isEditing()) {
         CommandMenu primaryMenu;
         if ((primaryMenu = window.getPrimaryMenu()) != null && window.handleMenuKey(primaryMenu, keyCode)) {
            return;
         }

         CommandMenu secondaryMenu;
         if ((secondaryMenu = window.getSecondaryMenu()) != null && window.handleMenuKey(secondaryMenu, keyCode)) {
            return;
         }

         window.handleKey(keyCode, keyState, window.getCurrentView());
      } else {
         // The input candidate bar can claim the key before an open text editor sees it.
         if (InputCandidateBar.instance().consumeKey(window, keyState, keyCode)) {
            return;
         }

         if (TextEditor.getInstance().isOpen()) {
            window.handleEditorKey(keyCode, keyState, new int[]{0});
            return;
         }

         // Mode 1 routes the key to transitionPage rather than to the current view.
         if (window.mode == 1) {
            // only a limited set of keys reaches the page while it is in transition
            if (!Keys.isNavigationKey(keyCode) && !Keys.isFireKey(keyCode) && keyCode != 8 && !Keys.isSoftKey(keyCode) && keyCode != -2035) {
               // Filtered-out keys are dropped with no repaint.
               return;
            }

            window.handleModalKey(keyCode, keyState, window.transitionPage, result);
            return;
         }

         // Flag 4 in result[0] decides the next handler. The global handler runs first, and the
         // shortcut handler and the footer or page only run while flag 4 is still clear.
         this.handleGlobalKey(keyCode, result);
         if (!Bits.has(result[0], 4)) {
            this.handleShortcutKey(keyCode, result);
            if (!Bits.has(result[0], 4)) {
               // When the footer bar is visible, it sees the key before the current view does, and
               // a footer hit marks dirty bit 512. Otherwise the page handler takes the key.
               if (this.isVisible(this.footerBar)) {
                  if (this.footerBar.handleKey(keyCode, result)) {
                     this.markDirty(512);
                  }

                  window.handleKey(keyCode, keyState, window.getCurrentView());
               } else {
                  window.handlePageKey(keyCode, keyState, result);
               }

               // If the page or footer set flag 4, the shortcut handler gets a second pass.
               if (Bits.has(result[0], 4)) {
                  this.handleShortcutKey(keyCode, result);
               }
            }

            // Also reached when the first global pass set flag 4, so the global handler then runs
            // twice in a row.
            if (Bits.has(result[0], 4)) {
               this.handleGlobalKey(keyCode, result);
            }
         }
      }

      this.updateScreen();
   }

   public final void commandAction(Command command, Displayable displayable) {
      try {
         // A command with an empty label and type 1 (Command.SCREEN), as List.SELECT_COMMAND has,
         // is swapped for the list's own default command, except when the ListScreen kind is 2.
         if (command.getLabel().length() == 0 && command.getCommandType() == 1 && displayable instanceof ListScreen && ((ListScreen)displayable).kind != 2) {
            command = ((ListScreen)displayable).defaultCommand;
         }

         // MenuItem commands are fully handled here and always return. Only an exception in this
         // block falls through to the plain Command handling below, after showMainScreen.
         if (command instanceof MenuItem) {
            MenuItem item = (MenuItem)command;
            switch(item.id) {
            // Pastes the chosen historyBack entry into the screen on top of history. That screen
            // must be a TextBox or a Form for anything to be inserted.
            case 600: {
               int index = ((List)displayable).getSelectedIndex();
               // With no selection, simply go back to the previous screen.
               if (index == -1) {
                  this.display.setCurrent((Displayable)this.history.pop());
                  return;
               }

               String text = (String)SettingsStore.historyBack.elementAt(index);
               Displayable previous = (Displayable)this.history.pop();

               try {
                  if (previous instanceof TextBox) {
                     TextBox box = (TextBox)previous;
                     // The text must fit in the room left. For example, with max size 100 and 90
                     // chars present, only 10 more are allowed. On overflow the popped screen is
                     // pushed back, so history stays balanced.
                     if (text.length() > box.getMaxSize() - box.size()) {
                        this.showPage(Strings.get(118), (Displayable)null);
                        this.history.push(box);
                        return;
                     }

                     // Insert at the caret. If the insert throws, append to the end instead.
                     try {
                        box.insert(text, box.getCaretPosition());
                     } catch (Exception e) {
                        box.setString(box.getString() + text);
                     }
                  } else if (previous instanceof Form) {
                     Form form = (Form)previous;

                     // Only the first TextField of the form receives the text. A form without one
                     // is shown unchanged.
                     for(int i = 0; i < form.size(); ++i) {
                        Item formItem = form.get(i);
                        if (formItem instanceof TextField) {
                           TextField field = (TextField)formItem;
                           if (text.length() > field.getMaxSize() - field.size()) {
                              this.showPage(Strings.get(118), (Displayable)null);
                              this.history.push(form);
                              return;
                           }

                           try {
                              field.insert(text, field.getCaretPosition());
                              break;
                           } catch (Exception e) {
                              field.setString(field.getString() + text);
                              break;
                           }
                        }
                     }
                  }
               } catch (Exception e) {
                  this.showSettings();
                  return;
               }

               this.display.setCurrent(previous);
               return;
            }
            // Deletes from the store and from the list at the same index, keeping the two in step.
            case 601: {
               int index = ((List)displayable).getSelectedIndex();
               if (index != -1) {
                  SettingsStore.historyBack.removeElementAt(index);
                  ((List)displayable).delete(index);
                  return;
               }
               break;
            }
            // The list is pushed so that clearAllCommand, offered by the alert, can pop it again.
            // An empty store does nothing.
            case 602:
               if (!SettingsStore.historyBack.isEmpty()) {
                  this.history.push((List)displayable);
                  ByteUtil.showAlert(this.display, Strings.get(130), displayable, 0, 0, this.clearAllCommand);
                  return;
               }
               break;
            case 603:
               this.display.setCurrent((Displayable)this.history.pop());
               return;
            // Opens the entry for editing. The title "[index]" carries the position that case 605
            // parses back.
            case 604: {
               int index = ((List)displayable).getSelectedIndex();
               if (index == -1) {
                  this.showPage(Strings.get(64), (Displayable)null);
                  return;
               }

               this.history.push(displayable);
               String text = (String)SettingsStore.historyBack.elementAt(index);
               // Room for 512 more chars. A 40-char entry asks for 552, and Platform may adjust
               // that.
               int capacity = Platform.getInstance().textBoxCapacity(text.length() + 512);
               TextBox box;
               (box = new TextBox("[" + index + "]", text, capacity, 0)).addCommand(new MenuItem(Strings.get(66), (short)605));
               // Type 3 is Command.CANCEL, with priority 3.
               box.addCommand(new MenuItem(Strings.get(69), (short)606, 3, 3));
               box.setCommandListener(this);
               this.display.setCurrent(box);
               return;
            }
            // Strips the brackets from the title. "[7]" gives position 7.
            case 605: {
               TextBox box = (TextBox)displayable;
               String title = box.getTitle();
               String text = box.getString();
               int position = Integer.parseInt(title.substring(1, title.length() - 1));
               List list = (List)this.history.pop();
               // Saving empty text deletes the entry instead of storing "".
               if (StringUtil.isEmpty(text)) {
                  SettingsStore.historyBack.removeElementAt(position);
                  list.delete(position);
               } else {
                  SettingsStore.historyBack.setElementAt(text, position);
                  // The store keeps the full text, but the list line shows at most 100 chars. A
                  // 250-char entry displays its first 100.
                  if (text.length() > 100) {
                     text = text.substring(0, 100);
                  }

                  list.set(position, text, null);
               }

               this.display.setCurrent(list);
               return;
            }
            case 606:
               this.display.setCurrent((List)this.history.pop());
               return;
            case 607:
               this.addToHistory(((TextBox)displayable).getString(), this);
               return;
            case 608:
               this.showMainScreen();
               return;
            // Replaces the whole content of the popped TextBox. It does not insert at the caret.
            case 700: {
               int index = ((List)displayable).getSelectedIndex();
               if (index != -1) {
                  String text = (String)SettingsStore.textHistory.elementAt(index);
                  TextBox box;
                  (box = (TextBox)this.history.pop()).setString(text);
                  this.display.setCurrent(box);
                  return;
               }
               break;
            }
            // Blank input returns to settings without placing a call.
            case 800: {
               TextBox box = (TextBox)displayable;
               String number;
               if ((number = box.getString()) != null && number.length() != 0) {
                  this.showMainScreen();
                  this.tryPlatformRequest("tel:" + number);
                  return;
               }

               this.showSettings();
               return;
            }
            // Fills the first field of the form on top of history. Any failure is swallowed, and
            // the display is left as it is.
            case 900: {
               int index = ((List)displayable).getSelectedIndex();
               if (index != -1) {
                  try {
                     String text = (String)SettingsStore.historyForward.elementAt(index);
                     Form form = (Form)this.history.pop();
                     TextField field = (TextField)form.get(0);
                     field.setString(text);
                     this.display.setCurrent(form);
                     return;
                  } catch (Exception e) {
                  }
               }
               break;
            }
            default:
               break;
            }

            return;
         }
      } catch (Exception e) {
         this.showMainScreen();
      }

      try {
         BrowserWindow window = this.getActivePage();
         if (displayable instanceof TextBox) {
            TextBox box;
            String text = (box = (TextBox)displayable).getString();
            // Non-blank text opens a new view with the text as the only URL part. Blank text just
            // returns to the main screen.
            if (command == this.backCommand3) {
               if (text != null && text.trim().length() > 0) {
                  PageView view = PageView.create();
                  String[] parts = new String[]{text, null, null, null, null, null, null};
                  this.setUrl(view, UrlUtil.compose(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6]), (byte)1);
                  this.openView((byte)2, view, (byte)0);
               }

               this.showMainScreen();
               return;
            }

            // The text goes to the transition page while the active window is in mode 1, and to
            // the current view otherwise.
            if (command == this.backCommand4) {
               BrowserWindow activeWindow;
               ((activeWindow = this.getActivePage()).mode == 1 ? activeWindow.transitionPage : window.getCurrentView()).insertText(text.toCharArray());
               this.showMainScreen();
            } else if (command == this.refreshCommand) {
               // A running lock is updated, and otherwise one is started at offset 0.
               if (Lock.of(this).isActive()) {
                  Lock.of(this).update(text);
               } else {
                  Lock.of(this).start(text, 0);
               }

               this.showMainScreen();
            } else if (command == this.navigateCommand) {
               boolean found = false;
               // Empty text counts as not found and triggers the alert.
               if (StringUtil.isNotEmpty(text)) {
                  found = this.getActivePage().searchText(text);
               }

               this.showMainScreen();
               // The alert is raised only after the main screen is current again.
               if (!found) {
                  WebClient.instance.alert(Strings.get(152));
               }
            } else if (command != this.cancelCommand2 && command != this.backCommand) {
               // Clears the box and keeps it on screen.
               if (command == this.saveCommand) {
                  box.setString("");
               } else if (command != this.editCommand && command != this.backKeyCommand) {
                  if (command == this.okCommand) {
                     this.history.push(this.display.getCurrent());
                     this.goHome();
                  } else if (command == this.cancelCommand) {
                     this.addToHistory(box.getString(), (Displayable)null);
                  }
               } else {
                  // Pushed so that case 700 can pop this box and fill it from text history.
                  this.history.push(this.display.getCurrent());
                  this.showTextHistory();
               }
            } else {
               this.showMainScreen();
            }

            // Every text box command ends by scheduling repaint 4030.
            this.scheduleRepaint(4030);
            return;
         }

         if (displayable instanceof List) {
            if (command != this.cancelCommand2 && command != this.backCommand) {
               if (command == this.closeCommand) {
                  List list = (List)displayable;
                  // getSelectedFlags writes into SettingsStore.sectionEnabled. MIDP requires that
                  // array to be at least as long as the list.
                  list.getSelectedFlags(SettingsStore.sectionEnabled);
                  this.applySections(SettingsStore.sectionEnabled);
               } else if (command == this.menuBack) {
                  List list = (List)displayable;
                  this.selectMenuEntry(list.getSelectedIndex());
               } else if (command == this.detailCommand) {
                  List list = (List)displayable;
                  this.handleUrlCommand(list.getSelectedIndex());
               }
            } else {
               // Leaving a list by back or cancel drops the whole history stack, not just one
               // screen.
               if (this.history != null) {
                  this.history.removeAllElements();
               }

               this.showMainScreen();
            }

            this.scheduleRepaint(4030);
            return;
         }

         if (displayable instanceof Form) {
            Form form = (Form)displayable;
            if (command != this.closeCommand2 && command != this.cancelCommand2 && command != this.backCommand) {
               // The form is expected to hold a TextField at index 0. For addCommand, index 1 must
               // also hold a ChoiceGroup.
               TextField field = (TextField)form.get(0);
               if (command == this.addCommand) {
                  ChoiceGroup group = (ChoiceGroup)form.get(1);
                  String query;
                  this.rememberEntry(query = field.getString(), SettingsStore.historyForward);
                  // The menu index must be set before runSearch, which reads the selected template
                  // from the same menu.
                  this.getMenu().selectIndex(group.getSelectedIndex());
                  this.showMainScreen();
                  // The choice group is removed from the form after its selection has been read.
                  form.delete(1);
                  this.runSearch(query);
                  return;
               }

               if (command == this.editCommand) {
                  this.history.push(form);
                  this.showTextHistory();
                  return;
               }

               if (command == this.saveCommand) {
                  field.setString("");
                  return;
               }

               if (command == this.cancelCommand) {
                  this.addToHistory(field.getString(), (Displayable)null);
                  return;
               }

               if (command == this.okCommand) {
                  this.history.push(form);
                  this.refreshPage();
               }

               return;
            }

            this.showMainScreen();
            return;
         }

         if (command == this.cancelCommand2 || command == this.backCommand) {
            this.showMainScreen();
            return;
         }

         // Discards the list that case 602 pushed before the alert.
         if (command == this.clearAllCommand) {
            SettingsStore.historyBack.removeAllElements();
            this.display.setCurrent(this);
            this.history.pop();
            return;
         }

         if (command == this.backCommand2 || command == this.aboutCommand) {
            this.display.setCurrent((Displayable)this.history.pop());
         }
      } catch (Exception e) {
         this.showMainScreen();
      }

   }

   /**
    * Substitutes the encoded query for "%s" in the selected template and loads it into a newly
    * opened view. A null template does nothing.
    */
   private final void runSearch(String query) {
      String template;
      if ((template = this.getMenu().getSelectedText()) != null) {
         this.loadUrlInView(ByteUtil.replace(template, "%s", UrlUtil.encode(query)), 0, 9, this.openView((byte)0, null, (byte)4));
      }

   }

   /**
    * Each return to the main screen increments showCount of the current view. A missing window or
    * view is skipped.
    */
   public final void showMainScreen() {
      this.display.setCurrent(this);
      BrowserWindow window;
      PageView view;
      if ((window = this.getActivePage()) != null && (view = window.getCurrentView()) != null) {
         ++view.showCount;
      }

   }

   /**
    * Byte.MIN_VALUE stands for "no argument".
    */
   public final void sendAction(byte action) {
      this.handleAction(action, Byte.MIN_VALUE, (Object)null);
   }

   /**
    * Cases that break instead of returning fall out of the switch and do nothing more.
    */
   public final void handleAction(byte action, byte arg, Object data) {
      switch(action) {
      case -128:
         TextEditor.getInstance().handleAction(arg);
         return;
      case -127:
         // Back or exit happens only when the active page does not intercept the action.
         if (!this.getActivePage().interceptAction(action, (byte)-1, (Object)null)) {
            this.goBackOrExit();
            return;
         }
         break;
      case -126:
         Lock.of(this).select((int)arg);
         return;
      case -124:
         this.getActivePage().setSelection(this.getActivePage().getFocusIndex(), arg);
         return;
      case -122:
         if (Overlay.active == null) {
            return;
         }

         Overlay.active.onAction(arg);
         return;
      case -121:
         this.getActivePage().panel.handle(arg);
         return;
      case -120:
         this.handleExtraAction(arg, data);
         return;
      case -104:
         this.closeDialog();
         return;
      // Actions -103 to -101 are accepted and ignored.
      case -103:
         return;
      case -102:
         return;
      case -101:
         return;
      case -100:
         this.stopLoading();
         return;
      case -98:
         String[] lines;
         if ((lines = (String[])data) != null) {
            this.writeDownloadPage(this.getActivePage(), lines, (byte)1);
            return;
         }
         break;
      case -97:
         // "QWERTY" selects keyboard type 1, and any other value, including null, selects type 0.
         // Both settings are saved before the message check.
         String message;
         if ("QWERTY".equals((String)data)) {
            Capabilities.setKeyboardType(1);
            message = Strings.get(368);
         } else {
            Capabilities.setKeyboardType(0);
            message = Strings.get(358);
         }

         Capabilities.save();
         SettingsStore.saveOnExit();
         // The message is shown only when exactly two tabs exist.
         if (this.tabs.size() == 2) {
            this.showMessage(message);
            return;
         }
         break;
      case -96:
         PageView view;
         if ((view = (PageView)data) != null) {
            this.getActivePage().closeView(view);
            return;
         }
         break;
      case -95:
         this.getActivePage().reload();
         return;
      case -56:
         this.webClient.currentScreen = new ClientScreen(this.webClient, 3);
         this.display.setCurrent(this.webClient.currentScreen);
         return;
      case -35:
         PageHistory.getInstance().showList();
         break;
      case -12:
         UrlSafeManager.openFacebook();
         return;
      case 1:
         this.openMenu();
         return;
      case 2:
         // Native input with wrapText on and the config disabled shows lock mode 1. Otherwise the
         // URL input opens pre-filled with lastUrl2.
         if (Platform.isNativeInput() && SettingsStore.wrapText && !WebClient.instance.getConfig().isEnabled()) {
            Lock.of(this).show((byte)1);
            return;
         }

         Lock.of(this).showUrl(lastUrl2, (byte)1);
         return;
      case 4:
         this.openBookmarks();
         return;
      case 5:
         this.addBookmark();
         return;
      case 6:
         this.openSettings();
         return;
      case 7:
         this.loadUrlInMode("ext:lp:lp_help", 0);
         return;
      case 8:
         this.loadUrlInMode("ext:lp:lp_history", 0);
         return;
      case 9:
         UrlSafeManager.check(this.getActivePage().getCurrentView());
         return;
      case 11:
         // When the page cannot move in direction 1, the history list opens instead.
         if (!this.getActivePage().navigate((byte)1)) {
            this.openHistory();
            return;
         }
         break;
      case 12:
         this.getActivePage().navigate((byte)-1);
         return;
      case 13:
         this.openHomePage();
         return;
      case 14:
         this.reloadPage();
         return;
      case 15:
         this.openLink(data);
         return;
      case 16:
         // An intercepted action only refreshes the screen, and the cache is left alone.
         if (this.getActivePage().interceptAction(action, (byte)-1, data)) {
            this.refreshScreen();
            return;
         }

         this.clearCache(data);
         return;
      case 21:
         this.showPageInfo();
         return;
      case 22:
         this.copyUrl();
         return;
      case 23:
         this.sendPage();
         return;
      case 24:
         this.findInPage();
         return;
      case 25:
         this.openDownloads();
         return;
      case 28:
         this.openFileManager();
         return;
      case 29:
         this.showNetworkStatus();
         return;
      case 33:
         this.openSearchPage();
         return;
      case 34:
         this.switchFont();
         return;
      case 35:
         Lock lock;
         (lock = Lock.of(this)).show((byte)2);
         this.chatLoader = new TextSearch(this.getActivePage().getCurrentView(), lock);
         return;
      case 36:
         this.openSkinMenu();
         return;
      case 38:
         this.openPanel(1);
         return;
      case 41:
         this.loadSavedPage(data);
         return;
      case 43:
         this.handleResponse((Object[])data);
         return;
      case 44:
         this.openProgressPage(0, 0);
         return;
      case 45:
         // Keeps the current selection as the focus before switching to view mode 2 and scrolling
         // to the top.
         this.focusIndex = this.selectedIndex;
         this.setViewMode((byte)2);
         this.scrollTo(0);
         return;
      case 46:
         if (!this.getActivePage().interceptAction(action, (byte)-1, (Object)null)) {
            this.toggleSidebar(false);
            return;
         }
         break;
      case 47:
         this.downloadCurrentLink();
         return;
      case 48:
         this.downloadCurrentImage();
         return;
      case 50:
         this.writeDownloadPage(this.getActivePage(), (String[])data, (byte)0);
         return;
      case 52:
         if (!this.getActivePage().interceptAction(action, (byte)-1, (Object)null)) {
            this.toggleSidebar(true);
            return;
         }
         break;
      case 53:
         this.nextPageKey();
         return;
      case 54:
         this.checkTimedPrompt(0);
         return;
      case 55:
         this.display.setCurrent((Displayable)null);
         return;
      case 56:
         this.setMode(2);
         return;
      case 57:
         this.setMode(1);
         return;
      case 58:
         this.setMode(0);
         return;
      case 61:
         this.saveImage();
         return;
      case 62:
         this.openHistory();
         return;
      case 63:
         this.openCloudPage();
         return;
      case 64:
         this.savePage();
         return;
      case 65:
         this.openDownloadUrl();
         return;
      case 66:
         if (StringUtil.isNotEmpty(SettingsStore.webRoot)) {
            this.loadUrl2(SettingsStore.webRoot);
            return;
         }
         break;
      case 67:
         this.applyScreenFlags(0);
         return;
      case 68:
         this.applyScreenFlags(1);
         return;
      case 71:
         this.openProgressPage(0, 1);
         return;
      case 74:
         if (!this.getActivePage().interceptAction(action, (byte)-1, data)) {
            Overlay.active.open((OverlayItem)data);
            return;
         }
         break;
      case 75:
         this.setColorScheme(0);
         return;
      case 76:
         this.setColorScheme(1);
         return;
      case 77:
         this.setColorScheme(2);
         return;
      case 78:
         this.setColorScheme(3);
         return;
      case 79:
         this.setColorScheme(4);
         return;
      case 81:
         this.showUrlInput("");
         return;
      case 82:
         this.followLinkInNewPage((byte)1);
         return;
      case 83:
         this.moveItem();
         return;
      case 84:
         this.unmarkItem();
         return;
      case 85:
         this.markItem();
         return;
      case 86:
         this.untagItem();
         return;
      case 87:
         this.tagItem();
         return;
      case 88:
         this.showWindowList();
         return;
      case 89:
         this.toggleOffline();
         return;
      case 91:
         this.handleUrlCommand(1);
         return;
      case 94:
         this.handleUrlCommand(4);
         return;
      case 95:
         if (StringUtil.isNotEmpty(UrlSafeManager.feedbackUrl)) {
            this.loadUrl2(UrlSafeManager.feedbackUrl);
            return;
         }
         break;
      case 97:
         this.showMainMenu();
         return;
      case 98:
         this.setZoom(arg);
         return;
      case 99:
         this.resetAll();
         return;
      case 100:
         this.applySettings(data);
         return;
      case 102:
         this.getActivePage().setSelection(-1, -1);
         this.refreshScreen();
         return;
      case 103:
         this.handleDwSave((PageView)data);
         return;
      case 105:
         this.saveDownload((PageView)data);
         return;
      case 106:
         this.showUrlBox();
         return;
      case 108:
         this.downloadFile((PageView)data);
         return;
      case 120:
         this.openPage(this.getActivePage());
         return;
      case 121:
         this.restoreState(data);
         return;
      case 122:
         this.getActivePage().getCurrentView().refresh();
         this.refreshScreen();
         return;
      case 123:
         // Theme and night mode only switch once the active page is ready.
         if (this.getActivePage().isReady()) {
            this.switchTheme();
            return;
         }
         break;
      case 124:
         if (this.getActivePage().isReady()) {
            this.toggleNightMode();
            return;
         }
         break;
      default:
         break;
      }

   }

   private void toggleOffline() {
      // The message is picked from the paused state as it is before start is called. Paused gives
      // string 137, otherwise 138.
      this.showPage(Strings.get(InputCandidateBar.instance().isPaused()?137:138), (Displayable)null);
      InputCandidateBar.instance().start();
   }

   /**
    * Each of these item actions works on the slot that readSelected returns. -1 means none, and
    * nothing happens.
    */
   private void tagItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getCurrentView())) != -1) {
         PageHistory.getInstance().buildNavDocument(slot, 1);
      }

   }

   private void untagItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getCurrentView())) != -1) {
         PageHistory.getInstance().removeSlot(slot);
      }

   }

   private void markItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getCurrentView())) != -1) {
         PageHistory.getInstance().buildNavDocument(slot, 0);
      }

   }

   /**
    * Pins the selected slot.
    */
   private void unmarkItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getCurrentView())) != -1) {
         PageHistory.getInstance().pin(slot);
      }

   }

   /**
    * Unpins the selected slot.
    */
   private void moveItem() {
      PageHistory.getInstance();
      int slot;
      if ((slot = PageHistory.readSelected(this.getActivePage().getCurrentView())) != -1) {
         PageHistory.getInstance().unpin(slot);
      }

   }
}
