/*
 * Replacement for the app server (app-server.example), which can't be had here:
 * a small HTTP server on 127.0.0.1 that the app reaches unchanged as its proxy
 * (http.proxyHost / http.proxyPort). GET answers the file at the request's path,
 * without its last "/", under the data folder: the setting "appserver.data",
 * read at each request (stubs/appserver/data by default). The POST auth-code
 * check is a licence check and always refuses.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppServer {
	static final String AUTH_CHECK_PATH = "/payments/paymentCheckGl/";
	static final String REFUSAL = "{\"status\":\"1\",\"ERROR\":\"No Entry User\"}";

	/** Starts the server on a free loopback port and returns that port. */
	public static int start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("POST") && path.equals(AUTH_CHECK_PATH)) {
				answer(exchange, 200, REFUSAL.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Path file = Paths.get(System.getProperty("appserver.data", "stubs/appserver/data"), path.replaceAll("/+$", ""));
			if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
				answer(exchange, 200, Files.readAllBytes(file));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
