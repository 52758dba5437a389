package unnamed;
import javax.microedition.lcdui.Image;

public class ImageFactory {
    /** A translucent copy of image with the given alpha (0..255): the dimming tiles over the page. */
    public static Image create(int alpha, Image image) {
        return withAlpha(alpha, image);
    }

    /** A copy of image whose every pixel has the given alpha (clamped to 0..255); null stays null. */
    public static Image withAlpha(int alpha, Image image) {
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        int alphaBits = (alpha < 0 ? 0 : alpha > 255 ? 255 : alpha) << 24;
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = rgb[i] & 0xffffff | alphaBits;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
}
