package unnamed;

public class Message {
    public byte state;

    public Object status;
}
