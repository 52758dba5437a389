package unnamed;

public class Bookmark {
    public Bookmark() {
    }

    public byte flags;

    public String url;

    public Object value;

    public String title;

    public short parentId;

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

    public static void init() {
        throw new UnsupportedOperationException("Bookmark.init");
    }

    public int status;
}
