/*
 * Logs in through MiGameSdkImpl with a scripted MiCommplatform account, then walks the
 * close-account dialogs. It finds each fragment by its tag in the activity's FragmentManager and
 * clicks views looked up by resource name. It checks what each dialog shows, the account's closed
 * state on the server, and the Bundle finally given to the caller's listener. Two further tests
 * cover a confirm dialog dismissed before the server answers, and fragments recreated without an
 * SDK.
 */
package com.obratix.android.uo.imp;

import static com.obratix.android.uo.StandInServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.ProtocolType;
import com.obratix.android.uo.StandInServerRule;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.obratix.android.uo.widget.CloseAccounConfirmDialogFragment;
import com.obratix.android.uo.widget.CloseAccountDescDialogFragment;
import com.obratix.android.uo.widget.CloseAccountEndingDialogFragment;
import com.obratix.android.uo.widget.CloseAccountRecordDialogFragment;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The close-account dialogs in the order the SDK opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CloseAccountDialogsTest {
    @Rule public StandInServerRule rule = new StandInServerRule();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Dialogs are plain android.app fragments, added under their class names or under the tags
     * used in these tests.
     */
    private final FragmentManager fm = activity.getFragmentManager();

    /**
     * Pending transactions are run first so that just-committed or just-dismissed fragments are
     * reflected; null means no fragment with that tag is present.
     */
    private Dialog dialog(String tag) {
        fm.executePendingTransactions();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /**
     * Views are resolved by resource name through ResourceUtil, the same lookup the dialogs use.
     */
    private <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(activity, id));
    }

    private User login(MiGameSdkImpl sdk, AtomicReference<Object> got) {
        // Scripts the channel to log in account mi_31 successfully (result 0) before login is
        // called.
        MiCommplatform.getInstance().setAccount("mi_31", "nick");
        MiCommplatform.getInstance().setLoginResult(0);
        sdk.setUserListener(new UserListener() {
            @Override public void onLoginSuccess(User user) { got.set(user); }
            @Override public void onLoginFailed(ObraTixError error) { got.set(error); }
            @Override public void onLogout() { }
        });
        sdk.login(activity);
        await(() -> got.get() != null);
        // getAndSet clears the reference, so the close-account callbacks can be awaited in the
        // same reference afterwards.
        return (User) got.getAndSet(null);
    }

    @Test
    public void descriptionRecordConfirmAndEndingEachDoTheirPart() throws Exception {
        MiGameSdkImpl sdk = new MiGameSdkImpl();
        final AtomicReference<Object> got = new AtomicReference<>();
        User user = login(sdk, got);
        // The app name appears in the description right away, wrapped in 《》, before the server
        // answers.
        BSGameInfo.getInstance().appName = "Tiny Quest";
        // Two roles: the second lacks level and time, which the record row shows by hiding its
        // server point.
        user.gameRoleJSONString = "[{\"role_name\":\"hero\",\"server_name\":\"S1\",\"level\":\"12\",\"time\":\"2024-05-01\"},"
                + "{\"role_name\":\"mage\",\"server_name\":\"S2\"}]";
        sdk.closeAccountWithUserInfo(activity, new CallbackListener() {
            @Override public void onSuccess(Bundle bundle) { got.set(bundle); }
            @Override public void onFailed(ObraTixError error) { got.set(error); }
        });

        // closeAccountWithUserInfo opens the description dialog at once, so it is found without
        // waiting.
        Dialog desc = dialog("CloseAccountDescDialogFragment");
        TextView descText = view(desc, "bsgame_account_unregister_desc");
        assertTrue(descText.getText().toString().contains("《Tiny Quest》"));
        // The loading view goes GONE once the init answer arrives; the text then includes the
        // user's id.
        await(() -> view(desc, "bsgame_account_unregister_desc_loading").getVisibility() == View.GONE);
        assertTrue(descText.getText().toString().contains(user.userID));
        // Apply starts the protocol page with the UNREGISTER_ACCOUNT type and dismisses the
        // description.
        view(desc, "tc_bsgame_account_unregister_apply").performClick();
        Intent protocol = shadowOf(activity).getNextStartedActivity();
        assertEquals(BSGameProtocolH5Activity.class.getName(), protocol.getComponent().getClassName());
        assertEquals(ProtocolType.UNREGISTER_ACCOUNT, protocol.getSerializableExtra("protocol_type"));
        assertNull(dialog("CloseAccountDescDialogFragment"));

        // after the unregistration protocol is agreed, the SDK opens the role record
        fm.beginTransaction().add(new CloseAccountRecordDialogFragment(sdk), "record").commitAllowingStateLoss();
        ListView roles = view(dialog("record"), "bsgame_account_unregister_record_list");
        // The adapter has one row per role in the JSON; row 1 is "mage" with its server point
        // hidden.
        assertEquals(2, roles.getAdapter().getCount());
        View row = roles.getAdapter().getView(1, null, roles);
        assertEquals("mage", ((TextView) row.findViewById(ResourceUtil.getId(activity, "bsgame_account_unregister_game_role_name"))).getText());
        assertEquals(View.GONE, row.findViewById(ResourceUtil.getId(activity, "bsgame_account_unregister_game_role_server_point")).getVisibility());
        // Continue dismisses the record dialog and opens the confirm dialog under its class-name
        // tag.
        view(dialog("record"), "tv_bsgame_account_unregister_record_continue").performClick();
        assertNull(dialog("record"));

        // Abandon sends the apply request, and the ending dialog opens only after the server
        // answers, hence the await.
        view(dialog("CloseAccounConfirmDialogFragment"), "tv_bsgame_account_unregister_record_abandon").performClick();
        await(() -> dialog("CloseAccountEndingDialogFragment") != null);
        Dialog ending = dialog("CloseAccountEndingDialogFragment");
        assertEquals("账号将于15天后注销", ((TextView) view(ending, "bsgame_account_unregister_ending_warning")).getText().toString());
        // The server now marks the account closed with 500101, the code a later login would be
        // refused with.
        assertEquals(500101, rule.api.account("mi_31").code);

        // Continue delivers the result Bundle: its data JSON repeats voucher_no and close_time and
        // adds enabled true.
        view(ending, "bsgame_account_unregister_ending_continue").performClick();
        Bundle result = (Bundle) got.get();
        assertNotNull(result);
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals(result.getString("voucher_no"), data.getString("voucher_no"));
        assertEquals(result.getLong("close_time"), data.getLong("close_time"));
        assertTrue(data.getBoolean("enabled"));
    }

    @Test
    public void theEndingOpensWhenConfirmWasClosedBeforeTheServerAnswered() {
        MiGameSdkImpl sdk = new MiGameSdkImpl();
        login(sdk, new AtomicReference<>());
        fm.beginTransaction().add(new CloseAccounConfirmDialogFragment(sdk), "confirm").commitAllowingStateLoss();
        // Confirm is dismissed right after abandon, before the looper runs, so the answer arrives
        // with no confirm dialog left.
        view(dialog("confirm"), "tv_bsgame_account_unregister_record_abandon").performClick();
        ((DialogFragment) fm.findFragmentByTag("confirm")).dismiss();
        await(() -> dialog("CloseAccountEndingDialogFragment") != null);
    }

    @Test
    public void dialogsRecreatedWithoutTheSdkCloseInsteadOfCrashing() {
        // No-argument constructors build the fragments as the system recreates them, with no SDK
        // attached.
        fm.beginTransaction().add(new CloseAccountDescDialogFragment(), "desc").add(new CloseAccountEndingDialogFragment(), "ending")
                .commitAllowingStateLoss();
        // With no SDK, continue closes the ending dialog and the description closes as well,
        // instead of either failing.
        view(dialog("ending"), "bsgame_account_unregister_ending_continue").performClick();
        assertNull(dialog("ending"));
        assertNull(dialog("desc"));
    }
}
