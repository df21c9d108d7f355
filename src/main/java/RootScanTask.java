//>>>>>>>>>>
/**
 * Restart filebrowser and reset to root
 */
final class RootScanTask implements Runnable
{
	private final CountX caller;

	//>>>>>>>>>>
	/**
	 * Post file search to root
	 */
	RootScanTask(CountX cx) {
		caller = cx;
	}

	//>>>>>>>>>>
	/**
	 * Search root
	 */
	public final void run() {
		FileBrowser.currentPath = "/";
		CountX.getLoader(caller).listDirectory();
	}
}
