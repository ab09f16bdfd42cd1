/*
 * Drives the example game under Robolectric as a player would. It starts the local StandInServer,
 * waits for the splash to open the game screen, and then performs each action listed in the
 * example.actions property in turn. perform maps an action name to a game or SDK call, and arg
 * fills in its inputs. settle runs the main looper and reports every new screen, dialog fragment
 * and toast, and it records the protocol page and the dialogs that pageAnswers and click later act
 * on. Those two only work after a settle has seen the page or the dialog appear.
 */
package com.obratix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calvalio.networkprobe.bean.ProbeHostResult;
import com.calvalio.networkprobe.listener.NetworkProbeListener;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Runs the example game under Robolectric against the stand-in server and performs the actions
 * named in -Dexample.actions (comma-separated, inputs after ':'), acting on the SDK's own screens as
 * a player would. Prints one "GAME ..." line per callback or screen the game gets.
 * Not a test (its name is outside surefire's includes): see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    /**
     * game is set once in run. page holds the protocol page last opened and is cleared after an
     * answer. dialogs keeps every fragment seen, once each, in the order it appeared, and is never
     * emptied.
     */
    private ExampleGameActivity game;
    private Activity page;
    private final List<Fragment> dialogs = new ArrayList<>();
    /**
     * Compared by reference, so a new toast with the same text is reported again, while the toast
     * already reported is not reported on every pass.
     */
    private CharSequence lastToast;

    @Test
    public void run() throws Exception {
        // The finally block stops the server whether the run ends normally or with an exception.
        StandInServer server = StandInServer.start();
        try {
            // Points the SDK's HTTP list at the local host before any screen is built, so requests
            // go there from the start.
            Constants.setHttpList("http://127.0.0.1");
            Activity splash = Robolectric.buildActivity(ExampleSplashActivity.class).setup().get();
            ExampleGameActivity.say("screen splash");
            Intent next = null;
            // Waits up to 600 passes of settle(10), at least about six seconds, for the splash to
            // start its next activity, and stops as soon as one appears.
            for (int i = 0; i < 600 && next == null; i++) {
                settle(10);
                next = shadowOf(splash).getNextStartedActivity();
            }
            // Builds the game from the very intent the splash started; setup takes it through
            // create, start and resume, so the SDK's lifecycle hooks run.
            game = Robolectric.buildActivity(ExampleGameActivity.class, next).setup().get();
            ExampleGameActivity.say("screen game");
            // A missing property gives "", which splits into one empty entry that the trim check
            // skips. For example, "init,pay:600:gems" runs init and then pay with the inputs
            // ["pay","600","gems"].
            for (String action : System.getProperty("example.actions", "").split(",")) {
                if (!action.trim().isEmpty()) {
                    ExampleGameActivity.say("> " + action.trim());
                    // A RuntimeException from one action is printed and the next action still
                    // runs; a checked exception ends the whole run, and the server is still
                    // stopped.
                    try {
                        perform(action.trim().split(":"));
                    } catch (RuntimeException e) {
                        ExampleGameActivity.say(action.trim() + " threw " + e);
                    }
                    // Gives each action 1.5 seconds of looper time, so answers from background
                    // threads are delivered and printed before the next action starts.
                    settle(1500);
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * a[0] is the action name; the remaining entries are optional inputs, read through arg with a
     * default for each.
     */
    private void perform(String[] a) throws Exception {
        switch (a[0]) {
            case "init": game.init(); break;
            case "agree": pageAnswers("{\"type\":1}"); break;
            case "disagree": pageAnswers("{\"type\":0}"); break;
            case "login": game.sdk.login(game); break;
            case "switch": game.sdk.swichUser(game); break;
            case "logout": game.sdk.logout(game); break;
            case "exit": game.sdk.exit(game, new ExiterListener() {
                @Override
                public void onExit() {
                    ExampleGameActivity.say("onExit");
                }
            }); break;
            // An amount that is not a number throws NumberFormatException, which run catches and
            // prints as "pay threw ...".
            case "pay": game.pay(Integer.parseInt(arg(a, 1, "600")), arg(a, 2, "gems")); break;
            case "pay8": game.payLegacy(Integer.parseInt(arg(a, 1, "600")), arg(a, 2, "gems")); break;
            case "singlepay": game.sdk.singleGamePay(game, arg(a, 1, "gems"), game.listener("singleGamePay")); break;
            case "history": game.queryHistoryOrders(); break;
            case "islogin": ExampleGameActivity.say("isLogin " + game.sdk.isLogin(game)); break;
            case "channelid": ExampleGameActivity.say("channelid " + game.sdk.channelid()); break;
            case "udid": ExampleGameActivity.say("udid '" + game.sdk.getUdid(game) + "'"); break;
            case "anti": game.sdk.antiAddictionQuery(game, game.listener("antiAddictionQuery")); break;
            case "realname": game.sdk.realNameRegister(game, game.listener("realNameRegister")); break;
            case "enter": game.setUserExtData(UserExtData.Type.EnterServer, arg(a, 1, "301"), arg(a, 2, "r1")); break;
            case "create": game.setUserExtData(UserExtData.Type.CreateRole, arg(a, 1, "301"), arg(a, 2, "r1")); break;
            // Calls the lifecycle methods directly on the activity, so the SDK sees pause then
            // stop, and on resume sees restart, start and resume.
            case "pause": game.onPause(); game.onStop(); break;
            case "resume": game.onRestart(); game.onStart(); game.onResume(); break;
            case "privacy": game.sdk.showPrivacyProtocol(game); break;
            case "user": game.sdk.showUserProtocol(game); break;
            case "unregister": game.sdk.showUnregisterAccountProtocol(game); break;
            case "closeaccount": // description -> unregister protocol -> role record -> confirm -> ending
                // Each step waits for settle first, because the next dialog or page only appears
                // once the looper has run; click and pageAnswers act on whatever settle recorded
                // last.
                game.sdk.closeAccountWithUserInfo(arg(a, 1, "[{\"role_name\":\"hero\",\"server_name\":\"S1\"}]"), game.listener("closeAccount"));
                settle(1500);
                click("tc_bsgame_account_unregister_apply");
                settle(500);
                pageAnswers("{\"type\":1}");
                settle(500);
                click("tv_bsgame_account_unregister_record_continue");
                settle(500);
                click("tv_bsgame_account_unregister_record_abandon");
                settle(1500);
                click("bsgame_account_unregister_ending_continue");
                break;
            case "probeui": game.sdk.showNetworkProbeUI(game); break;
            case "probe": game.sdk.startNetworkProbe(game, new NetworkProbeListener() {
                @Override
                public void onComplete(List<ProbeHostResult> results) {
                    for (ProbeHostResult result : results) {
                        ExampleGameActivity.say("probe " + result.host + " " + result.result + " " + result.msg);
                    }
                }

                @Override
                public void onError(String msg) {
                    ExampleGameActivity.say("probe onError " + msg);
                }
            }); break;
            default: ExampleGameActivity.say("unknown action " + a[0]);
        }
    }

    /**
     * Returns the input at position i when it exists and is not empty, else the default: for
     * "pay::coins", position 1 is empty, so the amount becomes "600" and the product becomes
     * "coins".
     */
    private static String arg(String[] a, int i, String otherwise) {
        return a.length > i && !a[i].isEmpty() ? a[i] : otherwise;
    }

    /** The player presses a button of the protocol page (its JS interface). */
    private void pageAnswers(String json) throws Exception {
        // pageAnswers needs a page that settle has built; without one it reports that fact and
        // does nothing.
        if (page == null) {
            ExampleGameActivity.say("no protocol page open");
            return;
        }
        // Finds the page's WebView through its resource name in the page's own package.
        WebView web = page.findViewById(page.getResources().getIdentifier("bsgame_privacy_web", "id", page.getPackageName()));
        // Reads the private static name under which the page registered its JavaScript bridge,
        // then asks Robolectric's WebView shadow for the object added under that name.
        Field name = BSGameProtocolH5Activity.class.getDeclaredField("JAVASCRIPT_NAME");
        name.setAccessible(true);
        Object bridge = shadowOf(web).getJavascriptInterface((String) name.get(null));
        // Calls the bridge's public finishWithJson, as page script would; {"type":1} is used for
        // agree and {"type":0} for disagree.
        Method finish = bridge.getClass().getMethod("finishWithJson", String.class);
        finish.invoke(bridge, json);
        // Clears the page so that a second answer without a new page reports "no protocol page
        // open".
        page = null;
    }

    /** The player clicks a view (by its id name) of the dialog shown last. */
    private void click(String idName) {
        // Takes the fragment recorded last, which may already be dismissed, because dialogs never
        // shrinks. An empty list throws IndexOutOfBoundsException, which run catches.
        DialogFragment dialog = (DialogFragment) dialogs.get(dialogs.size() - 1);
        // An unknown id name makes getIdentifier return 0, findViewById then returns null, and the
        // NullPointerException is caught and printed by run.
        dialog.getDialog().findViewById(game.getResources().getIdentifier(idName, "id", game.getPackageName())).performClick();
    }

    /** Runs the main looper (background answers land there) and prints what the game now sees. */
    private void settle(long millis) throws InterruptedException {
        // A do-while, so even a very short wait runs at least one full pass.
        long end = System.currentTimeMillis() + millis;
        do {
            // Runs every task due on the main looper, which is where background answers are
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes at most one started activity per pass; taking it removes it from the list, so
            // each start is reported once.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                String screen = started.getComponent().getClassName();
                // The game screen is not printed here, because run prints "screen game" itself.
                if (!screen.equals(ExampleGameActivity.class.getName())) {
                    ExampleGameActivity.say("screen " + screen.substring(screen.lastIndexOf('.') + 1));
                }
                if (screen.equals(BSGameProtocolH5Activity.class.getName())) {
                    // Only the protocol page is actually built, so its WebView and JavaScript
                    // bridge exist for pageAnswers.
                    page = Robolectric.buildActivity(BSGameProtocolH5Activity.class, started).setup().get();
                }
            }
            if (game != null) {
                // Every fragment not yet recorded is added and reported once, in the order the
                // fragment manager lists it.
                for (Fragment fragment : game.getFragmentManager().getFragments()) {
                    if (!dialogs.contains(fragment)) {
                        dialogs.add(fragment);
                        ExampleGameActivity.say("screen dialog " + fragment.getClass().getSimpleName());
                    }
                }
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                ExampleGameActivity.say("toast " + toast);
            }
            // Sleeps 10 ms between passes so that background threads can post their answers.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs this class through JUnitCore outside a test runner, prints each failure's trace to
     * stderr, and exits with 1 on any failure, else 0.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleMain.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
