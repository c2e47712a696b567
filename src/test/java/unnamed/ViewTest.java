/*
 * Checks ViewSerializer and the page builder. A view written to bytes reads back with its ids,
 * children and menu, and string tables are read from XML and round-trip. Each tag builds its
 * widget with the attributes given, and layout cuts or wraps content too wide for its line. The
 * MIDlet starts once for the class, so pages are built and painted through the emulator, and some
 * checks read pixel colours such as the highlight F0852F.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewTest {

	private static final ViewSerializer codec = new ViewSerializer();

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void aWrittenViewReadsBackWithItsIdsChildrenAndMenu() {
		View view = new View("page");
		view.setTitleResId("title_home");
		view.setBgResId("img_bckg");
		view.setFooterResId("http://example.com/bg");
		view.addChild(Emulator.tag("link", null, "res_id", "cmd_help", "target", "help"));
		view.addChild(Emulator.tag("br", null));
		MenuInfo menu = new MenuInfo("left");
		MenuItemInfo item = new MenuItemInfo();
		item.setType("soft2");
		item.setResId("cmd_back");
		item.setAction("command");
		item.setTarget("back");
		menu.addItem(item);
		view.setMenu(menu);

		// writeView turns the view into bytes, and readView reads them back into a new View.
		View read = codec.readView(new ByteArrayInputStream(codec.writeView(view)));
		assertEquals("page title_home img_bckg http://example.com/bg 2", read.getName() + " " + read.getTitleResId() + " "
				+ read.getBgResId() + " " + read.getFooterResId() + " " + read.getChildCount());
		assertEquals(view.getChild(0).toString(), read.getChild(0).toString());
		assertEquals("br", read.getChild(1).getName());
		MenuItemInfo back = read.getMenu().getItem(0);
		assertEquals("soft2 cmd_back command back", back.getType() + " " + back.getResId() + " " + back.getAction() + " " + back.getTarget());
	}

	@Test
	public void stringTablesReadFromResourcesAndWrittenTablesReadBack() throws Exception {
		// For the duplicate name a the first value wins, the blank b is stored as an empty string,
		// and the locale attribute goes in under sb_local.
		String xml = "<resources locale=\"en;fr\"><string name=\"a\">first</string><string name=\"a\">second</string>"
				+ "<string name=\"b\"> </string></resources>";
		Hashtable table = new Hashtable();
		assertTrue(codec.readStrings(new ByteArrayInputStream(xml.getBytes("UTF-8")), table));
		assertEquals("first", table.get("a"));
		assertEquals("", table.get("b"));
		assertEquals("en;fr", table.get("sb_local"));
		// writeStrings then readStringTable give back an equal table, sb_local included. The next
		// line shows that cut-off XML makes readStrings return false.
		assertEquals(table, codec.readStringTable(codec.writeStrings(table)));
		assertTrue(!codec.readStrings(new ByteArrayInputStream("<resources><string".getBytes()), new Hashtable()));
	}

	@Test
	public void everyTagBecomesItsWidgetOnThePage() {
		View view = new View("tags");
		view.setBgResId("img_bckg");
		view.addChild(Emulator.tag("title", "Tags"));
		view.addChild(Emulator.tag("textarea", "Red", "color", "FF0000", "font_style", "bold italic", "font_size",
				"large", "halign", "center", "valign", "bottom"));
		// With file, the textarea takes its text from that resource, one item per line, and the
		// first line is the XML declaration.
		view.addChild(Emulator.tag("textarea", null, "file", "res_image.xml"));
		view.addChild(Emulator.tag("link", null, "res_id", "cmd_help", "action", "command", "target", "help"));
		view.addChild(Emulator.tag("image", null, "res_id", "icon_web", "width", "50%", "halign", "right"));
		view.addChild(Emulator.tag("br", null));
		view.addChild(Emulator.tag("hr", null));
		view.addChild(Emulator.tag("historyitem", null, "line1_text", "Scan", "line2_text", "Today", "img_res_id",
				"icon_note", "action", "command", "target", "home"));
		view.addChild(Emulator.tag("langitem", "English", "local", "en", "select", "true"));
		KeyValueTable code = Emulator.tag("codeitem", "Row", "icon", "icon_sms");
		ResultItem result = new ResultItem();
		code.setUserData(result);
		view.addChild(code);
		ItemCanvas page = Emulator.show(view);
		ItemList items = page.getItems();

		// Item 0 is the background image made from setBgResId.
		assertTrue(((ImageItem) items.elementAt(0)).isBackground());
		assertEquals("Tags", Emulator.title(page));
		TextareaItem red = (TextareaItem) items.elementAt(2);
		assertEquals(0xFF0000, red.textColor);
		assertEquals(Font.STYLE_BOLD | Font.STYLE_ITALIC, red.font.getStyle());
		assertEquals(Font.SIZE_LARGE, red.font.getSize());
		// The bottom and centre alignment of this textarea give paddings of 4 vertically and 2
		// horizontally.
		assertEquals(4, red.paddingY);
		assertEquals(2, red.paddingX);
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>", ((TextareaItem) items.elementAt(3)).getText());
		int next = items.size() - 6; // the file's lines, each followed by a SpacerItem, come before
		assertTrue(items.elementAt(next - 1) instanceof SpacerItem);
		TextItem link = (TextItem) items.elementAt(next);
		assertEquals("Help", link.getText());
		assertEquals("help", link.getAction().getTarget());
		ImageItem image = (ImageItem) items.elementAt(next + 1);
		// The width of 50% is kept as a percent, and the image gets a vertical padding of 5.
		assertEquals(50, image.getWidthPercent());
		assertEquals(5, image.paddingY);
		// Only one item lies between the image and the history row, a SpacerItem, though both br
		// and hr stand there in the view.
		assertTrue(items.elementAt(next + 2) instanceof SpacerItem);
		HistoryItem history = (HistoryItem) items.elementAt(next + 3);
		assertEquals("Scan", history.getText());
		assertSame(Localizer.getInstance().getImage("icon_note"), history.getIcon());
		HeaderBar language = (HeaderBar) items.elementAt(next + 4);
		assertTrue(language.isSelected());
		// The langitem becomes a HeaderBar with action type 13, the type that switches the
		// language in NavigationTest.
		assertEquals(13, language.getAction().getType());
		CodeItem row = (CodeItem) items.elementAt(next + 5);
		assertEquals("Row", row.getText());
		// The codeitem's user data, the ResultItem, becomes the row's action data as the same
		// object.
		assertSame(result, row.getAction().getData());

		int[] screen = Emulator.screen(page);
		int y = page.getHeight() - 1;
		// Scans column 20 upward from the bottom row. Reaching y above 0 means the colour was
		// found.
		while (y > 0 && (screen[y * page.getWidth() + 20] & 0xFFFFFF) != 0xF0852F) {
			y--; // the langitem's band, in hl_color_base
		}
		assertTrue(y > 0);
		// The view has no menu, so soft button 1 is null.
		assertNull(page.toolbar.getSoftButton(1));
	}

	@Test
	public void aTextareaWithoutTextOrItsFileIsEmpty() {
		View view = new View("empty");
		// Neither a textarea with no value nor one whose file is missing gets text; both read as
		// empty strings.
		view.addChild(Emulator.tag("textarea", null));
		view.addChild(Emulator.tag("textarea", null, "file", "missing.txt"));
		assertEquals(Arrays.asList("", ""), Emulator.texts(Emulator.show(view)));
	}

	@Test
	public void textAndWidgetsTooWideForTheirLineAreCutOrMovedToTheNext() {
		View view = new View("wide");
		view.addChild(Emulator.tag("link", null, "res_id", "cmd_exit"));
		view.addChild(Emulator.tag("link", null, "res_id", "cmd_help"));
		view.addChild(Emulator.tag("br", null));
		view.addChild(Emulator.tag("textarea", "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW"));
		view.addChild(Emulator.tag("br", null));
		view.addChild(Emulator.tag("link", null, "res_id", "cmd_language"));
		view.addChild(Emulator.tag("image", null, "res_id", "img_bckg", "width", "70%"));
		view.addChild(Emulator.tag("link", null, "res_id", "cmd_help"));
		ItemCanvas page = Emulator.show(view);
		ItemList items = page.getItems();

		// a single-line link on a line with room for less than its first character
		TextItem fill = (TextItem) items.elementAt(0);
		String text = "";
		// The loop stops when the text plus two i's would no longer fit. Setting the text plus one
		// i still fits, leaving the next link less room than one character.
		while (fill.measureText(text + "ii") + 4 < page.getWidth() - 5) {
			text += "i";
		}
		fill.setText(text + "i");
		// refresh lays the page out again with the new text, and the repaint applies it; the next
		// link is then cut to an ellipsis alone.
		page.refresh();
		Emulator.page();
		assertEquals("...", ((TextItem) items.elementAt(1)).getText());
		// a word wider than the line
		int[] spot = Emulator.spot(page, (Widget) items.elementAt(3));
		// The long W textarea, item 3, is painted with its first point in the upper half of the
		// page.
		assertTrue(spot != null && spot[1] < page.getHeight() / 2);
		// an image too wide for the rest of the line moves to the next, where the link after it fits
		assertEquals("Help", ((TextItem) items.elementAt(7)).getText());
	}

	@Test
	public void aFullScreenPageIsPaintedWholeAfterASmallerCanvas() {
		// With the shared buffer cleared, the small canvas is painted first. The full-height home
		// page painted after it must still have its last pixel in the soft key bar colour, so it
		// was painted whole.
		ItemCanvas.buffer = null;
		ItemCanvas small = new ItemCanvas();
		ItemCanvas home = (ItemCanvas) Display.getCurrentScreen();
		assertTrue(small.getHeight() < home.getHeight());
		Emulator.screen(small);
		int[] screen = Emulator.screen(home);
		assertEquals(0xF0852F, screen[screen.length - 1] & 0xFFFFFF); // the soft key bar
	}
}
