package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the file servlet: answers a GET of any path with ?filePath=P with the bytes of
 * file P in one folder, and 404 when there is none.
 */
public final class FileServlet {

	private FileServlet() {
	}

	/**
	 * Serves folder on port (0 for a free one) until the returned server is stopped.
	 */
	public static HttpServer start(final int port, final Path folder) throws IOException {
		final Path root = folder.toAbsolutePath().normalize();
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			Path file = null;
			for (final String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				if (pair.startsWith("filePath=")) {
					file = root.resolve(URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8)).normalize();
				}
			}
			if (file != null && file.startsWith(root) && Files.isRegularFile(file)) {
				final byte[] bytes = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Serves the folder named first, the current one by default, on the port named second, 8080
	 * by default: the port default.conf names.
	 */
	public static void main(final String[] args) throws IOException {
		start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, Paths.get(args.length > 0 ? args[0] : "."));
	}
}
