package com.gs.cloudstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.gs.base.mvp.ICallback;
import com.gs.cloudstorage.model.ArchiveInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GSCloudStorageTest {
    private CloudArchiveStandIn standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIn = new CloudArchiveStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> hosts = new ArrayList<>();
        hosts.add(standIn.baseUrl());
        GSCloudStorage.getInstance().init(activity, "g1", "1.0", "c1", hosts);
        GSCloudStorage.getInstance().resetRegisterInfo(null, null, null);
    }

    @After
    public void tearDown() throws Exception {
        standIn.web.shutdown();
    }

    static class Result implements ICallback<Bundle> {
        Bundle value;
        String errCode;
        boolean complete;

        public void onSuccess(Bundle value) { this.value = value; }
        public void onFailure(String errMsg, String errCode) { this.errCode = errCode; }
        public void onComplete() { complete = true; }
    }

    private Result call(java.util.function.Consumer<Result> action) throws Exception {
        Result r = new Result();
        action.accept(r);
        CloudArchiveStandIn.await(() -> r.complete);
        return r;
    }

    @Test
    public void uploadListDownloadDelete() throws Exception {
        GSCloudStorage cs = GSCloudStorage.getInstance();
        assertFalse(cs.isRegistered());
        assertEquals(GSCloudStorage.ERROR_NOT_REGISTERED, call(r -> cs.fetchCloudInfo(r)).errCode);
        assertTrue(call(r -> cs.register("u1", "t1", Collections.singletonMap("k", "v"), r)).value.containsKey("token"));
        assertTrue(cs.isRegistered());
        File local = new File(activity.getFilesDir(), "save.dat");
        byte[] content = "level=3;gold=120".getBytes();
        Files.write(local.toPath(), content);
        ArchiveInfo up = (ArchiveInfo) call(r -> cs.upload(local.getPath(), "desc", 1000L, r)).value.getSerializable(GSCloudStorage.KEY_ARCHIVE);
        List<ArchiveInfo> list = (List<ArchiveInfo>) call(r -> cs.fetchCloudInfo(r)).value.getSerializable(GSCloudStorage.KEY_ARCHIVE_LIST);
        assertEquals(1, list.size());
        assertEquals(up.getId(), list.get(0).getId());
        File back = new File(activity.getFilesDir(), "back/save.dat");
        call(r -> cs.download(up.getId(), back.getPath(), r));
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        call(r -> cs.delete(up.getId(), r));
        assertEquals(0, ((List<?>) call(r -> cs.fetchCloudInfo(r)).value.getSerializable(GSCloudStorage.KEY_ARCHIVE_LIST)).size());
        assertEquals("404", call(r -> cs.download(up.getId(), back.getPath(), r)).errCode);
    }
}
