/*
 * Counts objects in a saved list where each entry reads "count - date - picture id", or "0-id"
 * when new, and the id selects a 128-pixel-wide thumbnail in listImg, counting from 1.
 * commandAction sends every screen's commands to their handlers. An increment moves an entry above
 * all entries with lower counts and copies it into listHist, while resets and deletions change
 * only listMain. Before each change listMain is copied to listBackup, and countIncrement records
 * whether that change was an increment, so one undo step can restore the list and drop the
 * matching history entry. The lists are written to record stores after each change and on exit,
 * and camera, file and snapshot work runs on separate threads.
 */
import java.io.IOException;

import javax.microedition.amms.control.camera.FlashControl;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

//>>>>>>>>>>
/**
 * CountX object counter
 */
public class CountX extends MIDlet implements CommandListener
{
	//--- Attributes ------------------------
	public Display display;
	/**
	 * listMain holds the counters and listHist one entry per increment. listBackup is the copy of
	 * listMain taken before a change, for undo. listImg holds the thumbnails, and an entry's
	 * position there plus one is the picture id used in the other lists.
	 */
	public List listMain, listHist, listBackup, listImg;
	/**
	 * Bold, large system font that prepareList applies and that is passed to each record store
	 * load.
	 */
	private Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/**
	 * Canvases that draw the main and history lists; the constructor makes this MIDlet their
	 * command listener, so their commands arrive in commandAction.
	 */
	public ScrollableListCanvas canvasListMain = new ScrollableListCanvas(getAppProperty("MIDlet-Name"), this);
	public ScrollableListCanvas canvasListHist = new ScrollableListCanvas(Localization.getString("HISTORY"), this);
	//--- Commands ------------------------
	private static final Command increaseCommand = new Command(Localization.getString("INCREASE"), Command.OK, 0);
	private static final Command exitCommand = new Command(Localization.getString("EXIT"), Command.EXIT, 0);
	private static final Command cameraCommand = new Command(Localization.getString("CAMERA"), Command.SCREEN, 1);
	private static final Command loadCommand = new Command(Localization.getString("LOAD"), Command.SCREEN, 2);
	/**
	 * Unlike the other labels this one is not localized; it opens the factor form in
	 * increaseByFactor.
	 */
	private static final Command increaseByFactorCommand = new Command("CountX", Command.SCREEN, 3);
	private static final Command undoCommand = new Command(Localization.getString("UNDO"), Command.SCREEN, 4);
	private static final Command historyCommand = new Command(Localization.getString("HISTORY"), Command.SCREEN, 5);
	private static final Command resetCommand = new Command(Localization.getString("RESET"), Command.SCREEN, 6);
	private static final Command deleteCommand = new Command(Localization.getString("DELETE"), Command.SCREEN, 7);
	private static final Command deleteAllCommand = new Command(Localization.getString("DELETE_ALL"), Command.SCREEN, 8);
	private static final Command saveCommand = new Command(Localization.getString("SAVE"), Command.SCREEN, 9);
	private static final Command aboutCommand = new Command(Localization.getString("ABOUT"), Command.SCREEN, 10);
	/**
	 * An instance field, unlike the static commands; commandAction removes it from the camera
	 * canvas while a snapshot is being taken.
	 */
	public final Command cmd_capture = new Command(Localization.getString("CAPTURE"), Command.OK, 0);
	private static final Command switchCamCommand = new Command(Localization.getString("SWITCH_CAM"), Command.SCREEN, 0);
	private static final Command backCommand = new Command(Localization.getString("BACK"), Command.BACK, 0);
	private static final Command clearCommand = new Command(Localization.getString("CLEAR"), Command.SCREEN, 0);
	//--- Databases ------------------------
	private RecordStoreManager mainStore = new RecordStoreManager("Hitlist2");
	private RecordStoreManager histStore = new RecordStoreManager("HistList2");
	private RecordStoreManager imgStore = new RecordStoreManager("ImgList");
	//--- Camera ------------------------
	private Player player;
	private Canvas canvas;
	private VideoControl videoControl;
	private FlashControl flashControl;
	private SnapshotThread captureTask;
	private boolean useFrontCamera = false, countIncrement = false;
	private boolean fullScreenStatus = false;
	//--- Filebrowser ------------------------
	private FileBrowser loader;
	/**
	 * imageBytes and fileName are read and written by helper tasks through the static accessors
	 * below. fileName starts as the prefix set in SaveScreenAsImage and grows through
	 * appendFileName.
	 */
	private byte[] imageBytes = null;
	private String fileName = "";
	/**
	 * Remembers which canvas was current when a save began.
	 */
	private Displayable savedScreen;

