package unnamed;

/**
 * What a link, soft key or list row does. Either a numbered type with its data (3 view link, 5 call,
 * 6 SMS, 7 save contact, 9 show a result item, 13 choose a language) or a named action with a
 * target ("command" with a command name, "web" with a URL). LinkLoader runs it.
 */
public class Command {

	private int type = -1;

	private Object data;

	private String action;

	private String target;

	public Command(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public Command(String action, String target) {
		this.action = action;
		this.target = target;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public String getAction() {
		return action;
	}

	public String getTarget() {
		return target;
	}
}
