package unnamed;
import java.lang.Thread;

public class BlinkThread extends Thread {
    public BlinkThread(int a0, Object a1) {
    }
}
