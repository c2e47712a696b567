/*
 * Stand-in for JSR-75's PIMItem (see PIM.java).
 */
package javax.microedition.pim;

public interface PIMItem {

	public static final int ATTR_NONE = 0;

	public void addString(int field, int attributes, String value);

	public void commit() throws PIMException;
}
