/*
 * Handles the YES/NO alert shown before the history is cleared. A YES label empties the history
 * list and refreshes its commands, and either answer redraws the history canvas and returns to it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

//>>>>>>>>>>
/**
 * Listener after clear history
 */
final class ClearHistoryListener implements CommandListener
{
	private final CountX caller;
	
	ClearHistoryListener(CountX cx) {
		caller=cx;
	}
	//>>>>>>>>>>
	public final void commandAction(Command cmd, Displayable d) {
		if(cmd.getLabel().equals(Localization.getString("YES"))) {
			caller.listHist.deleteAll();
			CountX.updateCommands(caller, caller.listHist);
		}
		caller.canvasListHist.loadItems(caller.listHist, caller.listImg);
		caller.display.setCurrent(caller.canvasListHist);
	}
}
