import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;

/** One test for each job, driven through the keys, menus and screens of CountX. */
public class JobsTest extends Phone {
    /**
     * Negative codes handed to keyPressed for the arrow keys; digit and star keys are passed as
     * their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Opens an entry of the file browser's list and waits for what it opens. */
    void open(String entry) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(entry))
                list.setSelectedIndex(i, true);
        // Fails when no entry matched, because the selection then stays on some other entry.
        assertEquals(entry, list.getString(list.getSelectedIndex()));
        onPhone(() -> app.commandAction(FileBrowser.selectCommand, list));
        // The next screen may appear only after the command has run, so this polls until the list
        // is replaced, for up to ten seconds.
        waitFor(() -> current() != list);
    }

    @Test
    public void startShowsMainListAndExitKeepsListsForNextStart() throws Exception {
        // Capturing and then counting with '5' gives a counted item. After Exit and a restart in
        // the same emulator, the main list, the history and the red thumbnail must all come back
        // from the record stores.
        assertSame(app.canvasListMain, current());
        assertEquals("CountX", app.canvasListMain.getTitle());
        choose("Camera");
        capture();
        key('5');
        String item = app.listMain.getString(0);
        choose("Exit");
        restart();
        assertSame(app.canvasListMain, current());
        assertEquals(1, app.listMain.size());
        assertEquals(item, app.listMain.getString(0));
        assertEquals(item, app.listHist.getString(0));
        assertEquals(RED, centre(app.listImg.getImage(0)));
        assertEquals(RED, centre(paint(app.canvasListMain)));
    }

    @Test
    public void savedListsStayWhenTheStoreFailsToOpen() throws Exception {
        addItem(RED);
        key('5');
        String item = app.listMain.getString(0);
        org.microemu.RecordStoreManager storage = emulator.getRecordStoreManager();
        // Every openRecordStore now throws RecordStoreFullException, and all other calls go to the
        // real manager, so the second count cannot be saved. With the real manager back, the
        // stores must still hold the state after the first count: one item and one history record.
        emulator.setRecordStoreManager((org.microemu.RecordStoreManager) Proxy.newProxyInstance(
                storage.getClass().getClassLoader(), new Class[] {org.microemu.RecordStoreManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("openRecordStore"))
                        throw new RecordStoreFullException();
                    return method.invoke(storage, args);
                }));
        key('5');
        emulator.setRecordStoreManager(storage);
        List saved = new RecordStoreManager("Hitlist2").loadList(new List("", List.IMPLICIT), Font.getDefaultFont());
        assertEquals(1, saved.size());
        assertEquals(item, saved.getString(0));
        assertEquals(1, new RecordStoreManager("HistList2").getRecordCount());
    }

    @Test
    public void cameraCaptureAddsSelectedItemWithThumbnail() throws Exception {
        // The camera's default picture is a.png, 640x480 and red. The 128-wide thumbnail keeps the
        // aspect: 480 * 128 / 640 = 96. The new item is the second one, so it gets picture id 2,
        // is selected, and the image store holds two records.
        addItem(BLUE);
        choose("Camera");
        capture();
        assertEquals("0-2", app.listMain.getString(1));
        assertEquals(1, app.canvasListMain.selectedIndex);
        assertEquals(128, app.listImg.getImage(1).getWidth());
        assertEquals(96, app.listImg.getImage(1).getHeight());
        assertEquals(RED, centre(app.listImg.getImage(1)));
        assertEquals(2, new RecordStoreManager("ImgList").getRecordCount());
    }

    @Test
    public void switchCamTakesTheOtherCameraAndNeedsTwo() throws Exception {
        File front = new File(pictures, "b.png"), away = new File(tmp.getRoot(), "b.png");
        // With b.png moved away, the camera screen must not offer Switch cam. After the file is
        // put back, switching and capturing must give the blue picture.
        assertTrue(front.renameTo(away));
        choose("Camera");
        assertFalse(offers(current(), "Switch cam"));
        choose("Back");
        assertTrue(away.renameTo(front));
        choose("Camera");
        choose("Switch cam");
        capture();
        assertEquals(BLUE, centre(app.listImg.getImage(0)));
    }

    @Test
    public void loadAddsTheChosenImageFile() throws Exception {
        picture(new File(root("c/pics"), "photo.gif"), 320, 240, BLUE);
        // '2' opens the file browser at "/". The chosen 320x240 GIF becomes the first item, "0-1",
        // with a blue thumbnail.
        key('2');
        waitFor(() -> "/".equals(current().getTitle()));
        open("c/");
        open("pics/");
        open("photo.gif");
        assertSame(app.canvasListMain, current());
        assertEquals("0-1", app.listMain.getString(0));
        assertEquals(BLUE, centre(app.listImg.getImage(0)));
    }

    @Test
    public void countOneMovesTheItemUpAndWritesHistory() throws Exception {
        addItem(RED);
        addItem(BLUE);
        key('5');
        // The count is followed by the date as dd.mm.yy hh:mm and then the picture id. The counted
        // item moves above the uncounted "0-1", the selection follows it to the top, and the same
        // text is logged to the history.
        assertTrue(app.listMain.getString(0).matches("1 - \\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d - 2"));
        assertEquals("0-1", app.listMain.getString(1));
        assertEquals(0, app.canvasListMain.selectedIndex);
        assertEquals(1, app.listHist.size());
        assertEquals(app.listMain.getString(0), app.listHist.getString(0));
    }

    @Test
    public void typedNumberIsAddedToTheCount() throws Exception {
        addItem(RED);
        choose("CountX");
        // The "CountX" command opens the "Increase by" form. Cancel must leave the count at 0, and
        // so must OK on an empty field opened with '8'. Only the typed 7 changes the count.
        assertEquals("Increase by", current().getTitle());
        ((TextField) ((Form) current()).get(0)).setString("7");
        choose("Cancel");
        assertSame(app.canvasListMain, current());
        assertEquals("0-1", app.listMain.getString(0));
        key('8');
        choose("OK");
        assertSame(app.canvasListMain, current());
        assertEquals("0-1", app.listMain.getString(0));
        key('8');
        ((TextField) ((Form) current()).get(0)).setString("7");
        choose("OK");
        assertTrue(app.listMain.getString(0).startsWith("7 - "));
    }

    @Test
    public void undoRestoresTheListAndRemovesOnlyTheLastCountsHistory() throws Exception {
        addItem(RED);
        key('5');
        String once = app.listMain.getString(0);
        key('5');
        assertEquals(2, app.listHist.size());
        // The first undo restores the list from before the second count and takes out that count's
        // history entry. The second undo takes out nothing more.
        key('6');
        assertEquals(once, app.listMain.getString(0));
        assertEquals(1, app.listHist.size());
        key('6');
        assertEquals(1, app.listHist.size());
    }

    @Test
    public void resetZeroesTheSelectedItemOnly() throws Exception {
        addItem(RED);
        addItem(RED);
        addItem(RED);
        key('5');
        // Painting first lays the items out before the arrow keys move the selection. '0' must
        // leave the counted top item, the entry "0-2" and the single history entry as they were.
        paint(app.canvasListMain);
        key(DOWN);
        key(DOWN);
        key('0');
        assertTrue(app.listMain.getString(0).startsWith("1 - "));
        assertEquals("0-2", app.listMain.getString(2));
        assertEquals(1, app.listHist.size());
    }

    @Test
    public void deleteRemovesTheSelectedItemAndOffersUndo() throws Exception {
        addItem(RED);
        addItem(BLUE);
        // '3' removes the selected item, which is the one added last, so "0-1" stays and the
        // canvas then offers Undo.
        key('3');
        assertEquals(1, app.listMain.size());
        assertEquals("0-1", app.listMain.getString(0));
        assertTrue(offers(current(), "Undo"));
    }

    @Test
    public void deleteAllAsksAndYesEmptiesEverything() throws Exception {
        addItem(RED);
        addItem(BLUE);
        key('5');
        key(DOWN);
        key('4');
        // No must leave both lists as they were. Yes empties the main list, the history and the
        // images. The tap and the new item then check that selection and counting start again from
        // an empty list.
        choose("No");
        assertSame(app.canvasListMain, current());
        assertEquals(2, app.listMain.size());
        assertEquals(1, app.listHist.size());
        key('4');
        choose("Yes");
        assertSame(app.canvasListMain, current());
        assertEquals(0, app.listMain.size() + app.listHist.size() + app.listImg.size());
        touch(app.canvasListMain, 50, 50, 50, 50);
        addItem(BLUE);
        assertEquals(0, app.canvasListMain.selectedIndex);
        key('5');
        assertTrue(app.listMain.getString(0).startsWith("1 - "));
    }

    @Test
    public void historyShowsGoesBackAndClears() throws Exception {
        addItem(RED);
        key('5');
        choose("History");
        assertSame(app.canvasListHist, current());
        // LEFT and RIGHT switch between the two lists. The drags do the same: from x 20 to 160
        // goes back to the main list, and from 160 to 20 goes to the history. Clear asks first and
        // stays on the history either way.
        key(LEFT);
        assertSame(app.canvasListMain, current());
        key(RIGHT);
        assertSame(app.canvasListHist, current());
        touch(app.canvasListHist, 20, 50, 160, 55);
        assertSame(app.canvasListMain, current());
        touch(app.canvasListMain, 160, 50, 20, 55);
        assertSame(app.canvasListHist, current());
        choose("Clear");
        choose("No");
        assertSame(app.canvasListHist, current());
        assertEquals(1, app.listHist.size());
        choose("Clear");
        choose("Yes");
        assertSame(app.canvasListHist, current());
        assertEquals(0, app.listHist.size());
        choose("Back");
        assertSame(app.canvasListMain, current());
    }

    @Test
    public void saveWritesAPngOfTheListAndReturns() throws Exception {
        File folder = root("c");
        addItem(RED);
        // Adds a second item with a 48x64 picture, so the saved PNG has one row taller than the
        // first.
        onPhone(() -> app.appendItem(Image.createImage(48, 64)));
        paint(app.canvasListMain);
        // '*' opens the browser for saving. The wait on getImageBytes lets the list picture be
        // ready before Save is offered for use.
        key('*');
        waitFor(() -> "/".equals(current().getTitle()));
        open("c/");
        waitFor(() -> CountX.getImageBytes(app) != null);
        choose("Save");
        waitFor(() -> current() instanceof Alert);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The file name is CountXMain_ followed by fourteen digits. The alert names the file's
        // URL.
        assertTrue(saved[0].getName().matches("CountXMain_\\d{14}\\.png"));
        assertEquals("Saved: file://localhost/c/" + saved[0].getName(), ((Alert) current()).getString());
        // Waits until the file holds every encoded byte, so ImageIO never reads a file that is
        // only partly written.
        waitFor(() -> saved[0].length() == CountX.getImageBytes(app).length);
        BufferedImage png = ImageIO.read(saved[0]);
        assertEquals(app.canvasListMain.getWidth(), png.getWidth());
        assertEquals(110 + 184, png.getHeight()); // the 48x64 picture's row: 170 + 14 high
        // A point inside the first item's red picture.
        assertEquals(RED, png.getRGB(60, 50) & 0xffffff);
        choose("OK");
        assertSame(app.canvasListMain, current());
    }

    @Test
    public void aboutShowsNameVersionEmailAndKeys() throws Exception {
        // '9' shows the about text: name, version, e-mail and the key list.
        key('9');
        String text = ((Alert) current()).getString();
        assertTrue(text.startsWith("CountX 1.0\nE-mail: "));
        assertTrue(text.contains("\n5 - Increase/ Capture\n"));
    }

    static boolean fullScreen(Displayable canvas) throws Exception {
        // Reads the emulator's private fullScreenMode field of Displayable through reflection.
        Field mode = Displayable.class.getDeclaredField("fullScreenMode");
        mode.setAccessible(true);
        return mode.getBoolean(canvas);
    }

    @Test
    public void fullScreenTogglesBothLists() throws Exception {
        addItem(RED);
        // '7' switches both canvases to full screen. A tap in the top right corner switches both
        // back.
        key('7');
        assertTrue(fullScreen(app.canvasListMain) && fullScreen(app.canvasListHist));
        int width = app.canvasListMain.getWidth();
        touch(app.canvasListMain, width - 2, 2, width - 2, 2);
        assertFalse(fullScreen(app.canvasListMain) || fullScreen(app.canvasListHist));
    }

    @Test
    public void selectionFollowsKeysTapsAndDragsAndTheListScrolls() throws Exception {
        // Four items, of which only the second (picture id 2) is blue.
        for (int i = 0; i < 4; i++)
            addItem(i == 1 ? BLUE : RED);
        ScrollableListCanvas list = app.canvasListMain;
        Field scroll = ScrollableListCanvas.class.getDeclaredField("scrollY");
        scroll.setAccessible(true);
        // A paint before each UP lays out the list, so the three UPs carry the selection to the
        // top.
        for (int i = 0; i < 3; i++) {
            paint(list);
            key(UP);
        }
        assertEquals(0, list.selectedIndex);
        assertEquals(RED, centre(paint(list)));
        // The upward drag must move the selection to index 2 and scroll the list. The two UPs then
        // bring both the selection and scrollY back to 0.
        touch(list, 50, 150, 50, 20);
        assertEquals(2, list.selectedIndex);
        assertTrue(scroll.getInt(list) > 0);
        key(UP);
        key(UP);
        assertEquals(0, list.selectedIndex);
        assertEquals(0, scroll.getInt(list));
        // After this tap, the item with picture 2 must be counted and stand first, with the
        // selection on it.
        touch(list, 50, 160, 50, 160);
        assertEquals(0, list.selectedIndex);
        assertTrue(app.listMain.getString(0).endsWith(" - 2"));
    }
}