	//>>>>>>>>>>
	/**
	 * Constructor
	 */
	public CountX()
	{
		// The four lists are created empty here and filled from the record stores in startApp.
		listMain = new List(this.getAppProperty("MIDlet-Name"), Choice.IMPLICIT);
		canvasListMain.setCommandListener(this);
		listHist = new List(Localization.getString("HISTORY"), Choice.IMPLICIT);
		canvasListHist.setCommandListener(this);
		listBackup = new List(this.getAppProperty("MIDlet-Name"), Choice.IMPLICIT);
		listImg = new List(this.getAppProperty("MIDlet-Name"), Choice.IMPLICIT);
		//prepare lists
		prepareList(listMain);
		prepareList(listHist);
		prepareList(listBackup);
		prepareList(listImg);
	}

	//>>>>>>>>>>
	/**
	 * Fill list with 100 items, set their font and delete them
	 * @param list List to prepare
	 */
	private void prepareList(List list) {
		// Each of the 100 temporary entries gets listFont, and then deleteAll empties the list
		// again, so it leaves this method with no items.
		for(int i = 0; i < 100; i++) list.append("0", null);
		for(int i = 0; i < 100; i++) list.setFont(i, listFont);
		list.deleteAll();
	}

	//>>>>>>>>>>
	/**
	 * Start application
	 */
	public void startApp()
	{
		display = Display.getDisplay (this);
		// Saved entries are loaded only when the image store has records, because every entry
		// refers to a thumbnail by id; with no stored images both lists start empty.
		if (imgStore.getRecordCount() > 0)
		{
			listImg = imgStore.loadList(listImg, listFont);
			if(mainStore.getRecordCount() > 0)
			{
				listMain = mainStore.loadList(listMain, listFont);
				canvasListMain.loadItems(listMain, listImg);
			}
			if(histStore.getRecordCount() > 0)
			{
				listHist = histStore.loadList(listHist, listFont);
				canvasListHist.loadItems(listHist, listImg);
			}
		}
		// Undo is not offered at start, since nothing has changed yet in this run.
		addCommands(listMain, false);
		display.setCurrent(canvasListMain);
	}

