package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends a request over HTTP in the background and hands the reply to its listener. When no reply
 * comes (no network, no server) the listener hears nothing.
 */
public class Transport {

	private ActivationListener listener;

	public void setListener(ActivationListener listener) {
		this.listener = listener;
	}

	/**
	 * A POST of the body when there is one, else a GET.
	 */
	public void send(final byte[] body, final String url) {
		new Thread(new Runnable() {
			public void run() {
				byte[] reply = request(body, url);
				if (reply != null) {
					listener.handleResponse(reply);
				}
			}
		}).start();
	}

	private static byte[] request(byte[] body, String url) {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			if (body != null) {
				connection.setRequestMethod(HttpConnection.POST);
				OutputStream out = connection.openOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				reply.write(b);
			}
			in.close();
			return reply.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
