/*
 * Starts the MIDlet and checks its home page: the title, the three link texts, and soft keys
 * labelled Select and Exit. The left soft key then opens Help, whose right soft key is labelled
 * Back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

	@Test
	public void theMidletShowsTheHomePageAndItsLinksOpenTheirPages() {
		Emulator.start();
		ItemCanvas home = Emulator.page();
		assertEquals("Home", Emulator.title(home));
		assertEquals(Arrays.asList("Help", "Language", "Exit"), Emulator.texts(home));
		assertEquals("Select", home.toolbar.getSoftButton(1).getLabel());
		assertEquals("Exit", home.toolbar.getSoftButton(2).getLabel());

		ItemCanvas help = Emulator.key(-6); // Select runs the focused link, Help
		assertEquals("Help", Emulator.title(help));
		assertEquals("Back", help.toolbar.getSoftButton(2).getLabel());
	}
}