	//>>>>>>>>>>
	/**
	 * Add commands for main list or history
	 */
	public void addCommands(List list, boolean undoItem)
	{
		// Each command that depends on state is removed first and added back only when its
		// condition holds, so repeated calls neither duplicate commands nor leave stale ones.
		if (list == listMain)
		{//mainlist
			//main list commands
			canvasListMain.addCommand(cameraCommand);
			canvasListMain.addCommand(loadCommand);
			canvasListMain.addCommand(saveCommand);
			canvasListMain.removeCommand(undoCommand);
			if(undoItem){
			canvasListMain.addCommand(undoCommand);}
			canvasListMain.removeCommand(historyCommand);
			// History is offered only when listHist has entries.
			if(listHist.size() > 0){
			canvasListMain.addCommand(historyCommand);}
			canvasListMain.removeCommand(increaseByFactorCommand);
			canvasListMain.removeCommand(increaseCommand);
			canvasListMain.removeCommand(resetCommand);
			canvasListMain.removeCommand(deleteCommand);
			canvasListMain.removeCommand(deleteAllCommand);
			//commands for existing items
			if(list.size() > 0)
			{
				// Per-item commands act on the selected entry, so they need at least one entry in
				// the list.
				canvasListMain.addCommand(increaseByFactorCommand);
				canvasListMain.addCommand(increaseCommand);
				canvasListMain.addCommand(resetCommand);
				canvasListMain.addCommand(deleteCommand);
			}
			// Delete all stays available while either list has entries, the same test that
			// removeAll checks before asking.
			if (list.size() > 0 || listHist.size() > 0)
			{
				canvasListMain.addCommand(deleteAllCommand);
			}
			canvasListMain.addCommand(aboutCommand);
			canvasListMain.addCommand(exitCommand);
		}
		else
		{//history list
			// Any list other than listMain is treated as the history. Back is always present,
			// while Clear and Save appear only when there are entries.
			canvasListHist.removeCommand(clearCommand);
			canvasListHist.removeCommand(saveCommand);
			canvasListHist.addCommand(backCommand);
			if(list.size() > 0) {
				canvasListHist.addCommand(clearCommand);
				canvasListHist.addCommand(saveCommand);
			}
		}
	}
	//>>>>>>>>>>
	public void pauseApp() {}
	//>>>>>>>>>>
	public void destroyApp(boolean unconditional)
	{
		// Saves the lists, without the image store, whenever the MIDlet is destroyed.
		saveLists();
	}
	//>>>>>>>>>>
	/**
	 * Handle commands
	 */
	public void commandAction(Command cmd, Displayable d) {
		//--- Exit ---
		if (cmd == exitCommand) {
			// destroyApp saves the lists before notifyDestroyed ends the MIDlet.
			destroyApp(true);
			notifyDestroyed();
		}
		//--- Increase ---
		else if (cmd == increaseCommand) {
			increaseCount(1);
		}
		//--- Camera ---
		else if (cmd == cameraCommand) {
			// false reopens the current camera; switchCamCommand passes true so the other camera
			// is used.
			showCamera(false);			
		}
		//--- Switch camera ---
		else if (cmd == switchCamCommand) {
			showCamera(true);				
		}
		//--- About screen ---
		else if (cmd == aboutCommand) {
			showAbout();
		}
		//--- Load image ---
		else if (cmd == loadCommand) {
			loadImage();
		}
		//--- Save canvas ---
		else if (cmd == saveCommand) {
			SaveScreenAsImage();
		}
		//--- Back ---
		else if (cmd == backCommand || cmd == FileBrowser.cancelCommand) {
			// Back from history or the camera and Cancel in the file browser all lead to the main
			// list, and showMain also closes any camera player.
			showMain();
		}
		//--- Back to root ---
		else if (cmd == FileBrowser.backCommand) {
			// RootScanTask runs on its own thread, setting FileBrowser.currentPath to "/" and
			// listing it through the current loader.
			new Thread(new RootScanTask(this)).start();
		}
		//--- Capture ---
		else if (cmd == cmd_capture) {
			//hide skipped commands and remove back command
			canvas.removeCommand(cmd_capture);
			// Capture, switch and Back are taken off the camera canvas so they cannot be pressed
			// while SnapshotThread is working.
			canvas.removeCommand(switchCamCommand);		
			canvas.removeCommand(backCommand);
			//Create and start the capture task
			captureTask = new SnapshotThread(this);
			captureTask.start();
		}
		//--- Delete item ---
		else if (cmd == deleteCommand) {
			deleteItem();
		}
		//--- Remove all ---
		else if (cmd == deleteAllCommand) {
			removeAll();
		}
		//--- Reset count to zero ---
		else if (cmd == resetCommand) {
			resetItem();
		}
		//--- Clear history ---
		else if (cmd == clearCommand){
			if(listHist.size() > 0){
			// ClearHistoryListener compares the pressed label with the localized YES text to
			// decide whether to empty the history.
			Alert alert = new Alert(null, Localization.getString("ALERT_STRING"), null, AlertType.CONFIRMATION);
			alert.setTimeout(Alert.FOREVER);
			alert.addCommand(new Command(Localization.getString("YES"), Command.OK, 1));
			alert.addCommand(new Command(Localization.getString("NO"), Command.CANCEL, 1));
			alert.setCommandListener(new ClearHistoryListener(this));
			display.setCurrent(alert);
			// Clearing ends the increment state, so a later undo removes no history entry.
			setCountIncrement(false);
			}
		}
		//--- Restore deleted item ---
		else if (cmd == undoCommand) {
			undoLastAction();
		}
		//--- Open selected file or folder ---
		else if (cmd == FileBrowser.selectCommand) {
			// The file browser screen is a List, so the selected entry's text is the name passed
			// to PathOpener.
			final String file = ((List)d).getString(((List)d).getSelectedIndex());
			new Thread(new PathOpener(this, file)).start();
		}
		//--- Save to file and return ---
		else if (cmd == FileBrowser.saveCommand) {
			// SaveImageTask writes the stored image on its own thread.
			new Thread(new SaveImageTask(this)).start();
		}
		//--- Switch to history list ---
		else if (cmd == historyCommand) {
			showHistory();
		}
		//--- Increase by factor ---
		else if (cmd == increaseByFactorCommand) {
			increaseByFactor();
		}
	}//commandAction

	//>>>>>>>>>>
	/**
	 * Compress canvas and pass it to writer thread
	 */
	public void SaveScreenAsImage() {
		// The current screen decides which canvas is snapshotted and which file name prefix is
		// used. Any other screen starts no snapshot, but the folder browser still opens.
		savedScreen = display.getCurrent();
		if (savedScreen == canvasListMain) {
			new Thread(new MainSnapshotTask(this)).start();
			fileName = "CountXMain_";
		}
		if (savedScreen == canvasListHist) {
			new Thread(new HistSnapshotTask(this)).start();
			fileName = "CountXHistory_";
		}
		// The user then picks a folder, and FileBrowser.saveCommand starts SaveImageTask in
		// commandAction.
		loadDir();
	}

