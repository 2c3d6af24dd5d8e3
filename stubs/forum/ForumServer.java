/*
 * Stand-in for the forum server that the app signs in to, which cannot be had here: a plain Java
 * program on the JDK's HTTP server, answering from a data file (see forum.properties):
 *   GET  /info              the forum's features
 *   POST /signin            form fields user and password: a session token, or 403
 *   GET  /user?token=TOKEN  the session's user, or 403
 *   GET  /avatar/FILE       an avatar image from the data file's folder
 * Start: java stubs/forum/ForumServer.java PORT DATA_FILE
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {

	public static void main(String[] args) throws IOException {
		Path file = Paths.get(args[1]).toAbsolutePath();
		Properties data = new Properties();
		try (Reader in = Files.newBufferedReader(file)) {
			data.load(in);
		}
		start(Integer.parseInt(args[0]), data, file.getParent());
	}

	/** Features are the data's plain keys; users are user.NAME=PASSWORD,ID,AVATAR_FILE. */
	public static HttpServer start(int port, Properties data, Path folder) throws IOException {
		Map<String, String> sessions = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/info", exchange -> {
			StringBuilder json = new StringBuilder("{");
			for (String name : data.stringPropertyNames())
				if (!name.startsWith("user."))
					json.append(json.length() > 1 ? "," : "").append(quote(name)).append(':')
							.append(Boolean.parseBoolean(data.getProperty(name)));
			respond(exchange, 200, json.append('}').toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/signin", exchange -> {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String[] user = data.getProperty("user." + form.get("user"), "").split(",", -1);
			if (user.length < 3 || !user[0].equals(form.get("password"))) {
				respond(exchange, 403, new byte[0]);
				return;
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, form.get("user"));
			respond(exchange, 200, ("{\"token\":" + quote(token) + "}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/user", exchange -> {
			String name = sessions.get(parse(exchange.getRequestURI().getRawQuery()).get("token"));
			if (name == null) {
				respond(exchange, 403, new byte[0]);
				return;
			}
			String[] user = data.getProperty("user." + name).split(",", -1);
			String avatarUrl = user[2].isEmpty() ? "" : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + user[2];
			respond(exchange, 200, ("{\"userName\":" + quote(name) + ",\"userId\":" + quote(user[1])
					+ ",\"avatarUrl\":" + quote(avatarUrl) + "}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/avatar/", exchange -> {
			Path image = folder.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
			if (Files.isRegularFile(image))
				respond(exchange, 200, Files.readAllBytes(image));
			else
				respond(exchange, 404, new byte[0]);
		});
		server.start();
		return server;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new HashMap<>();
		if (form != null)
			for (String field : form.split("&")) {
				String[] pair = field.split("=", 2);
				fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
		return fields;
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
