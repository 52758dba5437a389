package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Graphics2 {
    public Graphics2(Graphics a0) {
    }

    public final void setColor(int a0) {
        throw new UnsupportedOperationException("Graphics2.setColor");
    }

    public Graphics g;

    public final void drawLine(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.drawLine");
    }

    public final void restore() {
        throw new UnsupportedOperationException("Graphics2.restore");
    }

    public final void save() {
        throw new UnsupportedOperationException("Graphics2.save");
    }

    public final void drawImage(Image a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.drawImage");
    }

    public final void drawImage(Image a0, Image a1, int a2, int a3, int a4) {
        throw new UnsupportedOperationException("Graphics2.drawImage");
    }

    public final void fillRect(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.fillRect");
    }

    public Graphics gc;

    public final void setFont(int a0) {
        throw new UnsupportedOperationException("Graphics2.setFont");
    }

    public Graphics graphics;

    public final void clipRect(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.clipRect");
    }

    public final void drawFrame(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.drawFrame");
    }

    public final void drawFrame(int a0, int a1, int a2, int a3, int[] a4, int a5) {
        throw new UnsupportedOperationException("Graphics2.drawFrame");
    }

    public final void drawFrame(int a0, int a1, int a2, int a3, int a4, boolean a5) {
        throw new UnsupportedOperationException("Graphics2.drawFrame");
    }

    public final void drawFrame(int[] a0, int a1, int a2, int a3, int a4, boolean a5, int a6, int a7) {
        throw new UnsupportedOperationException("Graphics2.drawFrame");
    }

    public final void drawChars(char[] a0, int a1, int a2, int a3, int a4) {
        throw new UnsupportedOperationException("Graphics2.drawChars");
    }

    public final void drawText(String a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        throw new UnsupportedOperationException("Graphics2.drawText");
    }

    public final void drawText(String a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7, int a8) {
        throw new UnsupportedOperationException("Graphics2.drawText");
    }

    public final void drawText(String a0, int a1, int a2, int a3, int a4, int a5, int a6, String a7, boolean a8, int a9) {
        throw new UnsupportedOperationException("Graphics2.drawText");
    }

    public final void fillGradient(int[] a0, int a1, int a2, int a3, int a4, boolean a5, int a6, int a7) {
        throw new UnsupportedOperationException("Graphics2.fillGradient");
    }

    public final void restoreClip() {
        throw new UnsupportedOperationException("Graphics2.restoreClip");
    }

    public final void translate(int a0, int a1) {
        throw new UnsupportedOperationException("Graphics2.translate");
    }

    public final void drawRect(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.drawRect");
    }

    public final void saveClip() {
        throw new UnsupportedOperationException("Graphics2.saveClip");
    }

    public final void drawString(String a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        throw new UnsupportedOperationException("Graphics2.drawString");
    }

    public final void drawString(String a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7) {
        throw new UnsupportedOperationException("Graphics2.drawString");
    }

    public final void popClip() {
        throw new UnsupportedOperationException("Graphics2.popClip");
    }

    public final void pushClip() {
        throw new UnsupportedOperationException("Graphics2.pushClip");
    }

    public final void drawStringEllipsis(String a0, int a1, int a2, int a3, int a4, int a5, int a6, String a7, boolean a8, int a9) {
        throw new UnsupportedOperationException("Graphics2.drawStringEllipsis");
    }

    public final void beginClip() {
        throw new UnsupportedOperationException("Graphics2.beginClip");
    }

    public final void drawCorner(int a0, int a1, int[][] a2) {
        throw new UnsupportedOperationException("Graphics2.drawCorner");
    }

    public final void endClip() {
        throw new UnsupportedOperationException("Graphics2.endClip");
    }

    public final void drawIcon(Image a0, Image a1, int a2, int a3, int a4) {
        throw new UnsupportedOperationException("Graphics2.drawIcon");
    }

    public final void drawOverlay(Object a0, int a1, int a2, int a3, int a4, int a5, boolean a6) {
        throw new UnsupportedOperationException("Graphics2.drawOverlay");
    }

    public int offsetY;

    public final void restoreState() {
        throw new UnsupportedOperationException("Graphics2.restoreState");
    }

    public final void setPaletteColor(int a0) {
        throw new UnsupportedOperationException("Graphics2.setPaletteColor");
    }

    public final void copyArea(int a0, int a1, int a2, int a3, int a4, int a5, Image a6, Image a7) {
        throw new UnsupportedOperationException("Graphics2.copyArea");
    }

    public final void drawChar(char a0, int a1, int a2) {
        throw new UnsupportedOperationException("Graphics2.drawChar");
    }

    public final void saveState() {
        throw new UnsupportedOperationException("Graphics2.saveState");
    }

    public final void setStrokeStyle(int a0) {
        throw new UnsupportedOperationException("Graphics2.setStrokeStyle");
    }

    public final void begin() {
        throw new UnsupportedOperationException("Graphics2.begin");
    }

    public final void beginPaint() {
        throw new UnsupportedOperationException("Graphics2.beginPaint");
    }

    public final void drawImageWithOverlay(Image a0, Object a1, int a2, int a3, int a4) {
        throw new UnsupportedOperationException("Graphics2.drawImageWithOverlay");
    }

    public final void drawPanel(int a0, int a1, int a2, int a3, int a4, boolean a5) {
        throw new UnsupportedOperationException("Graphics2.drawPanel");
    }

    public final void drawPlaceholder(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.drawPlaceholder");
    }

    public final void drawWrappedChars(char[] a0, int a1, int a2, int a3, int a4) {
        throw new UnsupportedOperationException("Graphics2.drawWrappedChars");
    }

    public final void end() {
        throw new UnsupportedOperationException("Graphics2.end");
    }

    public final void endDraw() {
        throw new UnsupportedOperationException("Graphics2.endDraw");
    }

    public final void endPaint() {
        throw new UnsupportedOperationException("Graphics2.endPaint");
    }

    public final void fillDot(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.fillDot");
    }

    public final void fillRegion(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.fillRegion");
    }

    public final int getClipHeight() {
        throw new UnsupportedOperationException("Graphics2.getClipHeight");
    }

    public final int getClipWidth() {
        throw new UnsupportedOperationException("Graphics2.getClipWidth");
    }

    public final int getClipX() {
        throw new UnsupportedOperationException("Graphics2.getClipX");
    }

    public final int getClipY() {
        throw new UnsupportedOperationException("Graphics2.getClipY");
    }

    public int originX;

    public int originY;

    public final void resetClip() {
        throw new UnsupportedOperationException("Graphics2.resetClip");
    }

    public final void setClip(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.setClip");
    }

    public final void setFontIndex(int a0) {
        throw new UnsupportedOperationException("Graphics2.setFontIndex");
    }

    public final void setStyle(int a0) {
        throw new UnsupportedOperationException("Graphics2.setStyle");
    }

    public final void drawImageOrPlaceholder(Image a0, Image a1, int a2, int a3, int a4) {
        throw new UnsupportedOperationException("Graphics2.drawImageOrPlaceholder");
    }

    public final void setFont(byte a0) {
        throw new UnsupportedOperationException("Graphics2.setFont");
    }

    public final void drawGradient(int[] a0, int a1, int a2, int a3, int a4, boolean a5, int a6, int a7) {
        throw new UnsupportedOperationException("Graphics2.drawGradient");
    }

    public final void drawLabel(String a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7) {
        throw new UnsupportedOperationException("Graphics2.drawLabel");
    }

    public final void drawRect(int a0, int a1, int a2, int a3, int a4, boolean a5) {
        throw new UnsupportedOperationException("Graphics2.drawRect");
    }

    public final void drawRectFill(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("Graphics2.drawRectFill");
    }
}
