/*
 * Computes and paints the layout of a page's element tree. Each node keeps its children, either
 * raw element bytes or nested nodes, in an array that runs parallel to four geometry arrays. A
 * node's own box is therefore stored in its parent, and the root's size in doc.rootWidth and
 * rootHeight. layout flows children into lines by queuing them in doc.items and flushing each line
 * through placeItems. It hands table nodes to layoutRows, which sizes columns from buildGroups and
 * measureContent. paint then reads the same arrays and dispatches on each element's type byte,
 * reading element fields with readOffset and findAttr and style values through doc.styles.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the layout state of one container element. The children array and the geometry arrays are
 * indexed together, and every geometry method takes a child's index, which other nodes find by
 * identity with indexOfChild. A split text child (type 32) uses its four geometry slots as indices
 * into doc.shortArrays and doc.intArrays, so readers such as getWidthAt, getHeightSum, isFixedSize
 * and paint check for type 32 before treating the slots as coordinates.
 */
public final class LayoutNode {
    /**
     * Each slot holds either a byte[] element (a leaf item) or a nested LayoutNode. Only the first
     * childCount slots are read, and PageView.getItemBytes supplies the element bytes for either
     * form.
     */
    public Object[] children = null;
    /**
     * Number of used slots in children and in the four geometry arrays; every loop in this class
     * stops at it.
     */
    public short childCount = 0;

    /**
     * Entry i describes child i: x and width are shorts, y and height are ints. After
     * applyContentAt splits a text child, its four entries become indices into the pooled arrays
     * of PageView.
     */
    public short[] xPositions;
    public int[] yPositions;
    public short[] widths;
    public int[] heights;

    /**
     * Null only for the root. setBounds, setHeadPosition and the getParent helpers fall back to
     * the root fields of PageView in that case, and moveTo does nothing.
     */
    public LayoutNode parent = null;

    /**
     * This node's own element bytes. data[0] is the element type that layout, layoutRows and paint
     * switch on, and attribute 0 is the style index that lookupAttr reads.
     */
    public byte[] data = null;

    /**
     * The lowest child index that still needs layout. 32767 means the node is up to date and
     * layout returns at once. -32768 makes the next pass visit no children and only recompute the
     * node's size.
     */
    public short layoutLimit = 32767;

    /**
     * Starts with room for 16 children. The position and size arrays are filled with 4095 and
     * 1048575, the values that hasNoSize, isFixedSize and paint treat as not yet placed.
     */
    public LayoutNode() {
        this.children = new Object[16];
        this.xPositions = new short[16];
        ArrayFiller.fill(xPositions, (short)4095);
        this.yPositions = new int[16];
        ArrayFiller.fill(yPositions, 1048575);
        this.widths = new short[16];
        ArrayFiller.fill(widths, (short)4095);
        this.heights = new int[16];
        ArrayFiller.fill(heights, 1048575);
    }

    /* Lowers the first child index to re-layout, up to the root. */
    public final void propagateLimit(int idx) {
        LayoutNode current = this;
        int currentIdx = idx;
        do {
            // The limit only ever goes down, so an earlier, smaller pending index is kept.
            // Example: a limit of 5 marked at 3 becomes 3, while a limit of 2 marked at 3 stays 2.
            if (currentIdx < current.layoutLimit) {
                current.layoutLimit = (short)currentIdx;
            }
            if (current.parent == null) {
                return;
            }
            // Going up, the index becomes this node's position in its parent, so each ancestor is
            // marked from the child that contains the change.
            LayoutNode next = current.parent;
            currentIdx = current.parent.indexOfChild(current);
            current = next;
        } while (true);
    }

    /**
     * Sets layoutLimit to 0 on this node (when it is positive) and on every nested node below it,
     * so the next layout pass reaches the whole subtree. byte[] children carry no limit and are
     * passed over.
     */
    public final void clearLimits(Object element) {
        if (layoutLimit > 0) {
            layoutLimit = 0;
        }
        for (int i = 0; i < childCount; i++) {
            if (children[i] instanceof LayoutNode) {
                ((LayoutNode) children[i]).layoutLimit = 0;
                ((LayoutNode) children[i]).clearLimits(element);
            }
        }
    }

    /**
     * Marks the path up to the root first and then the whole subtree, so that a layout started
     * from the root recomputes every node.
     */
    public final void reset() {
        propagateLimit(0);
        clearLimits(null);
    }

