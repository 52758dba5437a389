package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.io.Connection;
import javax.microedition.rms.RecordStore;

/** Stream and big-endian byte helpers. */
public class IoUtil {
    /** Closes a stream, connection, record store or ResourceLoader; null and failures are ignored. */
    public static void close(Object resource) {
        try {
            if (resource instanceof InputStream) {
                ((InputStream) resource).close();
            } else if (resource instanceof OutputStream) {
                ((OutputStream) resource).close();
            } else if (resource instanceof Connection) {
                ((Connection) resource).close();
            } else if (resource instanceof RecordStore) {
                ((RecordStore) resource).closeRecordStore();
            } else if (resource instanceof ResourceLoader) {
                ((ResourceLoader) resource).close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeQuietly(Object resource) {
        close(resource);
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    public static int readShort(byte[] data, int offset) {
        // unsigned, as it is used for lengths
        return (data[offset] & 0xff) << 8 | data[offset + 1] & 0xff;
    }

    public static int readLength(byte[] data, int offset) {
        // the u2 length in front of a string
        return readShort(data, offset);
    }

    public static void putInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    /** Reads to the end of the stream, or at most maxLength bytes when maxLength >= 0, in blocks of blockSize. */
    public static byte[] readAll(LimitedInputStream in, int maxLength, int blockSize) throws IOException {
        byte[] buf = new byte[blockSize > 0 ? blockSize : 512];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int left = maxLength < 0 ? Integer.MAX_VALUE : maxLength;
        int n;
        while (left > 0 && (n = in.read(buf, 0, Math.min(left, buf.length))) > 0) {
            out.write(buf, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    /** Reads exactly length bytes, in blocks of at most blockSize. */
    public static byte[] readBytes(DataInputStream in, int length, int blockSize) throws IOException {
        if (length < 0) {
            throw new IOException();
        }
        byte[] data = new byte[length];
        int block = blockSize > 0 ? blockSize : length;
        int pos = 0;
        while (pos < length) {
            int n = in.read(data, pos, Math.min(length - pos, block));
            if (n < 0) {
                throw new EOFException();
            }
            pos += n;
        }
        return data;
    }
}
