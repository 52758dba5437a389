/*
 * Finds every occurrence of a search string in a page's text, keeps the matches in page order, and
 * drives highlighting, navigation and a match counter, updating the Lock object held in bar.
 * search scans the page's text list for entries that contain the string, walks the layout to the
 * items that show them, and measures one rectangle per occurrence with findMatches and
 * collectMatches. Each match keeps its page y, and a node's first match also keeps the node and
 * child, which lets paintMatches tell which drawn rectangle is the current one. handleKey and
 * moveSelection change the current index and scroll the page to it.
 */
package unnamed;

import java.util.Vector;

public final class TextSearch {
    private Lock bar;
    /**
     * The bar's colour index before the first search, captured in search and restored whenever
     * matches exist.
     */
    private int normalTextColorIndex = -1;
    /**
     * Colour index given to the bar when a search text that passes StringUtil.isNumeric finds
     * nothing.
     */
    private static int defaultStyle = 413;
    private static int matchColor;
    private static int currentMatchColor;
    private static int separatorColor;
    /**
     * The current match, 0-based, in the order the matches were recorded.
     */
    private int index = 0;
    private PageView page;
    private String searchText;
    private int matchCount;
    /**
     * Entries 0 to matchCount-1 hold Object[]{node, int[]{child, y}} for a node's first match, or
     * int[]{y} for each later match in that node. It starts with 16 slots and doubles when full.
     */
    private Object[] matches;
    private boolean done;
    static  {
        matchColor = SettingsStore.themeColors[414];
        currentMatchColor = SettingsStore.themeColors[415];
        separatorColor = SettingsStore.themeColors[416];
    }

    private TextSearch(PageView page) {
        this.page = page;
    }

    public TextSearch(PageView page, Lock bar) {
        this(page);
        this.bar = bar;
        this.repaint();
    }

    /**
     * Calling again with the same text only resets the current match to the first one and keeps
     * the stored matches; any other text, null or empty included, clears them first.
     */
    public final void search(String text) {
        if (this.normalTextColorIndex == -1) {
            this.normalTextColorIndex = this.bar.textColorIndex;
        }

        this.index = 0;
        if (!StringUtil.equal(text, this.searchText)) {
            this.searchText = text;
            this.done = false;
            this.matchCount = 0;
            if (this.matches == null) {
                this.matches = new Object[16];
            }

            if (!StringUtil.isEmpty(text)) {
                int textIndex = 0;
                LayoutNode[] nodeHolder = new LayoutNode[1];
                int[] childHolder = new int[1];
                boolean started = false;
                int lastMarkY = 0;

                // Runs until finish sets done, or until no later text entry contains the search
                // text.
                while(!this.done) {
                    // find the next text entry of the page that contains the search text
                    StringList textList = this.page.getTextList();
                    int found = -1;
                    int count;
                    if (!StringUtil.isEmpty(text) && (count = textList.count) > textIndex) {
                        for(int n = textIndex; n < count; ++n) {
                            String entry;
                            if ((entry = textList.get(n)) != null && StringUtil.indexOf(entry, text, 0) >= 0) {
                                found = n;
                                break;
                            }
                        }
                    }

                    // From here on, textIndex is the entry being located in the layout.
                    textIndex = found;
                    if (found == -1) {
                        this.updateBar(-1);
                        break;
                    }

                    // The layout walk starts at the root only for the first entry; later entries
                    // go on from the walk's current position.
                    if (!started) {
                        nodeHolder[0] = this.page.rootNode;
                        childHolder[0] = -1;
                    }

                    // walk the layout to the node that shows that text entry
                    byte[] data;
                    // findNext moves nodeHolder and childHolder to the next item it reports; the
                    // holders keep the walk's position between calls.
                    while((data = this.page.findNext(this.page.rootNode, 4294967297L, null, nodeHolder, childHolder, 1)) != null) {
                        int textId;
                        if ((textId = LayoutNode.readOffset(data, PageView.TEXT_FORMAT, 0)) == textIndex) {
                            started = true;
                            Vector rects;
                            // An item of this entry with no occurrence inside it is skipped, and
                            // the walk goes on.
                            if ((rects = this.findMatches(nodeHolder[0], childHolder[0])) == null) {
                                continue;
                            }

                            int[] nodePosition = this.page.getItemPosition(nodeHolder[0]);

                            for(int n = 0; n < rects.size(); ++n) {
                                int[] rect = (int[])rects.elementAt(n);
                                if (this.matches.length <= this.matchCount) {
                                    Object[] grown = new Object[this.matches.length << 1];
                                    System.arraycopy(this.matches, 0, grown, 0, this.matches.length);
                                    this.matches = grown;
                                }

                                // Stores page y: the node's position plus the rectangle's offset.
                                int matchY = nodePosition[1] + rect[1];
                                if (n == 0) {
                                    this.matches[this.matchCount] = new Object[]{nodeHolder[0], new int[]{childHolder[0], matchY}};
                                } else {
                                    this.matches[this.matchCount] = new int[]{matchY};
                                }

                                // Updates the bar each time a match lies at least one line spacing
                                // from the last marked y, so results show while the search runs.
                                if (this.matchCount > 0 && Math.abs(matchY - lastMarkY) >= this.page.lineSpacing) {
                                    this.updateBar(lastMarkY);
                                    lastMarkY = matchY;
                                }

                                ++this.matchCount;
                            }
                        } else {
                            // Items of earlier entries are passed over.
                            if (textId <= textIndex) {
                                continue;
                            }

                            // A later entry was reached: the child position steps back by one, not
                            // below 0, before the walk is left.
                            childHolder[0] = Math.max(0, childHolder[0] - 1);
                        }
                        break;
                    }

                    // The walk ran out of items, so no more entries can be located.
                    if (data == null) {
                        break;
                    }

                    ++textIndex;
                }
            }

            // A final update with -1 always scrolls to the current match.
            this.updateBar(-1);
        }

    }

