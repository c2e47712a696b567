package unnamed;

/**
 * An event sent through the Navigator: the command id the targets switch on, and an optional text
 * such as a language code.
 */
public class KeyEvent {

	private int commandId;

	private String data;

	private KeyEvent(int commandId, String data) {
		this.commandId = commandId;
		this.data = data;
	}

	public static KeyEvent create(int source, int commandId) {
		return new KeyEvent(commandId, null);
	}

	public static KeyEvent create(int source, int commandId, String data) {
		return new KeyEvent(commandId, data);
	}

	public int getCommandId() {
		return commandId;
	}

	public String getData() {
		return data;
	}
}
