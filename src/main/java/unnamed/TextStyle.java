package unnamed;

public class TextStyle {
    public TextStyle() {
    }

    public final void set(int a0, int a1, byte a2) {
        throw new UnsupportedOperationException("TextStyle.set");
    }

    public final void addField(int a0, int a1, byte a2) {
        throw new UnsupportedOperationException("TextStyle.addField");
    }

    public final void put(int a0, int a1, byte a2) {
        throw new UnsupportedOperationException("TextStyle.put");
    }

    public final void setBox(int a0, int a1, byte a2) {
        throw new UnsupportedOperationException("TextStyle.setBox");
    }
}
