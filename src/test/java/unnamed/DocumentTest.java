/*
 * Feeds server reply XML through ViewSerializer and ItemHandler and checks what the emulator then
 * shows: page texts, titles, soft key labels and the platform requests issued. Each test reads
 * Emulator.requests.size() first and passes one more to lastRequest, expecting exactly one new
 * request. Tests share the emulator, the display stack and the preferences, so a test that changes
 * conf_flags sets it back to "0".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.pim.MemoryContactList;

import org.junit.BeforeClass;
import org.junit.Test;

public class DocumentTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	private static UiDocument read(String xml) throws Exception {
		// Wraps the sections in a single <reply> root so that several of them parse as one
		// document.
		return new ViewSerializer().readDocument(new ByteArrayInputStream(("<reply>" + xml + "</reply>").getBytes("UTF-8")));
	}

	private static String property(String name, String value) {
		return "<property name=\"" + name + "\" type=\"string\">" + value + "</property>";
	}

	private static void system(String type, String properties) throws Exception {
		// All system sections are merged into one result list, which ItemHandler handles as it
		// would a server reply.
		ItemHandler.handleResults(read("<system type=\"" + type + "\">" + properties + "</system>").getSystemResults());
	}

	private static ResultItem action(int typeId, String properties) throws Exception {
		// One codeset with a single action; the test returns that first item.
		String xml = "<codeset numactions=\"1\"><action type=\"t\" title=\"Result\" typeid=\"" + typeId + "\">" + properties
				+ "</action></codeset>";
		return read(xml).getResultList(0).getItem(0);
	}

	@Test
	public void infoShowsItsTextWithAnOkKeyThatGoesBack() throws Exception {
		// Key -6 presses the soft key in slot 1, here OK, which pops the info page back to the
		// recorded stack depth.
		int depth = Display.getStackSize();
		system("info", property("text", "Welcome back"));
		ItemCanvas info = Emulator.page();
		assertEquals("Welcome back", Emulator.texts(info).elementAt(0));
		assertEquals("OK", info.toolbar.getSoftButton(1).getLabel());
		Emulator.key(-6);
		assertEquals(depth, Display.getStackSize());
	}

	@Test
	public void updateShowsItsMessageWithAnUpdateKeyOrOpensTheUrlAtOnceWhenForced() throws Exception {
		int requests = Emulator.requests.size();
		system("update", property("message", "A new version is out") + property("url", "http://example.com/new"));
		ItemCanvas update = Emulator.page();
		assertEquals("A new version is out", Emulator.texts(update).elementAt(0));
		assertEquals("Back", update.toolbar.getSoftButton(2).getLabel());
		assertEquals("Update", update.toolbar.getSoftButton(1).getLabel());
		Emulator.key(-6);
		assertEquals("http://example.com/new", Emulator.lastRequest(requests + 1));

		// With force set, the url is requested at once and no new page is pushed, so the update
		// page stays current.
		system("update", property("force", "true") + property("url", "http://example.com/now"));
		assertEquals("http://example.com/now", Emulator.lastRequest(requests + 2));
		assertSame(update, Display.getCurrentScreen());
	}

	@Test
	public void whileFeatureFlagFourIsOnResultsShowNoPage() throws Exception {
		// "16" has bit 4 set. While it is on, an info result pushes no page.
		Preferences.getInstance().setValue("conf_flags", "16");
		Screen shown = Display.getCurrentScreen();
		system("info", property("text", "Hidden"));
		assertSame(shown, Display.getCurrentScreen());
		Preferences.getInstance().setValue("conf_flags", "0");
	}

	@Test
	public void configAndMarketDataAreSavedAndLocalesFeedTheLanguagePage() throws Exception {
		system("config", property("conf_version", "2.1"));
		system("mktdata", property("mkt_region", "north"));
		system("locales", property("en", "English") + property("de", "Deutsch"));
		// Setting the private singleton to null makes the next getInstance read the values back
		// from the record store.
		Field instance = Preferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // read back from the record store, as after a restart
		assertEquals("2.1", Preferences.getInstance().getString("conf_version"));
		assertEquals("north", Preferences.getInstance().getString("mkt_region"));
		ItemCanvas languages = Emulator.command("language");
		// The fourth item of the language page carries the locale key "de" as its action data, not
		// the shown name "Deutsch".
		assertEquals("de", ((HeaderBar) languages.getItems().elementAt(3)).getAction().getData());
	}

	@Test
	public void severalActionsGiveAListWhoseRowsRunAndOneActionRunsAtOnce() throws Exception {
		String xml = "<codeset numactions=\"2\" title=\"Found\">"
				+ "<action type=\"t\" title=\"Call us\" typeid=\"1\">" + property("num", "5551234") + "</action>"
				+ "<action type=\"web\" typeid=\"7\">" + property("url", "http://example.com") + "</action></codeset>";
		ResultList results = read(xml).getResultList(0);
		ItemHandler.showCodeList(results);
		ItemCanvas list = Emulator.page();
		assertEquals("Found", Emulator.title(list));
		CodeItem call = (CodeItem) list.getItems().elementAt(2);
		CodeItem web = (CodeItem) list.getItems().elementAt(3);
		assertEquals("Call us", call.getText());
		// An action without a title shows its type attribute, here "web".
		assertEquals("web", web.getText());
		assertSame(Localizer.getInstance().getImage("icon_tel"), call.getIcon());
		assertSame(Localizer.getInstance().getImage("icon_web"), web.getIcon());
		assertEquals("Call", Emulator.title(Emulator.key(-6))); // Select on the focused first row

		// A list holding one action runs that action directly, requesting its url, instead of
		// showing a list.
		ResultList one = new ResultList();
		one.add(results.getItem(1));
		int requests = Emulator.requests.size();
		ItemHandler.showCodeList(one);
		assertEquals("http://example.com", Emulator.lastRequest(requests + 1));
	}

	@Test
	public void aPhoneNumberIsShownAndOkCallsIt() throws Exception {
		ItemHandler.dispatchItem(action(1, property("num", "5551234")));
		ItemCanvas call = Emulator.page();
		assertEquals("Call", Emulator.title(call));
		assertTrue(Emulator.texts(call).contains("5551234"));
		int requests = Emulator.requests.size();
		Emulator.key(-6);
		// OK requests the number as a "tel:" URL.
		assertEquals("tel:5551234", Emulator.lastRequest(requests + 1));
	}

	@Test
	public void aTextMessageIsShownAndSendSendsIt() throws Exception {
		ItemHandler.dispatchItem(action(3, property("num", "5550000") + property("text", "Hello")));
		ItemCanvas sms = Emulator.page();
		assertTrue(Emulator.texts(sms).contains("Hello"));
		assertEquals("Send", sms.toolbar.getSoftButton(1).getLabel());
		int requests = Emulator.requests.size();
		Emulator.key(-6);
		// Send requests an "sms:" URL with the text as its body query.
		assertEquals("sms:5550000?body=Hello", Emulator.lastRequest(requests + 1));
	}

	@Test
	public void aContactIsShownWithItsBirthdayAndSaveAddsItToThePhone() throws Exception {
		ItemHandler.dispatchItem(action(2, property("fname", "Ann") + property("lname", "Lee")
				+ property("telcel", "555 0101") + property("company", "Acme") + property("jobtitle", "Chief")
				+ property("email", "ann@example.com") + property("city", "Oslo")
				+ "<property name=\"birthday\" type=\"date\" yr=\"1980\" mon=\"5\" dat=\"7\"></property>"));
		ItemCanvas contact = Emulator.page();
		assertEquals("Contact", Emulator.title(contact));
		String[] shown = { "Ann Lee", "Mobile", "555 0101", "Company", "Acme", "Title", "Chief", "E-mail",
				"ann@example.com", "Address", "Oslo ", "Birthday", "1980-05-07" };
		for (int i = 0; i < shown.length; i++) {
			assertTrue(shown[i], Emulator.texts(contact).contains(shown[i]));
		}
		// An "at" attribute with hr and min adds the time, padded the same way: 9 and 5 give
		// "09:05".
		ResultItem timed = action(8, "<property name=\"at\" yr=\"2026\" mon=\"12\" dat=\"1\" hr=\"9\" min=\"5\"></property>");
		assertEquals("2026-12-01 09:05", timed.getAttribute("at").getText());
		assertEquals("Save", contact.toolbar.getSoftButton(1).getLabel());
		Emulator.key(-6);
		// Save writes field/attribute=value pairs of the PIM contact, in the order name, mobile,
		// e-mail, company, title, address.
		assertEquals("105/0=Ann Lee; 115/16=555 0101; 103/0=ann@example.com; 109/0=Acme; 116/0=Chief; 104/0=Oslo",
				MemoryContactList.saved.lastElement());
	}

	@Test
	public void otherTypesOpenAValidRedirectOrShowTheirMessage() throws Exception {
		// For each type a wpexecurl with an http URL is requested. An ftp URL instead shows an
		// alert with that type's localized message.
		int[] types = { 4, 5, 8, 9 };
		String[] messages = { "msg_barcode_unsptd", "msg_mms_error_unsptd", "msg_calendar_unsptd", "msg_note_upsptd" };
		for (int i = 0; i < types.length; i++) {
			int requests = Emulator.requests.size();
			ItemHandler.dispatchItem(action(types[i], property("wpexecurl", "http://example.com/" + i)));
			assertEquals("http://example.com/" + i, Emulator.lastRequest(requests + 1));
			ItemHandler.dispatchItem(action(types[i], property("wpexecurl", "ftp://example.com")));
			Alert alert = (Alert) Display.lcd().getCurrent();
			assertEquals(Localizer.getInstance().getString(messages[i]), alert.getString());
			// Leaves the alert so that the page comes back before the next type is tried.
			Display.resume();
			// The emulator sets a screen later, on its event thread: wait for the page to be back
			// before the next alert, which it sets at once.
			for (int wait = 0; wait < 100 && Display.lcd().getCurrent() instanceof Alert; wait++) {
				Thread.sleep(10);
			}
		}
	}
}
