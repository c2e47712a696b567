package unnamed;

/**
 * An event sent through the Navigator: where it came from, the command id the targets switch on,
 * and an optional text such as a language code.
 */
public class KeyEvent {

	private int source;

	private int commandId;

	private String data;

	private KeyEvent(int source, int commandId, String data) {
		this.source = source;
		this.commandId = commandId;
		this.data = data;
	}

	public static KeyEvent create(int source, int commandId) {
		return new KeyEvent(source, commandId, null);
	}

	public static KeyEvent create(int source, int commandId, String data) {
		return new KeyEvent(source, commandId, data);
	}

	public int getSource() {
		return source;
	}

	public int getCommandId() {
		return commandId;
	}

	public String getData() {
		return data;
	}
}
