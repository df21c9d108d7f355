/*
 * Stand-in for the phone's camera: a capture Player whose picture is an image file (see Manager).
 * It shows no preview; getSnapshot returns the file's bytes as they are. It has no FlashControl.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.media.control.VideoControl;

final class CameraPlayer implements Player, VideoControl {
    private final File picture;
    private int state = UNREALIZED;

    CameraPlayer(File picture) {
        this.picture = picture;
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        try {
            return Files.readAllBytes(picture.toPath());
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
    }

    public void stop() {
        state = PREFETCHED;
    }

    /**
     * Keeps the state as it is, unlike JSR-135, where deallocate takes a PREFETCHED player back to
     * REALIZED.
     */
    public void deallocate() {
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "image";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Object initDisplayMode(int mode, Object arg) {
        // Null for every mode; in JSR-135 the GUI-primitive mode returns a GUI object.
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
    }

    public void setVisible(boolean visible) {
    }
}
