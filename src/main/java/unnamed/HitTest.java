/*
 * Integer rectangle tests with half-open bounds: a rectangle covers x up to but not including x +
 * width, and likewise for y.
 */
package unnamed;

public class HitTest {
    /** Point (px,py) lies in the rectangle x,y,width,height. */
    public static boolean contains(int px, int py, int x, int y, int width, int height) {
        // Example: with x=0 and width=10, px 9 is inside but px 10 is not.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** Rectangles x1,y1,width1,height1 and x2,y2,width2,height2 share some area. */
    public static boolean overlaps(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        // Rectangles whose edges only touch don't overlap: with x1=0, width1=10 and x2=10, the
        // test 10 < 10 fails.
        return x1 < x2 + width2 && x2 < x1 + width1 && y1 < y2 + height2 && y2 < y1 + height1;
    }

    public static boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        return overlaps(x1, y1, width1, height1, x2, y2, width2, height2);
    }
}
