package unnamed;

import java.util.Vector;

/**
 * One action of a server reply. Its name is the section's type attribute (e.g. "update"), its type
 * the numeric typeid (1 tel, 2 contact, 3 sms, 4 e-mail, 5 mms, 7 web, 8 calendar, 9 note), its
 * description the title attribute; the properties are its attributes.
 */
public class ResultItem {

	private String name;

	private int type;

	private String description;

	private String handler;

	private int command;

	private Vector attributes = new Vector();

	public void setType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTypeId(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setTitle(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public void addAttribute(ItemAttribute attribute) {
		attributes.addElement(attribute);
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public ItemAttribute getAttributeAt(int i) {
		return (ItemAttribute) attributes.elementAt(i);
	}

	/**
	 * The first attribute with this name, or null.
	 */
	public ItemAttribute getAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			ItemAttribute attribute = getAttributeAt(i);
			if (attribute.getName() != null && attribute.getName().equals(name)) {
				return attribute;
			}
		}
		return null;
	}

	public String getAttributeValue(String name) {
		ItemAttribute attribute = getAttribute(name);
		return attribute == null ? null : attribute.getValue();
	}
}
