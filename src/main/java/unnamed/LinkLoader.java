package unnamed;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

/**
 * Runs commands, and loads the images a canvas lays out without having them.
 */
public class LinkLoader {

	/**
	 * The names of the commands CommandHandler runs, at their ids.
	 */
	private static final String[] COMMAND_NAMES = { "help", "back", "exit", null, null, "home", "language", "select",
			"refresh" };

	/**
	 * Contact properties saved to the phone's contact list, with their PIM field and attribute.
	 */
	private static final String[] CONTACT_KEYS = { "telcel", "telhome", "telwork", "email", "email2", "company",
			"jobtitle" };
	private static final int[] CONTACT_FIELDS = { Contact.TEL, Contact.TEL, Contact.TEL, Contact.EMAIL, Contact.EMAIL,
			Contact.ORG, Contact.TITLE };
	private static final int[] CONTACT_ATTRIBUTES = { Contact.ATTR_MOBILE, Contact.ATTR_HOME, Contact.ATTR_WORK,
			PIMItem.ATTR_NONE, PIMItem.ATTR_NONE, PIMItem.ATTR_NONE, PIMItem.ATTR_NONE };

	/**
	 * The parts of an address given without an "address" property, in order.
	 */
	private static final String[] ADDRESS_KEYS = { "staddr1", "staddr2", "city", "state", "zip", "country" };

	private ItemCanvas canvas;

	public LinkLoader(ItemCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Shows the canvas's loading bar for the widget; the bar's loader loads its image.
	 */
	public void register(int id) {
		canvas.showOverlay(new BackgroundJob(id, Localizer.getInstance().getString("msg_loading")));
	}

	/**
	 * A null command does nothing.
	 */
	public static void load(Command command) {
		if (command == null) {
			return;
		}
		BrowserLauncher browser = AppContext.getBrowserLauncher();
		if ("command".equals(command.getAction())) {
			for (int id = 0; id < COMMAND_NAMES.length; id++) {
				if (command.getTarget() != null && command.getTarget().equals(COMMAND_NAMES[id])) {
					Navigator.dispatch(KeyEvent.create(0, id), null);
				}
			}
			return;
		}
		if ("web".equals(command.getAction())) {
			browser.openUrl(command.getTarget());
			return;
		}
		switch (command.getType()) {
		case 3: // link to a bundled view, "scheme://name"
			String link = (String) command.getData();
			View view = ResourceLoader.getInstance().getView(link.substring(link.indexOf("://") + 3));
			Display.show(PageFactory.buildPage(view));
			Display.repaint();
			break;
		case 5: // call
			browser.openUrl("tel:" + ((ResultItem) command.getData()).getAttributeValue("num"));
			break;
		case 6: // SMS
			ResultItem sms = (ResultItem) command.getData();
			browser.openUrl("sms:" + sms.getAttributeValue("num") + "?body=" + sms.getAttributeValue("text"));
			break;
		case 7: // save contact
			saveContact((ResultItem) command.getData());
			break;
		case 9: // show a result
			ItemHandler.dispatchItem((ResultItem) command.getData());
			break;
		case 13: // choose a language
			Preferences prefs = Preferences.getInstance();
			prefs.setValue(Preferences.LANGUAGE_KEY, (String) command.getData());
			prefs.save();
			Navigator.dispatch(KeyEvent.create(0, 4), null);
			break;
		}
	}

	/**
	 * Adds the contact to the phone's contact list: the name, or first and last name, and every
	 * phone, e-mail, company, job title and address property it has, as its page shows them.
	 */
	private static void saveContact(ResultItem item) {
		try {
			ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
			Contact contact = list.createContact();
			String name = item.getAttributeValue("name");
			if (name == null) {
				String first = item.getAttributeValue("fname");
				String last = item.getAttributeValue("lname");
				name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
			}
			contact.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, name);
			for (int i = 0; i < CONTACT_KEYS.length; i++) {
				String value = item.getAttributeValue(CONTACT_KEYS[i]);
				if (value != null && value.length() > 0) {
					contact.addString(CONTACT_FIELDS[i], CONTACT_ATTRIBUTES[i], value);
				}
			}
			String address = item.getAttributeValue("address");
			if (address == null) {
				StringBuffer parts = new StringBuffer();
				for (int i = 0; i < ADDRESS_KEYS.length; i++) {
					String part = item.getAttributeValue(ADDRESS_KEYS[i]);
					if (part != null) {
						parts.append(part).append(' ');
					}
				}
				address = parts.toString().trim();
			}
			if (address.length() > 0) {
				contact.addString(Contact.FORMATTED_ADDR, PIMItem.ATTR_NONE, address);
			}
			contact.commit();
			list.close();
		} catch (PIMException e) {
			Toast.show(Localizer.getInstance().getString("msg_contact_unsptd"), "");
		}
	}
}
