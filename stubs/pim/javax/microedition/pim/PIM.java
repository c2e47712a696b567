/*
 * Stand-in for the phone's JSR-75 PIM API (javax.microedition.pim), which is not published
 * as a library.
 * Only the members the application calls; the contact list lives in memory (MemoryContactList) and
 * each saved contact is printed, as the emulator has no address book.
 */
package javax.microedition.pim;

public abstract class PIM {

	public static final int CONTACT_LIST = 1;

	public static final int READ_WRITE = 3;

	private static PIM instance = new PIM() {
		public PIMList openPIMList(int pimListType, int mode) throws PIMException {
			if (pimListType != CONTACT_LIST) {
				throw new PIMException("only the contact list is available");
			}
			return new MemoryContactList();
		}
	};

	public static PIM getInstance() {
		return instance;
	}

	public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
