package unnamed;

import java.util.Vector;

/**
 * Hands each event to every registered target, in the order they were registered.
 */
public class Navigator {

	private static Vector targets = new Vector();

	public static void register(CommandTarget target) {
		targets.addElement(target);
	}

	public static void dispatch(KeyEvent event, Object o) {
		for (int i = 0; i < targets.size(); i++) {
			((CommandTarget) targets.elementAt(i)).handleCommand(event, o);
		}
	}

	public static void dispatchEvent(KeyEvent event, Object o) {
		dispatch(event, o);
	}
}
