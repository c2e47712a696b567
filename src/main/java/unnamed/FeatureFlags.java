package unnamed;

/**
 * Switches set by the configuration: preference "conf_flags" holds a decimal number whose bit n is
 * flag n. The bundled config and server config sections set it.
 */
public class FeatureFlags {

	public static boolean isEnabled(int flag) {
		String flags = Preferences.getInstance().getString("conf_flags");
		if (flags == null) {
			return false;
		}
		return ((Integer.parseInt(flags) >> flag) & 1) != 0;
	}
}
