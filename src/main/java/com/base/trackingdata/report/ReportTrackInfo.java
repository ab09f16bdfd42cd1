/*
 * Uploads tracking records as signed JSON, either in batches read from the local database or one
 * record converted directly. reportInitInfo and reportTimerInfo pick a batch size and query the
 * database through getReportData. dispatcherLog then splits the batch into probe-network records
 * and all others, and each group goes to its own topic. Each record passes the isSampleTrack
 * filter, becomes a ReportModel in formatReportData (flattened device info plus global Track
 * values), and is serialized by toReportModeJsonString into a "logs" array before signing. A
 * shared singleton holds the context, the sample interval and a one-shot flag for the upload
 * timer.
 */
package com.base.trackingdata.report;

import android.content.Context;
import android.text.TextUtils;

import com.base.trackingdata.Track;
import com.base.trackingdata.api.TrackApi;
import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.constants.LogLevel;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.dispather.TrackActions;
import com.base.trackingdata.dispather.TrackTimer;
import com.base.trackingdata.http.StringCallback;
import com.base.trackingdata.model.ReportModel;
import com.base.trackingdata.storage.database.BaseBean;
import com.base.trackingdata.storage.database.DataBaseManager;
import com.base.trackingdata.storage.database.DbDataHelper;
import com.base.trackingdata.utils.SingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 埋点数据上报：从本地数据库读取或直接转换数据，组装成 logs/kvs 格式后上报
 */

public class ReportTrackInfo implements ReportTrack, ReportStatus {

    /**
     * Used for database access, and it also gates reportSuccess and reportFailure, which do
     * nothing while it is null.
     */
    private Context context;
    private static ReportTrackInfo reportTrackInfor;
    /**
     * Interval in seconds handed to resetTimer. It starts at 1 and becomes 30 once a timer run
     * finds nothing to send.
     */
    private long sampleTime = 1;
    /**
     * One-shot flag: resetTimer clears it on its first effective call and nothing sets it back.
     */
    private boolean canResetTimer = true;

    public ReportTrackInfo(Context context) {
        this.context = context;
    }

    public static ReportTrackInfo getInstance(Context context) {
        if (reportTrackInfor == null) {
            synchronized (ReportTrackInfo.class) {
                if (reportTrackInfor == null) {
                    // The first non-null context is kept. Contexts passed on later calls are
                    // ignored.
                    reportTrackInfor = new ReportTrackInfo(context);
                }
            }
        }
        // If the instance was first built with a null context, the next caller's context fills the
        // gap.
        if (reportTrackInfor.context == null) {
            reportTrackInfor.context = context;
        }
        return reportTrackInfor;
    }

    /**
     * 初始化上报（结束上报）
     *
     * @param trackConfig
     */
    @Override
    public void reportInitInfo(TrackConfig trackConfig) {
        //Log开关关闭状态，不进行上报
        if ("false".equals(trackConfig.getLog_enable())) {
            return;
        }
        //远程log开关关闭，不进行上报
        if (!Track.isOpenRemote) {
            return;
        }
        int counts = 0;
        // A full log level sends up to 1000 records at init; otherwise ReportTrackHelper decides
        // the count from the context and config.
        if (checkLogeLevel(trackConfig) == 1000) {
            counts = 1000;
        } else {
            counts = ReportTrackHelper.calculateSendCount(context, trackConfig);
        }

        // Null when the config has no log level, which prepareRequest then rejects.
        List<BaseBean> baseBeans = getReportData(trackConfig, counts);

        // prepareRequest only checks that the list is non-null and non-empty, so an empty query
        // result sends nothing.
        if (prepareRequest(trackConfig, baseBeans)) {
            dispatcherLog(baseBeans);
        }
    }

    /**
     * 添加probeNetwork特殊EventId值，请求接口时，分2个接口进行网络请求
     *
     * @param baseBeanList
     */
    private void dispatcherLog(List<BaseBean> baseBeanList) {
        List<BaseBean> trackBeans = new ArrayList<>();
        List<BaseBean> probeNetworkBeans = new ArrayList<>();
        for (BaseBean item : baseBeanList) {
            // Records are routed by page name here, while the single-record path in
            // requestInfo(BaseBean) routes by searching the whole JSON text.
            if (TrackConstants.PROBE_NETWORK_EVENT_ID.equals(item.getPageName())) {
                probeNetworkBeans.add(item);
            } else {
                trackBeans.add(item);
            }
        }
        // Both request methods return at once on an empty list, so a batch holding only one kind
        // of record makes a single request.
        requestInfo(trackBeans);
        requestProbeNetworkInfo(probeNetworkBeans);
    }

