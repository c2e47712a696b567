package unnamed;

/**
 * Starts the application: reads the config, strings and images, registers the command targets and
 * shows the home page. As a target itself it reloads the strings of a chosen language (event 25)
 * and starts an activation (event 24).
 */
public class Bootstrap implements CommandTarget {

	/**
	 * The screen width the bundled images are drawn for; narrower screens get them scaled down.
	 */
	private static final int ART_WIDTH = 240;

	public void start() {
		ResourceLoader loader = ResourceLoader.getInstance();
		Preferences prefs = Preferences.getInstance();
		loader.putProperties(prefs.getTable());
		Localizer localizer = Localizer.getInstance();
		localizer.loadStrings(prefs.getLanguageCode());
		loader.putPropertiesWithScale(localizer.getImages(), new PageCanvas(true).getWidth() / (float) ART_WIDTH);
		Navigator.register(new CommandHandler());
		Navigator.register(this);
		Display.show(ScreenFactory.createHomeScreen());
	}

	public int handleCommand(KeyEvent keyEvent, Object o) {
		switch (keyEvent.getCommandId()) {
		case 25:
			Localizer.getInstance().loadStrings(keyEvent.getData());
			Display.show(ScreenFactory.createHomeScreen());
			Display.repaint();
			break;
		case 24:
			ActivationStore store = new ActivationStore();
			Transport transport = new Transport();
			ActivationClient client = new ActivationClient(transport, new Verifier(), store);
			transport.setListener(client);
			client.activate("id=" + store.getId());
			break;
		}
		return 0;
	}
}
