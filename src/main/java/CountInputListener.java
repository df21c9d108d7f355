/*
 * Reads a whole number typed into a text field and, on the OK command, passes it to the count
 * before going back to the main canvas. Any other command just goes back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class CountInputListener implements CommandListener {
    private final TextField inputField;
    private final CountX countX;

    CountInputListener(CountX countX, TextField inputField) {
        this.countX = countX;
        this.inputField = inputField;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("OK")) {
            try {
                // A negative entry such as "-3" parses and is passed to increaseCount as it is.
                countX.increaseCount(Integer.parseInt(inputField.getString()));
            } catch (NumberFormatException e) {
                // An empty field or a number out of range adds nothing.
            }
        }
        countX.display.setCurrent(countX.canvasListMain);
    }
}
