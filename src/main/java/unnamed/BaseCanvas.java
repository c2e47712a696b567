package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The lcdui Canvas under every page.
 */
public abstract class BaseCanvas extends Canvas {

	/**
	 * Set when a pointer release ran a button or link.
	 */
	public boolean pointerHandled = false;

	private boolean scrollBarHidden = false;

	/**
	 * Pages show their scroll bar whenever the content is taller than the screen.
	 */
	public boolean isScrollBarHidden() {
		return scrollBarHidden;
	}
}
