/*
 * Holds one public static int, current, with no behaviour of its own.
 */
package unnamed;

public class InputMode {
    public static int current;
}
