package com.gs.cloudstorage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.gs.base.mvp.ICallback;
import com.gs.cloudstorage.archive.ArchiveManagerActivity;
import com.gs.cloudstorage.model.ArchiveInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the cloud archive server. Each host in the list is a base URL; a call goes to the
 * first one and moves to the next only when the connection fails. The protocol, relative to a
 * base URL, with the token from register as the query parameter "token" on every later call:
 * <ul>
 * <li>POST register, form game_id, game_version, channel_id, channel_uid, channel_token and the
 * ext entries: data {"token"}</li>
 * <li>GET archives: data {"archives": [archive, ...]}, the filled slots only</li>
 * <li>POST upload?title=&amp;desc=&amp;time=, the file as application/octet-stream: data archive.
 * The server fills the first empty slot of two, else replaces the oldest archive.</li>
 * <li>GET download?id=: the archive's bytes as application/octet-stream</li>
 * <li>POST delete?id=: no data</li>
 * </ul>
 * JSON answers are {"code": 0 or an error code, "msg", "data"}; an archive is
 * {"id", "title", "desc", "slot", "size", "time"}. Callbacks run on the main thread.
 */
public class GSCloudStorage {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ARCHIVE = "archive";
    public static final String KEY_ARCHIVE_LIST = "archive_list";
    public static final String KEY_ARCHIVE_ID = "archive_id";
    public static final String KEY_PATH = "path";

    public static final String ERROR_NOT_INITIALIZED = "1001";
    public static final String ERROR_NOT_REGISTERED = "1002";
    public static final String ERROR_FILE = "1003";
    public static final String ERROR_NETWORK = "1004";
    public static final String ERROR_RESPONSE = "1005";

    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private static volatile GSCloudStorage instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private String gameId;
    private String gameVersion;
    private String channelId;
    private ArrayList<String> hosts;
    private volatile String token;

    private GSCloudStorage() {}

    public static GSCloudStorage getInstance() {
        if (instance == null) {
            synchronized (GSCloudStorage.class) {
                if (instance == null) {
                    instance = new GSCloudStorage();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the activity (open starts the archive manager from it), the game's ids and the
     * server's base URLs. A registration made before stays.
     */
    public void init(Activity activity, String gameId, String gameVersion, String channelId, ArrayList<String> hosts) {
        this.activity = activity;
        this.gameId = gameId;
        this.gameVersion = gameVersion;
        this.channelId = channelId;
        this.hosts = hosts;
    }

    public boolean isRegistered() {
        return token != null;
    }

    /**
     * Registers the channel user with the server; on success the Bundle holds KEY_TOKEN and the
     * other calls can run.
     */
    public void register(String channelUID, String channelToken, Map<String, String> ext, ICallback<Bundle> callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (ext != null) {
            for (Map.Entry<String, String> entry : ext.entrySet()) {
                addField(form, entry.getKey(), entry.getValue());
            }
        }
        addField(form, "game_id", gameId);
        addField(form, "game_version", gameVersion);
        addField(form, "channel_id", channelId);
        addField(form, "channel_uid", channelUID);
        addField(form, "channel_token", channelToken);
        final FormBody body = form.build();
        execute(0, base -> new Request.Builder().url(HttpUrl.get(base + "/register")).post(body).build(), (data, raw) -> {
            token = data.getString("token");
            Bundle bundle = new Bundle();
            bundle.putString(KEY_TOKEN, token);
            return bundle;
        }, callback);
    }

    /**
     * Drops the registration (called with nulls on login and logout), so that the next call
     * registers again.
     */
    public void resetRegisterInfo(String channelUID, String channelToken, Map<String, String> ext) {
        token = null;
    }

    /**
     * Starts the archive manager from the activity given to init, for the game's local archive at
     * localPath.
     */
    public void open(String localPath, String localDesc, long localTime) {
        Intent intent = new Intent(activity, ArchiveManagerActivity.class);
        intent.putExtra(ArchiveManagerActivity.EXTRA_LOCAL_PATH, localPath);
        intent.putExtra(ArchiveManagerActivity.EXTRA_LOCAL_DESC, localDesc);
        intent.putExtra(ArchiveManagerActivity.EXTRA_LOCAL_TIME, localTime);
        activity.startActivity(intent);
    }

    /**
     * Uploads the file at path with its description and time (ms); the Bundle holds the stored
     * archive under KEY_ARCHIVE.
     */
    public void upload(String path, String desc, long time, ICallback<Bundle> callback) {
        final File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            fail(callback, "no archive file at " + path, ERROR_FILE);
            return;
        }
        final RequestBody body = RequestBody.create(file, OCTET_STREAM);
        executeRegistered(base -> new Request.Builder().url(url(base, "upload").addQueryParameter("title", file.getName())
                .addQueryParameter("desc", desc == null ? "" : desc).addQueryParameter("time", String.valueOf(time))
                .build()).post(body).build(), (data, raw) -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_ARCHIVE, toArchiveInfo(data));
            return bundle;
        }, callback);
    }

    /**
     * Writes the archive's bytes to path; the Bundle holds KEY_ARCHIVE_ID and KEY_PATH.
     */
    public void download(final String archiveId, final String path, ICallback<Bundle> callback) {
        executeRegistered(base -> new Request.Builder().url(url(base, "download").addQueryParameter("id", archiveId).build()).build(), (data, raw) -> {
            if (raw == null) {
                throw new IOException("no archive content");
            }
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(raw);
            }
            Bundle bundle = new Bundle();
            bundle.putString(KEY_ARCHIVE_ID, archiveId);
            bundle.putString(KEY_PATH, path);
            return bundle;
        }, callback);
    }

