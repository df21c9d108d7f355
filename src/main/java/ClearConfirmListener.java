/*
 * Handles the answer to a clear-all confirmation: Yes empties the history, main and image lists
 * and refreshes the commands for the history and main lists. Any answer then reloads the main
 * canvas from the lists and shows it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ClearConfirmListener implements CommandListener {
    private final CountX countX;

    ClearConfirmListener(CountX countX) {
        this.countX = countX;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getLabel().equals(Localization.getString("YES"))) {
            countX.listHist.deleteAll();
            countX.listMain.deleteAll();
            countX.listImg.deleteAll();
            CountX.updateCommands(countX, countX.listHist);
            CountX.updateCommands(countX, countX.listMain);
        }

        // This runs on No as well, so the canvas always shows the lists as they now stand.
        countX.canvasListMain.loadItems(countX.listMain, countX.listImg);
        countX.display.setCurrent(countX.canvasListMain);
    }
}
