package unnamed;

import java.util.Vector;

/**
 * A read-only view of a page's text table (PageView.getTextList): entry n is the string that the
 * text records with text id n show. count is the number of entries when the view was made.
 */
public class StringList {
    public int count;

    private final Vector entries;

    public StringList(Vector entries) {
        this.entries = entries;
        this.count = entries == null ? 0 : entries.size();
    }

    /** Entry index, or null when index is out of range or the entry is not a string. */
    public final String get(int index) {
        if (entries == null || index < 0 || index >= count || index >= entries.size()) {
            return null;
        }
        Object o = entries.elementAt(index);
        return o instanceof String ? (String) o : null;
    }
}
