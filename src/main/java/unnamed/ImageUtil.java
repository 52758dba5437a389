package unnamed;
import javax.microedition.lcdui.Image;

public class ImageUtil {
    /** image with every pixel's alpha set to alpha (0..255), see ImageFactory.withAlpha. */
    public static Image makeTranslucent(int alpha, Image image) {
        return ImageFactory.withAlpha(alpha, image);
    }
}
