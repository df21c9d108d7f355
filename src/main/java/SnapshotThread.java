/*
 * Takes a camera snapshot and decodes it into an Image, then hands it to CountX.appendItem. It
 * then closes the player, clears CountX's references to the player and the video control, and
 * saves the lists.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

final class SnapshotThread extends Thread {
    private final CountX countX;

    public SnapshotThread(CountX countX) {
        this.countX = countX;
    }

    public final void run() {
        try {
            // A null type asks the video control for its default snapshot encoding.
            byte[] bytes = CountX.getVideoControl(countX).getSnapshot(null);
            Image img = Image.createImage(bytes, 0, bytes.length);
            countX.appendItem(img);
            CountX.getPlayer(countX).close();
            // The references are cleared only after the player is closed, so CountX never holds a
            // closed player.
            CountX.clearPlayer(countX, null);
            CountX.clearVideoControl(countX, null);
            countX.saveLists(true);
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
