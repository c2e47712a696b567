package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemCanvas extends BaseCanvas implements ScreenHandler, Runnable
{
	private ItemList items;
	private LineList lines;

	/**
	 * Always 0 or negative when set by keys or dragging. It is clamped so the content top never
	 * moves below contentTop and its bottom never rises above visibleHeight.
	 */
	private int scrollOffset = 0;
	private Image background = null;
	private int width = 0;
	private int textWidth = 0;
	private int visibleHeight = 0;
	private boolean scrollable = false;
	private int thumbHeight = 0;
	private int thumbOffset = 0;
	private int scrollBarWidth = 5;
	private boolean initialFocusSet = false;
	private int contentTop = 0;
	protected ToolbarPanel toolbar = null;
	private LinkLoader linkLoader = new LinkLoader(this);
	public boolean closed = false;
	private BackgroundJob overlay = null;
	private int lastWidth = 0;
	private boolean autoFocus = false;
	private Paintable focused = null;

	/**
	 * Shared by all instances; created again when a larger canvas is painted this way.
	 */
	protected static Image buffer = null;
	protected boolean doubleBuffered = false;

	private static int pointerState = 0;
	/**
	 * Shared by every canvas.
	 */
	private static Vector handlers = new Vector();
	int pressX = 0;
	int pressY = 0;
	protected int pressedIndex = -1;

	public ItemCanvas()
	{
		super();
		init();
	}

	public ItemCanvas(boolean fullscreen) {
		super();
		init();
		setFullScreenMode(fullscreen);

	}

	private void init()
	{
		lines = new LineList();
		items = new ItemList();
		toolbar = new ToolbarPanel();
	}

	/*
	 *
	 * Add a background loading bar
	 *
	 */
	public void showOverlay(BackgroundJob o)
	{
		overlay = o;
		repaint();
	}

	/*
	 * 
	 * Disable the background loading bar
	 * 
	 */
	public void hideOverlay() {
		// Only disables the job; paint checks isEnabled.
		if(overlay != null)
			overlay.setEnabled(false);
	}

	/**
	 * The last item with the id wins; returns null when none matches.
	 */
	protected Widget findById(int id) {
		Widget e = null;
		for(int i = 0; i < items.size(); i++) {
			if(((Widget)items.elementAt(i)).getId() == id) {
				e = (Widget)items.elementAt(i);
			}
		}
		return e;
	}

	public boolean handleKeyCode(int keyCode)
	{
		// After close() every key is swallowed.
		if(closed)
			return true;

		boolean handled = false;

		// A game action wins; only keys without one go through mapKeyCode.
		int modKey = getGameAction(keyCode);

		if(modKey == 0) {
			modKey = mapKeyCode(keyCode);
		}

		// While the toolbar is open it receives every key, and the key counts as handled.
		if(toolbar != null && toolbar.isOpen()) {
			toolbar.handleAction(modKey);
			handled = true;
		} else {
			switch(modKey)
			{
				case Canvas.UP:
					/* if there is a focusable control then prefer it */
					Paintable focusable = previousFocusable();
					if(focusable != null && ((Widget)focusable).isActive()) {
						focusItem(focusable);
						break;
					}

					/* do nothing if the canvas can't scroll */
					if(!scrollable) break;

					/* scroll up */
					scrollOffset += Font.getDefaultFont().getHeight() * 2;
					// Each step is twice the default font height, for example 2 * 14 = 28 pixels.
					if(scrollOffset > 0) {
						scrollOffset = 0;
					}
					break;
				case Canvas.DOWN:
					/* if there is a focusable control then prefer it */
					focusable = nextFocusable();
					if(focusable != null && ((Widget)focusable).isActive()) {
						focusItem(focusable);
						break;
					}

					/* do nothing if the canvas can't scroll */
					if(!scrollable) break;

					/* scroll down */
					scrollOffset -= Font.getDefaultFont().getHeight() * 2;
					// Clamp at the bottom: with total 500 and visible 300, the offset never goes
					// below -200.
					if(lines.getTotalHeight() + scrollOffset < visibleHeight) {
						scrollOffset = visibleHeight - lines.getTotalHeight();
					}
					break;
				case Canvas.FIRE:
					// With nothing selected, FIRE returns before the scroll state update and
					// repaint.
					if(getSelected() == null) return false;
					if(getSelected().getAction() != null) {
						LinkLoader.load(getSelected().getAction());
					}
					break;
				case 1121:
					/* forwarded to the toolbar */
					if(toolbar != null) {
						toolbar.handleAction(modKey);
						handled = true;
					}
					break;
				case 1122:
					/* forwarded to the toolbar */
					if(toolbar != null) {
						toolbar.handleAction(modKey);
						handled = true;
					}
					break;
				case 1123:
					// Returns before the scroll state update and repaint.
					return true;
				default:
					break;
			}
		}

		updateScrollState();
		repaint();

		// Only keys forwarded to the toolbar report true; navigation keys report false.
		return handled;
	}

	protected void keyPressed(int keyCode)
	{
		handleKeyCode(keyCode);
	}

	/**
	 * Tells the caller whether or not the toolbar has focus.
	 */
	public boolean isToolbarActive() {
		if(toolbar == null) return false;
		return toolbar.isOpen();
	}

	/**
	 * Maps key codes that have no game action to the canvas' own
	 * action codes 1121, 1122 and 1123.
	 * 
	 * @param keyCode
	 * @return
	 * 			The action code that keyCode maps to, or 0.
	 */
	public static int mapKeyCode(int keyCode) {
		switch(keyCode) {
		case -6:
		case -21:
		case 21:
		case 105:
		case -202:
		case 113:
		case 57345:
			return 1121;
		case -7:
		case -22:
		case 22:
		case 106:
		case -203:
		case 112:
		case 57346:
			return 1122;
		case -8:
		case -11:
		case -16:
		case -19:
		case -204:
			return 1123;
		default:
			return 0;
		}
	}

	public void addItem(Object o)
	{
		if(o instanceof TextItem && ((TextItem)o).hasLineBreaks()) {
			addTextLines(o);
		} else {
			items.addElement(o);
		}
	}

	private void addTextLines(Object o) {
		if(o instanceof TextItem) {
			TextItem textItem = (TextItem)o;

			/* add each line of the text as a separate item */

			String text = textItem.getText();
			int position = 0;
			int start = 0;

			while(position >= 0) {
				position = text.indexOf("\n", position+1);
				if(position > 0) {
					// Each line becomes a copy followed by a SpacerItem, which layout treats as
					// the end of a line.
					items.addElement(textItem.copyWithText(text.substring(start, position).replace('\n', ' ')));
					items.addElement(new SpacerItem());
					start = position + 1;
				}
			}

			int length = text.length();
			if(start < length) {
				items.addElement(textItem.copyWithText(text.substring(start, length)));
			}
		}
	}

	/**
	 * A null toolbar is ignored. The new toolbar gets the current linkLoader.
	 */
	public void setToolbar(ToolbarPanel t) {
		if(t != null) {
			toolbar = t;
			toolbar.setLinkLoader(linkLoader);
		}
	}

	public ItemList getItems() { return items; }

	/**
	 * Loops until the thread dies; each 200 ms tick moves the content up one pixel.
	 */
	public void run() {
		while(true) {
			scrollOffset--;
			try {
				Thread.sleep(200);
				repaint();
			} catch(Exception e) {}
		}
	}

	/**
	 * Clears the previous focus first, so this path keeps a single focused item.
	 */
	private void focusItem(Paintable item) {
		if(focused != null) focused.setSelected(false);
		focused = item;
		focused.setSelected(true);
		updateFocusFlags(focused);
	}

	/**
	 * Matches by id rather than identity, so every laid-out widget with that id is selected and
	 * all others are cleared.
	 */
	private void updateFocusFlags(Paintable item) {
		int id = ((Widget)item).getId();
		for(int x = 0; x < lines.size(); x++) {
			for(int y = 0; y < ((Line)lines.elementAt(x)).size(); y++) {
				Widget widget = (Widget)((Line)lines.elementAt(x)).elementAt(y);
				if(widget.getId() == id && (widget instanceof Paintable)) {
					((Paintable)widget).setSelected(true);
				} else if(widget instanceof Paintable) {
					((Paintable)widget).setSelected(false);
				}
			}
		}
	}

	/**
	 * Sets the active flag, not the selection, on every item with this id. paint uses it to record
	 * whether the item is fully on screen.
	 */
	private void setItemActive(int id, boolean active) {
		for(int x = 0; x < items.size(); x++) {
			Widget item = (Widget)items.elementAt(x);
			if(item.getId() == id) {
				item.setActive(active);
			}
		}
	}

	/**
	 * If several items are selected, the last one wins.
	 */
	public Paintable getSelected() {
		Paintable selected = null;
		for(int x = 0; x < items.size(); x++) {
			if(items.elementAt(x) instanceof Paintable && ((Paintable)items.elementAt(x)).isSelected()) {
				selected = ((Paintable)items.elementAt(x));
			}
		}
		return selected;
	}

	public void onEnter() {
	}

	/**
	 * When nothing is selected, indexOf gives -1 as long as the list holds no null. DOWN then
	 * starts at item 0, and UP finds nothing.
	 */
	private Paintable nextFocusable() {
		Paintable current = getSelected();
		int index = items.indexOf(current);
		Paintable candidate = null;
		for(int i = index +1; i < items.size(); i++) {
			if(items.elementAt(i) instanceof Paintable) {
				candidate = ((Paintable)items.elementAt(i));
				break;
			}
		}
		return candidate;
	}

	private Paintable previousFocusable() {
		Paintable current = getSelected();
		int index = items.indexOf(current);
		Paintable candidate = null;
		for(int i = index -1; i >= 0; i--) {
			if(items.elementAt(i) instanceof Paintable) {
				candidate = (Paintable)items.elementAt(i);
				break;
			}
		}
		return candidate;
	}

	/**
	 * When doubleBuffered is false, painting goes into the shared buffer, which is copied to the
	 * screen at the end.
	 */
	protected void paint(Graphics graphics) {
		Graphics og = null;
		if(!doubleBuffered) {
			//double buffering
			og = graphics;
			if(buffer == null || buffer.getWidth() < getWidth() || buffer.getHeight() < getHeight()) {
				buffer = Image.createImage(getWidth(), getHeight());
			}
			graphics = buffer.getGraphics();
		}

		//initialisers
		contentTop = (getHeight() * items.topPercent /100);
		// The content area starts topPercent percent down: height 320 with topPercent 10 gives
		// contentTop 32.
		width = getWidth();

		// Layout is redone only when there are no lines yet or the width changed.
		if(lines.size() < 1 || lastWidth != width) {
			layoutItems(graphics);
			lastWidth = width;
		}

		visibleHeight = getHeight() - contentTop - toolbar.getBarHeight();

		graphics.setClip(0, 0, getWidth(), getHeight());

		//background
		if(background != null) {
			scaleBackground();
			// Centres the image: a 300 wide background on a 240 wide screen is drawn at x -30.
			int bgX = -(background.getWidth()-getWidth())>>1;
			int bgY = -(background.getHeight()-getHeight())>>1;
			graphics.drawImage(background, bgX, bgY, 0);
		} else {
			graphics.setColor(0xffffff);
			graphics.fillRect(0,0, getWidth(), getHeight());
		}

		graphics.setFont(Font.getDefaultFont());
		graphics.setColor(0x000000);

		int lineY = 0;

		for(int i = 0; i < lines.size(); i++) {
			Line l = (Line)lines.elementAt(i);
			int lineX = 0;
			int lineHeight = l.height;
			int alignOffset = 0;
			// Alignment comes from the first element of the line: 4 centres, 5 right-aligns, any
			// other value is left-aligned. Width 135 in textWidth 235 centres at 50.
			switch(l.align) {
			case 4:
				/* centered */
				alignOffset = ((textWidth - l.width)>>1);
				break;
			case 5:
				/* right aligned */
				alignOffset = textWidth - l.width;
			}
				for(int j = 0; j < l.size(); j++) {
					//focusable
					graphics.setClip(0, contentTop, width, visibleHeight);
					Widget e = (Widget)l.elementAt(j);

					// The overlay bar sits above the first line unless that line starts with a
					// header; the header branch draws it below itself instead. contentTop moves
					// down by the bar height.
					if(i == 0 && j == 0 && !(e instanceof HeaderItem) && overlay != null && overlay.isEnabled()) {
						int adjust = drawOverlayBar(graphics, contentTop, getWidth());
						contentTop += adjust;
					}

					if(e instanceof ImageItem && ((ImageItem)e).isBackground()) { continue; }
					else if(e instanceof HeaderItem) {
						// A header is painted unclipped at y 0 and resets contentTop to its own
						// height, so visibleHeight is recomputed here. The later lineY +=
						// lineHeight is cancelled by the subtraction below, so a header takes no
						// room in the scrolled content.
						graphics.setClip(0, 0, getWidth(), getHeight());
						contentTop = l.height;
						visibleHeight = getHeight() - contentTop - toolbar.getBarHeight();
						e.paint(graphics, lineX + alignOffset, 0, lineHeight);
						lineY -= lineHeight;

						if(overlay != null && overlay.isEnabled()) {
							contentTop += drawOverlayBar(graphics, contentTop, getWidth());
						}
					} else if(e instanceof TaskItem) {
						if(((TaskItem)e).isStretched()) lineHeight = visibleHeight - contentTop - lineY - scrollOffset;
						setItemActive(e.getId(), true);
						e.paint(graphics, lineX + alignOffset, contentTop + lineY + scrollOffset, lineHeight);
					} else if((lineY + scrollOffset + 1) > 0 && ((lineY + scrollOffset + e.measureContent()) < visibleHeight)
							||
							((lineY + scrollOffset + e.measureContent() - 1) < visibleHeight && (lineY + scrollOffset) > 0)) {
						// A fully visible element is painted and marked active; UP and DOWN only
						// move focus to active widgets. Elements partly visible are painted but
						// left inactive, and elements off screen are only marked inactive.
						setItemActive(e.getId(), true);
						e.paint(graphics, lineX + alignOffset, contentTop + lineY + scrollOffset, lineHeight);
					} else if(((lineY + scrollOffset) > 0 && (lineY + scrollOffset + 2) < visibleHeight)
							||
							((lineY + scrollOffset + e.measureContent()) < visibleHeight && (lineY + scrollOffset + e.measureContent() + 2) > 0)){
						setItemActive(e.getId(), false);
						e.paint(graphics, lineX + alignOffset, contentTop + lineY + scrollOffset, lineHeight);
					} else if(e.getId() != -1) {
						setItemActive(e.getId(), false);
					}

					lineX += e.getSpacing();
				}

				lineY += lineHeight;
		}

		// Recomputed after painting because a header or overlay bar may have changed contentTop
		// and visibleHeight.
		updateScrollState();

		//scrollbar
		if(scrollable && !isScrollBarHidden()) drawScrollBar(graphics);
		graphics.setClip(0,0,getWidth(),getHeight());
		toolbar.paint(graphics, getWidth(), getHeight());

		//draw buffered image
		if(!doubleBuffered) {
			og.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	private int drawOverlayBar(Graphics g, int yOffset, int width) {
		// The loader takes the bar away on its own thread, so it is read once here.
		BackgroundJob job = overlay;
		if(job == null) return 0;
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int height = f.getHeight() + 4;

		g.setColor(0x72a6be);
		g.fillRect(0, yOffset-1, width, height);

		g.setColor(0x537783);
		g.drawLine(0, yOffset - 1, width, yOffset - 1);
		g.setColor(0x95d2e7);
		g.drawLine(0, yOffset, width, yOffset);

		g.setColor(0x5b828f);
		g.drawLine(0,yOffset - 1 + height - 1, width, yOffset - 1 + height -1);
		g.setColor(0x2b3d43);
		g.drawLine(0,yOffset - 1 + height, width, yOffset - 1 + height);

		g.setFont(f);
		g.setColor(0x000000);

		g.drawString(job.getLabel(), 5, yOffset + 2, 0);

		// This runs on every paint that shows the bar. While the job id is not -1, each call
		// starts another loader thread.
		if(job.getId() != -1) {
			loadInBackground(job.getId());
		}

		return height;
	}

	private void loadInBackground(int jobId) {
		Thread loader = new Thread(new OverlayLoader(this, jobId));
		loader.start();
		// Only the most recently started loader is recorded.
		BackgroundJob.currentWorker = loader;
	}

	private void drawScrollBar(Graphics graphics) {
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setColor(0xaaaaaa);
		graphics.fillRect(width - scrollBarWidth - 1, contentTop, width, visibleHeight);

		graphics.setColor(0x000000);
		graphics.drawRect(width - scrollBarWidth - 1, thumbOffset + contentTop, scrollBarWidth, thumbHeight - 1);
	}

	public int getContentTop() {
		return contentTop;
	}

	/**
	 * Rebuilds lines from scratch. Items of these exact classes, not subclasses, get the full
	 * canvas width as spacing and a line of their own.
	 */
	private synchronized void layoutItems(Graphics graphics)
	{
		if(items == null) return;

		lines.removeAllElements();
		Line currentLine = new Line();
		int lineSize = 0;
		// Leaves room for the scroll bar.
		textWidth = width - scrollBarWidth;

		for(int i = 0; i < items.size(); i++) {
			Widget e = (Widget)items.elementAt(i);

			if(e instanceof Paintable && !initialFocusSet && autoFocus) {
				focusItem((Paintable)e);
				initialFocusSet = true;
			}

			if(e instanceof HeaderItem) {

				e.setSpacing(getWidth());

				currentLine.height = e.measureContent();
				// add item to line
				addToLine(currentLine, e);
				// add line to line list
				lines.addLine(currentLine);
				// reset currentLine
				currentLine = new Line();
				lineSize = 0;
			} else if(e.getClass() == MenuEntry.class) {
				// Toolbar buttons go to the toolbar and never into lines.
				toolbar.addButton((MenuEntry)e);
				e.setSpacing(getWidth());
			} else if(e.getClass() == HeaderBar.class) {
				e.setSpacing(getWidth());

				currentLine.height = e.measureContent();
				// add item to line
				addToLine(currentLine, e);
				// add line to line list
				lines.addElement(currentLine);
				// reset currentLine
				currentLine = new Line();
				lineSize = 0;
			} else if(e.getClass() == CodeItem.class) {
				e.setSpacing(getWidth());

				currentLine.height = e.measureContent();
				// add item to line
				addToLine(currentLine, e);
				// add line to line list
				lines.addElement(currentLine);
				// reset currentLine
				currentLine = new Line();
				lineSize = 0;
			} else if(e.getClass() == HistoryItem.class) {
				e.setSpacing(getWidth());

				currentLine.height = e.measureContent();
				// add item to line
				addToLine(currentLine, e);
				// add line to line list
				lines.addElement(currentLine);
				// reset currentLine
				currentLine = new Line();
				lineSize = 0;
			} else if(e.getClass() == TaskItem.class) {
				e.setSpacing(getWidth());

				currentLine.height = e.measureContent();
				// add item to line
				addToLine(currentLine, e);
				// add line to line list
				lines.addElement(currentLine);
				// reset currentLine
				currentLine = new Line();
				lineSize = 0;
			} else {
				if(e.getClass() == ImageItem.class) {
					ImageItem ie = ((ImageItem)e);
					if(!ie.isLoaded() && ie.getSource() != null) linkLoader.register(ie.getId());
					// Only the last background item is kept, and background items take no place in
					// the lines.
					if(ie.isBackground()) {
						// background images are not laid out
						background = ie.getImage();
						continue;
					// scale the image to its share of the width
					} else if(ie.getWidthPercent() != -1) {
						ie.setImage(scaleImage(ie.getImage(), ie.getWidthPercent(), width));
					}
				}

				if(e instanceof SpacerItem || e instanceof SeparatorItem) {
					e.setSpacing(getWidth());

					addToLine(currentLine, e);
					// add line to line list
					lines.addElement(currentLine);
					// reset currentLine
					currentLine = new Line();
					lineSize = 0;
					continue;
				}

				//realign text
				int elementSize = e.getSpacing();
				// Wrapping starts when the line would reach textWidth, not only when it would pass
				// it. Other widgets move to a new line unless the line is still empty.
				if((lineSize + elementSize) >= textWidth && (e instanceof Item || lineSize > 0)) {

					//do smart line dividing
					if(e instanceof Item) {
						Item ie = (Item)e;
						// Single-line items are cut with an ellipsis instead of split.
						if(ie.isSingleLine()) {
							ie.setText(wrapText(ie, lineSize, textWidth));
							addToLine(currentLine, e);
							// add line to line list
							lines.addElement(currentLine);
							// reset currentLine
							currentLine = new Line();
							lineSize = 0;
						} else {
							splitLine(lineSize, textWidth,  lines, currentLine, e, 0);
						}

						// continue on the last line that was added
						currentLine = (Line)lines.lastElement();
						// Pulls the last line back out so the following items continue on it.
						// lineSize is rebuilt from the spacings already on that line.
						lines.removeElement(currentLine);
						lineSize = usedWidth(currentLine);
					} else {
						lines.addElement(currentLine);
						currentLine = new Line();
						lineSize = 0;
						//decrement counter
						i--;
						//and try again
					}
				} else {
					// add item to current line
					if(e.measureContent() > currentLine.height) {
						// A line is as tall as its tallest element.
						currentLine.height = e.measureContent();
					}
					addToLine(currentLine, e);
					lineSize += elementSize;
				}
			}
		}

		// add last line
		lines.addElement(currentLine);
	}

	private String wrapText(Item ie, int lineSize, int textWidth) {
		String text = ie.getText();
		String collate = "";
		for(int i = 0; i < text.length(); i++) {
			collate += text.charAt(i);
			int curWidth = ie.measureText(collate);
			if(curWidth > textWidth - lineSize) {
				// Once the text overflows, the last four characters, or as many as there are, are
				// replaced by "...". For example, overflow at the 20th character keeps 16
				// characters plus "...". Text that never overflows is returned whole.
				collate = collate.substring(0, Math.max(0, collate.length() - 4));
				collate += "...";
				break;
			}
		}
		return collate;
	}

	/**
	 * Scale a background image to fill the screen.
	 */
	private void scaleBackground() {
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		int width = getWidth();
		int height = getHeight();

		/* already fits the screen, do nothing */
		if( (bgWidth == width && bgHeight >= height) || (bgHeight == height && bgWidth >= width) ) {
			// Skips scaling when one side matches the screen and the other covers it.
			return;
		}

		/* if the background has a smaller ratio than the screen scale to the width, else to the height */
		float ratio = 0;

		/* background ratio */
		if( ( ((float)bgWidth/bgHeight) ) < ( ((float)width/height) ) ) {
			// Scales to cover the screen: a 100x100 image on a 240x320 screen uses ratio 3.2,
			// giving 320x320.
			ratio = ((float)width)/bgWidth;
		} else {
			ratio = ( ((float)height)/bgHeight );
		}

		/* scale with ratio */
		background = ImageScaler.scale(background, ratio);
	}

	/* scale image to a percentage of the width */
	private Image scaleImage(Image i, int percent, int widthUsed) {
		if(i == null) return null;
		int imageWidth = i.getWidth();
		// Only shrinks. With 50 percent of width 240 the limit is 120, so a 200 wide image scales
		// by 0.6.
		if(imageWidth <= (percent * widthUsed)/100) {
			return i;
		} else {
			float ratio = ((float)((percent*widthUsed)/100))/imageWidth;
			return ImageScaler.scale(i, ratio);
		}
	}

	private boolean updateScrollState() {
		// A hidden scroll bar also sets scrollBarWidth to 0, which widens textWidth at the next
		// layout.
		if(isScrollBarHidden()) {
			scrollable = false;
			scrollBarWidth = 0;
			return false;
		} else if(lines.getTotalHeight() > visibleHeight){
			scrollable = true;
			// For example, total 600 and visible 300 give density 2 and thumbHeight 150. densityY
			// is 300/150 = 2, so scrollOffset -100 puts the thumb at 50.
			float density = ((float)lines.getTotalHeight()/visibleHeight);
			thumbHeight = (int)(visibleHeight/density);
			float densityY = (((float)lines.getTotalHeight() - visibleHeight)/(visibleHeight-thumbHeight));
			thumbOffset = (int)(-scrollOffset/densityY);
		} else {
			scrollable = false;
		}

		return scrollable;
	}

	private int usedWidth(Line l) {
		int used = 0;
		for(int i = 0; i < l.size(); i++) {
			used += ((Widget)l.elementAt(i)).getSpacing();
		}
		return used;
	}

	private boolean splitLine(int currentTotal, int maxWidth, Vector vectorOfLines,
			Line freshLine, Widget movedElement, int count) {
		// cannot split smaller elements as they have no linked elements
		if(count > 500) return false;

		// The count cap bounds the recursion.
		Item ie = null;
		String text = "";
		if(movedElement instanceof Item) {
			ie = (Item)movedElement;
		} else return false;
		text = ie.getText();
		int currentWidth = ie.measureText(text);

		if( (maxWidth - currentTotal) < (currentWidth + 5)  ) {

			int breakIndex = findBreakIndex(maxWidth - currentTotal, movedElement);

			// On an empty line where no break fits, the text is cut after its last character that
			// fits, and after its first one when none does.
			if(breakIndex == 0 && currentTotal == 0) {
				while(breakIndex + 2 < text.length()
						&& ie.measureText(text.substring(0, breakIndex + 2)) + 5 <= maxWidth) {
					breakIndex++;
				}
			}
			// Otherwise index 0 means no break fits: the current line is closed and the whole text
			// is retried on a fresh line.
			if(breakIndex == 0 && currentTotal > 0) {
				vectorOfLines.addElement(freshLine);
				splitLine(0, maxWidth,  vectorOfLines, new Line(), (Widget)ie, ++count);
			} else {
				// The first part keeps the break character and ends this line; the rest is laid
				// out recursively on new lines.
				String trim = text.substring(0, breakIndex+1);
				String trimmed = text.substring(breakIndex+1);
				Item a = ie.copyWithText(trim.replace('\n', ' '));
				Item b = ie.copyWithText(trimmed);

				addToLine(freshLine, (Widget)a);

				vectorOfLines.addElement(freshLine);
				splitLine(0, maxWidth,  vectorOfLines, new Line(), (Widget)b, ++count);
			}
		} else {
			addToLine(freshLine, (Widget)ie);
			vectorOfLines.addElement(freshLine);
		}

		return true;
	}

	private void addToLine(Line line, Widget e) {
		line.width += e.getSpacing();
		line.addElement(e);
		// Split and cut text lines get their height here too.
		if(e.measureContent() > line.height) line.height = e.measureContent();
		// The first element of a line fixes its alignment.
		if(line.size() == 1) {
			line.align = (e.paddingY);
		}
	}

	private int findBreakIndex(int spaceLeft, Widget item) {
		Item ie = (Item)item;
		String text = ie.getText();

		int lastIndex = 0;
		boolean firstSwoop = false;
		for(int i = 1; i < text.length(); i++) {
			if(isBreakChar(text.charAt(i)) && firstSwoop) {
				int width = ie.measureText(text.substring(0, i));
				// Returns the last break before the prefix reaches spaceLeft - 5, or 0 if none
				// qualifies. Break characters at positions 0 and 1 are never chosen.
				if(width >= spaceLeft - 5) {
					return lastIndex;
				} else {
					lastIndex = i;
				}
			} else {
				firstSwoop = true;
			}
		}
		return lastIndex;
	}

	/**
	 * @param  character
	 * @return boolean whether the character is breakable
	 */
	private boolean isBreakChar(char character) {
		if(character == ' ') return true;
		if(character == '.') return true;
		if(character == ',') return true;
		if(character == ':') return true;
		if(character == '?') return true;
		if(character == '!') return true;
		if(character == ':') return true;
		if(character == '{') return true;
		if(character == ')') return true;
		if(character == '[') return true;
		if(character == ']') return true;
		if(character == '{') return true;
		if(character == '}') return true;
		if(character == '+') return true;
		if(character == '*') return true;
		if(character == '&') return true;
		if(character == '/') return true;
		return false;
	}

	public void onHide() {
	}

	public void close() {
		closed = true;
	}

	/**
	 * Lays the page out again at the next paint, and repaints.
	 */
	public void refresh() {
		lastWidth = -1;
		repaint();
	}

	/**
	 * Does nothing when something is already selected.
	 */
	public void focusFirst() {
		if(getSelected() == null) {
			for(int i = 0; i < items.size(); i++) {
				Object o = items.elementAt(i);
				if(o != null) {
					if(o instanceof Paintable) {
						if(o instanceof Widget) {
							focusItem((Paintable)o);
							return;
						}
					}
				}
			}
		}
	}

	public static void registerHandler(RepaintRegion r) {
		handlers.addElement(r);
	}

	/**
	 * The last registered region containing the point wins; -1 means none.
	 */
	public static int resolveHandler(int x, int y) {
		//resolve handler
		int index = -1;
		for(int i = 0; i < handlers.size(); i++) {
			RepaintRegion r = (RepaintRegion)handlers.elementAt(i);
			if(r.contains(x, y)) {
				index = r.getId();
			}
		}

		return index;
	}

	/**
	 * Only finds buttons while the toolbar is open.
	 */
	public MenuEntry findButton(int id) {
		if(!toolbar.isOpen()) {
			return null;
		}

		ButtonList buttons = toolbar.getButtons();
		for(int i = 0; i < buttons.size(); i++) {
			MenuEntry button = (MenuEntry)buttons.buttonAt(i);
			if(button.getId() == id) {
				return button;
			}
		}

		return null;
	}

	public MenuEntry findToolbarButton(int id) {
		MenuEntry button = toolbar.getSoftButton(1);
		if(button != null && button.getId() == id) {
			return button;
		} else {
			button = toolbar.getSoftButton(2);
			if(button != null && button.getId() == id) {
				return button;
			}
		}
		return null;
	}

	protected void pointerPressed(int x, int y) {
		// The press position is kept so dragging can measure movement and cancel the press.
		pointerState = 1;
		pressX = x;
		pressY = y;

		int index = resolveHandler(x, y);

		if(index != -1) {
			//point to handler
			pressedIndex = index;

			//handlers for widget, toolbar buttons(+content) and onscreen buttons
			Widget w = findById(index);
			MenuEntry b = findButton(index);

			if(w == null) {
				if(b != null) {
					// Selected buttons and soft buttons in slots 1 and 2 get no press highlight.
					if(b.isSelected()) ;
					else if(b.getSlot() == 1) ;
					else if(b.getSlot() == 2) ;
					else {
						/* highlight pressState */
						MenuEntry highlighted = toolbar.getHighlighted();
						if(highlighted != null) highlighted.setSelected(false);
						b.setSelected(true);
						repaint();
						return;
					}
				} else {
					//do nothing
				}
			}
		} else {
			// A press outside every region closes the toolbar.
			if(toolbar.isOpen()) {
				toolbar.setOpen(false);
			}
			repaint();
		}
	}

	protected void pointerReleased(int x, int y) {
		pointerState = 0;
		pointerHandled = false;
		int index = resolveHandler(x, y);

		//only act if released on the pressed handler
		if(index != -1 && index == pressedIndex) {
			// Soft buttons take priority, then toolbar buttons, then widgets.
			Widget w = findById(index);
			MenuEntry b = findButton(index);
			MenuEntry tb = findToolbarButton(index);

			if(tb != null) {
				toolbar.activate(tb);
				pointerHandled = true;
				repaint();
				return;
			} else  if(b != null) {
				LinkLoader.load(b.getAction());
				toolbar.setOpen(false);
				pointerHandled = true;
			} else if( w != null) {
				Paintable p = ((Paintable)w);
				// The first tap only selects a widget; a second tap on it activates it.
				if(!p.isSelected()) {
					/* mark as selected and do nothing */
					if(getSelected() != null) {
						getSelected().setSelected(false);
					}
					p.setSelected(true);
					repaint();
					return;
				} else if(p instanceof TaskItem) {
					activateTask((TaskItem)p);
				} else {
					LinkLoader.load(p.getAction());
				}
			}
		} else {
			//released outside widget space - cancel input, if appropriate
			if(toolbar.isOpen() && index == -1) {
				toolbar.setOpen(false);
			}
			repaint();
		}
	}

	private void activateTask(TaskItem task) {
		Screen menuScreen = Display.getCurrentScreen();
		// Only acts when the current screen is a MenuScreen.
		if(menuScreen != null && menuScreen instanceof MenuScreen) {
			((MenuScreen)menuScreen).runTask();
		}
	}

	protected void pointerDragged(int x, int y) {
		int dy = y - pressY;
		// A move of more than 2 pixels either way from the press point cancels the press; until
		// then the content does not scroll.
		if(dy > 2 || dy < -2) pressedIndex = -1;
		else if(pressedIndex != -1) return;

		if(!scrollable) {
			return;
		}

		scrollOffset += (dy);
		if(scrollOffset > 0) {
			scrollOffset = 0;
		}

		if(lines.getTotalHeight() + scrollOffset < visibleHeight) {
			scrollOffset = visibleHeight - lines.getTotalHeight();
		}

		// Resetting the start makes each move scroll by its own delta only.
		pressY = y;
		pressX = x;

		repaint();
	}

	/**
	 * setOverlay returns the value it stores.
	 */
	static BackgroundJob getOverlay(ItemCanvas canvas)
	{
		return canvas.overlay;
	}

	static BackgroundJob setOverlay(ItemCanvas canvas, BackgroundJob backgroundJob)
	{
		canvas.overlay = backgroundJob;
		return backgroundJob;
	}
}
