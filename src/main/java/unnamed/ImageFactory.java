package unnamed;
import javax.microedition.lcdui.Image;

public class ImageFactory {
    public static Image create(int a0, Image a1) {
        throw new UnsupportedOperationException("ImageFactory.create");
    }

    public static Image withAlpha(int a0, Image a1) {
        throw new UnsupportedOperationException("ImageFactory.withAlpha");
    }
}