	//>>>>>>>>>>
	/**
	 * Save compressed canvas as png image
	 * @param array PNG as bytearray
	 * @param filename Filename as string
	 */
	public void WriteImageToFile(byte[] array, String filename) {
		// The bytes and name go to FileWriterTask, which runs on a new thread, so this call
		// returns at once.
		new Thread(new FileWriterTask(this, filename, array)).start();
	}

	//>>>>>>>>>>
	/**
	 * Increase counter by DIY multiplicator
	 */
	public void increaseByFactor()
	{
		// A numeric form asks for the amount; CountInputListener gets the OK or Cancel command
		// together with the text field.
		Form f = new Form(Localization.getString("INC_FAC"));
		// Accepts up to 10 digits.
		TextField tf = new TextField("", "", 10, TextField.NUMERIC);
		Command cancelCmd = new Command(Localization.getString("CANCEL"), Command.CANCEL, 0);
		Command okCmd = new Command("OK", Command.OK, 0);
		f.append(tf);
		f.addCommand(cancelCmd);
		f.addCommand(okCmd);
		f.setCommandListener(new CountInputListener(this, tf));
		display.setCurrent(f);
	}//CountX.increaseByFactor

	//>>>>>>>>>>
	/**
	 * Count cameras
	 * @return number of cameras
	 */
	private static int countCameras() {
		String locator; 
		Player testPlayer;
		for(int cameraCnt = 0;;cameraCnt++) {
			try {
				locator = new StringBuffer("capture://devcam").append(Integer.toString(cameraCnt)).toString();
				testPlayer = Manager.createPlayer(locator);
				testPlayer.close(); 
			} catch (MediaException me) {
				return cameraCnt;
			} catch (Exception e) {
				return 0;
			}
		}	
	}
	//>>>>>>>>>>
	/**
	 * Get image from camera
	 * @param switchCam True if switching to the other camera
	 */
	public void showCamera(boolean switchCam) {
		try {
			//show camera
			if (!switchCam) {
				if (!useFrontCamera)
					player = Manager.createPlayer("capture://video");
				else
					player = Manager.createPlayer("capture://devcam1");
			}
			//switch camera
			else {
				// The old player is closed before the other camera opens, which releases the
				// capture device. useFrontCamera flips, so the next switch goes back.
				if (player!=null) {player.close();player=null;videoControl=null;}
				if (useFrontCamera) {
					player = Manager.createPlayer("capture://video");
					useFrontCamera = false;
				}
				else {
					player = Manager.createPlayer("capture://devcam1");
					useFrontCamera = true;					
				}
			}
			//create new real time player
			player.realize();
			// The player is realized before its controls are requested. getControl returns null
			// for a control the player does not offer, so flashControl may be null.
			videoControl = (VideoControl)player.getControl("VideoControl");
			flashControl = (FlashControl)player.getControl("FlashControl");
			canvas = new CameraCanvas(videoControl, flashControl, this);
			canvas.addCommand(backCommand);
			canvas.addCommand(cmd_capture);
			// The switch command is offered only when the probe finds more than one camera.
			if (countCameras()>1) {
				canvas.addCommand(switchCamCommand);
			}
			canvas.setCommandListener(this);
			display.setCurrent(canvas);
			player.start();
			// Opening the camera ends the increment state for undo.
			setCountIncrement(false);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// After the error alert is dismissed, the display returns to the main canvas.
			display.setCurrent(new Alert(Localization.getString("CAMERA"), ioe.getMessage(), null, AlertType.ERROR), canvasListMain);
		} catch (MediaException me) {
			me.printStackTrace();
			// A player that failed to realize or start is closed so the capture device is released.
			if (player!=null) {player.close();player=null;videoControl=null;}
			// The user is told, and the main list is shown.
			display.setCurrent(new Alert(Localization.getString("CAMERA"), me.getMessage(), null, AlertType.ERROR), canvasListMain);
		}
	}//CountX.showCamera
	//>>>>>>>>>>
	/**
	 * Start file browser to load new image
	 */
	public void loadImage(){
		// A browser for choosing an image to load. Its select command reaches PathOpener through
		// commandAction.
		loader = new FileBrowser(this);
		loader.start();
		setCountIncrement(false);
	}

