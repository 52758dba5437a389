package unnamed;
import javax.microedition.lcdui.Image;

public class ImageFactory {
    /** A translucent copy of a1 with alpha a0 (0..255): the dimming tiles over the page. */
    public static Image create(int a0, Image a1) {
        return withAlpha(a0, a1);
    }

    /** A copy of a1 whose every pixel has alpha a0 (clamped to 0..255); null stays null. */
    public static Image withAlpha(int a0, Image a1) {
        if (a1 == null) {
            return null;
        }
        int w = a1.getWidth();
        int h = a1.getHeight();
        int[] rgb = new int[w * h];
        a1.getRGB(rgb, 0, w, 0, 0, w, h);
        int alpha = (a0 < 0 ? 0 : a0 > 255 ? 255 : a0) << 24;
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = rgb[i] & 0xffffff | alpha;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
}
