package unnamed;
import java.util.TimerTask;

/**
 * Timer job of the screen: code 1 hides the tooltip.
 */
public class TooltipTask extends TimerTask {
    private final int code;
    private final BrowserScreen screen;

    public TooltipTask(int code, BrowserScreen screen) {
        this.code = code;
        this.screen = screen;
    }

    public void run() {
        if (code == 1) {
            screen.hideTooltip();
        }
    }
}
