/*
 * Implements one shared inline text editor that draws an editable field over the focused page
 * element and turns keypad presses into characters by cycling through per-key character rows.
 * openEditor saves the page's soft-key commands and menu, scrolls the page, computes the field's
 * screen rectangle, and starts a BlinkThread or wakes the waiting runBlink loop. After that,
 * onKey, onCustomCommand and handleAction edit the shared StringBuffer, caret and editState, while
 * paint and paintPreview draw them. close hands the text to the page and restores the saved
 * commands. A native TextBox (openTextBox) and a clipboard list (showClipboard) report back
 * through commandAction, and the history stack records which screen each of them returns to.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextEditor implements CommandListener {
    
    /**
     * Set to 0 by every key in onKey and advanced by runBlink on each idle 200 ms pass; when it
     * reaches 2 the composed character is accepted and the cursor blinks.
     */
    private byte             tickCounter;
    /**
     * Raw key code of the previous key, taken before mapping; onKey compares it to detect a
     * different key, and paintPreview uses lastKey - 48 as its key-row index.
     */
    private int              lastKey;
    private boolean          keyChanged;
    
    /**
     * Bit 1 marks the editor as open (isActive); close resets the whole byte to 0.
     */
    private byte             flags;
    /**
     * 1 while the character before the caret is still being cycled by repeated presses of one key,
     * 0 once it is accepted.
     */
    private byte             editState;      
    /**
     * Holds whether the page scroll in openEditor succeeded; isReady reports it.
     */
    private boolean          ready;

    /**
     * Null while closed; openEditor creates it and close drops it.
     */
    private StringBuffer text;   
    /**
     * Insertion index in text, from 0 to text.length(); the character being composed sits at caret
     * - 1.
     */
    private int              caret;         
    /**
     * Horizontal pixel offset added to the text origin; paint recomputes it so the caret stays
     * inside the field.
     */
    private int              scrollX;      
    /**
     * Field rectangle on screen as x, y, width, height; paint clips to it.
     */
    private short[]          bounds;        
    
    private int              fontId;
    /**
     * TextField constraint bits passed to openEditor; paint and openTextBox test them.
     */
    private int              inputType;
    private int              maxLength;
    /**
     * 0 selects lowerKeys and 1 selects upperKeys; handleAction(4) toggles it.
     */
    private byte             caseMode;

    /**
     * Count of presses on the current key, kept in a one-element array; it indexes the key row
     * modulo the row's length.
     */
    private final short[] charIndex = {0};
    
    /**
     * Either 1 or -1; runBlink negates it on each timeout, and paint draws the cursor bar only
     * while it is 1.
     */
    private int cursorPhase;
    /**
     * Screens to return to from the clipboard list and the entry editor; commandAction pops them.
     */
    private Stack history;
    private BrowserScreen owner;

    /**
     * Created by the first openEditor and reused afterwards; later opens wake it with notify.
     */
    private Thread worker;
    /**
     * Eager singleton: the editor is built when the class loads, and its constructor takes the
     * BrowserScreen instance at that moment.
     */
    private static final TextEditor instance = new TextEditor();

    public static TextEditor getInstance() {
        return instance;
    }
    
    private TextEditor() {
        this.tickCounter = 0;
        this.lastKey = 0;
        this.flags = 0;
        this.editState = 0;
        this.caret = 0;
        this.scrollX = 0;
        this.worker = null;
        this.text = null;
        this.cursorPhase = -1;
        this.optionMenu = null;
        this.deleteButton = null;
        this.closeButton = null;
        this.menuButton = null;
        this.keyChanged = false;
        this.caseMode = 0;
        this.tickCounter = 0;
        this.history = new Stack();
        this.ready = true;
        this.owner = BrowserScreen.getInstance();
        this.savedLeft = null;
        this.savedRight = null;

        this.savedPopup = null;
    }
    
    /* =========================== Options Menu ====================================== */
    
    private CommandMenu optionMenu = null;
    private MenuItem deleteButton = null;
    private MenuItem closeButton = null;
    private MenuItem menuButton = null;
        
    /**
     * Builds a fresh popup whose item ids 1 to 5 are the actions of handleAction. The case item's
     * label follows caseMode, which is why a case toggle rebuilds the whole menu. The soft-key
     * items are created only when null, and close nulls the delete and close buttons so the next
     * session recreates them. updateCommands runs last because it needs all three buttons.
     */
    private void rebuildMenu() {
        if (optionMenu != null) {
            optionMenu.clear();
        }
        
        optionMenu = new CommandMenu((byte) 0x80);
        optionMenu.add(Strings.get(383), 1);
        
        optionMenu.add(Strings.get(384), 2);
        optionMenu.add(Strings.get(385), 3);
        optionMenu.add(Strings.get(caseMode == 1 ? 387 : 386), 4);
        optionMenu.add(Strings.get(388), 5);
        
        if (menuButton == null) {
            menuButton = new MenuItem(Strings.get(313), (short) (-1));
        }
        
        if (deleteButton == null) {
            deleteButton = new MenuItem(Strings.get(181), (short) (-1));
        }
        
        owner.getActivePage().setCommandMenu(optionMenu);
        
        if (closeButton == null) {
            closeButton = new MenuItem(Strings.get(180),  (short) (-1));
        }

        updateCommands();
    }

    /**
     * Entry point for the popup items built in rebuildMenu. Id 3 reopens the current text in a
     * native TextBox limited to the same maxLength and constraints. Id 6 deletes one character.
     */
    public final void handleAction(int action) {
        switch (action) {
            case 1:
                close();
                return;
            case 2:
                showClipboard();
                return;
            case 3:
                openTextBox(text.toString(), maxLength, inputType);
                return;
            case 4:
                if (caseMode == 0) {
                    caseMode = 1;
                    rebuildMenu();
                    return;
                }
                
                caseMode = 0;
                rebuildMenu();
                return;
            case 5:
                setText("");
                return;
            case 6:
                deleteChar();
            default:
        }
    }
    
    /* ========================== Core Editor Logic =========================== */
    
    public final boolean isActive() {
        return Flags.isSet(flags, 1);
    }
    
    /**
     * True only when the platform reports a keyboard and is not restricted.
     */
    public static boolean canUseInput() {
        return Platform.hasKeyboard() && !Platform.isRestricted(); 
    }

    /* =================== Rendering ========================== */
    
    public final void paint(Graphics2 g) {
        if (!isActive()) {
            return;
        }
        
        g.save();
        g.graphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);

        try {
            g.setColor(0xFEFFA1);
            g.graphics.fillRect((bounds[0] + 1), (bounds[1] + 1), (bounds[2] - 2), (bounds[3] - 2));
            g.setColor(SettingsStore.themeColors[148]);
            g.drawFrame(bounds[0], bounds[1], bounds[2], bounds[3], 0, false);      
            
            short left = bounds[0];
            // Usable text width is the field width minus the 5-pixel inset on each side; a
            // 100-pixel field gives 90.
            int maxWidth = (bounds[2] - 10);
            int cursorX; 
            int textBaseX;

            // Pixel width of the text before the caret, which is where the cursor goes.
            int size = 0;
            if (caret > 0) {
                size = ByteUtil.stringWidth(fontId, text.toString().substring(0, caret));            
            }
    
            // keep the caret inside the visible field
            if (((scrollX + size) < maxWidth) && (size < maxWidth))  {         
                if ((scrollX + size) < 0) {
                    scrollX = -size;
                } else {
                    if (size < maxWidth) {
                        scrollX = 0;
                    }
                }
            } else {      
                // Example: maxWidth 90 and size 120 give scrollX = -30, so the text shifts left
                // and the caret lands at the right edge.
                scrollX = maxWidth - size;
            }
            
            // Text starts 5 pixels inside the left edge, shifted by scrollX. cursorX is then reset
            // to the inset and only moves when the character before the caret is drawn.
            cursorX = (textBaseX = bounds[0] + scrollX + 5);
            int fontHeight = ByteUtil.fontHeight(fontId);
            // Centres the font vertically: a 20-pixel field with a 14-pixel font gives (20 - 14 +
            // 1) >> 1 = 3 pixels down.
            int textBaseY = bounds[1] + ((bounds[3] - fontHeight + 1) >> 1);
            cursorX = 5;
    
            int length = text == null ? 0 : text.length();        
            
            g.setFont(fontId);
    
            char c;
            int characterWidth;        
            
            for (int i = 0; i < length; i++) {
                // Text with the TextField.PASSWORD constraint is drawn as '*'.
                c = (inputType & TextField.PASSWORD) == 0 ? text.charAt(i) : '*';        
                
                // the character being composed is shown even in password mode
                if (i == (caret - 1) && editState == 1) {
                    c = text.charAt(i);
                }

                // Characters lying wholly left of the field are not drawn, but their width still
                // advances x so that later characters keep their positions.
                if (textBaseX + (characterWidth = ByteUtil.charWidth(fontId, c)) < left) {
                    textBaseX += characterWidth;
                } else {
                    g.setColor(SettingsStore.themeColors[170]);            
                    
                    // The character being composed gets its own background and text colour.
                    if (i == (caret - 1) && editState == 1) { 
                        g.setColor(SettingsStore.themeColors[173]);
                    
                        g.graphics.fillRect(textBaseX, textBaseY, characterWidth, fontHeight);
                    
                        g.setColor(SettingsStore.themeColors[171]);
                    
                        c = text.charAt(i);
                    } 
                    
                    g.graphics.drawChar(c, textBaseX, ((textBaseY + ByteUtil.baselines[fontId])), (Graphics.LEFT | Graphics.TOP));
                    textBaseX += characterWidth;   

                    if (i == (caret - 1)) {
                        // Cursor sits at the right edge of the character just before the caret.
                        cursorX = textBaseX - 1;
                    }
                }
            }
            
            // With the caret at 0 no character sets cursorX, so the cursor goes to the left inset.
            if (caret == 0) {
                cursorX = textBaseX = bounds[0] + 5;
            }
        
            cursorX++;
        
            // The bar is hidden while a character is being composed, because the highlight marks
            // the position then.
            if (!(editState == 1)) {
                if (cursorPhase == 1) {
                    g.setColor(SettingsStore.themeColors[186]);
                    g.graphics.fillRect(cursorX, textBaseY, 2, fontHeight);
                }
            }
        } catch (Throwable ignored) { }
        
        g.restore();
    }

    
    /* ================= Key Handling ======================== */
    
    private boolean handleEditKey(int keyCode) {
        if (!(MenuScreen.isDirectionKey(keyCode) || keyCode == 8 || keyCode == 10 || keyCode == 13 || keyCode == 42)) {
            return false;
        }
        
        switch (keyCode) {
            // Codes 1 and 6 close the editor and commit its text.
            case 1:
                close();
                break;
            case 2:
                // Moving left from caret 0 gives -1, which wraps to the end of the text.
                caret--;
                if (caret < 0) {
                    caret = text.length();
                }
                editState = 0;
                break;
            case 5:
                // Moving right past the end wraps to 0.
                caret++;
                if (caret > text.length()) {
                    caret = 0;
                }
                editState = 0;
                break;
            case 6:
                close();
                break;
            case 8:
            case 10:
            case 13:
                // Codes 8, 10 and 13 close the editor through handleAction(1).
                handleAction(1);
                editState = 0;
                break;
            case 42:
                // Code 42 moves the text into a native TextBox.
                handleAction(3);
                break;
            default:
                break;
        }
        editState = 0;
        owner.repaint();
        return true;
    }
    
    /**
     * Handles a key event. Only event types 1 (press) and 2 (long press) edit; any other type just
     * repaints. Keys pass through deletion, soft-key and menu dispatch, and editing keys, and then
     * become character entry.
     */
    public final void onKey(int keyCode, int eventType) {
        // Any key restarts the timeout that runBlink counts.
        tickCounter = 0;
        // Computed on the raw code, so pressing a different key ends the cycling of the previous
        // one.
        keyChanged = lastKey != keyCode;
        lastKey = keyCode;
        keyCode = owner.mapKeyCode(keyCode);
        // mapKeyCode leaves keys raw while editing: the arrows and FIRE (-1..-5 here) become the
        // game actions handleEditKey tests; digits and '*' stay as they are.
        if (keyCode < 0 && keyCode >= -5) {
            keyCode = Capabilities.mapKey(keyCode);
        }
        
        // When the right soft key shows deleteButton, its code -7 is turned into -8 before the
        // tests below.
        if (keyCode == -7 && owner.getActivePage().getRightCommand() == deleteButton) {
            keyCode = -8;
        }
        
        switch (eventType) {
            case 1:
            case 2:
                // On a long press the right soft key is ignored while it shows closeButton.
                if (eventType == 2 && keyCode == -7 && (owner.getActivePage().getRightCommand()) == closeButton) {
                    return;
                }

                if (MenuScreen.isClearKey(keyCode)) {
                    deleteChar(); 
                    break;
                }
        
                boolean isSoftKey;
                // Soft keys, and any key while the page's command menu is shown, go to the owner
                // and stop here.
                if (!(isSoftKey = MenuScreen.isSoftKey(keyCode)) && !owner.getActivePage().getCommandMenu().isShown()) {
                    isSoftKey = false;            
                } else {
                    owner.dispatchKeyPress(keyCode);
                    isSoftKey = true;
                }
                
                if (isSoftKey || handleEditKey(keyCode)) {
                    break;
                }
                
                // Entry is refused when the text is over maxLength, or when it is at maxLength and
                // either nothing is being composed or a different key is pressed. Example: with
                // maxLength 5 and a fifth character still being composed, pressing the same key
                // again still passes, and the next branch replaces that character in place.
                if (text.length() > maxLength || ((text.length() == maxLength) && (editState == 0)) || ((text.length() == maxLength) && (keyChanged))) {
                    editState = 0;
                    break;
                }
                
                boolean isPrintable = false;
                // Keys that are neither digits nor printable codes 32 to 126 are dropped.
                if (!MenuScreen.isDigit(keyCode) && !(isPrintable = keyCode >= 32 && keyCode <= 126)) {
                    break;
                }
        
                // isPrintable is only evaluated for keys that are not digits, so for a digit key
                // it stays false. Such a digit is taken literally only when text input is
                // supported, or on a press when the field takes numbers (NUMERIC, PHONENUMBER, as
                // openTextBox tests them); otherwise it goes through the key rows.
                boolean isPureCharacter = isPrintable || MenuScreen.isDigit(keyCode) && (Capabilities.supportsTextInput() || (inputType & 2) != 0 && eventType == 1);
                char[][] keyRows = caseMode == 0 ? lowerKeys : upperKeys;
                
                // Press events and literal characters are taken here. A long press goes to the
                // branch below only while a character is being composed.
                if (eventType == 1 || isPureCharacter) {
                    if (keyChanged) {
                        // A new key starts its row from the first character.
                        charIndex[0] = 0;
                    } 
            
                    // Row keyCode - 48 belongs to the digit pressed: key '2' (code 50) uses row 2.
                    // Pressing it repeatedly gives 'a', 'b', 'c', '2', and then 'a' again, because
                    // 4 % 4 = 0.
                    char assignedChar = (isPureCharacter) ? (char) keyCode : keyRows[(keyCode - 48)][charIndex[0]++ % (keyRows[(keyCode - 48)].length)];
                    // Keeps the counter between 0 and 127, so the short never overflows and the
                    // modulo stays in range.
                    charIndex[0] &= 0x7F;            
                    // A repeat press of the same key while composing replaces the character in
                    // place. Otherwise a new character is inserted, but only if there is room.
                    if (editState == 1 && !keyChanged && !isPureCharacter) {
                        text.setCharAt(caret - 1, assignedChar);
                    } else {
                        if (text.length() < maxLength) {
                            text.insert(caret, assignedChar);
                            caret++;
                            keyChanged = false;
                        }
                    }
                    // Literal characters are accepted at once. Cycled ones stay composed until the
                    // timeout, another key, or a long press.
                    editState = (isPureCharacter) ? (byte) 0 : (byte) 1;
                    updateCommands();
                    owner.requestRepaint(524292);
                } else if (eventType == 2 && editState == 1) {
                    // long press settles on the key's digit
                    char c = keyRows[keyCode - 48][(keyRows[keyCode - 48].length - 1)];
                    char previous = text.charAt(caret - 1);       
            
                    text.setCharAt(caret - 1, c);    
            
                    updateCommands();  
                    if (previous != c) {
                        owner.requestRepaint(524292);
                    }
                     
                    // the digit is accepted, as at the timeout in runBlink
                    editState = (byte) 0;
                    charIndex[0] = 0;
                }
                owner.repaint();
        }
        owner.repaint();
    }
    
    /**
     * Removes the character before the caret, including one still being composed. With the caret
     * at 0 nothing is removed and the caret stays at 0. Afterwards composition ends, and
     * updateCommands swaps the right soft key to close if the text became empty.
     */
    private void deleteChar() {
        if (editState == 0 || editState == 1) {
            if (caret - 1 >= 0) {
                text.deleteCharAt(caret - 1);
            }
            caret--;
            if (caret < 0) {
                caret = 0;
            }
            owner.requestRepaint(524288);
        } 
        editState = 0;
        updateCommands();
        owner.repaint();
    }
    
    /* ================= Menu actions ================== */
    
    private Command okCommand;
    private Command optionsCommand;
    private Command clearCommand;
    private Command backCommand;  
    private Command sendCommand;

    private void clearCommands() {
        okCommand = null;
        optionsCommand = null;
        clearCommand = null;
        backCommand = null;
        sendCommand = null;
    }

    /**
     * Shows the text in a native TextBox. When the TextBox constructor rejects the text with
     * IllegalArgumentException, the text is adjusted and the box is built again.
     */
    public final void openTextBox(String text, int maxSize, int constraints) {
        if (okCommand == null) {
            okCommand = new Command(Strings.get(318), Command.OK, 1);
            optionsCommand = new Command(Strings.get(330), Command.OK, 3);
            clearCommand = new Command(Strings.get(329), Command.OK, 3);
            backCommand = new Command(Strings.get(314), Command.CANCEL, 99);
            sendCommand = new Command(Strings.get(286), Command.OK, 3);
        }

        TextBox textBox = null;

        try {
            textBox = new TextBox(Strings.get(119), text, maxSize, constraints);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // For numeric constraints every non-digit is stripped: "12-34" becomes "1234". index--
            // rechecks the character that moved into the deleted slot.
            if ((constraints & 2) != 0) {
                // keep only digits for numeric input
                StringBuffer cleaner = new StringBuffer(text);

                for (int index = 0; index < cleaner.length(); index++) {
                    char ch = cleaner.charAt(index);
                    if (ch < '0' || ch > '9') {
                        cleaner.deleteCharAt(index);
                        index--;
                    }
                }                

                String cleaned = cleaner.toString();
                if (isActive()) {
                    // The open inline editor gets the stripped text too, so both views agree.
                    setText(cleaner.toString());
                }

                // maxSize is raised to at least the stripped length so that the second constructor
                // call fits.
                textBox = new TextBox(Strings.get(119), cleaned, Math.max(maxSize, cleaned.length()), constraints);
            } else {
                // the text a page gave the field is longer than its maxlength: the box holds it all
                textBox = new TextBox(Strings.get(119), text, text.length(), constraints);
            }
        }

        textBox.addCommand(okCommand);
        textBox.addCommand(optionsCommand);
        textBox.addCommand(clearCommand);
        textBox.addCommand(backCommand);
        // Password boxes (TextField.PASSWORD) get no send command, so their text never reaches
        // addToHistory.
        if ((constraints & TextField.PASSWORD) == 0) {
            textBox.addCommand(sendCommand);
        }

        // Routes the box's commands to commandAction.
        textBox.setCommandListener(this);
        
        owner.display.setCurrent(textBox);
    }

    /**
     * Handles commands from the clipboard list, the entry editor and the native TextBox. MenuItem
     * commands are dispatched by id 600 to 606 and return. Other commands fall through to the
     * TextBox handling below, and so does control after an exception in the first block.
     */
    public final void commandAction(Command command, Displayable displayable) {
        try {    
            // For a ListScreen whose kind is not 2, an unlabelled SCREEN command is replaced by
            // the list's defaultCommand.
            if (command.getLabel().length() == 0 && command.getCommandType() == Command.SCREEN && displayable instanceof ListScreen && (((ListScreen) displayable)).kind != 2) {
                command = ((ListScreen) displayable).defaultCommand;            
            }

            if (command instanceof MenuItem) {
                MenuItem menuItem = (MenuItem) command;            
                int listIndex = 0;

                switch (menuItem.id) {
                    case 600:
                        listIndex = ((List) displayable).getSelectedIndex();
                        if (listIndex == -1) {
                            // With nothing selected, the list simply returns to the screen it was
                            // opened from.
                            this.owner.display.setCurrent((Displayable) this.history.pop());                  
                        } else {
                            String historyItem = (String) SettingsStore.clipboard.elementAt(listIndex);
                            Displayable main = (Displayable) this.history.pop();
                            try {
                                if (main instanceof TextBox) {
                                    TextBox textBox = (TextBox) main;
                                    try {
                                        // Room left in the box. If the entry does not fit, an
                                        // alert is shown and the popped screen is pushed back, so
                                        // the list still knows where to return.
                                        int maxChars = textBox.getMaxSize() - textBox.size();
                                        if (historyItem.length() > maxChars) {
                                            this.owner.showAlert(Strings.get(118));
                                            this.history.push(main);
                                            return;
                                        }

                                        textBox.insert(historyItem, textBox.getCaretPosition());
                                    } catch (Exception e) {
                                        // If inserting at the caret throws, the entry is appended
                                        // to the box's text instead.
                                        textBox.setString(String.valueOf(textBox.getString()) + historyItem);
                                    }
                                } else {
                                    // Same room check against the inline editor: with maxLength 20
                                    // and 15 characters, a 6-character entry exceeds the 5 free
                                    // and is refused.
                                    int freeSpace = this.maxLength - this.text.length();
                                    if (historyItem.length() > freeSpace) {
                                        this.owner.showAlert(Strings.get(118));
                                        this.history.push(main);
                                        return;
                                    }
                                
                                    this.text.insert(this.caret, historyItem);
                                    this.caret += historyItem.length();
                                    this.editState = 0;
                                }
                            } catch (Exception e) {
                                this.owner.showFailureAlert();
                                return;
                            }
                            this.owner.display.setCurrent(main);
                        }
                        return;
                    case 601:
                        listIndex = ((List) displayable).getSelectedIndex();
                        if (listIndex != -1) {
                            // List rows mirror clipboard order, so one index removes the entry
                            // from both.
                            SettingsStore.clipboard.removeElementAt(listIndex);
                            ((List) displayable).delete(listIndex);
                        }
                        return;
                    case 602:
                        if (!SettingsStore.clipboard.isEmpty()) {
                            // The list goes on the owner's history rather than this editor's,
                            // before the owner's dialog with clearAllCommand is shown.
                            this.owner.history.push((List) displayable);
                            ByteUtil.showDialog(this.owner.display, Strings.get(130), displayable, 0, 0, this.owner.clearAllCommand);                  
                        }
                        return;
                    case 603:
                        this.owner.display.setCurrent((Displayable) this.history.pop());
                        return;
                    case 604:
                        listIndex = ((List) displayable).getSelectedIndex();
                        if (listIndex == -1) {
                            this.owner.showAlert(Strings.get(64));
                            return;
                        }
            
                        this.history.push(displayable);
                        String entry = (String) SettingsStore.clipboard.elementAt(listIndex);
                        // The title "[index]" carries the entry's position so that case 605 can
                        // parse it back.
                        TextBox entryBox = new TextBox(new StringBuffer().append("[").append(listIndex).append("]").toString(), entry, Platform.getInstance().getMaxSize(entry.length() + 512), TextField.ANY);
                        entryBox.addCommand(new MenuItem(Strings.get(66), (short) 605));
                        entryBox.addCommand(new MenuItem(Strings.get(69), (short) 606, Command.CANCEL, 3));
                        entryBox.setCommandListener(this);
                        this.owner.display.setCurrent(entryBox);                  
                        return;
                    case 605:
                        TextBox editBox = (TextBox) displayable;
                        String oldTitle = editBox.getTitle();
                        String newText = editBox.getString();
                        // Title "[3]" gives substring(1, 2) = "3".
                        int index = Integer.parseInt(oldTitle.substring(1, oldTitle.length() - 1));
                        List list = (List) this.history.pop();
                        // A blank edit removes the entry. Otherwise the full text is stored, and
                        // only the list label is cut to 100 characters.
                        if (StringUtil.isBlank(newText)) {
                            SettingsStore.clipboard.removeElementAt(index);
                            list.delete(index);
                        } else {
                            SettingsStore.clipboard.setElementAt(newText, index);
                            if (newText.length() > 100) {
                                newText = newText.substring(0, 100);
                            }
                            list.set(index, newText, null);
                        }
                        this.owner.display.setCurrent(list);                  
                        return;
                    case 606:
                        this.owner.display.setCurrent((List) this.history.pop());
                        break;
                }
                return;
            }
        } catch (Exception e) {
           // Any failure in the list handling returns to the main screen.
           owner.showMainScreen();
        }
       
        try {
            if (displayable instanceof TextBox) {
                TextBox textBox = (TextBox) displayable;
                String text = textBox.getString();

                if (command == okCommand) {
                    // OK commits the box's text. If the inline editor is no longer open, the
                    // commands are cleared so the next box creates fresh ones.
                    commitText(text);
                    if (!isActive()) {
                        clearCommands();
                    }
                } else if (command == backCommand) {
                    owner.showMainScreen();
                } else if (command == clearCommand) {
                    textBox.setString("");
                } else if (command == optionsCommand) {
                    // Opens the clipboard with this box on history, so an entry chosen there is
                    // inserted into this box.
                    showClipboard();
                } else if (command == sendCommand) {
                    owner.storeText(text, (Displayable) null);
                } 

                owner.repaint();
                return;
            }

            if (command == backCommand) {
                owner.showMainScreen();
            }
        } catch (Exception e) {
            owner.showMainScreen();
        }
    }

    /**
     * Replaces the whole content, puts the caret at the end, and ends composition.
     */
    private void setText(String newText) {
        text.setLength(0);
        text.append(newText);
        caret = text.length();
        editState = 0;
        
        updateCommands();       
        
        owner.repaint();
    }
    
    /**
     * If the native box is current while the inline editor is open, the text goes back into the
     * inline editor. In every other case it is typed into the active page view as characters. Both
     * paths end on the main screen.
     */
    private void commitText(String text) {
        if (owner.display.getCurrent() instanceof TextBox && isActive()) {
            setText(text);
        } else {
            owner.getActivePage().getActivePage().inputChars(text.toCharArray());
        }
        owner.showMainScreen();
    }

    /**
     * The left soft key is always the menu button. The right one is delete while there is text and
     * close when the text is empty or null; onKey checks which one is showing.
     */
    private final void updateCommands() {
        if (text != null && text.length() > 0) {
            owner.getActivePage().setCommands(menuButton, deleteButton);
            owner.requestRepaint(8);           
        } else {
            owner.getActivePage().setCommands(menuButton, closeButton);
            owner.requestRepaint(8);           
        }
        owner.repaint();
    }
    
    /**
     * Row n belongs to digit key n. Each row ends with its digit, which a long press selects
     * directly.
     */
    static final char[][] lowerKeys = {/* (Space)    (#0) */ {' ', '0'},
            /* (Symbols)  (#1) */ {'.', '?', '!', ',', ':', '-', '\'', '(', ')', '\"', '@', '1'},
            /* (ABC)      (#2) */ {'a', 'b', 'c', '2'},
            /* (DEF)      (#3) */ {'d', 'e', 'f', '3'},
            /* (GHI)      (#4) */ {'g', 'h', 'i', '4'},
            /* (JKL)      (#5) */ {'j', 'k', 'l', '5'},
            /* (MNO)      (#6) */ {'m', 'n', 'o', '6'},
            /* (PQRS)     (#7) */ {'p', 'q', 'r', 's', '7'},
            /* (TUV)      (#8) */ {'t', 'u', 'v', '8'},
            /* (WXYZ)     (#9) */ {'w', 'x', 'y', 'z', '9'},
    };
    
    private static final char[][] upperKeys = 
        {
            /* (Space)          (#0) */ 
        {' ', '0'},
            /* (Symbols)        (#1) */ 
        {'.', '?', '!', ',', ':', '-', '\'', '(', ')', '\"', '@', '1'},
            /* (ABC)            (#2) */ 
        {'A', 'B', 'C', '2'},
            /* (DEF)            (#3) */ 
        {'D', 'E', 'F', '3'},
            /* (GHI)            (#4) */ 
        {'G', 'H', 'I', '4'},
            /* (JKL)            (#5) */ 
        {'J', 'K', 'L', '5'},
            /* (MNO)            (#6) */ 
        {'M', 'N', 'O', '6'},
            /* (PQRS)           (#7) */ 
        {'P', 'Q', 'R', 'S', '7'},
            /* (TUV)            (#8) */ 
        {'T', 'U', 'V', '8'},
            /* (WXYZ)           (#9) */ 
        {'W', 'X', 'Y', 'Z', '9'},
        };
    

    /**
     * Commits the text first, while text is still set, and then discards this session's objects
     * and restores the commands saved by openEditor. Zeroing flags makes isActive false, which
     * lets runBlink go back to waiting.
     */
    private void close() {
        commitText(text.toString());       
        owner.clearFlag();
       
        text.setLength(0);
        text = null;
        optionMenu = null;
        deleteButton = null;
        closeButton = null;
        bounds = null;
        clearCommands();
       
        owner.getActivePage().setCommandMenu(savedPopup);
        owner.getActivePage().setCommands(savedLeft, savedRight);
        flags = 0;
        editState = 0;
        caret = 0;
        scrollX = 0;
        owner.pendingKind = 0;
        lastKey = 0;
        charIndex[0] = 0;
        tickCounter = 0;        
        owner.repaint();
    }
    
    /**
     * The page's soft keys and popup menu from before the editor opened; close puts them back.
     */
    private MenuItem savedLeft;
    private MenuItem savedRight;
    private CommandMenu savedPopup;
    
    /**
     * Opens the editor over the focused page element. Nothing happens if it is already open. The
     * page is scrolled first and the element's position is read again afterwards, so bounds
     * reflect the final scroll.
     */
    public final void openEditor(String initialText, int maxLength, int constraints, byte[] style) {
        if (isActive()) {
            return;
        }
        
        // The editor serves the screen of the running start (a restarted MIDlet has a new one).
        owner = BrowserScreen.getInstance();
        PageView page = owner.getActivePage().getActivePage();
        int[] position = page.getPosition(page.focusNode, page.focusIndex);
        
        short width = (short) LayoutNode.getHeadPosition(page, page.cursorX, page.cursorY);
        short height = (short) LayoutNode.setTailPosition(page, page.cursorX, page.cursorY);

        this.fontId = LayoutNode.resolveFont(page, LayoutNode.lookupAttr(style));
        
        // Space the field needs vertically: the font height plus 6.
        int lineHeight = ByteUtil.fontHeight(fontId) + 6;
        
        // scroll the page so the edited element is fully visible
        boolean scrollOk = true;
        if (position[1] < page.scrollY + lineHeight) {
            // Example: scrollY 300, element at 290 and lineHeight 20 give 290 < 320, so the page
            // scrolls by -(300 - 290 + 20 + 4) = -34. scrollY is set to the target at once, so the
            // position read below is final.
            scrollOk = page.scrollBy(0, -(page.scrollY - position[1] + lineHeight + 4));
            page.scrollY = page.targetScrollY;
        } else if (position[1] + lineHeight > page.scrollY + page.viewHeight) {
            scrollOk = page.scrollBy(0, position[1] - (page.scrollY + page.viewHeight) + lineHeight + 4);
            page.scrollY = page.targetScrollY;
        }
        
        instance.ready = scrollOk;
        position = page.getPosition(page.focusNode, page.focusIndex);
        owner.ensureFreeMemory(262144);
        
        BrowserWindow window = owner.getActivePage();
        // Saved before rebuildMenu replaces them.
        this.savedLeft = window.getCurrentLeftCommand();
        this.savedRight = window.getCurrentRightCommand();
        this.savedPopup = window.getCommandMenu();
        
        this.flags |= 1;
        this.maxLength = maxLength;
        this.inputType = constraints;
        // A resolved font of -1 falls back to the screen's default font.
        this.fontId = fontId != -1 ? fontId : (BrowserScreen.fontId);
        this.text = new StringBuffer(initialText);
        this.caret = text.length();
        
        PageView view = owner.getActivePage().getActivePage();
        PageView currentPage = owner.getActivePage().getCurrentPage();
        // Page coordinates become screen coordinates: scroll is subtracted, then the view's inset
        // is added, plus the current page's inset when it shows a tab bar above the view.
        int x = position[0] - view.scrollX;
        int y = position[1] - view.scrollY;
        y += view.topOffset;
        if (currentPage.hasTabBar()) {
            y += currentPage.topOffset;
        }
        
        // The field's width and height are the two values computed earlier from LayoutNode at the
        // page cursor.
        this.bounds = new short[] { (short) x, (short) y, width, height };
        rebuildMenu();
        
        if (worker == null) {
            worker = new BlinkThread(24, this);
            worker.start();            
        } else {
            // notify needs the monitor, and runBlink waits on this same object.
            synchronized(this) {
                notify();
            }
        }
        
        owner.requestRepaint(4030);
        owner.repaint();
    }

    /**
     * Runs forever as the editor's timer, one pass about every 200 ms while the editor is open. A
     * pass in which the owner's actionCounter changed only records the new value. Otherwise
     * tickCounter advances while the owner's pendingKind is 0, and on reaching 2 it fires a
     * timeout: the composed character is accepted, the key cycle resets, and the cursor phase
     * flips.
     */
    public final void runBlink() {
        int seenCounter = owner.actionCounter;     
        
        while (true) {
            try {
                if (seenCounter != owner.actionCounter) {
                    seenCounter = owner.actionCounter;
                } else if (tickCounter >= 2) {
                    // Restarting at -1 means that later flips take four idle passes (-1, 0, 1, 2).
                    // The first timeout after a key takes three passes (0, 1, 2).
                    tickCounter = -1;
                    charIndex[0] = 0;                
                    
                    // the composed character times out and is accepted
                    if (editState == 1) {
                        editState = 0;
                        owner.requestRepaint(4);
                        owner.addEntry(owner.getActivePage().getActivePage().scrollY, BrowserScreen.screenWidth, BrowserScreen.leftInset);
                        owner.requestRepaint(2048);
                    }
                    
                    cursorPhase = -cursorPhase;
                } else if (owner.pendingKind == 0) {
                    ++tickCounter;
                }
                
                owner.requestRepaint(524288);
                owner.repaint();
                
                // When the editor closes, the thread waits until openEditor notifies it. isActive
                // is checked again inside the monitor, so an open that happens between the two
                // checks is not missed.
                if (isActive()) {
                    Thread.sleep(200L);                  
                    continue;
                } else {
                    synchronized (this) {
                        if (!isActive()) {
                            wait();
                        }
                    }    
                }
            } catch (Throwable ignored) {
            }
            
        }
    }
    
    /**
     * Draws the case label at the left of a bar of the given height. While a character is being
     * composed, and the platform is not slow, it also draws a box at the right showing the last
     * key's whole row, with the character now in the field highlighted.
     */
    public final void paintPreview(Graphics2 g, int height) {
        if (height == 0 || text.length() > maxLength) {
            return;
        }
    
        String label;
        char[][] keys;
        if (caseMode == 0) {
            keys = lowerKeys;
            label = "abc";
        } else {
            keys = upperKeys;
            label = "ABC";
        }    
        
        byte fontId = BrowserScreen.fontId;       
        int lastKeyNum = lastKey - 48;
        int padding = ByteUtil.getPadding(fontId);
        int boxHeight = ByteUtil.fontHeight(fontId) + 2;    
        int tx = padding + 6;
        int x = tx;
        int y = boxHeight;
        // Centres the box vertically: a bar of height 24 and a box of height 16 give 4.
        int ty = (height - y) >> 1;
    
        g.setColor(SettingsStore.themeColors[188]);
        g.setFont(BrowserScreen.fontId);
        g.graphics.drawString(label, tx, ty + 1, Graphics.LEFT | Graphics.TOP);    

        if (!Platform.isSlow()) {
            if (editState == 1) {
                // The box fits the row: the width of its characters plus 6, placed twice the
                // padding in from the right screen edge.
                x = ByteUtil.charsWidth(fontId, keys[lastKeyNum]) + 6;
                char lastChar = text.charAt(caret - 1);
                tx = BrowserScreen.screenWidth - x - (padding << 1);
                g.setColor(SettingsStore.themeColors[187]);            
                g.drawFrame(tx, ty, x, boxHeight, 0, false);
                g.graphics.fillRect(tx + 1, ty + 1, x - 2, y - 2);            
                tx += 3;            
                
                for (int j = 0; j < keys[lastKeyNum].length; ++j) {
                    g.setColor(SettingsStore.themeColors[188]);
                    
                    if (lastChar == keys[lastKeyNum][j]) {
                        g.setColor(SettingsStore.themeColors[189]);                
                        
                        int offset = ByteUtil.charWidth(fontId, keys[lastKeyNum][j]);                        
                    
                        g.graphics.fillRect(tx, ty + 1, offset, y - 2);                    
                        g.setColor(SettingsStore.themeColors[188]);
                    }
                    g.graphics.drawChar(keys[lastKeyNum][j], tx, ty + 1 + ByteUtil.baselines[BrowserScreen.fontId], Graphics.LEFT | Graphics.TOP);
                    tx += ByteUtil.charWidth(fontId, keys[lastKeyNum][j]);
                }
            }       
        }
    }

    /**
     * Soft-key handler: the editor's own three buttons are handled here, and any other command
     * goes to the active page.
     */
    public final void onCustomCommand(MenuItem command) {
        if (command == closeButton) {
            close();
        } else if (command == deleteButton) {                       
            deleteChar();
        } else if (command == menuButton) {
            owner.getActivePage().openCommandMenu(optionMenu);
            owner.repaint();
        } else {
            owner.getActivePage().onCommand(command);           
        }      
    }

    /**
     * Rows follow the order of clipboard, so a list index equals a store index. Labels are
     * normalised and cut to 100 characters.
     */
    private void showClipboard() {
        if (SettingsStore.clipboard.size() == 0) {
            owner.showAlert(Strings.get(64));
            return;
        }
        // The current screen, either the canvas or a native TextBox, is pushed so that the list's
        // actions can return to it or insert into it.
        history.push(owner.display.getCurrent());
        
        ListScreen list = new ListScreen(Strings.get(65));        
        for (int i = 0; i < SettingsStore.clipboard.size(); ++i) {
            String label = StringUtil.normalize((String) SettingsStore.clipboard.elementAt(i));
            if (label.length() > 100) {
                label = label.substring(0, 100);
            }
            list.append(label, null);
        }
        
        // The first row starts selected.
        list.setSelectedIndex(0, true);
        list.addCommand(new MenuItem(Strings.get(66), (short)600, Command.OK, 1));
        list.addCommand(new MenuItem(Strings.get(92), (short)604, Command.OK, 1));
        list.addCommand(new MenuItem(Strings.get(67), (short)601, Command.OK, 1));
        list.addCommand(new MenuItem(Strings.get(68), (short)602, Command.OK, 1));        
        list.addCommand(new MenuItem(Strings.get(69), (short)603, Command.CANCEL, 1));
        list.setCommandListener(this);        
        owner.display.setCurrent(list);
    }
    
    /* While a character is being composed the bar below shows the key's row (paintPreview). */
    public final boolean isExpanded() {
        return editState == 1;
    }

    /**
     * False when the scroll done by the last openEditor failed.
     */
    public final boolean isReady() {
        return this.ready;
    }
}
