/*
 * Stand-in for the frame server the app downloads frames from, which can't be had here: a small
 * HTTP server on this machine that serves the files of one folder under /hr/upload/ (frames.json,
 * the frame list, and the images it names).
 * Run: java stubs/frameserver/FrameServer.java FOLDER [PORT]
 */
package frameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FrameServer {

	/** Serves folder at http://127.0.0.1:port/hr/upload/; port 0 takes a free one. */
	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/hr/upload/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath().substring("/hr/upload/".length()));
				if (file.isFile()) {
					exchange.sendResponseHeaders(200, file.length());
					Files.copy(file.toPath(), exchange.getResponseBody());
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort()
				+ "/hr/upload/");
	}
}
