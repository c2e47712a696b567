package unnamed;

/**
 * Colours of the theme, read from the config as hexadecimal RGB (e.g. hl_color_base = F0852F).
 */
public class ThemeManager {

	private static ThemeManager instance = new ThemeManager();

	public static ThemeManager getInstance() {
		return instance;
	}

	/**
	 * 0 (black) for a colour the config does not set.
	 */
	public int getColor(String key) {
		String value = Preferences.getInstance().getString(key);
		return value == null ? 0 : Integer.parseInt(value, 16);
	}
}
