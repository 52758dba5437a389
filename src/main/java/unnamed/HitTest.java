package unnamed;

public class HitTest {
    /** Point (a0,a1) lies in the rectangle a2,a3,a4,a5 (x,y,w,h). */
    public static boolean contains(int a0, int a1, int a2, int a3, int a4, int a5) {
        return a0 >= a2 && a0 < a2 + a4 && a1 >= a3 && a1 < a3 + a5;
    }

    /** Rectangles a0..a3 and a4..a7 (x,y,w,h) share some area. */
    public static boolean overlaps(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        return a0 < a4 + a6 && a4 < a0 + a2 && a1 < a5 + a7 && a5 < a1 + a3;
    }

    public static boolean intersects(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        return overlaps(a0, a1, a2, a3, a4, a5, a6, a7);
    }
}
