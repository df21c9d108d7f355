/*
 * Shows the camera's live video on this canvas inside a green frame, and turns a tap, the fire key
 * or key 5 into the app's capture command. The constructor binds the video control to the canvas
 * before it places and sizes the video, and insets it by 2 pixels per side so the border that
 * paint draws stays visible.
 */
import javax.microedition.amms.control.camera.FlashControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * Camera image feed (canvas).
 *
 */

public final class CameraCanvas extends Canvas {

	private CountX app;
	private boolean pointerHandled = false;

	public CameraCanvas(VideoControl vc, FlashControl fc, CountX app) {
		// Init the video control on this canvas
		final int width = getWidth();
		final int height = getHeight();

		this.app = app;

		vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);

		if (fc != null) {
			try {
				fc.setMode(2);
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			}
		}

		try {
			// full screen:
			vc.setDisplayLocation(2, 2);
			// On a 240x320 canvas, the video becomes 236x316 at (2,2).
			vc.setDisplaySize(width - 4, height - 4);
		} catch (MediaException me) {
			me.printStackTrace();
		}

		vc.setVisible(true);
	}

	protected final synchronized void pointerPressed(int x, int y) {
		// The flag is never cleared, so only the first tap on this canvas captures.
		if (!pointerHandled)
			app.commandAction(app.cmd_capture, this);
		pointerHandled = true;
	}

	protected final void keyPressed(int keyCode) {
		final int gameAction = getGameAction(keyCode);

		if (gameAction == Canvas.FIRE || keyCode == '5')
			app.commandAction(app.cmd_capture, this);
	}

	public final void paint(Graphics g) {
		final int width = getWidth();
		final int height = getHeight();

		g.setColor(0x00ff00);

		g.drawRect(0, 0, width - 1, height - 1);
		g.drawRect(1, 1, width - 3, height - 3);
	}

}  // CameraCanvas

/* EOF */
