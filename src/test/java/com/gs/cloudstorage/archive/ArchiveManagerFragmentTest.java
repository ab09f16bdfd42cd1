package com.gs.cloudstorage.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gs.base.mvp.ICallback;
import com.gs.cloudstorage.CloudArchiveStandIn;
import com.gs.cloudstorage.GSCloudStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ArchiveManagerFragmentTest {
    private CloudArchiveStandIn standIn;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        standIn = new CloudArchiveStandIn();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> hosts = new ArrayList<>();
        hosts.add(standIn.baseUrl());
        GSCloudStorage.getInstance().init(game, "g1", "1.0", "c1", hosts);
    }

    @After
    public void tearDown() throws Exception {
        standIn.web.shutdown();
    }

    private void run(java.util.function.Consumer<ICallback<Bundle>> action) throws Exception {
        AtomicInteger done = new AtomicInteger();
        action.accept(new ICallback<Bundle>() {
            public void onSuccess(Bundle value) { }
            public void onFailure(String errMsg, String errCode) { throw new AssertionError(errCode + " " + errMsg); }
            public void onComplete() { done.incrementAndGet(); }
        });
        CloudArchiveStandIn.await(() -> done.get() > 0);
    }

    private static View find(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), "tv_positive").performClick();
    }

    @Test
    public void showsLocalAndTwoCloudSlotsAndItsDialogsAct() throws Exception {
        GSCloudStorage cs = GSCloudStorage.getInstance();
        run(r -> cs.register("u1", "t1", null, r));
        File local = new File(game.getFilesDir(), "save.dat");
        byte[] cloud = "cloud archive".getBytes();
        Files.write(local.toPath(), cloud);
        run(r -> cs.upload(local.getPath(), "first", 1000L, r));
        Files.write(local.toPath(), "newer local".getBytes());

        cs.open(local.getPath(), "local", 2000L);
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ArchiveManagerActivity.class, intent).setup().get();
        View root = screen.findViewById(android.R.id.content);
        ViewGroup slots = (ViewGroup) find(root, "rl_remote");
        assertEquals(2, slots.getChildCount());
        View slot1 = slots.getChildAt(0);
        CloudArchiveStandIn.await(() -> "save.dat".contentEquals(((TextView) find(slot1, "tv_name")).getText()));
        assertEquals("Empty slot", ((TextView) find(slots.getChildAt(1), "tv_time_content")).getText().toString());
        assertEquals(View.VISIBLE, find(root, "tv_upload").getVisibility());

        find(slot1, "tv_download").performClick();
        confirmLatestDialog();
        CloudArchiveStandIn.await(() -> find(slot1, "tv_download").getVisibility() == View.VISIBLE);
        assertArrayEquals(cloud, Files.readAllBytes(local.toPath()));

        find(root, "tv_delete").performClick();
        assertEquals(View.VISIBLE, find(slot1, "iv_delete").getVisibility());
        find(slot1, "iv_delete").performClick();
        confirmLatestDialog();
        CloudArchiveStandIn.await(() -> "Empty slot".contentEquals(((TextView) find(slot1, "tv_time_content")).getText()));
    }
}
