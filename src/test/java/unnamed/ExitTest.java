/*
 * Starts the MIDlet through the emulator, moves the focus down twice on its first page, fires, and
 * checks that the MIDlet then has no context left, meaning it has ended.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.elveren.application.ScanLife;

public class ExitTest {

	@Test
	public void theExitLinkEndsTheMidlet() {
		Emulator.start();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		assertTrue(midlet instanceof ScanLife);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.page().keyPressed(-5); // FIRE on Exit, after which there is no page to paint
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
