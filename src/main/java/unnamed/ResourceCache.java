package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Downloaded views, string tables and images, kept by name in the record store "cache". Each record
 * holds the name, then the bytes.
 */
public class ResourceCache {

	private static final String STORE_NAME = "cache";

	private static ResourceCache instance = new ResourceCache();

	private String splashVersion;

	public static ResourceCache getInstance() {
		return instance;
	}

	/**
	 * The record id of a name, or -1.
	 */
	private int find(RecordStore store, String name) throws RecordStoreException, IOException {
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		try {
			while (records.hasNextElement()) {
				int id = records.nextRecordId();
				if (reader(store.getRecord(id)).readUTF().equals(name)) {
					return id;
				}
			}
			return -1;
		} finally {
			records.destroy();
		}
	}

	private static DataInputStream reader(byte[] record) {
		return new DataInputStream(new ByteArrayInputStream(record));
	}

	public synchronized byte[] getBytes(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				int id = find(store, name);
				if (id < 0) {
					return null;
				}
				DataInputStream in = reader(store.getRecord(id));
				in.readUTF();
				byte[] data = new byte[in.available()];
				in.readFully(data);
				return data;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces what is stored under the name.
	 */
	public synchronized boolean store(String name, byte[] data) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(name);
			out.write(data);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				int id = find(store, name);
				if (id < 0) {
					store.addRecord(record, 0, record.length);
				} else {
					store.setRecord(id, record, 0, record.length);
				}
			} finally {
				store.closeRecordStore();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean storeView(String name, byte[] data) {
		return store(name, data);
	}

	/**
	 * Adds the bytes to the end of what is stored under the name.
	 */
	public synchronized boolean append(String name, byte[] data) {
		byte[] old = getBytes(name);
		if (old == null) {
			return store(name, data);
		}
		byte[] joined = new byte[old.length + data.length];
		System.arraycopy(old, 0, joined, 0, old.length);
		System.arraycopy(data, 0, joined, old.length, data.length);
		return store(name, joined);
	}

	public InputStream openStream(String name) {
		byte[] data = getBytes(name);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/**
	 * Null when nothing is stored under the name or the bytes are not an image.
	 */
	public Image getImage(String name) {
		byte[] data = getBytes(name);
		if (data == null) {
			return null;
		}
		try {
			return Image.createImage(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Puts every cached image into the table, except the names in skipped and those already there.
	 * False when the record store cannot be read.
	 */
	public synchronized boolean loadSkipped(Hashtable table, Hashtable skipped) {
		Vector names = new Vector();
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				RecordEnumeration records = store.enumerateRecords(null, null, false);
				while (records.hasNextElement()) {
					names.addElement(reader(records.nextRecord()).readUTF());
				}
				records.destroy();
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return false;
		}
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			if (!skipped.containsKey(name) && !table.containsKey(name)) {
				Image image = getImage(name);
				if (image != null) {
					table.put(name, image);
				}
			}
		}
		return true;
	}

	public String getSplashVersion() {
		return splashVersion;
	}

	public void setSplashVersion(String splashVersion) {
		this.splashVersion = splashVersion;
	}
}
