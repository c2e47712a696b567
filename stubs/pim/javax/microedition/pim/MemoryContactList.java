/*
 * Stand-in for the phone's address book behind the JSR-75 contact list (see PIM.java): committed
 * contacts are kept in memory, in the order saved, and printed.
 */
package javax.microedition.pim;

import java.util.Vector;

public class MemoryContactList implements ContactList {

	/**
	 * Each saved contact as "field/attributes=value" entries joined by "; ".
	 */
	public static final Vector saved = new Vector();

	public Contact createContact() {
		return new Contact() {
			private StringBuffer fields = new StringBuffer();

			public void addString(int field, int attributes, String value) {
				fields.append(fields.length() == 0 ? "" : "; ").append(field).append('/').append(attributes)
						.append('=').append(value);
			}

			public void commit() {
				saved.addElement(fields.toString());
				System.out.println("PIM stand-in: contact saved: " + fields);
			}
		};
	}

	public void close() {
	}
}
