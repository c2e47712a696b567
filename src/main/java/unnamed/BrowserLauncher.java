package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Hands a URL to the phone: web pages open in its browser, "tel:" calls and "sms:" messages go to
 * its phone and messaging applications.
 */
public class BrowserLauncher {

	private MIDlet midlet;

	public BrowserLauncher(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void openUrl(String url) {
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			Toast.show(e.getMessage(), url);
		}
	}
}