	//>>>>>>>>>>
	/**
	 * Load directory for saving image
	 */
	public void loadDir(){
		loader = new FileBrowser(this, true);
		loader.start();
		setCountIncrement(false);
	}

	//>>>>>>>>>>
	/**
	 * Show history
	 */
	public void showHistory()
	{
		// Commands are refreshed on every visit, since Clear and Save depend on whether the
		// history has entries.
		addCommands(listHist, false);
		canvasListHist.loadItems(listHist, listImg);
		display.setCurrent(canvasListHist);
	}

	//>>>>>>>>>>
	/**
	 * Show main list
	 */
	public void showMain()
	{
		// Returning to the main list closes any camera player and drops its video control.
		if (player != null) {player.close();player = null;videoControl = null;} 
		canvasListMain.loadItems(listMain, listImg);
		display.setCurrent(canvasListMain);
	}

	//>>>>>>>>>>
	/**
	 * Show about screen
	 */
	public void showAbout()
	{
		// The alert lists the name, version, key map and touch gestures, and it stays until the
		// user dismisses it.
		Alert aboutAlert = new Alert(Localization.getString("ABOUT"));
		String str = getAppProperty("MIDlet-Name") + " " + getAppProperty("MIDlet-Version");
		str += "\n" + Localization.getString("EMAIL") + ": support@mail.example";
		str += "\n\n" + Localization.getString("KEY_MAP")+":";
		str += "\n1 - " + Localization.getString("CAMERA");
		str += "\n2 - " + Localization.getString("LOAD");
		str += "\n3 - " + Localization.getString("DELETE");
		str += "\n4 - " + Localization.getString("DELETE_ALL");
		str += "\n5 - " + Localization.getString("INCREASE") + "/ " + Localization.getString("CAPTURE");
		str += "\n6 - " + Localization.getString("UNDO");
		str += "\n7 - " + Localization.getString("FULLSCREEN_TOGGLE");
		str += "\n8 - " + getAppProperty("MIDlet-Name");
		str += "\n9 - " + Localization.getString("ABOUT");
		str += "\n0 - " + Localization.getString("RESET");
		str += "\n* - " + Localization.getString("SAVE");
		str += "\n--> " + Localization.getString("HISTORY");
		str += "\n<-- " + Localization.getString("BACK");
		str += "\n\n" + Localization.getString("TOUCH_SCR") + ":";
		str += "\n - " + Localization.getString("INC_TOUCH");
		str += "\n - " + Localization.getString("SCROLL_DOWN");
		str += "\n - " + Localization.getString("SCROLL_UP");
		str += "\n - " + Localization.getString("SCROLL_RIGHT");
		str += "\n - " + Localization.getString("SCROLL_LEFT");
		str += "\n - " + Localization.getString("FULLSCREEN_TOGGLE_TOUCH");
		str += "\n - " + Localization.getString("CAPTURE_TOUCH");
		aboutAlert.setString(str);
		aboutAlert.setType(AlertType.INFO);
		aboutAlert.setTimeout(Alert.FOREVER);
		display.setCurrent(aboutAlert);
	}//CountX.showAbout

	//>>>>>>>>>>
	/**
	 * Delete selected item from main list
	 */
	public void deleteItem()
	{
		// The backup is taken first so that undo can bring the deleted entry back.
		copyList(listMain, listBackup);
		if(listMain.size() > 0)
		{
			// The canvas's own selectedIndex, not the List selection, decides which entry is
			// deleted.
			int selScreen = canvasListMain.selectedIndex;
			listMain.delete(selScreen);
			canvasListMain.loadItems(listMain, listImg);
			// After a deletion the selection moves to the entry above: deleting index 3 selects 2,
			// while deleting index 0 keeps 0.
			if(selScreen == 0)
			{
				canvasListMain.selectedIndex = 0;
			}
			else
			{
				canvasListMain.selectedIndex = selScreen - 1;
			}
			addCommands(listMain, true);
			canvasListMain.repaint();
			display.setCurrent(canvasListMain);
		}
		setCountIncrement(false);
		// The change is written to the stores at once.
		saveLists();
	}//CountX.deleteItem

	//>>>>>>>>>>
	/*
	 * Delete both lists after confirmation
	 */
	public void removeAll()
	{
		// Asks only when something could be deleted; ClearConfirmListener handles the answer.
		if(listMain.size() > 0 || listHist.size() > 0)
		{
			Alert alert = new Alert(null, Localization.getString("ALERT_STRING"), null, AlertType.CONFIRMATION);
			alert.setTimeout(Alert.FOREVER);
			alert.addCommand(new Command(Localization.getString("YES"), Command.OK, 1));
			alert.addCommand(new Command(Localization.getString("NO"), Command.CANCEL, 1));
			alert.setCommandListener(new ClearConfirmListener(this));
			display.setCurrent(alert);
			setCountIncrement(false);
		}
	}

