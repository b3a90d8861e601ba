/*
 * Stand-in for the platform's pairing and session server (a game's server, not rebuilt here).
 * It holds the one pairing code that a set-top box would show:
 *   GET /pairing?code=C          {"accesstoken":"<new token>"} for that code, {"error":-100} for any other
 *   GET /session?accesstoken=T   {"sessions":[{"ip","port","securitytoken"}]} for a token that it issued,
 *                                {"sessions":[]} for any other; the session is on this machine and its
 *                                token holds INPUTONLY (a paired phone is an input-only controller)
 * Run: java stubs/server/stub/PairingServer.java <code> <port of R.array.pairing_server_url>
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PairingServer {

	private final HttpServer server;
	private final String code;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	public PairingServer(String code, int port) throws IOException {
		this.code = code;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/pairing", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, pairing(parameter(exchange, "code")));
			}
		});
		server.createContext("/session", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, session(parameter(exchange, "accesstoken")));
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private String pairing(String asked) {
		if (!code.equals(asked)) {
			return "{\"error\":-100}";
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return "{\"accesstoken\":\"" + token + "\"}";
	}

	private String session(String token) {
		if (token == null || !tokens.contains(token)) {
			return "{\"sessions\":[]}";
		}
		InetSocketAddress address = server.getAddress();
		return "{\"sessions\":[{\"ip\":\"" + address.getAddress().getHostAddress() + "\",\"port\":" + address.getPort()
				+ ",\"securitytoken\":\"INPUTONLY-" + UUID.randomUUID() + "\"}]}";
	}

	private static String parameter(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		new PairingServer(args[0], Integer.parseInt(args[1]));
		System.out.println("pairing server on port " + args[1] + " holding code " + args[0]);
	}
}