    /**
     * 定时上报
     *
     * @param trackConfig
     */
    @Override
    public void reportTimerInfo(TrackConfig trackConfig) {
        //Log开关关闭状态，不进行上报
        if ("false".equals(trackConfig.getLog_enable())) {
            return;
        }
        //远程log开关关闭，不进行上报
        if (!Track.isOpenRemote) {
            return;
        }

        // Batch size comes from checkLogeLevel: 1000 for full level, otherwise the configured
        // batch_count, or 10 when it is absent.
        int counts = checkLogeLevel(trackConfig);
        List<BaseBean> baseBeans = getReportData(trackConfig, counts);
        if (null != baseBeans) {
            if (baseBeans.size() > 0) {
                dispatcherLog(baseBeans);
            } else {
                // With nothing to send, the timer is asked to slow to 30 seconds. This takes
                // effect only if resetTimer has not already fired once.
                sampleTime = 30;
                resetTimer(sampleTime);
            }
        } else {
            sampleTime = 30;
            resetTimer(sampleTime);
        }
    }

    /**
     * 实时上报（结束上报）
     *
     * @param baseBean
     */
    @Override
    public void reportQuickInfo(BaseBean baseBean) {
        //远程log开关关闭状态并且不是crash事件，不进行实时上报
        if (!Track.isOpenRemote && !"java_crash".equals(baseBean.getEventId())) {
            return;
        }

        // Crash events get here even with remote logging off; every other event needs
        // Track.isOpenRemote.
        requestInfo(baseBean);
    }