	//>>>>>>>>>>
	/**
	 * Set fullscreen mode
	 */
	public void toggleFullScreen()
	{
		// Both canvases are switched together, so the main and history screens stay in the same
		// mode.
		boolean fsStatus = getFullScreenStatus();
		fsStatus = !fsStatus;
		canvasListMain.setFullScreenMode(fsStatus);
		canvasListHist.setFullScreenMode(fsStatus);
		setFullScreenStatus(fsStatus);
	}

	//>>>>>>>>>>
	/**
	 * Increase counter and save to lists
	 */
	public void increaseCount(int factor){
		// The backup is taken before the count changes. The new count is the selected entry's
		// count plus factor, for example 4 + 1 = 5.
		copyList(listMain, listBackup);
		insertItem(getCount(canvasListMain.selectedIndex)+factor,canvasListMain.selectedIndex);
		canvasListMain.loadItems(listMain, listImg);
		// Vibrates for 100 ms as feedback.
		display.vibrate(100);
		canvasListMain.repaint();
		addCommands(listMain, true);
		// Marks this as an increment, so undo also drops the history entry that insertItem added.
		setCountIncrement(true);
		saveLists();
	}

	//>>>>>>>>>>
	/**
	 * Reset count to zero (no history)
	 */
	public void resetItem()
	{
		copyList(listMain, listBackup);
		if(listMain.size() > 0)
		{
			int selScreen = canvasListMain.selectedIndex;
			// A "0-id" entry with the same picture is added at the end before the old one is
			// deleted. Adding at the end shifts no earlier index, so selScreen still points at the
			// old entry. For example, "7 - dd.mm.yy hh:mm - 2" at index 1 becomes "0-2" at the
			// bottom, and no history entry is written.
			appendToList(listMain, new StringBuffer().append("0-").append(getPicId(listMain.getString(selScreen))).toString(), listMain.getImage(selScreen));
			listMain.delete(selScreen);
			addCommands(listMain, true);
			canvasListMain.loadItems(listMain, listImg);
			canvasListMain.repaint();
			display.setCurrent(canvasListMain);
		}
		setCountIncrement(false);
		saveLists();
	}//CountX.resetItem

	//>>>>>>>>>>
	/**
	 * Restore last deleted item
	 */
	public void undoLastAction()
	{
		// listMain is replaced by the backup. copyList passes null images, so only the text comes
		// back.
		listMain.deleteAll();
		copyList(listBackup, listMain);
		// Undo is withdrawn, so only one step can be undone.
		addCommands(listMain, false);
		canvasListMain.loadItems(listMain, listImg);
		canvasListMain.repaint();
		if(getCountIncrement())
		{
			// After an increment its history entry is the last one. With 5 entries, the history
			// selection moves to index 3 before index 4 is deleted.
			if(listHist.size() > 1)
			{
				canvasListHist.selectedIndex=listHist.size() - 2;
				canvasListHist.repaint();
			}
			listHist.delete(listHist.size() - 1);
		}
		setCountIncrement(false);
		display.setCurrent(canvasListMain);
		saveLists();
	}//CountX.undoLastAction

	//>>>>>>>>>>
	/**
	 * Save lists to databases without image list
	 */
	public void saveLists()
	{
		saveLists(false);
	}

	//>>>>>>>>>>
	/**
	 * Save lists to databases and optional image list
	 * @param saveImg save image list if true
	 */
	public void saveLists(boolean saveImg)
	{
		// Thumbnails are written only when saveImg is true; the overload without arguments, used
		// after list changes, skips them.
		if(saveImg)imgStore.saveList(listImg, true);
		mainStore.saveList(listMain, false);
		histStore.saveList(listHist, false);
	}

	//>>>>>>>>>>
	/**
	 * Get COUNTINC value
	 * @return COUNTINC
	 */
	public boolean getCountIncrement(){
		return countIncrement;
	}

	//>>>>>>>>>>
	/**
	 * Set 'last command' to increment or not
	 */
	public void setCountIncrement(boolean bincrement){
		countIncrement = bincrement;
	}

	//>>>>>>>>>>
	/**
	 * Get full sceen status
	 * @return FULLSCREENSTATUS
	 */
	public boolean getFullScreenStatus(){
		return fullScreenStatus;
	}

