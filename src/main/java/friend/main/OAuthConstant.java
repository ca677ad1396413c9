/*
 * Keeps the sign-in state for the whole process in one eagerly created singleton. The request
 * token from the first step is stored with setRequestToken and read back in the second step, where
 * setAccessToken keeps only the result's token and secret strings. getWeibo creates one Weibo on
 * first use and returns that same object to every later caller.
 */
package friend.main;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

//微博登录两步之间保存令牌，并提供共享的Weibo对象
public class OAuthConstant {
	private static OAuthConstant instance = new OAuthConstant();
	private Weibo weibo;
	private RequestToken requestToken;
	private String token;
	private String tokenSecret;

	public static OAuthConstant getInstance() {
		return instance;
	}

	public Weibo getWeibo() {
		if (weibo == null) weibo = new Weibo();
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	/**
	 * accessToken must not be null. The object itself is not kept, and getToken and getTokenSecret
	 * return null until this has run once.
	 */
	public void setAccessToken(AccessToken accessToken) {
		token = accessToken.getToken();
		tokenSecret = accessToken.getTokenSecret();
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
