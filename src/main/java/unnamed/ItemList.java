package unnamed;

import java.util.Vector;

/**
 * The widgets of a page in order, and how far down the screen, in percent, its content starts.
 */
public class ItemList extends Vector {

	public int topPercent = 0;

	public void setPercent(int percent) {
		topPercent = percent;
	}
}
