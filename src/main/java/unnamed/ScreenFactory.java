package unnamed;

/**
 * Builds the screens the application opens by name.
 */
public class ScreenFactory {

	public static Screen createHomeScreen() {
		return PageFactory.buildPage(ResourceLoader.getInstance().getView("home"));
	}
}
