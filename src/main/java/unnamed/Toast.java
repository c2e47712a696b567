package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

/**
 * A short message shown over the current screen, which comes back when it times out.
 */
public class Toast {

	public static void show(String text, String title) {
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		Displayable current = (Displayable) Display.getCurrentScreen();
		if (current == null) {
			Display.lcd().setCurrent(alert);
		} else {
			Display.lcd().setCurrent(alert, current);
		}
	}
}
