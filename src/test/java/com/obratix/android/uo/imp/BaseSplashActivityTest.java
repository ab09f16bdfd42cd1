/*
 * Runs a splash activity written the way a game writes it: its SDK proxy wraps MiGameSdkImpl, and
 * each splash hook records its name into calls before delegating. The tests check the report sent
 * at start-up, that onSplashStop comes at least 2 s after create, the image shown, and the order
 * in which lifecycle calls are forwarded. calls, createdAt and stoppedAt are static because
 * Robolectric creates the activity, so the test can reach them only through static fields. Each
 * test clears calls first.
 */
package com.obratix.android.uo.imp;

import static com.obratix.android.uo.StandInServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.obratix.android.uo.GameSdkProxyCommonImp;
import com.obratix.android.uo.StandInServerRule;
import com.obratix.android.uo.splash.BaseSplashActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BaseSplashActivityTest {
    @Rule public StandInServerRule rule = new StandInServerRule();
    /**
     * Names of the hooks in the order they ran; every test clears this list before building the
     * activity.
     */
    static final List<String> calls = new ArrayList<>();
    /**
     * SystemClock uptime at onSplashCreate and at onSplashStop; their difference covers the
     * image's fade in and out.
     */
    static long createdAt;
    static long stoppedAt;

    /** The game's splash, as a game writes it. */
    public static class GameSplashActivity extends BaseSplashActivity {
        /**
         * The proxy returned here records then delegates in each hook, so the real splash
         * behaviour still runs underneath the recording.
         */
        @Override
        protected GameSdkProxyCommonImp loadGameSdkProxy() {
            return new GameSdkProxyCommonImp(new MiGameSdkImpl()) {
                @Override public boolean onSplashCreate(Activity activity, Bundle state) {
                    calls.add("create");
                    createdAt = SystemClock.uptimeMillis();
                    return super.onSplashCreate(activity, state);
                }
                @Override public void onSplashResume(Activity activity) {
                    calls.add("resume");
                    super.onSplashResume(activity);
                }
                @Override public void onSplashPause(Activity activity) {
                    calls.add("pause");
                    super.onSplashPause(activity);
                }
                @Override public void onSplashDestroy(Activity activity) {
                    calls.add("destroy");
                    super.onSplashDestroy(activity);
                }
            };
        }

        /**
         * Only records; BaseSplashActivity calls this once the splash images have finished.
         */
        @Override
        protected void onSplashStop() {
            calls.add("splashStop");
            stoppedAt = SystemClock.uptimeMillis();
        }
    }

    @Test
    public void playsEachSplashImageThenStopsAndForwardsItsLifecycle() {
        calls.clear();
        // the game's ids come from its meta-data before it calls init: the report and the channel's look use them
        Bundle meta = new Bundle();
        // Ids are stored as ints in the meta-data, while the report sends them as the strings "7"
        // and "20".
        meta.putInt("BILIGAME_APPID", 7);
        meta.putString("BILIGAME_APPKEY", "key-7");
        meta.putInt("BILIGAME_CHANNELID", 20);
        // The meta-data must be set on the package's application info before the activity is
        // built, because start-up reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        ActivityController<GameSplashActivity> controller = Robolectric.buildActivity(GameSplashActivity.class).setup();
        // setup() alone triggers exactly one report request, with usage yybSplashCallback.
        await(() -> rule.server.requests(null, "/api/client/report").size() == 1);
        StandInServer.Request report = rule.server.requests(null, "/api/client/report").get(0);
        assertEquals("yybSplashCallback", report.param("usage"));
        assertEquals("7", report.param("game_id"));
        assertEquals("20", report.param("channel_id"));
        assertFalse(report.param("sign").isEmpty());

        // the one bs_splash image is shown and fades in and out over 2 s before the splash stops
        await(() -> calls.contains("splashStop"));
        // Before the activity is paused, only create, resume and splashStop have run, in that
        // order.
        assertEquals(Arrays.asList("create", "resume", "splashStop"), calls);
        assertTrue(stoppedAt - createdAt >= 2000);
        ViewGroup root = (ViewGroup) controller.get().findViewById(android.R.id.content);
        // The image is the first child of the first child of the content view, stretched with
        // FIT_XY.
        ImageView image = (ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertNotNull(image.getDrawable());
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());

        // Stopping the activity adds no entry, because the proxy records only pause and destroy.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("create", "resume", "splashStop", "pause", "destroy"), calls);
    }

    @Test
    public void pausingAndResumingWhileAnImagePlaysStopsTheSplashOnceAfterIt() {
        calls.clear();
        ActivityController<GameSplashActivity> controller = Robolectric.buildActivity(GameSplashActivity.class).setup();
        // Pausing and resuming while the image still plays must neither restart the timing nor end
        // the splash early.
        controller.pause().resume();
        await(() -> calls.contains("splashStop"));
        assertTrue(stoppedAt - createdAt >= 2000);
        // Three more seconds pass so that a second splashStop would have had time to appear; the
        // count must still be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, calls.stream().filter("splashStop"::equals).count());
    }
}