	//>>>>>>>>>>
	/**
	 * Set full screen status
	 */
	public void setFullScreenStatus(boolean bfsstatus){
		fullScreenStatus = bfsstatus;
	}

	//>>>>>>>>>>
	/**
	 * Get current count
	 * @return Current count as int
	 */
	public int getCount(int iselscreen){
		// Reads the number before the first '-' of entry iselscreen, so "12 - dd.mm.yy hh:mm - 3"
		// gives 12 and "0-3" gives 0. Text without '-' gives 0, and a prefix that is not a number
		// makes parseInt throw NumberFormatException.
		int cnt = 0;
		String scrstr = listMain.getString(iselscreen);
		int p = scrstr.indexOf('-');
		if(p >= 0){
			scrstr = scrstr.substring(0, scrstr.indexOf('-')).trim();
			cnt = Integer.parseInt(scrstr);
		}
		return cnt;
	}

	//>>>>>>>>>>
	/**
	 * Get image id from string
	 * @return Image id
	 */
	public String getPicId(String scrstr){
		// Takes the text after the last '-', so the dash-free date cannot interfere: "12 -
		// dd.mm.yy hh:mm - 3" gives "3", and text without '-' gives "".
		String pic = "";
		if(scrstr.indexOf('-') >= 0){
			pic = scrstr.substring(scrstr.lastIndexOf('-') + 1, scrstr.length()).trim();
		}
		return pic;
	}

	//>>>>>>>>>>
	/**
	 * Get count from screen string
	 * @return Number plus date
	 */
	public String getCountAndDate(String scrstr){
		// Takes the text before the last '-', so "12 - dd.mm.yy hh:mm - 3" gives "12 - dd.mm.yy
		// hh:mm" and "0-3" gives "0".
		String cntstr = "";
		if(scrstr.indexOf('-') >= 0){
			cntstr = scrstr.substring(0, scrstr.lastIndexOf('-')).trim();
		}
		return cntstr;
	}

	//>>>>>>>>>>
	/**
	 * Copy list content
	 * @param from List from ...
	 * @param to List to ...
	 */
	public void copyList(List from, List to)
	{
		// The target is emptied first and gets only the strings, each with a null image.
		to.deleteAll();
		for (int i = 0; i < from.size(); i++) {
			to.insert(i, from.getString(i), null);
		}
	}

	//>>>>>>>>>>
	/**
	 * Insert item with new count before the first item with a lower count
	 * and append it to the history
	 * @param count New count
	 * @param selScreen Index of selected screen
	 */
	public void insertItem(int count, int selScreen)
	{
		// Picture ids count from 1, so the thumbnail is at index id - 1.
		String pic=getPicId(listMain.getString(selScreen));
		Image image=listImg.getImage(Integer.parseInt(pic)-1);
		CalendarClock date = new CalendarClock();
		// Builds "dd.mm.yy hh:mm", where substring(2) drops the year's first two characters.
		String currentdate = new StringBuffer(20)
		.append(CalendarClock.padTwo(date.getDay()))
		.append('.').append(CalendarClock.padTwo(date.getMonth()))
		.append('.').append(date.getYear().substring(2))
		.append(' ').append(CalendarClock.padTwo(date.getHour()))
		.append(':').append(CalendarClock.padTwo(date.getMinute())).toString();
		// Looks from the top for the first entry with a lower count. The selected entry still
		// holds count minus factor, so with a positive factor a match is found at or above
		// selScreen. For example, with counts 5,3,2, adding 2 to index 2 gives 4, which matches at
		// i=1; index 2 is removed and the new entry is inserted at 1, giving 5,4,3.
		for(int i = 0; i < listMain.size(); i++)
		{
			if(count > getCount(i))
			{
				// i never exceeds selScreen here, so deleting selScreen first leaves position i
				// unchanged for the insert.
				listMain.delete(selScreen);
				StringBuffer buf = new StringBuffer();
				buf.append(Integer.toString(count)).append(" ").append('-')
				.append(" ").append(currentdate).append(" ").append('-')
				.append(" ").append(pic);
				listMain.insert(i, buf.toString(), image);
				listMain.setSelectedIndex(i, true);
				canvasListMain.selectedIndex= i;
				// The same text goes to the history, so each successful increment adds exactly one
				// history entry.
				appendToList(listHist, buf.toString(), image);
				break;
			}
		}//for
	}//CountX.insertItem

