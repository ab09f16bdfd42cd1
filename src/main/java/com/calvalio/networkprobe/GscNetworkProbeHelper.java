/*
 * Gives static entry points for a network probe. A config is fetched from a server, decrypted, and
 * cached through CacheManager. Probes are built as IAction objects by ActionManager, run by
 * ProbeActionDispatcher, and cancelled through that same dispatcher. When a fetched config has
 * checkInfo.switchStatus equal to 1, a type 1 probe starts on its own. The NetworkProbeListener
 * form first checks the cached addresses, then runs a type 3 probe and turns each non-null record
 * into a ProbeHostResult.
 */
package com.calvalio.networkprobe;

import android.content.Context;
import android.text.TextUtils;

import com.calvalio.networkprobe.action.ActionManager;
import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.bean.AddressBean;
import com.calvalio.networkprobe.bean.ProbeHostResult;
import com.calvalio.networkprobe.bean.ProbeRecordBean;
import com.calvalio.networkprobe.dispatch.ProbeActionDispatcher;
import com.calvalio.networkprobe.listener.NetworkProbeListener;
import com.calvalio.networkprobe.listener.OnProbeListener;
import com.calvalio.networkprobe.persistence.CacheManager;
import com.calvalio.networkprobe.utils.AESUtils;
import com.calvalio.networkprobe.utils.LogUtil;
import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class GscNetworkProbeHelper {
    /**
     * 设置是否在控制台输出日志
     *
     * @param isDebug true输出日志，false不输出日志
     */
    public static void setDebuggable(boolean isDebug) {
        // The flag is static, so it changes logging for the whole process, including whether
        // requestConfig prints stack traces on failure.
        LogUtil.isDebuggable = isDebug;
    }

    /**
     * Used when a caller passes a null listener, so the action is always built with a non-null
     * listener whose callbacks do nothing.
     */
    private static class EmptyOnProbeListener implements OnProbeListener{

        @Override
        public void onProbeOneHostFinish(ProbeRecordBean probeRecordBean) {
        }

        @Override
        public void onComplete(List<ProbeRecordBean> probeRecordBeanList) {
        }

        @Override
        public void onError(String msg) {
        }
    }

    /**
     * @param context  application context
     * @param type     trigger type, 0 to 3
     * @param listener OnProbeListener
     * @return IAction
     */
    public static IAction probeNetwork(Context context, int type, OnProbeListener listener) {
        // Types 0 to 3 inclusive are accepted; for example, -1 or 4 throws before any action is
        // created or dispatched.
        if (context == null || type < 0 || type > 3) {
            throw new IllegalArgumentException("context is null or unsupported type");
        }
        IAction action = ActionManager.createAction(context, type,
                (listener == null ? new EmptyOnProbeListener() : listener));
        // The same action is returned after dispatch, so the caller can keep it and later pass it
        // to cancel(IAction).
        ProbeActionDispatcher.getInstance().execute(action);
        return action;
    }

    /**
     * 检测完成后回调listener接口
     * @param context
     * @param listener
     */
    public static void probeNetwork(Context context,final NetworkProbeListener listener){
        // Without at least one cached address no probe starts; the error goes to the listener if
        // one was given, otherwise the call returns silently.
        if(!isAvailable(context)){
            if(listener != null){
                listener.onError("can not get config");
            }
            return;
        }
        // This form always uses trigger type 3; per-host progress is dropped and only the final
        // list or an error message is forwarded.
        probeNetwork(context, 3, new OnProbeListener() {
            @Override
            public void onProbeOneHostFinish(ProbeRecordBean probeRecordBean) {

            }

            @Override
            public void onComplete(List<ProbeRecordBean> probeRecordBeanList) {
                if(listener != null){
                    // Null records are skipped, so the result list can be shorter than the record
                    // list; for example, three records with one null give two results.
                    List<ProbeHostResult> hostResultBeans = new ArrayList<>(probeRecordBeanList.size());
                    for(ProbeRecordBean recordBean: probeRecordBeanList){
                        if(recordBean != null){
                            hostResultBeans.add(new ProbeHostResult(
                                    recordBean.host, recordBean.result, recordBean.msg));
                        }
                    }
                    listener.onComplete(hostResultBeans);
                }
            }

            @Override
            public void onError(String msg) {
                if(listener != null){
                    listener.onError(msg);
                }

            }
        });


    }


    /**
     * @return 返回true|false，是否有配置
     */
    public static boolean isAvailable(Context context) {
        // Config counts as available only when the cached address list is non-null and holds at
        // least one entry.
        List<AddressBean> addresses = CacheManager.getProbeAddresses(context);
        return addresses != null && addresses.size() > 0;
    }

    /**
     * 取消所有检测
     */
    public static void cancelAll() {
        ProbeActionDispatcher.getInstance().cancelAll();
    }

    /**
     * 取消指定的检测
     *
     * @param action {@link IAction}
     */
    public static void cancel(IAction action) {
        ProbeActionDispatcher.getInstance().cancel(action);
    }

    /**
     * 请求服务器配置
     *
     * @param hosts    配置服务器地址列表
     * @param gameId   gameId
     * @param uid      userId
     * @param deviceId deviceId
     */
    public static void requestConfig(final Context context, List<String> hosts, String gameId, String uid, String deviceId) {
        // The response body goes to saveResponseV2; any exception thrown there is caught here and
        // printed only when debugging, so failures never reach the caller.
        HttpClientUtils.doPost(hosts)
                .setRequestPath("/netcheck/config/safe")
                .setParams("gameId", gameId)
                .setParams("userId", uid)
                .setParams("deviceId", deviceId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Request request, String result) {
                        LogUtil.d("NetstatCheck", "[requestConfig][onSuccess]-->" + result);
                        try {
                            saveResponseV2(context, result);
                        } catch (Exception e) {
                            if (LogUtil.isDebuggable)
                                e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Request request, HttpException e) {
                        LogUtil.e("NetstatCheck", "[requestConfig][onError]");
                        if (e != null && LogUtil.isDebuggable)
                            e.printStackTrace();
                    }
                });
    }

    /**
     * Handles an unencrypted body and acts only when code is 0. The configs array is cached as
     * JSON text before checkInfo is read, so a missing or malformed checkInfo still leaves the new
     * config stored.
     */
    protected static void saveResponse(Context context, String result) throws Exception {

        JSONObject root = new JSONObject(result);
        int code = root.getInt("code");
        if (code == 0) {
            JSONObject jData = root.getJSONObject("data");
            if (jData.opt("configs") != null) {
                JSONArray configs = jData.getJSONArray("configs");
                CacheManager.updateConfig(context, configs.toString());
                if (jData.opt("checkInfo") != null) {
                    JSONObject checkInfo = jData.getJSONObject("checkInfo");
                    int switchStatus = checkInfo.getInt("switchStatus");
                    if (switchStatus == 1) {
                        probeNetwork(context, 1, null);
                    }

                }

            }
        }
    }
    /**
     * Follows the same steps as saveResponse, except that data is an encrypted string that is
     * decrypted with AESUtils before it is parsed.
     */
    protected static void saveResponseV2(Context context, String result) throws Exception {
        JSONObject root = new JSONObject(result);
        int code = root.getInt("code");
        if (code == 0) {
            JSONObject jOriginData;
            // getString throws if data is absent; the exception propagates to the catch block in
            // requestConfig.
            String data = root.getString("data");
            data = AESUtils.getInstance().decrypt(data);

            LogUtil.d("NetstatCheck", data);
            // An empty decryption result ends processing without touching the cache or starting a
            // probe.
            if(TextUtils.isEmpty(data)){
                return;
            }
            jOriginData = new JSONObject(data);

            if (jOriginData.opt("configs") != null) {
                JSONArray configs = jOriginData.getJSONArray("configs");
                CacheManager.updateConfig(context, configs.toString());
                if (jOriginData.opt("checkInfo") != null) {
                    JSONObject checkInfo = jOriginData.getJSONObject("checkInfo");
                    int switchStatus = checkInfo.getInt("switchStatus");
                    if (switchStatus == 1) {
                        // The null listener is replaced by the no-op listener, so the outcome of
                        // this automatic probe is not reported to any caller.
                        probeNetwork(context, 1, null);
                    }

                }

            }
        }
    }
}
