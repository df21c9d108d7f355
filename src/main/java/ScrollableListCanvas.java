import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Auto-scroll list
 *
 * Implements scrollable canvas.
 */
public final class ScrollableListCanvas extends Canvas {

	/**
	 * Gap between lines of text.
	 */
	private int lineGap = 2;

	/**
	 * Margin.
	 */
	private int margin = 2;

	/**
	 * Padding inside box.
	 */
	private int innerPadding = 2;

	/**
	 * Font to render item text in.
	 */
	private Font font = Font.getDefaultFont();

	/**
	 * Background color.
	 */
	private int backgroundColor = 0xffffff;

	/**
	 * Offset of item text.
	 */
	private int textOffsetX = 0, textOffsetY = 0;

	/**
	 * Item background color when not selected.
	 */
	private int normalItemColor = 0xffffff;

	/**
	 * Item background color when selected.
	 */
	private int selectedItemColor = 0xc0c0c0;

	/**
	 * Item border color when not selected.
	 */
	private int borderColor = 0xffffff;

	/**
	 * Item border color when selected.
	 */
	private int selectedBorderColor = 0xff0000;

	/**
	 * Item border width.
	 */
	private int borderWidth = 3;

	/**
	 * Wrapped text lines of each item [count and date].
	 */
	private String[][] wrappedLines = null;

	/**
	 * Images.
	 */
	private Image[] itemImages = null;

	/**
	 * Selected item index.
	 */
	public int selectedIndex = 0;

	/**
	 * The vertical distance between the beginning of each item in the list
	 * and the beginning of the first item in the list.
	 */
	private int[] itemY = null;

	/**
	 * The heights of each item in the list.
	 */
	private int[] itemHeight = null;

	/**
	 * The total height.
	 */
	private int contentHeight = 0;

	/**
	 * The distance between the top of the visible window and the top of the
	 * whole list.
	 */
	private int scrollY = 0;

	/**
	 * The amount of pixels to move up or down when scrolling.
	 */
	private int scrollStep = 40;

	/**
	 * Current associated CountX application.
	 */
	private CountX app;

	/**
	 * Offscreen buffer used when capturing the list as an image.
	 */
	private Image offscreenImage = null;
	private Graphics offscreenGraphics = null;

	private int pointerX = 0;
	private int pointerY = 0;
	private boolean pointerDown = false;
    private boolean dragging = false;

	/**
	 * The constructor.
	 *
	 * @param title
	 * @param app
	 */
	public ScrollableListCanvas(String title, CountX app) {
		this.setTitle(title);
		this.app = app;
	}

	/**
	 * Load the elements into the list.
	 *
	 * @param countAndDate
	 * @param images
	 */
	public final void loadItems(List countAndDate, List images) {
		// An emptied list starts again at its top.
		if (countAndDate.size() == 0) {
			selectedIndex = 0;
			scrollY = 0;
		}
		// The label of each entry in countAndDate is resolved through the app, and its picture id
		// is taken as 1-based, so id 1 reads images entry 0; a non-numeric id throws
		// NumberFormatException.
		String[] elements = new String[countAndDate.size()];
		Image[] img = new Image[countAndDate.size()];

		for (int i = 0; i < countAndDate.size(); ++i) {
			elements[i] = app.getCountAndDate(countAndDate.getString(i));
			img[i] = images.getImage(Integer.parseInt(app.getPicId(
					countAndDate.getString(i))) - 1);
		}

		this.itemImages = img;

		this.wrappedLines = new String[elements.length][];

		this.itemY = new int[this.wrappedLines.length];
		this.itemHeight = new int[this.wrappedLines.length];

		for (int i = 0; i < this.wrappedLines.length; ++i) {
			Image image = getItemImage(i);
			String text = elements[i];
			// Text width is what remains after both margins, borders and paddings, and the picture
			// plus one more padding when there is one; with width 240, no picture and the defaults
			// this is 240 - 6 - 4 - 4 = 226.
			final int wrapWidth = getWidth()
					- borderWidth * 2 - innerPadding * 2 - margin * 2
					- (image != null ? image.getWidth() + innerPadding : 0);
			int left = 0;
			int right = text.indexOf(' ');
			final Vector builder = new Vector();
			final StringBuffer line = new StringBuffer();
			String pending = "";
			// word wrap: split at spaces, start a new line when too wide
			while (left != -1) {
				String word;
				if (left != 0) {
					left += 1;
				}

				if (right != -1) {
					word = text.substring(left, right);
				} else {
					word = text.substring(left);
				}
				left = right;

				right = text.indexOf(' ', left + 1);
				if (word.length() != 0) {
					if (line.length() > 0) {
						line.append(' ');
					}
					line.append(word);
					// A line that overflows is closed at its last fitting state and the word
					// starts a new line; a single word wider than the box is still kept whole on
					// its own line.
					if (font.stringWidth(line.toString()) > wrapWidth) {
						if (pending.length() > 0) {
							builder.addElement(pending);
						}
						line.setLength(0);
						line.append(word);
					}
					pending = line.toString();
				}
			}
			// Text with no non-empty word yields no lines, so the item is drawn with zero text
			// height.
			if (pending.length() > 0) {
				builder.addElement(pending);
			}
			final String[] res = new String[builder.size()];
			builder.copyInto(res);
            wrappedLines[i] = res;
		}
	}  // loadItems()

