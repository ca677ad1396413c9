/*
 * Stand-in for the weibo4android library, which no registry serves: the members that FriendRank calls,
 * talking plain HTTP to the server at the system property weibo4j.baseURL (see stubs/weibo-server).
 */
package weibo4android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4android.http.RequestToken;

public class Weibo {
	private final String baseURL = System.getProperty("weibo4j.baseURL", "http://localhost:8090/");
	private final String consumerKey = System.getProperty("weibo4j.oauth.consumerKey", "");
	private final String consumerSecret = System.getProperty("weibo4j.oauth.consumerSecret", "");
	private String token = "";
	private String tokenSecret = "";

	public RequestToken getOAuthRequestToken(String callback) throws WeiboException {
		// This stub sends the consumer secret, and in later calls the token secret, as plain form
		// fields. The weibo4android library, an OAuth 1.0 client, signs each request instead of
		// sending the secrets.
		Map<String, String> reply = form(call("oauth/request_token", "oauth_consumer_key", consumerKey,
				"oauth_consumer_secret", consumerSecret, "oauth_callback", callback));
		return new RequestToken(this, reply.get("oauth_token"));
	}

	/** The sign-in page for a request token. */
	public String authenticationURL(String requestToken) {
		return baseURL + "oauth/authenticate?oauth_token=" + requestToken;
	}

	/** Trades a request token and the verifier that its sign-in gave for an access token's fields. */
	public Map<String, String> accessToken(String requestToken, String verifier) throws WeiboException {
		return form(call("oauth/access_token", "oauth_consumer_key", consumerKey,
				"oauth_consumer_secret", consumerSecret, "oauth_token", requestToken, "oauth_verifier", verifier));
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public List<User> getFriendsStatuses() throws WeiboException {
		return getFriendsStatuses(0);
	}

	/** The followed users, 20 from the cursor on. */
	public List<User> getFriendsStatuses(int cursor) throws WeiboException {
		List<User> users = new ArrayList<User>();
		for (String name : call("statuses/friends", "oauth_token", token, "oauth_token_secret", tokenSecret,
				"cursor", String.valueOf(cursor)).split("\n"))
			if (name.length() > 0) users.add(new User(name));
		return users;
	}

	public void updateStatus(String status) throws WeiboException {
		call("statuses/update", "oauth_token", token, "oauth_token_secret", tokenSecret, "status", status);
	}

	/** POSTs the name/value pairs to the path; the reply's body, or a WeiboException. */
	private String call(String path, String... params) throws WeiboException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseURL + path).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(encode(params).getBytes(StandardCharsets.UTF_8));
			out.close();
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (code != 200) throw new WeiboException(code + " " + body);
			return body;
		} catch (IOException e) {
			throw new WeiboException(e.toString());
		}
	}

	static String encode(String... params) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			text.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], StandardCharsets.UTF_8));
		return text.toString();
	}

	static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}
}
