package unnamed;

import java.util.Vector;

/**
 * The actions of one codeset section of a server reply, or the merged system sections, with the
 * section's title.
 */
public class ResultList {

	private Vector items;

	private String title;

	public ResultList() {
		items = new Vector();
	}

	public ResultList(int capacity) {
		items = new Vector(capacity);
	}

	public void add(ResultItem item) {
		items.addElement(item);
	}

	public int size() {
		return items.size();
	}

	public int getCount() {
		return size();
	}

	public ResultItem getItem(int i) {
		return (ResultItem) items.elementAt(i);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
