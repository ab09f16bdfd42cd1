/*
 * Runs cloud-archive actions for the current user through GSCloudStorage. The static init
 * configures the storage with the game and channel ids. syncUserParam must be called before any
 * archive action that may need registration, because register reads channelUID and channelToken
 * from the stored UserParam. Results reach the caller's CallbackListener, with string error codes
 * converted to ints. The storage's onComplete callbacks are ignored.
 */
package com.obratix.android.uo.utils;

import android.app.Activity;
import android.os.Bundle;

import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.model.UserParam;
import com.gs.base.mvp.ICallback;
import com.gs.cloudstorage.GSCloudStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Singleton wrapper over GSCloudStorage. Each public archive call first registers the user if
 * GSCloudStorage is not registered yet, then runs the action. Error codes are mapped into
 * ObraTixError.
 */
public class CloudStorageUtil {
    private UserParam mUserParam;

    private boolean mInited = false;

    /**
     * volatile, together with the second null check in getInstance, makes sure another thread
     * never sees a partly constructed instance.
     */
    private static volatile CloudStorageUtil instance;

    private CloudStorageUtil() {}

    public static CloudStorageUtil getInstance() {
        if (instance == null) {
            synchronized (CloudStorageUtil.class) {
                if (instance == null) {
                    instance = new CloudStorageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only the reference is stored, and it is read when registration runs. A registration
     * therefore uses whichever user was synced last.
     */
    public void syncUserParam(UserParam param) {
        LogUtils.d("同步用户信息");
        this.mUserParam = param;
    }

    /**
     * Static and independent of the singleton, so it can run before getInstance. The record list
     * passed on holds a single endpoint string.
     */
    public static void init(Activity activity, String gameId, String gameVersion, String channelId) {
        ArrayList<String> record = new ArrayList<>();
        record.add("https://api.example/cloud-storage");
        GSCloudStorage.getInstance().init(activity, gameId, gameVersion, channelId, record);
    }

    /**
     * On the registered path, success is reported right after open is issued with an empty Bundle.
     * The callback therefore confirms only that the manager was opened, not any result from inside
     * it.
     */
    public void openArchiveManager(final Activity activity, final String localFilePath, final String localArchiveDesc, final long localArchiveTime, final CallbackListener callback) {
        if (!GSCloudStorage.getInstance().isRegistered()) {
            getInstance().register(activity, new ICallback<Bundle>() {
                @Override
                public void onSuccess(Bundle value) {
                    LogUtils.d("云存档初始化成功");
                    GSCloudStorage.getInstance().open(localFilePath, localArchiveDesc, localArchiveTime);
                    callback.onSuccess(new Bundle());
                }

                @Override
                public void onFailure(String errMsg, String errCode) {
                    LogUtils.d("云存档初始化失败");
                    ObraTixError error = new ObraTixError(convertErrorCode(errCode), errMsg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            GSCloudStorage.getInstance().open(localFilePath, localArchiveDesc, localArchiveTime);
            callback.onSuccess(new Bundle());
        }
    }

    /**
     * Registers first if needed, then uploads. The upload's result Bundle is passed to the caller
     * unchanged.
     */
    public void uploadArchive(final Activity activity, final String localFilePath, final String archiveDesc, final long archiveTime, final CallbackListener callback) {
        if (!GSCloudStorage.getInstance().isRegistered()) {
            getInstance().register(activity, new ICallback<Bundle>() {
                @Override
                public void onSuccess(Bundle value) {
                    LogUtils.d("云存档初始化成功");
                    uploadArchiveInternal(localFilePath, archiveDesc, archiveTime, callback);
                }

                @Override
                public void onFailure(String errMsg, String errCode) {
                    LogUtils.d("云存档初始化失败");
                    ObraTixError error = new ObraTixError(convertErrorCode(errCode), errMsg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            uploadArchiveInternal(localFilePath, archiveDesc, archiveTime, callback);
        }
    }

    private void uploadArchiveInternal(final String localFilePath, final String archiveDesc, final long archiveTime, final CallbackListener callback) {
        GSCloudStorage.getInstance().upload(localFilePath, archiveDesc, archiveTime, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(String errMsg, String errCode) {
                ObraTixError error = new ObraTixError(convertErrorCode(errCode), errMsg);
                callback.onFailed(error);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Parses the storage's string code. A null or non-numeric code, such as "E12", throws inside
     * the try and yields the fixed fallback instead, while "1002" yields 1002.
     */
    private int convertErrorCode(String errCode) {
        int code = -101928367;
        try {
            code = Integer.parseInt(errCode);
        } catch (Exception ignored) {
        }
        return code;
    }

    /**
     * Same register-then-act pattern as uploadArchive, writing the archive with the given id to
     * localFilePath.
     */
    public void downloadArchive(final Activity activity, final String archiveId, final String localFilePath, final CallbackListener callback) {
        if (!GSCloudStorage.getInstance().isRegistered()) {
            getInstance().register(activity, new ICallback<Bundle>() {
                @Override
                public void onSuccess(Bundle value) {
                    LogUtils.d("云存档初始化成功");
                    downloadArchiveInternal(archiveId, localFilePath, callback);
                }

                @Override
                public void onFailure(String errMsg, String errCode) {
                    LogUtils.d("云存档初始化失败");
                    ObraTixError error = new ObraTixError(convertErrorCode(errCode), errMsg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            downloadArchiveInternal(archiveId, localFilePath, callback);
        }
    }

    private void downloadArchiveInternal(final String archiveId, final String localFilePath, final CallbackListener callback) {
        GSCloudStorage.getInstance().download(archiveId, localFilePath, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(String errMsg, String errCode) {
                ObraTixError error = new ObraTixError(convertErrorCode(errCode), errMsg);
                callback.onFailed(error);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same register-then-act pattern; the delete result Bundle is passed through unchanged.
     */
    public void deleteArchive(final Activity activity, final String archiveId, final CallbackListener callback) {
        if (!GSCloudStorage.getInstance().isRegistered()) {
            getInstance().register(activity, new ICallback<Bundle>() {
                @Override
                public void onSuccess(Bundle value) {
                    LogUtils.d("云存档初始化成功");
                    deleteArchiveInternal(archiveId, callback);
                }

                @Override
                public void onFailure(String errMsg, String errCode) {
                    LogUtils.d("云存档初始化失败");
                    ObraTixError error = new ObraTixError(convertErrorCode(errCode), errMsg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            deleteArchiveInternal(archiveId, callback);
        }
    }

    private void deleteArchiveInternal(final String archiveId, final CallbackListener callback) {
        GSCloudStorage.getInstance().delete(archiveId, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(String errMsg, String errCode) {
                ObraTixError error = new ObraTixError(convertErrorCode(errCode), errMsg);
                callback.onFailed(error);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same register-then-act pattern, returning the storage's cloud info Bundle.
     */
    public void fetchArchiveInfo(final Activity activity, final CallbackListener callback) {
        if (!GSCloudStorage.getInstance().isRegistered()) {
            getInstance().register(activity, new ICallback<Bundle>() {
                @Override
                public void onSuccess(Bundle value) {
                    LogUtils.d("云存档初始化成功");
                    fetchInternal(callback);
                }

                @Override
                public void onFailure(String errMsg, String errCode) {
                    LogUtils.d("云存档初始化失败");
                    ObraTixError error = new ObraTixError(convertErrorCode(errCode), errMsg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            fetchInternal(callback);
        }
    }

    private void fetchInternal(final CallbackListener callback) {
        GSCloudStorage.getInstance().fetchCloudInfo(new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(String errMsg, String errCode) {
                ObraTixError error = new ObraTixError(convertErrorCode(errCode), errMsg);
                callback.onFailed(error);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Flattens the login name/value pairs into a map, skipping null entries. A repeated name keeps
     * the later value, and a null list gives an empty map. The user's channel UID and token are
     * then sent along with that map.
     */
    private void register(Activity activity, ICallback<Bundle> callback) {
        List<BasicNameValuePair> loginParam = ObraTixProxyApi.getLoginParams(activity, mUserParam);
        Map<String, String> extMap = new HashMap<>();
        if (loginParam != null) {
            for (int i = 0; i < loginParam.size(); i++) {
                //noinspection ConstantConditions
                if (loginParam.get(i) != null) {
                    extMap.put(loginParam.get(i).getName(), loginParam.get(i).getValue());
                }
            }
        }
        GSCloudStorage.getInstance().register(mUserParam.channelUID, mUserParam.channelToken, extMap, callback);
    }

    public void resetRegisterState() {
        GSCloudStorage.getInstance().resetRegisterInfo(null, null, null);
    }
}