    public void delete(final String archiveId, ICallback<Bundle> callback) {
        final RequestBody body = RequestBody.create(new byte[0], null);
        executeRegistered(base -> new Request.Builder().url(url(base, "delete").addQueryParameter("id", archiveId).build()).post(body).build(), (data, raw) -> {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_ARCHIVE_ID, archiveId);
            return bundle;
        }, callback);
    }

    /**
     * Lists the cloud archives; the Bundle holds an ArrayList of ArchiveInfo under
     * KEY_ARCHIVE_LIST.
     */
    public void fetchCloudInfo(ICallback<Bundle> callback) {
        executeRegistered(base -> new Request.Builder().url(url(base, "archives").build()).build(), (data, raw) -> {
            ArrayList<ArchiveInfo> list = new ArrayList<>();
            JSONArray archives = data.getJSONArray("archives");
            for (int i = 0; i < archives.length(); i++) {
                list.add(toArchiveInfo(archives.getJSONObject(i)));
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_ARCHIVE_LIST, list);
            return bundle;
        }, callback);
    }

    private interface RequestFactory {
        Request create(String base) throws Exception;
    }

    private interface ResultParser {
        Bundle parse(JSONObject data, byte[] raw) throws Exception;
    }

    private static void addField(FormBody.Builder form, String name, String value) {
        if (name != null && value != null) {
            form.add(name, value);
        }
    }

    private HttpUrl.Builder url(String base, String path) {
        return HttpUrl.get(base + "/" + path).newBuilder().addQueryParameter("token", token);
    }

    private static ArchiveInfo toArchiveInfo(JSONObject json) {
        return new ArchiveInfo(json.optString("id"), json.optString("title"), json.optString("desc"),
                json.optString("slot"), json.optLong("size"), json.optLong("time"));
    }

    private void executeRegistered(RequestFactory factory, ResultParser parser, ICallback<Bundle> callback) {
        if (token == null) {
            fail(callback, "cloud storage is not registered", ERROR_NOT_REGISTERED);
            return;
        }
        execute(0, factory, parser, callback);
    }

    private void execute(final int hostIndex, final RequestFactory factory, final ResultParser parser, final ICallback<Bundle> callback) {
        if (hosts == null || hosts.isEmpty()) {
            fail(callback, "cloud storage is not initialized", ERROR_NOT_INITIALIZED);
            return;
        }
        Request request;
        try {
            request = factory.create(hosts.get(hostIndex));
        } catch (Exception e) {
            fail(callback, e.toString(), ERROR_NOT_INITIALIZED);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (hostIndex + 1 < hosts.size()) {
                    execute(hostIndex + 1, factory, parser, callback);
                } else {
                    fail(callback, e.toString(), ERROR_NETWORK);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response closing = response) {
                    byte[] raw = response.body().bytes();
                    String type = response.header("Content-Type", "");
                    if (response.isSuccessful() && type.startsWith(OCTET_STREAM.toString())) {
                        succeed(callback, parser.parse(null, raw));
                        return;
                    }
                    JSONObject json = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                    int code = json.optInt("code", response.code());
                    if (code != 0 || !response.isSuccessful()) {
                        fail(callback, json.optString("msg"), String.valueOf(code == 0 ? response.code() : code));
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    succeed(callback, parser.parse(data == null ? new JSONObject() : data, null));
                } catch (Exception e) {
                    fail(callback, e.toString(), ERROR_RESPONSE);
                }
            }
        });
    }

    private void succeed(final ICallback<Bundle> callback, final Bundle value) {
        mainHandler.post(() -> {
            callback.onSuccess(value);
            callback.onComplete();
        });
    }

    private void fail(final ICallback<Bundle> callback, final String errMsg, final String errCode) {
        mainHandler.post(() -> {
            callback.onFailure(errMsg, errCode);
            callback.onComplete();
        });
    }
}
