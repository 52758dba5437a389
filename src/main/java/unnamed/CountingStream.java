package unnamed;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A nested message of length bytes inside a stream; remaining is what the reader left unread.
 */
public class CountingStream extends LimitedInputStream {
    public long remaining;

    /** When set, progress[0] counts the bytes read (the task's progress). */
    public int[] progress;

    public CountingStream(DataInputStream in, int length) {
        super(in);
        limit = length;
        remaining = length;
    }

    public int read() throws IOException {
        int c = super.read();
        remaining = limit;
        if (c >= 0 && progress != null) {
            progress[0]++;
        }
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        remaining = limit;
        if (n > 0 && progress != null) {
            progress[0] += n;
        }
        return n;
    }
}
