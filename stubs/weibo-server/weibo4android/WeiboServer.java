/*
 * Stand-in for Weibo's server, compiled with the tests and started by them on a free local port.
 * One account: it issues request tokens, signs in at its sign-in page and redirects to the token's callback,
 * trades a request token and its verifier for an access token, answers the followed users from the screen
 * names given at start, and records each posted status. Calls without a valid access token are refused.
 */
package weibo4android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboServer {
	private final HttpServer server;
	private final List<String> friends;
	private final List<String> posted = new CopyOnWriteArrayList<String>();
	private final Map<String, String> callbacks = new HashMap<String, String>(); // request token -> callback
	private final Map<String, String> verifiers = new HashMap<String, String>(); // request token -> verifier
	private final Map<String, String> secrets = new HashMap<String, String>(); // access token -> secret

	public WeiboServer(String... friends) throws IOException {
		this.friends = Arrays.asList(friends);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	/** The statuses posted so far, oldest first. */
	public List<String> posted() {
		return posted;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> p = Weibo.form(query == null ? "" : query);
		p.putAll(Weibo.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = exchange.getRequestURI().getPath(), token = p.get("oauth_token");
		int code = 200;
		String body = "";
		switch (path) {
		case "/oauth/request_token":
			if (p.getOrDefault("oauth_consumer_key", "").isEmpty()) {
				code = 401;
				body = "consumer key required";
				break;
			}
			token = UUID.randomUUID().toString();
			callbacks.put(token, p.get("oauth_callback"));
			body = Weibo.encode("oauth_token", token);
			break;
		case "/oauth/authenticate":
			if (!callbacks.containsKey(token)) {
				code = 401;
				body = "unknown request token";
				break;
			}
			String verifier = UUID.randomUUID().toString();
			verifiers.put(token, verifier);
			exchange.getResponseHeaders().set("Location",
					callbacks.get(token) + "?" + Weibo.encode("oauth_token", token, "oauth_verifier", verifier));
			code = 302;
			break;
		case "/oauth/access_token":
			if (!p.getOrDefault("oauth_verifier", "").equals(verifiers.get(token))) {
				code = 401;
				body = "invalid request token or verifier";
				break;
			}
			callbacks.remove(token);
			verifiers.remove(token);
			String access = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
			secrets.put(access, secret);
			body = Weibo.encode("oauth_token", access, "oauth_token_secret", secret);
			break;
		default:
			if (!p.getOrDefault("oauth_token_secret", "").equals(secrets.get(token))) {
				code = 401;
				body = "invalid access token";
			} else if (path.equals("/statuses/friends")) {
				int cursor = Math.min(Integer.parseInt(p.get("cursor")), friends.size());
				body = String.join("\n", friends.subList(cursor, Math.min(cursor + 20, friends.size())));
			} else if (path.equals("/statuses/update")) {
				posted.add(p.get("status"));
			} else {
				code = 404;
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
