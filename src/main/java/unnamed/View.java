/*
 * Describes one page: a name, resource ids for background, title and footer, an ordered growable
 * list of KeyValueTable children, an optional menu and a percent value. Children are appended with
 * addChild and read back by index. toString dumps the name, the background and title ids, then
 * every child followed by the menu.
 */
package unnamed;

public class View {
	
	private String bgResId;
	
	private String titleResId;
	
	private String footerResId;
	
	/**
	 * Starts with 10 slots; only the first childCount entries hold children.
	 */
	private KeyValueTable[] children;
	
	private String name;
	
	private int childCount = 0;
	
	private MenuInfo menu;
	
	/**
	 * Changed only through setPercent, and stays 0 until a value ending in '%' arrives.
	 */
	private int percent = 0;
	
	public View(String name) {
		this.name = name;
		children = new KeyValueTable[10];
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the bgResId
	 */
	public String getBgResId() {
		return bgResId;
	}

	/**
	 * @param bgResId the bgResId to set
	 */
	public void setBgResId(String bgResId) {
		this.bgResId = bgResId;
	}

	/**
	 * @return the footerResId
	 */
	public String getFooterResId() {
		return footerResId;
	}

	/**
	 * @param footerResId the footerResId to set
	 */
	public void setFooterResId(String footerResId) {
		this.footerResId = footerResId;
	}

	/**
	 * @return the titleResId
	 */
	public String getTitleResId() {
		return titleResId;
	}

	/**
	 * @param titleResId the titleResId to set
	 */
	public void setTitleResId(String titleResId) {
		this.titleResId = titleResId;
	}

	/**
	 * @return the menu
	 */
	public MenuInfo getMenu() {
		return menu;
	}

	/**
	 * @param menu the menu to set
	 */
	public void setMenu(MenuInfo menu) {
		this.menu = menu;
	}
	
	/**
	 * A null argument or one without a trailing '%' leaves percent unchanged. "50%" gives 50,
	 * while "ab%" fails to parse and sets 0.
	 */
	public void setPercent(String val) {
		if(val == null) {
			return;
		}
		if(val.charAt(val.length() -1) == '%') {
			val = val.substring(0,val.length()-1);
		} else {
			return;
		}
		int tmp = 0;
		try {
			tmp = Integer.parseInt(val);
		} catch (Exception exc) {
			//ignore
		}
		percent = tmp;
	}
	
	public int getPercent() {
		return percent;
	}

	/**
	 * @return the childCount
	 */
	public int getChildCount() {
		return childCount;
	}

	/**
	 * Null children are ignored. When the array is full it grows by 5, so adding an 11th child
	 * copies the 10 existing ones into a 15-slot array.
	 */
	public void addChild(KeyValueTable myTable) {
		if(myTable == null) {
			return;
		}
		int len = children.length;
		if(childCount >= len) {
			KeyValueTable[] newBuf = new KeyValueTable[len + 5];
			System.arraycopy(children, 0, newBuf, 0, len);
			children = newBuf;
		}
		children[childCount] = myTable;	
		childCount++;
	}
	
	/**
	 * An index outside 0 to childCount-1 returns null rather than throwing.
	 */
	public KeyValueTable getChild(int i) {
		if(i < 0 || i >= childCount) {
			return null;
		}
		return children[i];
	}
	
	/**
	 * The footer id and percent are left out of the dump.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("view name=").append(name);
		if(bgResId != null) {
			buffer.append(" bg_res_id=").append(bgResId);
		}
		if(titleResId != null) {
			buffer.append(" title_res_id=").append(titleResId);
		}
		buffer.append("\n");
		for(int i = 0; i < childCount; ++i) {
			KeyValueTable child = children[i];
			buffer.append(child.toString());
		}
		if(menu != null) {
			buffer.append(menu.toString());
		}
		return buffer.toString();
	}
}
