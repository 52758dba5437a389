package unnamed;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most limit bytes of the wrapped stream, then reports its end. limit counts down as
 * bytes are read.
 */
public class LimitedInputStream extends InputStream {
    public int limit;
    private final InputStream in;

    public LimitedInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        if (limit <= 0) {
            return -1;
        }
        int c = in.read();
        if (c >= 0) {
            limit--;
        }
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (limit <= 0) {
            return -1;
        }
        int n = in.read(b, off, Math.min(len, limit));
        if (n > 0) {
            limit -= n;
        }
        return n;
    }

    public int available() throws IOException {
        return Math.min(in.available(), limit);
    }
}
