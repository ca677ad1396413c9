/*
 * Drives Splash, Main and Statistic under Robolectric and checks what each screen starts, shows
 * and writes. Each test builds its activity with setup(), then checks results in three ways: the
 * next started intent, read through started; delayed work, run by advancing the main looper; and
 * the FRStatistic.dat file in the app's files directory, which Statistic writes and Main's exit
 * deletes. Call log and SMS rows come from DeviceData providers that a test registers. A test that
 * registers none gets Statistic's permission message instead of a file.
 */
package friend.main;

import static friend.main.DeviceData.provide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Splash, Main and Statistic, the screens before the Weibo sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The file Statistic fills with one line per counted incoming call ("c ") or inbox message ("s
     * ").
     */
    private final File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "FRStatistic.dat");

    /**
     * getNextStartedActivity pops the intent, so repeated calls report successive launches in
     * order. It throws NullPointerException if nothing was started.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashShowsFullScreenThenOpensMainAfterItsDelay() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing was started before this point, so Main's launch is delayed; advancing the clock
        // 2500 ms must be enough to reach it.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(Main.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainOpensRankAndAboutExitDeletesTheStatisticsAndBackFinishes() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.rank).performClick();
        assertEquals(Statistic.class.getName(), started(main));
        main.findViewById(R.id.about).performClick();
        assertEquals(About.class.getName(), started(main));
        // createNewFile returns false if the file already exists, so this also proves the file was
        // absent before exit was tapped.
        assertTrue(data.createNewFile());
        main.findViewById(R.id.exit).performClick();
        assertFalse(data.exists());
        assertTrue(main.isFinishing());

        // A new Main is needed because the first one is already finishing after exit.
        Main other = Robolectric.buildActivity(Main.class).setup().get();
        // True means Main handled the back key itself instead of passing it on.
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(other.isFinishing());
    }

    @Test
    public void statisticWritesIncomingCallsAndInboxSmsCutToElevenDigits() throws Exception {
        provide("call_log", new String[] {"number", "type"}, new Object[] {"13800000001", 1},
                new Object[] {"13800000002", 2}, new Object[] {"+8613800000003", 1});
        provide("sms", new String[] {"address"}, new Object[] {"+8613800000004"}, new Object[] {"10086"});
        Statistic statistic = Robolectric.buildActivity(Statistic.class).setup().get();
        // Only type 1 (incoming) calls are kept, so 13800000002 with type 2 drops. A call number
        // keeps its +86, while the SMS +8613800000004 is cut to its last eleven digits, and 10086,
        // shorter than eleven, stays as it is.
        assertEquals("c 13800000001\nc +8613800000003\ns 13800000004\ns 10086\n", Files.readString(data.toPath()));
        // After a successful count the status text stays empty.
        assertEquals("", ((TextView) statistic.findViewById(R.id.statistic)).getText().toString());
    }

    @Test
    public void statisticWithoutCallLogOrSmsAsksForThePermission() {
        // No call_log or sms provider is registered here, and Statistic reports that as a missing
        // permission.
        Statistic statistic = Robolectric.buildActivity(Statistic.class).setup().get();
        assertEquals("说好的权限呢……麻烦返回再试一次~谢谢啦",
                ((TextView) statistic.findViewById(R.id.statistic)).getText().toString());
    }

    @Test
    public void loginOpensWebkitOnlyWithANetwork() {
        // Robolectric's connectivity manager reports an active network by default, so the first
        // tap starts Webkit.
        Statistic statistic = Robolectric.buildActivity(Statistic.class).setup().get();
        statistic.findViewById(R.id.oauth).performClick();
        assertEquals(Webkit.class.getName(), started(statistic));

        // With no active network, the same tap starts nothing and toasts instead.
        shadowOf((ConnectivityManager) statistic.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        statistic.findViewById(R.id.oauth).performClick();
        assertNull(shadowOf(statistic).getNextStartedActivity());
        assertEquals("Internet不可用，请检查网络。", ShadowToast.getTextOfLatestToast());
    }
}
