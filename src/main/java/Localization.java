/*
 * Holds CountX's English texts in a table from key to text, filled once when the class loads from
 * a flat array of alternating keys and texts; getString only looks a key up.
 */
import java.util.Hashtable;

//>>>>>>>>>>
/**
 * Texts shown by CountX (English)
 */
public final class Localization
{
	private static final Hashtable texts = new Hashtable();

	static {
		String[] pairs = {
			"YES", "Yes", "NO", "No", "OK", "OK", "CANCEL", "Cancel", "SELECT", "Select",
			"BACK", "Back", "EXIT", "Exit", "HISTORY", "History", "SAVE", "Save",
			"ABOUT", "About", "UNDO", "Undo", "RESET", "Reset", "LOAD", "Load",
			"INCREASE", "Increase", "DELETE", "Delete", "DELETE_ALL", "Delete all",
			"CAPTURE", "Capture", "CAMERA", "Camera", "SWITCH_CAM", "Switch cam", "CLEAR", "Clear",
			"ALERT_STRING", "Are you sure?", "INC_FAC", "Increase by", "EMAIL", "E-mail",
			"KEY_MAP", "Keys", "TOUCH_SCR", "Touch screen",
			"INC_TOUCH", "Tap the selected item: increase",
			"SCROLL_UP", "Swipe down: scroll up", "SCROLL_DOWN", "Swipe up: scroll down",
			"SCROLL_LEFT", "Swipe right: back", "SCROLL_RIGHT", "Swipe left: history",
			"FULLSCREEN_TOGGLE", "Full screen on/off",
			"FULLSCREEN_TOGGLE_TOUCH", "Tap the top right corner: full screen on/off",
			"CAPTURE_TOUCH", "Tap the camera screen: capture"
		};
		// Steps by two, so each even index is a key and the next is its text; an odd length would
		// make pairs[i + 1] throw while the class loads.
		for (int i = 0; i < pairs.length; i += 2) {
			texts.put(pairs[i], pairs[i + 1]);
		}
	}

	//>>>>>>>>>>
	/**
	 * Get text for key
	 * @param key Text key
	 * @return Text shown for the key
	 */
	public static String getString(String key) {
		// A key that is not in the table gives null.
		return (String) texts.get(key);
	}
}//Localization