	protected final void keyPressed(int keyCode) {
		final int gameAction = getGameAction(keyCode);

		if (wrappedLines != null && wrappedLines.length > 0) {
			if (gameAction == Canvas.UP) {
				// auto scroll:
				if (itemY[selectedIndex] < scrollY) {
					while (itemY[selectedIndex] < scrollY ) {
						scrollBy(-scrollStep);
					}
				} else if (selectedIndex > 0) {
					selectedIndex--;
					repaint();
					while (itemY[selectedIndex] < scrollY) {
						scrollBy(-scrollStep);
					}
				}
			} else if (gameAction == Canvas.DOWN) {
				// DOWN likewise scrolls until the bottom of the selected item is inside the window
				// before moving to the next item.
				if ((itemY[selectedIndex] + itemHeight[selectedIndex])
						>= (scrollY + getHeight())) {
					while ((itemY[selectedIndex] + itemHeight[selectedIndex])
							>= (scrollY + getHeight())) {
						scrollBy(scrollStep);
					}
				} else if (selectedIndex < wrappedLines.length - 1 ) {
					selectedIndex++;
					repaint();
					while (((itemY[selectedIndex] + itemHeight[selectedIndex])
							>= (scrollY + getHeight()))) {
						scrollBy(scrollStep);
					}
				} else if (itemY[selectedIndex] > scrollY + (scrollStep << 2)) {
					// to the bottom:
					scrollBy(scrollStep);
				}
			}

			// Counting and editing keys act only while the main list is shown; the history list
			// uses the same canvas class.
			if (app.display.getCurrent() == app.canvasListMain) {
				if (gameAction == Canvas.FIRE || keyCode == '5')
					app.increaseCount(1);
				else if (keyCode == '0')
					app.resetItem();
				else if (keyCode == '3' || keyCode == -8)
					app.deleteItem();
				else if (keyCode == '8')
					app.increaseByFactor();
			}

			if (keyCode == '7')
				app.toggleFullScreen();
		}

		if (keyCode == Canvas.KEY_NUM1) {
			app.showCamera(false);
		} else if (keyCode == Canvas.KEY_NUM2) {
			app.loadImage();
		} else if (keyCode == Canvas.KEY_NUM4) {
			app.removeAll();
		} else if (keyCode == Canvas.KEY_NUM6) // last action
			app.undoLastAction();
		else if (keyCode == Canvas.KEY_STAR) { // 42
			// save the current screen as an image:

			app.SaveScreenAsImage();
		} else if (keyCode == Canvas.KEY_NUM9) {
			// About menu:

			app.showAbout();
		} else if (keyCode == -4 && app.display.getCurrent() == app.canvasListMain) {
				// show history:
				app.showHistory();
			return;
		} else if (keyCode == -3 && app.display.getCurrent() == app.canvasListHist) {
			app.showMain();
			return;
		}
	}

	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		pointerDown = true;
		pointerX = x;
		pointerY = y;
	}

	protected final void pointerReleased(int x, int y) {
	    // Row height used for hit tests is taken from the selected item's picture; an item without
	    // one counts it as 0 pixels high.
	    final Image image = this.getItemImage(selectedIndex);
	    final int clickHeight = (image != null ? image.getHeight() : 0)
                 + margin * 2 + borderWidth * 2
                 + innerPadding * 2;
	    try {
	    	// A tap on an empty list hits no item.
	    	if (pointerDown && !dragging && wrappedLines != null && wrappedLines.length > 0) {
	    		pointerDown = false;
	    		// A tap in the right sixth of the width and the top third of one row toggles full
	    		// screen.
	    		if (x > (getWidth() * 5) / 6 && y < (clickHeight / 3)) // full screen
	   				app.toggleFullScreen();
	    		else if (y + scrollY > itemY[selectedIndex]
	                     && y + scrollY < itemY[selectedIndex] + clickHeight)
	    		{
	    			keyPressed(-5);
	    		} else if (y + scrollY < itemY[selectedIndex]) {
	    			// The loops stop once the tapped row becomes selected or scrolling reaches a
	    			// limit; the y > 0 and list-length checks keep them from spinning forever.
	    			while (y + scrollY < itemY[selectedIndex] && y > 0) {
	    				keyPressed(-1);
	    			}
	    			keyPressed(-5);
	    		} else if (y + scrollY > itemY[selectedIndex] + clickHeight) {
	    			while (y + scrollY > itemY[selectedIndex] + clickHeight
	                        && y + scrollY < clickHeight * wrappedLines.length) {
	    				keyPressed(-2);
	    			}
	    			if (y + scrollY < clickHeight * wrappedLines.length)
	                    keyPressed(-5);
	    		}  // if() - else

	    	}
	    } catch (NullPointerException e) {
	    	// catch exception and continue
	    }

	    if (dragging) {
	    	dragging = false;

	    	final int xDiff = pointerX - x;
	    	final int yDiff = pointerY - y;

	    	// A mostly horizontal drag switches between main and history lists; a mostly vertical
	    	// one moves the selection two screens' worth of rows.
	    	if (Math.abs(xDiff) > Math.abs(yDiff)) {
	    		if (xDiff > 0)
	    			keyPressed(-4);
	    		if (xDiff < 0)
	    			keyPressed(-3);
	    	}

	    	if (Math.abs(xDiff) < Math.abs(yDiff)) {
	    		final int scrollCountdown = 2;
	    		// Rows per screen; with a 320 pixel high canvas and 110 pixel rows this is 2,
	    		// giving 4 key steps.
	    		final int showing = this.getHeight() / clickHeight;
	    		if (yDiff < 0)
	    			for (int i = 0; i < showing * scrollCountdown; ++i)
	    				keyPressed(-1);
	    		if (yDiff > 0)
	    			for (int i = 0; i < showing * scrollCountdown; ++i)
	    				keyPressed(-2);
	    	}
	    }  // if (dragging)
	}  // pointerReleased()

	protected final void pointerDragged(int x, int y) {
		dragging = true;
	}

   /**
    * Scroll to the last item.
    */
   public final void scrollToBottom() {
	   // Item positions come from paint, so scrolling here uses the heights measured at the last
	   // paint.
	   while (selectedIndex < this.wrappedLines.length - 1)
		   keyPressed(-2);

   	   // scrollBy clamps at contentHeight - getHeight, so this loop ends once the bottom is
   	   // reached.
   	   while (scrollY + getHeight() < contentHeight)
   		   scrollBy(scrollStep);
   }  // scrollToBottom()

   /**
    * Get the current item image.
    *
    * @param index current index.
    * @return Image
    */
   private Image getItemImage(int index) {
	   if (itemImages != null && itemImages.length > index)
		   return itemImages[index];

	   return null;
   }  // getItemImage()

	protected final void paint(Graphics g) {
		// clear the background:
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());

		// move up:
		g.translate(0, -scrollY);

		int yPos = 0;
		g.setFont(font);

		if (wrappedLines != null) {
			for (int i = 0; i < wrappedLines.length; ++i) {
				// Text height is lines times font height plus a gap between lines; 3 lines of a 14
				// pixel font give 3*14 + 2*2 = 46.
				final int lines = wrappedLines[i].length;
				int tHeight = lines * font.getHeight()
	 						+ lineGap * (lines - 1);
				// itemY and itemHeight are filled here and read by key and pointer handling, so
				// those need a paint after loadItems; itemHeight holds text height only, without
				// picture, padding or border.
				this.itemY[i] = yPos;
				this.itemHeight[i] = tHeight;

				final Image image = getItemImage(i);
				if (image != null) {
					if (image.getHeight() > tHeight)
						tHeight = image.getHeight();
				}

				final int height = tHeight
								 + innerPadding * 2 + borderWidth * 2;

				// move down:
				g.translate(0, yPos);
				// draw the border:
				if (this.borderWidth > 0) {
					g.setColor((i == selectedIndex ?
								selectedBorderColor : borderColor));

					g.fillRect(margin, margin, getWidth()
							 - margin * 2, height);
				}  // if borderWidth > 0

				// background:
				g.setColor((i == selectedIndex ?
						    selectedItemColor : normalItemColor));

				g.fillRect(margin + borderWidth,
						   margin + borderWidth,
						   getWidth() - margin * 2 - borderWidth * 2,
						   height - borderWidth * 2);

				// picture:
				if (image != null) {
					g.drawImage(image,
								margin + borderWidth + innerPadding,
			                    margin + borderWidth + innerPadding,
			                    Graphics.LEFT | Graphics.TOP);
				}
				// the text color:
				g.setColor(0x000000);

				// text:
				int textOffset = margin + borderWidth + innerPadding;

				textOffset += (image != null ?
							   image.getWidth() + this.innerPadding : 0);

				for (int j = 0; j < lines; ++j) {
					g.drawString(wrappedLines[i][j],
 						 textOffsetX + textOffset,
 						 textOffsetY + margin
						 			 + borderWidth
						 			 + innerPadding
						 			 + (j * (lineGap + font.getHeight())),
						 Graphics.LEFT | Graphics.TOP);

				}  // for j

				// move up:
				g.translate(0, -yPos);

				// y-position of the next element:
				yPos += height + margin * 2;

				offscreenGraphics = g;
			}  // for i
		}

		// contentHeight is the full list height, used by scrollBy to clamp scrolling.
		contentHeight = yPos;
		// offset back to 0:
		g.translate(0, scrollY);
	}  // paint()

	/**
	 * Capture the resulting image and return an encoded png.
	 *
	 * @return byte[] png bytes.
	 */
	public final byte[] getSnapshotBytes() {
		// The buffer holds the whole list as measured by the last paint, and at least one row of
		// pixels when the list is empty.
		this.offscreenImage = Image.createImage(this.getWidth(),
					Math.max(contentHeight, 1));
		this.offscreenGraphics = this.offscreenImage.getGraphics();

		// paint moves up by scrollY; moving down first makes the capture start at the list's top.
		this.offscreenGraphics.translate(0, scrollY);
		this.paint(offscreenGraphics);

		return ImageEncoder.encode(this.offscreenImage, false);
	}  // getSnapshotBytes()

	private void scrollBy(int i) {
		scrollY += i;
		if (scrollY < 0) {
			scrollY = 0;
		} else if (scrollY + getHeight() > contentHeight) {
			// When the content is shorter than the window this gives a negative scrollY, which is
			// kept.
			scrollY = contentHeight - getHeight();
		}
		repaint();
	}

}  // ScrollableListCanvas() (class)

/* EOF */
