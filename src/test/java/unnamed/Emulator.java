package unnamed;

import java.util.Vector;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode inside the test JVM (surefire gives each test
 * class a JVM of its own) and works the page it shows as a user does.
 */
class Emulator {

	static void start() {
		Headless.main(new String[] { "--appclassloader", "system", "com.elveren.application.ScanLife" });
	}

	/**
	 * The page shown, painted.
	 */
	static ItemCanvas page() {
		ItemCanvas page = (ItemCanvas) Display.getCurrentScreen();
		page.repaint();
		page.serviceRepaints();
		return page;
	}

	static ItemCanvas key(int keyCode) {
		page().keyPressed(keyCode);
		return page();
	}

	static String title(ItemCanvas page) {
		for (int i = 0; i < page.getItems().size(); i++) {
			if (page.getItems().elementAt(i) instanceof TitleItem) {
				return ((TitleItem) page.getItems().elementAt(i)).getText();
			}
		}
		return null;
	}

	/**
	 * The text of every text widget and row on the page, in order.
	 */
	static Vector texts(ItemCanvas page) {
		Vector texts = new Vector();
		for (int i = 0; i < page.getItems().size(); i++) {
			Object item = page.getItems().elementAt(i);
			if (item instanceof TextItem) {
				texts.addElement(((TextItem) item).getText());
			} else if (item instanceof HistoryItem) {
				texts.addElement(((HistoryItem) item).getText());
			}
		}
		return texts;
	}
}
