/*
 * Checks the resource loader inside the running MIDlet: the config and string tables going into
 * hashtables, images loaded at a scale, views and data taken from the cache before bundled files,
 * the version label, and preferences surviving a reset of their singleton. The MIDlet starts once
 * for the class, and every test uses the same loader instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceTest {

	private static final ResourceLoader loader = ResourceLoader.getInstance();

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void theConfigGoesIntoThePreferences() {
		Hashtable table = new Hashtable();
		// The config table carries conf_version and the highlight colour hl_color_base, which
		// ViewTest finds painted on screen.
		assertTrue(loader.putProperties(table));
		assertEquals("1.0", table.get("conf_version"));
		assertEquals("F0852F", table.get("hl_color_base"));
	}

	@Test
	public void aStringTableComesFromTheCacheElseFromTheBundledFile() throws Exception {
		Hashtable english = new Hashtable();
		// The upper-case name EN still finds the English table. de is not found until the German
		// table is saved below.
		assertTrue(loader.putPropertiesWithName(english, "EN"));
		assertEquals("Home", english.get("title_home"));
		assertFalse(loader.putPropertiesWithName(new Hashtable(), "de"));

		String german = "<resources><string name=\"title_home\">Start</string></resources>";
		// Saving XML bytes under de makes the next lookup read them as a string table.
		assertTrue(loader.saveData("de", german.getBytes("UTF-8")));
		Hashtable table = new Hashtable();
		assertTrue(loader.putPropertiesWithName(table, "de"));
		assertEquals("Start", table.get("title_home"));
	}

	@Test
	public void imagesAreLoadedAtAScaleNeverAboveOneWithoutTheSkippedOnes() {
		Hashtable full = new Hashtable();
		// At scale 2 the icon is still 16 pixels wide because the scale is capped at one, and at
		// 0.5 it is 8. The splash image is left out of the table, and loadImage still gives it.
		assertTrue(loader.putPropertiesWithScale(full, 2.0f));
		assertEquals(16, ((Image) full.get("icon_tel")).getWidth());
		assertFalse(full.containsKey("img_splash"));
		Hashtable half = new Hashtable();
		loader.putPropertiesWithScale(half, 0.5f);
		assertEquals(8, ((Image) half.get("icon_tel")).getWidth());

		assertEquals(120, loader.loadImage("img_splash").getWidth());
		assertNull(loader.loadImage("img_none"));
	}

	@Test
	public void aViewComesFromTheCacheElseFromTheBundledFile() {
		assertEquals("title", loader.getView("home").getChild(0).getName());
		View cached = new View("home");
		cached.addChild(new KeyValueTable("br"));
		// Once a home view is cached, getView returns it, with br first, instead of the bundled
		// one, whose first child is title.
		assertTrue(loader.addView(cached));
		assertEquals("br", loader.getView("home").getChild(0).getName());
		assertNull(loader.getView("none"));
	}

	@Test
	public void appendedDataFollowsWhatWasSaved() throws Exception {
		loader.saveData("log", "ab".getBytes());
		loader.appendData("log", "cd".getBytes());
		assertEquals("abcd", new String(ResourceCache.getInstance().getBytes("log")));
		// saveData replaces what was stored; only appendData adds to it.
		loader.saveData("log", "x".getBytes());
		assertEquals("x", new String(ResourceCache.getInstance().getBytes("log")));
	}

	@Test
	public void theNameIsTheVersionLabel() {
		assertEquals("Version 1.0", loader.getName());
	}

	@Test
	public void savedPreferencesAreThereAfterARestartAndUnsavedOnesAreNot() throws Exception {
		Preferences.getInstance().setValue("kept", "1");
		Preferences.getInstance().save();
		Preferences.getInstance().setValue("lost", "2");
		// Clearing the private singleton field makes the next getInstance build a new Preferences.
		// Only the saved value comes back, and conf_version shows the config is loaded again too.
		Field instance = Preferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // read back from the record store, as after a restart
		assertEquals("1", Preferences.getInstance().getString("kept"));
		assertNull(Preferences.getInstance().getString("lost"));
		assertNotNull(Preferences.getInstance().getString("conf_version"));
	}
}
