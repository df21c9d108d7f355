/*
 * Stand-in for the phone's camera: replaces MicroEmulator's Manager (audio only, and null for
 * every locator) ahead of it on the classpath. "capture://video" and "capture://devcamN" open a
 * CameraPlayer; camera N is the Nth file, in name order, of the folder that the system property
 * camera.pictures names ("video" is devcam0). A camera without a file, and any other locator,
 * gives a MediaException.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        String folder = System.getProperty("camera.pictures");
        File[] files = folder == null ? null : new File(folder).listFiles(File::isFile);
        // A null locator throws NullPointerException here, where JSR-135 throws
        // IllegalArgumentException.
        String device = locator.equals("capture://video") ? "capture://devcam0" : locator;
        if (files != null && device.matches("capture://devcam\\d{1,9}")) {
            int camera = Integer.parseInt(device.substring("capture://devcam".length()));
            if (camera < files.length) {
                Arrays.sort(files);
                return new CameraPlayer(files[camera]);
            }
        }
        throw new MediaException("No camera for " + locator);
    }
}