    private boolean prepareRequest(TrackConfig trackConfig, List<BaseBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * 检查日志上报等级
     *
     * @param trackConfig
     * @return
     */
    private int checkLogeLevel(TrackConfig trackConfig) {
        int counts;
        if (null == trackConfig) {
            counts = 10;
        } else {
            // For example, log_level equal to the full level gives 1000, and batch_count "20"
            // gives 20. A non-numeric batch_count throws NumberFormatException out of this method.
            if (trackConfig.getLog_level() != null && trackConfig.getLog_level().equals(LogLevel.full.getLevel())) {
                counts = 1000;
            } else {
                if (trackConfig.getBatch_count() != null) {
                    counts = Integer.parseInt(trackConfig.getBatch_count());
                } else {
                    counts = 10;
                }
            }
        }

        return counts;
    }

    /**
     * 根据上报等级在本地数据库获取上报数据
     *
     * @param trackConfig
     * @param counts
     * @return
     */
    private List<BaseBean> getReportData(TrackConfig trackConfig, int counts) {
        if (null == trackConfig.getLog_level()) {
            return null;
        }

        List<BaseBean> baseBeans;
        // Levels "4", "3" and "2" query with the matching LogLevel filter. Any other value,
        // including "1", uses the query without a level argument.
        switch (trackConfig.getLog_level()) {
            //4.电子系统详细日志-允许所有数据上传
            case "4":
                baseBeans = DbDataHelper.getInstance().queryCountBean(context, LogLevel.full.getLevel(), counts);
                break;
            //3.电子系统的正常日志-只上报重要数据
            case "3":
                baseBeans = DbDataHelper.getInstance().queryCountBean(context, LogLevel.important.getLevel(), counts);
                break;
            //2.电子系统应急日志-只上报normal数据
            case "2":
                baseBeans = DbDataHelper.getInstance().queryCountBean(context, LogLevel.normal.getLevel(), counts);
                break;
            default:
                //默认上报不影响主功能的数据
                baseBeans = DbDataHelper.getInstance().queryCountBean(context, counts);
                break;
        }

        return baseBeans;
    }

    /**
     * 上报本地数据
     *
     * @param baseBeanList
     */
    private synchronized void requestInfo(final List<BaseBean> baseBeanList) {
        if (null == baseBeanList || baseBeanList.size() <= 0) {
            return;
        }

        List<ReportModel> reportModelList = new ArrayList<>();
        String postInfoStr = "";
        try {
            for (int i = 0; i < baseBeanList.size(); i++) {
                // Records that fail isSampleTrack are left out of the payload but remain in
                // baseBeanList, so on success updateList receives the whole list, filtered records
                // included.
                if (isSampleTrack(baseBeanList.get(i))) {
                    reportModelList.add(formatReportData(baseBeanList.get(i)));
                }
            }
            if (reportModelList.isEmpty()) {
                return;
            }
            // Any exception while building the payload returns before the post, so the database is
            // not updated for these records.
            postInfoStr = toReportModeJsonString(reportModelList);
        } catch (Exception e) {
            // Nothing is posted, so the beans stay unreported for a later upload.
            return;
        }

        // The signature is computed over the exact JSON string that is posted.
        String sign = SingUtils.signAlgorithm(postInfoStr);
        // The callback runs after the request completes. An exception from reportSuccess or the
        // database update there is swallowed.
        TrackApi.reportInfo(TrackConstants.APPID, TrackConstants.TOPICID, sign, postInfoStr, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    reportSuccess();
                    DataBaseManager.getInstance(context).updateList(baseBeanList);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Exception exception) {
                // On error only TrackActions is told. The records are not updated in the database.
                reportFailure();
            }
        });
    }


    /**
     * 上报本地probeNetwork数据
     *
     * @param baseBeanList
     */
    private synchronized void requestProbeNetworkInfo(final List<BaseBean> baseBeanList) {
        if (null == baseBeanList || baseBeanList.size() <= 0) {
            return;
        }

        List<ReportModel> reportModelList = new ArrayList<>();
        String postInfoStr = "";
        try {
            for (int i = 0; i < baseBeanList.size(); i++) {
                if (isSampleTrack(baseBeanList.get(i))) {
                    reportModelList.add(formatReportData(baseBeanList.get(i)));
                }
            }
            if (reportModelList.isEmpty()) {
                return;
            }
            postInfoStr = toReportModeJsonString(reportModelList);
        } catch (Exception e) {
            // Nothing is posted, so the beans stay unreported for a later upload.
            return;
        }

        String sign = SingUtils.signAlgorithm(postInfoStr);
        // Same flow as the general batch upload, but sent to the probe-network topic.
        TrackApi.reportInfo(TrackConstants.APPID, TrackConstants.TOPIC_ID_PROBE_NETWORK, sign, postInfoStr, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    reportSuccess();
                    DataBaseManager.getInstance(context).updateList(baseBeanList);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Exception exception) {
                reportFailure();
            }
        });
    }

    //白名单可以立即上报，否则按日志等级开关判断是否上报
    private boolean isSampleTrack(BaseBean baseBean) {
        if (null != baseBean) {
            // With the whitelist on, every record is accepted whatever its level. Each call also
            // tries resetTimer with the current sampleTime, which only the first effective call
            // can change.
            if (Track.logWhiteList) {
                resetTimer(sampleTime);
                return true;
            } else {
                // Level "4" passes only with logLevelFull, "3" with logLevelImportant, "2" with
                // logLevelNormal and "1" with logLevelDispensable. Any other string is rejected.
                switch (baseBean.getLogLevel()) {
                    case "4":
                        if (Track.logLevelFull) {
                            return true;
                        } else {
                            return false;
                        }

                    case "3":
                        if (Track.logLevelImportant) {
                            return true;
                        } else {
                            return false;
                        }

                    case "2":
                        if (Track.logLevelNormal) {
                            return true;
                        } else {
                            return false;
                        }

                    case "1":
                        if (Track.logLevelDispensable) {
                            return true;
                        } else {
                            return false;
                        }

                    default:
                        return false;
                }

            }
        } else {
            return false;
        }
    }

    /**
     * 上报当前数据
     *
     * @param baseBean
     */
    private synchronized void requestInfo(final BaseBean baseBean) {
        //不允许上报的数据，不进行其他操作
        if (!isSampleTrack(baseBean)) {
            return;
        }

        //直接转换成模型进行上报，上报成功后更新数据库为已经上报状态
        ReportModel reportModel = formatReportData(baseBean);
        // A single record is wrapped in a one-element list so it shares the batch JSON format.
        List<ReportModel> reportModelList = new ArrayList<>();
        reportModelList.add(reportModel);

        String postInfoStr = toReportModeJsonString(reportModelList);
        String sign = SingUtils.signAlgorithm(postInfoStr);
        // This callback only marks the one record in the database. Unlike the batch uploads, it
        // never calls reportSuccess or reportFailure.
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    DataBaseManager.getInstance(context).update(baseBean);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Exception exception) {
            }
        };

        // The probe id is searched in the whole payload, so it matching inside any field, such as
        // extensions, also routes the record to the probe-network topic.
        if (postInfoStr.contains(TrackConstants.PROBE_NETWORK_EVENT_ID)) {
            requestProbeNetworkInfo(postInfoStr, sign, callback);
        } else {
            TrackApi.reportInfo(TrackConstants.APPID, TrackConstants.TOPICID, sign, postInfoStr, callback);
        }
    }

    private void requestProbeNetworkInfo(String content, String sign, StringCallback stringCallback) {
        TrackApi.reportInfo(TrackConstants.APPID, TrackConstants.TOPIC_ID_PROBE_NETWORK, sign, content, stringCallback);
    }

    /**
     * 所有的model转换为json
     *
     * @return
     */
    private String toReportModeJsonString(List<ReportModel> reportModelList) {
        // A null list yields the empty string rather than an empty "logs" array.
        if (null == reportModelList) {
            return "";
        }

        try {
            JSONObject parentObject = new JSONObject();
            JSONArray parentArray = new JSONArray();
            // The array is attached before it is filled; the object keeps the same array, so later
            // puts appear in the output.
            parentObject.put("logs", parentArray);

            for (ReportModel reportModel : reportModelList) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("level", reportModel.getLevel());
                jsonObject.put("trace_id", reportModel.getTrace_id());
                jsonObject.put("log_id", reportModel.getLog_id());
                jsonObject.put("ts", reportModel.getTs());

                JSONObject kvsJsonObject = new JSONObject();
                Map<String, String> map = reportModel.getKvs();
                // With Android's JSONObject, putting a null value removes the key, so kvs entries
                // whose value is null, such as a missing open_id, are absent from the output.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    kvsJsonObject.put(entry.getKey(), entry.getValue());
                }

                jsonObject.put("kvs", kvsJsonObject);
                parentArray.put(jsonObject);
            }

            // Result shape:
            // {"logs":[{"level":...,"trace_id":...,"log_id":...,"ts":...,"kvs":{...}}]}.
            return parentObject.toString();
        } catch (Exception e) {
        }

        // Any JSON error discards the whole batch text and returns the empty string.
        return "";
    }


    /**
     * 返回通用上报格式数据
     *
     * @return
     */
    private synchronized ReportModel formatReportData(BaseBean baseBean) {
        String extension = baseBean.getTrackDetail();
        ReportModel reportModel = new ReportModel();
        reportModel.setLevel(baseBean.getLogLevel());
        // log_id carries the record's game_id, and ts is the raw logTime number as text.
        reportModel.setLog_id(String.valueOf(baseBean.getGame_id()));
        reportModel.setTrace_id(baseBean.getTrace_id());
        reportModel.setTs(String.valueOf(baseBean.getLogTime()));

        Map<String, String> resultMap = new HashMap<>();
        // Device info is flattened first, so every key written below overrides a device-info key
        // of the same name. If parsing fails, the model is still built without those fields.
        try {
            JSONObject deviceInfo = new JSONObject(baseBean.getDeviceInfo());
            Stack<JSONObject> jsonStack = new Stack<>();
            jsonStack.push(deviceInfo);
            jsonToMap(jsonStack, resultMap);
        } catch (Exception e) {
        }

        resultMap.put("log_time", formatTime(baseBean.getLogTime()));
        resultMap.put("event_id", baseBean.getEventId());
        resultMap.put("page_name", baseBean.getPageName());
        resultMap.put("game_open_id", Track.open_id);
        //逻辑部分：根据开关不同上报内容不同
        if (Track.reportDeviceInfoOnlyInit) {
            if ("init_start".equals(baseBean.getEventId())){
                resultMap.put("buvid", Track.mDelegate.getBuvid());
                resultMap.put("bd_id", Track.mDelegate.getBdid());
                resultMap.put("pf_ver", Track.mDelegate.getOSVersion());
                resultMap.put("model", Track.mDelegate.getModel());
                resultMap.put("brand", Track.mDelegate.getBrand());
                resultMap.put("net", Track.networkType);
            }
        } else {
            // Otherwise the ids and the hardware/network fields are each governed by their own
            // switch.
            if (Track.reportCustomDeviceInfo) {
                resultMap.put("buvid", Track.mDelegate.getBuvid());
                resultMap.put("bd_id", Track.mDelegate.getBdid());
            }

            if (Track.reportDeviceInfo) {
                resultMap.put("pf_ver", Track.mDelegate.getOSVersion());
                resultMap.put("model", Track.mDelegate.getModel());
                resultMap.put("brand", Track.mDelegate.getBrand());
                resultMap.put("net", Track.networkType);
            }
        }

        // udid is always written; adid only when non-empty.
        resultMap.put("udid", Track.mDelegate.getUdid());
        if (!TextUtils.isEmpty(Track.mDelegate.getAdid())) {
            resultMap.put("adid", Track.mDelegate.getAdid());
        }
        resultMap.put("extensions", extension);
        //终端的类型
        resultMap.put("sdk_type", Track.sdkType);
        // action的排序号
        resultMap.put("sn", String.valueOf(baseBean.getTrackSn()));
        //事件关注 true，关注，false不关注
        resultMap.put("is_focus", baseBean.isIs_focus() + "");
        //中台内部ID
        resultMap.put("uid", Track.mDelegate.getUid() + "");
        resultMap.put("sdk_ver", "" + Track.sdkVer);
        resultMap.put("game_id", Track.appId);
        resultMap.put("one_sdk_ver", Track.mDelegate.getOneSdkVersion());

        // Every value in kvs is a string, including the number, boolean and uid fields, which are
        // converted above.
        reportModel.setKvs(resultMap);//kvs

        return reportModel;
    }

    private String formatTime(long time) {
        try {
            // A new formatter is built each call and uses the device's default time zone. For
            // example, 0 becomes "1970-01-01 00:00:00" on a UTC device.
            SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return logTimeFormat.format(new Date(time));
        } catch (Exception e) {
        }

        return "";
    }

    private String getLogType(String type) {
        // Null, empty or unrecognised names give "0". The known names map to "1" through "5", so
        // "pv" gives "4".
        String returnType = "0";
        if (TextUtils.isEmpty(type)) {
            return returnType;
        }

        switch (type) {
            case "click":
                returnType = "1";
                break;

            case "system":
                returnType = "2";
                break;

            case "exposure":
                returnType = "3";
                break;

            case "pv":
                returnType = "4";
                break;

            case "custom":
                returnType = "5";
                break;
        }

        return returnType;
    }

    /**
     * Flattens nested JSON into a single-level map of leaf keys. The object on top of the stack is
     * popped and walked, and each nested object is pushed and handled at once through recursion,
     * so the walk is depth-first. Keys repeated at different depths collide, and the last one
     * written wins: {"a":1,"b":{"a":2}} gives a="2" if "b" is visited after "a".
     */
    private void jsonToMap(Stack<JSONObject> jsonStack, Map<String, String> resultMap) throws Exception {
        if (jsonStack == null && jsonStack.pop() == null) {
            return;
        }

        JSONObject json = jsonStack.pop();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = json.get(key);

            if (value instanceof JSONObject) {
                jsonStack.push((JSONObject) value);
                jsonToMap(jsonStack, resultMap);
            } else {
                // Non-object values are stored as strings, so arrays become their JSON text and
                // JSONObject.NULL becomes "null".
                resultMap.put(key, String.valueOf(value));
            }
        }
    }

    @Override
    public void reportSuccess() {
        if (context != null) {
            // TrackActions receives the outcome; the batch callbacks call this before updating the
            // database.
            TrackActions.getInstance().resetReportState(TrackActions.REPORT_SUCCESS);
        }
    }

    @Override
    public void reportFailure() {
        if (context != null) {
            TrackActions.getInstance().resetReportState(TrackActions.REPORT_FAILURE);
        }
    }

    /**
     * 重置上报定时器间隔（单位：秒），只生效一次
     *
     * @param timePeriod
     */
    private void resetTimer(long timePeriod) {
        if (canResetTimer) {
            // The interval is given in seconds and stored in milliseconds, so 30 becomes 30000.
            // Only the first call in the object's life takes effect, because canResetTimer is cleared
            // here and never set again.
            TrackTimer.getInstance().setInterval(1000L * timePeriod);
            canResetTimer = false;
        }
    }
}
