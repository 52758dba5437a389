package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing wrapper around a MIDP Graphics. g, gc and graphics are the wrapped Graphics (callers may
 * swap g for a back buffer's Graphics and back). The translation (originX, originY, plus offsetY on
 * the y axis) is kept here and added by the methods of this class only: g itself is never
 * translated, so calls made straight on g use the surface's own coordinates. Text alignment codes:
 * 1 left/top, 2 centre, 3 right/bottom.
 */
public class Graphics2 {
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    /** save/restore, begin/end: clip, translation, colour, font, stroke. */
    private final Vector states = new Vector();
    /** beginPaint/endPaint: the same, on a stack apart from save/restore. */
    private final Vector frames = new Vector();
    /** saveState/restoreState: the same snapshot, on its own stack. */
    private final Vector userStates = new Vector();
    /** saveClip/restoreClip. */
    private final Vector savedClips = new Vector();
    /** pushClip/popClip. */
    private final Vector pushedClips = new Vector();
    /** beginClip/endClip. */
    private final Vector begunClips = new Vector();
    /** resetClip/endDraw. */
    private final Vector resetClips = new Vector();

    public Graphics2(Graphics surface) {
        this.g = surface;
        this.gc = surface;
        this.graphics = surface;
    }

    public final void setColor(int color) {
        g.setColor(color);
    }

    public Graphics g;

    public final void drawLine(int x1, int y1, int x2, int y2) {
        int dy = originY + offsetY;
        g.drawLine(x1 + originX, y1 + dy, x2 + originX, y2 + dy);
    }

    public final void restore() {
        popState(states, true);
    }

