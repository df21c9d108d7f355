import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Returns to the saved screen when the OK command is chosen.
 */
final class OkCommandListener implements CommandListener {

	private final SaveImageTask owner;

	OkCommandListener(SaveImageTask owner) {
		this.owner = owner;
	}

    public final void commandAction(Command c, Displayable s) {
    	// The command is matched by its localized label, so it must match the label used when the
    	// OK command was built.
    	if (c.getLabel().equals(Localization.getString("OK"))) {
    		SaveImageTask.getCountX(owner).display.setCurrent(
    				CountX.getSavedScreen(SaveImageTask
    								.getCountX(owner)));
    	}
    }  // commandAction()

}  // OkCommandListener() (class)

/* EOF */
