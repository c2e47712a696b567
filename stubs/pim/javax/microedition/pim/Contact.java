/*
 * Stand-in for JSR-75's Contact (see PIM.java): the fields and attributes the application uses,
 * with JSR-75's values.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

	public static final int EMAIL = 103;

	public static final int FORMATTED_ADDR = 104;

	public static final int FORMATTED_NAME = 105;

	public static final int ORG = 109;

	public static final int TEL = 115;

	public static final int TITLE = 116;

	public static final int ATTR_HOME = 8;

	public static final int ATTR_MOBILE = 16;

	public static final int ATTR_WORK = 512;
}
