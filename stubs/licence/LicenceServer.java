// Stand-in for the licence server, which can't be had here: a small HTTP server on loopback that
// always refuses. Its reply carries the header that NumberResolver looks for and lists no device.
// Start it with `java stubs/licence/LicenceServer.java [port]` and point the app at the address it
// prints through the setting SmartDialTW.16.
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class LicenceServer {
	static final byte[] REFUSAL = "I am a header<br>".getBytes();

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, REFUSAL.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(REFUSAL);
			}
		});
		server.start();
		return server;
	}

	public static String address(HttpServer server) {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws Exception {
		System.out.println(address(start(args.length > 0 ? Integer.parseInt(args[0]) : 0)));
	}
}
