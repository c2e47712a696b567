package unnamed;

import java.util.Vector;

/**
 * The entries of a toolbar in order.
 */
public class ButtonList extends Vector {

	public MenuEntry buttonAt(int i) {
		return (MenuEntry) elementAt(i);
	}
}
