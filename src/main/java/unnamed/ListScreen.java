package unnamed;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * An implicit list the screens show natively; kind tells its handler what it lists. A selection
 * (List.SELECT_COMMAND) runs defaultCommand: the first command added to the list.
 */
public class ListScreen extends List {
    public Command defaultCommand;

    public int kind;

    public ListScreen(String title) {
        super(title, Choice.IMPLICIT);
    }

    public void addCommand(Command cmd) {
        if (defaultCommand == null) {
            defaultCommand = cmd;
        }
        super.addCommand(cmd);
    }
}
