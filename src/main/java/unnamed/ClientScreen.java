package unnamed;
import cn.uc.application.app.WebClient;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The client's progress screen: the start-up panel and the refresh of the remote data (kind 3).
 * state is the progress in percent.
 */
public class ClientScreen extends Canvas {
    public byte displayMode;

    public int status;

    public Connection task;

    public final WebClient client;
    public final int kind;
    private int state;

    public ClientScreen(WebClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    /** Kind 3 goes back to the browser once the refresh has ended (100). */
    public final void setState(int state) {
        this.state = state;
        repaint();
        if (kind == 3 && state >= 100 && client.currentScreen == this) {
            client.currentScreen = null;
            client.display.setCurrent(WebClient.screen);
        }
    }

    /** Kind 3 (action -56, a trusted page's ext:fresh_us_data) asks the gateway for the config again. */
    protected void showNotify() {
        if (kind == 3 && task == null) {
            task = new Connection(null);
            WebClient.screen.getMenu().doAutoLoad(true, false);
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(BrowserScreen.backgroundColor);
        g.fillRect(0, 0, w, h);
        g.setColor(0x3366cc);
        g.fillRect(10, h / 2 - 3, (w - 20) * Math.min(state, 100) / 100, 6);
    }
}
