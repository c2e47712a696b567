/*
 * Declares a store that merges property tables (plainly, by name, or with a scale), loads images,
 * saves or appends byte data under an id, and adds and looks up views by name.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public interface ResourceStore {
	public boolean putProperties(Hashtable tbl);
	
	public boolean putPropertiesWithName(Hashtable tbl,String key);

    public boolean putPropertiesWithScale(Hashtable tbl, float newScale);
	
	public Image loadImage(String id);

    public boolean saveData(String id, byte[] data);

    public boolean appendData(String id, byte[] data);
	
	/**
	 * @return the name
	 */
	public String getName();
	
	
	/**
	 * Returns a view by name.
	 */
	public View getView(String pageName);
	
	public boolean addView(View view);
}
