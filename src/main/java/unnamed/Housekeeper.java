package unnamed;

public class Housekeeper {
    public final boolean commit() {
        throw new UnsupportedOperationException("Housekeeper.commit");
    }

    public final byte[] read(byte a0) {
        throw new UnsupportedOperationException("Housekeeper.read");
    }

    public final boolean write(byte a0, byte[] a1) {
        throw new UnsupportedOperationException("Housekeeper.write");
    }

    public final int availableSize() {
        throw new UnsupportedOperationException("Housekeeper.availableSize");
    }

    public static void cleanup() {
        throw new UnsupportedOperationException("Housekeeper.cleanup");
    }

    public final boolean delete(byte a0) {
        throw new UnsupportedOperationException("Housekeeper.delete");
    }

    public final int freeSpace() {
        throw new UnsupportedOperationException("Housekeeper.freeSpace");
    }

    public final boolean hasEntry(byte a0) {
        throw new UnsupportedOperationException("Housekeeper.hasEntry");
    }

    public static Housekeeper open(String a0) {
        throw new UnsupportedOperationException("Housekeeper.open");
    }

    public final int remaining() {
        throw new UnsupportedOperationException("Housekeeper.remaining");
    }
}
