package unnamed;

public class Bookmark {
    public Bookmark() {
    }

    public byte flags;

    public String url;

    public Object value;

    public String title;

    public short parentId = -1;

    public short id;

    public short tag;

    public Bookmark next;

    public byte type;

    public byte[] payload;

    public byte mode;

    public byte kind;

    public Object[] fields;

    public boolean pending;

    public String version;

    public byte group;

    public String key;

    public int maxAge;

    public Object[] meta;

    public int order;

    public boolean pinned;

    public Object[] children;

    /** Reads the stored bookmarks; a first start seeds the list with the default entries. */
    public static void init() {
        BookmarkPage.reloadAll();
        if (BookmarkPage.entries.size() == 0) {
            BookmarkPage.nextId = BookmarkPage.addDefaultEntries(BookmarkPage.entries, (short) 1);
            // Stored at once, so that the list's next load (BookmarkPage.init) keeps them and nextId.
            BookmarkPage.persistEntries(BookmarkPage.entries, BookmarkPage.nextId);
        }
    }

    public int status;
}
