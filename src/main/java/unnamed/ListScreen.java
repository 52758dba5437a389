package unnamed;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * An implicit list the screens show natively; kind and mode tell its handler what it lists.
 */
public class ListScreen extends List {
    public Command command;

    public Command defaultCommand;

    public int kind;

    public int mode;

    public ListScreen(String title) {
        super(title, Choice.IMPLICIT);
    }
}
