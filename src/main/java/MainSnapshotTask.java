/**
 * Captures the main canvas as bytes and stores them in CountX through setImageBytes.
 */
final class MainSnapshotTask implements Runnable {
    private final CountX countX;

    MainSnapshotTask(CountX countX) {
        this.countX = countX;
    }

    public final void run() {
        CountX.setImageBytes(countX, countX.canvasListMain.getSnapshotBytes());
    }
}
