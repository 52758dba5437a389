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

    public Graphics2(Graphics a0) {
        this.g = a0;
        this.gc = a0;
        this.graphics = a0;
    }

    public final void setColor(int a0) {
        g.setColor(a0);
    }

    public Graphics g;

    public final void drawLine(int a0, int a1, int a2, int a3) {
        int dy = originY + offsetY;
        g.drawLine(a0 + originX, a1 + dy, a2 + originX, a3 + dy);
    }

    public final void restore() {
        popState(states, true);
    }

    public final void save() {
        pushState(states);
    }

    public final void drawImage(Image a0, int a1, int a2, int a3) {
        if (a0 != null) {
            g.drawImage(a0, a1 + originX, a2 + originY + offsetY, a3);
        }
    }

    /** Draws a0, then tiles the overlay a1 (e.g. the dimming tile of getPlaceholderImage) over it. */
    public final void drawImage(Image a0, Image a1, int a2, int a3, int a4) {
        if (a0 == null) {
            return;
        }
        drawImage(a0, a2, a3, a4);
        drawOverlay(a1, a2, a3, a0.getWidth(), a0.getHeight(), a4, true);
    }

    /**
     * g.drawRGB of the a4 x a5 block at (a2, a3) of a0 (scan a1, alpha processed), kept within g's
     * clip as a phone keeps it: MicroEmulator's drawRGB writes past the clip and throws past the screen.
     */
    public final void drawRGB(int[] a0, int a1, int a2, int a3, int a4, int a5) {
        int x = Math.max(a2, g.getClipX());
        int y = Math.max(a3, g.getClipY());
        int w = Math.min(a2 + a4, g.getClipX() + g.getClipWidth()) - x;
        int h = Math.min(a3 + a5, g.getClipY() + g.getClipHeight()) - y;
        if (w > 0 && h > 0) {
            g.drawRGB(a0, (y - a3) * a1 + x - a2, a1, x, y, w, h, true);
        }
    }

    public final void fillRect(int a0, int a1, int a2, int a3) {
        g.fillRect(a0 + originX, a1 + originY + offsetY, a2, a3);
    }

    public Graphics gc;

    /** Sets the font with id a0 (ByteUtil.getFont when it works, else a size code). */
    public final void setFont(int a0) {
        g.setFont(fontFor(a0));
    }

    public Graphics graphics;

    public final void clipRect(int a0, int a1, int a2, int a3) {
        g.clipRect(a0 + originX, a1 + originY + offsetY, a2, a3);
    }

    /** A one pixel outline of the box (x, y, w, h) with its four corner pixels left out. */
    public final void drawFrame(int a0, int a1, int a2, int a3) {
        if (a2 <= 2 || a3 <= 2) {
            drawRect(a0, a1, a2 - 1, a3 - 1);
            return;
        }
        int right = a0 + a2 - 1;
        int bottom = a1 + a3 - 1;
        drawLine(a0 + 1, a1, right - 1, a1);
        drawLine(a0 + 1, bottom, right - 1, bottom);
        drawLine(a0, a1 + 1, a0, bottom - 1);
        drawLine(right, a1 + 1, right, bottom - 1);
    }

    /** drawFrame(x, y, w, h) in colour a4[a5]. */
    public final void drawFrame(int a0, int a1, int a2, int a3, int[] a4, int a5) {
        if (a4 != null && a5 >= 0 && a5 < a4.length) {
            g.setColor(a4[a5]);
        }
        drawFrame(a0, a1, a2, a3);
    }

    /**
     * Outline of the box in the current colour: a4 is the corner size (0 square, 1 corner pixels
     * left out, more a round rect); a5 also fills the inside.
     */
    public final void drawFrame(int a0, int a1, int a2, int a3, int a4, boolean a5) {
        if (a5) {
            if (a4 > 1) {
                fillRoundRect(a0, a1, a2, a3, a4 << 1);
            } else {
                fillRect(a0 + 1, a1 + 1, a2 - 2, a3 - 2);
            }
        }
        if (a4 <= 0) {
            drawRect(a0, a1, a2 - 1, a3 - 1);
        } else if (a4 == 1) {
            drawFrame(a0, a1, a2, a3);
        } else {
            g.drawRoundRect(a0 + originX, a1 + originY + offsetY, a2 - 1, a3 - 1, a4 << 1, a4 << 1);
        }
    }

    /**
     * A framed box from the colour table a0: the outline in a0[a6], the inside filled with the
     * steps a0[a6 + 1 .. a6 + a7 - 1] (fillGradient, a5 passed on).
     */
    public final void drawFrame(int[] a0, int a1, int a2, int a3, int a4, boolean a5, int a6, int a7) {
        if (a0 == null || a7 <= 0) {
            return;
        }
        if (a7 > 1) {
            fillGradient(a0, a1 + 1, a2 + 1, a3 - 2, a4 - 2, a5, a6 + 1, a7 - 1);
        }
        drawFrame(a1, a2, a3, a4, a0, a6);
    }

    /** Draws a3 chars of a0 from a1 with the top left at (x, y) = (a3, a4); the range is clamped. */
    public final void drawChars(char[] a0, int a1, int a2, int a3, int a4) {
        if (a0 == null) {
            return;
        }
        int off = Math.max(0, a1);
        int len = Math.min(a2, a0.length - off);
        if (len > 0) {
            g.drawChars(a0, off, len, a3 + originX, a4 + originY + offsetY, TOP_LEFT);
        }
    }

    /** Text a0 in the box (a1, a2, a3, a4), aligned a5 across and a6 down. */
    public final void drawText(String a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        drawBoxed(a0, a1, a2, a3, a4, a5, a6, null, false);
    }

    /** As drawText, a7 clipping to the box; a8 is not used. */
    public final void drawText(String a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7, int a8) {
        drawBoxed(a0, a1, a2, a3, a4, a5, a6, null, a7);
    }

    /** As drawText, text wider than the box is cut and ends with a7; a8 clips to the box; a9 is not used. */
    public final void drawText(String a0, int a1, int a2, int a3, int a4, int a5, int a6, String a7, boolean a8, int a9) {
        drawBoxed(a0, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    /**
     * Fills the box (a1, a2, a3, a4) with the colour steps a0[a6 .. a6 + a7 - 1], top to bottom in
     * equal bands; a5 is not used. Leaves the last step as the current colour.
     */
    public final void fillGradient(int[] a0, int a1, int a2, int a3, int a4, boolean a5, int a6, int a7) {
        if (a0 == null || a3 <= 0 || a4 <= 0) {
            return;
        }
        int count = Math.min(a7, a0.length - a6);
        if (a6 < 0 || count <= 0) {
            return;
        }
        if (count > a4) {
            count = a4;
        }
        for (int i = 0; i < count; i++) {
            int top = a2 + i * a4 / count;
            int bottom = a2 + (i + 1) * a4 / count;
            g.setColor(a0[a6 + i]);
            if (bottom > top) {
                fillRect(a1, top, a3, bottom - top);
            }
        }
    }

    public final void restoreClip() {
        popState(savedClips, false);
    }

    /** Moves the origin by (a0, a1), like Graphics.translate. */
    public final void translate(int a0, int a1) {
        originX += a0;
        originY += a1;
    }

    public final void drawRect(int a0, int a1, int a2, int a3) {
        g.drawRect(a0 + originX, a1 + originY + offsetY, a2, a3);
    }

    public final void saveClip() {
        pushState(savedClips);
    }

    public final void drawString(String a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        drawBoxed(a0, a1, a2, a3, a4, a5, a6, null, false);
    }

    /** As drawString, a7 clipping to the box. */
    public final void drawString(String a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7) {
        drawBoxed(a0, a1, a2, a3, a4, a5, a6, null, a7);
    }

    public final void popClip() {
        popState(pushedClips, false);
    }

    public final void pushClip() {
        pushState(pushedClips);
    }

    public final void drawStringEllipsis(String a0, int a1, int a2, int a3, int a4, int a5, int a6, String a7, boolean a8, int a9) {
        drawBoxed(a0, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    public final void beginClip() {
        pushState(begunClips);
    }

    /** Pixels of a 3 by 3 corner: a2[row][column] is a colour, -1 leaves the pixel. */
    public final void drawCorner(int a0, int a1, int[][] a2) {
        if (a2 == null) {
            return;
        }
        int color = g.getColor();
        for (int i = 0; i < a2.length; i++) {
            if (a2[i] == null) {
                continue;
            }
            for (int j = 0; j < a2[i].length; j++) {
                if (a2[i][j] != -1) {
                    g.setColor(a2[i][j]);
                    fillRect(a0 + j, a1 + i, 1, 1);
                }
            }
        }
        g.setColor(color);
    }

    public final void endClip() {
        popState(begunClips, false);
    }

    public final void drawIcon(Image a0, Image a1, int a2, int a3, int a4) {
        drawImage(a0, a1, a2, a3, a4);
    }

    /** Tiles a0 (when an Image) over the box (a1, a2, a3, a4) placed by anchor a5; a6 is not used. */
    public final void drawOverlay(Object a0, int a1, int a2, int a3, int a4, int a5, boolean a6) {
        if (!(a0 instanceof Image) || a3 <= 0 || a4 <= 0) {
            return;
        }
        Image tile = (Image) a0;
        int tw = tile.getWidth();
        int th = tile.getHeight();
        if (tw <= 0 || th <= 0) {
            return;
        }
        int x = a1;
        int y = a2;
        if ((a5 & Graphics.HCENTER) != 0) {
            x -= a3 >> 1;
        } else if ((a5 & Graphics.RIGHT) != 0) {
            x -= a3;
        }
        if ((a5 & Graphics.VCENTER) != 0) {
            y -= a4 >> 1;
        } else if ((a5 & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= a4;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        clipRect(x, y, a3, a4);
        for (int ty = y; ty < y + a4; ty += th) {
            for (int tx = x; tx < x + a3; tx += tw) {
                drawImage(tile, tx, ty, TOP_LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    public int offsetY;

    public final void restoreState() {
        popState(userStates, true);
    }

    public final void setPaletteColor(int a0) {
        g.setColor(a0);
    }

    /**
     * Copies the box (a0, a1, a2, a3) to (a4, a5) on the surface. When the surface can't copy
     * (Graphics.copyArea fails), a0..a5 are read in the back buffer a6, which is copied to the
     * scratch image a7 and drawn back from there.
     */
    public final void copyArea(int a0, int a1, int a2, int a3, int a4, int a5, Image a6, Image a7) {
        if (a2 <= 0 || a3 <= 0) {
            return;
        }
        int dy = originY + offsetY;
        try {
            g.copyArea(a0 + originX, a1 + dy, a2, a3, a4 + originX, a5 + dy, TOP_LEFT);
        } catch (RuntimeException e) {
            if (a6 == null || a7 == null) {
                throw e;
            }
            a7.getGraphics().drawImage(a6, 0, 0, TOP_LEFT);
            g.drawRegion(a7, a0 + originX, a1 + dy, a2, a3, 0, a4 + originX, a5 + dy, TOP_LEFT);
        }
    }

    public final void drawChar(char a0, int a1, int a2) {
        g.drawChar(a0, a1 + originX, a2 + originY + offsetY, TOP_LEFT);
    }

    public final void saveState() {
        pushState(userStates);
    }

    /** Graphics.DOTTED for 1, else Graphics.SOLID. */
    public final void setStrokeStyle(int a0) {
        g.setStrokeStyle(a0 == Graphics.DOTTED ? Graphics.DOTTED : Graphics.SOLID);
    }

    public final void begin() {
        pushState(states);
    }

    public final void beginPaint() {
        pushState(frames);
    }

    public final void drawImageWithOverlay(Image a0, Object a1, int a2, int a3, int a4) {
        if (a0 == null) {
            return;
        }
        drawImage(a0, a2, a3, a4);
        drawOverlay(a1, a2, a3, a0.getWidth(), a0.getHeight(), a4, true);
    }

    /** Fills the box in the current colour, a4 being the corner size (0 square); a5 is not used. */
    public final void drawPanel(int a0, int a1, int a2, int a3, int a4, boolean a5) {
        if (a4 > 0) {
            fillRoundRect(a0, a1, a2, a3, a4 << 1);
        } else {
            fillRect(a0, a1, a2, a3);
        }
    }

    /**
     * A blank placeholder bar in colour a3, from (a0, a1), a2 wide, down to the bottom of the clip
     * (the callers clip to the bar). The current colour is kept.
     */
    public final void drawPlaceholder(int a0, int a1, int a2, int a3) {
        int color = g.getColor();
        int y = a1 + originY + offsetY;
        int bottom = g.getClipY() + g.getClipHeight();
        g.setColor(a3);
        if (bottom > y) {
            g.fillRect(a0 + originX, y, a2, bottom - y);
        }
        g.setColor(color);
    }

    /** Draws a0 line by line inside the box (a1, a2, a3, a4), breaking at spaces or where a line is full. */
    public final void drawWrappedChars(char[] a0, int a1, int a2, int a3, int a4) {
        if (a0 == null) {
            return;
        }
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        int y = a2;
        int start = 0;
        int n = a0.length;
        while (start < n && (y == a2 || y + lineHeight <= a2 + a4)) {
            int width = 0;
            int end = start;
            int lastSpace = -1;
            while (end < n && a0[end] != '\n') {
                int cw = font.charWidth(a0[end]);
                if (width + cw > a3 && end > start) {
                    break;
                }
                if (a0[end] == ' ') {
                    lastSpace = end;
                }
                width += cw;
                end++;
            }
            int next = end;
            if (end < n && a0[end] != '\n' && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else if (end < n && a0[end] == '\n') {
                next = end + 1;
            }
            if (end > start) {
                g.drawChars(a0, start, end - start, a1 + originX, y + originY + offsetY, TOP_LEFT);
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

    /** A dot filling the box (a0, a1, a2, a3): a square when small, else a disc. */
    public final void fillDot(int a0, int a1, int a2, int a3) {
        if (a2 > 3 && a3 > 3) {
            g.fillArc(a0 + originX, a1 + originY + offsetY, a2, a3, 0, 360);
        } else {
            fillRect(a0, a1, a2, a3);
        }
    }

    public final void fillRegion(int a0, int a1, int a2, int a3) {
        fillRect(a0, a1, a2, a3);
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

    public final void setClip(int a0, int a1, int a2, int a3) {
        g.setClip(a0 + originX, a1 + originY + offsetY, a2, a3);
    }

    /** Sets the font by size code a0 (0 small, 1 medium, 2 large). */
    public final void setFontIndex(int a0) {
        g.setFont(sizeFont(a0));
    }

    /** Sets a style colour from the colour table (the callers set the text colour after it). */
    public final void setStyle(int a0) {
        g.setColor(a0);
    }

    public final void drawImageOrPlaceholder(Image a0, Image a1, int a2, int a3, int a4) {
        drawImage(a0, a1, a2, a3, a4);
    }

    public final void setFont(byte a0) {
        g.setFont(fontFor(a0));
    }

    public final void drawGradient(int[] a0, int a1, int a2, int a3, int a4, boolean a5, int a6, int a7) {
        fillGradient(a0, a1, a2, a3, a4, a5, a6, a7);
    }

    public final void drawLabel(String a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7) {
        drawBoxed(a0, a1, a2, a3, a4, a5, a6, null, a7);
    }

    /** A border a4 pixels wide (at least 1) around the box (a0, a1, a2, a3); a5 is not used. */
    public final void drawRect(int a0, int a1, int a2, int a3, int a4, boolean a5) {
        int n = Math.max(1, a4);
        for (int i = 1; i <= n; i++) {
            drawRect(a0 - i, a1 - i, a2 + (i << 1) - 1, a3 + (i << 1) - 1);
        }
    }

    /** Fills the area that drawRect(a0, a1, a2, a3) outlines. */
    public final void drawRectFill(int a0, int a1, int a2, int a3) {
        fillRect(a0, a1, a2 + 1, a3 + 1);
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

    /** Font for id a0: ByteUtil.getFont when it answers, else sizeFont. */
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
