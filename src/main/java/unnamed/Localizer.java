package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The strings of the current language and the images, by resource key.
 */
public class Localizer {

	private static Localizer instance = new Localizer();

	private Hashtable strings = new Hashtable();

	private Hashtable images = new Hashtable();

	public static Localizer getInstance() {
		return instance;
	}

	/**
	 * Null for a null key or one with no string.
	 */
	public String getString(String key) {
		return key == null ? null : (String) strings.get(key);
	}

	public Image getImage(String key) {
		return key == null ? null : (Image) images.get(key);
	}

	/**
	 * The table the image loader fills.
	 */
	public Hashtable getImages() {
		return images;
	}

	/**
	 * Reads the strings of a language; a language with no string table keeps the strings there are.
	 */
	public boolean loadStrings(String language) {
		Hashtable table = new Hashtable();
		if (!ResourceLoader.getInstance().putPropertiesWithName(table, language)) {
			return false;
		}
		strings = table;
		return true;
	}
}
