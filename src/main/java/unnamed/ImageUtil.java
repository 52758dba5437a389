package unnamed;
import javax.microedition.lcdui.Image;

public class ImageUtil {
    public static Image makeTranslucent(int a0, Image a1) {
        throw new UnsupportedOperationException("ImageUtil.makeTranslucent");
    }
}
