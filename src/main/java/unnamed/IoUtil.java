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
    public static void close(Object a0) {
        try {
            if (a0 instanceof InputStream) {
                ((InputStream) a0).close();
            } else if (a0 instanceof OutputStream) {
                ((OutputStream) a0).close();
            } else if (a0 instanceof Connection) {
                ((Connection) a0).close();
            } else if (a0 instanceof RecordStore) {
                ((RecordStore) a0).closeRecordStore();
            } else if (a0 instanceof ResourceLoader) {
                ((ResourceLoader) a0).close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeQuietly(Object a0) {
        close(a0);
    }

    public static int readInt(byte[] a0, int a1) {
        return (a0[a1] & 0xff) << 24 | (a0[a1 + 1] & 0xff) << 16 | (a0[a1 + 2] & 0xff) << 8 | a0[a1 + 3] & 0xff;
    }

    public static int readShort(byte[] a0, int a1) {
        // unsigned, as it is used for lengths
        return (a0[a1] & 0xff) << 8 | a0[a1 + 1] & 0xff;
    }

    public static int readLength(byte[] a0, int a1) {
        // the u2 length in front of a string
        return readShort(a0, a1);
    }

    public static void putInt(byte[] a0, int a1, int a2) {
        a0[a1] = (byte) (a2 >> 24);
        a0[a1 + 1] = (byte) (a2 >> 16);
        a0[a1 + 2] = (byte) (a2 >> 8);
        a0[a1 + 3] = (byte) a2;
    }

    /** Reads to the end of the stream, or at most a1 bytes when a1 >= 0, in blocks of a2. */
    public static byte[] readAll(LimitedInputStream a0, int a1, int a2) throws IOException {
        byte[] buf = new byte[a2 > 0 ? a2 : 512];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int left = a1 < 0 ? Integer.MAX_VALUE : a1;
        int n;
        while (left > 0 && (n = a0.read(buf, 0, Math.min(left, buf.length))) > 0) {
            out.write(buf, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    /** Reads exactly a1 bytes, in blocks of at most a2. */
    public static byte[] readBytes(DataInputStream a0, int a1, int a2) throws IOException {
        if (a1 < 0) {
            throw new IOException();
        }
        byte[] data = new byte[a1];
        int block = a2 > 0 ? a2 : a1;
        int pos = 0;
        while (pos < a1) {
            int n = a0.read(data, pos, Math.min(a1 - pos, block));
            if (n < 0) {
                throw new EOFException();
            }
            pos += n;
        }
        return data;
    }
}
