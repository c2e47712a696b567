/*
 * Stand-in for the activation server, a licence server that ActivationClient asks. It refuses every
 * request: each one is printed and answered "REFUSED". Start it with
 *   java stubs/activation-server/standin/ActivationServer.java [port]   (port 8089 by default)
 * and point the emulator at it with the JVM proxy properties -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>: the request to the client's URL then comes here, with no change to the code.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

public class ActivationServer {

	/**
	 * The request URIs received, in order.
	 */
	public static final List<String> requests = new Vector<String>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String request = exchange.getRequestURI().toString();
			requests.add(request);
			System.out.println("activation stand-in: refused " + request);
			byte[] reply = "REFUSED\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("activation stand-in: refusing every request on 127.0.0.1:" + port);
	}
}
