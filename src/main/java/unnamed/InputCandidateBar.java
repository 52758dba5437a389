/*
 * Keeps a text selection over a laid-out page as two cursors. A single shared instance holds them,
 * each an Object[] of {LayoutNode, int[]{row, column}}, along with a state byte for the current
 * step. Key presses, pointer events and soft commands all go through processKey. That method moves
 * a cursor through extendSelection, findNearest or moveSelection, and rebuildSegments then walks
 * the page between the cursors to collect the selected records and a character count. Painting
 * copies the cursors into the anchor pairs, and collectRects and rebuildSegments compare against
 * those copies. run() is a polling loop that keeps moving the dragged cursor while the touch sits
 * in an edge zone, coordinated with scrollTo through redrawPending, waiting and wait/notify on
 * this object. start() opens a selection and sets its length limit; takeSelectedText turns the
 * records into a string and then ends the selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InputCandidateBar {
    /**
     * Cursor positions as {LayoutNode, int[]{row, column}}; a null node means the cursor is unset.
     * Column -1 puts the cursor before the first character of a text record, and column k puts it
     * after character k.
     */
    private Object[] startPos         = null;
    private Object[] endPos           = null;
    /**
     * Copies of the cursors as last painted, since paintSelection copies into them.
     * rebuildSegments skips its walk while both cursors still match them, and collectRects uses
     * them to find the old cursor areas.
     */
    private Object[] startAnchor      = null;
    private Object[] endAnchor        = null;
    /**
     * Records from the first selected one to the last in page order, plus separator records and
     * one-byte code 30 records for inserted spaces. segmentCount counts selected characters plus
     * one for each separator added through addSegment and each inserted space.
     */
    private Vector segments     = null;
    private int segmentCount     = 0;
    /**
     * 0 is idle, 1 is placing the first cursor, 2 is moving the end cursor and 3 is moving the
     * start cursor; isActive tests for non-zero.
     */
    private byte state            = 0;
    /**
     * When set at start, the first cursor is not placed automatically. processKey clears it after
     * each event it handles on a page.
     */
    private boolean paused         = false;

    /**
     * Size of the handle image, used for handle hit boxes and for the repaint box of a handle
     * drawn above its cursor. Defaults to 16 when the image can't be loaded, and is held as a
     * byte, so sizes up to 127 are kept as they are.
     */
    private byte glyphWidth       = 16;
    private byte glyphHeight      = 16;
    /**
     * Size used for the repaint box of a cursor whose image hangs below it, that is bounds with
     * handle false.
     */
    private byte cellWidth        = 16;
    private byte cellHeight       = 16;
    private BrowserScreen owner          = null;

    /**
     * Created when the class is initialised; the constructor dereferences BrowserScreen's active
     * window and its current page, so both must exist by then.
     */
    private static final InputCandidateBar instance = new InputCandidateBar();

    /**
     * Swapped in by setCommands: startCommand while the first cursor is being placed, menuCommand
     * once a non-empty selection is within maxLength, and cancelCommand throughout.
     */
    private MenuItem startCommand      = new MenuItem(Strings.getString(326), (short) -1);
    private MenuItem menuCommand     = new MenuItem(Strings.getString(327), (short) -1);
    private MenuItem cancelCommand      = new MenuItem(Strings.getString(314), (short) -1);

    /**
     * Set on pointer down when the touch lands on that cursor's handle; a following drag moves
     * that cursor only while its flag is set.
     */
    private boolean draggingStart   = false;
    private boolean draggingEnd = false;
    /**
     * Tells run() to keep auto-scrolling. scrollTo sets it when the touch is in an edge zone, and
     * a drag outside the zones, finish() and clearRedraw() clear it.
     */
    private boolean redrawPending  = false;
    /**
     * Set by run() just before it waits on this object; scrollTo, finish and handleCommand call
     * notify only while it is set.
     */
    private boolean waiting        = false;
    private BlinkThread worker         = null;

    /**
     * Latest pointer coordinates stored by processKey. run() moves the dragged cursor from this
     * point and shifts pointerY by scrollPad on each round.
     */
    private int pointerX         = 0;
    private int pointerY      = 0;
    /**
     * The cursor run() moves while auto-scrolling. It is startPos or endPos itself, not a copy, so
     * moves show up in the live selection.
     */
    private Object[] savedPair      = null;
    /**
     * Vertical step of one auto-scroll round: the page's font height plus its offsetBase.
     */
    private int scrollPad;
    /**
     * Height of the top and bottom edge zones: a fifth of the screen height, read once when the
     * class is initialised. For example, a 320 px screen gives 64 px zones.
     */
    private static final int scrollMargin = BrowserScreen.screenHeight / 5;
    /**
     * Last touch point, read by canScrollUp and canScrollDown; this class never assigns these
     * fields.
     */
    public static int lastTouchX  = 0;
    public static int lastTouchY  = 0;

    /**
     * Upper bound on segmentCount. It stays unlimited until start() sets it from
     * BrowserScreen.remainingCapacity, capped at 2048 on limited-memory platforms.
     */
    private int maxLength   = Integer.MAX_VALUE;
    /**
     * Set when rebuildSegments finds the selection longer than maxLength. While it is set,
     * moveSelection refuses drags that would grow the selection, and run() leaves its loop.
     */
    private boolean overLimit      = false;
    /**
     * Number of spaces takeSelectedText inserted for code 30 records, reported by addedSpaces.
     */
    private int addedSpaceCount = 0;

    /**
     * Both size pairs come from image 53; when the image can't be loaded, the 16-pixel defaults
     * stay.
     */
    private InputCandidateBar() {
        owner = BrowserScreen.getInstance();
        {
            Image img = Strings.loadImage(53);
            if (img != null) {
                glyphWidth  = (byte) img.getWidth();
                glyphHeight = (byte) img.getHeight();
            }
        }
        {
            Image img = Strings.loadImage(53);
            if (img != null) {
                cellWidth  = (byte) img.getWidth();
                cellHeight = (byte) img.getHeight();
            }
        }
        buildActionMenu();
        // The constructor runs once, so scrollPad keeps the font height of the page that was
        // current at that moment.
        PageView page = owner.getActivePage().getCurrentPage();
        scrollPad = ByteUtil.fontHeight(page.fontId) + page.offsetBase;
    }

    /**
     * Empties a pair in place, so any other holder of the same array, such as savedPair, reads it
     * as unset: nodeOf gives null, and rowOf and columnOf give -1.
     */
    private static void clearPair(Object[] pair) {
        if (pair != null) {
            pair[0] = null;
            pair[1] = null;
        }
    }

    /**
     * Returns {x, y, height} of the cursor line for a position, or null when the position has no
     * record. Text records are measured up to the cursor; other records give their left or right
     * edge. A record as tall as the view or taller is cut to its bottom 20 px. For example, height
     * 400 in a 300 px view moves y down by 380 and sets the height to 20.
     */
    private static int[] computeRect(Object[] pair, PageView page) {
        int[] result = null;
        LayoutNode node = nodeOf(pair);
        int nodeIdx = rowOf(pair);
        int charOff = columnOf(pair);
        byte[] data;
        if ((data = PageView.getNodeBytes(node, nodeIdx)) != null) {
            result = new int[3];
            int xPos;
            int yPos;
            if (PageView.isTextCode(data[0])) {
                String text = LayoutNode.getStringAttr(data, page);
                int fontId = LayoutNode.getFont(data, page);
                short wrapStart = 0;
                int segIdx = 0;
                if (data[0] == 32) {
                    // wrapped text: find the line holding the offset
                    short[] widths = LayoutNode.getShortArrayAttr(page, data);
                    // widths holds the exclusive end offset of each line. The loop stops at the
                    // line where wrapStart <= charOff < wrapEnd, and at once for -1. For example,
                    // ends {10, 25} with charOff 12 give segIdx 1 and wrapStart 10. An offset past
                    // every line leaves segIdx at widths.length.
                    for (int segIter = 0; segIter < widths.length; segIter++) {
                        short wrapEnd = widths[segIter];
                        if (charOff == -1 || charOff >= wrapStart && charOff < wrapEnd) {
                            break;
                        }
                        segIdx++;
                        wrapStart = wrapEnd;
                    }
                    // Every line of a wrapped record takes the height of its first line.
                    result[2] = node.getHeightArray(nodeIdx, page)[0];
                } else {
                    result[2] = node.heights[nodeIdx];
                }
                // Measures from the line start through the character at charOff, so the cursor
                // sits after that character; for 12 on a line starting at 10, this measures
                // characters 10 to 12. For -1 the max keeps the slice empty, which puts x at the
                // line's left edge.
                int offX = ByteUtil.measureSlice(fontId, text.substring(wrapStart, Math.max(charOff + 1, wrapStart)));
                int[] rect;
                xPos = (rect = page.segmentRect(node, nodeIdx, segIdx))[0] + offX;
                yPos = rect[1];
            } else {
                // Non-text records have no inner offsets: -1 puts the cursor at the left edge, and
                // any other column puts it at the right edge, x plus the record's width.
                int[] rect = page.itemRect(node, nodeIdx);
                if (charOff == -1) {
                    xPos = rect[0];
                } else {
                    xPos = rect[0] + node.widths[nodeIdx];
                }
                yPos = rect[1];
                result[2] = node.heights[nodeIdx];
            }
            result[0] = xPos;
            result[1] = yPos;
            // The cut keeps the position's bottom: y moves to 20 px above the record's end.
            if (result[2] >= page.viewHeight) {
                result[1] += result[2] - 20;
                result[2] = 20;
            }
        }
        return result;
    }

    /**
     * Returns a fresh unset position: null node, with row and column -1 in a new int array that no
     * other pair shares.
     */
    private static Object[] newPair() {
        return new Object[]{null, new int[]{-1, -1}};
    }

    /**
     * Copies the values into new arrays; assigning the array instead would share one mutable
     * position between two holders.
     */
    private static Object[] copyPair(Object[] source) {
        Object[] clone;
        copyPosition(clone = newPair(), source);
        return clone;
    }

    private static void copyPosition(Object[] dest, Object[] src) {
        setPosition(dest, nodeOf(src), rowOf(src), columnOf(src));
    }

    /**
     * Writes in place, so every holder of this pair sees the change.
     */
    private static void setPosition(Object[] pair, LayoutNode node, int nodeIdx, int charOff) {
        pair[0] = node;
        setIndex(pair, nodeIdx);
        setOffset(pair, charOff);
    }

    private static void setIndex(Object[] pair, int index) {
        ((int[]) pair[1])[0] = index;
    }

    private static void setOffset(Object[] pair, int offset) {
        ((int[]) pair[1])[1] = offset;
    }

    /**
     * Returns to idle: unsets and drops all four pairs, drops the record list, and restores the
     * window's root menu and primary command. Called on cancel and whenever processKey catches an
     * exception.
     */
    private void resetState() {
        this.state = 0;
        clearPair(this.startPos);
        clearPair(this.endPos);
        clearPair(this.startAnchor);
        clearPair(this.endAnchor);
        this.startPos = null;
        this.endPos = null;
        this.startAnchor = null;
        this.endAnchor = null;
        if (this.segments != null) {
            this.segments.removeAllElements();
            this.segments = null;
        }
        this.segmentCount = 0;
        this.owner.getActivePage().setMenu(this.owner.rootMenu);
        this.owner.getActivePage().setCommands(this.owner.cmdPrimary, null);
        this.draggingStart = false;
        this.draggingEnd = false;
        this.paused = false;
        this.owner.hideTooltip();
    }

    /**
     * Pointer events reach processKey with event -1 and action -1, so only the pointer branches of
     * the current state react.
     */
    private boolean handlePointer(int pressState, int x, int y, int fromY) {
        return processKey(-1, 0, pressState, x, y, fromY, -1);
    }

    /**
     * Key and lifecycle path. pressState -1 keeps the pointer branches off; action 0 starts a
     * selection, 1 cancels it, and -1 is an ordinary key.
     */
    private void dispatchKey(int event, int key, int action) {
        processKey(event, key, -1, 0, 0, 0, action);
    }

    /**
     * The single state machine behind keys, pointer events and commands. Returns false when there
     * is no current page, or when a drag in state 2 or 3 did not start on the moving cursor's
     * handle. Any exception while handling resets to idle. After each event on a page it clears
     * paused, increments page.version and requests repaint 44.
     */
    private boolean processKey(int event, int key, int pressState, int x, int y, int fromY, int action) {
        boolean directionKey = event == 1 && (MenuScreen.isDirectionKey(key) || MenuScreen.isMenuKey(key));
        // Codes -2035 and 8 both act as the select key: in state 1 they fix the first cursor, and
        // in states 2 and 3 they open the action menu.
        boolean softKey = event == 1 && (key == -2035 || key == 8);
        boolean pressed = event == 1;
        // pressState 2 is pointer down and 3 is a drag, as sent by onPointerDown and
        // onPointerDrag. 4 only records the coordinates, since no case handles it.
        boolean pointer = pressState == 2 || pressState == 3 || pressState == 4;
        BrowserWindow window = this.owner.getActivePage();
        PageView page;
        if (window != null && (page = window.getCurrentPage()) != null) {
            boolean handled = true;
            if (pointer) {
                this.pointerX = x;
                this.pointerY = y;
            }
            try {
                if (action == 1) {
                    resetState();
                } else {
                    switch (this.state) {
                        // Only action 0 leaves idle. Existing pairs are reused by unsetting their
                        // nodes instead of being reallocated, and the anchors start as unset
                        // copies.
                        case 0:
                            if (action != 0) {
                                break;
                            }
                            if (this.startPos == null) {
                                this.startPos = newPair();
                                this.startAnchor = copyPair(this.startPos);
                            } else {
                                this.startPos[0] = null;
                                this.startAnchor[0] = null;
                            }
                            if (this.endPos == null) {
                                this.endPos = newPair();
                                this.endAnchor = copyPair(this.endPos);
                            } else {
                                this.endPos[0] = null;
                                this.endAnchor[0] = null;
                            }
                            if (this.segments == null) {
                                this.segments = new Vector();
                            }
                            this.segments.removeAllElements();
                            this.segmentCount = 0;
                            this.state = 1;
                            // A paused start leaves the first cursor for the user to place by key
                            // or touch, so only cancel is offered.
                            if (this.paused) {
                                setCommands(null, this.cancelCommand);
                            } else {
                                updateSelection(page);
                                setCommands(this.startCommand, this.cancelCommand);
                            }
                            break;
                        // Placing the first cursor. A key press places it first if it is unset.
                        // The select key then fixes it and enters state 2 with the end cursor on
                        // the same spot, an empty selection; direction keys move it.
                        case 1:
                            if (pressed) {
                                if (isNull(this.startPos)) {
                                    updateSelection(page);
                                    setCommands(this.startCommand, this.cancelCommand);
                                }
                                if (softKey) {
                                    this.state = 2;
                                    setCommands(null, this.cancelCommand);
                                    copyPosition(this.endPos, this.startPos);
                                    break;
                                }
                                if (directionKey) {
                                    extendSelection(page, this.startPos, key);
                                }
                                break;
                            }
                            if (!pointer) {
                                break;
                            }
                            switch (pressState) {
                                // A touch off the first cursor's handle unsets it, so the next
                                // drag places it again under the finger.
                                case 2:
                                    if (!isNull(this.startPos) && !hitTest(this.startPos, page, x, y)) {
                                        this.startPos[0] = null;
                                        setCommands(null, this.cancelCommand);
                                    }
                                    break;
                                // A drag places the cursor at the touch if it is unset, then
                                // starts the selection there with the end cursor being dragged, in
                                // state 2.
                                case 3:
                                    if (isNull(this.startPos)) {
                                        selectAt(page, x, y);
                                    }
                                    if (isNull(this.startPos)) {
                                        break;
                                    }
                                    copyPosition(this.endPos, this.startPos);
                                    this.draggingEnd = true;
                                    this.state = 2;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Moving the end cursor. Select opens the action menu, and direction keys
                        // move endPos one step and recount. A touch on the start handle switches
                        // to state 3; otherwise the end handle is tested for a coming drag.
                        case 2:
                            if (pressed) {
                                if (softKey) {
                                    openContextMenu();
                                } else if (directionKey) {
                                    extendSelection(page, this.endPos, key);
                                    rebuildSegments(page);
                                }
                                break;
                            }
                            if (pointer) {
                                switch (pressState) {
                                    case 2:
                                        if (this.draggingStart = hitTest(this.startPos, page, x, y)) {
                                            this.state = 3;
                                            break;
                                        }
                                        this.draggingEnd = hitTest(this.endPos, page, x, y);
                                        break;
                                    case 3:
                                        if (this.draggingEnd) {
                                            scrollTo(this.endPos, page, x, y, fromY);
                                            break;
                                        }
                                        // The drag didn't start on the end handle, so it is
                                        // reported as not handled.
                                        handled = false;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        // Mirrors state 2 with the cursors' roles swapped; touching the end handle
                        // returns to state 2.
                        case 3:
                            if (pressed) {
                                if (softKey) {
                                    openContextMenu();
                                } else if (directionKey) {
                                    extendSelection(page, this.startPos, key);
                                    rebuildSegments(page);
                                }
                                break;
                            }
                            if (pointer) {
                                switch (pressState) {
                                    case 2:
                                        if (this.draggingEnd = hitTest(this.endPos, page, x, y)) {
                                            this.state = 2;
                                            break;
                                        }
                                        this.draggingStart = hitTest(this.startPos, page, x, y);
                                        break;
                                    case 3:
                                        if (this.draggingStart) {
                                            scrollTo(this.startPos, page, x, y, fromY);
                                            break;
                                        }
                                        handled = false;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception _ex) {
                resetState();
            }
            // Runs after every outcome on a page, including the exception path.
            this.paused = false;
            page.version++;
            this.owner.requestRepaint(44);
            return handled;
        }
        return false;
    }

    /**
     * Places startPos for a new selection and scrolls it into view. It first tries the focused
     * element when its first laid-out piece starts inside the viewport. Otherwise, at root level,
     * it takes the spot nearest the page anchor point. Otherwise it takes the first selectable
     * piece in the view below its top eighth. startPos stays unset when nothing is found.
     */
    private void updateSelection(PageView page) {
        Vector nodeVector = page.getElements(page.focusNode, page.focusIndex);
        boolean found = false;
        int[] rect = {page.scrollX, page.scrollY, page.pageWidth, page.viewHeight};
        checkCursor: {
            if (nodeVector != null && nodeVector.size() > 0) {
                int[] primaryRect;
                if (HitTest.contains((primaryRect = (int[]) ((Object[]) nodeVector.elementAt(0))[1])[0], primaryRect[1],
                        rect[0], rect[1], rect[2], rect[3])) {
                    byte[] nodeBytes = PageView.getNodeBytes(page.focusNode, page.focusIndex);
                    int nextSearchIdx = page.focusIndex;
                    if (nodeBytes[0] == 14) {
                        // skip children whose codes are in the ignore mask, up to the container end
                        byte[] childBytes;
                        long bit;
                        do {
                            if ((childBytes = PageView.getNodeBytes(page.focusNode, ++nextSearchIdx))[0] == 15) {
                                break checkCursor;
                            }
                        } while (((bit = 1L << childBytes[0]) & ~0x8fffecefddd06L) != bit);
                        setPosition(this.startPos, page.focusNode, nextSearchIdx, -1);
                        found = true;
                    } else {
                        // Any other focused record gets the cursor before its first character,
                        // column -1.
                        setPosition(this.startPos, page.focusNode, nextSearchIdx, -1);
                        found = true;
                    }
                }
            } else if (page.isRootLevel() && HitTest.contains(page.anchorX, page.anchorY, rect[0], rect[1], rect[2],
                    rect[3])) {
                // This branch is reached only when the focused element has no laid-out pieces.
                found = selectAt(page, page.anchorX, page.anchorY);
            }
        }
        if (!found) {
            // fall back to the first element inside the visible area, shrunk by an eighth of the view height
            rect[1] += page.viewHeight >> 3;
            // With y moved down by viewHeight/8 on the line before, the height shrinks by the same
            // amount, so only the top moves. For a 320 px view, the search area starts 40 px below
            // scrollY and keeps its bottom edge.
            rect[3] -= page.viewHeight >> 3;
            LayoutNode[] candidates = new LayoutNode[]{page.rootNode};
            int[] indices = new int[]{-1};
            int[] itemPos = new int[2];
            Object[] bestPair;
            search: while (true) {
                // findNext returns the next record matching the mask inside rect and leaves its
                // node and index in candidates[0] and indices[0], which the loop reads next. A
                // null return ends the search without a result.
                if (page.findNext(page.rootNode, -2533269673204999L, rect, candidates, indices, 1) == null) {
                    bestPair = null;
                    break;
                }
                Vector elements;
                if ((elements = page.getElements(candidates[0], indices[0])) != null) {
                    int size = elements.size();
                    int lineIdx = -1;
                    short[] lineBreaks = null;
                    for (int dataIdx = 0; dataIdx < size; dataIdx++) {
                        byte[] bytes;
                        Object[] pair;
                        // Consecutive code-32 pieces are the lines of one wrapped record. The
                        // first sets lineIdx to 0 and loads the record's line-end table from
                        // page.tagArrays, each following piece adds 1, and any other code ends the
                        // run.
                        if ((bytes = (byte[]) (pair = (Object[]) elements.elementAt(dataIdx))[0])[0] == 32
                                && lineIdx == -1) {
                            lineIdx = 0;
                            int tableIdx = LayoutNode.readOffset(bytes, PageView.TEXT_FORMAT, 1);
                            lineBreaks = (short[]) page.tagArrays.elementAt(tableIdx);
                        } else if (bytes[0] == 32) {
                            lineIdx++;
                        } else if (lineIdx != -1) {
                            lineIdx = -1;
                        }
                        int[] itemRect = (int[]) pair[1];
                        itemPos[0] = itemRect[0];
                        itemPos[1] = itemRect[1];
                        int height = itemRect[3];
                        // Takes the first piece whose top-left is in the search area, or whose
                        // bottom reaches the area's bottom edge.
                        if (HitTest.contains(itemPos[0], itemPos[1], rect[0], rect[1], rect[2], rect[3])
                                || itemPos[1] + height >= rect[1] + rect[3]) {
                            short cursorPos = -1;
                            // A later line of a wrapped record puts the cursor at the end offset
                            // stored for the previous line; with ends {10, 25}, the second line
                            // gives column 10. The first line and other codes use -1.
                            if (bytes[0] == 32 && lineIdx != 0) {
                                cursorPos = lineBreaks[lineIdx - 1];
                            }
                            setPosition(bestPair = newPair(), candidates[0], indices[0], cursorPos);
                            break search;
                        }
                    }
                }
            }
            if (!isNull(bestPair)) {
                copyPosition(this.startPos, bestPair);
                found = true;
            }
        }
        if (found) {
            ensureVisible(page, this.startPos);
        }
    }

    /**
     * Moves one cursor a single character for left and right keys, or to the spot on the next line
     * near its starting x for up and down keys. It crosses into neighbouring records through
     * findNext. A running count refuses any step that would take the selection past maxLength. The
     * cursor then stays at the last accepted spot, and string 371 goes to navigateIfIdle. The
     * records are not rebuilt here.
     */
    private void extendSelection(PageView page, Object[] pair, int keyCode) {
        if (isNull(pair)) {
            return;
        }
        // Keys 1, 2, -2031 and -2033 step backward and every other key steps forward. Keys 1,
        // -2031, 6 and -2032 are vertical, so 1 and -2031 go up and 6 and -2032 go down.
        int direction = keyCode != 1 && keyCode != 2 && keyCode != -2031 && keyCode != -2033 ? 1 : -1;
        boolean backward = direction == -1;
        boolean vertical = keyCode == 1 || keyCode == -2031 || keyCode == 6 || keyCode == -2032;
        byte[] pairBytes = PageView.getNodeBytes(nodeOf(pair), rowOf(pair));
        byte[] firstSegment = null;
        boolean tooLong = false;
        int count = this.segmentCount;
        Object[] other;
        // other is the opposite cursor. front is whichever cursor sits in the first record of the
        // list and back is the other one, so the count knows which direction grows the selection.
        if (pair == this.startPos) {
            other = this.endPos;
        } else {
            other = this.startPos;
        }
        if (this.segments.size() != 0) {
            firstSegment = (byte[]) this.segments.firstElement();
        }
        Object[] front;
        Object[] back;
        if (pairBytes == firstSegment) {
            front = pair;
            back = other;
        } else {
            front = other;
            back = pair;
        }
        // Works on copies: probe tests each candidate step against the limit, scanPos holds the
        // last accepted spot, and pair is written only once at the end.
        Object[] scanPos = copyPair(pair);
        Object[] probe = copyPair(pair);
        LayoutNode scanNode = nodeOf(scanPos);
        int scanRow = rowOf(scanPos);
        int scanOffset = columnOf(scanPos);
        int[] startRect = null;
        int[] lineRect = null;
        boolean lineChanged = false;
        // For up and down keys, startRect fixes the starting line and x, and lineRect later holds
        // the first line reached.
        if (vertical) {
            lineRect = startRect = computeRect(scanPos, page);
        }
        LayoutNode[] nodes = new LayoutNode[]{scanNode};
        int[] rows = new int[]{scanRow};
        byte[] bytes = PageView.getNodeBytes(scanNode, scanRow);
        int offset = scanOffset;
        boolean nextNode = false;
        while (true) {
            int length = 1;
            boolean isText;
            if (isText = PageView.isTextCode(bytes[0])) {
                length = LayoutNode.getStringLength(bytes, page);
            }
            while (true) {
                done: {
                    exhausted: {
                        boolean stepped;
                        if (nextNode) {
                            // entered a new node: start from its far side for the current direction
                            offset = backward ? (isText ? length - 1 : 0) : -1;
                            nextNode = false;
                            stepped = false;
                        } else if (backward && offset >= 0) {
                            offset--;
                            stepped = true;
                        } else {
                            // Backward steps go down to -1, before the first character, and
                            // forward steps stop at length - 1, after the last. Non-text records
                            // have length 1, so their only columns are -1 and 0.
                            if (backward || offset >= length - 1) {
                                break exhausted;
                            }
                            offset++;
                            stepped = true;
                        }
                        setPosition(probe, nodes[0], rows[0], offset);
                        // Counting runs only while both cursors are set and the step doesn't land
                        // exactly on the other cursor. Within the other cursor's record the count
                        // is the column distance; columns 3 and 9 give 6. It is refused only when
                        // it exceeds both maxLength and the current segmentCount, so an over-long
                        // selection can still shrink.
                        if (!isNull(this.startPos) && !isNull(this.endPos) && !sameSpan(other, probe)) {
                            if (samePosition(other, probe)) {
                                if ((count = Math.abs(columnOf(other) - columnOf(probe))) > this.maxLength
                                        && count > this.segmentCount) {
                                    tooLong = true;
                                    break exhausted;
                                }
                            } else if (stepped) {
                                // moving away from the other end grows the selection, moving towards it shrinks it
                                if (pair == front && backward || pair == back && !backward) {
                                    count++;
                                    if (count > this.maxLength) {
                                        tooLong = true;
                                        break exhausted;
                                    }
                                } else {
                                    count--;
                                }
                            }
                        }
                        setPosition(scanPos, nodes[0], rows[0], offset);
                        // For up and down keys, each continue takes one more step. Stepping goes
                        // on until another line is reached, by fitsBefore against startRect, and
                        // then until x passes the starting x or a further line begins.
                        if (vertical) {
                            int[] rect = computeRect(scanPos, page);
                            if (backward) {
                                if (lineChanged) {
                                    if (rect[0] > startRect[0] && !fitsBefore(rect, lineRect)) {
                                        continue;
                                    }
                                    break done;
                                }
                                if (lineChanged = fitsBefore(rect, startRect)) {
                                    lineRect = rect;
                                }
                                continue;
                            }
                            if (!lineChanged) {
                                if (lineChanged = fitsBefore(startRect, rect)) {
                                    lineRect = rect;
                                }
                                continue;
                            }
                            if (rect[0] < startRect[0] && !fitsBefore(lineRect, rect)) {
                                continue;
                            }
                        }
                        break done;
                    }
                    // At the end of a record, unless the limit stopped it, the walk moves to the
                    // next matching record in the step direction. The break leaves the inner loop
                    // so the outer loop reads that record's length. At the end of the document
                    // findNext returns null and the cursor keeps its last spot.
                    if (!tooLong) {
                        nextNode = true;
                        if ((bytes = page.findNext(page.rootNode, -2533269673204999L, null, nodes, rows,
                                direction)) != null) {
                            break;
                        }
                    }
                }
                // Reached after an accepted step, a refused step, or the end of the document.
                ensureVisible(page, scanPos);
                copyPosition(pair, scanPos);
                if (tooLong) {
                    BrowserScreen.getInstance().navigateIfIdle(Strings.getString(371));
                }
                return;
            }
        }
    }

    /**
     * Scrolls vertically so the cursor line keeps a margin of viewHeight/8 from both view edges,
     * and requests repaint 2 when the view moved. For example, view 320 gives margin 40; with
     * scrollY 0 and a cursor at y 300 with height 20, 320 - 280 = 40, so it scrolls down 40.
     */
    private boolean ensureVisible(PageView window, Object[] pair) {
        boolean scrolled = false;
        int[] nodeRect = computeRect(pair, window);
        int margin = window.viewHeight >> 3;
        int heightOverlap;
        if ((heightOverlap = nodeRect[1] - (window.scrollY + margin)) < 0) {
            scrolled = window.scrollBy(0, heightOverlap);
        } else if ((heightOverlap = nodeRect[1] + nodeRect[2] - (window.scrollY + window.viewHeight - margin)) > 0) {
            scrolled = window.scrollBy(0, heightOverlap);
        }
        if (scrolled) {
            owner.requestRepaint(2);
        }
        return scrolled;
    }

    /**
     * True when the first rect ends at or above the top of the second, that is, it lies on an
     * earlier line.
     */
    private static boolean fitsBefore(int[] nodeRect, int[] rect) {
        return nodeRect[1] + nodeRect[2] <= rect[1];
    }

    /**
     * Reading-order test: pair1 comes first when its line top is higher, or when the tops match
     * and its x is smaller. Returns false if either pair is unset.
     */
    private static boolean isAbove(PageView view, Object[] pair1, Object[] pair2) {
        if (isNull(pair1) || isNull(pair2)) {
            return false;
        }
        int[] rect1 = computeRect(pair1, view);
        int[] rect2 = computeRect(pair2, view);
        return rect1[1] == rect2[1] && rect1[0] < rect2[0] || rect1[1] < rect2[1];
    }

    private void setCommands(MenuItem primary, MenuItem secondary) {
        this.owner.getActivePage().setCommands(primary, secondary);
    }

    /**
     * Recomputes the records and count when either cursor has moved since the last paint, then
     * updates the commands. Inside one record it counts the column distance. Otherwise it walks
     * the page from whichever cursor comes first to the other, adding text records, separators,
     * and a counted space where a gap splits two runs on one line.
     */
    private void rebuildSegments(PageView view) {
        if (!isNull(this.startPos) && !isNull(this.endPos)
                && (!sameSpan(this.startPos, this.startAnchor) || !sameSpan(this.endPos, this.endAnchor))) {
            this.segments.removeAllElements();
            this.segmentCount = 0;
            // Only text records add characters; columns 2 and 7 give 5.
            if (samePosition(this.startPos, this.endPos)) {
                byte[] data;
                if (PageView.isTextCode((data = PageView.getNodeBytes(nodeOf(this.startPos), rowOf(this.startPos)))[0])) {
                    this.segmentCount += Math.abs(columnOf(this.startPos) - columnOf(this.endPos));
                }
                this.segments.addElement(data);
            } else {
                LayoutNode[] path = new LayoutNode[]{view.rootNode};
                int[] subtreeHint = new int[]{-1};
                boolean inside = false;
                boolean startFirst = false;
                // Holds the bits for both cursors' record codes plus codes 0 and 32, so the walk
                // finds both ends before it is inside the selection.
                long mask = 0L | 1L << codeOf(this.startPos) | 1L << codeOf(this.endPos) | 1L | 0x100000000L;
                boolean foundEnd = false;
                LayoutNode target = null;
                LayoutNode lastNode = null;
                int lastIdx = -1;
                byte[] data;
                do {
                    if ((data = view.findNext(view.rootNode, mask, null, path, subtreeHint, 1)) != null) {
                        boolean atBoundary;
                        // Before the walk is inside, the first cursor met decides the order:
                        // startFirst is set when startPos comes first, and the walk then ends at
                        // the record holding the other cursor.
                        if (inside) {
                            if (atBoundary = isAt(startFirst ? this.endPos : this.startPos, path[0], subtreeHint[0])) {
                                foundEnd = true;
                            }
                        } else {
                            if (atBoundary = isAt(this.startPos, path[0], subtreeHint[0])) {
                                inside = true;
                                startFirst = true;
                            } else if (atBoundary = isAt(this.endPos, path[0], subtreeHint[0])) {
                                inside = true;
                            }
                            if (inside) {
                                if (target == null) {
                                    target = path[0];
                                }
                                // once inside the selection, also walk the structural codes
                                mask |= 0x40381006L;
                            }
                        }
                        if (inside) {
                            switch (data[0]) {
                                case 0:
                                case 32: {
                                    // Before each new text record, the previous target record goes
                                    // through addSegment as a possible break. This is skipped when
                                    // the target is code 21 and not the last child of its parent;
                                    // addSegment keeps only separator codes.
                                    if (target != path[0] && (target.data[0] != 21 || target.data[0] == 21
                                            && target.parent != null
                                            && target.parent.indexOfChild(target) == target.parent.childCount - 1)) {
                                        addSegment(target.data);
                                    }
                                    target = path[0];
                                    int length = LayoutNode.getStringLength(data, view);
                                    int chars;
                                    // Boundary records count only the part inside the selection.
                                    // The closing record counts columns 0 through col, and the
                                    // opening record counts the characters after col; with length
                                    // 10 and col 3, that is 4 and 6 characters.
                                    if (atBoundary) {
                                        if (foundEnd) {
                                            chars = columnOf(startFirst ? this.endPos : this.startPos) + 1;
                                        } else {
                                            chars = length - 1 - columnOf(startFirst ? this.startPos : this.endPos);
                                        }
                                    } else {
                                        chars = length;
                                    }
                                    this.segmentCount += chars;
                                    if (lastNode != null) {
                                        // a page the gateway laid out holds no space or line records:
                                        // a run on a later line is a line break of the copy, a gap before
                                        // a run on the same line a space
                                        int[] was = PageView.getPosition(lastNode, lastIdx);
                                        int[] now = PageView.getPosition(path[0], subtreeHint[0]);
                                        // A run whose top is at or below the previous run's bottom
                                        // adds a break. A run on the same line that starts past
                                        // the previous run's right edge, for example x 55 after x
                                        // 10 with width 40, adds a counted space, but only right
                                        // after a text record.
                                        if (now[1] >= was[1] + was[3]) {
                                            addSegment(new byte[]{2});
                                        } else if (now[0] > was[0] + was[2] && PageView.isTextCode(((byte[]) this.segments.lastElement())[0])) {
                                            this.segmentCount++;
                                            this.segments.addElement(new byte[]{30});
                                        }
                                    }
                                    lastNode = path[0];
                                    lastIdx = subtreeHint[0];
                                    this.segments.addElement(data);
                                    break;
                                }
                                // Container codes: the walk descends into the child node by
                                // replacing path[0] and resetting the index to -1, so findNext
                                // visits its contents next. Each container except code 21 adds a
                                // break.
                                case 1:
                                case 19:
                                case 20:
                                case 21:
                                    path[0] = (LayoutNode) path[0].children[subtreeHint[0]];
                                    subtreeHint[0] = -1;
                                    if (data[0] != 21) {
                                        addSegment(data);
                                    }
                                    break;
                                case 2:
                                case 12:
                                    addSegment(data);
                                    break;
                                // Other codes in the mask are kept in the list without adding to
                                // the count.
                                default:
                                    this.segments.addElement(data);
                                    break;
                            }
                        }
                        if (foundEnd) {
                            break;
                        }
                    }
                } while (data != null);
            }
            // Over the limit, the flag goes up and string 371 goes to navigateIfIdle; within it,
            // the tooltip is hidden.
            if (this.segmentCount > this.maxLength) {
                this.overLimit = true;
                BrowserScreen.getInstance().navigateIfIdle(Strings.getString(371));
            } else {
                this.overLimit = false;
                BrowserScreen.getInstance().hideTooltip();
            }
        }
        // The menu command appears only for a non-empty selection within the limit; cancel is
        // always offered here.
        setCommands(this.segmentCount != 0 && !this.overLimit ? this.menuCommand : null, this.cancelCommand);
    }

    /**
     * Appends a separator record (codes 1, 2, 12, 19, 20 or 21) and counts it as one character,
     * but never right after another separator; other codes are ignored. An empty list accepts the
     * first separator.
     */
    private void addSegment(byte[] bytes) {
        if (bytes[0] == 2 || bytes[0] == 1 || bytes[0] == 12 || bytes[0] == 20 ||
                bytes[0] == 19 || bytes[0] == 21) {
            boolean added = false;
            if (this.segments.size() == 0) {
                added = true;
            } else {
                byte[] lastSegment = (byte[]) this.segments.lastElement();
                if (bytes != lastSegment && lastSegment[0] != 2 && lastSegment[0] != 1 &&
                        lastSegment[0] != 12 && lastSegment[0] != 20 && lastSegment[0] != 19 &&
                        lastSegment[0] != 21) {
                    added = true;
                }
            }
            if (added) {
                this.segmentCount++;
                this.segments.addElement(bytes);
            }
        }
    }

    /**
     * Same-record test that ignores the column.
     */
    private static boolean isAt(Object[] pair, LayoutNode node, int nodeIdx) {
        return nodeOf(pair) == node && rowOf(pair) == nodeIdx;
    }

    /**
     * Identity comparison: true only when the cursor's record is this very array.
     */
    private static boolean isAtCode(Object[] pair, byte[] data) {
        return PageView.getNodeBytes(nodeOf(pair), rowOf(pair)) == data;
    }

    /**
     * Same node and row with the column ignored; unlike sameSpan, two unset pairs compare equal,
     * since both nodes are null.
     */
    private static boolean samePosition(Object[] pos1, Object[] pos2) {
        return nodeOf(pos1) == nodeOf(pos2) && rowOf(pos1) == rowOf(pos2);
    }

    /**
     * Unset means no node. Also true for a null array, because nodeOf returns null for it.
     */
    private static boolean isNull(Object[] pair) {
        return nodeOf(pair) == null;
    }

    /**
     * Puts startPos at the spot nearest (x, y) and reports whether one was found.
     */
    private boolean selectAt(PageView window, int x, int y) {
        Object[] pair;
        if (!isNull(pair = findNearest(window, x, y))) {
            copyPosition(this.startPos, pair);
            return true;
        }
        return false;
    }

    /**
     * Moves a dragged cursor to the spot nearest (x, y). While the selection is over maxLength,
     * only moves that shrink it are accepted; others send string 371 to navigateIfIdle and leave
     * the cursor. A drag that lands on the same spot inside a record taller than the view scrolls
     * instead. Exceptions are swallowed, leaving the cursor unmoved.
     */
    private void moveSelection(PageView window, Object[] pair, int x, int y, int fromY) {
        try {
            Object[] newPair;
            if ((newPair = findNearest(window, x, y)) == null) {
                return;
            }
            Object[] anchor = null;
            if (this.overLimit && (this.state == 2 || this.state == 3) &&
                    this.segments.size() != 0) {
                byte[] pairBytes = PageView.getNodeBytes(nodeOf(pair), rowOf(pair));
                byte[] firstSegment = (byte[]) this.segments.firstElement();
                byte[] lastSegment = (byte[]) this.segments.lastElement();
                // Within one record, the opposite cursor's column tells the side. When it is
                // before this cursor, a move later in reading order grows the selection and is
                // refused; otherwise a move earlier is refused.
                if (samePosition(pair, newPair)) {
                    if (pair == this.endPos) {
                        anchor = this.startPos;
                    } else if (pair == this.startPos) {
                        anchor = this.endPos;
                    }
                    if (columnOf(anchor) < columnOf(pair)) {
                        if (isAbove(window, pair, newPair)) {
                            BrowserScreen.getInstance().navigateIfIdle(Strings.getString(371));
                            return;
                        }
                    } else if (isAbove(window, newPair, pair)) {
                        BrowserScreen.getInstance().navigateIfIdle(Strings.getString(371));
                        return;
                    }
                } else {
                    // Across records, the cursor in the first record may not move earlier in
                    // reading order and the one in the last record may not move later; any other
                    // move clears overLimit.
                    if (pairBytes == firstSegment && isAbove(window, newPair, pair)) {
                        BrowserScreen.getInstance().navigateIfIdle(Strings.getString(371));
                        return;
                    }
                    if (pairBytes == lastSegment && isAbove(window, pair, newPair)) {
                        BrowserScreen.getInstance().navigateIfIdle(Strings.getString(371));
                        return;
                    }
                    this.overLimit = false;
                }
            }
            // A nearest spot without a node turns the drag into a plain scroll by y - fromY.
            if (isNull(newPair)) {
                window.scrollBy(0, y - fromY);
                this.redrawPending = false;
                return;
            }
            if (sameSpan(pair, newPair)) {
                // Inside a record at least as tall as the view, the drag scrolls an eighth of the
                // view in its direction, for example 40 px for a 320 px view.
                if (LayoutNode.getHeightSum(window, nodeOf(pair), rowOf(pair)) >= window.viewHeight) {
                    window.scrollBy(0, y - fromY < 0 ? -(window.viewHeight >>> 3) : window.viewHeight >>> 3);
                    return;
                }
            } else {
                ensureVisible(window, newPair);
                copyPosition(pair, newPair);
            }
        } catch (Exception _ex) {
        }
    }

    /**
     * Tests every cursor column of each selectable record that crosses a 3 px strip at y spanning
     * the page width. Returns the column whose cursor top-left is nearest (x, y) by squared
     * distance; a cursor at (10, 20) and a touch at (13, 24) give 25. Ties keep the earlier spot,
     * and the result is null when nothing crosses the strip.
     */
    private static Object[] findNearest(PageView window, int x, int y) {
        LayoutNode[] cur = new LayoutNode[]{window.rootNode};
        int[] stack = new int[]{-1};
        int[] rect = {0, y, window.pageWidth, 3};
        Object[] pos = null;
        Object[] best = null;
        int minDist = Integer.MAX_VALUE;
        byte[] data;
        do {
            if ((data = window.findNext(window.rootNode, -2533269673204999L, rect, cur, stack, 1)) != null) {
                if (pos == null) {
                    setPosition(best = newPair(), cur[0], stack[0], -1);
                    pos = newPair();
                }
                pos[0] = cur[0];
                setIndex(pos, stack[0]);
                int cursor = 0;
                if (PageView.isTextCode(data[0])) {
                    cursor = LayoutNode.getStringLength(data, window) - 1;
                }
                for (int idx = -1; idx <= cursor; idx++) {
                    setOffset(pos, idx);
                    int[] posRect;
                    int dist;
                    if ((dist = Math.abs(((posRect = computeRect(pos, window))[0] - x) * (posRect[0] - x)
                            + (posRect[1] - y) * (posRect[1] - y))) < minDist) {
                        minDist = dist;
                        copyPosition(best, pos);
                    }
                }
            }
        } while (data != null);
        return best;
    }

    /**
     * Handle hit box: a square 2 * glyphWidth + 1 wide, centred on the cursor x. The start
     * handle's box sits above the cursor line and the end handle's box around its bottom. With
     * glyph 16 and cursor {100, 50, 20}, the start box begins at x 83, y 25 and the end box at x
     * 83, y 61, each 33 px square.
     */
    private boolean hitTest(Object[] pair, PageView window, int x, int y) {
        int[] rect = computeRect(pair, window);
        if (pair == this.startPos) {
            return HitTest.contains(x, y, rect[0] - this.glyphWidth - 1, rect[1] - this.glyphHeight * 3 / 2 - 1,
                    (this.glyphWidth << 1) + 1, (this.glyphHeight << 1) + 1);
        }
        return HitTest.contains(x, y, rect[0] - this.glyphWidth - 1, rect[1] + rect[2] - this.glyphHeight / 2 - 1,
                (this.glyphWidth << 1) + 1, (this.glyphHeight << 1) + 1);
    }

    /**
     * First byte of the cursor's record, its code; rebuildSegments uses it as a bit number in its
     * mask.
     */
    private static int codeOf(Object[] pair) {
        return PageView.getNodeBytes(nodeOf(pair), rowOf(pair))[0];
    }

    /**
     * Repaint box {x, y, w, h} around a cursor and its image, centred on the cursor x and 2 px
     * wider than the image. With handle true, the box uses the glyph size and starts glyphHeight
     * above the line; with false, it uses the cell size and starts at the line top. For example,
     * glyph 16, cursor {100, 50, 20} and true give {92, 34, 18, 36}.
     */
    private int[] bounds(PageView window, Object[] pair, boolean handle) {
        int[] box = new int[4];
        int[] rect = computeRect(pair, window);
        box[0] = rect[0] - ((handle ? this.glyphWidth : this.cellWidth) >> 1);
        box[1] = rect[1] - (handle ? this.glyphHeight : (byte) 0);
        box[2] = handle ? (int) this.glyphWidth : (int) this.cellWidth;
        box[2] += 2;
        box[3] = rect[2] + (handle ? this.glyphHeight : this.cellHeight);
        return box;
    }

    /**
     * Acts only on a non-empty selection, handing a newly built action menu and the current page
     * to the window's buildContextMenu.
     */
    private void openContextMenu() {
        if (this.segments != null && this.segments.size() > 0 && this.segmentCount > 0) {
            this.owner.getActivePage().buildContextMenu(buildActionMenu(), this.owner.getActivePage().getCurrentPage(), -1, -1);
        }
    }

    public static InputCandidateBar instance() {
        return instance;
    }

    /**
     * Enters state 1 through the state machine, which places the first cursor, then sets
     * maxLength. Placing the cursor does not read the limit, so the order of these steps is
     * harmless.
     */
    public final void start() {
        dispatchKey(-1, 0, 0);
        BrowserScreen.getInstance();
        int limit = BrowserScreen.remainingCapacity();
        this.maxLength = Platform.hasLimitedMemory() ? Math.min(2048, limit) : limit;
    }

    /**
     * Cancels an active selection, stops auto-scroll and wakes a waiting run() loop, which then
     * sees state 0 and leaves.
     */
    public final void finish() {
        if (isActive()) {
            dispatchKey(-1, 0, 1);
        }
        this.redrawPending = false;
        if (waiting) {
            synchronized (this) {
                notify();
            }
        }
    }

    /**
     * Returns -1 when the pair or its int array is missing, the same value as an unset column.
     */
    private static int columnOf(Object[] pair) {
        if (pair != null && pair[1] != null) {
            return ((int[]) pair[1])[1];
        }
        return -1;
    }

    private static int rowOf(Object[] pair) {
        if (pair != null && pair[1] != null) {
            return ((int[]) pair[1])[0];
        }
        return -1;
    }

    private static LayoutNode nodeOf(Object[] pair) {
        if (pair == null) {
            return null;
        }
        return (LayoutNode) pair[0];
    }

    public final boolean isActive() {
        return this.state != 0;
    }

    /**
     * While a selection is active, this consumes every key and returns true. When
     * BrowserScreen.isModeSingle() is false, direction, menu and select keys go to the state
     * machine as presses. In single mode, or for soft keys, the key goes to the page through
     * dispatchToPage; any other key is dropped.
     */
    public final boolean onKeyEvent(BrowserWindow parent, int arg, int key) {
        if (parent != null && isActive()) {
            boolean touch;
            if (!(touch = BrowserScreen.isModeSingle()) && (MenuScreen.isDirectionKey(key)
                    || MenuScreen.isMenuKey(key) || key == -2035 || key == 8)) {
                dispatchKey(1, key, -1);
            } else if (touch || MenuScreen.isSoftKey(key)) {
                parent.dispatchToPage(key, arg, new int[]{0});
            }
            return true;
        }
        return false;
    }

    /**
     * A pointer down passes its own y as fromY, so the drag distance starts at zero.
     */
    public final void onPointerDown(int x, int y) {
        handlePointer(2, x, y, y);
    }

    /**
     * Returns false when the drag did not move a cursor; see processKey.
     */
    public final boolean onPointerDrag(int x, int y, int fromY) {
        return handlePointer(3, x, y, fromY);
    }

    /**
     * Clears the paused flag and both drag flags, and leaves the cursors and state as they are.
     */
    public final void reset() {
        this.paused = false;
        this.draggingStart = false;
        this.draggingEnd = false;
    }

    /**
     * Returns 0 when idle, so a stale count never shows.
     */
    private int selectionLength() {
        return !(isActive()) ? 0 : this.segmentCount;
    }

    /**
     * Same node, row and column; false when either array is null.
     */
    private static boolean sameSpan(Object[] pos1, Object[] pos2) {
        if (pos1 == null || pos2 == null) {
            return false;
        }
        if (nodeOf(pos1) == nodeOf(pos2) && rowOf(pos1) == rowOf(pos2) &&
                columnOf(pos1) == columnOf(pos2)) {
            return true;
        }
        return false;
    }

    public final void pause() {
        this.paused = true;
    }

    public final void resume() {
        this.paused = false;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Adds the screen areas to repaint, using the anchors (last painted spots) and the current
     * positions. In state 1 it adds the first cursor's handle box grown by 1 px on each side. In
     * states 2 and 3 it adds a full-width band covering the moving cursor's old and new boxes,
     * plus the fixed cursor's box.
     */
    public final void collectRects(Vector rects) {
        if (rects != null && isActive()) {
            PageView page = this.owner.getActivePage().getCurrentPage();
            switch (this.state) {
                case 1:
                    if (!isNull(this.startAnchor)) {
                        int[] startRect = bounds(page, this.startAnchor, true);
                        startRect[0]--;
                        startRect[1]--;
                        startRect[2] += 2;
                        startRect[3] += 2;
                        rects.addElement(startRect);
                        return;
                    }
                    break;
                case 2:
                case 3:
                    if (!isNull(this.endAnchor)) {
                        boolean movingStart = 3 == this.state;
                        int[] ownerBounds = bounds(page, movingStart ? this.startAnchor : this.endAnchor, movingStart);
                        int[] endBounds = bounds(page, movingStart ? this.startPos : this.endPos, movingStart);
                        int[] union = new int[4];
                        union[0] = 0;
                        union[1] = Math.min(ownerBounds[1], endBounds[1]);
                        union[2] = page.pageWidth;
                        // For example, an old box at y 100 with h 36 and a new box at y 140 with h
                        // 36 give a band from 100 to 176, height 76.
                        union[3] = Math.max(ownerBounds[1] + ownerBounds[3], endBounds[1] + endBounds[3]) - union[1];
                        rects.addElement(union);
                        rects.addElement(bounds(page, !movingStart ? this.startAnchor : this.endAnchor, !movingStart));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the soft commands onto the state machine: start acts as a select-key press, menu as a
     * select press followed by openContextMenu, and cancel as action 1 plus a wake-up for run().
     * Returns true for any item while a selection is active.
     */
    public final boolean handleCommand(MenuItem item) {
        if (isActive()) {
            if (this.startCommand == item) {
                dispatchKey(1, -2035, -1);
            } else if (this.menuCommand == item) {
                dispatchKey(1, -2035, -1);
                openContextMenu();
            } else if (this.cancelCommand == item) {
                dispatchKey(-1, 0, 1);
                if (waiting) {
                    synchronized (this) {
                        notify();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Identity lookup: true only if this exact record array is in the selection; another array
     * with equal bytes does not match. Any exception during the scan gives false.
     */
    public final boolean containsSegment(byte[] data) {
        int size;
        if (isActive() && this.segments != null && (size = this.segments.size()) != 0) {
            try {
                for (int i = 0; i < size; i++) {
                    if (data == this.segments.elementAt(i)) {
                        return true;
                    }
                }
            } catch (Exception _ex) {
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Builds the action menu anew on each call: three entries, each a string id paired with a code
     * (94, 5, 63).
     */
    private static CommandMenu buildActionMenu() {
        CommandMenu menu = new CommandMenu();
        menu.add(Strings.getString(286), 94);
        menu.add(Strings.getString(268), 5);
        menu.add(Strings.getString(305), 63);
        return menu;
    }

    /**
     * Draws both cursors as 2 px bars kept at least 2 px inside the page's right edge. It first
     * copies the positions into the anchors, so the anchors record what was drawn. Returns true
     * whenever a selection is active.
     */
    public final boolean paintSelection(Graphics2 g, PageView page) {
        if (!isActive()) {
            return false;
        }
        int cursorColor = SettingsStore.isSimpleMode() ? 1477317 : 40167;
        copyPosition(this.startAnchor, this.startPos);
        copyPosition(this.endAnchor, this.endPos);
        int[] rect = computeRect(this.startAnchor, page);
        g.save();
        g.setColor(cursorColor);
        if (rect != null) {
            int left = Math.min(rect[0], page.pageWidth - 2);
            g.fillRect(left, rect[1], 2, rect[2]);
            Image dot;
            if ((dot = Strings.loadImage(53)) != null) {
                // BOTTOM | HCENTER puts the image's bottom centre at the top of the start bar, so
                // it sits above; the end image uses TOP and hangs below its bar.
                g.drawImage(dot, left + 1, rect[1], Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        int[] endRect;
        if ((endRect = computeRect(this.endAnchor, page)) != null) {
            int left = Math.min(endRect[0], page.pageWidth - 2);
            g.fillRect(left, endRect[1], 2, endRect[2]);
            Image dot;
            if ((dot = Strings.loadImage(53)) != null) {
                g.drawImage(dot, left + 1, endRect[1] + endRect[2], Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.restore();
        return true;
    }

    /**
     * Returns {from, to}, the part of a text record inside the selection; the list must not be
     * empty. Within one record, columns 2 and 6 give {3, 7}. The first record gives {col + 1,
     * length}, or {length, length} when col lies past the end; the last gives {0, col + 1}; others
     * give the whole record.
     */
    public final int[] rangeOf(byte[] data) {
        PageView page = this.owner.getActivePage().getCurrentPage();
        int startCol = columnOf(this.startPos);
        int endCol = columnOf(this.endPos);
        byte[] first = (byte[]) this.segments.elementAt(0);
        byte[] last = (byte[]) this.segments
                .elementAt(this.segments.size() - 1);
        if (samePosition(this.startPos, this.endPos)) {
            return startCol >= endCol ? new int[]{endCol + 1, startCol + 1}
                    : new int[]{startCol + 1, endCol + 1};
        }
        if (data == first) {
            int col = columnOf(isAtCode(this.startPos, data) ? this.startPos : this.endPos);
            int length = LayoutNode.getStringLength(data, page);
            if (col + 1 > length) {
                return new int[]{length, length};
            }
            return new int[]{col + 1, length};
        }
        if (data == last) {
            int col = columnOf(isAtCode(this.startPos, data) ? this.startPos : this.endPos);
            return new int[]{0, col + 1};
        }
        return new int[]{0, LayoutNode.getStringLength(data, page)};
    }

    /**
     * Builds the selected text and then ends the selection through finish() in every case. Returns
     * null when idle, when both cursors are on the same spot, or when the list is empty.
     */
    public final String takeSelectedText() {
        String text;
        if (!isActive()) {
            text = null;
        } else {
            this.addedSpaceCount = 0;
            PageView page = this.owner.getActivePage().getCurrentPage();
            String result = null;
            StringBuffer buf = new StringBuffer();
            if (!sameSpan(this.startPos, this.endPos)) {
                if (samePosition(this.startPos, this.endPos)) {
                    byte[] data = PageView.getNodeBytes(nodeOf(this.startPos), rowOf(this.startPos));
                    // Within one record the text runs from the character after the earlier cursor
                    // through the later one: columns 2 and 6 give characters 3 to 6. The max keeps
                    // the substring end from falling below its start.
                    int start = Math.min(columnOf(this.startPos), columnOf(this.endPos)) + 1;
                    int end = Math.max(columnOf(this.startPos), columnOf(this.endPos));
                    buf.append(LayoutNode.getStringAttr(data, page).substring(start, Math.max(end + 1, start)));
                    result = buf.toString();
                } else if (this.segments != null && this.segments.size() > 0) {
                    for (int i = 0; i < this.segments.size(); i++) {
                        byte[] data;
                        // Code 30 records become spaces, counted in addedSpaceCount, and separator
                        // codes become newlines. Text records give the part inside the selection:
                        // after the cursor in the first record, up to the cursor in the last, and
                        // whole in between. Other codes add nothing, and the result is trimmed.
                        if ((data = (byte[]) this.segments.elementAt(i))[0] == 30) {
                            buf.append(' ');
                            this.addedSpaceCount++;
                        } else if (data[0] != 2 && data[0] != 1 && data[0] != 12 && data[0] != 20
                                && data[0] != 19 && data[0] != 21) {
                            if (PageView.isTextCode(data[0])) {
                                String stringAttr = LayoutNode.getStringAttr(data, page);
                                int start;
                                int end;
                                if (i == 0) {
                                    start = columnOf(isAtCode(this.startPos, data) ? this.startPos : this.endPos) + 1;
                                    end = stringAttr.length() - 1;
                                } else if (i == this.segments.size() - 1) {
                                    start = 0;
                                    end = columnOf(isAtCode(this.startPos, data) ? this.startPos : this.endPos);
                                } else {
                                    start = 0;
                                    end = stringAttr.length() - 1;
                                }
                                buf.append(stringAttr.substring(start, Math.max(end + 1, start)));
                            }
                        } else {
                            buf.append('\n');
                        }
                    }
                    result = buf.toString().trim();
                }
            }
            text = result;
        }
        finish();
        return text;
    }

    /**
     * Allowed only when the window is not in its active state, the page is not busy and allows
     * selection, and at least one record matches the selectable-code mask.
     */
    public final boolean canSelect() {
        BrowserWindow window = this.owner.getActivePage();
        PageView page = window.getCurrentPage();
        if (!window.isStateActive() && !page.isBusy() && page.canSelect()) {
            LayoutNode[] path = new LayoutNode[]{page.rootNode};
            int[] index = new int[]{-1};
            if (page.findNext(page.rootNode, -2533269673204999L, null, path, index, 1) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the four characters shown around a cursor and the range to highlight. chars[0..3]
     * hold the characters at col-1, col, col+1 and col+2, so the cursor falls between chars[1] and
     * chars[2]. Slots off the cursor's line stay '\0' and are not drawn. limits holds the first
     * and last highlighted index, and {-1, -1} highlights nothing. A non-text record gives empty
     * slots.
     */
    private Object[] buildPreview(PageView window, Object[] pair) {
        char[] chars = new char[4];
        int[] limits = new int[2];
        byte[] data = PageView.getNodeBytes(nodeOf(pair), rowOf(pair));
        int charOff = columnOf(pair);
        if (PageView.isTextCode(data[0])) {
            byte[] firstSegment = (byte[]) this.segments.firstElement();
            byte[] lastSegment = (byte[]) this.segments.lastElement();
            char[] src = LayoutNode.getStringAttr(data, window).toCharArray();
            int count = src.length > 2 ? 2 : src.length;
            int selected = selectionLength();
            boolean itemHandled = false;
            // Cursor before the first character: up to two leading characters go to the right
            // half, into chars[2] and chars[3].
            if (charOff == -1) {
                System.arraycopy(src, 0, chars, 2, count);
                if (firstSegment == data) {
                    limits[0] = 2;
                    limits[1] = chars.length - 1;
                } else if (lastSegment == data) {
                    limits[0] = -1;
                    limits[1] = -1;
                }
            } else if (charOff == src.length - 1) {
                // Cursor after the last character: the last one or two characters go to the left
                // half, ending at chars[1].
                System.arraycopy(src, src.length - count, chars, 2 - count, count);
                if (firstSegment == data) {
                    limits[0] = -1;
                    limits[1] = -1;
                } else if (lastSegment == data) {
                    limits[0] = 2 - count;
                    limits[1] = 1;
                }
            } else {
                short lineStart = 0;
                int lineEnd = 0;
                if (data[0] == 32) {
                    // wrapped text: limit the preview to the line holding the offset
                    short prevEnd = 0;
                    short[] lineEnds = LayoutNode.getShortArrayAttr(window, data);
                    for (int k = 0; k < lineEnds.length; k++) {
                        short stop = lineEnds[k];
                        if (charOff >= prevEnd && charOff < stop) {
                            lineStart = prevEnd;
                            lineEnd = stop - 1;
                            break;
                        }
                        prevEnd = stop;
                    }
                } else {
                    lineStart = 0;
                    lineEnd = src.length - 1;
                }
                // For example, text abcdef with col 2 on a single line gives b, c, d, e.
                for (int i = -1; i <= 2; i++) {
                    int idx;
                    if ((idx = charOff + i) >= lineStart && idx <= lineEnd) {
                        chars[i + 1] = src[idx];
                    } else {
                        chars[i + 1] = '\0';
                    }
                }
                int firstIdx = columnOf(this.startPos);
                int endIdx = columnOf(this.endPos);
                // When both cursors are on this line of this record, the later cursor highlights
                // the left half and the earlier one the right half. With one character selected,
                // only the character beside the cursor is highlighted.
                if (samePosition(this.startPos, this.endPos) && (firstIdx >= lineStart && firstIdx <= lineEnd)
                        && (endIdx >= lineStart && endIdx <= lineEnd)) {
                    if (pair == (firstIdx > endIdx ? this.startPos : this.endPos)) {
                        limits[0] = selected < 2 ? selected : 0;
                        limits[1] = count - 1;
                    } else {
                        limits[0] = 2;
                        limits[1] = selected < 2 ? 2 : 3;
                    }
                    itemHandled = true;
                } else if (firstSegment == data) {
                    limits[0] = count;
                    limits[1] = count + 1;
                } else if (lastSegment == data) {
                    limits[0] = 0;
                    limits[1] = count - 1;
                }
            }
            // Both cursors on the same spot override everything with no highlight.
            if (sameSpan(this.startPos, this.endPos)) {
                limits[0] = -1;
                limits[1] = -1;
            } else if (samePosition(this.startPos, this.endPos) && !itemHandled) {
                // Same record with the other cursor on another line: the later cursor highlights
                // its left half and the earlier cursor its right half. With fewer than two
                // characters selected, only the slot beside the cursor is highlighted.
                if (pair == (columnOf(this.startPos) > columnOf(this.endPos) ? this.startPos : this.endPos)) {
                    if (selected < 2) {
                        limits[0] = count - 1;
                        limits[1] = count - 1;
                    } else {
                        limits[0] = 0;
                        limits[1] = count - 1;
                    }
                } else if (selected < 2) {
                    limits[0] = count;
                    limits[1] = count;
                } else {
                    limits[0] = count;
                    limits[1] = count + 1;
                }
            }
        }
        return new Object[]{chars, limits};
    }

    /**
     * While a cursor moves (states 2 and 3), draws a box of the four preview characters around it
     * with a cursor bar at the centre and the highlighted slots coloured, plus the selection
     * length near the right edge. It undoes the graphics origin, clips to (0, top, width, height),
     * and restores the origin afterwards. Returns false only when idle.
     */
    public final boolean paintPreview(Graphics2 g, PageView window, int top, int width, int height) {
        if (!isActive()) {
            return false;
        }
        if (this.state == 2 || this.state == 3) {
            if (this.segments.size() == 0) {
                return true;
            }
            Object[] result = this.state == 2
                    ? buildPreview(window, this.endPos)
                    : buildPreview(window, this.startPos);
            int[] limits = (int[]) result[1];
            char[] chars = (char[]) result[0];
            int textColor = SettingsStore.themeColors[141];
            int barColor = BrowserScreen.backgroundColor;
            int cursorColor;
            int highlightTextColor;
            int highlightColor;
            if (SettingsStore.isSimpleMode()) {
                cursorColor = 1477317;
                highlightTextColor = 1797306;
                highlightColor = 405590;
            } else {
                cursorColor = 1392344;
                highlightTextColor = 674484;
                highlightColor = 11388159;
            }
            int savedX = g.originX;
            int savedY = g.originY;
            g.translate(-savedX, -savedY);
            g.resetClip();
            g.setClip(0, top, width, height);
            int charWidth = ByteUtil.fontWidth(BrowserScreen.fontId);
            int lineHeight = ByteUtil.fontHeight(BrowserScreen.fontId);
            int x = charWidth + 4;
            int y = height - lineHeight >> 1;
            // The box is four character widths plus 4 px wide, and center is its middle, where the
            // cursor bar goes.
            int boxWidth = (charWidth << 2) + 4;
            g.setColor(barColor);
            g.drawRect(x, y - 1, boxWidth + 2, lineHeight + 2);
            g.fillRect(x + 1, y, boxWidth + 1, lineHeight);
            int center = x + (boxWidth >> 1);
            g.setColor(cursorColor);
            g.fillRect(center, y, 2, lineHeight);
            int half = chars.length >> 1;
            g.setFont(BrowserScreen.fontId);
            // Slots positioned with ByteUtil.textAdvance: the left pair ends 1 px left of the
            // cursor bar, with chars[1] placed after chars[0]. The right pair starts 3 px right of
            // the bar at center + 3, with chars[3] placed after chars[2].
            for (int i = 0; i < chars.length; i++) {
                if (i < half) {
                    x = center - ByteUtil.textAdvance(BrowserScreen.fontId, chars, 0, half) - 1
                            + ByteUtil.textAdvance(BrowserScreen.fontId, chars, 0, i % 2);
                } else {
                    if (i == half) {
                        x = center + 3;
                    }
                    x += ByteUtil.textAdvance(BrowserScreen.fontId, chars, 2, i % 2);
                }
                if (i >= limits[0] && i <= limits[1] && chars[i] != '\0') {
                    int charAdvance = ByteUtil.charAdvance(BrowserScreen.fontId, chars[i]);
                    g.setColor(highlightColor);
                    g.fillRect(x, y, charAdvance, lineHeight);
                    g.setColor(highlightTextColor);
                    g.drawChar(chars[i], x, y);
                } else if (chars[i] != '\0') {
                    int charAdvance = ByteUtil.charAdvance(BrowserScreen.fontId, chars[i]);
                    g.setColor(barColor);
                    g.fillRect(x, y, charAdvance, lineHeight);
                    g.setColor(textColor);
                    g.drawChar(chars[i], x, y);
                }
            }
            // The count area is four '8' widths plus 10 px wide, and it ends two character widths
            // before the screen's right edge.
            int right = BrowserScreen.screenWidth - (charWidth << 1);
            int countWidth = (ByteUtil.charAdvance(BrowserScreen.fontId, '8') << 2) + 10;
            int countX = right - countWidth;
            g.setColor(SettingsStore.themeColors[4]);
            g.drawText(String.valueOf(selectionLength()), countX - 1, 0, countWidth, height, 2, 2);
            g.endDraw();
            g.translate(savedX, savedY);
        }
        return true;
    }

    /**
     * True when the last touch lies in the bottom edge zone, a full-width band scrollMargin high
     * at the screen bottom.
     */
    private static boolean canScrollDown() {
        return HitTest.contains(lastTouchX, lastTouchY, 0,
                BrowserScreen.screenHeight - scrollMargin,
                BrowserScreen.screenWidth, scrollMargin);
    }

    private static boolean canScrollUp() {
        return HitTest.contains(lastTouchX, lastTouchY, 0, 0, BrowserScreen.screenWidth,
                scrollMargin);
    }

    /**
     * Auto-scroll loop that runs while a selection is active and within its limit. With nothing
     * pending it waits on this object. Otherwise it moves savedPair scrollPad toward the edge zone
     * the last touch is in, recounts and repaints. Each round ends with a 150 ms pause, and the
     * loop exits once state is 0 or overLimit is set.
     */
    public final void run() {
        // The page is read once, so this loop keeps working on the page that was current when it
        // began.
        PageView window = this.owner.getActivePage().getCurrentPage();
        while (!overLimit && this.state != 0) {
            if (!redrawPending) {
                try {
                    waiting = true;
                    redrawPending = false;
                    synchronized (this) {
                        wait();
                    }
                } catch (Exception _ex) {
                }
            } else if (canScrollUp()) {
                // The target is scrollPad above the pointer, and pointerY then moves with it, so
                // the next round steps another scrollPad.
                moveSelection(window, savedPair, pointerX, pointerY - scrollPad, pointerY);
                rebuildSegments(window);
                pointerY -= scrollPad;
                owner.repaint();
            } else if (canScrollDown()) {
                moveSelection(window, savedPair, pointerX, pointerY + scrollPad, pointerY);
                rebuildSegments(window);
                pointerY += scrollPad;
                owner.repaint();
            }
            ByteUtil.sleep(150L);
        }
    }

    /**
     * Stops further auto-scroll rounds; run() waits again on its next round.
     */
    public final void clearRedraw() {
        redrawPending = false;
    }

    /**
     * Drag handler for one cursor. When the touch is outside both edge zones, or pointerY lies
     * outside the band from scrollMargin to pageHeight - scrollMargin, the cursor moves at once
     * and the records are recounted. Otherwise run() takes over: redrawPending and savedPair are
     * set, and a BlinkThread is started when none is alive, or a waiting one is notified.
     */
    private void scrollTo(Object[] pair, PageView window, int x, int y, int fromY) {
        if (this.pointerY <= window.pageHeight - scrollMargin && this.pointerY >= scrollMargin) {
            if (!canScrollDown() && !canScrollUp()) {
                this.redrawPending = false;
                this.moveSelection(window, pair, x, y, fromY);
                this.rebuildSegments(window);
            } else {
                // pointer is in an edge zone: let the worker thread keep scrolling
                this.redrawPending = true;
                this.savedPair = pair;
                if (this.worker == null || !this.worker.isAlive()) {
                    this.worker = new BlinkThread(19, null);
                    this.waiting = false;
                    this.worker.start();
                    return;
                }
                if (this.waiting) {
                    synchronized (this) {
                        this.notify();
                    }
                    return;
                }
            }
            return;
        }
        this.redrawPending = false;
        this.moveSelection(window, pair, x, y, fromY);
        this.rebuildSegments(window);
    }

    /**
     * Spaces inserted by the last takeSelectedText call; the count is reset at the start of each
     * call.
     */
    public final int addedSpaces() {
        return this.addedSpaceCount;
    }
}
