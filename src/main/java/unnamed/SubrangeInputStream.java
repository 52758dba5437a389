package unnamed;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a saved page, read from its file stream.
 */
public class SubrangeInputStream extends LimitedInputStream {
    public SubrangeInputStream(InputStream in) {
        super(in);
        limit = Integer.MAX_VALUE;
    }

    public void close() throws IOException {
    }
}
