package unnamed;

/** One download of the download manager. */
public class Message extends OverlayItem {
    /** -1 waiting, 0 loading, 1 paused, 2 done, 3 failed. */
    public byte state;

    /** Why it failed (null while it has not). */
    public Object status;

    /** {url, referer, cookie, name, ...} as the download was asked for. */
    public String[] fields;

    public String name;

    /** The file it is written to. */
    public String path;

    /** Its length (-1 or 0 while unknown) and the bytes written so far. */
    public int size;

    public int received;
}
