/* Stand-in for weibo4android's User (see Weibo.java): a followed user of the signed-in account. */
package weibo4android;

public class User {
	private final String screenName;

	User(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}
}
