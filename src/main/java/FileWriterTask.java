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
            FileConnection file;
            // Mode 3 is Connector.READ_WRITE. The file is created first because openOutputStream
            // fails on a file that does not exist.
            if (!(file = (FileConnection) Connector.open(path, 3)).exists()) {
                file.create();
            } else {
                // openOutputStream writes from the start, so an existing file is emptied first.
                file.truncate(0);
            }
            OutputStream output;
            (output = file.openOutputStream()).write(data);
            output.close();
            file.close();
        } catch (IOException e) {
            // Failures are only printed, so the caller gets no signal that the write failed.
            e.printStackTrace();
        }
    }
}
