package unnamed;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class PageView {
    public final void addText(String a0) {
        throw new UnsupportedOperationException("PageView.addText");
    }

    public final void addText(char[] a0) {
        throw new UnsupportedOperationException("PageView.addText");
    }

    public final void newLine() {
        throw new UnsupportedOperationException("PageView.newLine");
    }

    public int scrollY;

    public PageView styles;

    public int scrollX;

    public short viewHeight;

    public final int scale(int a0) {
        throw new UnsupportedOperationException("PageView.scale");
    }

    public String url;

    public int focusIndex;

    public LayoutNode focusNode;

    public final void addStyle(TextStyle a0) {
        throw new UnsupportedOperationException("PageView.addStyle");
    }

    public short viewWidth;

    public final void endLine() {
        throw new UnsupportedOperationException("PageView.endLine");
    }

    public Vector items;

    public final void endLink() {
        throw new UnsupportedOperationException("PageView.endLink");
    }

    public int selectionIndex;

    public static PageView create() {
        throw new UnsupportedOperationException("PageView.create");
    }

    public static PageView create(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.create");
    }

    public final boolean scrollBy(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.scrollBy");
    }

    public final int scrollBy(int a0, int a1, int a2, int a3, int[] a4) {
        throw new UnsupportedOperationException("PageView.scrollBy");
    }

    public int viewY;

    public final void appendText(byte[] a0) {
        throw new UnsupportedOperationException("PageView.appendText");
    }

    public final void appendText(String a0) {
        throw new UnsupportedOperationException("PageView.appendText");
    }

    public int nextViewY;

    public final void applyStyle(Object a0) {
        throw new UnsupportedOperationException("PageView.applyStyle");
    }

    public final boolean isZoomView() {
        throw new UnsupportedOperationException("PageView.isZoomView");
    }

    public final void addOption(String a0, String a1, boolean a2) {
        throw new UnsupportedOperationException("PageView.addOption");
    }

    public final void addOption(int a0, byte[] a1, byte[] a2, boolean a3) {
        throw new UnsupportedOperationException("PageView.addOption");
    }

    public PageFactory factory;

    public int flags;

    public PageView form;

    public BasePage handler;

    public final boolean isScaled() {
        throw new UnsupportedOperationException("PageView.isScaled");
    }

    public final boolean hasFlag(int a0) {
        throw new UnsupportedOperationException("PageView.hasFlag");
    }

    public Vector intArrays;

    public Vector shortArrays;

    public Vector tabs;

    public final void endSelect(int a0) {
        throw new UnsupportedOperationException("PageView.endSelect");
    }

    public final void beginLink(String a0) {
        throw new UnsupportedOperationException("PageView.beginLink");
    }

    public final void beginSelect(int a0, byte[] a1, byte[] a2, int a3, int a4, boolean a5, boolean a6, boolean a7) {
        throw new UnsupportedOperationException("PageView.beginSelect");
    }

    public int contentHeight;

    public final void endSection() {
        throw new UnsupportedOperationException("PageView.endSection");
    }

    public static byte[] getNodeBytes(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.getNodeBytes");
    }

    public LayoutNode rootNode;

    public int tabMode;

    public int targetScrollY;

    public int topOffset;

    public final void addCheckbox(int a0, byte[] a1, byte[] a2, byte[] a3, int a4, int a5, boolean a6, boolean a7, boolean a8, boolean a9) {
        throw new UnsupportedOperationException("PageView.addCheckbox");
    }

    public final void addLink(String a0) {
        throw new UnsupportedOperationException("PageView.addLink");
    }

    public final void addLink(int a0, String a1, String a2, byte a3) {
        throw new UnsupportedOperationException("PageView.addLink");
    }

    public final void beginBlock() {
        throw new UnsupportedOperationException("PageView.beginBlock");
    }

    public Vector segments;

    public LayoutNode selection;

    public final void setStyle(int a0) {
        throw new UnsupportedOperationException("PageView.setStyle");
    }

    public final void setStyle(TextStyle a0) {
        throw new UnsupportedOperationException("PageView.setStyle");
    }

    public final void setUrl(String a0) {
        throw new UnsupportedOperationException("PageView.setUrl");
    }

    public int version;

    public final void addInput(int a0, String a1, String a2, byte a3, int a4, int a5, int a6, int a7) {
        throw new UnsupportedOperationException("PageView.addInput");
    }

    public final void addInput(int a0, byte[] a1, byte[] a2, byte[] a3, int a4, int a5, int a6, boolean a7, boolean a8, boolean a9) {
        throw new UnsupportedOperationException("PageView.addInput");
    }

    public final void addInput(int a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4, Object a5, int a6, int a7, int a8, int a9, int a10) {
        throw new UnsupportedOperationException("PageView.addInput");
    }

    public final void addInput(int a0, byte[] a1, byte[] a2, byte[] a3, Object a4, int a5, int a6, int a7, int a8, int a9, int a10) {
        throw new UnsupportedOperationException("PageView.addInput");
    }

    public final void addInput(int a0, byte[] a1, Object a2, byte[] a3, int a4, int a5, int a6, int a7, int a8, boolean a9, boolean a10, boolean a11, boolean a12) {
        throw new UnsupportedOperationException("PageView.addInput");
    }

    public int contentWidth;

    public final void setBox(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("PageView.setBox");
    }

    public final void closeBlock() {
        throw new UnsupportedOperationException("PageView.closeBlock");
    }

    public int[] cursor;

    public int cursorIndex;

    public LayoutNode cursorLayout;

    public int cursorX;

    public int cursorY;

    public short flipProgress;

    public final boolean hasHandler() {
        throw new UnsupportedOperationException("PageView.hasHandler");
    }

    public final boolean moveFocus(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.moveFocus");
    }

    public String name;

    public static void reset() {
        throw new UnsupportedOperationException("PageView.reset");
    }

    public final void setType(int a0) {
        throw new UnsupportedOperationException("PageView.setType");
    }

    public int viewBaseY;

    public static final byte[] TEXT_FORMAT = null;

    public final void beginRow() {
        throw new UnsupportedOperationException("PageView.beginRow");
    }

    public byte flipState;

    public byte font;

    public static byte[] getItemBytes(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.getItemBytes");
    }

    public static byte[] getRecord() {
        throw new UnsupportedOperationException("PageView.getRecord");
    }

    public static byte[] getRecord(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.getRecord");
    }

    public Vector photos;

    public Object pool;

    public static int readShort(byte[] a0, int a1) {
        throw new UnsupportedOperationException("PageView.readShort");
    }

    public LayoutNode root;

    public final void setAction(String a0) {
        throw new UnsupportedOperationException("PageView.setAction");
    }

    public final void setTitle(String a0) {
        throw new UnsupportedOperationException("PageView.setTitle");
    }

    public final void setTitle(byte[] a0) {
        throw new UnsupportedOperationException("PageView.setTitle");
    }

    public short targetScrollX;

    public short viewX;

    public final void addField(String a0, String a1, String a2) {
        throw new UnsupportedOperationException("PageView.addField");
    }

    public final void addField(int a0, String a1, String a2, String a3) {
        throw new UnsupportedOperationException("PageView.addField");
    }

    public final void addField(int a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4, Object a5, int a6, int a7, int a8, int a9, int a10) {
        throw new UnsupportedOperationException("PageView.addField");
    }

    public final void addFlag(int a0) {
        throw new UnsupportedOperationException("PageView.addFlag");
    }

    public final void addTitle(String a0) {
        throw new UnsupportedOperationException("PageView.addTitle");
    }

    public int baseY;

    public PageView cache;

    public final void clear() {
        throw new UnsupportedOperationException("PageView.clear");
    }

    public final void commit() {
        throw new UnsupportedOperationException("PageView.commit");
    }

    public Object[] errors;

    public final String getTitle() {
        throw new UnsupportedOperationException("PageView.getTitle");
    }

    public int height;

    public Vector imageData;

    public static boolean isSpacedType(byte a0) {
        throw new UnsupportedOperationException("PageView.isSpacedType");
    }

    public static boolean isTextCode(byte a0) {
        throw new UnsupportedOperationException("PageView.isTextCode");
    }

    public final void lineBreak() {
        throw new UnsupportedOperationException("PageView.lineBreak");
    }

    public final void openBlock() {
        throw new UnsupportedOperationException("PageView.openBlock");
    }

    public byte selectedTab;

    public final void setPosition(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.setPosition");
    }

    public Vector tagArrays;

    public byte textMode;

    public final int addButton(byte[] a0, int a1, int a2, String a3) {
        throw new UnsupportedOperationException("PageView.addButton");
    }

    public final void addButton(int a0, String a1, String a2, byte a3) {
        throw new UnsupportedOperationException("PageView.addButton");
    }

    public final void addButton(int a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5, int a6, int a7, int a8, int a9, int a10) {
        throw new UnsupportedOperationException("PageView.addButton");
    }

    public final void addHidden(String a0, byte a1) {
        throw new UnsupportedOperationException("PageView.addHidden");
    }

    public final void addHidden(String a0, String a1, String a2) {
        throw new UnsupportedOperationException("PageView.addHidden");
    }

    public final void addHidden(byte[] a0, byte[] a1, byte[] a2, int a3) {
        throw new UnsupportedOperationException("PageView.addHidden");
    }

    public final void addTextField(int a0, String a1, String a2, byte a3, int a4, int a5, int a6, int a7) {
        throw new UnsupportedOperationException("PageView.addTextField");
    }

    public final void addTextField(int a0, byte[] a1, byte[] a2, byte[] a3, int a4, int a5, short a6, int a7, int a8, boolean a9, boolean a10, boolean a11, boolean a12) {
        throw new UnsupportedOperationException("PageView.addTextField");
    }

    public Object baseUrl;

    public byte charset;

    public LayoutNode cursorNode;

    public byte firstVisibleTab;

    public byte fontId;

    public static int[] getPosition(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.getPosition");
    }

    public static int[] getPosition(LayoutNode a0, LayoutNode a1) {
        throw new UnsupportedOperationException("PageView.getPosition");
    }

    public static int[] getPosition(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.getPosition");
    }

    public int pageWidth;

    public int savedScrollY;

    public final int scaleHeight(int a0) {
        throw new UnsupportedOperationException("PageView.scaleHeight");
    }

    public final void setBounds(byte a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageView.setBounds");
    }

    public final void setSize(int a0) {
        throw new UnsupportedOperationException("PageView.setSize");
    }

    public final void setSize(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.setSize");
    }

    public final void setViewport(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.setViewport");
    }

    public short width;

    public static final byte[] IMG_FORMAT = null;

    public static final byte[] LINK_FORMAT = null;

    public static final byte[] TEXT_FORMAT2 = null;

    public final int addForm(byte[] a0, int a1, int a2, byte[] a3) {
        throw new UnsupportedOperationException("PageView.addForm");
    }

    public final void addHeading(String a0) {
        throw new UnsupportedOperationException("PageView.addHeading");
    }

    public final void beginAnchor(Object a0, byte[] a1, int a2) {
        throw new UnsupportedOperationException("PageView.beginAnchor");
    }

    public final void beginPage() {
        throw new UnsupportedOperationException("PageView.beginPage");
    }

    public final void closeAnchor() {
        throw new UnsupportedOperationException("PageView.closeAnchor");
    }

    public final void closeRow() {
        throw new UnsupportedOperationException("PageView.closeRow");
    }

    public Object contentBytes;

    public int countB;

    public int cursorIcon;

    public byte defaultColor;

    public final void endBlock() {
        throw new UnsupportedOperationException("PageView.endBlock");
    }

    public final void endDocument() {
        throw new UnsupportedOperationException("PageView.endDocument");
    }

    public final void endForm() {
        throw new UnsupportedOperationException("PageView.endForm");
    }

    public final Vector getFocusRects(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.getFocusRects");
    }

    public final int handleCursorKey(int a0, int a1, int[] a2) {
        throw new UnsupportedOperationException("PageView.handleCursorKey");
    }

    public final boolean hasCursor() {
        throw new UnsupportedOperationException("PageView.hasCursor");
    }

    public static boolean isImageKind(byte a0) {
        throw new UnsupportedOperationException("PageView.isImageKind");
    }

    public final boolean isLocked() {
        throw new UnsupportedOperationException("PageView.isLocked");
    }

    public final boolean isLocked(int a0) {
        throw new UnsupportedOperationException("PageView.isLocked");
    }

    public final void layout() {
        throw new UnsupportedOperationException("PageView.layout");
    }

    public final void layout(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageView.layout");
    }

    public final String linkUrl() {
        throw new UnsupportedOperationException("PageView.linkUrl");
    }

    public final void paint(Graphics2 a0, Vector a1) {
        throw new UnsupportedOperationException("PageView.paint");
    }

    public int position;

    public final int scaleToView(int a0) {
        throw new UnsupportedOperationException("PageView.scaleToView");
    }

    public final boolean supportsZoom() {
        throw new UnsupportedOperationException("PageView.supportsZoom");
    }

    public static final byte[] INPUT_FORMAT = null;

    public static final byte[] TOGGLE_FORMAT = null;

    public Object actionA;

    public final void addEntry(String a0, byte a1) {
        throw new UnsupportedOperationException("PageView.addEntry");
    }

    public final void addIcon(byte[] a0, Image a1, Image a2, int a3, int a4, int a5) {
        throw new UnsupportedOperationException("PageView.addIcon");
    }

    public static void beginBuild() {
        throw new UnsupportedOperationException("PageView.beginBuild");
    }

    public final void beginContent() {
        throw new UnsupportedOperationException("PageView.beginContent");
    }

    public final void beginForm() {
        throw new UnsupportedOperationException("PageView.beginForm");
    }

    public final void beginLabel() {
        throw new UnsupportedOperationException("PageView.beginLabel");
    }

    public final void clearOption(int a0) {
        throw new UnsupportedOperationException("PageView.clearOption");
    }

    public final void closeList() {
        throw new UnsupportedOperationException("PageView.closeList");
    }

    public PageView config;

    public static PageView createDefault() {
        throw new UnsupportedOperationException("PageView.createDefault");
    }

    public Object[] cursorPos;

    public final void endGroup() {
        throw new UnsupportedOperationException("PageView.endGroup");
    }

    public final void endPage() {
        throw new UnsupportedOperationException("PageView.endPage");
    }

    public final void finish() {
        throw new UnsupportedOperationException("PageView.finish");
    }

    public static int getItemFlags(byte[] a0) {
        throw new UnsupportedOperationException("PageView.getItemFlags");
    }

    public final boolean hasFocusable(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.hasFocusable");
    }

    public final boolean hasTabBar() {
        throw new UnsupportedOperationException("PageView.hasTabBar");
    }

    public static boolean isDrawType(byte a0) {
        throw new UnsupportedOperationException("PageView.isDrawType");
    }

    public final boolean isFixed() {
        throw new UnsupportedOperationException("PageView.isFixed");
    }

    public final boolean isMonochrome() {
        throw new UnsupportedOperationException("PageView.isMonochrome");
    }

    public final boolean isTabView() {
        throw new UnsupportedOperationException("PageView.isTabView");
    }

    public static boolean isVisibleType(byte a0) {
        throw new UnsupportedOperationException("PageView.isVisibleType");
    }

    public final boolean isZoomedIn() {
        throw new UnsupportedOperationException("PageView.isZoomedIn");
    }

    public static byte[] itemData(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.itemData");
    }

    public BasePage keyHandler;

    public PageView layout;

    public int layoutFlags;

    public int offsetX;

    public int offsetY;

    public int originY;

    public BrowserWindow ownerWindow;

    public int pageFlags;

    public int pageId;

    public Vector pendingLinks;

    public static void prepare() {
        throw new UnsupportedOperationException("PageView.prepare");
    }

    public final void refresh() {
        throw new UnsupportedOperationException("PageView.refresh");
    }

    public final void refresh(boolean a0, int a1) {
        throw new UnsupportedOperationException("PageView.refresh");
    }

    public final void relayout() {
        throw new UnsupportedOperationException("PageView.relayout");
    }

    public int rootHeight;

    public short rootWidth;

    public final void scrollTo(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.scrollTo");
    }

    public final void show(boolean a0, int a1) {
        throw new UnsupportedOperationException("PageView.show");
    }

    public LayoutNode startNode;

    public int stateFlags;

    public final boolean usesDefaultBounds() {
        throw new UnsupportedOperationException("PageView.usesDefaultBounds");
    }

    public int viewTop;

    public int zoom;

    public int zoomFactor;

    public static final byte[] SPAN_FORMAT = null;

    public Object actionB;

    public final void addAttr(int a0, byte[] a1, byte[] a2, byte[] a3, Object a4, int a5, int a6, int a7, int a8, int a9, int a10) {
        throw new UnsupportedOperationException("PageView.addAttr");
    }

    public final void addChoice(String a0, String a1, boolean a2) {
        throw new UnsupportedOperationException("PageView.addChoice");
    }

    public final void addNode(Object a0) {
        throw new UnsupportedOperationException("PageView.addNode");
    }

    public final int addNode(Object a0, int a1, int a2, LayoutNode a3) {
        throw new UnsupportedOperationException("PageView.addNode");
    }

    public final byte[] allocRecord(int a0, Object[] a1) {
        throw new UnsupportedOperationException("PageView.allocRecord");
    }

    public Object anchorLine;

    public Object anchorOffset;

    public int anchorX;

    public int anchorY;

    public Object attached;

    public short baseX;

    public final void beginBody() {
        throw new UnsupportedOperationException("PageView.beginBody");
    }

    public final boolean canSelect() {
        throw new UnsupportedOperationException("PageView.canSelect");
    }

    public final boolean canSelect(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.canSelect");
    }

    public final void clearContent() {
        throw new UnsupportedOperationException("PageView.clearContent");
    }

    public final void close() {
        throw new UnsupportedOperationException("PageView.close");
    }

    public LayoutNode contentLayout;

    public static PageView createPage() {
        throw new UnsupportedOperationException("PageView.createPage");
    }

    public static PageView createPage(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.createPage");
    }

    public LayoutNode currentNode;

    public final Object currentOffset() {
        throw new UnsupportedOperationException("PageView.currentOffset");
    }

    public Object document;

    public final void endPanel() {
        throw new UnsupportedOperationException("PageView.endPanel");
    }

    public final void endRow() {
        throw new UnsupportedOperationException("PageView.endRow");
    }

    public Vector entries;

    public final Vector findItems(Object a0, int a1) {
        throw new UnsupportedOperationException("PageView.findItems");
    }

    public final boolean flingBy(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.flingBy");
    }

    public final void flush() {
        throw new UnsupportedOperationException("PageView.flush");
    }

    public int frameHeight;

    public int fullHeight;

    public int fullWidth;

    public final Vector getElements(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.getElements");
    }

    public final int getIndex(int a0) {
        throw new UnsupportedOperationException("PageView.getIndex");
    }

    public final int getPageType() {
        throw new UnsupportedOperationException("PageView.getPageType");
    }

    public final byte[] getSelectedData() {
        throw new UnsupportedOperationException("PageView.getSelectedData");
    }

    public final Object getSelection() {
        throw new UnsupportedOperationException("PageView.getSelection");
    }

    public final String getString(short a0) {
        throw new UnsupportedOperationException("PageView.getString");
    }

    public final String getUrl() {
        throw new UnsupportedOperationException("PageView.getUrl");
    }

    public final boolean hasAction(int a0) {
        throw new UnsupportedOperationException("PageView.hasAction");
    }

    public int homeY;

    public final String imageUrl() {
        throw new UnsupportedOperationException("PageView.imageUrl");
    }

    public static Vector images;

    public static boolean isDynamic(byte a0) {
        throw new UnsupportedOperationException("PageView.isDynamic");
    }

    public final boolean isHidden() {
        throw new UnsupportedOperationException("PageView.isHidden");
    }

    public final boolean isHiddenPage() {
        throw new UnsupportedOperationException("PageView.isHiddenPage");
    }

    public final boolean isImageLoaded(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.isImageLoaded");
    }

    public final boolean isIndexed(int a0) {
        throw new UnsupportedOperationException("PageView.isIndexed");
    }

    public final boolean isSelectable(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.isSelectable");
    }

    public final boolean isTabScrollable() {
        throw new UnsupportedOperationException("PageView.isTabScrollable");
    }

    public int lastFocusIndex;

    public LayoutNode lastFocusNode;

    public final int layoutState() {
        throw new UnsupportedOperationException("PageView.layoutState");
    }

    public Object lineCount;

    public static void markResolved(byte[] a0) {
        throw new UnsupportedOperationException("PageView.markResolved");
    }

    public short menuOffset;

    public final int moveFocusHorizontal(int a0, int a1, int[] a2) {
        throw new UnsupportedOperationException("PageView.moveFocusHorizontal");
    }

    public int moved;

    public int nextCursorX;

    public int nextCursorY;

    public Object nextPage;

    public final void openItem() {
        throw new UnsupportedOperationException("PageView.openItem");
    }

    public int originX;

    public Vector pageIndexes;

    public final void paintOverlay(Graphics2 a0) {
        throw new UnsupportedOperationException("PageView.paintOverlay");
    }

    public static byte[] readBytes(Object a0, int a1) {
        throw new UnsupportedOperationException("PageView.readBytes");
    }

    public static int readInt(byte[] a0, int a1) {
        throw new UnsupportedOperationException("PageView.readInt");
    }

    public final void release() {
        throw new UnsupportedOperationException("PageView.release");
    }

    public Object[] request;

    public final void resetPosition(boolean a0, int a1) {
        throw new UnsupportedOperationException("PageView.resetPosition");
    }

    public final void resetZoom() {
        throw new UnsupportedOperationException("PageView.resetZoom");
    }

    public int revision;

    public int rootIndex;

    public int savedScrollX;

    public final int scaleValue(int a0) {
        throw new UnsupportedOperationException("PageView.scaleValue");
    }

    public final int scaleWidth(short a0) {
        throw new UnsupportedOperationException("PageView.scaleWidth");
    }

    public final int scaledX(int a0) {
        throw new UnsupportedOperationException("PageView.scaledX");
    }

    public final int scaledY(int a0) {
        throw new UnsupportedOperationException("PageView.scaledY");
    }

    public int screenWidth;

    public final int scrollPage(boolean a0, int a1) {
        throw new UnsupportedOperationException("PageView.scrollPage");
    }

    public final void selectOptions(char[] a0) {
        throw new UnsupportedOperationException("PageView.selectOptions");
    }

    public final void setCursor(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.setCursor");
    }

    public final void setLayoutMode(int a0) {
        throw new UnsupportedOperationException("PageView.setLayoutMode");
    }

    public final void setMode(int a0) {
        throw new UnsupportedOperationException("PageView.setMode");
    }

    public final void setOwner(Object a0) {
        throw new UnsupportedOperationException("PageView.setOwner");
    }

    public final void setRegion(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("PageView.setRegion");
    }

    public final void setScroll(int a0) {
        throw new UnsupportedOperationException("PageView.setScroll");
    }

    public final void setScroll(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.setScroll");
    }

    public Bookmark siteInfo;

    public int topInset;

    public final int unscale(int a0) {
        throw new UnsupportedOperationException("PageView.unscale");
    }

    public int viewFlags;

    public int viewportHeight;

    public final void writeName(String a0) {
        throw new UnsupportedOperationException("PageView.writeName");
    }

    public final boolean zoomStep(int a0) {
        throw new UnsupportedOperationException("PageView.zoomStep");
    }

    public static final int[] ATTR_SIZES = null;

    public static final byte[] CAPTION_FORMAT = null;

    public static final byte[] FLAG_FORMAT = null;

    public static final byte[] LABEL_FORMAT = null;

    public static final byte[] TAG_IMAGE = null;

    public static final byte[] TAG_TEXT = null;

    public final int activate() {
        throw new UnsupportedOperationException("PageView.activate");
    }

    public final void activatePage() {
        throw new UnsupportedOperationException("PageView.activatePage");
    }

    public final void addHiddenField(Object a0, Object a1, Object a2, int a3) {
        throw new UnsupportedOperationException("PageView.addHiddenField");
    }

    public final int addImage(byte[] a0, byte[] a1, Object a2, int a3, int a4, int a5) {
        throw new UnsupportedOperationException("PageView.addImage");
    }

    public final void addItem(Object a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageView.addItem");
    }

    public final void addMarker(short a0, byte a1, byte a2, byte[] a3) {
        throw new UnsupportedOperationException("PageView.addMarker");
    }

    public final void addRadio(int a0, byte[] a1, byte[] a2, byte[] a3, int a4, int a5, boolean a6, boolean a7, boolean a8, boolean a9) {
        throw new UnsupportedOperationException("PageView.addRadio");
    }

    public final void addSeparator() {
        throw new UnsupportedOperationException("PageView.addSeparator");
    }

    public final void addShort(int a0, byte a1) {
        throw new UnsupportedOperationException("PageView.addShort");
    }

    public final void addStyledSeparator() {
        throw new UnsupportedOperationException("PageView.addStyledSeparator");
    }

    public String address;

    public int align;

    public final void alignCenter() {
        throw new UnsupportedOperationException("PageView.alignCenter");
    }

    public final void alignRight() {
        throw new UnsupportedOperationException("PageView.alignRight");
    }

    public int[] anchor;

    public static byte[] anchorAttr;

    public final void appendMarkup(String a0) {
        throw new UnsupportedOperationException("PageView.appendMarkup");
    }

    public final void appendString(String a0) {
        throw new UnsupportedOperationException("PageView.appendString");
    }

    public final void applyStyleAt(TextStyle a0, int a1) {
        throw new UnsupportedOperationException("PageView.applyStyleAt");
    }

    public int attrs;

    public final void beginGroup() {
        throw new UnsupportedOperationException("PageView.beginGroup");
    }

    public final void beginSection() {
        throw new UnsupportedOperationException("PageView.beginSection");
    }

    public final void beginTable(short a0, int a1) {
        throw new UnsupportedOperationException("PageView.beginTable");
    }

    public int boundX;

    public int boundY;

    public final boolean canScrollX() {
        throw new UnsupportedOperationException("PageView.canScrollX");
    }

    public final boolean canScrollY() {
        throw new UnsupportedOperationException("PageView.canScrollY");
    }

    public final void clearFlag(int a0) {
        throw new UnsupportedOperationException("PageView.clearFlag");
    }

    public final int computeStep(int a0) {
        throw new UnsupportedOperationException("PageView.computeStep");
    }

    public Object controller;

    public Vector controls;

    public static PageView createBlank() {
        throw new UnsupportedOperationException("PageView.createBlank");
    }

    public final byte[] createLink(byte[] a0, byte[] a1, int a2) {
        throw new UnsupportedOperationException("PageView.createLink");
    }

    public static byte[] defaultFlags;

    public final short delayOf(int a0) {
        throw new UnsupportedOperationException("PageView.delayOf");
    }

    public final void detach() {
        throw new UnsupportedOperationException("PageView.detach");
    }

    public int displayFlags;

    public final void dispose() {
        throw new UnsupportedOperationException("PageView.dispose");
    }

    public short dragX;

    public int dragY;

    public int drawCount;

    public boolean editable;

    public final void endBody() {
        throw new UnsupportedOperationException("PageView.endBody");
    }

    public final void endHead() {
        throw new UnsupportedOperationException("PageView.endHead");
    }

    public short faviconId;

    public static byte[] findHandle(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.findHandle");
    }

    public final boolean findText(String a0) {
        throw new UnsupportedOperationException("PageView.findText");
    }

    public final void finishContent() {
        throw new UnsupportedOperationException("PageView.finishContent");
    }

    public final void finishLoading() {
        throw new UnsupportedOperationException("PageView.finishLoading");
    }

    public final void finishPage() {
        throw new UnsupportedOperationException("PageView.finishPage");
    }

    public final void flushLine() {
        throw new UnsupportedOperationException("PageView.flushLine");
    }

    public Object formData;

    public int frameCount;

    public int frameWidth;

    public final String getAccept() {
        throw new UnsupportedOperationException("PageView.getAccept");
    }

    public final String getDisplayUrl() {
        throw new UnsupportedOperationException("PageView.getDisplayUrl");
    }

    public final byte[] getFocusData() {
        throw new UnsupportedOperationException("PageView.getFocusData");
    }

    public final String getImageUrl() {
        throw new UnsupportedOperationException("PageView.getImageUrl");
    }

    public final int[] getItemPosition(LayoutNode a0) {
        throw new UnsupportedOperationException("PageView.getItemPosition");
    }

    public final byte[] getKey() {
        throw new UnsupportedOperationException("PageView.getKey");
    }

    public final String getLinkUrl() {
        throw new UnsupportedOperationException("PageView.getLinkUrl");
    }

    public final int getMaxSize() {
        throw new UnsupportedOperationException("PageView.getMaxSize");
    }

    public final int getSelectedIndex() {
        throw new UnsupportedOperationException("PageView.getSelectedIndex");
    }

    public final String getSelectedText() {
        throw new UnsupportedOperationException("PageView.getSelectedText");
    }

    public final StringList getTextList() {
        throw new UnsupportedOperationException("PageView.getTextList");
    }

    public final boolean hasExtras() {
        throw new UnsupportedOperationException("PageView.hasExtras");
    }

    public final boolean hasHeader() {
        throw new UnsupportedOperationException("PageView.hasHeader");
    }

    public final boolean hasKeyHandler() {
        throw new UnsupportedOperationException("PageView.hasKeyHandler");
    }

    public final boolean hasSize() {
        throw new UnsupportedOperationException("PageView.hasSize");
    }

    public int headerHeight;

    public byte id;

    public final int imageKey(int a0) {
        throw new UnsupportedOperationException("PageView.imageKey");
    }

    public PageView indexTable;

    public final void inputChars(char[] a0) {
        throw new UnsupportedOperationException("PageView.inputChars");
    }

    public final void insertText(char[] a0) {
        throw new UnsupportedOperationException("PageView.insertText");
    }

    public final boolean isBusy() {
        throw new UnsupportedOperationException("PageView.isBusy");
    }

    public final boolean isContextMenuDisabled() {
        throw new UnsupportedOperationException("PageView.isContextMenuDisabled");
    }

    public final boolean isDirect() {
        throw new UnsupportedOperationException("PageView.isDirect");
    }

    public final boolean isEditable() {
        throw new UnsupportedOperationException("PageView.isEditable");
    }

    public final boolean isFlat() {
        throw new UnsupportedOperationException("PageView.isFlat");
    }

    public static boolean isImageType(byte a0) {
        throw new UnsupportedOperationException("PageView.isImageType");
    }

    public static boolean isLink(byte a0) {
        throw new UnsupportedOperationException("PageView.isLink");
    }

    public final boolean isLoaded(int a0) {
        throw new UnsupportedOperationException("PageView.isLoaded");
    }

    public final boolean isOffline() {
        throw new UnsupportedOperationException("PageView.isOffline");
    }

    public static boolean isPaintable(byte a0) {
        throw new UnsupportedOperationException("PageView.isPaintable");
    }

    public final boolean isReady() {
        throw new UnsupportedOperationException("PageView.isReady");
    }

    public final boolean isRootLevel() {
        throw new UnsupportedOperationException("PageView.isRootLevel");
    }

    public final boolean isScrollbarHidden() {
        throw new UnsupportedOperationException("PageView.isScrollbarHidden");
    }

    public static boolean isTagged(byte a0) {
        throw new UnsupportedOperationException("PageView.isTagged");
    }

    public static boolean isTextType(byte a0) {
        throw new UnsupportedOperationException("PageView.isTextType");
    }

    public final boolean isTransient() {
        throw new UnsupportedOperationException("PageView.isTransient");
    }

    public final boolean isWrapped() {
        throw new UnsupportedOperationException("PageView.isWrapped");
    }

    public Vector itemData;

    public int itemHeight;

    public final int[] itemRect(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.itemRect");
    }

    public final boolean layoutSlot(LayoutNode a0, int a1, short a2, int a3, int a4, int a5, int a6) {
        throw new UnsupportedOperationException("PageView.layoutSlot");
    }

    public int lineSpacing;

    public BrowserWindow linkHandler;

    public static byte[] linkOffset;

    public final int mapX(int a0) {
        throw new UnsupportedOperationException("PageView.mapX");
    }

    public final int mapY(int a0) {
        throw new UnsupportedOperationException("PageView.mapY");
    }

    public int margin;

    public final void markRoot(LayoutNode a0) {
        throw new UnsupportedOperationException("PageView.markRoot");
    }

    public final int measureHeight(int a0) {
        throw new UnsupportedOperationException("PageView.measureHeight");
    }

    public boolean modal;

    public int nextCursorIcon;

    public final int nextImageIndex(int[] a0, int a1) {
        throw new UnsupportedOperationException("PageView.nextImageIndex");
    }

    public LayoutNode node;

    public static PageView obtain() {
        throw new UnsupportedOperationException("PageView.obtain");
    }

    public int offsetBase;

    public int options;

    public int pageHeight;

    public int paintFlags;

    public final boolean pause() {
        throw new UnsupportedOperationException("PageView.pause");
    }

    public static void putIndex(byte[] a0, Object a1, short a2) {
        throw new UnsupportedOperationException("PageView.putIndex");
    }

    public int refCount;

    public Object referrer;

    public static void releaseCache() {
        throw new UnsupportedOperationException("PageView.releaseCache");
    }

    public final void resetContent() {
        throw new UnsupportedOperationException("PageView.resetContent");
    }

    public static void resetLayoutCache() {
        throw new UnsupportedOperationException("PageView.resetLayoutCache");
    }

    public final void resize(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.resize");
    }

    public static byte[] resolveData(LayoutNode a0, int a1) {
        throw new UnsupportedOperationException("PageView.resolveData");
    }

    public Vector rows;

    public final int scaleSize(int a0) {
        throw new UnsupportedOperationException("PageView.scaleSize");
    }

    public final void scheduleJump(String a0) {
        throw new UnsupportedOperationException("PageView.scheduleJump");
    }

    public int screenHeight;

    public final int[] segmentRect(LayoutNode a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageView.segmentRect");
    }

    public final void setArea(byte a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageView.setArea");
    }

    public final void setBackgroundColor(int a0) {
        throw new UnsupportedOperationException("PageView.setBackgroundColor");
    }

    public final void setBorder(byte a0) {
        throw new UnsupportedOperationException("PageView.setBorder");
    }

    public final void setContentLength(long a0) {
        throw new UnsupportedOperationException("PageView.setContentLength");
    }

    public final void setCursorValue(int a0) {
        throw new UnsupportedOperationException("PageView.setCursorValue");
    }

    public final void setDirty(boolean a0) {
        throw new UnsupportedOperationException("PageView.setDirty");
    }

    public final void setDocumentHeight(int a0) {
        throw new UnsupportedOperationException("PageView.setDocumentHeight");
    }

    public final void setFileValue(char[] a0) {
        throw new UnsupportedOperationException("PageView.setFileValue");
    }

    public final void setHandler(BookmarkPage a0) {
        throw new UnsupportedOperationException("PageView.setHandler");
    }

    public final void setHint(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.setHint");
    }

    public final void setLayout(TextStyle a0) {
        throw new UnsupportedOperationException("PageView.setLayout");
    }

    public final void setLoadState(int a0) {
        throw new UnsupportedOperationException("PageView.setLoadState");
    }

    public final void setOffset(int a0) {
        throw new UnsupportedOperationException("PageView.setOffset");
    }

    public final void setPageSize(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.setPageSize");
    }

    public final void setPhase(int a0) {
        throw new UnsupportedOperationException("PageView.setPhase");
    }

    public final void setProperty(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.setProperty");
    }

    public final void setScrollX(int a0) {
        throw new UnsupportedOperationException("PageView.setScrollX");
    }

    public final void setScrollY(int a0) {
        throw new UnsupportedOperationException("PageView.setScrollY");
    }

    public final void setSource(String a0) {
        throw new UnsupportedOperationException("PageView.setSource");
    }

    public final void setSpacing(int a0) {
        throw new UnsupportedOperationException("PageView.setSpacing");
    }

    public final void setState(int a0) {
        throw new UnsupportedOperationException("PageView.setState");
    }

    public final void setStatus(int a0) {
        throw new UnsupportedOperationException("PageView.setStatus");
    }

    public final void setTitleBytes(byte[] a0) {
        throw new UnsupportedOperationException("PageView.setTitleBytes");
    }

    public final void setVersion(int a0) {
        throw new UnsupportedOperationException("PageView.setVersion");
    }

    public final void setWidth(int a0) {
        throw new UnsupportedOperationException("PageView.setWidth");
    }

    public final void setX(int a0) {
        throw new UnsupportedOperationException("PageView.setX");
    }

    public final void setY(int a0) {
        throw new UnsupportedOperationException("PageView.setY");
    }

    public int showCount;

    public byte siteBarHeight;

    public Object[] state;

    public static Object tagAttribute;

    public int textColor;

    public final int toContentY(int a0) {
        throw new UnsupportedOperationException("PageView.toContentY");
    }

    public final int toViewX(int a0) {
        throw new UnsupportedOperationException("PageView.toViewX");
    }

    public final int toViewY(int a0) {
        throw new UnsupportedOperationException("PageView.toViewY");
    }

    public final boolean unload() {
        throw new UnsupportedOperationException("PageView.unload");
    }

    public final void update() {
        throw new UnsupportedOperationException("PageView.update");
    }

    public Vector urlData;

    public int viewLeft;

    public static void writeInt(byte[] a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageView.writeInt");
    }

    public static void writeShort(byte[] a0, int a1, short a2) {
        throw new UnsupportedOperationException("PageView.writeShort");
    }

    public final void writeTitle(Object a0) {
        throw new UnsupportedOperationException("PageView.writeTitle");
    }

    public final void addIcon(int a0, byte[] a1, byte[] a2, byte[] a3, int a4, int a5, boolean a6, boolean a7, boolean a8, boolean a9) {
        throw new UnsupportedOperationException("PageView.addIcon");
    }

    public PageView view;

    public Object pageAction;

    public final void addImage(byte[] a0, byte[] a1) {
        throw new UnsupportedOperationException("PageView.addImage");
    }

    public final void addWriter(TextStyle a0) {
        throw new UnsupportedOperationException("PageView.addWriter");
    }

    public final byte[] getBytes() {
        throw new UnsupportedOperationException("PageView.getBytes");
    }

    public String tag;

    public final void completeLoad() {
        throw new UnsupportedOperationException("PageView.completeLoad");
    }

    public final String getReferer() {
        throw new UnsupportedOperationException("PageView.getReferer");
    }

    public final Object getSize() {
        throw new UnsupportedOperationException("PageView.getSize");
    }

    public final boolean hasListener() {
        throw new UnsupportedOperationException("PageView.hasListener");
    }

    public final void layoutContent() {
        throw new UnsupportedOperationException("PageView.layoutContent");
    }

    public int limitWidth;

    public short maxWidth;

    public final boolean needsEncoding() {
        throw new UnsupportedOperationException("PageView.needsEncoding");
    }

    public BasePage pageHandler;

    public final void readBody(DataInputStream a0) {
        throw new UnsupportedOperationException("PageView.readBody");
    }

    public final void setContentTag(String a0) {
        throw new UnsupportedOperationException("PageView.setContentTag");
    }

    public final void setSize(short a0, int a1) {
        throw new UnsupportedOperationException("PageView.setSize");
    }

    public final void setTitleTag(String a0) {
        throw new UnsupportedOperationException("PageView.setTitleTag");
    }

    public final void endElement() {
        throw new UnsupportedOperationException("PageView.endElement");
    }

    public final void beginCell() {
        throw new UnsupportedOperationException("PageView.beginCell");
    }

    public final void begin() {
        throw new UnsupportedOperationException("PageView.begin");
    }

    public final void beginTable() {
        throw new UnsupportedOperationException("PageView.beginTable");
    }

    public final void closeDocument() {
        throw new UnsupportedOperationException("PageView.closeDocument");
    }

    public final void openDocument() {
        throw new UnsupportedOperationException("PageView.openDocument");
    }

    public final void reset(boolean a0) {
        throw new UnsupportedOperationException("PageView.reset");
    }

    public final byte[] getData(int a0) {
        throw new UnsupportedOperationException("PageView.getData");
    }

    /* The walker (start, typeMask, rect, nodeIO, idxIO, dir): next record whose 1L<<type is in the mask and whose box meets rect (null = any). */
    public final byte[] findNext(LayoutNode a0, long a1, int[] a2, LayoutNode[] a3, int[] a4, int a5) {
        throw new UnsupportedOperationException("PageView.findNext");
    }

    public final String urlOf(byte[] a0) {
        throw new UnsupportedOperationException("PageView.urlOf");
    }

    public final String[][] getPairs() {
        throw new UnsupportedOperationException("PageView.getPairs");
    }

    public final void setPair(Vector a0, String a1, String a2) {
        throw new UnsupportedOperationException("PageView.setPair");
    }

    public final Vector getPairs(int a0) {
        throw new UnsupportedOperationException("PageView.getPairs");
    }

    public final void setFocus(LayoutNode a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageView.setFocus");
    }

    public final byte[] encodeLayout(LayoutNode[] a0, int[] a1, int a2) {
        throw new UnsupportedOperationException("PageView.encodeLayout");
    }

    public final void endInput() {
        throw new UnsupportedOperationException("PageView.endInput");
    }

    public final String[][] fields() {
        throw new UnsupportedOperationException("PageView.fields");
    }

    public final String[][] getFields() {
        throw new UnsupportedOperationException("PageView.getFields");
    }

    public final String[][] getValues() {
        throw new UnsupportedOperationException("PageView.getValues");
    }

    public final void select(LayoutNode a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageView.select");
    }

    public final void submit(Object a0) {
        throw new UnsupportedOperationException("PageView.submit");
    }

    public final int lookup(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.lookup");
    }

    public final Object[] getAttributes(Object a0, int a1) {
        throw new UnsupportedOperationException("PageView.getAttributes");
    }

    public final int getInt(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.getInt");
    }

    public final int getUnit(int a0, int a1) {
        throw new UnsupportedOperationException("PageView.getUnit");
    }

    public final int getLength(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("PageView.getLength");
    }

    public final String[][] getParams() {
        throw new UnsupportedOperationException("PageView.getParams");
    }

    public final void dispatch(Object a0, BrowserScreen a1, BrowserWindow a2) {
        throw new UnsupportedOperationException("PageView.dispatch");
    }

    public final void setAction(Object a0, byte a1) {
        throw new UnsupportedOperationException("PageView.setAction");
    }
}