    /**
     * Wraps at both ends: with 5 matches, step -1 from index 0 gives 4, and step 1 from 4 gives 0.
     * With one match or none, nothing moves.
     */
    private void moveSelection(byte step) {
        int count;
        if ((count = this.matchCount) > 1) {
            this.index += step;
            if (this.index < 0) {
                this.index = count - 1;
            }

            if (this.index > count - 1) {
                this.index = 0;
            }

            this.scrollTo(this.getMatchY(this.index));
        }

    }

    /**
     * Scrolls only when the match is at or past the middle of the view or less than 40 px below
     * its top, asking to put it 40 px below the top. With target 100, view 200 and y 250, 150 >=
     * 100, so it scrolls by 110.
     */
    private void scrollTo(int y) {
        if (y - this.page.targetScrollY >= this.page.viewHeight >> 1 || y - 40 < this.page.targetScrollY) {
            this.page.scrollBy(0, y - this.page.targetScrollY - 40);
        }

        this.repaint();
    }

    public final void repaint() {
        this.bar.refresh();
        // The page's version is bumped on every repaint request.
        this.page.version++;
        BrowserScreen.getInstance().requestRepaint(2);
    }

    /**
     * y is the match just marked during a search, or -1 for a final update.
     */
    private void updateBar(int y) {
        if (this.matchCount > 0) {
            // The label is static and shared; null means the extra item isn't shown.
            if (Lock.nextMatchLabel == null) {
                Lock.nextMatchLabel = Strings.get(426);
                this.bar.setExtraItem(new MenuItem(Lock.nextMatchLabel, (short)-1));
            }
            this.bar.textColorIndex = this.normalTextColorIndex;
            int target = this.getMatchY(this.index);
            // Scrolls to the current match unless the index is 0, y is more than a view height
            // from the scroll target and the match is within one. y of -1 always scrolls.
            if ((this.index == 0 & (Math.abs(y - this.page.targetScrollY) > this.page.viewHeight && Math.abs(target - this.page.targetScrollY) < this.page.viewHeight) ? false : true) | y == -1) {
                this.scrollTo(target);
            } else {
                this.bar.refresh();
            }
        } else {
            if (Lock.nextMatchLabel != null) {
                Lock.nextMatchLabel = null;
                this.bar.setExtraItem((MenuItem)null);
            }

            if (StringUtil.isNumeric(this.searchText)) {
                this.bar.textColorIndex = defaultStyle;
            } else {
                this.bar.textColorIndex = this.normalTextColorIndex;
            }

            this.repaint();
        }
    }

