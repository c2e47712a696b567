package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * The stack of pages over the phone's display. The top of the stack is the page shown.
 */
public class Display {

	private static Vector stack = new Vector();

	static javax.microedition.lcdui.Display lcd() {
		return javax.microedition.lcdui.Display.getDisplay(AppContext.getInstance().getMidlet());
	}

	/**
	 * Pushes the screen and shows it; a null screen (a view that could not be read) changes nothing.
	 */
	public static void show(Screen screen) {
		if (screen == null) {
			return;
		}
		Screen current = getCurrentScreen();
		if (current != null) {
			current.onHide();
		}
		stack.addElement(screen);
		screen.onEnter();
		lcd().setCurrent((Displayable) screen);
	}

	/**
	 * Closes the top page and shows the one below it.
	 */
	public static void popScreen() {
		Screen top = (Screen) stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		if (top instanceof ScreenHandler) {
			((ScreenHandler) top).close();
		}
		Screen current = getCurrentScreen();
		current.onEnter();
		lcd().setCurrent((Displayable) current);
	}

	public static int getStackSize() {
		return stack.size();
	}

	public static Screen getCurrentScreen() {
		return stack.isEmpty() ? null : (Screen) stack.lastElement();
	}

	public static void repaint() {
		Screen current = getCurrentScreen();
		if (current instanceof Canvas) {
			((Canvas) current).repaint();
		}
	}

	public static void refresh() {
		repaint();
	}

	/**
	 * Shows the current page again when the MIDlet comes back from pause.
	 */
	public static void resume() {
		lcd().setCurrent((Displayable) getCurrentScreen());
	}
}
