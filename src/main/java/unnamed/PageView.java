package unnamed;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class PageView {
    public final void addText(String text) {
        // Empty text gives no record: the line breaker needs at least one character.
        if (text == null || text.length() == 0) {
            return;
        }
        byte[] rec = newRecord(0, 4);
        int pos = valueStart(rec);
        writeShort(rec, pos, (short) strings.size());
        writeShort(rec, pos + 2, (short) -1);
        strings.addElement(text);
        addLeaf(rec);
    }

    public final void addText(char[] chars) {
        if (chars != null) {
            addText(new String(chars));
        }
    }

    public final void newLine() {
        addLeaf(newRecord(2, 0));
    }

    public int scrollY;

    public PageView styles;

    public int scrollX;

    public short viewHeight;

    public final int scale(int value) {
        if (zoomFactor > 0 && zoomFactor != 256) {
            return value * zoomFactor >> 8;
        }
        return value;
    }

    public String url;

    public int focusIndex;

    public LayoutNode focusNode;

    public final void addStyle(TextStyle style) {
        pendingStyle = style;
    }

    public short viewWidth;

    public final void endLine() {
        newLine();
    }

    public Vector items;

    public final void endLink() {
        addLeaf(newRecord(15, 0));
    }

    public int selectionIndex;

    public static PageView create() {
        return new PageView();
    }

    public static PageView create(int a0, int a1) {
        return new PageView();
    }

    public final boolean scrollBy(int dx, int dy) {
        int oldX = targetScrollX;
        int oldY = targetScrollY;
        targetScrollX = (short) clampX(targetScrollX + dx);
        targetScrollY = clampY(targetScrollY + dy);
        return oldX != targetScrollX || oldY != targetScrollY;
    }

    /* Key scrolling by dx across and dy down (repeatCount: the key state, command: the key); 2 when the view moved. */
    public final int scrollBy(int repeatCount, int command, int dx, int dy, int[] eventFlags) {
        if (isZoomView()) {
            // Zoom view: the keys move the viewport (viewX, nextViewY: scaled pixels) over the
            // scaled page, and the scroll follows it for the way back (resetZoom).
            int oldX = viewX;
            int oldY = nextViewY;
            viewX = (short) Math.max(0, Math.min(viewX + dx, scale(contentWidth) - viewWidth));
            nextViewY = Math.max(0, Math.min(nextViewY + dy, scale(contentHeight) - viewHeight));
            scrollTo(unscale(viewX), unscale(nextViewY));
            return oldX != viewX || oldY != nextViewY ? 2 : 0;
        }
        return scrollBy(dx, dy) ? 2 : 0;
    }

    public int viewY;

    /* UTF-8 text of the page stream, as a text record. */
    public final void appendText(byte[] utf8) {
        if (utf8 != null) {
            addText(Base64Codec.decodeUtf8(utf8));
        }
    }

    public final void appendText(String text) {
        addText(text);
    }

    public int nextViewY;

    /* The style (a TextStyle) of the next record. */
    public final void applyStyle(Object style) {
        if (style instanceof TextStyle) {
            pendingStyle = (TextStyle) style;
        }
    }

    public final boolean isZoomView() {
        return zoomFactor > 0 && zoomFactor < 256;
    }

    /* A radio button with the given name and value (checked: on), in no form; its label follows it. */
    public final void addOption(String name, String value, boolean checked) {
        int h = ByteUtil.lineHeight(textFont);
        addRadio(0, ByteUtil.toBytes(name), ByteUtil.toBytes(name), ByteUtil.toBytes(value), h, h, checked, false, false, false);
    }

    /* An option {label, value, selected} of the open select. */
    public final void addOption(int a0, byte[] label, byte[] value, boolean selected) {
        if (openSelect < 0 || openSelect >= controlInfo.size()) {
            return;
        }
        Vector options = (Vector) ((Object[]) controlInfo.elementAt(openSelect))[6];
        options.addElement(new Object[] { label, value, selected ? Boolean.TRUE : Boolean.FALSE });
    }

    public PageFactory factory;

    public int flags;

    public PageView form;

    public BasePage handler;

    public final boolean isScaled() {
        return isZoomView();
    }

    public final boolean hasFlag(int bit) {
        return bit >= 0 && bit < 32 && (featureFlags & (1 << bit)) != 0;
    }

    public Vector intArrays;

    public Vector shortArrays;

    public Vector tabs;

    /* Ends the open select: its selected options (indices as chars) are its value; a single select without one takes its first. */
    public final void endSelect(int a0) {
        if (openSelect >= 0 && openSelect < controlInfo.size()) {
            Object[] info = (Object[]) controlInfo.elementAt(openSelect);
            Vector options = (Vector) info[6];
            boolean multiple = ((Integer) info[5]).intValue() == 1;
            StringBuffer chosen = new StringBuffer();
            for (int i = 0; i < options.size(); i++) {
                if (((Object[]) options.elementAt(i))[2] == Boolean.TRUE && (multiple || chosen.length() == 0)) {
                    chosen.append((char) i);
                }
            }
            if (chosen.length() == 0 && !multiple && options.size() > 0) {
                chosen.append((char) 0);
            }
            setValue(openSelect, chosen.toString().toCharArray());
        }
        openSelect = -1;
    }

    /* Opens a link to href (addLink's record); the items up to endLink are its text. */
    public final void beginLink(String href) {
        addLink(href);
    }

    /* A select (type 9: control index, multiple) of form formIndex; addOption adds its options, endSelect ends it. */
    public final void beginSelect(int formIndex, byte[] name, byte[] id, int w, int h, boolean a5, boolean a6, boolean multiple) {
        int ctl = newControl(formIndex, name, id, null, 9, multiple ? 1 : 0, new Vector());
        byte[] rec = controlRecord(9, 2 + 1, ctl, formIndex);
        int pos = valueStart(rec);
        writeShort(rec, pos, (short) ctl);
        rec[pos + 2] = (byte) (multiple ? 1 : 0);
        addControl(rec, ctl, w, h);
        openSelect = ctl;
    }

    public int contentHeight;

    public final void endSection() {
        closeNode();
    }

    public static byte[] getNodeBytes(LayoutNode node, int index) {
        return getRecord(node, index);
    }

    public LayoutNode rootNode;

    public int tabMode;

    public int targetScrollY;

    public int topOffset;

    /* A checkbox (type 4) of form formIndex; its value in the pool is "1" checked or "0". */
    public final void addCheckbox(int formIndex, byte[] name, byte[] id, byte[] value, int w, int h, boolean checked, boolean a7, boolean a8, boolean a9) {
        addToggle(4, formIndex, name, id, value, w, h, checked);
    }

    public final void addLink(String href) {
        byte[] url = ByteUtil.toBytes(href == null ? "" : href);
        byte[] rec = newRecord(14, 2 + url.length + 2 + 2 + 1);
        int pos = valueStart(rec);
        pos = putString(rec, pos, url);
        pos = putString(rec, pos, new byte[0]);
        writeShort(rec, pos, (short) linkCount++);
        rec[pos + 2] = 0;
        addLeaf(rec);
    }

    public final void addLink(int buttonIndex, String a1, String labelText, byte a3) {
        // A button made by addButton(byte[], ...) gets its label here; it is a type 13 record.
        String label = labelText == null ? "" : labelText;
        byte[] text = ByteUtil.toBytes(label);
        byte[] rec = newRecord(13, 1 + 2 + text.length + 2, true);
        int pos = valueStart(rec);
        rec[pos] = 0;
        pos = putString(rec, pos + 1, text);
        writeShort(rec, pos, (short) buttonIndex);
        addLeaf(rec);
    }

    public final void beginBlock() {
        openNode(10);
    }

    public Vector segments;

    public LayoutNode selection;

    public final void setStyle(int mode) {
        styleMode = mode;
    }

    public final void setStyle(TextStyle style) {
        pendingStyle = style;
    }

    public final void setUrl(String address) {
        url = address;
        if (baseUrl == null) {
            baseUrl = address;
        }
        if (tag == null) {
            tag = address;
        }
    }

    public int version;

    /* A button (type 13) of form formIndex: kind = 3 submit, 2 reset, 1 plain; its label is the value (else the name). */
    public final void addInput(int formIndex, byte[] name, byte[] id, byte[] value, int w, int h, int kind, boolean a7, boolean a8, boolean a9) {
        byte[] label = value != null && value.length > 0 ? value : name == null ? new byte[0] : name;
        int ctl = newControl(formIndex, name, id, value, 13, kind, null);
        byte[] rec = controlRecord(13, 1 + 2 + label.length + 2, ctl, formIndex);
        int pos = valueStart(rec);
        rec[pos] = (byte) kind;
        pos = putString(rec, pos + 1, label);
        writeShort(rec, pos, (short) ctl);
        addControl(rec, ctl, w, h);
    }

    /* A folder field of form formIndex (a file field, type 6, of kind 0): its name, id and value, shown as label until a folder is picked; w x h. */
    public final void addInput(int formIndex, byte[] name, byte[] id, byte[] value, byte[] label, Object accept, int maxSize, int w, int h, int custom, int kind) {
        addButton(formIndex, name, id, label, null, accept instanceof byte[] ? (byte[]) accept : null, maxSize, w, h, custom, kind);
    }

    /* A text input of form formIndex (as addTextField): name, id, value, w x h, maxLength, lineMode, inputType. */
    public final void addInput(int formIndex, byte[] name, byte[] id, byte[] value, Object a4, int w, int h, int maxLength, int lineMode, int inputType, int a10) {
        addTextField(formIndex, name, id, value, w, h, (short) maxLength, lineMode, inputType, false, false, false, false);
    }

    /* A text input of form formIndex (as addTextField) whose id may be absent. */
    public final void addInput(int formIndex, byte[] name, Object id, byte[] value, int w, int h, int maxLength, int lineMode, int inputType, boolean a9, boolean a10, boolean a11, boolean a12) {
        addTextField(formIndex, name, id instanceof byte[] ? (byte[]) id : null, value, w, h, (short) maxLength, lineMode, inputType, a9, a10, a11, a12);
    }

    public int contentWidth;

    /* Page box of the record just added (x, y, w, h as the server placed it). */
    public final void setBox(int x, int y, int boxWidth, int boxHeight) {
        LayoutNode n = lastNode;
        int i = lastIdx;
        lastIdx = -1;
        positioned = true;
        if (n == null || i < 0 || i >= n.childCount) {
            return;
        }
        placeNode(n);
        int[] o = nodeOrigin(n);
        int w = Math.max(0, boxWidth);
        int h = Math.max(0, boxHeight);
        n.setGeometry(i, x - o[0], y - o[1], w, h);
        extendTo(n, x + w, y + h);
    }

    public final void closeBlock() {
        closeNode();
    }

    public int[] cursor;

    public int cursorX;

    public int cursorY;

    public short flipProgress;

    public final boolean hasHandler() {
        return handler != null;
    }

    /* Focus to the next (a0 + a1 >= 0) or previous focusable item, at most one screen beyond the view. */
    public final boolean moveFocus(int a0, int a1) {
        return focusStep(a0 + a1 >= 0 ? 1 : -1, Math.max(1, (int) viewHeight));
    }

    /* Moves focus in direction dir to an item that reaches at most `reach` beyond the view, and shows it. */
    private boolean focusStep(int dir, int reach) {
        if (root == null) {
            return false;
        }
        LayoutNode[] nodeIO = new LayoutNode[1];
        int[] idxIO = new int[1];
        int[] limit = null;
        dropFocusOutOfView();
        if (focusNode == null || focusIndex < 0) {
            // Without focus, the first focusable item that shows in the view is taken.
            nodeIO[0] = root;
            idxIO[0] = dir > 0 ? -1 : root.childCount;
            limit = new int[] { targetScrollX, targetScrollY, Math.max(1, (int) viewWidth), Math.max(1, (int) viewHeight) };
        } else {
            nodeIO[0] = focusNode;
            idxIO[0] = focusIndex;
        }
        while (findNext(root, FOCUS_MASK, limit, nodeIO, idxIO, dir) != null) {
            Vector rects = getFocusRects(nodeIO[0], idxIO[0]);
            if (rects == null || rects.size() == 0) {
                continue;
            }
            int[] r = (int[]) ((Object[]) rects.elementAt(0))[1];
            int h = Math.max(1, (int) viewHeight);
            // Focus moves at most one screen beyond the view; farther items are reached by
            // scrolling first.
            if (dir > 0 && r[1] > targetScrollY + h + reach || dir < 0 && r[1] + r[3] < targetScrollY - reach) {
                return false;
            }
            focusNode = nodeIO[0];
            focusIndex = idxIO[0];
            selection = focusNode;
            selectionIndex = focusIndex;
            revision++;
            if (r[1] + r[3] > targetScrollY + h) {
                targetScrollY = clampY(r[1] + r[3] - h);
            }
            if (r[1] < targetScrollY) {
                targetScrollY = clampY(r[1]);
            }
            // On a page wider than the view the item is brought in sideways too.
            int w = Math.max(1, (int) viewWidth);
            if (r[0] + r[2] > targetScrollX + w) {
                targetScrollX = (short) clampX(Math.min(r[0], r[0] + r[2] - w));
            }
            if (r[0] < targetScrollX) {
                targetScrollX = (short) clampX(r[0]);
            }
            return true;
        }
        return false;
    }

    public String name;

    public static void reset() {
        // Builder state lives in each page; nothing is shared between builds.
    }

    public final void setType(int type) {
        pageType = type;
    }

    public int viewBaseY;

    /* Text (types 0, 32): string index, tag array index (-1 until split into lines). */
    public static final byte[] TEXT_FORMAT = { 2, 2 };

    public final void beginRow() {
        openNode(10);
    }

    public byte flipState;

    public byte font;

    public static byte[] getItemBytes(LayoutNode node, int index) {
        Object c = node.children[index];
        if (c instanceof LayoutNode) {
            return ((LayoutNode) c).data;
        }
        return (byte[]) c;
    }

    /* The focused record, null without focus. */
    public final byte[] getRecord() {
        return getRecord(focusNode, focusIndex);
    }

    public static byte[] getRecord(LayoutNode node, int index) {
        if (node == null || index < 0 || index >= node.childCount) {
            return null;
        }
        return getItemBytes(node, index);
    }

    public Vector photos;

    public Object pool;

    /* Unsigned big-endian u2. */
    public static int readShort(byte[] buf, int pos) {
        return (buf[pos] & 255) << 8 | buf[pos + 1] & 255;
    }

    public LayoutNode root;

    /* The address of a page the browser builds (a form's handler reads the page by it, e.g. ext:dwsave) when it has none. */
    public final void setAction(String address) {
        pageAction = address;
        tag = address;
        if (url == null) {
            url = address;
        }
    }

    public final void setTitle(String text) {
        title = text;
    }

    public final void setTitle(byte[] utf8) {
        // The page stream gives the title as plain UTF-8 bytes.
        title = utf8 == null ? null : Base64Codec.decodeUtf8(utf8);
    }

    public short targetScrollX;

    public short viewX;

    /* A hidden field with the given name (and id) carrying value, in no form. */
    public final void addField(String name, String id, String value) {
        addHidden(ByteUtil.toBytes(name), id == null ? null : ByteUtil.toBytes(id), ByteUtil.toBytes(value), 0);
    }

    /* A checkbox of form formIndex with the given name (and id) sending value when the user ticks it; it starts unticked. */
    public final void addCheckboxField(int formIndex, String name, String id, String value) {
        int h = ByteUtil.lineHeight(textFont);
        addCheckbox(formIndex, ByteUtil.toBytes(name), id == null ? null : ByteUtil.toBytes(id), ByteUtil.toBytes(value), h, h, false, false, false, false);
    }

    /* A folder field, as addInput(int, byte[], byte[], byte[], byte[], Object, ...). */
    public final void addField(int formIndex, byte[] name, byte[] id, byte[] value, byte[] label, Object accept, int maxSize, int w, int h, int custom, int kind) {
        addInput(formIndex, name, id, value, label, accept, maxSize, w, h, custom, kind);
    }

    public final void addFlag(int bit) {
        if (bit >= 0 && bit < 32) {
            featureFlags |= 1 << bit;
        }
    }

    public final void addTitle(String text) {
        title = text;
    }


    public PageView cache;

    public final void clear() {
        clearContent();
    }

    public final void commit() {
        while (currentNode != null && currentNode != root) {
            closeNode();
        }
        currentNode = root;
        needsLayout = true;
        // A page built for a known width (a message page) is laid out now: its height is read
        // before it is shown.
        if (width > 0) {
            doLayout(width);
        }
    }

    public Object[] errors;

    public final String getTitle() {
        return title;
    }

    public int height;

    public Vector imageData;

    public static boolean isSpacedType(byte type) {
        return type == 0 || type == 32;
    }

    public static boolean isTextCode(byte type) {
        return type == 0 || type == 32;
    }

    public final void lineBreak() {
        newLine();
    }

    public final void openBlock() {
        openNode(10);
    }

    public byte selectedTab;

    public final void setPosition(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public Vector tagArrays;

    public byte textMode;

    /* Registers a button's action; addLink(id, ...) then writes the button with its label. */
    public final int addButton(byte[] action, int a1, int a2, String a3) {
        buttons.addElement(new Object[] { action, new Integer(a1), new Integer(a2), a3 });
        return buttons.size() - 1;
    }

    /* A submit button of form formIndex named fieldName, with label in font fontId. */
    public final void addButton(int formIndex, String fieldName, String label, byte fontId) {
        byte[] name = ByteUtil.toBytes(fieldName);
        addInput(formIndex, name, name, ByteUtil.toBytes(label), ByteUtil.stringWidth(fontId, label) + 8, ByteUtil.lineHeight(fontId) + 4, 3, false, false, false);
    }

    /* A file field (type 6) of form formIndex: labelText its label, picture, accept (the file types it takes), kind (8 file, 16 camera, 24 both, +32), custom flag. */
    public final void addButton(int formIndex, byte[] name, byte[] id, byte[] labelText, byte[] picture, byte[] accept, int maxSize, int w, int h, int custom, int kind) {
        byte[] label = labelText == null ? new byte[0] : labelText;
        int ctl = newControl(formIndex, name, id, null, 6, kind, new Object[] { picture, accept, new Integer(maxSize) });
        byte[] rec = controlRecord(6, 1 + 1 + 2 + label.length, ctl, formIndex);
        int pos = valueStart(rec);
        rec[pos] = (byte) kind;
        rec[pos + 1] = (byte) custom;
        putString(rec, pos + 2, label);
        addControl(rec, ctl, w, h);
    }

    /* Opens a select named fieldName in font fontId, in no form; addChoice adds its options, endSelect ends it. */
    public final void addSelect(String fieldName, byte fontId) {
        byte[] name = ByteUtil.toBytes(fieldName);
        beginSelect(0, name, name, BrowserScreen.contentWidth, ByteUtil.lineHeight(fontId) + 4, false, false, false);
    }

    /* A hidden field with the given name (and id) carrying value, in no form. */
    public final void addHidden(String name, String id, String value) {
        addHidden(ByteUtil.toBytes(name), id == null ? null : ByteUtil.toBytes(id), ByteUtil.toBytes(value), 0);
    }

    /* A hidden field (type 18, takes no room) of form formIndex. */
    public final void addHidden(byte[] name, byte[] id, byte[] value, int formIndex) {
        int ctl = newControl(formIndex, name, id, value, 18, 0, null);
        byte[] rec = controlRecord(18, 2, ctl, formIndex);
        writeShort(rec, valueStart(rec), (short) ctl);
        addControl(rec, ctl, 0, 0);
        lastIdx = -1;
        setValue(ctl, value == null ? null : Base64Codec.decodeChars(value));
    }

    /* A text input of form formIndex named fieldName with value in font fontId: rowCount rows, maxLength, lineMode, inputType. */
    public final void addTextField(int formIndex, String fieldName, String value, byte fontId, int rowCount, int maxLength, int lineMode, int inputType) {
        byte[] name = ByteUtil.toBytes(fieldName);
        int h = (ByteUtil.lineHeight(fontId) + 4) * Math.max(1, rowCount);
        addTextField(formIndex, name, name, ByteUtil.toBytes(value), BrowserScreen.contentWidth, h, (short) maxLength, lineMode, inputType, false, false, false, false);
    }

    /* A text input (type 7) of form formIndex: name, id, value initialValue, maxLength, lineMode (1 line, 2 area), inputType (3 password, 4 phone number). */
    public final void addTextField(int formIndex, byte[] name, byte[] id, byte[] initialValue, int w, int h, short maxLength, int lineMode, int inputType, boolean a9, boolean a10, boolean a11, boolean a12) {
        byte[] value = initialValue == null ? new byte[0] : initialValue;
        int ctl = newControl(formIndex, name, id, value, 7, maxLength, null);
        byte[] rec = controlRecord(7, 2 + 1 + 1 + 2 + value.length, ctl, formIndex);
        int pos = valueStart(rec);
        writeShort(rec, pos, (short) ctl);
        rec[pos + 2] = (byte) lineMode;
        rec[pos + 3] = (byte) inputType;
        putString(rec, pos + 4, value);
        addControl(rec, ctl, w, h);
        setValue(ctl, Base64Codec.decodeChars(value));
    }

    public Object baseUrl;

    public byte textFont;

    /* The tab in the tab bar's first slot: it starts at the head of BrowserScreen.orderTable's middle-out order (3 for five slots), so that tab 0 sits in the middle. */
    public byte firstVisibleTab = 3;

    public byte fontId;

    /* Page position {x, y, w, h} of child index of node (first line for split text). */
    public static int[] getPosition(LayoutNode node, int index) {
        int[] o = nodeOrigin(node);
        byte[] rec = getItemBytes(node, index);
        if (rec[0] == 32) {
            PageView doc = ownerOf(node);
            if (doc != null) {
                short[] xs = node.getXArray(index, doc);
                int[] ys = node.getYArray(index, doc);
                short[] ws = node.getWidthArray(index, doc);
                int[] hs = node.getHeightArray(index, doc);
                if (xs != null && xs.length > 0) {
                    return new int[] { o[0] + xs[0], o[1] + ys[0], ws[0], hs[0] };
                }
            }
        }
        return new int[] { o[0] + node.xPositions[index], o[1] + node.yPositions[index], node.widths[index], node.heights[index] };
    }

    public static int[] getPosition(LayoutNode a0, LayoutNode node) {
        int[] o = nodeOrigin(node);
        return new int[] { o[0], o[1] };
    }

    public int pageWidth;

    public int savedScrollY;

    public final int scaleHeight(int value) {
        return scale(value);
    }

    /* Top inset (a tab bar above the page), width and height of the view. */
    public final void setBounds(byte top, int w, int h) {
        topOffset = top;
        width = (short) w;
        height = h;
        viewWidth = (short) w;
        viewHeight = (short) h;
        needsLayout = true;
    }

    /* The page type (a form page: 7), as setType. */
    public final void setPageType(int type) {
        setType(type);
    }

    public final void setSize(int x, int y) {
        setPosition(x, y);
    }

    /* A negative value keeps that side. */
    public final void setViewport(int w, int h) {
        if (w >= 0) {
            viewWidth = (short) w;
        }
        if (h >= 0) {
            viewHeight = (short) h;
            frameHeight = unscale(viewHeight);
        }
    }

    public short width;

    /* Image (type 3): image index, alt text, item flags. */
    public static final byte[] IMG_FORMAT = { 2, 5, 1 };

    /* Linked image (type 17): image index, alt text, item flags. */
    public static final byte[] LINK_FORMAT = { 2, 5, 1 };

    /* File field (type 6): field type, flag, label text. */
    public static final byte[] TEXT_FORMAT2 = { 1, 1, 5 };

    /* A form: {action, method, encoding, extra}; its index (from 1; 0 = no form) names it in the controls. */
    public final int addForm(byte[] action, int method, int encoding, byte[] extra) {
        forms.addElement(new Object[] { action, new Integer(method), new Integer(encoding), extra });
        return forms.size() - 1;
    }

    /* The heading of a message page is its title (a dialog shows it in its title bar). */
    public final void addHeading(String text) {
        title = text;
    }

    /* Opens a link (link = a link record of createLink without its last byte); anchorName, if set, names an anchor there. */
    public final void beginAnchor(Object anchorName, byte[] link, int a2) {
        closeAnchor();
        if (anchorName != null) {
            addAnchor(anchorName instanceof byte[] ? (byte[]) anchorName : ByteUtil.toUtf8(anchorName.toString()));
        }
        if (link != null && link.length > 0 && link[0] == 14) {
            addChild(link);
            anchorOpen = true;
        }
    }

    public final void beginPage() {
        beginContent();
    }

    public final void closeAnchor() {
        if (anchorOpen) {
            anchorOpen = false;
            addLeaf(newRecord(15, 0));
        }
    }

    public final void closeRow() {
        closeNode();
    }

    public int changeCount;

    public int cursorIcon;

    public byte defaultFont;

    public final void endBlock() {
        closeNode();
    }

    public final void endDocument() {
        commit();
    }

    public final void endForm() {
        formOpen = false;
    }

    /* {record, page rect} of each box of the item; a link (14) gives the boxes up to its end (15). */
    public final Vector getFocusRects(LayoutNode node, int index) {
        byte[] rec = getRecord(node, index);
        if (rec == null) {
            return null;
        }
        Vector out = new Vector();
        if (rec[0] == 14) {
            for (int i = index + 1; i < node.childCount; i++) {
                byte[] r = getItemBytes(node, i);
                if (r[0] == 15 || r[0] == 14) {
                    break;
                }
                addBoxes(out, node, i, r);
            }
        } else {
            addBoxes(out, node, index, rec);
        }
        return out;
    }

    /*
     * Arrow keys (game actions 1 up, 6 down, 2 left, 5 right) on a page with a cursor: up and down
     * move the focus or scroll a step; left and right scroll a wide page sideways, else move the
     * focus or turn the page.
     */
    public final int handleCursorKey(int command, int repeatCount, int[] eventFlags) {
        switch (command) {
            case 1:
            case 6:
                return moveFocusVertical(command == 1 ? -1 : 1, repeatCount, eventFlags);
            case 2:
            case 5: {
                int dir = command == 2 ? -1 : 1;
                if (contentWidth > viewWidth && scrollBy(dir * Math.max(8, viewWidth / 3), 0)) {
                    return 2;
                }
                if (moveFocus(0, dir)) {
                    return 2;
                }
                return scrollPage(true, dir);
            }
            default:
                return 0;
        }
    }

    public final boolean hasCursor() {
        return false;
    }

    public static boolean isImageKind(byte type) {
        return type == 3 || type == 17;
    }

    public final boolean isLocked() {
        return false;
    }

    public final void layout() {
        doLayout(viewWidth > 0 ? viewWidth : width > 0 ? width : BrowserScreen.screenWidth);
    }

    /* Lays the page out for a view at top, w wide and h high. */
    public final void layout(int top, int w, int h) {
        topOffset = top;
        width = (short) w;
        height = h;
        viewWidth = (short) w;
        viewHeight = (short) h;
        doLayout(w);
    }

    /* The url of the focused link, or null. */
    public final String linkUrl() {
        return getLinkUrl();
    }

    /* Paints the records under each clip rect (page coordinates; the caller translated for the scroll). */
    public final void paint(Graphics2 g, Vector rects) {
        if (root == null || g == null) {
            return;
        }
        if (needsLayout && rootWidth == 0) {
            // under the page's lock, as resize: the download thread rebuilds its panel under it
            synchronized (this) {
                layout();
            }
        }
        Vector clips = rects;
        if (clips == null || clips.size() == 0) {
            clips = new Vector(1);
            clips.addElement(new int[] { scrollX, scrollY, viewWidth, viewHeight });
        }
        for (int i = 0; i < clips.size(); i++) {
            int[] c = (int[]) clips.elementAt(i);
            if (c == null) {
                continue;
            }
            textMode = 0;
            g.pushClip();
            try {
                g.clipRect(c[0], c[1], c[2], c[3]);
                // The screen's background shows where the page's own blocks paint none.
                g.setColor(BrowserScreen.backgroundColor);
                g.fillRect(c[0], c[1], c[2], c[3]);
                if (isScaled()) {
                    // The nodes test their unscaled boxes against the clip.
                    root.paint(g, this, unscale(c[0]), unscale(c[1]), unscale(c[2]), unscale(c[3]), paintFlags);
                } else {
                    root.paint(g, this, c[0], c[1], c[2], c[3], paintFlags);
                }
            } catch (Exception e) {
            } finally {
                g.popClip();
            }
        }
    }

    public final int scaleToView(int value) {
        return scale(value);
    }

    public final boolean supportsZoom() {
        return root != null && !hasTabBar();
    }

    /* Input (type 7): value index, line mode, input type, default text. */
    public static final byte[] INPUT_FORMAT = { 2, 1, 1, 5 };

    /* Toggle node (type 25): caption index, collapsed flag. */
    public static final byte[] TOGGLE_FORMAT = { 2, 1 };

    public Object linkToFollow;

    /* An image record (type 3) of the given size; name names the picture. */
    public final void addIcon(byte[] name, Image a1, Image a2, int w, int h, int a5) {
        TextStyle size = pendingStyle == null ? new TextStyle() : pendingStyle;
        size.set(42, w * 1000, (byte) 9);
        size.set(43, h * 1000, (byte) 9);
        pendingStyle = size;
        byte[] rec = newRecord(3, 2 + 2 + 1);
        int pos = valueStart(rec);
        writeShort(rec, pos, (short) registerImage(name));
        pos = putString(rec, pos + 2, new byte[0]);
        rec[pos] = 0;
        addLeaf(rec);
    }

    public static void beginBuild() {
    }

    public final void beginContent() {
        currentNode = root;
    }

    public final void beginForm() {
        // Form fields are written into the current block; the form itself adds no node.
        formOpen = true;
    }

    public final void beginLabel() {
        beginRow();
    }

    public final void clearOption(int bit) {
        clearFlag(bit);
    }

    /* Ends the list openList or a group header (UrlSafeManager.writeGroupHeader) opened. */
    public final void closeList() {
        closeNode();
    }

    /* The page whose form fields a submitted form's page reads (config, view): the page itself. */
    public PageView config = this;

    public static PageView createDefault() {
        return create();
    }

    public Object[] cursorPos;

    public final void endGroup() {
        closeNode();
    }

    public final void endPage() {
        commit();
    }

    public final void finish() {
        commit();
    }

    /* Item flags of an image record (1, 2: deferred loading, 4, 8: size known); 0 for others. */
    public static int getItemFlags(byte[] rec) {
        if (rec[0] == 3 || rec[0] == 17) {
            return LayoutNode.readOffset(rec, rec[0] == 3 ? IMG_FORMAT : LINK_FORMAT, 2);
        }
        return 0;
    }

    public final boolean hasFocusable(LayoutNode node, int index) {
        Vector v = getFocusRects(node, index);
        return v != null && v.size() > 0;
    }

    public final boolean hasTabBar() {
        return tabs != null && !tabs.isEmpty();
    }

    public static boolean isDrawType(byte type) {
        return type == 3 || type == 17;
    }

    /* No page is shown as a fixed frame over another: touches scroll and tap the page. */
    public final boolean isFixed() {
        return false;
    }

    public final boolean isMonochrome() {
        return false;
    }

    /* The window this page's requests load in: its own, but a page shown as a panel loads in the window it is shown in. */
    private BrowserWindow requestWindow(BrowserScreen screen) {
        return ownerWindow != null && !isTabView() ? ownerWindow : screen.getActivePage();
    }

    /* A page shown under the panel strip: the start page's panels, landing pages and the site bar set bit 4. */
    public final boolean isTabView() {
        return Flags.isSet(flags, 4);
    }

    /* Links (14, 15), anchors (27), hidden fields (18) and type 33 take no room. */
    public static boolean isVisibleType(byte type) {
        return type != 14 && type != 15 && type != 18 && type != 27 && type != 33;
    }

    public final boolean isZoomedIn() {
        return zoomFactor > 0 && zoomFactor != 256;
    }

    public static byte[] itemData(LayoutNode node, int index) {
        return getRecord(node, index);
    }

    public PageView layout;

    public int layoutFlags;

    public int offsetX;

    public int offsetY;

    public BrowserWindow ownerWindow;

    public int pageFlags;

    public int pageId;

    public Vector pendingLinks;

    public static void prepare() {
    }

    public final void refresh() {
        needsLayout = true;
    }

    public final void refresh(boolean dirty, int a1) {
        needsLayout = true;
        setDirty(dirty);
    }

    public final void relayout() {
        layout();
    }

    public int rootHeight;

    public short rootWidth;

    public final void scrollTo(int x, int y) {
        targetScrollX = (short) clampX(x);
        targetScrollY = clampY(y);
    }

    public LayoutNode startNode;

    public int stateFlags;

    /* The page is shown unzoomed. */
    public final boolean usesDefaultBounds() {
        return false;
    }

    public int zoom;

    public int zoomFactor;

    /* Table cell (type 21): column span, or below zero a row span in the low 7 bits. */
    public static final byte[] SPAN_FORMAT = { 1 };

    public Object actionB;

    /* A text input, as addInput(int, byte[], byte[], byte[], Object, ...). */
    public final void addAttr(int formIndex, byte[] name, byte[] id, byte[] value, Object a4, int w, int h, int maxLength, int lineMode, int inputType, int a10) {
        addInput(formIndex, name, id, value, a4, w, h, maxLength, lineMode, inputType, a10);
    }

    /* An option with the given label and value (selected: chosen) of the open select. */
    public final void addChoice(String label, String value, boolean selected) {
        addOption(0, ByteUtil.toBytes(label), ByteUtil.toBytes(value), selected);
    }

    public final void addNode(Object child) {
        if (child instanceof LayoutNode) {
            ((LayoutNode) child).parent = currentNode;
        }
        addChild(child);
    }

    /* Registers a button's action (url bytes action), as addButton; addLink(id, ...) writes the button. */
    public final int registerButton(Object action, int a1, int a2, LayoutNode a3) {
        return addButton((byte[]) action, a1, a2, null);
    }

    /* A record of type 0 (the caller sets [0]) with a valueLen-byte value block; offsetOut[0] gets its offset. */
    public final byte[] allocRecord(int valueLen, Object[] offsetOut) {
        byte[] rec = newRecord(0, valueLen);
        if (offsetOut != null && offsetOut.length > 0) {
            offsetOut[0] = new Integer(valueStart(rec));
        }
        return rec;
    }

    public Object anchorLine;

    public Object anchorOffset;

    public int anchorX;

    public int anchorY;

    public Object attached;

    public short baseX;

    /* The body: a block with the pending style (the page background), closed by endBody. */
    public final void beginBody() {
        openNode(10);
        bodyNode = currentNode;
    }

    /* The page has content to select text in. */
    public final boolean canSelect() {
        return root != null && root.childCount > 0;
    }

    public final void clearContent() {
        initContent();
    }

    /* The page is no longer shown (a dialog that closes). */
    public final void close() {
        focusNode = null;
        focusIndex = -1;
        selection = null;
        selectionIndex = -1;
        refCount = 0;
    }

    public LayoutNode contentLayout;

    public static PageView createPage() {
        return new PageView();
    }

    public static PageView createPage(int a0, int a1) {
        return new PageView();
    }

    public LayoutNode currentNode;

    /* Where the next record goes: {node, index}. */
    public final Object currentOffset() {
        LayoutNode n = currentNode != null ? currentNode : root;
        return new Object[] { n, new Integer(n.childCount) };
    }

    public Object document;

    /* Opens a panel: a block with the pending style, closed by closeRow. */
    public final void beginPanel() {
        openNode(10);
    }

    public final void endRow() {
        closeNode();
    }

    /* One step of a fling; false when the page can move no further. */
    public final boolean flingBy(int dx, int dy) {
        return scrollBy(dx, dy);
    }

    /* The built page is complete: it is laid out for its width. */
    public final void flush() {
        commit();
    }

    public int frameHeight;

    public int fullHeight;

    public int fullWidth;

    /* {record, page rect} of each box of the item (a split text gives one per line). */
    public final Vector getElements(LayoutNode node, int index) {
        return getFocusRects(node, index);
    }

    public final int getIndex(int imageIndex) {
        Object o = pageIndexes == null || imageIndex < 0 || imageIndex >= pageIndexes.size() ? null : pageIndexes.elementAt(imageIndex);
        return o instanceof Integer ? ((Integer) o).intValue() : -1;
    }

    public final int getPageType() {
        return pageType;
    }

    /* The focused record, null without focus. */
    public final byte[] getSelectedData() {
        return getRecord();
    }

    /* The focused record (byte[]), or null. */
    public final Object getSelection() {
        return getRecord();
    }

    public final String getString(short index) {
        if (index < 0 || index >= strings.size()) {
            return "";
        }
        return (String) strings.elementAt(index);
    }

    public final String getUrl() {
        return url;
    }

    /* Picture imageIndex came as an animation (resource packet 10015, PageFactory.setAnimation): paintImage walks its frames. */
    public final boolean isAnimated(int imageIndex) {
        return factory != null && factory.isAnimated(imageIndex);
    }

    /* Picture names (byte[]) of the image records; a record holds its index here. */
    public static Vector images = new Vector();

    /* A text record: type 0 (one line) or 32 (split into lines by the layout). */
    public static boolean isDynamic(byte type) {
        return type == 0 || type == 32;
    }

    /* The page is not shown (a touch on it starts no long press). */
    public final boolean isHidden() {
        return isHiddenPage();
    }

    public final boolean isHiddenPage() {
        return false;
    }

    /* The focused item index of node (a link) shows a picture whose bytes have come: the picture menu is offered. */
    public final boolean isImageLoaded(LayoutNode node, int index) {
        Vector rects = getFocusRects(node, index);
        for (int i = 0; rects != null && i < rects.size(); i++) {
            byte[] rec = (byte[]) ((Object[]) rects.elementAt(i))[0];
            if (rec[0] == 3) {
                return hasImageData(LayoutNode.readOffset(rec, IMG_FORMAT, 0));
            }
        }
        return false;
    }

    /* The bytes of picture imageIndex are kept (PageFactory.setImage; ImageLoader empties the slot of a picture it can't decode). */
    private boolean hasImageData(int imageIndex) {
        return imageData != null && imageIndex >= 0 && imageIndex < imageData.size() && imageData.elementAt(imageIndex) != null;
    }

    /* Image data is kept by image index (pageIndexes holds the picture a record shows: its own, or an animation's frame). */
    public final boolean isIndexed(int a0) {
        return false;
    }

    public final boolean isSelectable(LayoutNode node, int index) {
        return hasFocusable(node, index);
    }

    /* The strip is drawn with its scroll arrows whatever its count: its keys act on any strip. */
    public final boolean isTabScrollable() {
        return hasTabBar();
    }

    public int lastFocusIndex;

    public LayoutNode lastFocusNode;

    /* 1 while the page needs a layout pass. */
    public final int layoutState() {
        // a page built here (create(), no size yet: file manager lists) takes the window's size
        return needsLayout || width <= 0 || root != null && root.layoutLimit != 32767 ? 1 : 0;
    }

    public Object lineCount;

    public static void markResolved(byte[] rec) {
        if (rec[0] == 3 || rec[0] == 17) {
            LayoutNode.writeAttr(rec, rec[0] == 3 ? IMG_FORMAT : LINK_FORMAT, 2, getItemFlags(rec) | 8);
        }
    }

    public short menuOffset;

    /* Up (-1) / down (1) by key, see below. */
    public final int moveFocusVertical(int direction, int repeatCount, int[] eventFlags) {
        // The game-action DOWN (6) / UP (1) keys come here (dispatchToPageWith): focus moves to
        // the next item when it is in view or within one step of it, else the view scrolls one
        // step (a quarter of the view). 2 when something moved.
        int dir = direction < 0 ? -1 : 1;
        int step = Math.max(ByteUtil.fontHeight(font) + 2, Math.max(1, (int) viewHeight) / 4);
        if (focusStep(dir, step)) {
            return 2;
        }
        int old = targetScrollY;
        targetScrollY = clampY(targetScrollY + dir * step);
        if (old == targetScrollY) {
            // At the top UP is used up (4) and handed on (2): the screen's tab bar takes it
            // (BrowserScreen.handleCommand, state 4). DOWN at the bottom stays on the page.
            if (dir < 0) {
                eventFlags[0] |= 6;
            }
            return 0;
        }
        dropFocusOutOfView();
        return 2;
    }

    public int moved;

    public int nextCursorX;

    public int nextCursorY;

    public Object nextPage;

    /* The field of a label (writeName) starts on the next line. */
    public final void openItem() {
        newLine();
    }

    public Vector pageIndexes;

    /* Frames the focused item. */
    public final void paintOverlay(Graphics2 g) {
        Vector rects = getFocusRects(focusNode, focusIndex);
        if (rects == null || g == null) {
            return;
        }
        g.save();
        g.setColor(FOCUS_COLOR);
        for (int i = 0; i < rects.size(); i++) {
            int[] r = (int[]) ((Object[]) rects.elementAt(i))[1];
            if (r[2] > 0 && r[3] > 0) {
                g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
            }
        }
        g.restore();
    }

    public static int readInt(byte[] buf, int pos) {
        return (buf[pos] & 255) << 24 | (buf[pos + 1] & 255) << 16 | (buf[pos + 2] & 255) << 8 | buf[pos + 3] & 255;
    }

    public final void release() {
        refCount = 0;
    }

    public Object[] request;

    /* Back to the top, with the focus on the first focusable item (the page is laid out first). */
    public final void resetPosition(boolean a0, int a1) {
        if (needsLayout) {
            layout();
        }
        scrollX = scrollY = targetScrollY = 0;
        setFocus(null, -1, 0);
        select(root, 0, 0);
    }

    public final void resetZoom() {
        // Back at full size the page shows the part the zoom viewport was over.
        zoomFactor = 256;
        viewX = 0;
        viewY = nextViewY = 0;
        frameWidth = viewWidth;
        frameHeight = viewHeight;
        scrollX = targetScrollX;
        scrollY = targetScrollY;
        version++;
    }

    public int revision;

    public int rootIndex;

    public int savedScrollX;

    public final int scaleValue(int value) {
        return scale(value);
    }

    public final int scaleWidth(short value) {
        return scale(value);
    }

    public final int scaledX(int value) {
        return scale(value);
    }

    public final int scaledY(int value) {
        return scale(value);
    }

    public int screenWidth;

    /* With enabled set, scrolls three quarters of the view in direction dir; returns 2 when it moved. */
    public final int scrollPage(boolean enabled, int dir) {
        if (!enabled) {
            return 0;
        }
        int old = targetScrollY;
        targetScrollY = clampY(targetScrollY + dir * (Math.max(1, (int) viewHeight) * 3 / 4));
        return old != targetScrollY ? 2 : 0;
    }

    /* The focused select's chosen options (their indices as chars). */
    public final void selectOptions(char[] chosen) {
        byte[] rec = getRecord();
        if (rec != null && rec[0] == 9) {
            setValue(controlIndexOf(rec), chosen);
            revision++;
        }
    }

    /* Cursor position (a negative value keeps that coordinate). */
    public final void setCursor(int x, int y) {
        if (x >= 0) {
            cursorX = x;
        }
        if (y >= 0) {
            cursorY = y;
        }
    }

    public final void setLayoutMode(int type) {
        pageType = type;
    }

    public final void setMode(int mode) {
        pageMode = mode;
    }

    public final void setOwner(Object owner) {
        attached = owner;
    }

    /* Page box of the block just opened (x, y, w, h as the server placed it). */
    public final void setRegion(int x, int y, int boxWidth, int boxHeight) {
        positioned = true;
        LayoutNode n = currentNode;
        if (n == null || n.parent == null) {
            extendTo(root, x + boxWidth, y + boxHeight);
            return;
        }
        LayoutNode p = n.parent;
        placeNode(p);
        int[] o = nodeOrigin(p);
        p.setGeometry(p.indexOfChild(n), x - o[0], y - o[1], Math.max(0, boxWidth), Math.max(0, boxHeight));
        extendTo(n, x + Math.max(0, boxWidth), y + Math.max(0, boxHeight));
    }

    public final void setScroll(int y) {
        setScrollY(y);
    }

    public final void setScroll(int x, int y) {
        scrollX = targetScrollX = (short) clampX(x);
        scrollY = targetScrollY = clampY(y);
    }

    public Bookmark siteInfo;

    public final int unscale(int value) {
        if (zoomFactor > 0 && zoomFactor != 256) {
            return (value << 8) / zoomFactor;
        }
        return value;
    }

    public int viewFlags;

    /* The label of a form field. */
    public final void writeName(String label) {
        addText(label);
    }

    /* Zoom view sizes 3/4, 1/2, 3/8, 1/4 (256 = full size); step: steps smaller (+) or larger (-). */
    public final boolean zoomStep(int step) {
        int[] levels = { 256, 192, 128, 96, 64 };
        int i = 0;
        while (i < levels.length && levels[i] != zoomFactor) {
            i++;
        }
        int n = Math.max(1, Math.min(levels.length - 1, (i == levels.length ? 0 : i) + step));
        if (n == i) {
            return false;
        }
        int y = unscale(nextViewY);
        int x = unscale(viewX);
        zoomFactor = levels[n];
        frameWidth = unscale(viewWidth);
        frameHeight = unscale(viewHeight);
        viewX = (short) Math.max(0, Math.min(scale(x), scale(contentWidth) - viewWidth));
        viewY = nextViewY = Math.max(0, Math.min(scale(y), scale(contentHeight) - viewHeight));
        version++;
        return true;
    }

    /* Payload size code of each attribute tag: 0 = style index (u2), 1 = id (string). */
    public static final int[] ATTR_SIZES = attrSizes();

    /* Caption (type 24): text index, target index, flags. */
    public static final byte[] CAPTION_FORMAT = { 2, 2, 1 };

    /* Link (type 14): url, title, link index, text mode (0 link, 1 visited, 2 marked). */
    public static final byte[] FLAG_FORMAT = { 5, 5, 2, 1 };

    /* Button (type 13): flags, label, button index. */
    public static final byte[] LABEL_FORMAT = { 1, 5, 2 };

    public static final byte[] TAG_IMAGE = IMG_FORMAT;

    public static final byte[] TAG_TEXT = LINK_FORMAT;

    /*
     * FIRE on the focused item. A link loads its url in requestWindow (an in-page "#name" link
     * scrolls, through BrowserScreen's request handling); a button of a message page runs its
     * action; a form control is edited by activateControl. Returns the repaint flags.
     */
    public final int activate() {
        byte[] rec = getRecord();
        if (rec == null) {
            return 0;
        }
        if (rec[0] == 14) {
            String link = urlOf(rec);
            if (StringUtil.isEmpty(link)) {
                return 0;
            }
            BrowserScreen screen = BrowserScreen.getInstance();
            BrowserWindow window = requestWindow(screen);
            // the request comes from this page (context[1]: an ext:cf link resolves against its base)
            screen.startRequest(PageFactory.requestFor(link, 0), PageFactory.createRequest(window, this, 0, PageFactory.createView(0)));
            return 4030;
        }
        if (controlIndexOf(rec) >= 0) {
            return activateControl(rec);
        }
        if (rec[0] == 13) {
            // A button of addButton(byte[], ...) (field 2 its index) loads its action as a link does.
            BrowserScreen screen = BrowserScreen.getInstance();
            byte[] action = (byte[]) ((Object[]) buttons.elementAt(LayoutNode.readOffset(rec, LABEL_FORMAT, 2)))[0];
            screen.loadUrlInView(Base64Codec.decodeUtf8(action), 0, 0, requestWindow(screen));
            return 4030;
        }
        if (rec[0] >= 49 && rec[0] <= 63) {
            // A custom item (an entry of a choice list, ...) is run by its window.
            return BrowserScreen.getInstance().getActivePage().clickCustomItem(rec, this);
        }
        return 0;
    }

    /* The page just put in its window is shown. */
    public final void activatePage() {
        needsLayout = true;
        BrowserScreen.getInstance().requestRepaint(4030);
    }

    /*
     * FIRE on form control rec: a text field opens the editor, a checkbox toggles, a radio button
     * is chosen, a select lists its options, a submit button sends the form, a file field opens
     * the file manager to pick a file (or the camera, kind 16; a folder, kind 0).
     */
    private int activateControl(byte[] rec) {
        int ctl = controlIndexOf(rec);
        Object[] info = (Object[]) controlInfo.elementAt(ctl);
        int kind = ((Integer) info[5]).intValue();
        switch (rec[0]) {
            case 7:
                TextEditor.getInstance().openEditor(new String(PageFactory.getChars(pool, rec)), kind > 0 ? kind : 1024, LayoutNode.readOffset(rec, INPUT_FORMAT, 2) == 3 ? TextField.PASSWORD : LayoutNode.readOffset(rec, INPUT_FORMAT, 2) == 4 ? TextField.PHONENUMBER : TextField.ANY, rec);
                return 4030;
            case 4:
                setValue(ctl, (PageFactory.getChars(pool, rec).length > 0 && PageFactory.getChars(pool, rec)[0] == '1' ? "0" : "1").toCharArray());
                break;
            case 5:
                for (int i = 0; i < controlInfo.size(); i++) {
                    Object[] o = (Object[]) controlInfo.elementAt(i);
                    if (((Integer) o[4]).intValue() == 5 && o[3].equals(info[3]) && o[0] != null && info[0] != null && Base64Codec.decodeUtf8((byte[]) o[0]).equals(Base64Codec.decodeUtf8((byte[]) info[0]))) {
                        setValue(i, "0".toCharArray());
                    }
                }
                setValue(ctl, "1".toCharArray());
                break;
            case 9: {
                Vector options = (Vector) info[6];
                String chosen = new String(PageFactory.getChars(pool, rec));
                Vector items = new Vector();
                for (int i = 0; i < options.size(); i++) {
                    items.addElement(new Object[] { Base64Codec.decodeUtf8((byte[]) ((Object[]) options.elementAt(i))[0]), null, new int[] { chosen.indexOf((char) i) >= 0 ? 1 : 0 } });
                }
                BrowserWindow.showChoiceList(items, kind == 1 ? 5 : 0);
                return 4030;
            }
            case 13:
                submit(rec);
                return 4030;
            case 6:
                if ((kind & 24) == 16) {
                    PhotoCaptureCanvas.open();
                } else if ((kind & 24) == 0) {
                    // A folder field (a save form's) picks a folder.
                    BrowserScreen.getInstance().saveCurrentPage(this);
                } else {
                    BrowserScreen.getInstance().applyDefaultMode();
                }
                return 4030;
            default:
                return 0;
        }
        revision++;
        return 4030;
    }

    /*
     * An image record (type 3: image index, alt text, item flags itemFlags). name names the picture (the
     * image id of the page stream); the index returned is the page's image index, by which
     * factory.setImage later gets the bytes. w, h: a size known now (0 = none).
     */
    public final int addImage(byte[] name, byte[] altText, Object a2, int w, int h, int itemFlags) {
        int index = registerImage(name);
        byte[] alt = altText == null ? new byte[0] : altText;
        byte[] rec = newRecord(3, 2 + 2 + alt.length + 1);
        int pos = valueStart(rec);
        writeShort(rec, pos, (short) index);
        pos = putString(rec, pos + 2, alt);
        rec[pos] = (byte) itemFlags;
        int idx = addChild(rec);
        if (w > 0 && h > 0) {
            lastNode.setExtent(idx, w, h);
        }
        return index;
    }

    /* Adds a leaf record of a fixed size (custom items). */
    public final void addItem(Object item, int w, int h) {
        int idx = addChild(item);
        currentNode.setExtent(idx, w, h);
    }

    /* A marker (op 13): with a name (anchorName) a named anchor that an in-page link (#name) scrolls to; setBox places it. */
    public final void addMarker(short a0, byte a1, byte a2, byte[] anchorName) {
        if (anchorName != null && anchorName.length > 0) {
            addAnchor(anchorName);
        } else {
            addLeaf(newRecord(31, 0));
        }
    }

    /* A radio button (type 5), as addCheckbox. */
    public final void addRadio(int formIndex, byte[] name, byte[] id, byte[] value, int w, int h, boolean checked, boolean a7, boolean a8, boolean a9) {
        addToggle(5, formIndex, name, id, value, w, h, checked);
    }

    /* A rule (type 12). */
    public final void addSeparator() {
        addLeaf(newRecord(12, 0));
    }

    /* Opens a list that may be collapsed (collapsed = 1); captionIndex names it for findList. */
    public final void openList(int captionIndex, byte collapsed) {
        // A toggle node (type 25: captionIndex, collapsed); closeList ends it.
        byte[] rec = newRecord(25, 3);
        int pos = valueStart(rec);
        writeShort(rec, pos, (short) captionIndex);
        rec[pos + 2] = collapsed;
        LayoutNode n = new LayoutNode();
        n.data = rec;
        n.parent = currentNode != null ? currentNode : root;
        addChild(n);
        currentNode = n;
    }

    /* A rule in the colour of the pending style (background 0), drawn as its line colour too. */
    public final void addStyledSeparator() {
        if (pendingStyle != null && pendingStyle.has(0) && !pendingStyle.has(4)) {
            pendingStyle.set(4, pendingStyle.values[0], (byte) 17);
        }
        addLeaf(newRecord(12, 0, true));
    }

    public int align;

    /* Alignment of the next text; a page laid out by the server already placed it. */
    public final void alignCenter() {
        align = 8;
    }

    public final void alignRight() {
        align = 57;
    }

    public int[] anchor;

    /* Field 0 of an anchor record (type 27) is its name. */
    public static byte[] anchorAttr = { 5 };

    /* Markup the page stream carries beside the body; it shows nothing. */
    public final void appendMarkup(String markup) {
        lastIdx = -1;
    }

    public final void appendString(String text) {
        addText(text);
    }

    /* a1 = -1: the style of the next record. */
    public final void applyStyleAt(TextStyle style, int a1) {
        pendingStyle = style;
    }

    public int attrs;

    public final void beginGroup() {
        openNode(10);
    }

    public final void beginSection() {
        openNode(10);
    }

    /* A block of the page stream (op 14); setRegion places it, closeBlock ends it. */
    public final void beginTable(short a0, int a1) {
        openNode(10);
    }

    public int boundX;

    public int boundY;

    public final boolean canScrollX() {
        return contentWidth > viewWidth;
    }

    public final boolean canScrollY() {
        return contentHeight > viewHeight;
    }

    public final void clearFlag(int bit) {
        if (bit >= 0 && bit < 32) {
            featureFlags &= ~(1 << bit);
        }
    }

    /* A drag of so many screen pixels over a fixed item moves the zoom viewport (kept in scaled pixels) as far. */
    public final int computeStep(int pixels) {
        return pixels;
    }

    public Object controller;

    public Vector controls;

    public static PageView createBlank() {
        return new PageView();
    }

    /*
     * A link record (type 14: url, title, link index, text mode) followed by one byte, formIndex (the
     * form index of a WML anchor, else 0); beginAnchor writes it without that byte.
     */
    public final byte[] createLink(byte[] href, byte[] target, int formIndex) {
        byte[] url = href == null ? new byte[0] : href;
        byte[] rec = newRecord(14, 2 + url.length + 2 + 2 + 1 + 1);
        int pos = valueStart(rec);
        pos = putString(rec, pos, url);
        pos = putString(rec, pos, new byte[0]);
        writeShort(rec, pos, (short) linkCount++);
        rec[pos + 2] = 0;
        rec[pos + 3] = (byte) formIndex;
        linkTargets.addElement(new Object[] { target, new Integer(formIndex) });
        return rec;
    }

    public static byte[] defaultFlags = { 2 };

    /* The time to the next frame of the animation: how long the frame it shows lasts (0 for a still picture). */
    public final short delayOf(int animation) {
        int k = factory.frameOf(animation, getIndex(animation));
        return k < 0 ? 0 : factory.delayAt(animation, k);
    }

    public final void dispose() {
        // The focus stays: a choice list's window is torn down before its choice is read
        // (BrowserWindow.submitChoice).
        LayoutNode n = focusNode;
        int i = focusIndex;
        clearContent();
        focusNode = n;
        focusIndex = i;
    }

    public short dragX;

    public int dragY;

    public int drawCount;

    public boolean editable;

    public final void endBody() {
        closeAnchor();
        if (bodyNode != null) {
            while (currentNode != null && currentNode != root && currentNode != bodyNode) {
                closeNode();
            }
            bodyNode = null;
        }
        closeNode();
        needsLayout = true;
    }

    /* The head (title) of a built page ends; the body follows. */
    public final void endHead() {
    }

    public short faviconId;

    public static byte[] findHandle(LayoutNode node, int index) {
        return getRecord(node, index);
    }

    /* True when a text of the page holds the given text. */
    public final boolean findText(String text) {
        StringList texts = getTextList();
        for (int n = 0; n < texts.count; n++) {
            if (texts.get(n) != null && StringUtil.indexOf(texts.get(n), text, 0) >= 0) {
                return true;
            }
        }
        return false;
    }

    public final void finishContent() {
        commit();
    }

    /* The stream has ended: anything left open is closed and the page is laid out again. */
    public final void finishLoading() {
        closeAnchor();
        commit();
        isLoading = false;
    }

    public final void finishPage() {
        commit();
    }

    public final void flushLine() {
        newLine();
    }

    public int frameCount;

    public int frameWidth;

    /* The file types the focused file field takes (op 6 D4, e.g. "txt,png"), or null for any. */
    public final String getAccept() {
        Object[] extra = fileExtra();
        return extra == null || extra[1] == null ? null : Base64Codec.decodeUtf8((byte[]) extra[1]);
    }

    /** The address shown for the page (the search form's text): none for the browser's own pages. */
    public final String getDisplayUrl() {
        return UrlUtil.isLocal(url) ? "" : url;
    }

    /* The focused record (a link is its type 14 record), null without focus. */
    public final byte[] getFocusData() {
        return getRecord();
    }

    /* The address of the focused image (or of the first picture of the focused link), from the
       stream's image records (tables[1]: image id -> {int[]{image index}, address}); null if none. */
    public final String getImageUrl() {
        byte[] rec = getRecord();
        if (rec != null && rec[0] == 14) {
            rec = getRecord(focusNode, focusIndex + 1);
        }
        if (rec == null || !isImageKind(rec[0]) || tables == null) {
            return null;
        }
        int index = LayoutNode.readOffset(rec, IMG_FORMAT, 0);
        for (java.util.Enumeration e = ((java.util.Hashtable) tables[1]).elements(); e.hasMoreElements();) {
            Object[] entry = (Object[]) e.nextElement();
            if (((int[]) entry[0])[0] == index && entry[1] != null && ((byte[]) entry[1]).length > 0) {
                return Base64Codec.decodeUtf8((byte[]) entry[1]);
            }
        }
        return null;
    }

    /* The tables the page stream was read with (ConfigCodec.setTables). */
    public Object[] tables;

    /* Page coordinates of node's origin (its children's positions are relative to it). */
    public final int[] getItemPosition(LayoutNode node) {
        return nodeOrigin(node);
    }

    /* The focused control record (the field a picture or file is chosen for). */
    public final byte[] getKey() {
        return getRecord();
    }

    public final String getLinkUrl() {
        byte[] rec = getRecord();
        return rec != null && rec[0] == 14 ? urlOf(rec) : null;
    }

    /* The focused file field's size limit in bytes (op 6 I2), -1 for none. */
    public final int getMaxSize() {
        Object[] extra = fileExtra();
        return extra == null ? -1 : ((Integer) extra[2]).intValue();
    }

    /* The extra {picture, accept, Integer max size} of the focused file field (type 6), or null. */
    private Object[] fileExtra() {
        byte[] rec = getRecord();
        int ctl = controlIndexOf(rec);
        return ctl < 0 || rec[0] != 6 ? null : (Object[]) ((Object[]) controlInfo.elementAt(ctl))[6];
    }

    public final int getSelectedIndex() {
        return focusIndex;
    }

    /* The address of the selected (focused) link, or null: what the menu's new-window item opens. */
    public final String getSelectedText() {
        return getLinkUrl();
    }

    /* The text table: entry n is the string of the text records with text id n. */
    public final StringList getTextList() {
        return new StringList(strings);
    }

    /* A page read from a saved file (a file: address): the gateway has no session for its links. */
    public final boolean hasExtras() {
        return url != null && url.startsWith("file:");
    }

    public final boolean hasKeyHandler() {
        return handler != null;
    }

    /* Image sizes come from the boxes of the page, not from style sizes. */
    public final boolean hasSize() {
        return false;
    }

    public int headerHeight;

    public byte id;

    /* The picture index of the frame that the animation shows (pageIndexes holds it). */
    public final int imageKey(int animation) {
        return getIndex(animation);
    }

    public PageView indexTable;

    /* The edited text becomes the focused field's value. */
    public final void inputChars(char[] text) {
        setFileValue(text);
    }

    public final boolean isBusy() {
        return isLoading;
    }

    /* A modal page (the download list) has no context menu. */
    public final boolean isContextMenuDisabled() {
        return modal;
    }

    /* A page shown directly (mode 0, PageFactory.resolveMode). */
    public final boolean isDirect() {
        return pageMode == 0;
    }

    public final boolean isEditable() {
        return editable;
    }

    /* True for a page laid out by the server: every record has its own box. */
    public final boolean isFlat() {
        return positioned;
    }

    public static boolean isImageType(byte type) {
        return type == 3 || type == 17;
    }

    /* Items "open in a new window" takes: links (14, 17) and speed-dial slots (54). */
    public static boolean isLink(byte type) {
        return type == 14 || type == 17 || type == 54;
    }

    /* Loading picture imageIndex is over without a picture (the stream ended without its bytes, or they didn't decode): its frame and alt text show. */
    public final boolean isLoaded(int imageIndex) {
        return !isLoading && !hasImageData(imageIndex);
    }

    public final boolean isOffline() {
        return false;
    }

    public static boolean isPaintable(byte type) {
        return isVisibleType(type) && type != 2 && type != 10 && type != 11;
    }

    /* True once the page is built (a page being loaded is not ready). */
    public final boolean isReady() {
        return !isLoading;
    }

    /* No item has the focus: the page itself is where a selection starts. */
    public final boolean isRootLevel() {
        return focusNode == null;
    }

    public final boolean isScrollbarHidden() {
        return false;
    }

    public static boolean isTextType(byte type) {
        return type == 0 || type == 32;
    }

    /* A page kept aside (flag 0), whose request runs in the background. */
    public final boolean isTransient() {
        return hasFlag(0);
    }

    /* The page is not re-wrapped to the view: the server's positions stay. */
    public final boolean isWrapped() {
        return false;
    }

    public int itemHeight;

    /* Page rect {x, y, w, h} of child index of node (the first line of a split text). */
    public final int[] itemRect(LayoutNode node, int index) {
        return getPosition(node, index);
    }

    /* True when child index of node has its place (an image is decoded only then). */
    public final boolean layoutSlot(LayoutNode node, int index, short a2, int a3, int a4, int a5, int a6) {
        return node != null && index >= 0 && index < node.childCount && node.xPositions[index] != 4095 && node.yPositions[index] != 1048575;
    }

    public int lineSpacing;

    /* Field 0 of a link record (type 14) is its url. */
    public static byte[] linkOffset = { 5 };

    /* A fixed item is placed in screen pixels: a touch at x is its place as it is. */
    public final int mapX(int x) {
        return x;
    }

    public final int mapY(int y) {
        return y;
    }

    public int margin;

    public final void markRoot(LayoutNode node) {
        rootNode = node;
    }

    public final int measureHeight(int a0) {
        return Math.max(contentHeight, extentH);
    }

    public boolean modal;

    public int nextCursorIcon;

    /* The picture index of the frame after frame[0] of the animation, also left in frame[0]; -1 when frame[0] is none of its frames. */
    public final int nextImageIndex(int[] frame, int animation) {
        int k = factory.frameOf(animation, frame[0]);
        return k < 0 ? -1 : (frame[0] = factory.frameAt(animation, k + 1));
    }

    public LayoutNode node;

    public static PageView obtain() {
        return create();
    }

    public int offsetBase;

    public int options;

    public int pageHeight;

    public int paintFlags;

    /* A kept page holds nothing it can let go (no separate images or buffers): nothing is freed. */
    public final boolean pause() {
        return false;
    }

    /* Writes value at offset (an Integer from allocRecord). */
    public static void putIndex(byte[] rec, Object offset, short value) {
        writeShort(rec, ((Integer) offset).intValue(), value);
    }

    public int refCount;

    public Object referrer;

    /* A new page was made: no layout state of the last document is kept. */
    public static void releaseCache() {
        resetLayoutCache();
    }

    /* A list page being built starts with no focus. */
    public final void resetContent() {
        focusNode = null;
        focusIndex = -1;
    }

    /* A new document starts: no layout state is kept between documents. */
    public static void resetLayoutCache() {
        activeDoc = null;
    }

    /* Under the page's lock, as the download thread rebuilds the downloads panel (DownloadStore.refresh). */
    public final synchronized void resize(int w, int h) {
        width = (short) w;
        height = h;
        viewWidth = (short) w;
        viewHeight = (short) h;
        doLayout(w);
    }

    public static byte[] resolveData(LayoutNode node, int index) {
        return getRecord(node, index);
    }

    public Vector rows;

    public final int scaleSize(int value) {
        return scale(value);
    }

    /* A jump the page asks for (sleep_and_jump); the window follows pendingLinks. */
    public final void scheduleJump(String address) {
        if (pendingLinks == null) {
            pendingLinks = new Vector();
        }
        pendingLinks.addElement(address);
    }

    public int screenHeight;

    /* Page rect {x, y, w, h} of line number line of the text child index of node (a text on one line: its box). */
    public final int[] segmentRect(LayoutNode node, int index, int line) {
        byte[] rec = getItemBytes(node, index);
        short[] xs = rec[0] == 32 ? node.getXArray(index, this) : null;
        if (xs == null || line < 0 || line >= xs.length) {
            return getPosition(node, index);
        }
        int[] o = nodeOrigin(node);
        return new int[] { o[0] + xs[line], o[1] + node.getYArray(index, this)[line], node.getWidthArray(index, this)[line], node.getHeightArray(index, this)[line] };
    }

    /* The page background: a style of the root record. */
    public final void setBackgroundColor(int color) {
        TextStyle s = new TextStyle();
        s.set(0, color, (byte) 17);
        root.data = buildRecord(10, 0, s, 0);
        needsLayout = true;
    }

    public final void setBorder(byte value) {
        border = value;
    }

    public final void setContentLength(long length) {
        contentLength = length;
    }

    /* The animation moves to its next frame (the picture its pageIndexes entry names); the caller repaints it. */
    public final void nextFrame(int animation) {
        int[] frame = { getIndex(animation) };
        if (nextImageIndex(frame, animation) >= 0) {
            pageIndexes.setElementAt(new Integer(frame[0]), animation);
        }
    }

    public final void setDirty(boolean dirty) {
        needsLayout = dirty || needsLayout;
        // the picture kept of the page is not reused
        if (dirty) {
            version++;
        }
    }

    public final void setDocumentHeight(int h) {
        docHeight = h;
        if (h > contentHeight) {
            contentHeight = h;
        }
        needsLayout = true;
    }

    /* Sets the value of the focused control (the file or folder field a FileBrowser was opened for). */
    public final void setFileValue(char[] value) {
        if (focusNode == null || focusIndex < 0 || focusIndex >= focusNode.childCount) {
            return;
        }
        Object c = focusNode.children[focusIndex];
        int ctl = controlIndexOf(c instanceof byte[] ? (byte[]) c : ((LayoutNode) c).data);
        if (ctl >= 0) {
            setValue(ctl, value);
            revision++;
        }
    }

    /** The list handler of a panel page: the one refreshFavorPanel reloads (attached) too. */
    public final void setHandler(BookmarkPage listHandler) {
        handler = listHandler;
        attached = listHandler;
    }

    /* The width (and height, 0 = any) the page is meant for. */
    public final void setHint(int w, int h) {
        hintWidth = w;
        hintHeight = h;
        if (w > 0 && width <= 0) {
            setWidth(w);
        }
    }

    public final void setLayout(TextStyle style) {
        pendingStyle = style;
    }

    public final void setLoadState(int state) {
        loadState = state;
    }

    /* Top inset of the view. */
    public final void setOffset(int top) {
        topOffset = top;
    }

    /* Page start of a laid-out page: its width and height as the server laid it out. */
    public final void setPageSize(int w, int h) {
        positioned = true;
        pageWidth = w;
        pageHeight = h;
        needsLayout = true;
    }

    public final void setPhase(int value) {
        phase = value;
    }

    /* Property 1 is the media type (1 other, 2 wml, 3 xhtml). */
    public final void setProperty(int property, int value) {
        if (property == 1) {
            mediaType = value;
        }
    }

    public final void setScrollX(int x) {
        scrollX = targetScrollX = (short) clampX(x);
    }

    public final void setScrollY(int y) {
        scrollY = targetScrollY = clampY(y);
    }

    /* The address the page is known by. */
    public final void setSource(String address) {
        url = address;
    }

    /* The page's load state; a reload (9) empties the page, whose content then loads again. */
    public final void setStatus(int state) {
        setLoadState(state);
        clearContent();
    }

    public final void setTitleBytes(byte[] utf8) {
        setTitle(utf8);
    }

    public final void setVersion(int value) {
        version = value;
    }

    public final void setWidth(int w) {
        width = (short) w;
        viewWidth = (short) w;
        needsLayout = true;
    }

    public final void setX(int x) {
        scrollX = targetScrollX = (short) clampX(x);
    }

    public final void setY(int y) {
        scrollY = targetScrollY = clampY(y);
    }

    public int showCount;

    /* Attribute tag 1 (a string) names a record's element; AttrUtil.getAttribute reads it. */
    public static Object tagAttribute = new Integer(1);

    public int textColor;

    public final int toContentY(int y) {
        // The zoom viewport's place is kept in scaled pixels already.
        return y;
    }

    public final int toViewX(int x) {
        return scale(x) - viewX;
    }

    public final int toViewY(int y) {
        return scale(y) - viewY;
    }

    public final boolean unload() {
        return false;
    }

    public final void update() {
        if (needsLayout) {
            layout();
        }
    }

    public Vector urlData;

    public static void writeInt(byte[] buf, int pos, int value) {
        buf[pos] = (byte) (value >> 24);
        buf[pos + 1] = (byte) (value >> 16);
        buf[pos + 2] = (byte) (value >> 8);
        buf[pos + 3] = (byte) value;
    }

    public static void writeShort(byte[] buf, int pos, short value) {
        buf[pos] = (byte) (value >> 8);
        buf[pos + 1] = (byte) value;
    }

    /* The title of a built page (a dialog shows it in its title bar). */
    public final void writeTitle(Object text) {
        if (text instanceof byte[]) {
            setTitle((byte[]) text);
        } else {
            title = text == null ? null : text.toString();
        }
    }

    public PageView view = this;

    public Object pageAction;

    /* An image whose bytes are at hand (name names it, bytes holds it). */
    public final void addImage(byte[] name, byte[] bytes) {
        int index = addImage(name, null, null, 0, 0, 2);
        factory.setImage(index, bytes);
    }

    public final void addWriter(TextStyle style) {
        pendingStyle = style;
    }

    /* The picture bytes of an image page (type 3, showImagePage), else null. */
    public final byte[] getBytes() {
        return pageType == 3 && imageData != null && imageData.size() > 0 ? (byte[]) imageData.elementAt(0) : null;
    }

    public String tag;

    public final void completeLoad() {
        if (ownerWindow != null) {
            ownerWindow.repaintContent();
        }
    }

    public final String getReferer() {
        return referrer == null ? null : referrer.toString();
    }

    /* The size of the page as it came (bytes). */
    public final Object getSize() {
        return new Long(contentLength);
    }

    /* The page has a handler for the events sendEvent passes on. */
    public final boolean hasListener() {
        return pageHandler != null;
    }

    /* The body read by readBody is complete: it is laid out, its images are shown. */
    public final void layoutContent() {
        finishLoading();
        factory.flush();
    }

    public int limitWidth;

    public short maxWidth;

    /* The page's images come through the gateway (fullimg), unless it is a local image page. */
    public final boolean needsEncoding() {
        return getBytes() == null || !UrlUtil.isLocal(url);
    }

    public BasePage pageHandler;

    /* Reads a page stream as the gateway sends it (a saved page) into this page. */
    public final void readBody(DataInputStream in) {
        factory.owner = this;
        ConfigCodec codec = new ConfigCodec(cn.uc.application.app.WebClient.screen, ownerWindow, this, in,
                new CountingStream(in, Integer.MAX_VALUE));
        codec.setTables(new Object[] { new java.util.Hashtable(), new java.util.Hashtable() });
        // a stored page has no request of its own; its links and pictures read the task all the same
        codec.task = new Connection(this);
        codec.readMainStream();
    }

    /* An image page's width and the limit it is laid out to (0: none). */
    public final void setSize(short w, int limit) {
        width = w;
        limitWidth = limit;
    }

    public final void setTitleTag(String text) {
        tag = text;
    }

    /* The local page builder of SettingsStore.buildThemeMenu: a table, row or cell is a block (endElement closes it). */
    public final void endElement() {
        closeNode();
    }

    public final void beginCell() {
        openNode(10);
    }

    public final void begin() {
        beginContent();
    }

    public final void beginTable() {
        openNode(10);
    }

    public final void closeDocument() {
        commit();
    }

    public final void openDocument() {
        beginContent();
    }

    /* Before the page is built again: back to the top with no focus. */
    public final void reset(boolean a0) {
        scrollX = scrollY = targetScrollY = 0;
        setFocus(null, -1, 0);
    }

    /* No page is set as another's data cache (ImageLoader.buildIndex): no data. */
    public final byte[] getData(int a0) {
        return null;
    }

    /* The walker (start, typeMask, rect, nodeIO, idxIO, dir): next record whose 1L<<type is in the mask and whose box meets rect (null = any). */
    public final byte[] findNext(LayoutNode from, long typeMask, int[] rect, LayoutNode[] nodeIO, int[] idxIO, int dir) {
        LayoutNode start = from != null ? from : root;
        LayoutNode node = nodeIO[0];
        int idx = idxIO[0];
        boolean forward = dir >= 0;
        if (node == null) {
            node = start;
            idx = forward ? -1 : node.childCount;
        }
        while (node != null) {
            idx += forward ? 1 : -1;
            if (idx < 0 || idx >= node.childCount) {
                // The node is done: go on after it in its parent, unless it is the start.
                if (node == start || node.parent == null) {
                    return null;
                }
                LayoutNode up = node.parent;
                idx = up.indexOfChild(node);
                node = up;
                continue;
            }
            Object child = node.children[idx];
            byte[] rec = child instanceof LayoutNode ? ((LayoutNode) child).data : (byte[]) child;
            if (rec == null) {
                continue;
            }
            int type = rec[0];
            boolean inMask = type >= 0 && type < 64 && (typeMask & (1L << type)) != 0;
            if (inMask) {
                if (rect == null || meets(node, idx, rec, rect)) {
                    nodeIO[0] = node;
                    idxIO[0] = idx;
                    return rec;
                }
            } else if (child instanceof LayoutNode && !(rec[0] == 25 && LayoutNode.isFlagged(rec))) {
                LayoutNode inner = (LayoutNode) child;
                node = inner;
                idx = forward ? -1 : inner.childCount;
            }
        }
        return null;
    }

    /* The url of a link record (type 14), else null. */
    public final String urlOf(byte[] rec) {
        if (rec == null || rec.length < 3 || rec[0] != 14) {
            return null;
        }
        return Base64Codec.readText(rec, LayoutNode.readOffset(rec, FLAG_FORMAT, 0));
    }

    /* The fields the page's forms send: row 0 names, row 1 values (a file's value is its path). */
    public final String[][] getPairs() {
        Vector pairs = collectPairs(-1, -1);
        String[][] r = new String[2][pairs.size()];
        for (int i = 0; i < pairs.size(); i++) {
            String[] p = (String[]) pairs.elementAt(i);
            r[0][i] = p[0];
            r[1][i] = p[p.length - 1];
        }
        return r;
    }

    /* The control of ctls (getPairs(int)) named fieldName gets value. */
    public final void setPair(Vector ctls, String fieldName, String value) {
        for (int i = 0; ctls != null && i < ctls.size(); i++) {
            int ctl = ((Integer) ctls.elementAt(i)).intValue();
            byte[] name = (byte[]) ((Object[]) controlInfo.elementAt(ctl))[0];
            if (name != null && Base64Codec.decodeUtf8(name).equals(fieldName)) {
                setValue(ctl, value == null ? null : value.toCharArray());
                revision++;
                return;
            }
        }
    }

    /* The control indices of form formIndex (0: all controls). */
    public final Vector getPairs(int formIndex) {
        Vector v = new Vector();
        for (int i = 0; i < controlInfo.size(); i++) {
            if (formIndex == 0 || ((Integer) ((Object[]) controlInfo.elementAt(i))[3]).intValue() == formIndex) {
                v.addElement(new Integer(i));
            }
        }
        return v;
    }

    public final void setFocus(LayoutNode node, int index, int a2) {
        focusNode = node;
        focusIndex = node == null ? -1 : index;
        selection = focusNode;
        selectionIndex = focusIndex;
        revision++;
    }

    /* The record of the list (type 25) that openList named captionIndex, searched from nodeIO[0] after idxIO[0]; null if none. */
    public final byte[] findList(LayoutNode[] nodeIO, int[] idxIO, int captionIndex) {
        byte[] rec;
        LayoutNode start = nodeIO[0];
        while ((rec = findNext(start, 1L << 25, null, nodeIO, idxIO, 1)) != null) {
            if (LayoutNode.readOffset(rec, TOGGLE_FORMAT, 0) == captionIndex) {
                return rec;
            }
        }
        return null;
    }

    /* No page takes flag 12 (text input held open across a page switch): there is no input to end. */
    public final void endInput() {
    }

    public final String[][] fields() {
        return getPairs();
    }

    public final String[][] getFields() {
        return getParams();
    }

    /* The page's controls in order: row 0 their names, row 1 their current values. */
    public final String[][] getValues() {
        int n = controlInfo.size();
        String[][] r = new String[2][n];
        for (int i = 0; i < n; i++) {
            byte[] name = (byte[]) ((Object[]) controlInfo.elementAt(i))[0];
            char[] value = (char[]) ((Vector) pool).elementAt(i);
            r[0][i] = name == null ? null : Base64Codec.decodeUtf8(name);
            r[1][i] = value == null ? null : new String(value);
        }
        return r;
    }

    public final void select(LayoutNode node, int index, int a2) {
        if (node == null || index < 0 || index >= node.childCount) {
            return;
        }
        // The given index counts records; focus goes to the first focusable one from there.
        LayoutNode[] nodeIO = new LayoutNode[] { node };
        int[] idxIO = new int[] { index - 1 };
        byte[] rec = getRecord(node, index);
        if (rec != null && rec[0] >= 0 && rec[0] < 64 && (FOCUS_MASK & (1L << rec[0])) != 0) {
            setFocus(node, index, a2);
        } else if (findNext(root, FOCUS_MASK, null, nodeIO, idxIO, 1) != null) {
            setFocus(nodeIO[0], idxIO[0], a2);
        }
    }

    /* A submit button (type 13, kind 3) button sends its form; other records send nothing. */
    public final void submit(Object button) {
        byte[] rec = button instanceof byte[] ? (byte[]) button : null;
        int ctl = controlIndexOf(rec);
        if (ctl < 0 || rec[0] != 13 || ((Integer) ((Object[]) controlInfo.elementAt(ctl))[5]).intValue() != 3) {
            return;
        }
        int f = formIndexOf(rec);
        Object[] form = f > 0 && f < forms.size() ? (Object[]) forms.elementAt(f) : null;
        if (form == null) {
            return;
        }
        Vector pairs = collectPairs(f, ctl);
        boolean multipart = false;
        String[] names = new String[pairs.size()];
        String[] values = new String[pairs.size()];
        String[] files = new String[pairs.size()];
        for (int i = 0; i < names.length; i++) {
            String[] p = (String[]) pairs.elementAt(i);
            names[i] = p[0];
            values[i] = p[1];
            multipart |= p.length > 2;
            files[i] = p.length > 2 ? p[2] : null;
        }
        BrowserScreen screen = BrowserScreen.getInstance();
        String action = form[0] == null ? url : Base64Codec.decodeUtf8((byte[]) form[0]);
        Object[] request = PageFactory.requestFor(action, 0);
        request[5] = names;
        request[6] = values;
        // a file field's path (photo://... or a file of the file system) goes with it: Connection sends its bytes
        request[7] = files;
        int[] ctrl = (int[]) request[9];
        ctrl[1] = ((Integer) form[1]).intValue() == 1 || multipart ? 1 : 0;
        ctrl[3] = multipart ? 1 : 0;
        BrowserWindow window = requestWindow(screen);
        screen.startRequest(request, PageFactory.createRequest(window, this, 0, PageFactory.createView(0)));
    }

    /*
     * The fields form formIndex sends (formIndex < 0: all forms) as {name, value}, in page order: texts and
     * hidden fields, checked boxes and radios, a select's chosen options, files (a third entry
     * marks a file: {name, file name, path}) and the pressed button (control index pressed) only.
     */
    private Vector collectPairs(int formIndex, int pressed) {
        Vector out = new Vector();
        for (int i = 0; i < controlInfo.size(); i++) {
            Object[] info = (Object[]) controlInfo.elementAt(i);
            if (formIndex >= 0 && ((Integer) info[3]).intValue() != formIndex || info[0] == null) {
                continue;
            }
            String name = Base64Codec.decodeUtf8((byte[]) info[0]);
            char[] v = (char[]) ((Vector) pool).elementAt(i);
            String value = v == null ? "" : new String(v);
            switch (((Integer) info[4]).intValue()) {
                case 4:
                case 5:
                    if (value.equals("1")) {
                        out.addElement(new String[] { name, info[2] == null ? "" : Base64Codec.decodeUtf8((byte[]) info[2]) });
                    } else if (pressed == -2) {
                        out.addElement(new String[] { name, "" });
                    }
                    break;
                case 9: {
                    Vector options = (Vector) info[6];
                    for (int k = 0; k < value.length(); k++) {
                        Object[] o = (Object[]) options.elementAt(value.charAt(k));
                        byte[] ov = o[1] != null ? (byte[]) o[1] : (byte[]) o[0];
                        out.addElement(new String[] { name, Base64Codec.decodeUtf8(ov) });
                    }
                    break;
                }
                case 13:
                    if (i == pressed && name.length() > 0) {
                        out.addElement(new String[] { name, PageFactory.getText(pool, (byte[]) controls.elementAt(i)) });
                    }
                    break;
                case 6:
                    if (value.length() > 0) {
                        out.addElement(new String[] { name, value.substring(value.lastIndexOf('/') + 1), value });
                    }
                    break;
                default:
                    out.addElement(new String[] { name, value });
                    break;
            }
        }
        return out;
    }

    /* No page is set as another's index table (ImageLoader.buildIndex): nothing is found. */
    public final int lookup(int a0, int a1) {
        return -1;
    }

    /* No pending link (linkToFollow) is ever recorded: it has no attributes. */
    public final Object[] getAttributes(Object a0, int a1) {
        return null;
    }

    /* Style table: the value of property of style styleIndex (lengths in thousandths), or its default. */
    public final int getInt(int styleIndex, int property) {
        TextStyle s = styleAt(styleIndex);
        if (s == null || !s.has(property)) {
            return defaultOf(property);
        }
        int v = s.values[property];
        byte u = s.units[property];
        if (u == 16 || u == 17 || u == 19 || u == 0) {
            return v;
        }
        return v / 1000;
    }

    public final int getUnit(int styleIndex, int property) {
        TextStyle s = styleAt(styleIndex);
        if (s == null || !s.has(property)) {
            return 0;
        }
        return s.units[property];
    }

    /* A length in pixels: unit 1 is a percentage of base, other units are thousandths of a pixel. */
    public final int getLength(int styleIndex, int property, int base) {
        TextStyle s = styleAt(styleIndex);
        if (s == null || !s.has(property)) {
            return 0;
        }
        int v = s.values[property];
        switch (s.units[property]) {
            case 1:
                return (int) ((long) base * v / 100000L);
            case 16:
            case 17:
                return 0;
            default:
                return v / 1000;
        }
    }

    /* The settings form's fields as getPairs, an unticked box with "" (applySettings: empty means off). */
    public final String[][] getParams() {
        Vector pairs = collectPairs(-1, -2);
        String[][] r = new String[2][pairs.size()];
        for (int i = 0; i < pairs.size(); i++) {
            r[0][i] = ((String[]) pairs.elementAt(i))[0];
            r[1][i] = ((String[]) pairs.elementAt(i))[1];
        }
        return r;
    }

    /*
     * Record model. A page is a tree of LayoutNode; leaves are byte[] records, a node's own record
     * is its data. A record is [type][u2 attribute length][attributes][value block]. The only
     * attribute written is tag 0, the style index (u2) into this page's style table (TextStyle),
     * which answers getInt/getUnit/getLength (styles == this). The value block follows the
     * *_FORMAT of the type. Texts are indices into strings; custom items (addCustomItem) keep
     * their data in items, which layout also uses as its line queue above the custom entries.
     * Types: 0 text (32 once split into lines), 2 line break, 3 image, 10 block, 13 button,
     * 14 link start, 15 link end, 49-63 custom items drawn by BrowserWindow.
     */
    private static final long FOCUS_MASK = -2533273968155920L;
    private static final int FOCUS_COLOR = 0x2A6FD0;
    private static PageView activeDoc;
    private Vector strings;
    private Vector styleTable;
    private Vector buttons;
    private TextStyle pendingStyle;
    private boolean needsLayout;
    private boolean formOpen;
    private int featureFlags;
    private int styleMode;
    private int pageType;
    private String title;
    private int linkCount;
    public byte border;
    public int pageMode;
    public boolean isLoading;
    /* Attribute tags of form control records: control index, form index (ints). */
    public static final byte ATTR_CONTROL = 2;
    public static final byte ATTR_FORM = 3;
    /* Checkbox, radio (types 4, 5): checked at start, value. */
    public static final byte[] CHECK_FORMAT = { 1, 5 };
    /* Select (type 9): control index, multiple. */
    public static final byte[] SELECT_FORMAT = { 2, 1 };
    /* Forms by index ({action, Integer method, Integer encoding, extra}); index 0 is no form. */
    public Vector forms;
    /* Per control index: {name, id, value, Integer form, Integer type, Integer kind, extra (a select's options {label, value, Boolean})}. controls holds the records, pool (a Vector) the current values as char[]. */
    public Vector controlInfo;
    public int loadState;
    public int mediaType;
    public int phase;
    public long contentLength;
    public int hintWidth;
    public int hintHeight;
    /* Per link index: {target, Integer form index of a WML anchor}. */
    private Vector linkTargets;
    private boolean positioned;
    private boolean anchorOpen;
    private int openSelect;
    private int extentW;
    private int extentH;
    private int docHeight;
    private LayoutNode bodyNode;
    private LayoutNode lastNode;
    private int lastIdx;

    public PageView() {
        styles = this;
        form = this;
        factory = new PageFactory();
        factory.owner = this;
        cursorPos = new Object[1];
        paintFlags = 2;
        fontId = font = defaultFont = BrowserScreen.fontId < 0 ? 0 : BrowserScreen.fontId;
        initContent();
    }

    private void initContent() {
        strings = new Vector();
        styleTable = new Vector();
        buttons = new Vector();
        items = new Vector();
        segments = new Vector();
        shortArrays = new Vector();
        intArrays = new Vector();
        tagArrays = new Vector();
        cursor = new int[4];
        pendingStyle = null;
        linkCount = 0;
        linkTargets = new Vector();
        forms = new Vector();
        forms.addElement(null);
        controls = new Vector();
        controlInfo = new Vector();
        pool = new Vector();
        urlData = new Vector();
        pageIndexes = new Vector();
        imageData = new Vector();
        openSelect = -1;
        anchorOpen = false;
        positioned = false;
        extentW = 0;
        extentH = 0;
        docHeight = 0;
        bodyNode = null;
        lastNode = null;
        lastIdx = -1;
        LayoutNode r = new LayoutNode();
        r.data = new byte[] { 10, 0, 0 };
        root = r;
        rootNode = r;
        node = r;
        startNode = r;
        currentNode = r;
        contentLayout = r;
        rootWidth = 0;
        rootHeight = 0;
        contentWidth = 0;
        contentHeight = 0;
        focusNode = null;
        focusIndex = -1;
        selection = null;
        selectionIndex = -1;
        needsLayout = true;
    }

    private static int[] attrSizes() {
        int[] sizes = new int[128];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = 4;
        }
        sizes[0] = 2;
        sizes[1] = 5;
        return sizes;
    }

    private byte[] newRecord(int type, int valueLen) {
        return newRecord(type, valueLen, false);
    }

    /* A record with the pending style (if any) as attribute 0; breaks and link marks keep it pending. */
    private byte[] newRecord(int type, int valueLen, boolean needStyle) {
        TextStyle s = null;
        if (type != 2 && type != 14 && type != 15) {
            s = pendingStyle;
            pendingStyle = null;
        }
        if (s == null && needStyle) {
            s = new TextStyle();
        }
        return buildRecord(type, valueLen, s, 0);
    }

    /* A record with style s (null = none) as attribute 0, then extraAttrLen bytes of further attributes. */
    private byte[] buildRecord(int type, int valueLen, TextStyle s, int extraAttrLen) {
        int attrLen = extraAttrLen;
        int styleIdx = -1;
        if (s != null) {
            styleIdx = styleTable.indexOf(s);
            if (styleIdx < 0) {
                styleTable.addElement(s);
                styleIdx = styleTable.size() - 1;
            }
            attrLen += 3;
        }
        byte[] rec = new byte[3 + attrLen + valueLen];
        rec[0] = (byte) type;
        writeShort(rec, 1, (short) attrLen);
        if (s != null) {
            rec[3] = 0;
            writeShort(rec, 4, (short) styleIdx);
        }
        return rec;
    }

    /* A form control record: pending style, then attribute 2 = control index, 3 = form index. */
    private byte[] controlRecord(int type, int valueLen, int ctl, int form) {
        TextStyle s = pendingStyle;
        pendingStyle = null;
        byte[] rec = buildRecord(type, valueLen, s, 10);
        int pos = s != null ? 6 : 3;
        rec[pos] = ATTR_CONTROL;
        writeInt(rec, pos + 1, ctl);
        rec[pos + 5] = ATTR_FORM;
        writeInt(rec, pos + 6, form);
        return rec;
    }

    /* A control's entry in controlInfo: {name, id, value, form index, type, kind, extra}. */
    private int newControl(int form, byte[] name, byte[] id, byte[] value, int type, int kind, Object extra) {
        controlInfo.addElement(new Object[] { name, id, value, new Integer(form), new Integer(type), new Integer(kind), extra });
        controls.addElement(null);
        ((Vector) pool).addElement(null);
        return controlInfo.size() - 1;
    }

    private void addControl(byte[] rec, int ctl, int w, int h) {
        controls.setElementAt(rec, ctl);
        int idx = addChild(rec);
        if (w > 0 && h > 0) {
            lastNode.setExtent(idx, w, h);
        }
    }

    private void setValue(int ctl, char[] value) {
        ((Vector) pool).setElementAt(value, ctl);
    }

    private void addToggle(int type, int form, byte[] name, byte[] id, byte[] value, int w, int h, boolean checked) {
        byte[] v = value == null ? new byte[0] : value;
        int ctl = newControl(form, name, id, v, type, checked ? 1 : 0, null);
        byte[] rec = controlRecord(type, 1 + 2 + v.length, ctl, form);
        int pos = valueStart(rec);
        rec[pos] = (byte) (checked ? 1 : 0);
        putString(rec, pos + 1, v);
        addControl(rec, ctl, w, h);
        setValue(ctl, (checked ? "1" : "0").toCharArray());
    }

    /* The control index of a control record (attribute 2), or -1. */
    public static int controlIndexOf(byte[] rec) {
        return rec == null || rec.length <= 3 ? -1 : LayoutNode.findAttr(rec, ATTR_CONTROL);
    }

    /* The form index of a control record (attribute 3), 0 = none. */
    public static int formIndexOf(byte[] rec) {
        int f = rec == null || rec.length <= 3 ? -1 : LayoutNode.findAttr(rec, ATTR_FORM);
        return f < 0 ? 0 : f;
    }

    /* A named anchor (type 27, field 0 its name); in-page links (#name) scroll to it. */
    private void addAnchor(byte[] name) {
        byte[] rec = newRecord(27, 2 + name.length);
        putString(rec, valueStart(rec), name);
        addChild(rec);
    }

    /* Registers pictureName as the page's next image (PageFactory.setAnimation: a frame); returns its index. */
    public final int registerImage(byte[] pictureName) {
        byte[] name = pictureName == null ? new byte[0] : pictureName;
        urlData.addElement(name);
        int index = urlData.size() - 1;
        pageIndexes.addElement(new Integer(index));
        // images only tells the painter a picture is named at that index.
        while (images.size() <= index) {
            images.addElement(name);
        }
        return index;
    }

    /* Unplaced nodes on the way up from n get a box at their parent's origin. */
    private static void placeNode(LayoutNode n) {
        while (n != null && n.parent != null) {
            LayoutNode p = n.parent;
            int k = p.indexOfChild(n);
            if (k >= 0 && (p.xPositions[k] == 4095 || p.yPositions[k] == 1048575)) {
                p.setGeometry(k, 0, 0, 0, 0);
            }
            n = p;
        }
    }

    /* Grows the boxes of n and its ancestors, and the page, to reach page point (right, bottom). */
    private void extendTo(LayoutNode n, int right, int bottom) {
        while (n != null && n.parent != null) {
            LayoutNode p = n.parent;
            int k = p.indexOfChild(n);
            int[] o = nodeOrigin(n);
            if (right - o[0] > p.widths[k]) {
                p.widths[k] = (short) (right - o[0]);
            }
            if (bottom - o[1] > p.heights[k]) {
                p.heights[k] = bottom - o[1];
            }
            n = p;
        }
        if (right > extentW) {
            extentW = right;
        }
        if (bottom > extentH) {
            extentH = bottom;
        }
    }

    /* After the view turned a page, a focus left outside it is dropped (the next move starts in view). */
    private void dropFocusOutOfView() {
        Vector rects = getFocusRects(focusNode, focusIndex);
        if (rects == null || rects.size() == 0) {
            return;
        }
        int[] r = (int[]) ((Object[]) rects.elementAt(0))[1];
        int h = Math.max(1, (int) viewHeight);
        if (r[1] + r[3] <= targetScrollY || r[1] >= targetScrollY + h) {
            setFocus(null, -1, 0);
        }
    }

    private static int valueStart(byte[] rec) {
        return readShort(rec, 1) + 3;
    }

    private static int putString(byte[] rec, int pos, byte[] text) {
        writeShort(rec, pos, (short) text.length);
        System.arraycopy(text, 0, rec, pos + 2, text.length);
        return pos + 2 + text.length;
    }

    private int addChild(Object c) {
        LayoutNode n = currentNode != null ? currentNode : root;
        if (n.childCount == n.children.length) {
            grow(n);
        }
        int idx = n.childCount;
        n.children[idx] = c;
        n.childCount++;
        needsLayout = true;
        lastNode = n;
        lastIdx = idx;
        return idx;
    }

    private void addLeaf(byte[] rec) {
        addChild(rec);
    }

    /* Doubles a node's child slots; new geometry slots read as not placed. */
    private static void grow(LayoutNode n) {
        int len = n.children.length;
        int size = len * 2;
        Object[] c = new Object[size];
        System.arraycopy(n.children, 0, c, 0, len);
        n.children = c;
        short[] xs = new short[size];
        ArrayFiller.fill(xs, 4095);
        System.arraycopy(n.xPositions, 0, xs, 0, len);
        n.xPositions = xs;
        int[] ys = new int[size];
        ArrayFiller.fill(ys, 1048575);
        System.arraycopy(n.yPositions, 0, ys, 0, len);
        n.yPositions = ys;
        short[] ws = new short[size];
        ArrayFiller.fill(ws, 4095);
        System.arraycopy(n.widths, 0, ws, 0, len);
        n.widths = ws;
        int[] hs = new int[size];
        ArrayFiller.fill(hs, 1048575);
        System.arraycopy(n.heights, 0, hs, 0, len);
        n.heights = hs;
    }

    private void openNode(int type) {
        LayoutNode n = new LayoutNode();
        n.data = newRecord(type, 0);
        n.parent = currentNode != null ? currentNode : root;
        addChild(n);
        currentNode = n;
    }

    private void closeNode() {
        if (currentNode != null && currentNode != root && currentNode.parent != null) {
            currentNode = currentNode.parent;
        }
    }

    private void doLayout(int w) {
        if (root == null) {
            return;
        }
        if (w <= 0) {
            w = BrowserScreen.screenWidth;
        }
        if (cursor == null || cursor.length < 4) {
            cursor = new int[4];
        }
        if (BrowserScreen.fontId >= 0) {
            fontId = font = defaultFont = BrowserScreen.fontId;
        }
        activeDoc = this;
        if (positioned) {
            // The server placed every record: the page keeps its boxes and only takes their extent.
            contentWidth = Math.max(extentW, pageWidth);
            contentHeight = Math.max(Math.max(extentH, pageHeight), docHeight);
            rootWidth = (short) Math.max(1, contentWidth);
            rootHeight = Math.max(1, contentHeight);
            needsLayout = false;
            targetScrollX = (short) clampX(targetScrollX);
            scrollX = clampX(scrollX);
            targetScrollY = clampY(targetScrollY);
            scrollY = clampY(scrollY);
            return;
        }
        segments.removeAllElements();
        root.reset();
        root.layout(w, 0, this);
        contentWidth = rootWidth;
        contentHeight = rootHeight;
        pageWidth = rootWidth;
        pageHeight = rootHeight;
        needsLayout = false;
        targetScrollY = clampY(targetScrollY);
        scrollY = clampY(scrollY);
    }

    private int clampY(int y) {
        int max = contentHeight - viewHeight;
        if (y > max) {
            y = max;
        }
        return y < 0 ? 0 : y;
    }

    private int clampX(int x) {
        int max = contentWidth - viewWidth;
        if (x > max) {
            x = max;
        }
        return x < 0 ? 0 : x;
    }

    private TextStyle styleAt(int idx) {
        if (styleTable == null || idx < 0 || idx >= styleTable.size()) {
            return null;
        }
        return (TextStyle) styleTable.elementAt(idx);
    }

    /* Value of an unset property: -1 for display, font, background position and image. */
    private static int defaultOf(int prop) {
        switch (prop) {
            case 5:
            case 7:
            case 48:
            case 49:
            case 51:
                return -1;
            case 16:
                return 59;
            case 60:
                return 111;
            default:
                return 0;
        }
    }

    /* Page position of a node's own origin (the root is at 0, 0). */
    private static int[] nodeOrigin(LayoutNode n) {
        int x = 0;
        int y = 0;
        while (n != null && n.parent != null) {
            int i = n.parent.indexOfChild(n);
            x += n.parent.xPositions[i];
            y += n.parent.yPositions[i];
            n = n.parent;
        }
        return new int[] { x, y };
    }

    private static PageView ownerOf(LayoutNode n) {
        while (n != null && n.parent != null) {
            n = n.parent;
        }
        if (activeDoc != null && activeDoc.root == n) {
            return activeDoc;
        }
        return null;
    }

    /* Adds {record, page rect} for each placed box of child i of n. */
    private void addBoxes(Vector out, LayoutNode n, int i, byte[] r) {
        if (!isVisibleType(r[0]) || r[0] == 2) {
            return;
        }
        int[] o = nodeOrigin(n);
        if (r[0] == 32) {
            short[] xs = n.getXArray(i, this);
            int[] ys = n.getYArray(i, this);
            short[] ws = n.getWidthArray(i, this);
            int[] hs = n.getHeightArray(i, this);
            if (xs == null || ys == null || ws == null || hs == null) {
                return;
            }
            for (int k = 0; k < xs.length; k++) {
                out.addElement(new Object[] { r, new int[] { o[0] + xs[k], o[1] + ys[k], ws[k], hs[k] } });
            }
            return;
        }
        if (n.xPositions[i] == 4095 || n.yPositions[i] == 1048575) {
            return;
        }
        out.addElement(new Object[] { r, new int[] { o[0] + n.xPositions[i], o[1] + n.yPositions[i], n.widths[i], n.heights[i] } });
    }

    private boolean meets(LayoutNode n, int i, byte[] r, int[] rect) {
        Vector boxes = new Vector();
        if (r[0] == 14) {
            boxes = getFocusRects(n, i);
        }
        if (n.children[i] instanceof LayoutNode) {
            LayoutNode c = (LayoutNode) n.children[i];
            int[] o = nodeOrigin(c);
            return HitTest.overlaps(o[0], o[1], n.widths[i], n.heights[i], rect[0], rect[1], rect[2], rect[3]);
        }
        if (r[0] != 14) {
            addBoxes(boxes, n, i, r);
        }
        for (int k = 0; k < boxes.size(); k++) {
            int[] b = (int[]) ((Object[]) boxes.elementAt(k))[1];
            if (HitTest.overlaps(b[0], b[1], b[2], b[3], rect[0], rect[1], rect[2], rect[3])) {
                return true;
            }
        }
        return false;
    }
}
