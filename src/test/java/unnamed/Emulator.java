package unnamed;

import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the MIDlet in MicroEmulator's headless mode inside the test JVM (surefire gives each test
 * class a JVM of its own) and works the page it shows as a user does.
 */
class Emulator {

	/**
	 * The URLs the MIDlet asked the phone to handle (calls, messages, web pages).
	 */
	static final Vector requests = new Vector();

	static void start() {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				requests.addElement(text.substring(text.indexOf("URL:") + 4).trim());
			}
		});
		Headless.main(new String[] { "--appclassloader", "system", "com.elveren.application.ScanLife" });
	}

	/**
	 * The page shown, painted.
	 */
	static ItemCanvas page() {
		ItemCanvas page = (ItemCanvas) Display.getCurrentScreen();
		screen(page);
		return page;
	}

	static ItemCanvas key(int keyCode) {
		page().keyPressed(keyCode);
		return page();
	}

	/**
	 * Runs a command as a link or soft key of the page does.
	 */
	static ItemCanvas command(String name) {
		LinkLoader.load(new Command("command", name));
		return page();
	}

	static ItemCanvas show(View view) {
		Display.show(PageFactory.buildPage(view));
		return page();
	}

	/**
	 * The first point of the page, row by row, where the widget was painted; null when it was not.
	 */
	static int[] spot(ItemCanvas page, Widget widget) {
		for (int y = 0; y < page.getHeight(); y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				if (ItemCanvas.resolveHandler(x, y) == widget.getId()) {
					return new int[] { x, y };
				}
			}
		}
		return null;
	}

	/**
	 * A tap on the point of the screen where the widget was painted.
	 */
	static ItemCanvas tap(Widget widget) {
		ItemCanvas page = page();
		int[] spot = spot(page, widget);
		if (spot == null) {
			throw new AssertionError("not on screen: " + widget);
		}
		page.pointerPressed(spot[0], spot[1]);
		page.pointerReleased(spot[0], spot[1]);
		return page();
	}

	/**
	 * The colour of every pixel of the page as the phone shows it. It is painted on the emulator's
	 * event thread, which paints the page shown too, so the two never paint into the shared buffer
	 * at once.
	 */
	static int[] screen(ItemCanvas page) {
		Image image = Image.createImage(page.getWidth(), page.getHeight());
		FutureTask<Object> paint = new FutureTask<>(() -> page.paint(image.getGraphics()), null);
		Display.lcd().callSerially(paint);
		try {
			paint.get();
		} catch (ExecutionException e) {
			throw new AssertionError(e.getCause());
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		int[] pixels = new int[page.getWidth() * page.getHeight()];
		image.getRGB(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
		return pixels;
	}

	/**
	 * The last URL the MIDlet asked the phone to handle, waiting for it up to a second.
	 */
	static String lastRequest(int count) throws InterruptedException {
		for (int i = 0; i < 100 && requests.size() < count; i++) {
			Thread.sleep(10);
		}
		return (String) requests.lastElement();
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

	/**
	 * A child of a view: the tag, its value and its attributes as name, value pairs.
	 */
	static KeyValueTable tag(String name, String value, String... attributes) {
		KeyValueTable table = new KeyValueTable(name);
		table.setValue(value);
		for (int i = 0; i < attributes.length; i += 2) {
			table.add(attributes[i], attributes[i + 1]);
		}
		return table;
	}
}