    /**
     * 1 and 7 step to the next and previous match, 2 drops the extra item and shows the bar, 4, 5
     * and 6 reset the bar's text, and 3 or any other action does nothing.
     */
    public final void handleKey(int action) {
        switch (action) {
        case 1:
            this.moveSelection((byte)1);
            return;
        case 2:
            this.bar.setExtraItem((MenuItem)null);
            this.bar.show();
            return;
        case 3:
        default:
            break;
        case 4:
            // Sets the bar's buffered text again, with mode 2.
            this.bar.setText(this.bar.buffer.toString(), (byte)2);
            return;
        case 5:
            this.bar.setText("");
            return;
        case 6:
            this.bar.clear();
            return;
        case 7:
            this.moveSelection((byte)-1);
        }

    }

    public static void resetState() {
        Lock.lastIndex = -1;
    }

    /**
     * Draws the occurrence rectangles in this item, with the current match in its own colour.
     */
    public final void paintMatches(LayoutNode node, int child, Graphics2 canvas) {
        if (StringUtil.isEmpty(this.searchText)) {
            return;
        }

        Vector rects;
        if ((rects = this.findMatches(node, child)) != null) {
            int size = rects.size();
            canvas.setColor(matchColor);

            for(int n = 0; n < size; ++n) {
                int[] rect = (int[])rects.elementAt(n);
                int firstMatch = -1;
                // Finds the first recorded match of this node and child; rectangle n of the item
                // is then match firstMatch + n.
                if (node.children[child] instanceof byte[] && PageView.isDynamic(((byte[])node.children[child])[0])) {
                    for(int m = 0; m < this.matchCount; ++m) {
                        if (this.matches[m] instanceof Object[]) {
                            LayoutNode matchNode = (LayoutNode)((Object[])this.matches[m])[0];
                            int[] matchInfo = (int[])((Object[])this.matches[m])[1];
                            if (matchNode == node && child == matchInfo[0]) {
                                firstMatch = m;
                                break;
                            }
                        }
                    }
                }

                // If a node's matches start at 3 and index is 4, its second rectangle gets the
                // current colour.
                if (firstMatch + n == this.index) {
                    canvas.saveState();
                    canvas.setColor(currentMatchColor);
                    canvas.fillRect(rect[0], rect[1], rect[2], rect[3]);
                    canvas.restoreState();
                } else {
                    canvas.setColor(matchColor);
                    canvas.fillRect(rect[0], rect[1], rect[2], rect[3]);
                }
            }

            canvas.restoreState();
        }

    }

    public final int paintCounter(int right, int y, int height, Graphics2 canvas) {
        // Shows index + 1 only when there are matches, so no matches reads "0/0" and index 2 of 10
        // reads "3/10".
        String[] parts = new String[]{String.valueOf(this.matchCount > 0 ? this.index + 1 : this.index), "/", String.valueOf(this.matchCount)};
        int totalWidth = 0;
        if (parts.length > 2) {
            canvas.saveState();
            // Each part is padded by 6 px, and 6 more go after the whole.
            int currentWidth = ByteUtil.textWidth(0, parts[0]) + 6;
            int slashWidth = ByteUtil.textWidth(0, parts[1]) + 6;
            int countWidth = ByteUtil.textWidth(0, parts[2]) + 6;
            totalWidth = currentWidth + slashWidth + countWidth;
            totalWidth += 6;
            // The counter is right-aligned to right; its width is returned so the caller can lay
            // out around it.
            int x = right - totalWidth;
            canvas.setColor(currentMatchColor);
            canvas.drawText(parts[0], x, y, currentWidth, height, 2, 2);
            x += currentWidth;
            canvas.setColor(separatorColor);
            canvas.drawText(parts[1], x, y, slashWidth, height, 2, 2);
            x += slashWidth;
            canvas.setColor(matchColor);
            canvas.drawText(parts[2], x, y, countWidth, height, 2, 2);
            canvas.restoreState();
        }

        return totalWidth;
    }

