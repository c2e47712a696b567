package unnamed;

import java.util.Vector;

/**
 * The menu of a view: its type and its items in order.
 */
public class MenuInfo {

	private String type;

	private Vector items = new Vector();

	public MenuInfo(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void addItem(MenuItemInfo item) {
		items.addElement(item);
	}

	public int getItemCount() {
		return items.size();
	}

	public MenuItemInfo getItem(int i) {
		return (MenuItemInfo) items.elementAt(i);
	}
}
