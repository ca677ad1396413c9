/*
 * Runs the Weibo sign-in end to end against a local WeiboServer. Creating Webkit fetches a request
 * token and loads its sign-in page. signIn follows that page's 302 redirect to the callback URI,
 * which the manifest must resolve to EditTextS. EditTextS then trades the verifier for an access
 * token and shows the ranking. OAuthConstant's singleton carries the request token from Webkit to
 * EditTextS, so a sign-in page must be loaded before each callback.
 */
package friend.main;

import static friend.main.DeviceData.provide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import weibo4android.WeiboServer;

/** Webkit's sign-in, the callback to EditTextS, its ranking, and getall and update against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
    /**
     * Holds 25 names, more than the server's page of 20, so getall has to fetch a second page to
     * see the last 5.
     */
    private static final String[] FRIENDS = new String[25];
    /**
     * Static so that one server lives across every test in the class; its tokens and posted
     * statuses persist between tests too.
     */
    private static WeiboServer server;
    private final File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "FRStatistic.dat");

    @Before
    public void startServer() throws Exception {
        // Names are filled and the server started on the first test only.
        if (server == null) {
            for (int i = 0; i < FRIENDS.length; i++) FRIENDS[i] = "friend" + i;
            server = new WeiboServer(FRIENDS);
        }
        // Reset before every test because one test points the property at a closed port.
        System.setProperty("weibo4j.baseURL", server.url());
    }

    private static String signInPage() {
        // Building Webkit runs the first sign-in step, and the URL it loaded is the sign-in page
        // for the request token now held in OAuthConstant.
        Webkit webkit = Robolectric.buildActivity(Webkit.class).setup().get();
        return shadowOf((WebView) webkit.findViewById(R.id.webkit)).getLastLoadedUrl();
    }

    /** The browser opens the callback that the sign-in page redirects to; the manifest resolves it. */
    private static EditTextS callback(String uri) {
        // An intent with CATEGORY_BROWSABLE only matches intent filters that declare it, as a
        // browser's link would, so this checks that the manifest accepts browser callbacks.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(EditTextS.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // The same intent is handed to EditTextS, so it reads the callback's query parameters from
        // its data URI.
        return Robolectric.buildActivity(EditTextS.class, intent).setup().get();
    }

    private static EditTextS signIn() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(signInPage()).openConnection();
        // Redirects are left unfollowed so that the Location header, which holds the callback with
        // oauth_token and oauth_verifier, can be opened as the browser would.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return callback(page.getHeaderField("Location"));
    }

    @Test
    public void webkitLoadsTheSignInPageOfItsRequestTokenAndToastsAnError() throws Exception {
        String page = signInPage();
        // The loaded page is the library's authentication URL with two parameters appended.
        assertEquals(OAuthConstant.getInstance().getRequestToken().getAuthenticationURL() + "&from=xweibo&display=mobile", page);

        // Port 0 takes a free port, and closing the socket at the end of the try leaves nothing
        // listening there. The request-token call then fails to connect, and Webkit toasts the
        // WeiboException's text.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("weibo4j.baseURL", "http://localhost:" + closed.getLocalPort() + "/");
        }
        signInPage();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("weibo4android.WeiboException"));
    }

    @Test
    public void callbackSignsInAndAWrongVerifierIsRefused() throws Exception {
        // May be null if no earlier test in this JVM signed in; assertNotEquals holds either way.
        String before = OAuthConstant.getInstance().getToken();
        signIn();
        assertNotEquals(before, OAuthConstant.getInstance().getToken());

        // Loads a fresh request token. Whatever token the callback then sends, no verifier the
        // server issued equals "wrong", so the trade gets 401.
        signInPage();
        callback("friend://EditText?oauth_token=x&oauth_verifier=wrong");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401 invalid request token or verifier"));
    }

    @Test
    public void ranksWhatStatisticCountedByContactName() throws Exception {
        provide("call_log", new String[] {"number", "type"}, new Object[] {"13800000001", 1},
                new Object[] {"13800000003", 1}, new Object[] {"13900000009", 1}, new Object[] {"13800000001", 1});
        provide("sms", new String[] {"address"}, new Object[] {"+8613800000002"}, new Object[] {"13800000001"},
                new Object[] {"13800000002"});
        provide("com.android.contacts", new String[] {"data1", "display_name"}, new Object[] {"13800000001", "Alice"},
                new Object[] {"13800000002", "Bob"}, new Object[] {"13800000003", "Alice"});
        Robolectric.buildActivity(Statistic.class).setup();
        EditTextS rank = signIn();
        // The SMS +8613800000002 is cut to 13800000002. Alice is both 13800000001 (2 calls, 1 SMS)
        // and 13800000003 (1 call), giving 3 calls and 1 SMS. Bob has 2 SMS. 13900000009 has no
        // contact and keeps its number with 1 call.
        assertEquals("Alice 呼我3次,短信1条; Bob ,短信2条; 13900000009 呼我1次;", shown(rank));
        assertFalse(data.exists());
    }

    @Test
    public void tiesKeepTheFirstSeenMissingRanksStayEmptyAndOver500NamesCount() throws Exception {
        // Registers a contacts provider with no rows, so every number ranks without a name.
        provide("com.android.contacts", new String[] {"data1", "display_name"});
        Files.writeString(data.toPath(), "c 111\ns 222\n");
        // 111 and 222 tie at one each, and the first seen ranks first. The missing third place
        // leaves editor3 empty and label3 showing only ";".
        assertEquals("111 呼我1次; 222 ,短信1条;  ;", shown(signIn()));
        // The last cursor DeviceData handed out must have been closed by the ranking.
        assertTrue(DeviceData.last.isClosed());

        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 500; i++) many.append("s " + i + "\n");
        // 500 distinct SMS numbers count once each, then 999 counts twice. 999 leads with 2, the
        // ties 0 and 1 take second and third as the first seen, and 999 being the 501st name shows
        // that names past 500 are still counted.
        Files.writeString(data.toPath(), many + "c 999\nc 999\n");
        assertEquals("999 呼我2次; 0 ,短信1条; 1 ,短信1条;", shown(signIn()));
    }

    private static String shown(EditTextS rank) {
        // Joins each place's editor and label with single spaces, first place to third.
        return rank.editor.getText() + " " + rank.label.getText() + " " + rank.editor2.getText() + " "
                + rank.label2.getText() + " " + rank.editor3.getText() + " " + rank.label3.getText();
    }

    @Test
    public void getallOffersEveryFollowedUserPageByPageAndToastsAnError() throws Exception {
        EditTextS rank = signIn();
        getall(rank);
        ListAdapter names = rank.editor3.getAdapter();
        // Both server pages arrive: 25 names, with the last one shown as @friend24. editor is
        // offered the same list as editor3.
        assertEquals(FRIENDS.length, names.getCount());
        assertEquals("@friend24", names.getItem(24));
        assertEquals(names.getCount(), rank.editor.getAdapter().getCount());

        // A wrong token makes the server refuse the friends call with 401, which getall toasts.
        rank.weibo.setToken("wrong", "wrong");
        getall(rank);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401 invalid access token"));
    }

    /** Taps getall and waits until its progress dialog is dismissed. */
    private static void getall(EditTextS rank) throws Exception {
        rank.findViewById(R.id.getall).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Sleeps in real time and idles the main looper so that work posted back from another
        // thread can dismiss the dialog. It stops after 10 seconds either way, and the assertion
        // below then fails if the dialog is still up.
        for (long end = System.currentTimeMillis() + 10000; progress.isShowing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void updatePreviewsThePostAndPostsOnlyWhenConfirmed() throws Exception {
        EditTextS rank = signIn();
        rank.editor.setText("@friend1");
        rank.editor6.setText("P.S.");
        // The shared server may already hold posts from earlier tests, so only growth past this
        // count matters.
        int posted = server.posted().size();

        rank.findViewById(R.id.update).performClick();
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        // Empty second and third places show 神马人, and editor6's text is appended at the end.
        assertEquals("#FriendRank#帮您找出最常联系你的手机联系人，您也来试一下吧。 冠军:@friend1 ; 亚军:神马人 ; 季军:神马人 ; P.S.",
                shadowOf(preview).getMessage().toString());
        // Cancelling must post nothing, which is checked after the looper has run any posted work.
        preview.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(posted, server.posted().size());

        rank.findViewById(R.id.update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The posted status differs from the preview: each place gains a bracketed tag in front of
        // it.
        assertEquals("#FriendRank#帮您找出最常联系你的手机联系人，您也来试一下吧。 [太阳]冠军:@friend1 ; [月亮]亚军:神马人 ; [星]季军:神马人 ; P.S.",
                server.posted().get(posted));
        assertEquals("成功发送微博！", ShadowToast.getTextOfLatestToast());
    }
}
