/*
 * Stand-in for JSR-75's ContactList (see PIM.java).
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {

	public Contact createContact();
}
