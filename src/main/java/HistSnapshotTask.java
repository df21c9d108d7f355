/**
 * Captures the history canvas as bytes and stores them in CountX through setImageBytes.
 */
final class HistSnapshotTask implements Runnable {
    private final CountX countX;

    HistSnapshotTask(CountX countX) {
        this.countX = countX;
    }

    public final void run() {
        CountX.setImageBytes(countX, countX.canvasListHist.getSnapshotBytes());
    }
}
