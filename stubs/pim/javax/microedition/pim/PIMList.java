/*
 * Stand-in for JSR-75's PIMList (see PIM.java).
 */
package javax.microedition.pim;

public interface PIMList {

	public void close() throws PIMException;
}
