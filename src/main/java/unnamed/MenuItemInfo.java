package unnamed;

/**
 * One menu entry of a view: the soft key it sits on ("soft1" left, "soft2" right), the string
 * resource of its label, and what it does, either an action with a target or a ready command.
 */
public class MenuItemInfo {

	private String type;

	private String resId;

	private String label;

	private String action;

	private String target;

	private Command command;

	public void setType(String type) {
		this.type = type;
	}

	public void setSoftKey(String softKey) {
		setType(softKey);
	}

	public void setIconKey(String iconKey) {
		setType(iconKey);
	}

	public String getType() {
		return type;
	}

	public String getIconKey() {
		return type;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setResourceKey(String resourceKey) {
		setResId(resourceKey);
	}

	public void setLabelResId(String labelResId) {
		setResId(labelResId);
	}

	public String getResId() {
		return resId;
	}

	public String getResourceKey() {
		return resId;
	}

	/**
	 * A label given as text; views name a string resource instead, so it is usually null.
	 */
	public String getLabel() {
		return label;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActionType(String actionType) {
		setAction(actionType);
	}

	public String getAction() {
		return action;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setActionValue(String actionValue) {
		setTarget(actionValue);
	}

	public String getTarget() {
		return target;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public Command getCommand() {
		return command;
	}
}
