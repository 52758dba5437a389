/*
 * Round-trips messages through ConfigCodec, with Bookmark nodes used as the schema and the value
 * holder at once. A node holds a tag, a type code, a mode and a value; a message node's value is
 * an array of child nodes, and mode 3 marks a repeated field whose further values are chained
 * through next. One test writes a full message with nested, repeated, string, bytes, bool and
 * 64-bit fields and reads it back into a fresh schema; the other reads hand-made varint bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

public class ConfigCodecTest {

    private static Bookmark field(int tag, int type, int mode, Object value) {
        Bookmark b = new Bookmark();
        b.tag = (short) tag;
        b.type = (byte) type;
        b.mode = (byte) mode;
        b.value = value;
        // pending is set for exactly the mode-3 (repeated) nodes, matching the way the schema
        // marks them.
        b.pending = mode == 3;
        return b;
    }

    /** id (uint32), name (string), items (repeated message of sint32 + bytes), ok (bool), codes (repeated int32). */
    private static Bookmark schema() {
        // The repeated items field is itself a message whose children are a sint32 and a bytes
        // field.
        Bookmark item = field(3, 14, 3, new Object[] {field(1, 3, 0, null), field(2, 13, 0, null)});
        return field(0, 14, 0, new Object[] {field(1, 2, 0, null), field(2, 12, 0, null), item,
                field(4, 11, 0, null), field(5, 1, 3, null), field(6, 9, 0, null)});
    }

    @Test
    public void messageRoundTripsWithNestedAndRepeatedFields() throws Exception {
        Bookmark out = schema();
        Object[] f = (Object[]) out.value;
        ((Bookmark) f[0]).value = new Integer(300);
        ((Bookmark) f[1]).value = "caf\u00e9 \u4e2d";
        Bookmark item = (Bookmark) f[2];
        Object[] g = (Object[]) item.value;
        ((Bookmark) g[0]).value = new Integer(-7);
        ((Bookmark) g[1]).value = new byte[] {1, 2, (byte) 200};
        // A second item is chained after the first through next, and its empty byte array checks
        // that a zero-length value survives.
        Bookmark item2 = field(3, 14, 3, new Object[] {field(1, 3, 0, new Integer(123456)), field(2, 13, 0, new byte[0])});
        item.next = item2;
        ((Bookmark) f[3]).value = Boolean.TRUE;
        Bookmark code = (Bookmark) f[4];
        code.value = new Integer(1);
        code.next = field(5, 1, 3, new Integer(-2));
        ((Bookmark) f[5]).value = new Long(0x123456789abcdefL);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The original message is written whole; reading it back into a new schema below is what
        // shows the encoding is self-consistent.
        ConfigCodec.writeMessage(new DataOutputStream(bytes), out);

        Bookmark in = schema();
        ConfigCodec.readMessage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), in);
        assertEquals(new Integer(300), ConfigCodec.getChild(in, 0).value);
        assertEquals("caf\u00e9 \u4e2d", ConfigCodec.getChild(in, 1).value);
        Bookmark first = ConfigCodec.getChild(in, 2);
        assertEquals(new Integer(-7), ConfigCodec.getChild(first, 0).value);
        assertArrayEquals(new byte[] {1, 2, (byte) 200}, (byte[]) ConfigCodec.getChild(first, 1).value);
        Bookmark second = first.next;
        assertEquals(new Integer(123456), ConfigCodec.getChild(second, 0).value);
        // Exactly two items are read back: the chain ends after the second.
        assertNull(second.next);
        assertEquals(Boolean.TRUE, ConfigCodec.getChild(in, 3).value);
        assertEquals(new Integer(1), ConfigCodec.getChild(in, 4).value);
        assertEquals(new Integer(-2), ConfigCodec.getChild(in, 4).next.value);
        assertEquals(new Long(0x123456789abcdefL), ConfigCodec.getChild(in, 5).value);
    }

    @Test
    public void varintFieldsOfTypes6To8AreReadAndTheNextFieldAfterThem() throws Exception {
        Bookmark in = field(0, 14, 0, new Object[] {field(1, 6, 0, null), field(2, 7, 0, null), field(3, 8, 0, null),
                field(4, 2, 0, null)});
        // 1: 5, 2: 300, 3: zigzag 5 = -3, 4: 7
        byte[] bytes = {0x08, 5, 0x10, (byte) 0xAC, 2, 0x18, 5, 0x20, 7};
        ConfigCodec.readMessage(new DataInputStream(new ByteArrayInputStream(bytes)), in);
        assertEquals(new Integer(5), ConfigCodec.getChild(in, 0).value);
        assertEquals(new Integer(300), ConfigCodec.getChild(in, 1).value);
        assertEquals(new Integer(-3), ConfigCodec.getChild(in, 2).value);
        // Field 4 only reads as 7 if the reader consumed exactly the right number of bytes for the
        // three varints before it.
        assertEquals(new Integer(7), ConfigCodec.getChild(in, 3).value);
    }
}
