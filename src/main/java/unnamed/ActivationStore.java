package unnamed;

import java.util.Random;

/**
 * This install's activation state, kept in the preferences: an id made once for the install, and
 * the activation code once one was granted.
 */
public class ActivationStore {

	private static final String ID_KEY = "activation_id";

	private static final String CODE_KEY = "activation_code";

	public String getId() {
		Preferences prefs = Preferences.getInstance();
		if (prefs.getString(ID_KEY) == null) {
			prefs.setValue(ID_KEY, Long.toString(Math.abs(new Random().nextLong()), 36));
			prefs.save();
		}
		return prefs.getString(ID_KEY);
	}

	public void setCode(String code) {
		Preferences prefs = Preferences.getInstance();
		prefs.setValue(CODE_KEY, code);
		prefs.save();
	}
}
