package unnamed;
import javax.microedition.lcdui.Image;

public class ImageUtil {
    /** a1 with every pixel's alpha set to a0 (0..255), see ImageFactory.withAlpha. */
    public static Image makeTranslucent(int a0, Image a1) {
        return ImageFactory.withAlpha(a0, a1);
    }
}