    public final void save() {
        pushState(states);
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x + originX, y + originY + offsetY, anchor);
        }
    }

    /** Draws image, then tiles overlay (e.g. the dimming tile of getPlaceholderImage) over it. */
    public final void drawImage(Image image, Image overlay, int x, int y, int anchor) {
        if (image == null) {
            return;
        }
        drawImage(image, x, y, anchor);
        drawOverlay(overlay, x, y, image.getWidth(), image.getHeight(), anchor, true);
    }

    /**
     * g.drawRGB of the width x height block at (left, top) of rgb (scan scanLength, alpha processed),
     * kept within g's clip as a phone keeps it: MicroEmulator's drawRGB writes past the clip and
     * throws past the screen.
     */
    public final void drawRGB(int[] rgb, int scanLength, int left, int top, int width, int height) {
        int x = Math.max(left, g.getClipX());
        int y = Math.max(top, g.getClipY());
        int w = Math.min(left + width, g.getClipX() + g.getClipWidth()) - x;
        int h = Math.min(top + height, g.getClipY() + g.getClipHeight()) - y;
        if (w > 0 && h > 0) {
            g.drawRGB(rgb, (y - top) * scanLength + x - left, scanLength, x, y, w, h, true);
        }
    }

    public final void fillRect(int x, int y, int width, int height) {
        g.fillRect(x + originX, y + originY + offsetY, width, height);
    }

    public Graphics gc;

    /** Sets the font with id fontId (ByteUtil.getFont when it works, else a size code). */
    public final void setFont(int fontId) {
        g.setFont(fontFor(fontId));
    }

    public Graphics graphics;

    public final void clipRect(int x, int y, int width, int height) {
        g.clipRect(x + originX, y + originY + offsetY, width, height);
    }

    /** A one pixel outline of the box (x, y, w, h) with its four corner pixels left out. */
    public final void drawFrame(int x, int y, int width, int height) {
        if (width <= 2 || height <= 2) {
            drawRect(x, y, width - 1, height - 1);
            return;
        }
        int right = x + width - 1;
        int bottom = y + height - 1;
        drawLine(x + 1, y, right - 1, y);
        drawLine(x + 1, bottom, right - 1, bottom);
        drawLine(x, y + 1, x, bottom - 1);
        drawLine(right, y + 1, right, bottom - 1);
    }

    /** drawFrame(x, y, width, height) in colour colors[index]. */
    public final void drawFrame(int x, int y, int width, int height, int[] colors, int index) {
        if (colors != null && index >= 0 && index < colors.length) {
            g.setColor(colors[index]);
        }
        drawFrame(x, y, width, height);
    }

    /**
     * Outline of the box in the current colour: corner is the corner size (0 square, 1 corner
     * pixels left out, more a round rect); fill also fills the inside.
     */
    public final void drawFrame(int x, int y, int width, int height, int corner, boolean fill) {
        if (fill) {
            if (corner > 1) {
                fillRoundRect(x, y, width, height, corner << 1);
            } else {
                fillRect(x + 1, y + 1, width - 2, height - 2);
            }
        }
        if (corner <= 0) {
            drawRect(x, y, width - 1, height - 1);
        } else if (corner == 1) {
            drawFrame(x, y, width, height);
        } else {
            g.drawRoundRect(x + originX, y + originY + offsetY, width - 1, height - 1, corner << 1, corner << 1);
        }
    }

    /**
     * A framed box from the colour table colors: the outline in colors[first], the inside filled
     * with the steps colors[first + 1 .. first + steps - 1] (fillGradient, a5 passed on).
     */
    public final void drawFrame(int[] colors, int x, int y, int width, int height, boolean a5, int first, int steps) {
        if (colors == null || steps <= 0) {
            return;
        }
        if (steps > 1) {
            fillGradient(colors, x + 1, y + 1, width - 2, height - 2, a5, first + 1, steps - 1);
        }
        drawFrame(x, y, width, height, colors, first);
    }

    /** Draws length chars of chars from offset with the top left at (x, y); the range is clamped. */
    public final void drawChars(char[] chars, int offset, int length, int x, int y) {
        if (chars == null) {
            return;
        }
        int off = Math.max(0, offset);
        int len = Math.min(length, chars.length - off);
        if (len > 0) {
            g.drawChars(chars, off, len, x + originX, y + originY + offsetY, TOP_LEFT);
        }
    }

    /** Draws text in the box (x, y, width, height), aligned hAlign across and vAlign down. */
    public final void drawText(String text, int x, int y, int width, int height, int hAlign, int vAlign) {
        drawBoxed(text, x, y, width, height, hAlign, vAlign, null, false);
    }

    /** As drawText, clip clipping to the box; a8 is not used. */
    public final void drawText(String text, int x, int y, int width, int height, int hAlign, int vAlign, boolean clip, int a8) {
        drawBoxed(text, x, y, width, height, hAlign, vAlign, null, clip);
    }

    /**
     * As drawText, text wider than the box is cut and ends with ellipsis; clip clips to the box; a9
     * is not used.
     */
    public final void drawText(String text, int x, int y, int width, int height, int hAlign, int vAlign, String ellipsis, boolean clip, int a9) {
        drawBoxed(text, x, y, width, height, hAlign, vAlign, ellipsis, clip);
    }

    /**
     * Fills the box (x, y, width, height) with the colour steps colors[first .. first + steps - 1],
     * top to bottom in equal bands; a5 is not used. Leaves the last step as the current colour.
     */
    public final void fillGradient(int[] colors, int x, int y, int width, int height, boolean a5, int first, int steps) {
        if (colors == null || width <= 0 || height <= 0) {
            return;
        }
        int count = Math.min(steps, colors.length - first);
        if (first < 0 || count <= 0) {
            return;
        }
        if (count > height) {
            count = height;
        }
        for (int i = 0; i < count; i++) {
            int top = y + i * height / count;
            int bottom = y + (i + 1) * height / count;
            g.setColor(colors[first + i]);
            if (bottom > top) {
                fillRect(x, top, width, bottom - top);
            }
        }
    }

    public final void restoreClip() {
        popState(savedClips, false);
    }

    /** Moves the origin by (dx, dy), like Graphics.translate. */
    public final void translate(int dx, int dy) {
        originX += dx;
        originY += dy;
    }

    public final void drawRect(int x, int y, int width, int height) {
        g.drawRect(x + originX, y + originY + offsetY, width, height);
    }

    public final void saveClip() {
        pushState(savedClips);
    }

    public final void drawString(String text, int x, int y, int width, int height, int hAlign, int vAlign) {
        drawBoxed(text, x, y, width, height, hAlign, vAlign, null, false);
    }

    /** As drawString, clip clipping to the box. */
    public final void drawString(String text, int x, int y, int width, int height, int hAlign, int vAlign, boolean clip) {
        drawBoxed(text, x, y, width, height, hAlign, vAlign, null, clip);
    }

    public final void popClip() {
        popState(pushedClips, false);
    }

    public final void pushClip() {
        pushState(pushedClips);
    }

    public final void drawStringEllipsis(String text, int x, int y, int width, int height, int hAlign, int vAlign, String ellipsis, boolean clip, int a9) {
        drawBoxed(text, x, y, width, height, hAlign, vAlign, ellipsis, clip);
    }

    public final void beginClip() {
        pushState(begunClips);
    }

    /** Pixels of a 3 by 3 corner: pixels[row][column] is a colour, -1 leaves the pixel. */
    public final void drawCorner(int x, int y, int[][] pixels) {
        if (pixels == null) {
            return;
        }
        int color = g.getColor();
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == null) {
                continue;
            }
            for (int j = 0; j < pixels[i].length; j++) {
                if (pixels[i][j] != -1) {
                    g.setColor(pixels[i][j]);
                    fillRect(x + j, y + i, 1, 1);
                }
            }
        }
        g.setColor(color);
    }

    public final void endClip() {
        popState(begunClips, false);
    }

    public final void drawIcon(Image image, Image overlay, int x, int y, int anchor) {
        drawImage(image, overlay, x, y, anchor);
    }

    /**
     * Tiles overlay (when an Image) over the box (anchorX, anchorY, width, height) placed by anchor;
     * a6 is not used.
     */
    public final void drawOverlay(Object overlay, int anchorX, int anchorY, int width, int height, int anchor, boolean a6) {
        if (!(overlay instanceof Image) || width <= 0 || height <= 0) {
            return;
        }
        Image tile = (Image) overlay;
        int tw = tile.getWidth();
        int th = tile.getHeight();
        if (tw <= 0 || th <= 0) {
            return;
        }
        int x = anchorX;
        int y = anchorY;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= height;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        clipRect(x, y, width, height);
        for (int ty = y; ty < y + height; ty += th) {
            for (int tx = x; tx < x + width; tx += tw) {
                drawImage(tile, tx, ty, TOP_LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    public int offsetY;

    public final void restoreState() {
        popState(userStates, true);
    }

    public final void setPaletteColor(int color) {
        g.setColor(color);
    }

    /**
     * Copies the box (srcX, srcY, width, height) to (destX, destY) on the surface. When the surface
     * can't copy (Graphics.copyArea fails), these coordinates are read in backBuffer, which is copied
     * to the scratch image scratch and drawn back from there.
     */
    public final void copyArea(int srcX, int srcY, int width, int height, int destX, int destY, Image backBuffer, Image scratch) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int dy = originY + offsetY;
        try {
            g.copyArea(srcX + originX, srcY + dy, width, height, destX + originX, destY + dy, TOP_LEFT);
        } catch (RuntimeException e) {
            if (backBuffer == null || scratch == null) {
                throw e;
            }
            scratch.getGraphics().drawImage(backBuffer, 0, 0, TOP_LEFT);
            g.drawRegion(scratch, srcX + originX, srcY + dy, width, height, 0, destX + originX, destY + dy, TOP_LEFT);
        }
    }

    public final void drawChar(char ch, int x, int y) {
        g.drawChar(ch, x + originX, y + originY + offsetY, TOP_LEFT);
    }

    public final void saveState() {
        pushState(userStates);
    }

    /** Graphics.DOTTED for 1, else Graphics.SOLID. */
    public final void setStrokeStyle(int style) {
        g.setStrokeStyle(style == Graphics.DOTTED ? Graphics.DOTTED : Graphics.SOLID);
    }

    public final void begin() {
        pushState(states);
    }

    public final void beginPaint() {
        pushState(frames);
    }

    public final void drawImageWithOverlay(Image image, Object overlay, int x, int y, int anchor) {
        if (image == null) {
            return;
        }
        drawImage(image, x, y, anchor);
        drawOverlay(overlay, x, y, image.getWidth(), image.getHeight(), anchor, true);
    }

    /** Fills the box in the current colour, corner being the corner size (0 square); a5 is not used. */
    public final void drawPanel(int x, int y, int width, int height, int corner, boolean a5) {
        if (corner > 0) {
            fillRoundRect(x, y, width, height, corner << 1);
        } else {
            fillRect(x, y, width, height);
        }
    }

    /**
     * A blank placeholder bar in colour barColor, from (left, top), width wide, down to the bottom of
     * the clip (the callers clip to the bar). The current colour is kept.
     */
    public final void drawPlaceholder(int left, int top, int width, int barColor) {
        int color = g.getColor();
        int y = top + originY + offsetY;
        int bottom = g.getClipY() + g.getClipHeight();
        g.setColor(barColor);
        if (bottom > y) {
            g.fillRect(left + originX, y, width, bottom - y);
        }
        g.setColor(color);
    }

    /**
     * Draws chars line by line inside the box (left, top, boxWidth, boxHeight), breaking at spaces or
     * where a line is full.
     */
    public final void drawWrappedChars(char[] chars, int left, int top, int boxWidth, int boxHeight) {
        if (chars == null) {
            return;
        }
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        int y = top;
        int start = 0;
        int n = chars.length;
        while (start < n && (y == top || y + lineHeight <= top + boxHeight)) {
            int width = 0;
            int end = start;
            int lastSpace = -1;
            while (end < n && chars[end] != '\n') {
                int cw = font.charWidth(chars[end]);
                if (width + cw > boxWidth && end > start) {
                    break;
                }
                if (chars[end] == ' ') {
                    lastSpace = end;
                }
                width += cw;
                end++;
            }
            int next = end;
            if (end < n && chars[end] != '\n' && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else if (end < n && chars[end] == '\n') {
                next = end + 1;
            }
            if (end > start) {
                g.drawChars(chars, start, end - start, left + originX, y + originY + offsetY, TOP_LEFT);
            }
            start = next;
            y += lineHeight;
        }
    }

    public final void end() {
        popState(states, true);
    }

    public final void endDraw() {
        popState(resetClips, false);
    }

    public final void endPaint() {
        popState(frames, true);
    }

    /** A dot filling the box (x, y, width, height): a square when small, else a disc. */
    public final void fillDot(int x, int y, int width, int height) {
        if (width > 3 && height > 3) {
            g.fillArc(x + originX, y + originY + offsetY, width, height, 0, 360);
        } else {
            fillRect(x, y, width, height);
        }
    }

    public final void fillRegion(int x, int y, int width, int height) {
        fillRect(x, y, width, height);
    }

    public final int getClipHeight() {
        return g.getClipHeight();
    }

    public final int getClipWidth() {
        return g.getClipWidth();
    }

    public final int getClipX() {
        return g.getClipX() - originX;
    }

    public final int getClipY() {
        return g.getClipY() - originY - offsetY;
    }

    public int originX;

    public int originY;

    /** Keeps the clip for endDraw and opens it to the whole surface. */
    public final void resetClip() {
        pushState(resetClips);
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    }

    public final void setClip(int x, int y, int width, int height) {
        g.setClip(x + originX, y + originY + offsetY, width, height);
    }

    /** Sets the font by sizeCode (0 small, 1 medium, 2 large). */
    public final void setFontIndex(int sizeCode) {
        g.setFont(sizeFont(sizeCode));
    }

    /** Sets a style colour from the colour table (the callers set the text colour after it). */
    public final void setStyle(int color) {
        g.setColor(color);
    }

    public final void drawImageOrPlaceholder(Image image, Image overlay, int x, int y, int anchor) {
        drawImage(image, overlay, x, y, anchor);
    }

    public final void setFont(byte fontId) {
        g.setFont(fontFor(fontId));
    }

    public final void drawGradient(int[] colors, int x, int y, int width, int height, boolean a5, int first, int steps) {
        fillGradient(colors, x, y, width, height, a5, first, steps);
    }

    public final void drawLabel(String text, int x, int y, int width, int height, int hAlign, int vAlign, boolean clip) {
        drawBoxed(text, x, y, width, height, hAlign, vAlign, null, clip);
    }

    /** A border thickness pixels wide (at least 1) around the box (x, y, width, height); a5 is not used. */
    public final void drawRect(int x, int y, int width, int height, int thickness, boolean a5) {
        int n = Math.max(1, thickness);
        for (int i = 1; i <= n; i++) {
            drawRect(x - i, y - i, width + (i << 1) - 1, height + (i << 1) - 1);
        }
    }

    /** Fills the area that drawRect(x, y, width, height) outlines. */
    public final void drawRectFill(int x, int y, int width, int height) {
        fillRect(x, y, width + 1, height + 1);
    }

    private void fillRoundRect(int x, int y, int w, int h, int arc) {
        g.fillRoundRect(x + originX, y + originY + offsetY, w, h, arc, arc);
    }

    /**
     * Draws s in the box (x, y, w, h): ha 2 centres it across and 3 puts it right, va 2 centres it
     * down and 3 puts it at the bottom (else left/top). With an ellipsis, text wider than w is cut
     * to fit with the ellipsis after it; clip limits the drawing to the box.
     */
    private void drawBoxed(String s, int x, int y, int w, int h, int ha, int va, String ellipsis, boolean clip) {
        if (s == null) {
            return;
        }
        Font font = g.getFont();
        int sw = font.stringWidth(s);
        if (ellipsis != null && sw > w) {
            int ew = font.stringWidth(ellipsis);
            int len = s.length();
            while (len > 0 && font.substringWidth(s, 0, len) + ew > w) {
                len--;
            }
            s = s.substring(0, len) + ellipsis;
            sw = font.stringWidth(s);
        }
        int tx = x;
        if (ha == 2) {
            tx = x + ((w - sw) >> 1);
        } else if (ha == 3) {
            tx = x + w - sw;
        }
        int fh = font.getHeight();
        int ty = y;
        if (va == 2) {
            ty = y + ((h - fh) >> 1);
        } else if (va == 3) {
            ty = y + h - fh;
        }
        int cx = 0;
        int cy = 0;
        int cw = 0;
        int ch = 0;
        if (clip) {
            cx = g.getClipX();
            cy = g.getClipY();
            cw = g.getClipWidth();
            ch = g.getClipHeight();
            clipRect(x, y, w, h);
        }
        g.drawString(s, tx + originX, ty + originY + offsetY, TOP_LEFT);
        if (clip) {
            g.setClip(cx, cy, cw, ch);
        }
    }

    /** Font for id: ByteUtil.getFont when it answers, else sizeFont. */
    private static Font fontFor(int id) {
        try {
            Font f = ByteUtil.getFont((byte) id);
            if (f != null) {
                return f;
            }
        } catch (RuntimeException e) {
        }
        return sizeFont(id);
    }

    /** Size code 0 small, 1 medium, 2 large; anything else the default font. */
    private static Font sizeFont(int code) {
        int size;
        switch (code) {
            case 0:
                size = Font.SIZE_SMALL;
                break;
            case 1:
                size = Font.SIZE_MEDIUM;
                break;
            case 2:
                size = Font.SIZE_LARGE;
                break;
            default:
                return Font.getDefaultFont();
        }
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
    }

    /** Pushes the clip (in g's coordinates), translation, colour, font and stroke onto stack. */
    private void pushState(Vector stack) {
        int[] s = new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(),
                originX, originY, g.getColor(), g.getStrokeStyle() };
        stack.addElement(new Object[] { s, g.getFont() });
    }

    /** Pops stack (nothing when empty) and puts back the clip, and with all the rest as well. */
    private void popState(Vector stack, boolean all) {
        int n = stack.size();
        if (n == 0) {
            return;
        }
        Object[] e = (Object[]) stack.elementAt(n - 1);
        stack.removeElementAt(n - 1);
        int[] s = (int[]) e[0];
        g.setClip(s[0], s[1], s[2], s[3]);
        if (all) {
            originX = s[4];
            originY = s[5];
            g.setColor(s[6]);
            g.setStrokeStyle(s[7]);
            g.setFont((Font) e[1]);
        }
    }
}
