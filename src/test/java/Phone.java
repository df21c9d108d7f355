import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs CountX in MicroEmulator without a window (memory RMS, FileConnection rooted in a
 * temporary user.home, the camera stand-in on two temporary pictures) and drives it as a user.
 */
public abstract class Phone {
    static final int RED = 0xff0000, BLUE = 0x0000ff;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Common emulator;
    CountX app;
    File home, pictures;

    @Before
    public void startPhone() throws Exception {
        home = tmp.newFolder("home");
        // user.home is set before the emulator starts, so the phone's file system lies under the
        // temporary folder.
        System.setProperty("user.home", home.getPath());
        pictures = tmp.newFolder("camera");
        picture(new File(pictures, "a.png"), 640, 480, RED);
        picture(new File(pictures, "b.png"), 320, 240, BLUE);
        // The camera pictures: a.png (red) is offered first and b.png (blue) second.
        System.setProperty("camera.pictures", pictures.getPath());
        File jad = tmp.newFile("countx.jad");
        Files.write(jad.toPath(), "MIDlet-Name: CountX\nMIDlet-Version: 1.0\nMIDlet-Vendor: CountX\n".getBytes());
        // Headless keeps its emulator in a private field; taking it from there avoids opening a
        // window.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        emulator = (Common) field.get(new Headless());
        // The system class loader lets the tests see the same CountX class as the emulator;
        // otherwise the cast in restart would fail.
        emulator.initParams(new Vector(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "CountX", "--propertiesjad", jad.getPath())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        restart();
        // currentPath is static, so it is reset to keep one test's folder from carrying into the
        // next.
        FileBrowser.currentPath = "/";
    }

    /** Starts CountX (again), with the record stores of the last run. */
    void restart() {
        emulator.initMIDlet(true);
        app = (CountX) MIDletBridge.getCurrentMIDlet();
        // Draining the event queue makes sure startApp has set its first screen.
        current();
    }

    static void picture(File file, int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", file);
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs an action on the phone's event thread, as the phone runs a key or a command. */
    void onPhone(Action action) {
        CountDownLatch done = new CountDownLatch(1);
        // The array carries a failure out of the lambda so it can be rethrown on the test thread.
        Throwable[] failure = new Throwable[1];
        app.display.callSerially(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
            done.countDown();
        });
        try {
            // Fails when the event thread has not run the action within 10 seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
    }

    /** The screen shown once the events queued so far have run. */
    Displayable current() {
        // callSerially runs actions in order, so an empty one waits for every event queued before
        // it.
        onPhone(() -> { });
        return app.display.getCurrent();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void waitFor(Condition condition) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 seconds, and then asserts once more.
        for (int i = 0; i < 200 && !condition.holds(); i++)
            Thread.sleep(50);
        assertTrue(condition.holds());
    }

    /** The command with this label that a screen offers, or null. */
    static Command command(Displayable d, String label) throws Exception {
        // Displayable has no public way to list its commands, so MicroEmulator's private method is
        // used.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Command c : (Vector<Command>) m.invoke(d))
            if (c.getLabel().equals(label))
                return c;
        return null;
    }

    static boolean offers(Displayable d, String label) throws Exception {
        return command(d, label) != null;
    }

    /** Chooses a command of the current screen, as from its menu. */
    void choose(String label) throws Exception {
        Displayable d = current();
        Command c = command(d, label);
        assertNotNull(label + " not offered", c);
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        // The listener is called as the menu would call it, on the event thread.
        onPhone(() -> ((CommandListener) m.invoke(d)).commandAction(c, d));
    }

    /** A folder of the phone's file system (under user.home), made if missing. */
    File root(String path) {
        File dir = new File(home, ".microemulator/filesystem/" + path);
        dir.mkdirs();
        return dir;
    }

    void key(int keyCode) {
        // Throws ClassCastException unless a list canvas is on screen.
        ScrollableListCanvas canvas = (ScrollableListCanvas) current();
        onPhone(() -> canvas.keyPressed(keyCode));
    }

    /** A tap, or a drag where the two points differ. */
    void touch(ScrollableListCanvas canvas, int x1, int y1, int x2, int y2) {
        onPhone(() -> {
            canvas.pointerPressed(x1, y1);
            // pointerDragged is sent only when the end point differs; a tap is just press and
            // release.
            if (x1 != x2 || y1 != y2)
                canvas.pointerDragged(x2, y2);
            canvas.pointerReleased(x2, y2);
        });
    }

    /** Paints the list as the screen would, which lays out its items. */
    Image paint(ScrollableListCanvas canvas) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        onPhone(() -> canvas.paint(screen.getGraphics()));
        return screen;
    }

    /** Captures on the camera screen; waits until the item is added and the pictures saved. */
    void capture() throws Exception {
        choose("Capture");
        Field task = CountX.class.getDeclaredField("captureTask");
        task.setAccessible(true);
        ((Thread) task.get(app)).join(10000);
        assertSame(app.canvasListMain, current());
    }

    /** Adds an item with a picture of one colour, as a loaded image does. */
    void addItem(int rgb) {
        Image image = Image.createImage(64, 48);
        Graphics g = image.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, 64, 48);
        onPhone(() -> app.appendItem(image));
    }

    static int centre(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        // The mask drops alpha, so colours compare as RGB only.
        return rgb[0] & 0xffffff;
    }
}
