package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The application's settings: what was saved in the record store, then the bundled config for keys
 * not saved yet. save writes every value back to the record store.
 */
public class Preferences {

	/**
	 * Set once the user has opened the help page.
	 */
	public static final String HELP_KEY = "help_shown";

	/**
	 * The code of the language the strings are shown in.
	 */
	public static final String LANGUAGE_KEY = "conf_lang";

	private static final String STORE_NAME = "prefs";

	private static Preferences instance;

	private Hashtable values = new Hashtable();

	public static synchronized Preferences getInstance() {
		if (instance == null) {
			instance = new Preferences();
			instance.load();
		}
		return instance;
	}

	/**
	 * The table behind the settings; the config loader fills in the keys it does not hold yet.
	 */
	public Hashtable getTable() {
		return values;
	}

	public String getString(String key) {
		return (String) values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, String value) {
		setValue(key, value);
	}

	public boolean save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.size());
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				out.writeUTF(key);
				out.writeUTF(getString(key));
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A store that is missing or cannot be read leaves the settings empty.
	 */
	private void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int count = in.readInt(); count > 0; count--) {
					String key = in.readUTF();
					values.put(key, in.readUTF());
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public String getLanguageCode() {
		return getString(LANGUAGE_KEY);
	}

	/**
	 * From conf_lang_option, e.g. "en:English;fr:French": the current language code, then each code
	 * followed by its name. Null when there is no option list.
	 */
	public String[] getLanguageList() {
		String options = getString("conf_lang_option");
		if (options == null) {
			return null;
		}
		Vector list = new Vector();
		list.addElement(getLanguageCode());
		int start = 0;
		while (start < options.length()) {
			int end = options.indexOf(';', start);
			if (end < 0) {
				end = options.length();
			}
			String option = options.substring(start, end);
			int colon = option.indexOf(':');
			if (colon > 0) {
				list.addElement(option.substring(0, colon));
				list.addElement(option.substring(colon + 1));
			}
			start = end + 1;
		}
		String[] languages = new String[list.size()];
		list.copyInto(languages);
		return languages;
	}
}
