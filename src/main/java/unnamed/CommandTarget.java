package unnamed;

/**
 * Receives every event the Navigator dispatches and acts on the command ids it knows.
 */
public interface CommandTarget {
	public int handleCommand(KeyEvent keyEvent, Object o);
}
