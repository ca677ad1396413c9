/* Stand-in for weibo4android's RequestToken (see ../Weibo.java): the token of the first sign-in step. */
package weibo4android.http;

import java.util.Map;

import weibo4android.Weibo;
import weibo4android.WeiboException;

/**
 * Hands its token to the given Weibo for the sign-in URL and the access-token exchange.
 */
public class RequestToken {
	private final Weibo weibo;
	private final String token;

	public RequestToken(Weibo weibo, String token) {
		this.weibo = weibo;
		this.token = token;
	}

	public String getAuthenticationURL() {
		return weibo.authenticationURL(token);
	}

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		Map<String, String> reply = weibo.accessToken(token, verifier);
		return new AccessToken(reply.get("oauth_token"), reply.get("oauth_token_secret"));
	}
}
