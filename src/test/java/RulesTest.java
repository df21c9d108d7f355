/*
 * Checks the rules the jobs rest on, mostly by calling CountX's methods directly on the emulated
 * phone: where insertItem puts items and when it logs, how an entry splits at its dashes, the
 * thumbnail size, what RecordStoreManager keeps, the validity of ImageEncoder's PNG, and which
 * entries the file browser shows. Some private members are reached through reflection.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends Phone {

    @Test
    public void insertItemKeepsCountsDescendingAndLogsEachCount() {
        addItem(RED);
        addItem(RED);
        addItem(RED);
        onPhone(() -> {
            // Items 1 to 3 end in the order 1 3 2, with one history entry per call. A fourth call
            // with the same arguments must add no entry.
            app.insertItem(5, 0);
            app.insertItem(2, 2);
            app.insertItem(2, 2);
        });
        assertEquals("1 3 2", app.getPicId(app.listMain.getString(0)) + " "
                + app.getPicId(app.listMain.getString(1)) + " " + app.getPicId(app.listMain.getString(2)));
        assertEquals(3, app.listHist.size());
        assertEquals(app.listMain.getString(2), app.listHist.getString(2));
        onPhone(() -> app.insertItem(2, 2));
        assertEquals(3, app.listHist.size());
    }

    @Test
    public void entriesSplitIntoCountDateAndPictureAtTheDashes() {
        // A counted entry reads "count - date - picture id", and an uncounted one reads "0-id".
        // Text with no dash has count 0, and both the id and the count-and-date part are empty.
        String counted = "12 - 01.02.26 10:05 - 7";
        app.listMain.append(counted, null);
        app.listMain.append("0-3", null);
        app.listMain.append("9", null);
        assertEquals(12, app.getCount(0));
        assertEquals(0, app.getCount(1));
        assertEquals(0, app.getCount(2));
        assertEquals("7", app.getPicId(counted));
        assertEquals("3", app.getPicId("0-3"));
        assertEquals("", app.getPicId("9"));
        assertEquals("12 - 01.02.26 10:05", app.getCountAndDate(counted));
        assertEquals("0", app.getCountAndDate("0-3"));
        assertEquals("", app.getCountAndDate("9"));
    }

    @Test
    public void thumbnailIs128WideKeepsTheAspectAndThePixels() throws Exception {
        Image source = Image.createImage(300, 600);
        Graphics g = source.getGraphics();
        g.setColor(BLUE);
        // Only the right half, from column 150, is blue. The thumbnail is 128 wide and 600 * 128 /
        // 300 = 256 high. Source column 150 lands on thumbnail column 150 * 128 / 300 = 64, so the
        // samples at columns 60 and 70 fall on either side of it: white, then blue.
        g.fillRect(150, 0, 150, 600);
        Method create = CountX.class.getDeclaredMethod("createThumbnail", Image.class);
        create.setAccessible(true);
        Image thumb = (Image) create.invoke(null, source);
        assertEquals(128, thumb.getWidth());
        assertEquals(256, thumb.getHeight());
        int[] rgb = new int[11];
        thumb.getRGB(rgb, 0, 11, 60, 200, 11, 1);
        assertEquals(0xffffff, rgb[0] & 0xffffff);
        assertEquals(BLUE, rgb[10] & 0xffffff);
    }

    @Test
    public void recordStoreKeepsTextsAndOnlyOnRequestPictures() {
        addItem(BLUE);
        onPhone(() -> app.appendItem(Image.createImage(160, 90)));
        List list = new List("", Choice.IMPLICIT);
        list.append("0-1", app.listImg.getImage(0));
        // An entry whose date holds surrogate pairs, so the test checks that it and the entry
        // after it are stored and read back whole.
        list.append("2 - \uD83D\uDE00\uD83D\uDE00 - 2", app.listImg.getImage(1));
        list.append("3 - 01.02.26 10:05 - 1", app.listImg.getImage(0));
        RecordStoreManager store = new RecordStoreManager("Test");
        Font font = Font.getDefaultFont();
        store.saveList(list, true);
        List loaded = store.loadList(new List("", Choice.IMPLICIT), font);
        assertEquals(3, loaded.size());
        // The 160x90 picture comes back 128 wide and 90 * 128 / 160 = 72 high.
        assertEquals(72, loaded.getImage(1).getHeight());
        assertEquals("3 - 01.02.26 10:05 - 1", loaded.getString(2));
        assertEquals(BLUE, centre(loaded.getImage(2)));
        // Saved with false, only the texts are kept and every image reads back as null.
        store.saveList(list, false);
        loaded = store.loadList(new List("", Choice.IMPLICIT), font);
        assertEquals(3, loaded.size());
        assertEquals("0-1", loaded.getString(0));
        assertNull(loaded.getImage(0));
    }

    @Test
    public void pngHoldsTheSamePixelsOverSeveralStoredBlocks() throws Exception {
        int width = 120, height = 100;
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++)
            argb[i] = (i * 7 % 256) << 24 | (i % width) << 16 | (i / width) << 8 | i % 251;
        Image image = Image.createRGBImage(argb, width, height, true);
        for (int alpha = 0; alpha < 2; alpha++) {
            byte[] png = ImageEncoder.encode(image, alpha == 1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(png, 8, png.length - 8));
            // Walks the chunks after the 8-byte signature. Each chunk takes its data length plus
            // 12 bytes: the length, the type and the CRC. Each stored CRC must match
            // java.util.zip.CRC32 over the type and the data.
            for (int at = 8, length; at < png.length; at += length + 12) {
                length = in.readInt();
                CRC32 crc = new CRC32();
                crc.update(png, at + 4, length + 4);
                in.skipBytes(length + 4);
                assertEquals(crc.getValue(), in.readInt() & 0xffffffffL);
            }
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(png));
            // Without alpha only RGB is compared, and with alpha the full ARGB value.
            int[] mask = {0xffffff, 0xffffffff};
            for (int i = 0; i < argb.length; i++)
                assertEquals(argb[i] & mask[alpha], decoded.getRGB(i % width, i / width) & mask[alpha]);
        }
    }

    /**
     * The current list's entries, sorted, so their order on screen does not matter.
     */
    String[] entries() {
        List list = (List) current();
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = list.getString(i);
        Arrays.sort(entries);
        return entries;
    }

    /**
     * Calls changeDirectory directly instead of going through the list's command, and then waits
     * until the title changes. The entry must therefore lead to another folder.
     */
    void open(String entry) throws Exception {
        String title = current().getTitle();
        FileBrowser browser = CountX.getLoader(app);
        browser.changeDirectory(entry);
        waitFor(() -> !title.equals(current().getTitle()));
    }

    @Test
    public void fileBrowserGoesDownUpAndBackToRootsAndShowsOnlyItsFiles() throws Exception {
        File pics = root("c/pics");
        new File(pics, "deep").mkdirs();
        for (String name : new String[] {"a.jpg", "b.GIF", "c.png", "d.txt"})
            new File(pics, name).createNewFile();
        key('2');
        waitFor(() -> "/".equals(current().getTitle()));
        open("c/");
        open("pics/");
        // When loading, "/" goes up one level. Only jpg and gif files show, matched in any case,
        // along with folders; c.png and d.txt do not show.
        assertArrayEquals(new String[] {"/", "a.jpg", "b.GIF", "deep/"}, entries());
        open("deep/");
        assertEquals("c/pics/deep/", current().getTitle());
        open("/");
        assertEquals("c/pics/", current().getTitle());
        open("deep/");
        // Back jumps straight to the root, whatever the depth, and Cancel returns to the main
        // list.
        choose("Back");
        waitFor(() -> "/".equals(current().getTitle()));
        choose("Cancel");
        assertSame(app.canvasListMain, current());
        addItem(RED);
        key('*');
        waitFor(() -> "/".equals(current().getTitle()));
        open("c/");
        open("pics/");
        // When saving, only "/" and the folders show, and the Save command is offered.
        assertArrayEquals(new String[] {"/", "deep/"}, entries());
        assertTrue(offers(current(), "Save"));
    }

    @Test
    public void padTwoPadsOneDigit() {
        assertEquals("07", CalendarClock.padTwo("7"));
        assertEquals("12", CalendarClock.padTwo("12"));
    }
}
