/*
 * A holder whose only state is one public field, cache, typed Object.
 */
package unnamed;

public class ResourceInfo {
    public Object cache;
}
