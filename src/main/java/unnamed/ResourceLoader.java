package unnamed;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The file system (JSR-75 FileConnection). Paths are given as "/root/dir/name" or as full
 * "file:///root/dir/name" addresses; both open the same file. Folders end with '/'.
 * open(null, -1) gives a loader with no file, whose listRoots lists the storage roots.
 */
public class ResourceLoader {
    private static final String PREFIX = "file://";

    private FileConnection conn;
    private boolean closed;

    private ResourceLoader(FileConnection conn) {
        this.conn = conn;
    }

    /** The full "file://" address of a path; addresses that already carry it stay as they are. */
    public static String toUrl(String path) {
        if (path.startsWith(PREFIX)) {
            return path;
        }
        return PREFIX + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Opens a path with a Connector mode (1 read, 2 write, 3 both). A null path or a negative mode
     * opens no file: that loader only lists the roots.
     */
    public static ResourceLoader open(String path, int mode) throws IOException {
        if (path == null || mode < 0) {
            return new ResourceLoader(null);
        }
        return new ResourceLoader((FileConnection) Connector.open(toUrl(path), mode));
    }

    public final long fileSize() throws IOException {
        return conn.fileSize();
    }

    public final boolean canRead() {
        return conn.canRead();
    }

    public final boolean canWrite() {
        return conn.canWrite();
    }

    public final void close() throws IOException {
        closed = true;
        if (conn != null) {
            conn.close();
        }
    }

    /** Creates the file, or the folder when the path ends with '/'. */
    public final void create() throws IOException {
        if (conn.getURL().endsWith("/")) {
            conn.mkdir();
        } else {
            conn.create();
        }
    }

    public final void delete() throws IOException {
        conn.delete();
    }

    public final boolean exists() {
        return conn.exists();
    }

    /** The extension of a name with its dot (".txt"); a name without one gives ".". */
    public static String getExtension(String name) {
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        if (dot <= slash) {
            return ".";
        }
        return name.substring(dot);
    }

    public final boolean isClosed() {
        return closed || conn == null || !conn.isOpen();
    }

    public final boolean isDirectory() {
        return conn.isDirectory();
    }

    public final boolean isHidden() {
        return conn.isHidden();
    }

    /** True when the path is an existing file that can be read. */
    public final boolean isReady() {
        return conn.exists() && !conn.isDirectory() && conn.canRead();
    }

    public final long lastModified() {
        return conn.lastModified();
    }

    /** The folder's entries (hidden ones too); folders end with '/'. */
    public final String[] list() throws IOException {
        return toArray(conn.list("*", true));
    }

    /** The storage roots, each ending with '/'. */
    public final String[] listRoots() {
        return toArray(FileSystemRegistry.listRoots());
    }

    private static String[] toArray(Enumeration e) {
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        String[] names = new String[v.size()];
        v.copyInto(names);
        return names;
    }

    public final InputStream openInputStream() throws IOException {
        return conn.openInputStream();
    }

    /** Writes the file anew, from its start. */
    public final OutputStream openOutputStream() throws IOException {
        if (conn.exists()) {
            conn.truncate(0);
        }
        return conn.openOutputStream();
    }

    public final InputStream openStream() throws IOException {
        return openInputStream();
    }

    /** Renames the file or folder within its folder; the new name is a bare name. */
    public final void rename(String newName) throws IOException {
        conn.rename(newName);
    }
}
