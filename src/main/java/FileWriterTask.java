import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileWriterTask implements Runnable {
    private final String path;
    private final byte[] data;

    FileWriterTask(CountX countX, String path, byte[] bytes) {
        this.path = path;
        this.data = bytes;
    }

    public final void run() {
        try {
            // The file is created first because openOutputStream fails on a file that does not
            // exist.
            FileConnection file = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (!file.exists()) {
                file.create();
            } else {
                // openOutputStream writes from the start, so an existing file is emptied first.
                file.truncate(0);
            }
            OutputStream output = file.openOutputStream();
            output.write(data);
            output.close();
            file.close();
        } catch (IOException e) {
            // Failures are only printed, so the caller gets no signal that the write failed.
            e.printStackTrace();
        }
    }
}