    /**
     * Compares by reference from the last child down, so it returns the highest matching index, or
     * -1. setBounds, moveTo, setHeadPosition and the getParent helpers each pay for one linear
     * scan of the parent through this method.
     */
    public final int indexOfChild(Object child) {
        for (int idx = childCount - 1; idx >= 0; idx--) {
            if (children[idx] == child) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Lays out the children within totalWidth and stores this node's width and height in its
     * parent or in the root fields. Flags bit 1 skips the explicit width and takes part in the
     * shrink-to-content test. Bit 2 is added when the width comes from measureContent, and it
     * stops applyContent from resizing leaf children. Any exception ends the pass silently,
     * keeping whatever was stored up to that point.
     */
    public final void layout(int totalWidth, int flags, PageView doc) {
        try {
            // The node is already up to date. Only a node that has no children and no position is
            // given a zero box.
            if (layoutLimit == 32767) {
                if (childCount <= 0 && hasNoSize()) {
                    setBounds(doc, 0, 0, 0, 0);
                }
                return;
            }
            // Elements of type 33 are never laid out here, and their limit is left unchanged.
            if (data[0] == 33) {
                return;
            }
            // The limit is cleared before the work starts. A propagateLimit call made during this
            // pass (see the draw-type check further down) then marks the node again for a later
            // pass instead of being overwritten.
            short savedLimit = layoutLimit;
            layoutLimit = 32767;

            int attrIdx = lookupAttr(data);
            int childFlags = flags;
            int explicitSize = 0;
            // hSpacing is the node's outer horizontal space and hPadding its inner one. Both are
            // resolved against totalWidth, so relative lengths refer to the width offered by the
            // parent.
            int hSpacing = getLeftSpacing(data, doc, totalWidth) + getRightSpacing(data, doc, totalWidth);
            int hPadding = getLeftPadding(data, doc, totalWidth) + getRightPadding(data, doc, totalWidth);
            if (attrIdx != -1 && !Flags.isSet(childFlags, 1)) {
                explicitSize = getValue(42, attrIdx, doc, totalWidth);
            }
            int display = getAlignment(this, doc);
            int preferredWidth;
            // Because && binds tighter than ||, the 50 case needs flags bit 1 to be clear, while
            // 41 and 37 always take this branch. Such nodes shrink to the preferred width of their
            // content.
            if (!Flags.isSet(childFlags, 1) && display == 50 || display == 41 || display == 37) {
                preferredWidth = measureContent(doc, totalWidth, true, false)[0];
                childFlags |= 2;
            } else if (explicitSize > 0) {
                preferredWidth = explicitSize + hPadding;
            } else {
                preferredWidth = totalWidth - hSpacing;
            }
            // The result is clamped to 0..totalWidth - hSpacing. Example: totalWidth 200 and
            // hSpacing 10 with no explicit size give preferredWidth 190 and nodeWidth 190. An
            // explicit 300 plus padding would also end at 190.
            int nodeWidth = Math.max(0, Math.min(totalWidth - hSpacing, preferredWidth));
            // The width is stored early while the old height is kept. Children and placeItems that
            // read this node's width during the pass therefore already see the new value.
            setHeadPosition(doc, nodeWidth, getParentHeight(this, doc));

            // Layout always restarts from child 0, unless the saved limit was -32768. In that case
            // no child is visited and only the final size is recomputed.
            int firstChild = savedLimit == -32768 ? 32767 : 0;
            int lineHeight = 0;
            if (attrIdx != -1) {
                lineHeight = getValue(12, attrIdx, doc, 0);
            }
            // Without a positive line-height property, the line is 1.2 times the font height,
            // rounded up. A 15 pixel font gives (180 + 9) / 10 = 18, and a 16 pixel font gives 20.
            if (lineHeight <= 0) {
                lineHeight = (ByteUtil.fontHeight(resolveFont(doc, attrIdx)) * 12 + 9) / 10;
            }

            // Text flow state. chars and segStart hold the text child being broken and its next
            // unplaced character. remaining is the width left on the current line. firstItem marks
            // where this node's entries begin in the shared doc.items list, so entries queued
            // earlier by an enclosing node are never flushed here.
            int segStart = -1;
            int cursorY = 0 + getTopMargin(data, doc);
            int leftPadding = getLeftPadding(data, doc, totalWidth);
            int rightPadding = getRightPadding(data, doc, totalWidth);
            int leftEdge = leftPadding;
            int contentWidth = nodeWidth - leftPadding - rightPadding;
            char[] chars = null;
            int font = 0;
            int firstItem = doc.items.size();
            int remaining = contentWidth;
            int idx = firstChild;

            // idx advances only once a child is fully handled. A text child that is being split
            // stays at the same idx over several iterations, one line piece at a time.
            while (idx < childCount) {
                byte[] bytes;
                // Invisible element types are passed over without touching their stored geometry.
                if (!PageView.isVisibleType((bytes = PageView.getItemBytes(this, idx))[0])) {
                    idx++;
                    continue;
                }

                int childAttr = lookupAttr(bytes);
                int childAlign;
                // Inline children (37, 41 and 50) take their own horizontal spacing out of the
                // width left on the current line.
                if ((childAlign = getAlignment(children[idx], doc)) == 37 || childAlign == 41 || childAlign == 50) {
                    remaining = remaining - getLeftSpacing(bytes, doc, contentWidth) - getRightSpacing(bytes, doc, contentWidth);
                }

                // Leaf children get their size from applyContent, except when bit 2 is set because
                // this node is being sized from its content.
                if (children[idx] instanceof byte[] && !Flags.isSet(childFlags, 2)) {
                    applyContent(bytes, idx, contentWidth, doc);
                }

                switch (bytes[0]) {
                    case 0:
                    case 32: {
                        int[] result = new int[4];
                        // On the first visit to this text child, its characters and font are
                        // loaded. Later visits continue from segStart.
                        if (chars == null) {
                            chars = getStringAttr(bytes, doc).toCharArray();
                            segStart = 0;
                            font = resolveFont(doc, childAttr);
                        }
                        int leftMargin = getLeftPadding(bytes, doc, contentWidth);
                        int rightMargin = getRightPadding(bytes, doc, contentWidth);
                        // If not even the first character fits between the margins, the line width
                        // widens, for the rest of this pass, to the full width offered to this
                        // node minus its padding.
                        if (contentWidth - leftMargin - rightMargin < ByteUtil.charWidth(font, chars[0])) {
                            remaining = contentWidth = totalWidth - leftPadding - rightPadding;
                        }
                        // When nothing usable is left on the line, the pending items are placed
                        // and a new line begins.
                        if (remaining <= leftMargin + rightMargin) {
                            cursorY = placeItems(doc, cursorY, leftEdge, contentWidth, lineHeight, remaining, firstItem);
                            remaining = contentWidth;
                        }
                        // cursor[2] is set to the line width before breakLine runs. Afterwards the
                        // code takes cursor[2] as the width of the piece that was cut and adds the
                        // margins to it.
                        doc.cursor[2] = contentWidth;
                        int endIdx;
                        // A result beyond segStart is a new piece. A result of -1 drops the child.
                        // Any other result means nothing fit on this line.
                        if ((endIdx = ByteUtil.breakLine(chars, segStart, remaining - leftMargin - rightMargin, font, doc.cursor)) > segStart) {
                            segStart = endIdx;
                            doc.cursor[2] += leftMargin + rightMargin;
                            result[2] = doc.cursor[2];
                            result[3] = ColorUtil.fontHeight(font);
                            // Each piece is kept in doc.segments as {box, end index}. The same box
                            // array is also queued in doc.items, so the position that placeItems
                            // writes into it shows up in the segment too.
                            doc.segments.addElement(new Object[] { result, new Integer(segStart) });
                            // More text follows, so this piece is queued with its segment index,
                            // the line is closed, and the loop runs again on the same child.
                            if (segStart < chars.length) {
                                doc.items.addElement(new Object[] { bytes, ((Object[])doc.segments.lastElement())[0], new Integer(idx), new Integer(doc.segments.size() - 1) });
                                cursorY = placeItems(doc, cursorY, leftEdge, contentWidth, lineHeight, remaining - doc.cursor[2], firstItem);
                                remaining = contentWidth;
                                continue;
                            }
                            // For the last piece, applyContentAt turns the collected segments into
                            // the child's stored geometry. Only a child that spans several lines
                            // keeps a segment index in its item, which placeItems uses to copy the
                            // final position into the pooled arrays.
                            if (applyContentAt(doc, idx, bytes)) {
                                doc.items.addElement(new Object[] { bytes, result, new Integer(idx), new Integer(doc.segments.size() - 1) });
                            } else {
                                doc.items.addElement(new Object[] { bytes, result, new Integer(idx) });
                            }
                            chars = null;
                            idx++;
                            doc.segments.removeAllElements();
                            // The rest of the line after the last piece stays open for the next
                            // child.
                            remaining -= doc.cursor[2];
                            continue;
                        }
                        if (endIdx == -1) {
                            chars = null;
                            doc.segments.removeAllElements();
                            idx++;
                            continue;
                        }
                        // Nothing fit on this line. With remaining at 0, the next pass normally
                        // places the pending line first and then retries the same child on a fresh
                        // line.
                        remaining = 0;
                        continue;
                    }
                    // Type 2 closes the current line and starts a new one. It is not queued as an
                    // item.
                    case 2:
                        cursorY = placeItems(doc, cursorY, leftEdge, contentWidth, lineHeight, remaining, firstItem);
                        remaining = contentWidth;
                        idx++;
                        continue;
                    default: {
                        // Type 25 elements whose toggle is set are passed over entirely, as they
                        // are in measureContent and paint.
                        if (bytes[0] == 25 && isFlagged(bytes)) {
                            idx++;
                            continue;
                        }
                        if (children[idx] instanceof LayoutNode) {
                            // A child with alignment 38, the default for nodes, always begins on a
                            // new line and is stacked vertically below.
                            if (childAlign == 38) {
                                cursorY = placeItems(doc, cursorY, leftEdge, contentWidth, lineHeight, remaining, firstItem);
                                remaining = contentWidth;
                            }
                            // Type 19 nodes try table layout when flags bit 1 is set. If
                            // layoutRows returns false, or in any other case, the normal layout
                            // runs instead.
                            if (bytes[0] != 19 || !Flags.isSet(childFlags, 1)
                                    || !((LayoutNode) children[idx]).layoutRows(contentWidth, childFlags, doc)) {
                                ((LayoutNode) children[idx]).layout(contentWidth, childFlags, doc);
                            }
                        }
                        if (childAlign == 38) {
                            // Top spacing is added only when the previous sibling is not a node.
                            // Between two nodes, the gap is the larger of this bottom spacing and
                            // the next node's top spacing (see below), so the two collapse into
                            // one.
                            if (idx == 0 || !(children[idx - 1] instanceof LayoutNode)) {
                                cursorY += getTopSpacing(bytes, doc);
                            }
                            int alignAdj = -1;
                            int childStyle;
                            if ((childStyle = lookupAttr(bytes)) != -1) {
                                int unit = doc.styles.getUnit(childStyle, 25);
                                int val = doc.styles.getInt(childStyle, 25);
                                // Unit 16 with value 1 gives half of the free width. Example:
                                // contentWidth 200 and child width 120 give an offset of 40. Any
                                // other value is used as a length.
                                if (unit == 16 && val == 1) {
                                    alignAdj = contentWidth - widths[idx] >> 1;
                                } else {
                                    alignAdj = getValue(25, childStyle, doc, contentWidth);
                                }
                            }
                            // An alignAdj of -1 means no offset, so the child sits at the left
                            // edge of the content.
                            setLocation(idx, alignAdj == -1 ? leftEdge : leftEdge + alignAdj, cursorY);
                            int vEnd = cursorY + heights[idx];
                            int gap = getBottomSpacing(bytes, doc);
                            if (idx + 1 < childCount && children[idx + 1] instanceof LayoutNode) {
                                gap = Math.max(gap, getTopSpacing(((LayoutNode) children[idx + 1]).data, doc));
                            }
                            cursorY = vEnd + gap;
                        } else {
                            // Other children are queued as inline items. segInfo[0] and segInfo[1]
                            // receive their position later from placeItems.
                            int[] segInfo = new int[4];
                            short itemW = widths[idx];
                            segInfo[2] = itemW;
                            segInfo[3] = heights[idx];
                            // A child wider than the space left starts a new line. It is still
                            // queued even when it is wider than a whole line.
                            if (itemW > remaining) {
                                cursorY = placeItems(doc, cursorY, leftEdge, contentWidth, lineHeight, remaining, firstItem);
                                remaining = contentWidth;
                            }
                            doc.items.addElement(new Object[] { bytes, segInfo, new Integer(idx) });
                            // A zero or negative width leaves remaining unchanged.
                            if (itemW > 0) {
                                remaining -= itemW;
                            }
                        }
                        idx++;
                        int itemFlags;
                        // A draw-type child without item flag bits 1 and 2, while showImages is on
                        // and view flag 32 is set, calls propagateLimit with the next index.
                        // Because the limit was reset to 32767 at the start, this leaves the node
                        // and its ancestors marked for another pass.
                        if (PageView.isDrawType(bytes[0]) && SettingsStore.showImages && !Flags.isSet(itemFlags = PageView.getItemFlags(bytes), 1) && !Flags.isSet(itemFlags, 2) && Flags.isSet(doc.viewFlags, 32)) {
                            propagateLimit(idx);
                        }
                        continue;
                    }
                }
            }

            // Places the last open line; endY is the bottom of the content.
            int endY = placeItems(doc, cursorY, leftEdge, contentWidth, lineHeight, remaining, firstItem);
            // The height adds property 40 and, when property 36 is non-zero, property 32 below the
            // content. This matches getTopMargin adding 38 and 30 at the top. An explicit length
            // in property 43 then acts as a minimum.
            int height = endY + (attrIdx != -1 ? getValue(40, attrIdx, doc, 0) + (doc.styles.getInt(attrIdx, 36) == 0 ? 0 : getValue(32, attrIdx, doc, 0)) : 0);
            if (attrIdx != -1) {
                height = Math.max(height, doc.styles.getLength(attrIdx, 43, 0));
            }
            // Stores the final size. The width stays nodeWidth, whatever the children used.
            setHeadPosition(doc, nodeWidth, height);
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Computes the size of a leaf item that is neither text nor type 2, and stores it with
     * setExtent. The size is written only when isFixedSize reports no position yet, when an image
     * size is known, or when property 42 has unit 1. Otherwise the stored size is kept.
     */
    private void applyContent(byte[] data, int idx, int totalWidth, PageView doc) {
        if (!PageView.isTextType(data[0]) && data[0] != 2) {
            boolean isVisible = isFixedSize(doc, idx);
            int width = widths[idx];
            int height = heights[idx];
            int styleId = lookupAttr(data);
            int explicitWidth = getValue(42, styleId, doc, totalWidth);
            int explicitHeight = getValue(43, styleId, doc, 0);

            // Draw types lacking an explicit width or height take the image's natural size when
            // doc.factory knows it. Otherwise, while the item is still unplaced, they take a
            // placeholder size.
            if (PageView.isDrawType(data[0]) && (explicitWidth == 0 || explicitHeight == 0)) {
                try {
                    int fieldId = readOffset(data, data[0] == 3 ? PageView.IMG_FORMAT : PageView.LINK_FORMAT, 0);
                    int flagged;
                    if (!Flags.isSet(flagged = PageView.getItemFlags(data), 1) && !Flags.isSet(flagged, 2)) {
                        int[] imgSize = null;
                        byte[] bgBytes;
                        if ((bgBytes = doc.factory.getImageSize(fieldId)) != null) {
                            imgSize = ByteUtil.parseIntArray(bgBytes);
                            isVisible = true;
                            PageView.markResolved(data);
                        } else if (isFixedSize(doc, idx)) {
                            imgSize = new int[2];
                            String fieldName;
                            // The placeholder is 18 by 14 when the label is empty. Otherwise it is
                            // the label width in a small font plus 18, capped at half the view
                            // width, and at least 14 high. Example: a label 60 wide in a 240 wide
                            // view gives 78.
                            if (StringUtil.isEmpty(fieldName = Base64Codec.readText(data, readOffset(data, data[0] == 3 ? PageView.IMG_FORMAT : PageView.LINK_FORMAT, 1)))) {
                                imgSize[0] = 18;
                                imgSize[1] = 14;
                            } else {
                                byte font = ByteUtil.createFont(0, 8);
                                imgSize[0] = Math.min(ByteUtil.stringWidth(font, fieldName) + 18, doc.viewWidth / 2);
                                imgSize[1] = Math.max(14, ByteUtil.fontHeight(font));
                            }
                        }
                        // A missing or zero size keeps the width and height that were stored
                        // before.
                        if (imgSize != null && imgSize[0] > 0 && imgSize[1] > 0) {
                            width = imgSize[0];
                            height = imgSize[1];
                        }
                    }
                } catch (Exception ignored) { }
            } else {
                if (styleId != -1 && doc.styles.getUnit(styleId, 42) == 1) {
                    isVisible = true;
                }
                // padding (properties 41 + 39) is added to an explicit width. spacing (properties 25
                // + 23) caps the width at totalWidth - spacing.
                int padding = getValue(41, styleId, doc, totalWidth) + getValue(39, styleId, doc, totalWidth);
                int spacing = getValue(25, styleId, doc, totalWidth) + getValue(23, styleId, doc, totalWidth);
                if (isVisible) {
                    // Example: explicit width 100 with padding 4 + 4, totalWidth 90 and spacing 10
                    // gives 108, which the next line caps at 80.
                    if (explicitWidth > 0) {
                        width = explicitWidth + padding;
                    }
                    width = Math.min(width, totalWidth - spacing);
                    if (explicitHeight > 0) {
                        height = explicitHeight + getValue(38, styleId, doc, totalWidth) + getValue(40, styleId, doc, totalWidth);
                    }
                }
                // Type 13 items whose property 51 is below zero size themselves from their text:
                // the text width plus 10 and the font height plus 6, never below the explicit
                // size.
                if (data[0] == 13) {
                    String fieldValue = PageFactory.getText(doc.pool, data);
                    if (styleId != -1) {
                        int font = resolveFont(doc, styleId);
                        if (doc.styles.getInt(styleId, 51) < 0) {
                            width = Math.max(explicitWidth, ByteUtil.stringWidth(font, fieldValue) + 10);
                            height = Math.max(explicitHeight, ByteUtil.fontHeight(font) + 6);
                        }
                    }
                }
                // markResolved is called for a draw type once it has a positive size.
                if (PageView.isDrawType(data[0]) && width > 0 && height > 0) {
                    PageView.markResolved(data);
                }
            }

            if (isVisible) {
                setExtent(idx, width, height);
            }
            return;
        }
    }

    /* Lays out a table: element 20 children are rows, their element 21 children are cells. */
    private boolean layoutRows(int width, int flags, PageView doc) {
        int styleIdx = lookupAttr(data);
        Object[] gridData = buildGroups(doc, width);
        Object[][][] cellGrid = (Object[][][]) gridData[0];
        int[][] sizeGrid = (int[][]) gridData[1];
        LayoutNode[] rowNodes = (LayoutNode[]) gridData[2];
        int rowCount = ((int[]) gridData[3])[0];
        int maxCols = ((int[]) gridData[3])[1];
        // With no rows or no columns, table layout is refused and false is returned, as it is when
        // the minimum widths do not fit.
        if (rowCount > 0 && maxCols > 0) {
            int[] colWidths = new int[maxCols];
            int startX = getLeftPadding(data, doc, width);
            int endPad = getRightPadding(data, doc, width);
            // available is the inner width: the given width minus the table's own spacing and
            // padding.
            int available = width - getLeftSpacing(data, doc, width) - getRightSpacing(data, doc, width) - startX - endPad;
            // explicitWidth is the style width clamped to the inner width. It is 0 when no width
            // is set.
            int explicitWidth = Math.min(getValue(42, styleIdx, doc, width), available);
            int tableWidth = 0;
            int minSum = 0;
            int usedWidth = 0;
            int fixedSum = 0;
            int autoMinSum = 0;
            int autoPrefSum = 0;
            int remainingWidth = 0;
            int extraWidth = 0;
            boolean useMaxWidths = false;
            boolean usePreferred = false;
            int otherPrefSum = 0;
            int otherMinSum = 0;
            // Columns with a percentage (index 2) are accepted while the total stays within 100,
            // and later ones lose it and count as auto. For the remaining columns, preferred
            // widths (index 0) add to otherPrefSum and minimum widths (index 1) add to
            // otherMinSum. Fixed columns add index 3 to fixedSum, and auto columns add their
            // minimum to autoMinSum and their preferred width to autoPrefSum.
            for (int c = 0; c < maxCols; c++) {
                minSum += sizeGrid[c][1];
                if (sizeGrid[c][2] > 0 && usedWidth <= 100 - sizeGrid[c][2]) {
                    usedWidth += sizeGrid[c][2];
                } else {
                    if (sizeGrid[c][2] > 0) {
                        sizeGrid[c][2] = 0;
                    }
                    otherPrefSum += sizeGrid[c][0];
                    otherMinSum += sizeGrid[c][1];
                    if (sizeGrid[c][3] > 0) {
                        fixedSum += sizeGrid[c][3];
                    } else {
                        autoMinSum += sizeGrid[c][1];
                        autoPrefSum += sizeGrid[c][0];
                    }
                }
            }
            // minSum sums the minimum widths. When even those exceed the space, false is
            // returned and the caller lays the node out normally.
            if (minSum > available) {
                return false;
            }
            // An explicit width larger than the sum of minimums becomes the table width. One that
            // is not larger makes every column take its minimum width.
            if (minSum < explicitWidth && explicitWidth > 0) {
                tableWidth = explicitWidth;
            } else if (explicitWidth > 0) {
                usePreferred = true;
                tableWidth = minSum;
            }
            if (!usePreferred) {
                int nonPctWidth;
                if (usedWidth != 0) {
                    if (tableWidth == 0) {
                        int needed;
                        // With percentage columns and no explicit width, the table is made just
                        // wide enough for the other columns' preferred widths to fill the share
                        // the percentages leave, rounded up. Example: usedWidth 50 and
                        // otherPrefSum 100 give (10000 + 49) / 50 = 200, which is used when it is
                        // below available.
                        if (usedWidth != 100 && (needed = (otherPrefSum * 100 + 99 - usedWidth) / (100 - usedWidth)) < available) {
                            tableWidth = needed;
                        } else {
                            tableWidth = available;
                        }
                    }
                    // nonPctWidth is the share left for the non-percentage columns, kept at least at their
                    // minimum sum. The remainder goes to the percentage columns.
                    if ((nonPctWidth = tableWidth * (100 - usedWidth) / 100) < otherMinSum) {
                        nonPctWidth = otherMinSum;
                    }
                    remainingWidth = tableWidth - nonPctWidth;
                } else {
                    // Without percentages, the table takes the auto preferred widths plus the
                    // fixed widths, capped at available. Example: auto 200 and fixed 50 with 300
                    // available give 250.
                    if (tableWidth == 0) {
                        if (autoPrefSum + fixedSum < available) {
                            tableWidth = autoPrefSum + fixedSum;
                        } else {
                            tableWidth = available;
                        }
                    }
                    nonPctWidth = tableWidth;
                }
                // There are three cases for the non-percentage share. Everything fits at preferred
                // width and the surplus is spread. Everything fits at minimum width and the space
                // above the minimums is spread. Otherwise the fixed widths are cut.
                if (autoPrefSum + fixedSum <= nonPctWidth) {
                    useMaxWidths = true;
                    extraWidth = nonPctWidth - autoPrefSum - fixedSum;
                } else if (autoMinSum + fixedSum <= nonPctWidth) {
                    extraWidth = nonPctWidth - autoMinSum - fixedSum;
                } else {
                    // deltaTotal is cut from the fixed columns in proportion to their widths.
                    // fixedSum and deltaTotal shrink as each column is handled, so the last fixed
                    // column takes the rest. Example: fixed 60 and 40, auto minimum 50 and a share
                    // of 120 give a delta of 30; the first column loses 18 (to 42) and the second
                    // loses 12 (to 28).
                    int deltaTotal = autoMinSum + fixedSum - nonPctWidth;
                    for (int c = 0; c < maxCols; c++) {
                        if (sizeGrid[c][3] > 0) {
                            int shrink = deltaTotal * sizeGrid[c][3] / fixedSum;
                            fixedSum -= sizeGrid[c][3];
                            sizeGrid[c][3] -= shrink;
                            deltaTotal -= shrink;
                        }
                    }
                    extraWidth = 0;
                }
            }

            for (int c = 0; c < maxCols; c++) {
                if (usePreferred) {
                    colWidths[c] = sizeGrid[c][1];
                } else if (sizeGrid[c][2] > 0) {
                    // Percentage columns split remainingWidth by their share. remainingWidth and
                    // usedWidth both shrink after each column, so rounding leftovers go to the
                    // last one. Example: 100 between 30 and 20 gives 60, then 40 * 20 / 20 = 40.
                    // Each column is still raised to at least its minimum.
                    colWidths[c] = remainingWidth * sizeGrid[c][2] / usedWidth;
                    colWidths[c] = Math.max(sizeGrid[c][1], colWidths[c]);
                    remainingWidth -= colWidths[c];
                    usedWidth -= sizeGrid[c][2];
                } else if (sizeGrid[c][3] > 0) {
                    colWidths[c] = sizeGrid[c][3];
                } else {
                    if (useMaxWidths) {
                        colWidths[c] = sizeGrid[c][0];
                    } else {
                        colWidths[c] = sizeGrid[c][1];
                    }
                    // Auto columns receive part of extraWidth in proportion to how far their
                    // preferred width exceeds their minimum. Running sums make the last such
                    // column take the rest. When the two sums are equal, the first column whose
                    // own two widths differ takes all of it.
                    if (autoPrefSum != autoMinSum) {
                        int addW = extraWidth * (sizeGrid[c][0] - sizeGrid[c][1]) / (autoPrefSum - autoMinSum);
                        colWidths[c] += addW;
                        extraWidth -= addW;
                        autoPrefSum -= sizeGrid[c][0];
                        autoMinSum -= sizeGrid[c][1];
                    } else if (sizeGrid[c][0] != sizeGrid[c][1] && extraWidth > 0) {
                        colWidths[c] += extraWidth;
                        extraWidth = 0;
                    }
                }
            }

            int topMargin = getTopMargin(data, doc);
            int curY = topMargin;
            int r = 0;
            // Second pass over the table's children. Each row is moved into place and its cells
            // are laid out at their column widths. The row height is the tallest cell that spans
            // one row only.
            for (int i = 0; i < childCount; i++) {
                if (children[i] instanceof LayoutNode && ((LayoutNode) children[i]).data[0] == 20) {
                    int cellY = 0;
                    int colOffset = 0;
                    int colSpanOffset = 0;
                    // r counts rows in the same order in which buildGroups filled rowNodes, so
                    // rowNodes[r] is this row.
                    rowNodes[r].moveTo(startX, curY);
                    LayoutNode rowNode = (LayoutNode) children[i];
                    for (int j = 0; j < rowNode.childCount; j++) {
                        if (rowNode.children[j] instanceof LayoutNode && ((LayoutNode) rowNode.children[j]).data[0] == 21) {
                            int colSpan = 1;
                            int numCells = 1;
                            LayoutNode cellNode;
                            // The grid slot at colSpanOffset gives the number of columns (index 1)
                            // and rows (index 0) that its cell spans. An empty slot counts as one
                            // column.
                            if ((cellNode = (LayoutNode) cellGrid[r][colSpanOffset][0]) != null) {
                                colSpan = ((int[]) cellGrid[r][colSpanOffset][1])[1];
                                numCells = ((int[]) cellGrid[r][colSpanOffset][1])[0];
                            }
                            int cellColSpan = 0;
                            for (int k = 0; k < colSpan; k++) {
                                cellColSpan += colWidths[colSpanOffset + k];
                            }
                            if (cellNode != null) {
                                // Cells are positioned relative to their row, at the running
                                // column offset.
                                cellNode.moveTo(colOffset, 0);
                                cellNode.layout(cellColSpan, flags, doc);
                                // Only single-row cells set the row height here. Row-spanning
                                // cells are handled in the alignment pass below.
                                if (numCells == 1) {
                                    cellY = Math.max(cellY, getParentHeight(cellNode, doc));
                                }
                            }
                            // When the slot holds another cell (one placed there from an earlier
                            // row) or the row-span placeholder, this child was not consumed. j is
                            // stepped back so the same child is tried at the next slot.
                            if (rowNode.children[j] != cellNode && cellNode != null || cellNode == null && cellGrid[r][colSpanOffset][1] == this) {
                                j--;
                            }
                            colOffset += cellColSpan;
                            colSpanOffset += colSpan;
                        } else {
                            // Children of a row that are not cells are moved to the unset position
                            // 4095, 1048575.
                            rowNode.setLocation(j, 4095, 1048575);
                        }
                    }
                    int rowRight = startX + colOffset;
                    // Vertical alignment pass: each cell whose height differs from the row height
                    // is shifted inside itself by heightDiff.
                    for (int j = 0; j < maxCols; j++) {
                        LayoutNode cellNode;
                        if ((cellNode = (LayoutNode) cellGrid[r][j][0]) != null) {
                            int cellStyleIdx = lookupAttr(cellNode.data);
                            int cellHeight = getParentHeight(cellNode, doc);
                            int numCells = ((int[]) cellGrid[r][j][1])[0];
                            int spannedHeight = 0;
                            int ownHeight = 0;
                            // A row-spanning cell is stored in the last row it covers. The heights
                            // of the rows above, taken from the first cell found in each, are
                            // subtracted, so its own part of at least this row's height becomes
                            // the row height. cellY holds the full spanned height while the cell
                            // is aligned.
                            if (numCells > 1) {
                                for (int k = 1; k < numCells; k++) {
                                    for (int m = 0; m < maxCols; m++) {
                                        if (cellGrid[r - k][m][0] != null) {
                                            spannedHeight += getParentHeight((LayoutNode) cellGrid[r - k][m][0], doc);
                                            break;
                                        }
                                    }
                                }
                                int max;
                                ownHeight = max = Math.max(cellHeight - spannedHeight, cellY);
                                cellY = max + spannedHeight;
                            }
                            if (cellHeight != cellY) {
                                // Without a style the value is 115, which, like 111, shifts the
                                // content by half the difference. 58 shifts it by the whole
                                // difference, and other values leave it in place. Example: row 40
                                // and cell 30 give 5 or 10.
                                int vertAlign = 115;
                                if (cellStyleIdx != -1) {
                                    vertAlign = doc.styles.getInt(cellStyleIdx, 60);
                                }
                                int heightDiff = 0;
                                if (vertAlign != 115 && vertAlign != 111) {
                                    if (vertAlign == 58) {
                                        heightDiff = cellY - cellHeight;
                                    }
                                } else {
                                    heightDiff = cellY - cellHeight >> 1;
                                }
                                for (int k = 0; k < cellNode.childCount; k++) {
                                    byte[] bytes;
                                    if (PageView.isVisibleType((bytes = PageView.getItemBytes(cellNode, k))[0]) && bytes[0] != 2) {
                                        // Split text keeps its positions in the pooled arrays, so
                                        // each segment's y is moved there instead of in the cell's
                                        // own arrays.
                                        if (bytes[0] == 32) {
                                            short[] xVals = cellNode.getXArray(k, doc);
                                            int[] yVals = cellNode.getYArray(k, doc);
                                            if (xVals != null && xVals.length > 0) {
                                                for (int m = 0; m < xVals.length; m++) {
                                                    yVals[m] += heightDiff;
                                                }
                                            }
                                        } else {
                                            cellNode.setLocation(k, cellNode.xPositions[k], cellNode.yPositions[k] + heightDiff);
                                        }
                                    }
                                }
                                // The cell's stored height becomes cellY, and its width is left as
                                // it was.
                                cellNode.setHeadPosition(doc, getParentWidth(cellNode, doc), cellY);
                            }
                            if (numCells > 1) {
                                // For a row-spanning cell, the row node that owns it is also given
                                // the spanned height, and cellY goes back to this row's part for
                                // the row below.
                                cellNode.parent.setHeadPosition(doc, getParentWidth(cellNode.parent, doc), cellY);
                                cellY = ownHeight;
                            }
                        }
                    }
                    curY += cellY;
                    // The row's width is the sum of its cells' column widths, and its height is
                    // cellY.
                    rowNodes[r++].setHeadPosition(doc, rowRight - startX, cellY);
                } else {
                    // Other children of the table stack below the rows. Type 32 text keeps its
                    // pooled positions.
                    if (PageView.getItemBytes(this, i)[0] != 32) {
                        setLocation(i, xPositions[i], curY);
                    }
                    curY += getHeightSum(doc, this, i);
                }
            }

            // curY already includes topMargin from the start, and topMargin is added once more at
            // the bottom. The width is the table width plus the left and right padding.
            setHeadPosition(doc, tableWidth + startX + endPad, curY + topMargin);
            return true;
        }
        return false;
    }

    /* Builds the table grid: cells per row/column, column size limits and the row nodes. */
    private Object[] buildGroups(PageView doc, int width) {
        int rowCount = 0;
        int colStart = 0;
        int rowIndex = 0;
        int widthUnit = 0;
        int widthValue = 0;
        int spanRemaining = 0;
        // First pass: counts rows and the widest row in grid columns. A positive span field gives
        // a cell's column count. A negative one increments spanRemaining, which is added to this
        // row's and later rows' counts and drops by one for each row.
        for (int i = 0; i < childCount; i++) {
            if (children[i] instanceof LayoutNode && ((LayoutNode) children[i]).data[0] == 20) {
                rowCount++;
                int maxColsInRow = 0;
                LayoutNode rowNode = (LayoutNode) children[i];
                for (int j = 0; j < rowNode.childCount; j++) {
                    if (rowNode.children[j] instanceof LayoutNode
                            && ((LayoutNode) rowNode.children[j]).data[0] == 21) {
                        int numCols = readOffset(((LayoutNode) rowNode.children[j]).data, PageView.SPAN_FORMAT, 0);
                        int colsThisCell = 1;
                        if (numCols > 0) {
                            colsThisCell = numCols;
                        } else if (numCols < 0) {
                            spanRemaining++;
                        }
                        maxColsInRow += colsThisCell;
                    }
                }
                colStart = Math.max(colStart, maxColsInRow + spanRemaining);
                if (spanRemaining > 0) {
                    spanRemaining--;
                }
            }
        }

        // cellGrid[row][col] holds {cell node, {rows, columns}}, or this node in index 1 as a
        // placeholder. sizeGrid[col] holds the preferred, minimum, percentage and fixed widths of
        // the column.
        Object[][][] cellGrid = new Object[rowCount][colStart][2];
        int[][] sizeGrid = new int[colStart][4];
        LayoutNode[] rowNodes = new LayoutNode[rowCount];

        for (int i = 0; i < childCount; i++) {
            if (children[i] instanceof LayoutNode && ((LayoutNode) children[i]).data[0] == 20) {
                LayoutNode rowNode = (LayoutNode) children[i];
                rowNodes[rowIndex] = rowNode;
                int j = 0;
                int currentRowSpan = 0;
                for (int k = 0; k < rowNode.childCount; k++) {
                    if (rowNode.children[k] instanceof LayoutNode
                            && ((LayoutNode) rowNode.children[k]).data[0] == 21) {
                        LayoutNode cellNode = (LayoutNode) rowNode.children[k];
                        int cellStyle;
                        if ((cellStyle = lookupAttr(cellNode.data)) != -1) {
                            widthUnit = doc.styles.getUnit(cellStyle, 42);
                            widthValue = doc.styles.getInt(cellStyle, 42);
                        }
                        int colsThisCell = 1;
                        int rowsThisCell = 1;
                        int v;
                        if ((v = readOffset(cellNode.data, PageView.SPAN_FORMAT, 0)) > 0) {
                            colsThisCell = v;
                            // A cell spanning several columns is entered once per column.
                            // currentRowSpan counts the copies left, and k is stepped back below
                            // so the same child is reused.
                            if (currentRowSpan == 0) {
                                currentRowSpan = colsThisCell;
                            }
                        } else if (v < 0) {
                            // The low seven bits of a negative span give the row count. Rows
                            // strictly between the first and the last covered row get this node as
                            // a placeholder in the current column. Example: a count of 3 marks
                            // rowIndex + 1, and the cell itself goes to rowIndex + 2.
                            rowsThisCell = v & 0x7F;
                            for (int m = rowIndex + 1; m < rowIndex + rowsThisCell - 1; m++) {
                                cellGrid[m][j][1] = this;
                            }
                        }
                        // Moves to the next free column of the target row, passing over
                        // placeholders and cells placed earlier.
                        for (; cellGrid[rowIndex + rowsThisCell - 1][j][1] != null && j < colStart; j++) {
                        }
                        cellGrid[rowIndex + rowsThisCell - 1][j][0] = cellNode;
                        cellGrid[rowIndex + rowsThisCell - 1][j][1] = new int[] { rowsThisCell, colsThisCell };
                        // Sizes come from the cell's content, measured with applyContent so leaf
                        // sizes are current. A spanning cell spreads them evenly, and each column
                        // keeps the largest share it has seen. Example: preferred 90 over 3
                        // columns gives 30 per column.
                        int[] metrics = cellNode.measureContent(doc, width, true, true);
                        sizeGrid[j][0] = Math.max(sizeGrid[j][0], metrics[0] / colsThisCell);
                        sizeGrid[j][1] = Math.max(sizeGrid[j][1], metrics[1] / colsThisCell);
                        // Width unit 1 is recorded as a percentage share. Unit 9 is recorded as a
                        // fixed width, which is dropped again when it is below the column's
                        // preferred width. Otherwise the content's third measured value serves as
                        // the fixed width.
                        if (widthUnit == 1) {
                            sizeGrid[j][2] = Math.max(sizeGrid[j][2], widthValue / colsThisCell);
                        }
                        if (widthUnit == 9) {
                            sizeGrid[j][3] = Math.max(sizeGrid[j][3], widthValue / colsThisCell);
                            if (sizeGrid[j][3] < sizeGrid[j][0]) {
                                sizeGrid[j][3] = 0;
                            }
                        } else if (metrics[2] != 0) {
                            sizeGrid[j][3] = Math.max(sizeGrid[j][3], metrics[2] / colsThisCell);
                        }
                        j++;
                        if (currentRowSpan > 0 && --currentRowSpan > 0) {
                            k--;
                        }
                    }
                }
                rowIndex++;
            }
        }
        return new Object[] { cellGrid, sizeGrid, rowNodes, new int[] { rowCount, colStart } };
    }

    /* Places the pending line items from startIdx on, aligned in one line box; returns the y below the line. */
    private int placeItems(PageView doc, int y, int leftEdge, int textWidth, int lineHeight, int curX, int startIdx) {
        int minOffset;
        int overflow;
        try {
            int size;
            // When nothing has been queued since startIdx, y is returned unchanged.
            if ((size = doc.items.size()) == 0 || startIdx >= size) {
                return y;
            }
            int textAlign = 59;
            int attr;
            if ((attr = lookupAttr(data)) != -1) {
                textAlign = doc.styles.getInt(attr, 16);
            }
            // Leftover width on a partly filled line shifts the whole line: all of it for
            // text-align 57, half of it for 8, and none for the default 59. Example: with
            // textWidth 200 and 40 left, the shift is 40 or 20.
            if (curX > 0 && curX < textWidth) {
                if (textAlign == 57) {
                    leftEdge += curX;
                } else if (textAlign == 8) {
                    leftEdge += curX >> 1;
                }
            }
            int align = 111;
            int[] baseY = new int[size - startIdx];
            int n = 0;
            byte[] refItem = null;
            int anchorHeight = 0;
            int segmentIndex = -1;
            int maxLineH = 0;
            int leadH = 0;
            // First pass: sets each item's x from left to right, including its left and right
            // spacing, and finds the tallest font and the line height.
            for (int k = startIdx; k < size; k++) {
                Object[] itemEntry;
                byte[] itemData = (byte[]) (itemEntry = (Object[]) doc.items.elementAt(k))[0];
                int[] box = (int[]) itemEntry[1];
                ((Integer) itemEntry[2]).intValue();
                if (itemData[0] == 32) {
                    segmentIndex = ((Integer) itemEntry[3]).intValue();
                }
                int attrIdx = lookupAttr(itemData);
                maxLineH = Math.max(maxLineH, ByteUtil.fontHeight(resolveFont(doc, attrIdx)));
                int itemLineHeight = getValue(12, attrIdx, doc, 0);
                // For spaced types with vertical align 111, the item with the largest line-height
                // property becomes the reference whose box height defines the line. Later items
                // with the same or no line-height are marked -1 and placed at offset 0.
                if (PageView.isSpacedType(itemData[0])) {
                    align = 111;
                    if (attrIdx != -1) {
                        align = doc.styles.getInt(attrIdx, 60);
                    }
                    if (align == 111) {
                        if (itemLineHeight > lineHeight) {
                            refItem = itemData;
                            anchorHeight = box[3];
                            lineHeight = itemLineHeight;
                            leadH = itemLineHeight;
                        } else if (refItem == null) {
                            refItem = itemData;
                            anchorHeight = box[3];
                            leadH = itemLineHeight;
                        } else if (itemLineHeight <= 0 || itemLineHeight == leadH) {
                            baseY[n] = -1;
                        }
                    }
                } else if (size == 1 && (itemData[0] == 12 || box[3] <= 5)) {
                    lineHeight = box[3];
                    maxLineH = 0;
                } else if (itemLineHeight > lineHeight) {
                    lineHeight = itemLineHeight;
                }
                int itemX = leftEdge + getLeftSpacing(itemData, doc, textWidth);
                box[0] = itemX;
                leftEdge = itemX + box[2] + getRightSpacing(itemData, doc, textWidth);
                n++;
            }
            minOffset = 0;
            overflow = 0;
            // When a reference item exists, its box height replaces the font height as the part of
            // the line above the baseline.
            if (refItem != null) {
                maxLineH = anchorHeight;
            }
            if (lineHeight < maxLineH) {
                lineHeight = maxLineH;
            }
            int halfGap;
            // The free space in the line is split, with the extra pixel going on top. Example:
            // lineHeight 20 and maxLineH 15 give halfGap 3 and baseline 18.
            int baseline = (halfGap = (lineHeight - maxLineH + 1) / 2) + maxLineH;
            n = 0;
            for (int k = startIdx; k < size; k++) {
                Object[] itemEntry;
                byte[] itemData = (byte[]) (itemEntry = (Object[]) doc.items.elementAt(k))[0];
                int[] box = (int[]) itemEntry[1];
                int attrIdx = lookupAttr(itemData);
                int itemH = box[3];
                if (!PageView.isSpacedType(itemData[0])) {
                    itemH = itemH + getTopSpacing(itemData, doc) + getBottomSpacing(itemData, doc);
                } else {
                    int vAdj;
                    if ((vAdj = getValue(12, attrIdx, doc, 0)) != 0) {
                        itemH = vAdj;
                    }
                }
                if (attrIdx != -1) {
                    align = doc.styles.getInt(attrIdx, 60);
                }
                // Second pass: computes each item's top offset within the line. minOffset collects
                // how far items reach above the line, and overflow how far they reach below it.
                // Both later make the line taller.
                if (itemData != refItem && baseY[n] != -1) {
                    switch (align) {
                        case 111:
                            // Example: baseline 18 and an item 24 high give an offset of -6, so
                            // minOffset becomes -6 and the line grows by 6 at the top.
                            baseY[n] = baseline - itemH;
                            if (baseY[n] < minOffset) {
                                minOffset = baseY[n];
                            }
                            break;
                        case 114:
                            baseY[n] = halfGap;
                            if (itemH + halfGap > overflow + lineHeight) {
                                overflow = itemH + halfGap - lineHeight;
                            }
                            break;
                        case 116:
                            baseY[n] = -(itemH + halfGap - lineHeight);
                            if (baseY[n] < minOffset) {
                                minOffset = baseY[n];
                            }
                            break;
                        default:
                            break;
                    }
                    int lineSpan = -minOffset + lineHeight + overflow;
                    switch (align) {
                        case 58:
                            if (itemH > lineSpan) {
                                minOffset += lineHeight + overflow - itemH;
                            }
                            break;
                        // 115 centres the item in the line height, and it adjusts minOffset and
                        // overflow when the item is taller than the line.
                        case 115:
                            if (lineHeight - itemH < minOffset << 1) {
                                minOffset = (lineHeight - itemH + 1) / 2;
                            }
                            if (itemH - lineHeight > overflow << 1) {
                                overflow = itemH - lineHeight + minOffset;
                            }
                            baseY[n] = (lineHeight - itemH) / 2;
                            break;
                        default:
                            break;
                    }
                    n++;
                } else {
                    baseY[n++] = 0;
                }
            }
            // Third pass: 58 puts the item's full height at the bottom of the grown line. Values
            // other than 58, 111, 114, 115 and 116 put its top at minOffset and extend overflow
            // when it does not fit. The top spacing, or for spaced types half of the line-height
            // surplus, is then added.
            n = 0;
            for (int k = startIdx; k < size; k++) {
                Object[] itemEntry;
                byte[] itemData = (byte[]) (itemEntry = (Object[]) doc.items.elementAt(k))[0];
                int[] box = (int[]) itemEntry[1];
                int attrIdx = lookupAttr(itemData);
                int boxH = box[3];
                int extraH;
                int fullH;
                if (!PageView.isSpacedType(itemData[0])) {
                    extraH = getTopSpacing(itemData, doc);
                    fullH = boxH + extraH + getBottomSpacing(itemData, doc);
                } else {
                    int vAdj;
                    if ((vAdj = getValue(12, attrIdx, doc, 0)) <= 0) {
                        vAdj = lineHeight;
                    }
                    extraH = vAdj - boxH >> 1;
                    fullH = vAdj;
                }
                if (attrIdx != -1) {
                    align = doc.styles.getInt(attrIdx, 60);
                }
                switch (align) {
                    case 58:
                        baseY[n] = lineHeight + overflow - fullH;
                        break;
                    default:
                        if (align != 114 && align != 116 && align != 111 && align != 115) {
                            baseY[n] = minOffset;
                            if (fullH > -minOffset + lineHeight + overflow) {
                                overflow = fullH + minOffset - lineHeight;
                            }
                        }
                        break;
                }
                baseY[n++] += extraH;
            }
            n = 0;
            // Final pass: each y is the line top plus the item's offset shifted by minOffset, so
            // the highest item sits at y.
            for (int k = startIdx; k < size; k++) {
                Object[] itemEntry;
                byte[] itemData = (byte[]) (itemEntry = (Object[]) doc.items.elementAt(k))[0];
                int[] refPt = (int[]) itemEntry[1];
                int itemIdx = ((Integer) itemEntry[2]).intValue();
                if (itemData[0] == 32) {
                    segmentIndex = ((Integer) itemEntry[3]).intValue();
                }
                refPt[1] = y + Math.max(0, baseY[n] - minOffset);
                // For type 32 items, box is the segment's array. The position is also copied
                // into the child's pooled x and y arrays at the segment index, but only when the
                // child is already split and the index is in range.
                if (itemData[0] == 32) {
                    if (((byte[]) children[itemIdx])[0] == 32) {
                        short[] xs = (short[]) doc.shortArrays.elementAt(xPositions[itemIdx]);
                        if (segmentIndex < xs.length) {
                            xs[segmentIndex] = (short) refPt[0];
                            ((int[]) doc.intArrays.elementAt(yPositions[itemIdx]))[segmentIndex] = refPt[1];
                        }
                    }
                } else {
                    setLocation(itemIdx, refPt[0], refPt[1]);
                }
                n++;
            }
            // Placed items are removed from the end back to startIdx, leaving earlier entries for
            // the enclosing node.
            for (int k = size - 1; k >= startIdx; k--) {
                doc.items.removeElementAt(k);
            }
            // Grows this node's stored height to at least y, keeping its width.
            if (getParentHeight(this, doc) < y) {
                setHeadPosition(doc, getParentWidth(this, doc), y);
            }
        } catch (Exception e) {
            return 0;
        }
        // The next line starts below this one, including any reach above and below it. Example: y
        // 100, lineHeight 20, minOffset -6 and overflow 0 give 126.
        return y + overflow + lineHeight - minOffset;
    }

    /* True when the child has no position yet, or for split text when its position arrays exist. */
    private boolean isFixedSize(PageView doc, int idx) {
        // For type 32 the slots hold pool indices, so the test is whether both are valid indices.
        if (PageView.getItemBytes(this, idx)[0] == 32) {
            if (xPositions[idx] < 0 || xPositions[idx] >= doc.shortArrays.size() ||
                yPositions[idx] < 0 || yPositions[idx] >= doc.intArrays.size()) {
                return false;
            }
            return true;
        }
        if (xPositions[idx] != 4095 && yPositions[idx] != 1048575) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when this node's x or y in its parent is still the unset value. The root reads as 0, 0
     * and is therefore never unset.
     */
    public final boolean hasNoSize() {
        if (getParentX(this) != 4095 && getParentY(this) != 1048575) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A node's box lives in its parent's arrays at this node's index. For the root only the size
     * is kept, in rootWidth and rootHeight, and x and y are dropped.
     */
    public final void setBounds(PageView view, int x, int y, int w, int h) {
        if (parent != null) {
            parent.setGeometry(parent.indexOfChild(this), x, y, w, h);
        } else {
            view.rootWidth = (short)w;
            view.rootHeight = h;
        }
    }

    /**
     * The root has no stored position, so moving it does nothing.
     */
    public final void moveTo(int x, int y) {
        if (parent != null) {
            parent.setLocation(parent.indexOfChild(this), x, y);
        }
    }

    /**
     * Sets only this node's size, in the parent or in the root fields. Layout calls it both early
     * and at the end of a pass.
     */
    public final void setHeadPosition(PageView doc, int width, int height) {
        if (parent != null) {
            parent.setExtent(parent.indexOfChild(this), width, height);
        } else {
            doc.rootWidth = (short)width;
            doc.rootHeight = height;
        }
    }

    /**
     * Stores all four values for child idx. y and h are kept as full ints here, while setLocation
     * and setExtent cast their values to short before storing them.
     */
    public final void setGeometry(int idx, int x, int y, int w, int h) {
        this.xPositions[idx] = (short)x;
        this.yPositions[idx] = y;
        this.widths[idx] = (short)w;
        this.heights[idx] = h;
    }

    public final void setLocation(int idx, int x, int y) {
        this.xPositions[idx] = (short)x;
        this.yPositions[idx] = (short)y;
    }

    public final void setExtent(int idx, int w, int h) {
        this.widths[idx] = (short)w;
        this.heights[idx] = (short)h;
    }

    private int getXPosition(int idx) {
        return this.xPositions[idx];
    }

    /**
     * For a split text child, returns the x array of its segments from doc.shortArrays, or null
     * when the slot is not a valid index.
     */
    public final short[] getXArray(int index, PageView doc) {
        if (xPositions[index] < 0 || xPositions[index] >= doc.shortArrays.size()) {
            return null;
        }
        return (short[]) doc.shortArrays.elementAt(xPositions[index]);
    }

    /**
     * Returns this node's x as stored in its parent; the root is at 0.
     */
    public static int getParentX(LayoutNode node) {
        if (node.parent == null) {
            return 0;
        } else {
            return node.parent.xPositions[node.parent.indexOfChild(node)];
        }
    }

    /**
     * Positions used for painting are passed through doc.scale when the view is scaled.
     */
    private int resolveX(PageView doc, int idx) {
        short raw = this.xPositions[idx];
        if (doc.isScaled()) {
            return doc.scale(raw);
        }
        return raw;
    }

    private int getYPosition(int idx) {
        return this.yPositions[idx];
    }

    public final int[] getYArray(int index, PageView doc) {
        if (yPositions[index] < 0 || yPositions[index] >= doc.intArrays.size()) {
            return null;
        }
        return (int[])doc.intArrays.elementAt(yPositions[index]);
    }

    public static int getParentY(LayoutNode node) {
        if (node.parent == null) {
            return 0;
        } else {
            return node.parent.yPositions[node.parent.indexOfChild(node)];
        }
    }

    private int resolveY(PageView doc, int idx) {
        int raw = this.yPositions[idx];
        if (doc.isScaled()) {
            return doc.scale(raw);
        }
        return raw;
    }

    /**
     * A split text child has no single width, so the width of the node that contains it is used
     * instead.
     */
    public static int getWidthAt(PageView view, LayoutNode node, int idx) {
        if (PageView.getItemBytes(node, idx)[0] == 32) {
            return getParentWidth(node, view);
        }
        return node.widths[idx];
    }

    public final int getWidth(int idx) {
        return this.widths[idx];
    }

    /**
     * For type 32 the width slot indexes doc.shortArrays, like the x slot.
     */
    public final short[] getWidthArray(int index, PageView doc) {
        if (widths[index] < 0 || widths[index] >= doc.shortArrays.size()) {
            return null;
        }
        return (short[]) doc.shortArrays.elementAt(widths[index]);
    }

    /**
     * The root's width comes from doc.rootWidth. layout and placeItems read it to keep a node's
     * width while they change only its height.
     */
    public static int getParentWidth(LayoutNode node, PageView doc) {
        if (node.parent == null) {
            return doc.rootWidth;
        } else {
            return node.parent.widths[node.parent.indexOfChild(node)];
        }
    }

    /**
     * Scaled widths are kept at 1 or more, so a very narrow item still gets a width.
     */
    public final int getResolvedWidth(PageView view, int idx) {
        int raw = getWidthAt(view, this, idx);
        if (view.isScaled()) {
            return Math.max(1, view.scale(raw));
        } else {
            return raw;
        }
    }

    /**
     * For a split text child, the heights of all its segments are added together; for any other
     * child, the stored height is returned.
     */
    public static int getHeightSum(PageView view, LayoutNode node, int idx) {
        if (PageView.getItemBytes(node, idx)[0] == 32) {
            int[] heights = node.getHeightArray(idx, view);
            int total = 0;
            for (int i = 0; i < heights.length; i++) {
                total += heights[i];
            }
            return total;
        }
        return node.heights[idx];
    }

    private int getHeight(int idx) {
        return this.heights[idx];
    }

    public final int[] getHeightArray(int index, PageView doc) {
        if (heights[index] < 0 || heights[index] >= doc.intArrays.size()) {
            return null;
        }
        return (int[]) doc.intArrays.elementAt(heights[index]);
    }

    public static int getParentHeight(LayoutNode node, PageView doc) {
        if (node.parent == null) {
            return doc.rootHeight;
        } else {
            return node.parent.heights[node.parent.indexOfChild(node)];
        }
    }

    public final int getResolvedHeight(PageView view, int idx) {
        int raw = getHeightSum(view, this, idx);
        if (view.isScaled()) {
            return Math.max(1, view.scale(raw));
        } else {
            return raw;
        }
    }

    /**
     * Spaced types with no left spacing and no left padding still get 1.
     */
    private static int getLeftSpacing(byte[] data, PageView doc, int availWidth) {
        int styleIdx;
        if ((styleIdx = lookupAttr(data)) != -1) {
            int spacing = getValue(25, styleIdx, doc, availWidth);
            if (PageView.isSpacedType(data[0]) && spacing == 0 && getLeftPadding(data, doc, availWidth) == 0) {
                return 1;
            }
            return spacing;
        }
        return 0;
    }

    private static int getRightSpacing(byte[] data, PageView doc, int availWidth) {
        int styleIdx;
        if ((styleIdx = lookupAttr(data)) != -1) {
            int spacing = getValue(23, styleIdx, doc, availWidth);
            if (PageView.isSpacedType(data[0]) && spacing == 0 && getRightPadding(data, doc, availWidth) == 0) {
                return 1;
            }
            return spacing;
        }
        return 0;
    }

    /**
     * Top spacing is property 22 and bottom spacing (below) is property 24. Both are resolved with
     * a reference width of 0.
     */
    private static int getTopSpacing(byte[] data, PageView doc) {
        int styleIdx = lookupAttr(data);
        int spacing = 0;
        if (styleIdx != -1) {
            spacing = getValue(22, styleIdx, doc, 0);
        }
        return spacing;
    }

    private static int getBottomSpacing(byte[] data, PageView doc) {
        int styleIdx = lookupAttr(data);
        int spacing = 0;
        if (styleIdx != -1) {
            spacing = getValue(24, styleIdx, doc, 0);
        }
        return spacing;
    }

    /**
     * Property 41 plus, when property 37 is non-zero, property 33. paintBox draws the left border
     * from 37 and 33, so a border's width counts as padding.
     */
    private static int getLeftPadding(byte[] data, PageView doc, int availWidth) {
        int resolved;
        if ((resolved = lookupAttr(data)) != -1) {
            return getValue(41, resolved, doc, availWidth) + (doc.styles.getInt(resolved, 37) == 0 ? 0 : getValue(33, resolved, doc, availWidth));
        }
        return 0;
    }

    /**
     * Property 39 plus property 31 when property 35 is set, matching the right border that
     * paintBox draws.
     */
    private static int getRightPadding(byte[] data, PageView doc, int availWidth) {
        int resolved;
        if ((resolved = lookupAttr(data)) != -1) {
            return getValue(39, resolved, doc, availWidth) + (doc.styles.getInt(resolved, 35) == 0 ? 0 : getValue(31, resolved, doc, availWidth));
        }
        return 0;
    }

    /**
     * Property 38 plus property 30 when property 34 is set. layout and layoutRows use it as the
     * inset above the first line.
     */
    private static int getTopMargin(byte[] data, PageView doc) {
        int resolved;
        if ((resolved = lookupAttr(data)) != -1) {
            return getValue(38, resolved, doc, 0) + (doc.styles.getInt(resolved, 34) == 0 ? 0 : getValue(30, resolved, doc, 0));
        }
        return 0;
    }

    /* Resolves a length property; keyword units (16) are mapped, other values are clamped to >= 0. */
    public static int getValue(int property, int styleIdx, PageView doc, int availWidth) {
        if (styleIdx != -1) {
            if (doc.styles.getUnit(styleIdx, property) == 16) {
                return ColorUtil.keywordPixels(doc.styles.getInt(styleIdx, property));
            }
            return Math.max(0, doc.styles.getLength(styleIdx, property, availWidth));
        }
        return 0;
    }

    /**
     * Returns property 5 of the child's style. Without a value, nodes default to 38 and leaf items
     * to 37; layout puts 38 on a line of its own and flows 37 within lines.
     */
    private static int getAlignment(Object child, PageView doc) {
        int alignType = -1;
        boolean isNode = child instanceof LayoutNode;
        int resolved;
        if ((resolved = lookupAttr(isNode ? ((LayoutNode) child).data : (byte[]) child)) != -1) {
            alignType = doc.styles.getInt(resolved, 5);
        }
        if (alignType == -1) {
            if (isNode) {
                alignType = 38;
            } else {
                alignType = 37;
            }
        }
        return alignType;
    }

    /**
     * Returns 0 without a style, which the painters take as "no colour set" and replace with a
     * theme colour.
     */
    private static int getStyleProperty(int styleIdx, PageView doc, int property) {
        if (styleIdx != -1) {
            return doc.styles.getInt(styleIdx, property);
        }
        return 0;
    }

    private static int getBackgroundOrZero(int styleIdx, PageView doc) {
        if (styleIdx != -1) {
            return doc.styles.getInt(styleIdx, 0);
        }
        return 0;
    }

    /**
     * Null data or a null doc gives font 0.
     */
    public static int getFont(byte[] data, PageView doc) {
        if (data != null && doc != null) {
            return resolveFont(doc, lookupAttr(data));
        }
        return 0;
    }

    /**
     * Returns property 7, falling back to doc.defaultFont when there is no style or the value is
     * -1. Callers use the result as the font handle for ByteUtil and setFont.
     */
    public static int resolveFont(PageView doc, int resolvedStyle) {
        int font;
        if ((font = resolvedStyle == -1 ? (int)doc.defaultFont : doc.styles.getInt(resolvedStyle, 7)) == -1) {
            return doc.defaultFont;
        }
        return font;
    }

    /**
     * Field 0 of TEXT_FORMAT is the string index that is passed to doc.getString.
     */
    public static String getStringAttr(byte[] data, PageView doc) {
        return doc.getString((short)readOffset(data, PageView.TEXT_FORMAT, 0));
    }

    public static int getStringLength(byte[] data, PageView doc) {
        return doc.getString((short)readOffset(data, PageView.TEXT_FORMAT, 0)).length();
    }

    /**
     * Field 1 of TEXT_FORMAT indexes doc.tagArrays, which applyContentAt fills with segment end
     * indices for split text. A value of -1 gives null.
     */
    public static short[] getShortArrayAttr(PageView doc, byte[] data) {
        if (doc != null && data != null) {
            int arrayIndex;
            if ((arrayIndex = readOffset(data, PageView.TEXT_FORMAT, 1)) == -1) {
                return null;
            }
            return (short[])doc.tagArrays.elementAt(arrayIndex);
        }
        return null;
    }

    /**
     * field must be a string field (kind 5). readOffset then returns the position of its two-byte
     * length, and the characters start two bytes later.
     */
    public static final String getText(byte[] data, byte[] fieldSizes, int field) {
        StringBuffer result = new StringBuffer();
        appendText(data, fieldSizes, field, result);
        return result.toString();
    }

    public static final void appendText(byte[] data, byte[] fieldSizes, int field, StringBuffer dest) {
        int start = readOffset(data, fieldSizes, field);
        Base64Codec.readStringInto(data, start + 2, IoUtil.readLength(data, start), dest);
    }

    /* Stores the collected line segments of a text child; returns true when it spans several lines. */
    private boolean applyContentAt(PageView view, int idx, byte[] data) {
        int i, length;
        // A single piece: a child that was split before goes back to type 0, and its pool slots
        // are set to null rather than removed, so every other pool index stays valid. The piece's
        // width and height become the child's size.
        if ((length = view.segments.size()) == 1) {
            if (data[0] == 32) {
                data[0] = 0;
                i = readOffset(data, PageView.TEXT_FORMAT, 1);
                view.shortArrays.setElementAt(null, this.xPositions[idx]);
                view.intArrays.setElementAt(null, this.yPositions[idx]);
                view.shortArrays.setElementAt(null, this.widths[idx]);
                view.intArrays.setElementAt(null, this.heights[idx]);
                view.tagArrays.setElementAt(null, i);
            }
            int[] offsets = (int[])((Object[])view.segments.elementAt(0))[0];
            setExtent(idx, offsets[2], offsets[3]);
        } else {
            short[] xPosArr = new short[length];
            int[] yPosArr = new int[length];
            short[] widthArr = new short[length];
            int[] heightArr = new int[length];
            short[] tagArr = new short[length];

            // Copies each segment's box and end index into parallel arrays, one entry per line.
            for (i = 0; i < length; i++) {
                Object[] segment = (Object[])view.segments.elementAt(i);
                int[] offsets = (int[])segment[0];
                Integer tag = (Integer)segment[1];
                xPosArr[i] = (short)offsets[0];
                yPosArr[i] = offsets[1];
                widthArr[i] = (short)offsets[2];
                heightArr[i] = offsets[3];
                tagArr[i] = tag.shortValue();
            }

            // First split: the child becomes type 32 and new pool entries are appended. A child
            // that is already type 32 has its existing slots overwritten instead.
            if (data[0] == 0) {
                data[0] = 32;
                i = view.shortArrays.size();
                int j = view.intArrays.size();
                view.shortArrays.addElement(xPosArr);
                view.intArrays.addElement(yPosArr);
                view.shortArrays.addElement(widthArr);
                view.intArrays.addElement(heightArr);
                // The x and width arrays were appended to shortArrays one after the other, and the
                // y and height arrays to intArrays. The four slots therefore hold indices i, j,
                // i + 1 and j + 1. For a type 32 child these fields are pool indices, not
                // coordinates.
                setGeometry(idx, i, j, i + 1, j + 1);
                // The tag array's index is written into the element's own bytes (TEXT_FORMAT field
                // 1), where getShortArrayAttr and paintTextSpans read it.
                j = view.tagArrays.size();
                view.tagArrays.addElement(tagArr);
                writeAttr(data, PageView.TEXT_FORMAT, 1, j);
            } else {
                view.shortArrays.setElementAt(xPosArr, this.xPositions[idx]);
                view.intArrays.setElementAt(yPosArr, this.yPositions[idx]);
                view.shortArrays.setElementAt(widthArr, this.widths[idx]);
                view.intArrays.setElementAt(heightArr, this.heights[idx]);
                i = readOffset(data, PageView.TEXT_FORMAT, 1);
                view.tagArrays.setElementAt(tagArr, i);
            }
        }
        // Returns true when the child now spans several lines. layout then keeps the segment index
        // in the queued item.
        return length > 1 ? true : false;
    }

    /* Reads field `target` of the element's value block; fmt gives each field's kind (1, 2, 4 bytes or 5 = string). */
    public static int readOffset(byte[] data, byte[] fmt, int target) {
        // The value block starts after the attribute header: byte 0 is the type and bytes 1 and 2
        // give the header length, hence length + 3. Fields are walked in fmt order, and -1 comes
        // back when target lies past the last field.
        int pos = PageView.readShort(data, 1) + 1 + 2;
        for (int i = 0; i < fmt.length; i++) {
            switch (fmt[i]) {
                case 1:
                    if (i == target) {
                        // Kind 1 values are returned as signed bytes.
                        return data[pos];
                    }
                    pos++;
                    break;
                case 2:
                    if (i == target) {
                        return (short) PageView.readShort(data, pos);
                    }
                    pos += 2;
                    break;
                case 4:
                    if (i == target) {
                        return PageView.readInt(data, pos);
                    }
                    pos += 4;
                    break;
                // For a string field, the position of its length is returned, not its value. The
                // field is skipped by its two-byte length.
                case 5:
                    if (i == target) {
                        return pos;
                    }
                    pos += 2 + PageView.readShort(data, pos);
                    break;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Writes value into field target, walking the fields the same way readOffset does. String
     * fields are only skipped, so a string target is never written, and a target beyond the last
     * field changes nothing.
     */
    public static void writeAttr(byte[] data, byte[] fmt, int target, int value) {
        int start = PageView.readShort(data, 1) + 1 + 2;
        int pos = start;
        int i = 0;
        while (i < fmt.length) {
            switch (fmt[i]) {
                case 1: {
                    if (i == target) {
                        data[pos] = (byte)value;
                        return;
                    }
                    pos++;
                    break;
                }
                case 2: {
                    if (i == target) {
                        PageView.writeShort(data, pos, (short)value);
                        return;
                    }
                    pos += 2;
                    break;
                }
                case 4: {
                    if (i == target) {
                        PageView.writeInt(data, pos, value);
                        return;
                    }
                    pos += 4;
                    break;
                }
                case 5: {
                    pos += IoUtil.readLength(data, pos) + 2;
                    break;
                }
            }
            i++;
        }
    }

    /**
     * Scans the attribute header between byte 3 and the value block. PageView.ATTR_SIZES gives the
     * size kind of each tag byte. Kind 3 is a 24-bit big-endian value, and kind 5 a
     * length-prefixed field whose length position is returned. The scan stops after the first tag
     * equal to attrId, and -1 means the tag was not found.
     */
    public static int findAttr(byte[] data, int attrId) {
        int start = PageView.readShort(data, 1) + 1 + 2;
        int offset = -1;
        int pos = 3;
        while (pos < start) {
            byte tag = data[pos];
            switch (PageView.ATTR_SIZES[tag]) {
                case 1: {
                    if (data[pos] == attrId) {
                        offset = data[pos + 1];
                    }
                    pos += 2;
                    break;
                }
                case 2: {
                    if (data[pos] == attrId) {
                        offset = PageView.readShort(data, pos + 1);
                    }
                    pos += 3;
                    break;
                }
                case 3: {
                    if (data[pos] == attrId) {
                        offset = ((data[pos + 1] & 255) << 16) + ((data[pos + 2] & 255) << 8) + (data[pos + 3] & 255);
                    }
                    pos += 4;
                    break;
                }
                case 4: {
                    if (data[pos] == attrId) {
                        offset = PageView.readInt(data, pos + 1);
                    }
                    pos += 5;
                    break;
                }
                case 5: {
                    if (data[pos] == attrId) {
                        offset = pos + 1;
                    }
                    pos += PageView.readShort(data, pos + 1) + 3;
                    break;
                }
                default:
                    break;
            }
            if (tag == attrId) break;
        }
        return offset;
    }

    /**
     * Attribute 0 holds the style index used by every doc.styles call in this class. Data of 3
     * bytes or fewer has no attributes and gives -1.
     */
    public static int lookupAttr(byte[] data) {
        if (data != null && data.length > 3) {
            return findAttr(data, 0);
        }
        return -1;
    }

    /* Returns {preferred width, minimum width, 0} of a leaf item. */
    private int[] measureItem(byte[] data, int i, PageView doc, int availWidth, boolean applySize) {
        // spacing counts once in each result. applySize lets applyContent refresh widths[i] first.
        int spacing = getLeftSpacing(data, doc, availWidth) + getRightSpacing(data, doc, availWidth);
        int length = spacing;
        int width = spacing;
        if (applySize) {
            applyContent(data, i, availWidth, doc);
        }
        if (PageView.isSpacedType(data[0])) {
            int extra = getLeftPadding(data, doc, availWidth) + getRightPadding(data, doc, availWidth);
            int font = getFont(data, doc);
            int fullWidth = ByteUtil.stringWidth(font, getStringAttr(data, doc));
            int maxWidth = spacing + fullWidth;
            // A text item's minimum width is the smaller of its full width and
            // ByteUtil.fontSpacing. Example: text 80 wide, fontSpacing 6, spacing 2 and padding 4
            // give a preferred width of 86 and a minimum of 12.
            int minWidth = spacing + Math.min(fullWidth, ByteUtil.fontSpacing(font));
            length = maxWidth + extra;
            width = minWidth + extra;
        } else if (data.length > 3) {
            length = spacing + widths[i];
            width = spacing + widths[i];
        }
        return new int[] { length, width, 0 };
    }

    /* Returns {preferred width, minimum width, fixed width hint} of this node's content. */
    private int[] measureContent(PageView view, int width, boolean useItemWidth, boolean checkTaskBar) {
        // inner is the width passed down to children, after this node's spacing and padding are
        // removed.
        int maxItemWidth = 0;
        int align = 0;
        int offset = getLeftSpacing(data, view, width) + getRightSpacing(data, view, width);
        int styleWidth = getLeftPadding(data, view, width) + getRightPadding(data, view, width);
        int runningWidth = 0;
        int lineCurrent = 0;
        int inner = width - styleWidth - offset;
        for (int i = 0; i < childCount; i++) {
            byte[] childData = PageView.getItemBytes(this, i);
            boolean isNode = children[i] instanceof LayoutNode;
            if (PageView.isVisibleType(childData[0])) {
                int[] measured;
                if (isNode) {
                    if (childData[0] == 25 && isFlagged(childData)) {
                        continue;
                    }
                    measured = ((LayoutNode) children[i]).measureContent(view, inner, useItemWidth, checkTaskBar);
                } else {
                    measured = measureItem((byte[]) children[i], i, view, inner, useItemWidth);
                }
                // align ends up holding the third value of the last visible child measured, or the
                // table hint computed below.
                align = measured[2];
                int childAlign;
                // Children other than 37, 41 and 50 end the current inline run. The widest run or
                // block becomes the preferred width.
                if ((childAlign = getAlignment(children[i], view)) != 37 && childAlign != 41 && childAlign != 50) {
                    // With checkTaskBar set, a nested table's hint is the sum of its columns'
                    // preferred widths plus the table's and this node's spacing and padding.
                    // buildGroups runs here only to obtain those columns.
                    if (childData[0] == 19 && checkTaskBar) {
                        int[][] columns = (int[][]) ((LayoutNode) children[i]).buildGroups(view, inner)[1];
                        int rowTotal = 0;
                        for (int c = 0; c < columns.length; c++) {
                            rowTotal += columns[c][0];
                        }
                        byte[] tableData = ((LayoutNode) children[i]).data;
                        align = rowTotal + getLeftPadding(tableData, view, inner) + getRightPadding(tableData, view, inner)
                                + getLeftSpacing(tableData, view, inner) + getRightSpacing(tableData, view, inner) + offset + styleWidth;
                    }
                    maxItemWidth = Math.max(maxItemWidth, Math.max(runningWidth, measured[0]));
                    runningWidth = 0;
                } else if (childData[0] == 2) {
                    maxItemWidth = Math.max(maxItemWidth, runningWidth);
                    runningWidth = 0;
                } else {
                    runningWidth += measured[0];
                }
                // The minimum width is the largest minimum of any single child.
                lineCurrent = Math.max(lineCurrent, measured[1]);
            }
        }
        int max = Math.max(maxItemWidth, runningWidth);
        // Example: inline children 40 and 30 followed by a block of 60 give a run of 70 and a
        // block of 60, so the preferred width is 70 plus this node's spacing and padding.
        return new int[] { max + offset + styleWidth, lineCurrent + offset + styleWidth, align };
    }

    /**
     * Paints this node and its subtree for a clip rectangle given in the parent's coordinates.
     * Leaf items are drawn after translating to this node's origin, and nested nodes recurse with
     * the clip moved into local coordinates. doc.textMode is state shared across nodes: a type 14
     * item sets it and a type 15 item clears it, which changes how the text painted after it
     * looks.
     */
    public final void paint(Graphics2 g, PageView doc, int clipX, int clipY, int clipW, int clipH, int mode) {
        try {
            int[] xy = new int[4];
            xy[0] = getParentX(this);
            xy[1] = getParentY(this);
            xy[2] = getParentWidth(this, doc);
            xy[3] = getParentHeight(this, doc);
            int ax = xy[0];
            int ay = xy[1];
            // An unplaced or empty node draws nothing, and neither do its children.
            if (xy[0] == 4095 || xy[1] == 1048575 || xy[2] == 0 || xy[3] == 0) return;
            if (data[0] == 25 && isFlagged(data)) return;
            if (HitTest.overlaps(xy[0], xy[1], xy[2], xy[3], clipX, clipY, clipW, clipH)) {
                // Type 51 draws a highlight over the box instead of the style decorations.
                if (data[0] == 51) {
                    BrowserWindow.drawHighlight(g, xy);
                } else {
                    paintBox(g, data, xy, doc, mode);
                }

                if (doc.isScaled()) {
                    // In a scaled view, the root paints at the origin and other nodes at their
                    // place in the parent, scaled (the translations add up).
                    if (this.parent == null) {
                        doc.markRoot(this);
                        ax = 0;
                        ay = 0;
                    } else {
                        int[] pos = PageView.getPosition(this.parent, this);
                        ax = doc.scale(xy[0]);
                        ay = doc.scale(xy[1]);
                    }
                }

                g.translate(ax, ay);
                // The clip is moved into this node's coordinates by subtracting its unscaled
                // position.
                int localX = clipX - xy[0];
                int localY = clipY - xy[1];

                for (int i = 0; i < childCount; i++) {
                    if (children[i] instanceof byte[]) {
                        byte[] nc = (byte[]) children[i];
                        // Type 14 reads field 3 of FLAG_FORMAT into textMode unless the field is
                        // -1, then shifts it left one bit and adds bit 1 through Flags.withBit.
                        // paintTextSpans reads bit 1 as the flag and textMode >> 1 as the mode.
                        // Example: a field value of 2 gives mode 2.
                        if (nc[0] == 14) {
                            byte flag;
                            if ((flag = (byte) readOffset(nc, PageView.FLAG_FORMAT, 3)) != -1) {
                                doc.textMode = flag;
                            }
                            doc.textMode = (byte) Flags.withBit((byte) (doc.textMode << 1), 1);
                        } else if (nc[0] == 15) {
                            doc.textMode = 0;
                        }

                        int[] bounds = null;
                        // Split text stores pool indices rather than a box, so its clip test
                        // happens per segment in paintTextSpans.
                        if (nc[0] != 32) {
                            bounds = new int[4];
                            bounds[0] = getXPosition(i);
                            bounds[1] = getYPosition(i);
                            bounds[2] = getWidth(i);
                            bounds[3] = getHeight(i);
                            // Leaf items whose box misses the local clip are passed over.
                            if (!HitTest.overlaps(bounds[0], bounds[1], bounds[2], bounds[3], localX, localY, clipW, clipH)) continue;
                        }

                        if (PageView.isPaintable(nc[0])) {
                            // In monochrome views the style box is not drawn behind the item.
                            if (!doc.isMonochrome()) {
                                paintBox(g, nc, bounds, doc, mode);
                            }

                            switch (nc[0]) {
                                case 0:
                                case 32:
                                    paintTextSpans(g, nc, i, doc, localX, localY, clipW, clipH, mode);
                                    break;
                                case 3:
                                    paintImage(g, nc, i, doc, mode);
                                    break;
                                case 4:
                                    paintIconOn(g, nc, i, doc);
                                    break;
                                case 5:
                                    paintIconOff(g, nc, i, doc);
                                    break;
                                case 6:
                                    paintFileField(g, nc, i, doc);
                                    break;
                                case 7:
                                    paintInputField(g, nc, i, doc);
                                    break;
                                case 9:
                                    paintSelect(g, nc, bounds, doc);
                                    break;
                                case 12:
                                    paintUnderline(g, nc, bounds, doc);
                                    break;
                                case 13:
                                    paintLabel(g, nc, i, doc, mode);
                                    break;
                                case 17:
                                    paintImage(g, nc, i, doc, mode);
                                    break;
                                case 22:
                                    paintBackground(g, nc, i, doc);
                                    break;
                                case 24:
                                    paintCaption(g, nc, i, bounds, doc);
                                    break;
                                case 28:
                                    paintFrame(g, bounds);
                                    break;
                                case 31:
                                    paintMarker(g, bounds);
                                    break;
                                default:
                                    // Paintable types without a case of their own go to
                                    // BrowserWindow.drawCustomItem with their box.
                                    BrowserWindow.drawCustomItem(g, nc, bounds, doc);
                                    break;
                            }
                        }
                    } else {
                        ((LayoutNode) children[i]).paint(g, doc, localX, localY, clipW, clipH, mode);
                    }
                }
                // The translation is undone so that the parent's later siblings are drawn in its
                // coordinates.
                g.translate(-ax, -ay);
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Draws an input box: a fill, the text clipped to the box, then a frame. The pool's value is
     * shown when present, and otherwise the default text from field 3 in a different theme colour.
     */
    private void paintInputField(Graphics2 g, byte[] data, int idx, PageView doc) {
        g.save();
        int x = resolveX(doc, idx);
        int y = resolveY(doc, idx);
        int w = getResolvedWidth(doc, idx);
        int h = getResolvedHeight(doc, idx);
        int styleIdx = lookupAttr(data);
        g.pushClip();
        g.clipRect(x, y, w, h);
        boolean isScaled = doc.isScaled();
        int font = resolveFont(doc, styleIdx);
        int lineMode = readOffset(data, PageView.INPUT_FORMAT, 1);
        int inputType = readOffset(data, PageView.INPUT_FORMAT, 2);
        char[] chars = PageFactory.getChars(doc.pool, data);
        boolean fromDefault = false;
        // An empty pool value falls back to the default text, and fromDefault selects its colour
        // and turns off masking.
        if (chars == null || chars.length <= 0) {
            chars = Base64Codec.readText(data, readOffset(data, PageView.INPUT_FORMAT, 3)).toCharArray();
            fromDefault = true;
        }
        g.setColor(SettingsStore.themeColors[147]);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        if (!isScaled && chars != null && chars.length > 0) {
            g.setColor(SettingsStore.themeColors[fromDefault ? 367 : 146]);
            g.setFont(font);
            int textX = x + 5;
            int textW = w - 10;
            // Input type 3 with a real value is masked. Otherwise field 1 chooses one line with an
            // ellipsis (1) or wrapped text (2), and other values draw no text.
            if (inputType == 3 && !fromDefault) {
                g.drawString("*********", textX, y, textW, h, 1, 2);
            } else if (lineMode == 1) {
                g.drawStringEllipsis(new String(chars), textX, y, textW, h, 1, 2, "...", true, 0);
            } else if (lineMode == 2) {
                g.drawWrappedChars(chars, textX, y + 2, textW, h);
            }
        }
        g.popClip();
        g.setColor(SettingsStore.themeColors[148]);
        g.drawFrame(x, y, w, h);
        g.restore();
    }

    /**
     * Draws a select box: a frame, a gradient button at the right and the selected option's text.
     * Geometry is computed in page units first and scaled afterwards, and the arrow and the text
     * are drawn only unscaled.
     */
    private static void paintSelect(Graphics2 g, byte[] data, int[] bounds, PageView doc) {
        g.save();
        g.setColor(0);
        boolean isScaled = doc.isScaled();
        int styleIdx = lookupAttr(data);
        int x = bounds[0];
        int y = bounds[1];
        int w = bounds[2];
        int h = bounds[3];
        int[] colors = SettingsStore.themeColors;
        int padding = 5;
        int right = x + w;
        int bottom = y + h;
        int buttonX;
        int buttonInnerX = (buttonX = right - 20) + 1;
        int buttonInnerY = y + 1;
        int buttonW = 18;
        int buttonH = h - 2;
        int frameW = 17;
        int frameH = h - 3;
        // The arrow is centred on the button and moved 1 left and 3 down. Example: x 0 and w 100
        // put the button at 80 and the arrow at x 89.
        int arrowX = buttonX + (right - buttonX >> 1);
        int arrowY = y + (bottom - y >> 1);
        arrowX--;
        arrowY += 3;
        if (isScaled) {
            x = doc.scale(x);
            y = doc.scale(y);
            w = doc.scale(w);
            h = doc.scale(h);
            buttonX = doc.scale(buttonX);
            padding = doc.scale(5);
            buttonInnerX = doc.scale(buttonInnerX);
            buttonInnerY = doc.scale(buttonInnerY);
            buttonW = doc.scale(18);
            buttonH = doc.scale(buttonH);
            frameW = doc.scale(17);
            frameH = doc.scale(frameH);
            arrowX = doc.scale(arrowX);
            arrowY = doc.scale(arrowY);
        }
        g.setColor(colors[226]);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(colors[227]);
        g.drawFrame(x, y, w, h);
        g.drawLine(buttonX, y, buttonX, y + h - 1);
        g.fillGradient(colors, buttonInnerX, buttonInnerY, buttonW, buttonH, true, 228, 4);
        g.setColor(colors[232]);
        g.drawRect(buttonInnerX, buttonInnerY, frameW, frameH);
        if (!isScaled) {
            g.setColor(colors[235]);
            g.drawLine(arrowX - 4, arrowY - 4, arrowX, arrowY);
            g.drawLine(arrowX + 1 + 4, arrowY - 4, arrowX + 1, arrowY);
            g.setColor(colors[233]);
            g.drawLine(arrowX - 4, arrowY - 5, arrowX, arrowY - 1);
            g.drawLine(arrowX + 1 + 4, arrowY - 5, arrowX + 1, arrowY - 1);
            g.drawLine(arrowX - 3, arrowY - 5, arrowX, arrowY - 2);
            g.drawLine(arrowX + 1 + 3, arrowY - 5, arrowX + 1, arrowY - 2);
            g.drawLine(arrowX - 3, arrowY - 6, arrowX, arrowY - 3);
            g.drawLine(arrowX + 1 + 3, arrowY - 6, arrowX + 1, arrowY - 3);
        }
        Vector options = doc.factory.getOptions(data);
        String selected = PageFactory.getSelectedText(doc.pool, options, data);
        if (!isScaled && selected != null && selected.length() > 0) {
            int font = resolveFont(doc, styleIdx);
            g.setColor(colors[234]);
            g.setFont(font);
            g.drawStringEllipsis(selected, x + padding, y, buttonX - x - (padding << 1), h, 1, 2, "...", true, 0);
        }
        g.restore();
    }

    /**
     * Two small rectangles crossing near the top-left corner of the box, in theme colour 141.
     */
    private static void paintMarker(Graphics2 g, int[] bounds) {
        g.save();
        int x = bounds[0];
        int y = bounds[1];
        g.setColor(SettingsStore.themeColors[141]);
        g.fillRect(x + 6, y + 3, 2, 4);
        g.fillRect(x + 5, y + 4, 4, 2);
        g.restore();
    }

    /**
     * Draws a file field: a box holding the value text and a button at the right. The text shown
     * depends on the value's prefix, and any exception stops the drawing while finally still
     * restores the graphics state.
     */
    private void paintFileField(Graphics2 g, byte[] data, int idx, PageView doc) {
        int x = resolveX(doc, idx);
        int y = resolveY(doc, idx);
        int w = getResolvedWidth(doc, idx);
        int h = getResolvedHeight(doc, idx);
        byte font = doc.defaultFont;
        String fieldValue = new String(PageFactory.getChars(doc.pool, data));
        boolean scaled = doc.isScaled();
        g.save();
        try {
            String text = Strings.getString(74);
            // The button is as wide as its label plus 4, scaled with scaleSize when the view is
            // scaled.
            int btnWidth = ByteUtil.stringWidth(font, text) + 4;
            if (scaled) {
                btnWidth = doc.scaleSize(btnWidth);
            }
            int[] colors = SettingsStore.themeColors;
            int btnX;
            int textRight = (btnX = x + w - btnWidth) - 1;
            g.setColor(colors[133]);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
            g.setColor(colors[134]);
            g.drawFrame(x, y, w, h);
            g.drawLine(btnX - 1, y, btnX - 1, y + h - 1);

            if (!scaled) {
                if (StringUtil.isEmpty(fieldValue)) {
                    fieldValue = getText(data, PageView.TEXT_FORMAT2, 2);
                } else if (fieldValue.startsWith("photo://Cam_Photo_")) {
                    int dataIndex = Integer.parseInt(fieldValue.substring("photo://Cam_Photo_".length(), fieldValue.indexOf(".png")));
                    if (doc.photos != null && doc.photos.elementAt(dataIndex) != null) {
                        fieldValue = fieldValue.substring(8);
                    } else {
                        short idxVal = (short) PageFactory.getIndex(data);
                        doc.factory.setText((int) idxVal, (char[]) null);
                        fieldValue = null;
                    }
                } else if (fieldValue.startsWith(UrlSafeManager.allowedPrefix)) {
                    fieldValue = getText(data, PageView.TEXT_FORMAT2, 2);
                } else if (fieldValue.startsWith("ext:screenshot:")) {
                    fieldValue = fieldValue.substring("ext:screenshot:".length());
                }

                if (StringUtil.isNotEmpty(fieldValue)) {
                    g.setColor(colors[140]);
                    g.drawString(fieldValue, x + 1, y, textRight - x - 1, h, 1, 2);
                }
            }

            int fieldFlag = readOffset(data, PageView.TEXT_FORMAT2, 1);
            int fieldType = readOffset(data, PageView.TEXT_FORMAT2, 0);
            g.fillGradient(colors, btnX, y + 1, btnWidth - 2, h - 2, true, 135, 4);
            g.setColor(colors[139]);
            g.drawRect(btnX, y + 1, btnWidth - 2, h - 3);

            // Field type 16 with flag 0 shows image 19 centred on the button instead of the label.
            if (fieldFlag == 0 && fieldType == 16) {
                Image dropImg;
                if ((dropImg = Strings.getImage(19)) != null) {
                    g.drawImage(dropImg, btnX + (btnWidth >> 1), y + (h >> 1), 3);
                }
            } else {
                g.setColor(colors[140]);
                g.drawString(text, btnX, y, btnWidth, h, 2, 2);
            }
        } catch (Exception e) {
            return;
        } finally {
            g.restore();
        }
    }

    /**
     * Draws an image item from ImageLoader or the Cache, tiled in monochrome views, or a
     * placeholder frame when no image is available.
     */
    private void paintImage(Graphics2 g, byte[] data, int idx, PageView doc, int mode) {
        int flags = PageView.getItemFlags(data);
        // Type 3 items with flag 4 are not drawn in simple mode while the document is offline.
        if (SettingsStore.isSimpleMode() && doc.isOffline() && data[0] == 3 && Flags.isSet(flags, 4)) {
            return;
        }

        int fieldIdx = readOffset(data, data[0] == 3 ? PageView.IMG_FORMAT : PageView.LINK_FORMAT, 0);
        // isDeferred is true for item flag 1, or for flag 2 while doc has not loaded the field.
        // The image is requested only for such items and only when mode has bit 2.
        boolean isDeferred = Flags.isSet(flags, 2) && !doc.isLoaded(fieldIdx) || Flags.isSet(flags, 1);

        int w = getResolvedWidth(doc, idx);
        int h = getResolvedHeight(doc, idx);
        if (w > 0 && h > 0) {
            g.save();
            int x = resolveX(doc, idx);
            int y = resolveY(doc, idx);
            Image selectedBtn = null;

            if (Flags.isSet(mode, 2) && isDeferred) {
                selectedBtn = ImageLoader.getInstance().loadImage(doc, this, indexOfChild(data), flags, fieldIdx, new int[] { w, h }, false);
                // For an animated image where no image was returned, frames are tried through
                // nextImageIndex until one is in the Cache or the index comes back to where it
                // started.
                if (doc.isAnimated(fieldIdx)) {
                    int idxVal = doc.imageKey(fieldIdx);
                    int[] idArr = new int[] { idxVal };
                    if (selectedBtn == null) {
                        int nextIdx;
                        while ((nextIdx = doc.nextImageIndex(idArr, fieldIdx)) >= 0) {
                            int[] sizeArr = ImageLoader.getInstance().computeSize(doc, data, nextIdx, w, h);
                            Object actionObj = ImageLoader.getInstance().decodeBytes(doc, nextIdx, sizeArr);
                            if ((selectedBtn = Cache.getInstance().get(actionObj)) != null || idxVal == idArr[0]) break;
                        }
                    }
                }
            }

            if (selectedBtn != null && selectedBtn != ByteUtil.NO_IMAGE) {
                if (doc.isMonochrome()) {
                    g.pushClip();
                    g.clipRect(x, y, w, h);
                    int tileW = selectedBtn.getWidth();
                    int tileH = selectedBtn.getHeight();
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipW = g.getClipWidth();
                    int clipH = g.getClipHeight();
                    /* Small tiles are pre-tiled into a larger image to reduce draw calls. */
                    if (clipW * clipH / (tileW * tileH) > 500 && tileW * tileH < 625) {
                        int hatchW = tileW, hatchH = tileH;
                        // Example: a 10 by 10 tile and a 240 by 320 clip give 768 tiles; 24
                        // columns against 32 rows, so the tile becomes 10 by 40.
                        if (clipW / tileW > clipH / tileH) {
                            hatchW = tileW << 2;
                        } else {
                            hatchH = tileH << 2;
                        }
                        try {
                            Image hatchImg = Image.createImage(hatchW, hatchH);
                            Graphics hatchG = hatchImg.getGraphics();
                            for (int tx = 0; tx < hatchW; tx += tileW) {
                                for (int ty = 0; ty < hatchH; ty += tileH) {
                                    hatchG.drawImage(selectedBtn, tx, ty, 20);
                                }
                            }
                            selectedBtn = hatchImg;
                            tileW = hatchW;
                            tileH = hatchH;
                        } catch (Throwable ignored) {}
                    }
                    // An image at least as large as the box is drawn once. Otherwise tiles are
                    // drawn only where they meet the clip.
                    if (tileW >= w && tileH >= h) {
                        g.drawImage(selectedBtn, x, y, 20);
                    } else {
                        for (int ty = y; ty < y + h; ty += tileH) {
                            for (int tx = x; tx < x + w; tx += tileW) {
                                if (HitTest.overlaps(clipX, clipY, clipW, clipH, tx, ty, tileW, tileH)) {
                                    g.drawImage(selectedBtn, tx, ty, 20);
                                }
                            }
                        }
                    }
                    g.popClip();
                } else {
                    g.drawImage(selectedBtn, x, y, 20);
                }

                if (Platform.isTouch() && SettingsStore.isSimpleMode()) {
                    paintFocusFrame(g, x, y, w, h);
                }

                short loadDelay;
                // An animated image gets its next frame through a TaskQueue task of type 0
                // carrying doc, this node and idx, scheduled after the frame's delay. This happens
                // only unscaled, while the browser screen is not ready, and with no task already
                // pending for the item.
                if (doc.isAnimated(fieldIdx) && !doc.isScaled() && !BrowserScreen.getInstance().isBrowserReady()
                        && !TaskQueue.getInstance().hasPendingTask(this, idx) && (loadDelay = doc.delayOf(fieldIdx)) > 0) {
                    Object[] task = TaskQueue.createTask((byte) 0, new Object[] { doc, this, new Integer(idx) });
                    TaskQueue.getInstance().schedule(task, loadDelay);
                }
            } else if (doc.images.elementAt(fieldIdx) != null && (data[0] != 3 || !Flags.isSet(flags, 4))) {
                if (!doc.isScaled() && !isDeferred) {
                    int borderColor = SettingsStore.themeColors[299];
                    int labelColor = SettingsStore.themeColors[300];
                    Image noImg = Strings.getImage(!Flags.isSet(doc.viewFlags, 32) && SettingsStore.showImages ? 21 : 20);
                    g.setColor(borderColor);
                    g.drawFrame(x, y, w, h);
                    g.pushClip();
                    if (noImg != null) {
                        g.clipRect(x + 1, y + 1, w - 1, h - 1);
                        g.drawIcon(noImg, BrowserScreen.getInstance().getPlaceholderImage(), x + 1, y + 1, 20);
                    }
                    String labelText;
                    if (StringUtil.isNotEmpty(labelText = Base64Codec.readText(data, readOffset(data, data[0] == 3 ? PageView.IMG_FORMAT : PageView.LINK_FORMAT, 1)))) {
                        g.setColor(labelColor);
                        g.setFont(0);
                        g.drawString(labelText, x + 2 + 16, y + 1, w - 3, h - 2, 1, 1);
                    }
                    g.popClip();
                } else {
                    g.setColor(SettingsStore.themeColors[301]);
                    g.fillRect(x, y, w, h);
                }
            }
            g.restore();
            return;
        }
    }

    /**
     * Creates icons[19] once, from a black 16 by 16 image through ImageFactory.create(140, ...),
     * and tiles it over the box. The parameter y is reused as the row counter.
     */
    public static void paintFocusFrame(Graphics2 g, int x, int y, int w, int h) {
        BrowserScreen screen;
        if ((screen = BrowserScreen.getInstance()).icons[19] == null) {
            Image tileImg = Image.createImage(16, 16);
            Graphics tileG = tileImg.getGraphics();
            tileG.setColor(0);
            tileG.fillRect(0, 0, 16, 16);
            screen.icons[19] = ImageFactory.create(140, tileImg);
        }
        g.pushClip();
        g.clipRect(x, y, w, h);
        int bottom = y + h;
        int right = x + w;
        for (; y < bottom; y += 16) {
            for (int cx = x; cx < right; cx += 16) {
                g.drawImage(screen.icons[19], cx, y, 20);
            }
        }
        g.popClip();
    }

    /**
     * Draws a text child. A type 0 child is one run at its stored box, and a type 32 child is
     * drawn segment by segment from the pooled arrays, with tagArr giving each segment's end
     * index. Example: tagArr {12, 25} covers characters 0–11 and 12–24. A TextSearch session
     * paints its match highlights first.
     */
    private void paintTextSpans(Graphics2 g, byte[] data, int i, PageView doc, int clipX, int clipY, int clipW, int clipH, int mode) {
        g.save();
        TextSearch session;
        if ((session = BrowserScreen.getInstance().getSession()) != null) {
            g.save();
            session.paintMatches(this, i, g);
        }

        char[] chars = getStringAttr(data, doc).toCharArray();
        int attrIdx = lookupAttr(data);
        int color = getStyleProperty(attrIdx, doc, 4);
        int bgColor = getBackgroundOrZero(attrIdx, doc);
        // A textMode set by a preceding type 14 item selects the colour: modes 1 and 2 use fixed
        // colours, and other modes keep the style colour unless it is 0 or simple mode is on.
        if (Flags.isSet(doc.textMode, 1)) {
            byte linkMode;
            if ((linkMode = (byte)(doc.textMode >> 1)) == 1) {
                color = SettingsStore.isSimpleMode() ? 5242960 : 8388736;
            } else if (linkMode == 2) {
                color = SettingsStore.isSimpleMode() ? 1400599 : 46336;
            } else if (color == 0 || SettingsStore.isSimpleMode()) {
                color = SettingsStore.themeColors[142];
            }
        } else if (color == 0 || SettingsStore.isSimpleMode()) {
            color = SettingsStore.themeColors[141];
        }

        int font = resolveFont(doc, attrIdx);
        g.setFont(font);
        int decoration = attrIdx != -1 && doc.styles != null ? doc.styles.getInt(attrIdx, 17) : 0;
        int leftPad = getValue(41, attrIdx, doc, 0);
        int rightPad = getValue(39, attrIdx, doc, 0);
        int selectionFill;
        int selectionTextColor;
        if (SettingsStore.isSimpleMode()) {
            selectionFill = 467001;
            selectionTextColor = 3175835;
        } else {
            selectionFill = 12967415;
            selectionTextColor = 2768725;
        }

        boolean isScaled = doc.isScaled();
        if (data[0] != 32) {
            int textX = this.xPositions[i] + leftPad;
            int textY = this.yPositions[i];
            int textW = this.widths[i] - rightPad - rightPad;
            int textH = this.heights[i];
            // Scaled views draw a placeholder bar instead of glyphs.
            if (isScaled) {
                paintRect(g, doc.scale(textX), doc.scale(textY), doc.scale(textW), doc.scale(textH), color);
            } else {
                if (bgColor != 0 && !SettingsStore.isSimpleMode()) {
                    g.setColor(bgColor);
                    g.fillRect(textX - leftPad, textY, textW + rightPad + rightPad, textH);
                }
                paintTiled(g, data, doc, textX - leftPad, textY, textW + rightPad + rightPad, textH, mode);
                if (InputCandidateBar.instance().containsSegment(data)) {
                    // When the input candidate range falls in this text, the run is drawn in three
                    // parts: before the range, the range on a fill, and after it. The widths come
                    // from ByteUtil.charsWidth.
                    int[] cursorRange = InputCandidateBar.instance().rangeOf(data);
                    int beforeW = ByteUtil.charsWidth(font, chars, 0, cursorRange[0]);
                    int selectedW = ByteUtil.charsWidth(font, chars, cursorRange[0], cursorRange[1] - cursorRange[0]);
                    int afterW = textW - beforeW - selectedW;
                    g.setColor(color);
                    g.drawChars(chars, 0, cursorRange[0], textX, textY);
                    drawTextSpan(g, textX, textY, beforeW, textH, decoration);
                    int x = textX + beforeW;
                    g.setColor(selectionFill);
                    g.fillRect(x, textY, selectedW, textH);
                    g.setColor(selectionTextColor);
                    g.drawChars(chars, cursorRange[0], cursorRange[1] - cursorRange[0], x, textY);
                    drawTextSpan(g, x, textY, selectedW, textH, decoration);
                    x += selectedW;
                    g.setColor(color);
                    g.drawChars(chars, cursorRange[1], chars.length - cursorRange[1], x, textY);
                    drawTextSpan(g, x, textY, afterW, textH, decoration);
                } else {
                    g.setColor(color);
                    g.drawChars(chars, 0, chars.length, textX, textY);
                    drawTextSpan(g, textX, textY, textW, textH, decoration);
                }
            }
        } else {
            int tagIdx = readOffset(data, PageView.TEXT_FORMAT, 1);
            short[] tagArr = (short[]) doc.tagArrays.elementAt(tagIdx);
            short startIdx = 0;
            short[] xArr = getXArray(i, doc);
            int[] yArr = getYArray(i, doc);
            short[] wArr = getWidthArray(i, doc);
            int[] hArr = getHeightArray(i, doc);
            for (int k = 0; k < xArr.length; k++) {
                short endIdx = tagArr[k];
                int x = xArr[k] + (isScaled ? 0 : leftPad);
                int y = yArr[k];
                int w = wArr[k] - (isScaled ? 0 : rightPad + leftPad);
                int h = hArr[k];
                if (HitTest.overlaps(x, y, w, h, clipX, clipY, clipW, clipH)) {
                    if (isScaled) {
                        paintRect(g, x, y, w, h, color);
                    } else {
                        if (bgColor != 0 && !SettingsStore.isSimpleMode()) {
                            g.setColor(bgColor);
                            g.fillRect(x - leftPad, y, w + rightPad + rightPad, h);
                        }
                        paintTiled(g, data, doc, x - leftPad, y, w + rightPad + rightPad, h, mode);
                        if (InputCandidateBar.instance().containsSegment(data)) {
                            int[] cursorRange = InputCandidateBar.instance().rangeOf(data);
                            // Only segments that overlap the candidate range are split into three
                            // parts; adjStart and adjEnd clamp the range to this segment.
                            if (startIdx <= cursorRange[1] && endIdx >= cursorRange[0]) {
                                int adjStart = Math.max(startIdx, cursorRange[0]);
                                int adjEnd = Math.min(cursorRange[1], endIdx);
                                int beforeW = ByteUtil.charsWidth(font, chars, startIdx, adjStart - startIdx);
                                int selectedW = ByteUtil.charsWidth(font, chars, adjStart, adjEnd - adjStart);
                                int afterW = w - beforeW - selectedW;
                                g.setColor(color);
                                g.drawChars(chars, startIdx, adjStart - startIdx, x, y);
                                drawTextSpan(g, x, y, w, h, decoration);
                                drawTextSpan(g, x, y, beforeW, h, decoration);
                                int selX = x + beforeW;
                                g.setColor(selectionFill);
                                g.fillRect(selX, y, selectedW, h);
                                g.setColor(selectionTextColor);
                                g.drawChars(chars, adjStart, adjEnd - adjStart, selX, y);
                                drawTextSpan(g, selX, y, selectedW, h, decoration);
                                int restX = selX + selectedW;
                                g.setColor(color);
                                g.drawChars(chars, adjEnd, endIdx - adjEnd, restX, y);
                                drawTextSpan(g, restX, y, afterW, h, decoration);
                            } else {
                                g.setColor(color);
                                g.drawChars(chars, startIdx, endIdx - startIdx, x, y);
                            }
                        } else {
                            g.setColor(color);
                            g.drawChars(chars, startIdx, endIdx - startIdx, x, y);
                            drawTextSpan(g, x, y, w, h, decoration);
                        }
                    }
                }
                // The next segment starts at the character where this one ended.
                startIdx = endIdx;
            }
        }
        g.restore();
    }

    /* Draws an overline (105) or strike-through (106) for a text run. */
    private static void drawTextSpan(Graphics2 g, int x, int y, int w, int h, int lineStyle) {
        int lineY;
        if (lineStyle == 106 || lineStyle == 105) {
            lineY = 0;
            switch (lineStyle) {
                case 105: {
                    lineY = y;
                    break;
                }
                case 106: {
                    lineY = y + (h >> 1);
                    break;
                }
                default:
                    break;
            }
            g.drawLine(x, lineY, x + w - 1, lineY);
        }
    }

    /**
     * Draws a placeholder bar of colour rgbColor clipped to the rectangle. Scaled text and labels
     * use it in place of glyphs.
     */
    private static void paintRect(Graphics2 g, int x, int y, int w, int h, int rgbColor) {
        g.pushClip();
        g.clipRect(x, y, w, h);
        g.drawPlaceholder(x, y, w, rgbColor);
        g.popClip();
    }

    /**
     * Fills the style background, paints the background image and draws borders for an element.
     * rect is {x, y, width, height}, so right and bottom hold sizes. Nothing is drawn in simple
     * mode, for types 32 and 20, or for unstyled elements.
     */
    private void paintBox(Graphics2 g, byte[] data, int[] rect, PageView doc, int mode) {
        if (!SettingsStore.isSimpleMode() && data[0] != 32 && data[0] != 20) {
            int resolved;
            if ((resolved = lookupAttr(data)) == -1) {
                return;
            }
            g.save();
            int left = rect[0];
            int top = rect[1];
            int right = rect[2];
            int bottom = rect[3];
            int background;
            if ((background = doc.styles.getInt(resolved, 0)) != 0) {
                g.setColor(background);
                g.fillRect(left, top, right, bottom);
            }
            paintTiled(g, data, doc, left, top, right, bottom, mode);
            int[][] borderProps = new int[3][4];
            boolean[] borderActive = new boolean[4];
            // A side has a border only when its style (34, 37, 36, 35), colour (26, 29, 28, 27)
            // and width (30, 33, 32, 31) are all non-zero. Evaluation stops at the first zero,
            // leaving the later entries at 0.
            if ((borderProps[0][0] = doc.styles.getInt(resolved, 34)) != 0 && (borderProps[1][0] = doc.styles.getInt(resolved, 26)) != 0
                    && (borderProps[2][0] = getValue(30, resolved, doc, 0)) != 0) {
                borderActive[0] = true;
            }
            if ((borderProps[0][1] = doc.styles.getInt(resolved, 37)) != 0 && (borderProps[1][1] = doc.styles.getInt(resolved, 29)) != 0
                    && (borderProps[2][1] = getValue(33, resolved, doc, 0)) != 0) {
                borderActive[1] = true;
            }
            if ((borderProps[0][2] = doc.styles.getInt(resolved, 36)) != 0 && (borderProps[1][2] = doc.styles.getInt(resolved, 28)) != 0
                    && (borderProps[2][2] = getValue(32, resolved, doc, 0)) != 0) {
                borderActive[2] = true;
            }
            if ((borderProps[0][3] = doc.styles.getInt(resolved, 35)) != 0 && (borderProps[1][3] = doc.styles.getInt(resolved, 27)) != 0
                    && (borderProps[2][3] = getValue(31, resolved, doc, 0)) != 0) {
                borderActive[3] = true;
            }

            int lineX = left;
            int lineY = top;
            // Sides 0 to 3 are top, left, bottom and right, and each is drawn as one line per unit
            // of width, stepping inward. Example: a top border of width 2 draws lines at top and
            // top + 1.
            for (int side = 0; side < 4; side++) {
                if (borderActive[side]) {
                    g.setStrokeStyle(borderProps[0][side]);
                    g.setColor(borderProps[1][side]);
                    for (int k = 0; k < borderProps[2][side]; k++) {
                        switch (side) {
                            case 0:
                                g.drawLine(lineX, lineY, lineX + right - 1, lineY);
                                lineY++;
                                break;
                            case 1:
                                g.drawLine(lineX, lineY, lineX, lineY + bottom - 1);
                                lineX++;
                                break;
                            case 2:
                                g.drawLine(lineX, lineY + bottom - 1, lineX + right - 1, lineY + bottom - 1);
                                lineY--;
                                break;
                            case 3:
                                g.drawLine(lineX + right - 1, lineY, lineX + right - 1, lineY + bottom - 1);
                                lineX--;
                                break;
                            default:
                                break;
                        }
                    }
                    lineX = left;
                    lineY = top;
                }
            }
            g.restore();
            return;
        }
    }

    /* Paints the style's background image (property 51) with its repeat mode (property 50); returns true when drawn. */
    private boolean paintTiled(Graphics2 g2, byte[] data, PageView doc, int x, int y, int w, int h, int mode) {
        int styleIdx = lookupAttr(data);
        int tileImage = -1;
        if (styleIdx != -1) {
            tileImage = doc.styles.getInt(styleIdx, 51);
        }

        try {
            if (tileImage != -1 && Flags.isSet(mode, 2)) {
                int[] imgSize;
                // The image size comes from doc.factory. Above zoom 256 it is scaled by zoomFactor
                // / 256. Example: 20 at zoom 384 gives 30.
                if ((imgSize = ByteUtil.parseIntArray(doc.factory.getImageSize(tileImage)))[0] > 0 && imgSize[0] > 0) {
                    if (doc.zoomFactor > 256) {
                        imgSize[0] = imgSize[0] * doc.zoomFactor >> 8;
                        imgSize[1] = imgSize[1] * doc.zoomFactor >> 8;
                    }
                    Image bgImg;
                    if ((bgImg = ImageLoader.getInstance().loadImage(doc, this.parent, this.parent.indexOfChild(this), 0, tileImage, imgSize, true)) == ByteUtil.NO_IMAGE) {
                        bgImg = null;
                    }
                    int repeat = doc.styles.getInt(styleIdx, 50);

                    if (bgImg != null) {
                        g2.pushClip();
                        g2.clipRect(x, y, w, h);
                        int tileW = bgImg.getWidth();
                        int tileH = bgImg.getHeight();
                        int startX = x;
                        int startY = y;
                        // Example: a 10 by 10 tile in a 200 by 100 box gives 200 tiles, so with
                        // repeat 21 the image is pre-tiled to 80 by 10.
                        if (repeat != 23 && tileW * tileH < 625 && w * h / (tileW * tileH) >= 200) {
                            int newW = tileW, newH = tileH;
                            if (repeat == 21) {
                                newW = tileW << 3;
                            } else if (repeat == 22) {
                                newH = tileH << 3;
                            } else if (w / tileW > h / tileH) {
                                newW = tileW << 2;
                            } else {
                                newH = tileH << 2;
                            }
                            try {
                                Image tiledImg = Image.createImage(newW, newH);
                                Graphics g = tiledImg.getGraphics();
                                for (int tx = 0; tx < newW; tx += tileW) {
                                    for (int ty = 0; ty < newH; ty += tileH) {
                                        g.drawImage(bgImg, tx, ty, 20);
                                    }
                                }
                                bgImg = tiledImg;
                                tileW = newW;
                                tileH = newH;
                            } catch (Throwable ignored) {}
                        }

                        int posX = doc.styles.getUnit(styleIdx, 48);
                        int posY = doc.styles.getUnit(styleIdx, 49);
                        int alignX = doc.styles.getInt(styleIdx, 48);
                        int alignY = doc.styles.getInt(styleIdx, 49);
                        // Unit 16 positions by keyword: 8 centres, 57 for x or 58 for y aligns to
                        // the far edge, and 59 for x or 56 for y keeps the near edge. Unit 9 adds
                        // the value as an offset.
                        if (alignX != -1) {
                            if (posX == 16) {
                                if (alignX != 59) {
                                    if (alignX == 8) {
                                        startX = x + (w - tileW >> 1);
                                    } else if (alignX == 57) {
                                        startX = x + (w - tileW);
                                    }
                                }
                            } else if (posX == 9) {
                                startX = x + alignX;
                            }
                        }
                        if (alignY != -1) {
                            if (posY == 16) {
                                if (alignY != 56) {
                                    if (alignY == 8) {
                                        startY = y + (h - tileH >> 1);
                                    } else if (alignY == 58) {
                                        startY = y + (h - tileH);
                                    }
                                }
                            } else if (posY == 9) {
                                startY = y + alignY;
                            }
                        }

                        /* 21 repeats horizontally only, 22 vertically only, 23 not at all. */
                        for (int px = startX; px < x + w; px += tileW) {
                            for (int py = startY; py < y + h; py += tileH) {
                                g2.drawImage(bgImg, px, py, 20);
                                if (repeat == 23 || repeat == 21) break;
                            }
                            if (repeat == 23 || repeat == 22) break;
                        }

                        // Tiles are also drawn backwards from the start until the region before it
                        // is covered. Example: x 0, width 100 and a tile of 30 starting at 35 draw
                        // forward at 35, 65 and 95, and back at 5 and -25.
                        if (repeat != 23) {
                            for (int px = repeat == 22 ? startX : startX - tileW; px >= x - tileW; px -= tileW) {
                                for (int py = repeat == 21 ? startY : startY - tileH; py >= y - tileH; py -= tileH) {
                                    g2.drawImage(bgImg, px, py, 20);
                                    if (repeat == 21) break;
                                }
                                if (repeat == 22) break;
                            }
                        }

                        if (Platform.isTouch() && SettingsStore.isSimpleMode()) {
                            paintFocusFrame(g2, x, y, w, h);
                        }
                        g2.popClip();
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Draws a label box. The style's background image is used when it can be painted, otherwise a
     * gradient in the style colour or the theme colours, then a border from property 29 or theme
     * colours, and finally the centred text. Monochrome views skip the text when field 0 of
     * LABEL_FORMAT is 3.
     */
    private void paintLabel(Graphics2 g, byte[] data, int idx, PageView doc, int mode) {
        g.save();
        int x = resolveX(doc, idx);
        int y = resolveY(doc, idx);
        int w = getResolvedWidth(doc, idx);
        int h = getResolvedHeight(doc, idx);
        boolean isScaled = doc.isScaled();
        int styleIdx = lookupAttr(data);
        int[] colors = SettingsStore.themeColors;
        String fieldValue = PageFactory.getText(doc.pool, data);
        int flags = readOffset(data, PageView.LABEL_FORMAT, 0);
        boolean isSimpleMode = SettingsStore.isSimpleMode();
        int textColor = colors[242];
        int styleColor;
        if (!isSimpleMode && (styleColor = getStyleProperty(styleIdx, doc, 4)) != 0) {
            textColor = styleColor;
        }

        if (!paintTiled(g, data, doc, x, y, w, h, mode)) {
            int bgColor = getBackgroundOrZero(styleIdx, doc);
            if (!isSimpleMode && bgColor != 0) {
                g.fillGradient(new int[] { bgColor }, x + 1, y + 1, w - 3, h - 2, true, 0, 1);
            } else {
                g.fillGradient(colors, x + 1, y + 1, w - 3, h - 2, true, 236, 4);
            }
            int borderColor;
            if ((borderColor = getStyleProperty(styleIdx, doc, 29)) != 0) {
                g.setColor(borderColor);
                g.drawRect(x + 1, y + 1, w - 3, h - 3);
                g.setColor(borderColor);
                g.drawFrame(x, y, w, h);
            } else {
                g.setColor(isSimpleMode ? colors[240] : bgColor == 0 ? colors[240] : 16777215);
                g.drawRect(x + 1, y + 1, w - 3, h - 3);
                g.setColor(isSimpleMode ? colors[241] : bgColor == 0 ? colors[241] : 11382189);
                if (!isSimpleMode && bgColor != 0) {
                    g.drawRect(x, y, w - 1, h - 1);
                } else {
                    g.drawFrame(x, y, w, h);
                }
            }
        }

        // A null value draws no text. Scaled views get a placeholder bar in the middle of the box
        // instead.
        if (fieldValue != null && (!doc.isMonochrome() || flags != 3)) {
            if (isScaled) {
                paintRect(g, x + (w >> 3) * 3, y + (h >> 2), w >> 2, h >> 1, textColor);
            } else {
                int font = resolveFont(doc, styleIdx);
                g.setFont(font == -1 ? (int)doc.defaultFont : font);
                g.setColor(textColor);
                g.drawString(new String(fieldValue), x, y, w, h, 2, 2);
            }
        }
        g.restore();
    }

    /**
     * Picks image 18 or 17 depending on whether the value's first character is '1', and draws it
     * at the child's position only when the view is unscaled.
     */
    private void paintIconOn(Graphics2 g, byte[] data, int i, PageView doc) {
        Image onIcon = Strings.getImage(PageFactory.getChars(doc.pool, data)[0] == '1' ? 18 : 17);
        int x = resolveX(doc, i);
        int y = resolveY(doc, i);
        if (!doc.isScaled()) {
            g.drawIcon(onIcon, BrowserScreen.getInstance().getPlaceholderImage(), x, y, 0);
        }
    }

    /**
     * Picks image 16 or 15 depending on whether the value's first character is '1', and draws it
     * only when the view is unscaled.
     */
    private void paintIconOff(Graphics2 g, byte[] data, int i, PageView doc) {
        Image offIcon = Strings.getImage(PageFactory.getChars(doc.pool, data)[0] == '1' ? 16 : 15);
        int x = resolveX(doc, i);
        int y = resolveY(doc, i);
        if (!doc.isScaled()) {
            g.drawIcon(offIcon, BrowserScreen.getInstance().getPlaceholderImage(), x, y, 0);
        }
    }

    /**
     * Fills the item's box with its style background unless simple mode is on or the colour is 0.
     */
    private void paintBackground(Graphics2 g, byte[] data, int idx, PageView doc) {
        if (SettingsStore.isSimpleMode()) return;
        g.save();
        int x = resolveX(doc, idx);
        int y = resolveY(doc, idx);
        int w = getResolvedWidth(doc, idx);
        int h = getResolvedHeight(doc, idx);
        int background;
        if ((background = getBackgroundOrZero(lookupAttr(data), doc)) != 0) {
            g.setColor(background);
            g.fillRect(x, y, w, h);
        }
        g.restore();
    }

    /**
     * Draws a line along the top edge of the box, in the style colour or theme colour 299, with
     * stroke style 29.
     */
    private static void paintUnderline(Graphics2 g, byte[] data, int[] rect, PageView doc) {
        g.save();
        int x = rect[0], y = rect[1], w = rect[2];
        int color = SettingsStore.themeColors[299];
        int resolved;
        if ((resolved = getStyleProperty(lookupAttr(data), doc, 4)) != 0) {
            color = resolved;
        }
        g.setColor(color);
        g.setStrokeStyle(29);
        g.drawLine(x, y, x + w, y);
        g.restore();
    }

    /**
     * Fills the box, centres image 25 in it and draws two frames, the second inset by one.
     */
    private static void paintFrame(Graphics2 g, int[] rect) {
        g.save();
        int x = rect[0], y = rect[1], w = rect[2], h = rect[3];
        Image img = Strings.getImage(25);
        g.setColor(14740470);
        g.fillRect(x, y, w, h);
        g.drawImage(img, x + (w - img.getWidth() >> 1), y + (h - img.getHeight() >> 1), 20);
        g.setColor(11258341);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(15791611);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.restore();
    }

    /**
     * Acts only with flag 2 in field 2 of CAPTION_FORMAT. The expand marker depends on whether the
     * node found backward from this item is taller than the one found forward, and a node that is
     * not found counts as height 0.
     */
    private final void paintCaption(Graphics2 g, byte[] data, int idx, int[] rect, PageView doc) {
        int flags = readOffset(data, PageView.CAPTION_FORMAT, 2);
        if (Flags.isSet(flags, 2)) {
            int backHeight = 0;
            int foundHeight = 0;
            LayoutNode[] node = new LayoutNode[] { this };
            int[] itemIdx = new int[] { idx };
            if (doc.factory.findNode(node, itemIdx) != null) {
                foundHeight = node[0].heights[itemIdx[0]];
            }
            node[0] = this;
            itemIdx[0] = idx;
            if (doc.factory.findNodeBack(node, itemIdx) != null) {
                backHeight = node[0].heights[itemIdx[0]];
            }
            BrowserWindow.drawExpandItem(g, rect, "", backHeight > foundHeight, doc);
        }
    }

    /**
     * The toggle of a type 25 element is field 1 of TOGGLE_FORMAT. A value of 1 makes layout,
     * measureContent and paint pass over the element, and other types are never flagged.
     */
    public static boolean isFlagged(byte[] data) {
        if (data[0] == 25) {
            return readOffset(data, PageView.TOGGLE_FORMAT, 1) == 1;
        }
        return false;
    }

    /**
     * Writes the toggle in place. No node is marked by this, and layout revisits only nodes whose
     * layoutLimit has been lowered.
     */
    public static void setFlagged(byte[] data) {
        if (data[0] == 25) {
            writeAttr(data, PageView.TOGGLE_FORMAT, 1, 1);
        }
    }

    public static void clearFlagged(byte[] data) {
        if (data[0] == 25) {
            writeAttr(data, PageView.TOGGLE_FORMAT, 1, 0);
        }
    }

    /* A node keeps nothing open (no editor or loader runs inside one), so a list that is toggled has nothing to close. */
    public final boolean isOpen() {
        return false;
    }

    public final void close() {
    }

    /* The frame of a box, drawn when the debug boxes setting is on. */
    public static void drawDebugBox(Graphics2 g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    /* Width of the element at the page cursor (TextEditor sizes its edit box with it). */
    public static int getHeadPosition(PageView doc, int x, int y) {
        return PageView.getPosition(doc.focusNode, doc.focusIndex)[2];
    }

    /* Height of the element at the page cursor (TextEditor sizes its edit box with it). */
    public static int setTailPosition(PageView doc, int x, int y) {
        return PageView.getPosition(doc.focusNode, doc.focusIndex)[3];
    }
}
