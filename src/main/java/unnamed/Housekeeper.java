package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record container: one RecordStore whose single record holds entries by byte id
 * (coreA: 0 settings, 3 state, 5 lists, 9 speed dial). The record, after Codec.encode, is
 * a short count followed by (byte id, int length, bytes) per entry. read/write/delete work on
 * the entries in memory; commit writes them back. An opened container stays open (one per
 * store name) until cleanup.
 */
public class Housekeeper {
    private static final Hashtable opened = new Hashtable(2);

    private final String name;
    private RecordStore store;
    /** Id of the record holding the entries, -1 before the first commit. */
    private int recordId = -1;
    private final byte[][] entries = new byte[256][];

    private Housekeeper(String name, RecordStore store) {
        this.name = name;
        this.store = store;
    }

    /**
     * Opens (creating if needed) store storeName and reads its entries. A record that can't be parsed
     * gives an empty container, which the next commit overwrites.
     */
    public static synchronized Housekeeper open(String storeName) throws RecordStoreException {
        Housekeeper h = (Housekeeper) opened.get(storeName);
        if (h == null) {
            h = new Housekeeper(storeName, RecordStore.openRecordStore(storeName, true));
            h.load();
            opened.put(storeName, h);
        }
        return h;
    }

    private void load() throws RecordStoreException {
        RecordEnumeration e = this.store.enumerateRecords(null, null, false);
        try {
            while (e.hasNextElement()) {
                int id = e.nextRecordId();
                if (this.recordId == -1 || id < this.recordId) {
                    this.recordId = id;
                }
            }
        } finally {
            e.destroy();
        }
        if (this.recordId == -1) {
            return;
        }
        byte[] data = Decompressor.inflate(this.store.getRecord(this.recordId));
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                int id = in.readByte() & 0xFF;
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                this.entries[id] = b;
            }
        } catch (Exception ex) {
            for (int i = 0; i < this.entries.length; i++) {
                this.entries[i] = null;
            }
        }
    }

    private RecordStore store() throws RecordStoreException {
        if (this.store == null) {
            this.store = RecordStore.openRecordStore(this.name, true);
            if (!opened.containsKey(this.name)) {
                opened.put(this.name, this);
            }
        }
        return this.store;
    }

    /** Writes all entries back as the one record. False on any failure (e.g. store full). */
    public final synchronized boolean commit() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int count = 0;
            for (int i = 0; i < this.entries.length; i++) {
                if (this.entries[i] != null) {
                    count++;
                }
            }
            out.writeShort(count);
            for (int i = 0; i < this.entries.length; i++) {
                if (this.entries[i] != null) {
                    out.writeByte(i);
                    out.writeInt(this.entries[i].length);
                    out.write(this.entries[i]);
                }
            }
            out.flush();
            byte[] data = Codec.encode(bytes.toByteArray(), Codec.key);
            RecordStore rs = store();
            if (this.recordId == -1) {
                this.recordId = rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(this.recordId, data, 0, data.length);
            }
            return true;
        } catch (IOException e) {
            return false;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /** Entry id, or null when there is none. */
    public final synchronized byte[] read(byte id) {
        return this.entries[id & 0xFF];
    }

    /** Sets entry id (null removes it) until the next commit; always succeeds. */
    public final synchronized boolean write(byte id, byte[] data) {
        this.entries[id & 0xFF] = data;
        return true;
    }

    /** Free bytes of the store, -1 on failure. */
    public final synchronized int availableSize() {
        try {
            return store().getSizeAvailable();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Closes every opened container's store. */
    public static synchronized void cleanup() {
        for (Enumeration e = opened.elements(); e.hasMoreElements();) {
            Housekeeper h = (Housekeeper) e.nextElement();
            synchronized (h) {
                if (h.store != null) {
                    try {
                        h.store.closeRecordStore();
                    } catch (Exception ex) {
                    }
                    h.store = null;
                }
            }
        }
        opened.clear();
    }

    /** Removes entry id until the next commit; false when there was none. */
    public final synchronized boolean delete(byte id) {
        boolean had = this.entries[id & 0xFF] != null;
        this.entries[id & 0xFF] = null;
        return had;
    }

    /** Same as availableSize. */
    public final int freeSpace() {
        return availableSize();
    }

    public final synchronized boolean hasEntry(byte id) {
        return this.entries[id & 0xFF] != null;
    }

    /** Same as availableSize. */
    public final int remaining() {
        return availableSize();
    }
}