    public final int getMatchCount() {
        return this.matchCount;
    }

    /** The text of the last search (null before the first). */
    public final String getSearchText() {
        return this.searchText;
    }

    /**
     * Reads y from either entry form; returns -1 for an index out of range or any exception.
     */
    private int getMatchY(int match) {
        try {
            if (match >= 0 && match < this.matchCount) {
                return !(this.matches[match] instanceof Object[]) ? ((int[])this.matches[match])[0] : ((int[])((Object[])this.matches[match])[1])[1];
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns null unless the child is byte[] data that PageView.isDynamic accepts and whose text
     * contains the search text; any exception also gives null.
     */
    private Vector findMatches(LayoutNode node, int child) {
        try {
            if (!(node.children[child] instanceof byte[])) {
                return null;
            } else {
                byte[] data;
                if (!PageView.isDynamic((data = (byte[])node.children[child])[0])) {
                    return null;
                } else {
                    String content = LayoutNode.getStringAttr(data, this.page);
                    if (StringUtil.indexOf(content, this.searchText, 0) == -1) {
                        return null;
                    } else {
                        Vector rects = new Vector();
                        int attr = LayoutNode.lookupAttr(data);
                        int indent = LayoutNode.getValue(41, attr, this.page, 0);
                        int font = LayoutNode.resolveFont(this.page, attr);
                        // Type 0 items use the node's single box; other types are split into
                        // lines, each with its own x, y and height.
                        if (data[0] == 0) {
                            short x = node.xPositions[child];
                            int y = node.yPositions[child];
                            collectMatches(content, this.searchText, x, y, node.heights[child], indent, font, rects);
                        } else {
                            int segmentIndex = LayoutNode.readOffset(data, PageView.TEXT_FORMAT, 1);
                            short[] lineEnds = (short[])this.page.tagArrays.elementAt(segmentIndex);
                            short[] lineX = node.getXArray(child, this.page);
                            int[] lineY = node.getYArray(child, this.page);
                            int[] lineHeights = node.getHeightArray(child, this.page);

                            for(int line = 0; line < lineEnds.length; ++line) {
                                collectMatches(content.substring(line == 0 ? 0 : lineEnds[line - 1], lineEnds[line]), this.searchText, lineX[line], lineY[line], lineHeights[line], indent, font, rects);
                            }
                        }

                        return rects;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds one rectangle per occurrence. x is offset by the rendered width of the text before it,
     * plus indent when positive, and width is the occurrence's rendered width.
     */
    private static void collectMatches(String line, String pattern, int x, int y, int height, int indent, int font, Vector rects) {
        int from = 0;

        do {
            int[] rect = new int[4];
            if ((from = StringUtil.indexOf(line, pattern, from)) != -1) {
                rect[0] = x + ByteUtil.textWidth(font, line.substring(0, from));
                if (indent > 0) {
                    rect[0] += indent;
                }

                rect[1] = y;
                rect[2] = ByteUtil.textWidth(font, line.substring(from, from + pattern.length()));
                rect[3] = height;
                // Resuming one character on finds overlapping occurrences: "aa" in "aaa" gives two
                // rectangles.
                ++from;
                rects.addElement(rect);
            }
        } while(from != -1);

    }

    /**
     * Makes the search loop stop at its next pass; the next search with new text clears it.
     */
    public final void finish() {
        this.done = true;
    }
}
