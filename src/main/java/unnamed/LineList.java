/*
 * Collects a page's laid-out lines in order; getTotalHeight sums their heights, giving zero when
 * empty.
 */
package unnamed;

import java.util.Vector;

/**
 * The lines of a laid-out page.
 */
public class LineList extends Vector {

	public void addLine(Line line) {
		addElement(line);
	}

	public int getTotalHeight() {
		int total = 0;
		for (int i = 0; i < size(); i++) {
			total += ((Line) elementAt(i)).height;
		}
		return total;
	}
}
