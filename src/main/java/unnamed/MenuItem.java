package unnamed;
import javax.microedition.lcdui.Command;

/**
 * A command of the browser's own menus: an lcdui Command that carries the action id the
 * handlers dispatch on.
 */
public class MenuItem extends Command {
    public int id;

    public MenuItem(String label, short id) {
        this(label, id, Command.SCREEN, 1);
    }

    public MenuItem(String label, short id, int type, int priority) {
        super(label, type, priority);
        this.id = id;
    }
}
