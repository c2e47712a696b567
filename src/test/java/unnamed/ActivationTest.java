/*
 * Drives activation over real HTTP. The tests route the emulator's requests through the JVM proxy
 * properties, either to a local ActivationServer or to a port where nothing listens. A real
 * Transport sends each request on its own thread, so every check polls until the listener records
 * a reply or about three seconds pass. The emulator is started once for all tests, and each test
 * sets the proxy port it needs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.ActivationServer;

public class ActivationTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	/**
	 * Binding port 0 lets the system choose a free port. The socket is closed again so that
	 * ActivationServer can take the port, or so that nothing listens on it and connections are
	 * refused.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * The emulator's HTTP goes to this port, as the JVM proxy setting of the README does.
	 */
	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Asks through a real Transport and returns the client's code for the reply, -1 for none.
	 */
	private static int activate(ActivationStore store) throws Exception {
		Transport transport = new Transport();
		final ActivationClient client = new ActivationClient(transport, new Verifier(), store);
		// A one-element array lets the anonymous listener write the result. It stays -1 when
		// Transport drops a failed request without calling the listener.
		final int[] code = { -1 };
		transport.setListener(new ActivationListener() {
			public int handleResponse(byte[] data) {
				return code[0] = client.handleResponse(data);
			}
		});
		// activate must return 0 at once, because the reply comes later on the Transport thread.
		assertEquals(0, client.activate("id=" + store.getId()));
		// Polls at most 300 times 10 ms, about three seconds.
		for (int i = 0; i < 300 && code[0] == -1; i++) {
			Thread.sleep(10);
		}
		return code[0];
	}

	/**
	 * The preference that ActivationStore.setCode writes is still unset.
	 */
	private static void assertNotActivated() {
		assertNull(Preferences.getInstance().getString("activation_code"));
	}

	@Test
	public void aReactivateResultAsksTheServerWhichRefuses() throws Exception {
		int port = freePort();
		HttpServer server = ActivationServer.start(port);
		proxy(port);
		ActivationStore store = new ActivationStore();
		String xml = "<system type=\"activation\"><property name=\"reactivate\">true</property></system>";
		ItemHandler.handleResults(new ViewSerializer().readDocument(new ByteArrayInputStream(xml.getBytes()))
				.getSystemResults());
		for (int i = 0; i < 300 && ActivationServer.requests.isEmpty(); i++) {
			Thread.sleep(10);
		}
		// The reactivate system result alone makes the client send an activate request carrying
		// the store's id, which ActivationServer records first.
		assertEquals("http://activation.service.example/activation/activation?id=" + store.getId() + "&action=activate",
				ActivationServer.requests.get(0));

		assertEquals(11, activate(store));
		server.stop(0);
		assertNotActivated();
	}

	@Test
	public void withNoServerNothingComesBackAndNothingIsActivated() throws Exception {
		// Nothing listens on this port, so the request fails, no reply reaches the listener and
		// activate returns -1 after the wait.
		proxy(freePort());
		ActivationStore store = new ActivationStore();
		assertEquals(-1, activate(store));
		assertNotActivated();
	}

	@Test
	public void aReplyForAnotherInstallIsRejected() {
		ActivationStore store = new ActivationStore();
		ActivationClient client = new ActivationClient(new Transport(), new Verifier(), store);
		// The reply is well formed but carries another id, so the client answers 7. A null reply
		// gives 1.
		assertEquals(7, client.handleResponse("OK\nid=other\ncode=1".getBytes()));
		assertEquals(1, client.handleResponse(null));
		assertNotActivated();
	}

	@Test
	public void aReplyArrivingWhileAnotherIsVerifiedGetsBusy() {
		final int[] nested = { -1 };
		final ActivationClient[] client = new ActivationClient[1];
		// This Verifier calls handleResponse again from inside checkHeader, while the outer reply
		// is still being checked. The inner call is expected to get 10 and the outer one still
		// completes with 11.
		client[0] = new ActivationClient(new Transport(), new Verifier() {
			public boolean checkHeader(Response response) {
				nested[0] = client[0].handleResponse("REFUSED".getBytes());
				return super.checkHeader(response);
			}
		}, new ActivationStore());
		assertEquals(11, client[0].handleResponse("REFUSED".getBytes()));
		assertEquals(10, nested[0]);
	}
}
