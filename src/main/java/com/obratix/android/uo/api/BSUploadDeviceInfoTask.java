/*
 * Runs one device upload on an AsyncTask worker. A failure is only logged, since the task returns
 * nothing and has no listener.
 */
package com.obratix.android.uo.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.obratix.android.uo.Constants;
import com.obratix.android.uo.utils.DeviceInfo;
import com.obratix.android.uo.utils.LogUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads the device description (DeviceInfo) to the device servers (Constants.deviceUpdateList)
 * before a payment. BD_INFO_CALL_TIME counts the logins of this process and goes with it.
 */
public class BSUploadDeviceInfoTask extends AsyncTask<Void, Void, Void> {

    /**
     * A public mutable counter; this class only reads it when building the request.
     */
    public static int BD_INFO_CALL_TIME = 0;

    private static final String PATH = "/device/upload";

    private final Context context;

    public BSUploadDeviceInfoTask(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // request signs this list, because no "sign" parameter is in it yet. It posts the list to
        // PATH on Constants.deviceUpdateList rather than the usual httpList.
        List<BasicNameValuePair> params = ObraTixProxyApi.commonParams(context);
        params.add(new BasicNameValuePair("device_info", new DeviceInfo(context).getDeviceInfo().toString()));
        params.add(new BasicNameValuePair("call_time", String.valueOf(BD_INFO_CALL_TIME)));
        try {
            ObraTixProxyApi.request(context, PATH, params, Constants.deviceUpdateList);
        } catch (ObraTixProxyApiException e) {
            LogUtils.e("device upload failed: " + e.mCode);
        }
        return null;
    }
}
