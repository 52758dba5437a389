package unnamed;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceLoader {
    public static ResourceLoader open(String a0, int a1) {
        throw new UnsupportedOperationException("ResourceLoader.open");
    }

    public final long fileSize() {
        throw new UnsupportedOperationException("ResourceLoader.fileSize");
    }

    public final boolean canRead() {
        throw new UnsupportedOperationException("ResourceLoader.canRead");
    }

    public final boolean canWrite() {
        throw new UnsupportedOperationException("ResourceLoader.canWrite");
    }

    public final void close() throws IOException {
        throw new UnsupportedOperationException("ResourceLoader.close");
    }

    public final void create() {
        throw new UnsupportedOperationException("ResourceLoader.create");
    }

    public final void delete() {
        throw new UnsupportedOperationException("ResourceLoader.delete");
    }

    public final boolean exists() {
        throw new UnsupportedOperationException("ResourceLoader.exists");
    }

    public static String getExtension(String a0) {
        throw new UnsupportedOperationException("ResourceLoader.getExtension");
    }

    public final boolean isClosed() {
        throw new UnsupportedOperationException("ResourceLoader.isClosed");
    }

    public final boolean isDirectory() {
        throw new UnsupportedOperationException("ResourceLoader.isDirectory");
    }

    public final boolean isHidden() {
        throw new UnsupportedOperationException("ResourceLoader.isHidden");
    }

    public final boolean isReady() {
        throw new UnsupportedOperationException("ResourceLoader.isReady");
    }

    public final long lastModified() {
        throw new UnsupportedOperationException("ResourceLoader.lastModified");
    }

    public final String[] list() {
        throw new UnsupportedOperationException("ResourceLoader.list");
    }

    public final String[] listRoots() {
        throw new UnsupportedOperationException("ResourceLoader.listRoots");
    }

    public final InputStream openInputStream() {
        throw new UnsupportedOperationException("ResourceLoader.openInputStream");
    }

    public final OutputStream openOutputStream() {
        throw new UnsupportedOperationException("ResourceLoader.openOutputStream");
    }

    public final InputStream openStream() {
        throw new UnsupportedOperationException("ResourceLoader.openStream");
    }

    public final void rename(String a0) {
        throw new UnsupportedOperationException("ResourceLoader.rename");
    }
}
