/*
 * Drives the running MIDlet with key codes, taps, drags and commands, and checks titles, focus,
 * the page stack, preferences, the scroll bar and the loading overlay. The MIDlet starts once for
 * the class. Before each test, every page above the bottom one is popped and the home command
 * runs, so each test begins on Home. Tall pages are built from a view of thirty link and break
 * pairs, and scrolling is read from the pixels of the painted scroll bar thumb rather than from
 * any field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NavigationTest {

	/**
	 * These are key codes as the emulator sends them: -6 and -7 are the soft keys, and -1, -2 and
	 * -5 are up, down and fire on the direction pad.
	 */
	private static final int LEFT_SOFT = -6;
	private static final int RIGHT_SOFT = -7;
	private static final int UP = -1;
	private static final int DOWN = -2;
	private static final int FIRE = -5;

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Before
	public void home() {
		// Pops pages down to the bottom one, so that the stack depth checked in the tests starts
		// from a known page.
		while (Display.getStackSize() > 1) {
			Display.popScreen();
		}
		Emulator.command("home");
	}

	@Test
	public void helpSavesItsFlagThenOpensTheHelpPage() {
		// The flag is set to false first, so the check below shows that opening Help writes true
		// rather than finding it already there.
		Preferences.getInstance().setValue(Preferences.HELP_KEY, "false");
		ItemCanvas help = Emulator.key(FIRE); // on the focused link, Help
		assertEquals("Help", Emulator.title(help));
		assertEquals("true", Preferences.getInstance().getString(Preferences.HELP_KEY));
	}

	@Test
	public void backReturnsToThePreviousPageButNeverPopsTheLast() {
		Emulator.command("help");
		// On the help page the right soft key is Back, which returns to Home.
		assertEquals("Home", Emulator.title(Emulator.key(RIGHT_SOFT)));
		assertEquals(2, Display.getStackSize());
		// Two back commands still leave one page, because back never pops the bottom one.
		Emulator.command("back");
		Emulator.command("back");
		assertEquals(1, Display.getStackSize());
	}

	@Test
	public void homeShowsTheHomePage() {
		Emulator.command("help");
		assertEquals("Home", Emulator.title(Emulator.command("home")));
	}

	@Test
	public void refreshLaysThePageOutAgain() {
		ItemCanvas home = Emulator.page();
		// Item 7 of the home page is the Exit link. After its text is made long, a repaint alone
		// leaves it whole; only refresh lays the page out again and cuts it to end in an ellipsis.
		TextItem exit = (TextItem) home.getItems().elementAt(7);
		exit.setText("Exit the application now and come back later when there is time again");
		Emulator.page();
		assertFalse(exit.getText().endsWith("..."));
		Emulator.command("refresh");
		assertTrue(exit.getText().endsWith("..."));
	}

	@Test
	public void theLanguagePageListsTheLanguagesAndAChosenOneIsShown() {
		ItemCanvas languages = Emulator.command("language");
		assertEquals("Language", Emulator.title(languages));
		// Items 2 and 3 are the English and French rows, and the action data of each is its
		// language code.
		HeaderBar english = (HeaderBar) languages.getItems().elementAt(2);
		HeaderBar french = (HeaderBar) languages.getItems().elementAt(3);
		assertEquals("en", english.getAction().getData());
		assertTrue(english.isSelected());
		assertEquals("fr", french.getAction().getData());

		// DOWN moves the focus from English to French, and the right soft key, Select here,
		// applies it, so Home comes back titled in French.
		Emulator.key(DOWN);
		ItemCanvas home = Emulator.key(RIGHT_SOFT); // Select
		assertEquals("fr", Preferences.getInstance().getLanguageCode());
		assertEquals("Accueil", Emulator.title(home));

		// A command of type 13 switches the language. For a code with no string table, the French
		// page stays. The last call restores English for later tests.
		LinkLoader.load(new Command(13, "xx")); // no string table for it
		assertEquals("Accueil", Emulator.title(Emulator.page()));
		LinkLoader.load(new Command(13, "en"));
	}

	@Test
	public void upAndDownMoveTheFocusAndFireRunsIt() {
		ItemCanvas home = Emulator.page();
		// The page opens with Help focused, so one DOWN focuses Language. DOWN then UP comes back
		// to Language, and FIRE opens its page.
		Emulator.key(DOWN);
		assertEquals("Language", ((TextItem) home.getSelected()).getText());
		Emulator.key(DOWN);
		Emulator.key(UP);
		assertEquals("Language", ((TextItem) home.getSelected()).getText());
		assertEquals("Language", Emulator.title(Emulator.key(FIRE)));
	}

	/**
	 * Builds a page taller than the screen: a title, then thirty help links, each followed by a
	 * line break.
	 */
	private static View tallPage() {
		View view = new View("tall");
		view.addChild(Emulator.tag("title", "Tall"));
		for (int i = 0; i < 30; i++) {
			view.addChild(Emulator.tag("link", null, "res_id", "cmd_help", "action", "command", "target", "help"));
			view.addChild(Emulator.tag("br", null));
		}
		return view;
	}

	/**
	 * The top of the scroll bar's thumb, the first black pixel of its left edge.
	 */
	private static int thumbTop(ItemCanvas page) {
		int[] screen = Emulator.screen(page);
		// The thumb's left edge is sampled six pixels in from the right side, from the top of the
		// content area downward. The mask drops the alpha byte so only RGB is compared with black,
		// and -1 means no thumb was found.
		int x = page.getWidth() - 6;
		for (int y = page.getContentTop(); y < page.getHeight(); y++) {
			if ((screen[y * page.getWidth() + x] & 0xFFFFFF) == 0) {
				return y;
			}
		}
		return -1;
	}

	@Test
	public void downScrollsATallPageWithItsScrollBarToItsLastLink() {
		ItemCanvas tall = Emulator.show(tallPage());
		int top = thumbTop(tall);
		assertTrue(top >= 0);
		// The last link is the second to last item, because a br follows it.
		Object last = tall.getItems().elementAt(tall.getItems().size() - 2);
		// Sixty presses is a cap: a focus that never reaches the last link fails the assertion
		// instead of looping forever.
		for (int i = 0; i < 60 && tall.getSelected() != last; i++) {
			Emulator.key(DOWN);
		}
		assertSame(last, tall.getSelected());
		assertTrue(thumbTop(tall) > top);
	}

	@Test
	public void aDragScrollsATallPage() {
		ItemCanvas tall = Emulator.show(tallPage());
		int top = thumbTop(tall);
		// A drag 60 pixels upward, from y 150 to 90, moves the content up, so the thumb moves
		// down.
		tall.pointerPressed(20, 150);
		tall.pointerDragged(20, 90);
		tall.pointerReleased(20, 90);
		assertTrue(thumbTop(tall) > top);
	}

	@Test
	public void aSlowDragUpFromASelectedLinkScrollsWithoutRunningIt() {
		ItemCanvas tall = Emulator.show(tallPage());
		int top = thumbTop(tall);
		TextItem link = (TextItem) tall.getItems().elementAt(5);
		// The first tap only selects the link. The drag then starts on it and moves up one pixel
		// at a time for ten pixels, repainting after each step. The page is still titled Tall
		// afterwards, which shows the release did not run the link.
		Emulator.tap(link);
		int[] spot = Emulator.spot(tall, link);
		tall.pointerPressed(spot[0], spot[1]);
		for (int y = spot[1] - 1; y >= spot[1] - 10; y--) {
			tall.pointerDragged(spot[0], y);
			Emulator.page();
		}
		tall.pointerReleased(spot[0], spot[1] - 10);
		assertEquals("Tall", Emulator.title(Emulator.page()));
		assertTrue(thumbTop(tall) > top);
	}

	@Test
	public void aTapSelectsALinkAndASecondTapRunsIt() {
		ItemCanvas home = Emulator.page();
		// Item 5 of the home page is the Language link. One tap selects it without leaving Home,
		// and a second tap opens it.
		TextItem language = (TextItem) home.getItems().elementAt(5);
		Emulator.tap(language);
		assertTrue(language.isSelected());
		assertEquals("Home", Emulator.title(Emulator.page()));
		assertEquals("Language", Emulator.title(Emulator.tap(language)));
	}

	@Test
	public void softKeysRunTheirEntriesAndOneWithoutAnEntryOpensTheMenu() {
		View view = new View("menu");
		MenuInfo menu = new MenuInfo("left");
		// Only the first entry has a type, soft1, which binds it to the left soft key. The right
		// soft key has no entry, so it opens the menu, where DOWN then FIRE reaches the entry
		// whose target is home.
		String[][] entries = { { "soft1", "cmd_help", "help" }, { null, "cmd_language", "language" },
				{ null, "cmd_exit", "home" } };
		for (int i = 0; i < entries.length; i++) {
			MenuItemInfo item = new MenuItemInfo();
			item.setType(entries[i][0]);
			item.setResId(entries[i][1]);
			item.setAction("command");
			item.setTarget(entries[i][2]);
			menu.addItem(item);
		}
		view.setMenu(menu);
		ItemCanvas page = Emulator.show(view);
		Emulator.key(RIGHT_SOFT);
		assertTrue(page.isToolbarActive());
		Emulator.key(DOWN);
		assertEquals("Home", Emulator.title(Emulator.key(FIRE)));
		// The view is shown again so that the left soft key, bound to the help entry, is pressed
		// from the same page.
		Emulator.show(view);
		assertEquals("Help", Emulator.title(Emulator.key(LEFT_SOFT)));
	}

	@Test
	public void theLoadingBarShowsWhileItsLoaderLoadsTheImageAndHidesAfter() throws Exception {
		View view = new View("splash");
		view.addChild(Emulator.tag("title", "Splash"));
		view.addChild(Emulator.tag("image", null, "res_id", "img_splash"));
		ItemCanvas page = Emulator.show(view);
		ImageItem splash = (ImageItem) page.getItems().elementAt(1);
		// The overlay shows while the splash image loads. Waiting up to a second for it to go
		// leaves the image set.
		for (int i = 0; i < 100 && ItemCanvas.getOverlay(page) != null; i++) {
			Thread.sleep(10);
		}
		assertNull(ItemCanvas.getOverlay(page));
		assertNotNull(splash.getImage());

		int top = Emulator.page().getContentTop();
		// While shown, an overlay pushes the content top down, and hiding it restores the earlier
		// top.
		page.showOverlay(new BackgroundJob(-1, "Busy"));
		assertTrue(Emulator.page().getContentTop() > top);
		page.hideOverlay();
		assertEquals(top, Emulator.page().getContentTop());
	}
}
