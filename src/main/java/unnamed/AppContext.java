package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Holds the running MIDlet and the services built around it.
 */
public class AppContext {

	private static AppContext instance;

	private MIDlet midlet;

	private BrowserLauncher browserLauncher;

	private Codec viewCodec;

	private AppContext(MIDlet midlet) {
		this.midlet = midlet;
		this.browserLauncher = new BrowserLauncher(midlet);
		this.viewCodec = new ViewSerializer();
	}

	public static void init(MIDlet midlet) {
		instance = new AppContext(midlet);
	}

	public static AppContext getInstance() {
		return instance;
	}

	public MIDlet getMidlet() {
		return midlet;
	}

	public static BrowserLauncher getBrowserLauncher() {
		return instance.browserLauncher;
	}

	public static Codec getViewCodec() {
		return instance.viewCodec;
	}

	/**
	 * Ends the MIDlet. Its destroyApp holds nothing to release, so the MIDlet is only told it is
	 * destroyed.
	 */
	public void shutdown() {
		midlet.notifyDestroyed();
	}
}
