/*
 * Writes the image bytes held by CountX into the browser's current folder under a name made from
 * the local date and time. It then shows a confirmation that stays until OK is pressed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

final class SaveImageTask implements Runnable {
    private final CountX countX;

    SaveImageTask(CountX countX) {
        this.countX = countX;
    }

    public final void run() {
        String path = FileBrowser.getCurrentUrl();
        
        CalendarClock now = new CalendarClock();
        // The name is the year, then the month, day, hour, minute and second, each passed through
        // padTwo, followed by ".png".
        String timestamp = String.valueOf(now.getYear()) + CalendarClock.padTwo(now.getMonth())
                + CalendarClock.padTwo(now.getDay()) + CalendarClock.padTwo(now.getHour())
                + CalendarClock.padTwo(now.getMinute()) + CalendarClock.padTwo(now.getSecond()) + ".png";

        // The name is recorded in CountX first, so the write and the message below both read it
        // back through getFileName.
        CountX.appendFileName(countX, timestamp); // set fileName
        countX.WriteImageToFile(CountX.getImageBytes(countX), path + CountX.getFileName(countX));

        StringBuffer msg = new StringBuffer("Saved: " + path + CountX.getFileName(countX));
        Alert alert = new Alert(null, msg.toString(), null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(new Command(Localization.getString("OK"), Command.OK, 1));
        // The listener gets this task and can reach countX through getCountX.
        alert.setCommandListener(new OkCommandListener(this));
        countX.display.setCurrent(alert);
    }

    static CountX getCountX(SaveImageTask saveImageTask) {
        return saveImageTask.countX;
    }
}