	//>>>>>>>>>>
	/**
	 * Create/resize image
	 * @return Resized image without alpha
	 */
	private static Image createThumbnail(Image image) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		// The width is fixed at 128 and the height keeps the aspect ratio, so 640x480 becomes
		// 128x96.
		int thumbWidth=128;
		int thumbHeight = sourceHeight * thumbWidth / sourceWidth;
		Image thumb = Image.createImage(thumbWidth, thumbHeight);
		Graphics g = thumb.getGraphics();
		for (int y = 0; y < thumbHeight; y++) {
			for (int x = 0; x < thumbWidth; x++) {
				// Each target pixel is clipped to 1x1, and the source is drawn at an offset that
				// lands source pixel (x*sourceWidth/thumbWidth, y*sourceHeight/thumbHeight) on it.
				// For x=10 with width 640 that is column 50, so dx = -40.
				g.setClip(x, y, 1, 1);
				int dx = x - (x * sourceWidth / thumbWidth);
				int dy = y - (y * sourceHeight / thumbHeight);
				g.drawImage(image, dx, dy, Graphics.LEFT | Graphics.TOP);
			}
		}
		//immutable copy of the thumbnail
		return Image.createImage(thumb);
	}//CountX.createThumbnail

	//>>>>>>>>>>
	/**
	 * Append image to mainlist
	 * @param image Newly grabbed camera image
	 */
	public void appendItem(Image image)
	{
		// The picture id is the thumbnail count plus one: with 2 thumbnails it is "3", and the
		// thumbnail added below lands at index 2, which matches the id - 1 lookup in insertItem.
		String pic=Integer.toString(listImg.size() + 1);
		// The new entry starts at count 0 with a null image, and its thumbnail is kept only in
		// listImg.
		listMain.append(new StringBuffer().append("0-").append(pic).toString(), null);
		listMain.setSelectedIndex(listMain.size() - 1, true);
		addCommands(listMain, false);
		//store a thumbnail instead of the full size image
		listImg.append(pic, createThumbnail(image) );
		canvasListMain.loadItems(listMain, listImg);
		// Scrolls so the new entry at the bottom is visible.
		canvasListMain.scrollToBottom();
		display.setCurrent(canvasListMain);
	}//CountX.appendItem

	//>>>>>>>>>>
	/**
	 * Append item to list and select it
	 * @param text Item text
	 */
	private static void appendToList(List mlist, String text, Image image)
	{
		// The added entry becomes the list's selection.
		mlist.append(text, image);
		mlist.setSelectedIndex(mlist.size() - 1, true);
	}

	/**
	 * @return Loader
	 */
	static FileBrowser getLoader(CountX cx) {
		// These static accessors give helper tasks such as RootScanTask access to private fields.
		return cx.loader;
	}
	
	/**
	 * @param mlist To list...
	 */
	static void updateCommands(CountX cx, List mlist) {
		cx.addCommands(mlist, false);
	}
	
	/**
	 * @param suffix Append to fileName
	 * @return New filename
	 */
	static String appendFileName(CountX cx, Object suffix) {
		// The suffix's string form is added to fileName and stored there, so repeated calls build
		// on each other, starting from "CountXMain_" or "CountXHistory_".
		cx.fileName = new StringBuffer().append(cx.fileName).append(suffix).toString();
		return cx.fileName;
	}
	
	/**
	 * @return Image
	 */
	static byte[] getImageBytes(CountX cx) {
		return cx.imageBytes;
	}
	
	/**
	 * @return Filename
	 */
	static String getFileName(CountX cx) {
		return cx.fileName;
	}
	
	/**
	 * @return Saved screen
	 */
	static Displayable getSavedScreen(CountX cx) {
		return cx.savedScreen;
	}
	
	/**
	 * @param image Set image
	 * @return Image
	 */
	static byte[] setImageBytes(CountX cx, byte[] image) {
		// Stores the bytes and returns them.
		return cx.imageBytes = image;
	}
	
	/**
	 * @return VideoControl
	 */
	static VideoControl getVideoControl(CountX cx) {
		return cx.videoControl;
	}
	
	/**
	 * @return Player
	 */
	static Player getPlayer(CountX cx) {
		return cx.player;
	}
	
	/**
	 * Clear player
	 */
	static Player clearPlayer(CountX cx, Player p) {
		// Clears the field whatever p is, and returns null so a caller can assign the result to
		// its own reference.
		cx.player = null;
		return null;
	}
	
	/**
	 * Clear video control
	 */
	static VideoControl clearVideoControl(CountX cx, VideoControl vc) {
		// Clears the field whatever vc is, and returns null in the same way as clearPlayer.
		cx.videoControl = null;
		return null;
	}		
}//CountX
