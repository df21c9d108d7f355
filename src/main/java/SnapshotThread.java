import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

final class SnapshotThread extends Thread {
    private final CountX countX;

    public SnapshotThread(CountX countX, CountX outer) {
        this.countX = countX;
    }

    public final void run() {
        SnapshotThread threadSelf = this;
        try {
            byte[] bytes;
            // A null encoding asks the device for its default snapshot format. The returned bytes
            // are decoded whole into an Image.
            Image img = Image.createImage(bytes = CountX.getVideoControl(threadSelf.countX).getSnapshot(null), 0,
                    bytes.length);
            threadSelf.countX.appendItem(img);
            // The player is closed and both references are cleared only after a successful capture
            // and append. The lists are saved last.
            CountX.getPlayer(threadSelf.countX).close();
            CountX.clearPlayer(threadSelf.countX, (Player) null);
            CountX.clearVideoControl(threadSelf.countX, (VideoControl) null);
            threadSelf.countX.saveLists(true);
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
