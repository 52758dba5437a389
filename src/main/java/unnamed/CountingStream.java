package unnamed;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A nested message of length bytes inside a stream; remaining is what the reader left unread.
 */
public class CountingStream extends LimitedInputStream {
    public long remaining;

    public CountingStream(DataInputStream in, int length) {
        super(in);
        limit = length;
        remaining = length;
    }

    public int read() throws IOException {
        int c = super.read();
        remaining = limit;
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        remaining = limit;
        return n;
    }
}
