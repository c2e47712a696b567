package unnamed;

import java.util.Vector;

/**
 * One laid-out row of widgets: its height, the width its widgets take, and its alignment (3 left,
 * 4 centre, 5 right).
 */
public class Line extends Vector {

	public int height = 0;

	public int width = 0;

	public int align = 0;
}
