/*
 * Exercises the CloudStorageUtil singleton, which fronts GSCloudStorage, against the rule's local
 * HTTP server. setUp initialises it with game id "1001", version "1.0" and channel "2", clears any
 * registration left over from an earlier test and syncs a user. Registration then happens lazily
 * on the first cloud call, which the tests observe through requests to /cloud-storage/register on
 * api.example. Each asynchronous call is followed by Heard.await before anything is asserted. The
 * last test drives ArchiveManagerActivity and its confirmation dialogs through view ids looked up
 * by name.
 */
package com.obratix.android.uo.utils;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gs.cloudstorage.GSCloudStorage;
import com.gs.cloudstorage.archive.ArchiveManagerActivity;
import com.gs.cloudstorage.model.ArchiveInfo;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.StandInServerRule;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserParam;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageUtilTest {
    @Rule public StandInServerRule rule = new StandInServerRule();
    /**
     * The instance is shared across tests, which is why setUp resets its registration state each
     * time.
     */
    private final CloudStorageUtil util = CloudStorageUtil.getInstance();
    private Activity activity;

    /** What the game's listener hears; waits for the first answer. */
    static class Heard implements CallbackListener {
        final List<Bundle> successes = new ArrayList<>();
        ObraTixError error;

        public void onSuccess(Bundle bundle) { successes.add(bundle); }
        public void onFailed(ObraTixError error) { this.error = error; }

        Heard await() {
            // Polls through the rule until either a success or an error has arrived.
            StandInServerRule.await(() -> !successes.isEmpty() || error != null);
            return this;
        }

        Bundle bundle() {
            assertEquals(null, error);
            return successes.get(0);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the SDK's init does; the login (doGetBSOpenId) hands over the account
        CloudStorageUtil.init(activity, "1001", "1.0", "2");
        // Without this reset, a registration from an earlier test would stay in the singleton, and
        // the first-call and request-count assertions would see no new register request.
        util.resetRegisterState();
        util.syncUserParam(new UserParam("u1", "cu1", "ct1", "player"));
    }

    private List<StandInServer.Request> registers() {
        return rule.server.requests("api.example", "/cloud-storage/register");
    }

    @SuppressWarnings("unchecked")
    private List<ArchiveInfo> fetch() {
        // An anonymous Heard whose instance initialiser starts the fetch with itself as the
        // listener. It then waits and unpacks the archive list stored under KEY_ARCHIVE_LIST.
        return (List<ArchiveInfo>) new Heard() {{ util.fetchArchiveInfo(activity, this); }}.await().bundle()
                .getSerializable(GSCloudStorage.KEY_ARCHIVE_LIST);
    }

    @Test
    public void theFirstCallRegistersTheLoggedInUser() {
        AtomicReference<User> loggedIn = new AtomicReference<>();
        // The login hands its channel uid and token on to cloud storage. The register request
        // below carries "cu-login" and "ct-login", not the "cu1" and "ct1" from setUp.
        ObraTixProxyHelper.doGetBSOpenId(activity, new UserListener() {
            public void onLoginSuccess(User user) { loggedIn.set(user); }
            public void onLoginFailed(ObraTixError error) { }
            public void onLogout() { }
        }, new UserParam("", "cu-login", "ct-login", "player"));
        StandInServerRule.await(() -> loggedIn.get() != null);

        // Login alone does not register; the flag flips only during the first fetch.
        assertFalse(GSCloudStorage.getInstance().isRegistered());
        assertEquals(0, fetch().size());
        assertTrue(GSCloudStorage.getInstance().isRegistered());
        StandInServer.Request register = registers().get(0);
        assertEquals("cu-login", register.param("channel_uid"));
        assertEquals("ct-login", register.param("channel_token"));
        assertEquals("1001", register.param("game_id"));
        assertEquals("2", register.param("channel_id"));
    }

    @Test
    public void uploadFetchDownloadAndDeleteAnArchive() throws Exception {
        File local = new File(activity.getFilesDir(), "save.dat");
        byte[] content = "level=3;gold=120".getBytes();
        Files.write(local.toPath(), content);
        Heard upload = new Heard();
        // Uploads with description "castle" and time 1000. The success Bundle carries the created
        // ArchiveInfo under KEY_ARCHIVE, and its id is used by every later call.
        util.uploadArchive(activity, local.getPath(), "castle", 1000L, upload);
        ArchiveInfo uploaded = (ArchiveInfo) upload.await().bundle().getSerializable(GSCloudStorage.KEY_ARCHIVE);

        List<ArchiveInfo> listed = fetch();
        assertEquals(1, listed.size());
        assertEquals(uploaded.getId(), listed.get(0).getId());
        assertEquals("castle", listed.get(0).getArchiveDesc());
        // The listed size is the uploaded file's byte length: "level=3;gold=120" is 16 bytes.
        assertEquals(content.length, listed.get(0).getArchiveSize());

        File back = new File(activity.getFilesDir(), "back/save.dat");
        // The test does not create the "back" directory itself; the download writes the file
        // there, and its bytes must match the upload.
        new Heard() {{ util.downloadArchive(activity, uploaded.getId(), back.getPath(), this); }}.await().bundle();
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));

        new Heard() {{ util.deleteArchive(activity, uploaded.getId(), this); }}.await().bundle();
        assertEquals(0, fetch().size());
    }

    @Test
    public void resetOnLogoutMakesTheNextCallRegisterAgain() {
        fetch();
        // After the reset the registered flag is false, so the next fetch sends a second register
        // request.
        util.resetRegisterState();
        assertFalse(GSCloudStorage.getInstance().isRegistered());
        fetch();
        assertEquals(2, registers().size());
    }

    @Test
    public void failuresReachTheListenerAsNumericCodes() {
        // With a null channel uid and token, registration fails with the server's 400 as the error
        // code, and the flag stays unset.
        util.syncUserParam(new UserParam("u1", null, null, null));
        assertEquals(400, new Heard() {{ util.fetchArchiveInfo(activity, this); }}.await().error.getErrorCode());
        assertFalse(GSCloudStorage.getInstance().isRegistered());

        util.syncUserParam(new UserParam("u1", "cu1", "ct1", "player"));
        fetch();
        // Once registered, deleting an unknown archive id fails with 404.
        assertEquals(404, new Heard() {{ util.deleteArchive(activity, "archive-9", this); }}.await().error.getErrorCode());

        rule.server.stop();
        Heard offline = new Heard();
        util.fetchArchiveInfo(activity, offline);
        // ERROR_NETWORK is a string constant, so it is parsed to compare with the numeric error
        // code.
        assertEquals(Integer.parseInt(GSCloudStorage.ERROR_NETWORK), offline.await().error.getErrorCode());
    }

    @Test
    public void aHostThatCannotBeReachedIsSkipped() {
        // Re-initialises with two hosts, the first on local port 1. Exactly one register reaches
        // api.example, so the request falls through to the second host.
        GSCloudStorage.getInstance().init(activity, "1001", "1.0", "2",
                new ArrayList<>(Arrays.asList("http://127.0.0.1:1/cloud-storage", "https://api.example/cloud-storage")));
        fetch();
        assertEquals(1, registers().size());
    }

    private static View find(View root, String name) {
        // Resolves the id from its resource name in the view's own package through getIdentifier.
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    private static void confirmLatestDialog() {
        // The confirmation is a plain Dialog, so the latest one is taken from ShadowDialog and its
        // "tv_positive" view is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), "tv_positive").performClick();
    }

    private static String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    @Test
    public void theManagerShowsTheLocalAndTwoCloudSlotsAndItsDialogsAct() throws Exception {
        File local = new File(activity.getFilesDir(), "save.dat");
        byte[] cloud = "cloud archive".getBytes();
        Files.write(local.toPath(), cloud);
        new Heard() {{ util.uploadArchive(activity, local.getPath(), "first", 1000L, this); }}.await().bundle();
        // The local file is changed after the upload, so a successful download is visible when the
        // file holds the cloud bytes again.
        Files.write(local.toPath(), "newer local".getBytes());

        // openArchiveManager answers success and records an ArchiveManagerActivity intent, which
        // the test then builds itself.
        new Heard() {{ util.openArchiveManager(activity, local.getPath(), "local", 2000L, this); }}.await().bundle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        View root = Robolectric.buildActivity(ArchiveManagerActivity.class, intent).setup().get().findViewById(android.R.id.content);
        ViewGroup slots = (ViewGroup) find(root, "rl_remote");
        // There are two cloud slots: the first fills in asynchronously with the uploaded file's
        // name, and the second reads "Empty slot".
        assertEquals(2, slots.getChildCount());
        View slot1 = slots.getChildAt(0);
        StandInServerRule.await(() -> text(slot1, "tv_name").equals("save.dat"));
        assertEquals("Empty slot", text(slots.getChildAt(1), "tv_time_content"));
        assertEquals(View.VISIBLE, find(root, "tv_upload").getVisibility());

        find(slot1, "tv_download").performClick();
        confirmLatestDialog();
        // The slot's download button becoming visible again marks the download as finished.
        StandInServerRule.await(() -> find(slot1, "tv_download").getVisibility() == View.VISIBLE);
        assertArrayEquals(cloud, Files.readAllBytes(local.toPath()));

        // tv_delete puts the screen into delete mode, where the slot's iv_delete can be clicked.
        find(root, "tv_delete").performClick();
        find(slot1, "iv_delete").performClick();
        confirmLatestDialog();
        StandInServerRule.await(() -> text(slot1, "tv_time_content").equals("Empty slot"));
        assertEquals(0, fetch().size());
    }
}
