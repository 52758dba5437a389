package unnamed;

public class StringList {
    public int count;

    public final String get(int a0) {
        throw new UnsupportedOperationException("StringList.get");
    }
}
