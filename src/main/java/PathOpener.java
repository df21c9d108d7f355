/**
 * Acts on a browser selection. A name ending in '/', including the "/" go-up entry, changes
 * directory. Any other name is opened as an image, except in save mode, where it is ignored.
 */
final class PathOpener implements Runnable {
    private final String path;
    private final CountX countX;

    PathOpener(CountX countX, String path) {
        this.countX = countX;
        this.path = path;
    }

    public final void run() {
        if (!path.endsWith("/") && !path.equals("/")) {
            // open file
            if (!CountX.getLoader(countX).saveMode) {
                CountX.getLoader(countX).openImage(path);
            }
        } else {
            // open folder
            CountX.getLoader(countX).changeDirectory(path);
        }
    }
}
