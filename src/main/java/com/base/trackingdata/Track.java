/*
 * Central tracking singleton: it stores identity and switch values in static fields, turns click,
 * page-view, exposure, system, custom, H5 and Flutter events into TrackModel records, and hands
 * them to TrackActions. getInstance builds the object, whose constructor makes a track id, starts
 * the event message looper and sets a default TrackConfig and the TrackActions instance.
 * init(Application, TrackBaseInfoDelegate) reads every value from the delegate and runs the
 * sixteen-argument init once, which loads persisted config unless init(Application, String)
 * already did, replays cached events and starts the timer. A remote config request, started from
 * resetSwitchState, persists the result and replaces the active config. Nearly all state is
 * static, so every caller shares it.
 */
package com.base.trackingdata;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.base.trackingdata.api.TrackApi;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.config.TrackConfigHelper;
import com.base.trackingdata.constants.GlobeContext;
import com.base.trackingdata.constants.LogLevel;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.constants.TrackType;
import com.base.trackingdata.dispather.BaseAPI;
import com.base.trackingdata.dispather.TrackActions;
import com.base.trackingdata.dispather.TrackTimer;
import com.base.trackingdata.http.HttpClientUtils;
import com.base.trackingdata.http.StringCallback;
import com.base.trackingdata.model.TrackModel;
import com.base.trackingdata.mq.EventMessage;
import com.base.trackingdata.mq.EventMessageLooper;
import com.base.trackingdata.mq.EventMessageQueue;
import com.base.trackingdata.report.ReportTrackInfo;
import com.base.trackingdata.storage.database.BaseBean;
import com.base.trackingdata.storage.database.DbDataHelper;
import com.base.trackingdata.storage.presistent.RemoteSDKConfig;
import com.base.trackingdata.storage.presistent.config.PersistentLoader;
import com.base.trackingdata.utils.NetworkUtils;
import com.base.trackingdata.utils.TrackId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Track implements BaseAPI {
    /**
     * Set true only by init(Application, String); the long init reads it to skip reloading the
     * HTTP client, persisted config, global context and device map a second time.
     */
    private        boolean                   contentProviderInitFlag = false;
    public static String                     reportUrl;
    /**
     * Guards the long init so it completes once; it is set only at the very end, so an early
     * return (null context or local switch off) leaves it false and a later init call can run
     * fully.
     */
    private static boolean                   isInit                  = false;
    private static TrackConfig               trackConfig;
    public static  String                    trackConfigUrl;
    private static RemoteSDKConfig           remoteSDKConfig         = null;
    /**
     * Holds events built while trackActions is null; reportCacheTrack drains it into TrackActions
     * during init. It is a plain ArrayList with no locking.
     */
    private static List<TrackModel>          cacheTrack              = new ArrayList<>();
    private static Application               mContext;
    public static  TrackBaseInfoDelegate     mDelegate;
    private        Object                    object;
    private static Class <?>                 trackClazz;
    /**
     * Defaults to true; when false, toTrack drops events, but only on the branch where
     * trackActions is non-null. Written by the long init, init(Application, String) and
     * resetSwitchState.
     */
    private static boolean                   isOpenLocal             = true;
    public static  boolean                   isOpenRemote            = false;
    public static  boolean                   isEncrypt               = false;
    /**
     * volatile so the unlocked null check in getInstance(Application) sees a fully built instance.
     */
    private static volatile Track            track;
    private static TrackActions              trackActions;
    /**
     * Rebuilt as a new empty map by formatCommonDeviceInfo; formatData passes this map to every
     * model, so models built before a rebuild still hold the previous map.
     */
    private static Map <String, String>      commonSystemDevice;
    public static  String                    appId;
    public static  String                    proid;
    public static  String                    serverId;
    public static  String                    channelId;
    public static  String                    merchatId;
    public static  String                    sdkType;
    public static  String                    sdkVer;
    /**
     * user_id and open_id start as "0" until trackLogin replaces them; user_id is also sent with
     * each remote config request.
     */
    public static  String                    user_id                 = "0";
    public static  String                    open_id                 = "0";
    public static  String                    track_id                = "";
    private static String                    appStartTime            = "";
    /**
     * These four level flags start true, and their setters can only turn them off; no shown code
     * turns them back on. logWhiteList is likewise only ever set to true.
     */
    public static  boolean                   logLevelDispensable     = true;
    public static  boolean                   logLevelNormal          = true;
    public static  boolean                   logLevelImportant       = true;
    public static  boolean                   logLevelFull            = true;
    public static  boolean                   logWhiteList            = false;
    /**
     * These three device flags are overwritten together by resetDeviceState.
     */
    public static  boolean                   reportDeviceInfo        = true;
    public static  boolean                   reportCustomDeviceInfo  = true;
    public static  boolean                   reportDeviceInfoOnlyInit = true;
    public static  String                    networkType             = "";
    /**
     * Runs once per process through getInstance; the looper is started here, before any init, and
     * trackConfig is a default object until an init replaces it with persisted config.
     */
    private Track() {
        TrackId.buildTrackId();
        EventMessageLooper.getInstance().startLooper();
        trackConfig = new TrackConfig();
        trackActions = TrackActions.getInstance();
    }
    /***
     * 初始化埋点SDK
     * @param context
     */
    public void init(Application context, TrackBaseInfoDelegate tDelegate){
        // Both are needed because every init argument below is read from the delegate.
        if ( context==null || tDelegate==null ){
            return;
        }
        mContext = context;
        mDelegate = tDelegate;
        // The encryption argument is the current static isEncrypt, so the long init writes it back
        // unchanged and any value set earlier through resetSwitchState survives.
        init(  //sdk开启开关
                tDelegate.enableReport(),
                //全局上下文
                context,
                //埋点配置获取URL
                tDelegate.getConfigUrl(),
                //数据上报URL
                tDelegate.getReportUrl(),
                //产品id
                tDelegate.getProductId(),
                //设备uid
                tDelegate.getBuvid(),
                //游戏id
                tDelegate.getGameId(),
                //设备id
                tDelegate.getUdid(),
                //区服id
                tDelegate.getServerId(),
                //渠道id
                tDelegate.getChannelId(),
                //商户id
                tDelegate.getMerchantId(),
                //sdk类型
                tDelegate.getSdkType(),
                //sdk版本
                tDelegate.getSdkVer(),
                //数据加密开关
                isEncrypt,
                //日志平台appId
                tDelegate.getLogAppId(),
                //日志topicId
                tDelegate.getLogTopicId()
        );
    }
    /***
     * 初始化埋点SDK
     * @param isOpenLocal          sdk开启开关
     * @param context           全局上下文
     * @param trackConfigUrl    埋点配置获取URL
     * @param reportUrl          数据上报URL
     * @param proId             产品id
     * @param buvid             设备uid
     * @param appId             游戏id
     * @param udid               设备id
     * @param serverId          区服id
     * @param channelId         渠道id
     * @param merchatId         商户id
     * @param sdkType           sdk类型
     * @param sdkVer            sdk版本
     * @param mIsEncrypt         数据加密开关
     */
    private void init(boolean isOpenLocal,
                    Application context,
                    String trackConfigUrl,
                    String reportUrl,
                    String proId,
                    String buvid,
                    String appId,
                    String udid,
                    String serverId,
                    String channelId,
                    String merchatId,
                    String sdkType,
                    String sdkVer,
                    boolean mIsEncrypt){
        // Fills the log app id and topic with the current TrackConstants values, so the long init
        // then appends "-" plus proId to whatever topic was already stored.
        init( isOpenLocal, context, trackConfigUrl, reportUrl, proId,buvid, appId, udid, serverId,
                channelId, merchatId, sdkType, sdkVer, mIsEncrypt, TrackConstants.APPID, TrackConstants.TOPICID);
    }
    /**
     * Lighter init: it loads persisted config, sets the context, rebuilds the device map and
     * starts the HTTP client. It does not set isInit, start the timer or drain cached events;
     * those still need the long init, which this flag makes skip the repeated loading.
     */
    public void init(Application context,String reportUrl) {
        mContext = context;
        PersistentLoader.initLoader(context);
        // The result is cast to RemoteSDKConfig and then get() is called on it, so the loader must
        // have a RemoteSDKConfig stored under "TRACK_CONFIG".
        remoteSDKConfig =((RemoteSDKConfig)PersistentLoader.loadPersistent("TRACK_CONFIG"));
        setTrackConfig(TrackConfigHelper.toJsonConfig(remoteSDKConfig.get()));
        GlobeContext.setGlobeContext(context);
        formatCommonDeviceInfo();
        HttpClientUtils.getInstance().init();
        isOpenLocal = true;
        // A null or empty URL is kept as "" rather than null.
        Track.reportUrl = TextUtils.isEmpty(reportUrl)?"":reportUrl;
        contentProviderInitFlag = true;
    }
    /***
     * 初始化埋点SDK
     * @param isOpenLocal          sdk开启开关
     * @param context           全局上下文容器
     * @param trackConfigUrl    埋点配置获取URL
     * @param reportUrl          数据上报URL
     * @param proId             产品id
     * @param buvid             设备uid
     * @param appId             游戏id
     * @param udid               设备id
     * @param serverId          区服id
     * @param channelId         渠道id
     * @param merchatId         商户id
     * @param sdkType           sdk类型
     * @param sdkVer            sdk版本
     * @param mIsEncrypt        数据加密开关
     * @param logAppId          日志平台appId
     * @param logTopicId        日志topicId
     */
    private void init( boolean isOpenLocal,
                        Application context,
                        String trackConfigUrl,
                        String reportUrl,
                        String proId,
                        String buvid,
                        String appId,
                        String udid,
                        String serverId,
                        String channelId,
                        String merchatId,
                        String sdkType,
                        String sdkVer,
                        boolean mIsEncrypt,
                        String logAppId,
                        String logTopicId) {
        // With no context nothing is stored, and isInit stays false.
        if (context==null) {
            // 应用全局上下文环境为null，初始化不生效
            return;
        }
        // A second call returns here and ignores all of its arguments, including a new report URL
        // or product id.
        if (isInit) {
            //已经被正常初始化过了，不再初始化
            return;
        }
        mContext  = context;
        // Each null or empty argument is normalised to "", so readers of these statics never meet
        // null from this path.
        Track.appId = TextUtils.isEmpty(appId)?"":appId;
        Track.serverId = TextUtils.isEmpty(serverId)?"":serverId;
        Track.channelId = TextUtils.isEmpty(channelId)?"":channelId;
        Track.merchatId = TextUtils.isEmpty(merchatId)?"":merchatId;
        Track.sdkType = TextUtils.isEmpty(sdkType)?"":sdkType;
        Track.sdkVer  = TextUtils.isEmpty(sdkVer)?"":sdkVer;
        Track.proid = TextUtils.isEmpty(proId)?"":proId;
        Track.trackConfigUrl = TextUtils.isEmpty(trackConfigUrl)?"":trackConfigUrl;
        Track.reportUrl      = TextUtils.isEmpty(reportUrl)?"":reportUrl;
        // The topic gets "-" plus proId only when proId is non-empty: logTopicId "t" and proId
        // "42" give "t-42", while an empty proId gives "t". A null logTopicId becomes the text
        // "null" through string concatenation.
        TrackConstants.APPID = logAppId;
        String topicSuffix = TextUtils.isEmpty(proId) ? "" : ("-" + proId);
        TrackConstants.TOPICID = logTopicId+topicSuffix;
        // Stored before the switch check, so even a disabled SDK keeps its encryption and local
        // flags.
        isEncrypt = mIsEncrypt;
        Track.isOpenLocal = isOpenLocal;
        // Returning here skips loading, replay and the timer and leaves isInit false, so a later
        // call with the switch on can finish init.
        if (!isOpenLocal) {
            // sdk是否开启，true开启，false否
            return;
        }
        // The same loading steps as init(Application, String), done here only when that method has
        // not run on this instance.
        if (!contentProviderInitFlag){
            //尚未通过init(Application, String)初始化时，在此加载配置
            HttpClientUtils.getInstance().init();
            PersistentLoader.initLoader(context);
            remoteSDKConfig =((RemoteSDKConfig)PersistentLoader.loadPersistent("TRACK_CONFIG"));
            setTrackConfig(TrackConfigHelper.toJsonConfig(remoteSDKConfig.get()));
            GlobeContext.setGlobeContext(context);
            formatCommonDeviceInfo();
        }
        //上报初始化前暂存的埋点
        reportCacheTrack();
        //获取手机网络
        networkType = NetworkUtils.getNetworkType(context);
        // The config interval is read as whole seconds: "30" gives a 30000 ms period. An empty or
        // non-numeric interval makes Long.parseLong throw NumberFormatException, which leaves this
        // method before isInit is set.
        TrackTimer.getInstance().start(1000L * Long.parseLong(trackConfig.getInterval()));
        // Set last, so only a run that reaches the timer counts as initialised.
        isInit = true;
    }
    /**
     * The switches take effect immediately for later events. Turning remote on posts
     * REPORT_BATCH and then requests remote config. mDelegate is dereferenced inside the try,
     * so calling this before init(Application, TrackBaseInfoDelegate) ends silently in the catch.
     */
    public static void resetSwitchState(boolean switchLocal,boolean switchRemote,boolean switchEncrypt){
        isOpenLocal = switchLocal;
        isOpenRemote = switchRemote;
        isEncrypt = switchEncrypt;
        if (isOpenRemote){
            try{
                EventMessageQueue.getInstance().put(new EventMessage(EventMessage.REPORT_BATCH));
                // appId fills both the game id and the game version slots, and remoteSDKConfig is
                // whatever an init loaded, or null if none ran.
                getTrackConfig(sdkType,sdkVer,appId,appId,mDelegate.getBuvid(),mDelegate.getUdid(),remoteSDKConfig);
            }catch (Exception e){
            }
        }
    }
    /**
     * Overwrites all three device-reporting flags at once with no checks; they take effect for
     * whatever code reads them next.
     */
    public static void resetDeviceState(boolean reportDevice,boolean reportCustomDevice,boolean reportOnlyInit){
        reportDeviceInfo = reportDevice;
        reportCustomDeviceInfo = reportCustomDevice;
        reportDeviceInfoOnlyInit = reportOnlyInit;
    }
    /**
     * Rebuilds the device map only while the local switch is on.
     */
    public void update() {
        if (isOpenLocal) {
            formatCommonDeviceInfo();
        }
    }
    /**
     * Always swaps in a fresh empty map and never fills it.
     */
    private static void formatCommonDeviceInfo() {
        commonSystemDevice = new HashMap <>();
    }
    /**
     * Takes the class lock on every call. Unlike the Application overload, it sets neither the
     * global context nor mContext.
     */
    public static Track getInstance() {
        synchronized (Track.class) {
            if (track == null) {
                track = new Track();
            }
        }
        return track;
    }
    /**
     * Double-checked locking: the first check avoids the lock once the instance exists. If an
     * instance already exists, the application argument is ignored.
     */
    public static Track getInstance(Application application) {
        if (track == null) {
            synchronized (Track.class) {
                if (track == null) {
                    GlobeContext.setGlobeContext(application);
                    mContext = application;
                    track = new Track();
                }
            }
        }
        return track;
    }
    /**
     * Sends the current time in milliseconds as text and the static user_id together with the
     * device ids. The callback replaces the active config only on a parsable reply.
     */
    private static void getTrackConfig(String sdk_type_id,
                                       String sdk_ver,
                                       String game_id,
                                       String game_ver,
                                       String buvid,
                                       String udid,
                                       RemoteSDKConfig remoteSDKConfig){
        String timestamp = System.currentTimeMillis()+"";
        TrackApi.getConfig(sdk_type_id, sdk_ver, game_id, game_ver, user_id, udid, buvid, timestamp,new StringCallback() {
            @Override
            public void onSuccess(String t) {
                // The reply must be JSON whose "data" field holds a JSON object as text. A missing
                // "data" gives "" from optString, the inner JSONObject constructor then throws,
                // and the catch leaves the current config in place.
                if (t!=null){
                    try {
                        JSONObject configObject = new JSONObject(t);
                        TrackConfig config = new TrackConfig();
                        JSONObject jsonObject = new JSONObject(configObject.optString("data"));
                        // Each field is copied as a string, and a missing key becomes "" through
                        // optString. cacheThreshold is read and set twice with the same value.
                        config.setBatch_count(jsonObject.optString("batchCount"));
                        config.setCache_threshold(jsonObject.optString("cacheThreshold"));
                        config.setInterval(jsonObject.optString("interval"));
                        config.setLocal_factor(jsonObject.optString("localFactor"));
                        config.setLog_enable(jsonObject.optString("logEnable"));
                        config.setLog_stale(jsonObject.optString("logStale"));
                        config.setLocal_max_count(jsonObject.optString("localMaxCount"));
                        config.setWifi_only(jsonObject.optString("wifiOnly"));
                        config.setCache_threshold(jsonObject.optString("cacheThreshold"));
                        config.setLog_level(jsonObject.optString("logLevel"));
                        config.setMaxinterval(jsonObject.optString("maxinterval"));
                        // The converted config is written into remoteSDKConfig for persistence and
                        // then made active. The timer keeps the period it started with in init,
                        // because nothing here restarts it.
                        TrackConfigHelper.updateLocalConfig(TrackConfigHelper.getRemoteTrackConfig(config),remoteSDKConfig);
                        setTrackConfig(TrackConfigHelper.getRemoteTrackConfig(config));
                    }catch (Exception e){
                    }
                }
            }

            // Network failures are ignored and the current config stays active.
            @Override
            public void onError(Exception e) {

            }
        });
    }
    /**
     * Only the exact string "0" turns the level off. null or any other value, such as "1", leaves
     * the flag unchanged. The three setters below follow the same rule.
     */
    public void setLogLevelDispensable(String logLevelDispensable) {
        if (logLevelDispensable!=null && logLevelDispensable.equals("0")){
            Track.logLevelDispensable = false;
        }
    }
    public void setLogLevelNormal(String logLevelNormal) {
        if (logLevelNormal!=null && logLevelNormal.equals("0")){
            Track.logLevelNormal = false;
        }
    }
    public void setLogLevelImportant(String logLevelImportant) {
        if (logLevelImportant!=null && logLevelImportant.equals("0")){
            Track.logLevelImportant = false;
        }
    }
    public void setLogLevelFull(String logLevelFull) {
        if (logLevelFull!=null && logLevelFull.equals("0")){
            Track.logLevelFull = false;
        }
    }
    /**
     * A plain substring test: udid "ab12" matches the list "x,ab12,y" and also "zab123". mDelegate
     * is read without a null check, so this needs init with a delegate first.
     */
    public void setWhiteList(String whiteListString){
        if (mDelegate.getUdid()!=null && !TextUtils.isEmpty(mDelegate.getUdid()) && whiteListString!=null && whiteListString.contains(mDelegate.getUdid())){
            Track.logWhiteList = true;
        }
    }
    /***
     * 历史埋点上报接口
     * @param event_id
     * @param extendMap
     */
    @Override
    @Deprecated
    public void reportEvent(String event_id,
                            Map <String, String> extendMap) {
        // Skips formatData, the local switch and TrackActions and hands a BaseBean straight to
        // ReportTrackInfo.reportQuickInfo. With a null map no detail is set, and any exception is
        // swallowed.
        BaseBean baseBean = new BaseBean();
        baseBean.setEventId(event_id);
        try{
            if (extendMap != null) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : extendMap.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                baseBean.setTrackDetail(jsonObject.toString());
            }
            ReportTrackInfo.getInstance(GlobeContext.getGlobeContext()).reportQuickInfo(baseBean);
        }catch (Exception e){
            return;
        }
    }

    /***
     * 点击埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     */
    @Override
    public void reportClickEvent(boolean isForce,
                                 String page_name,
                                 String event_id,
                                 String model_name,
                                 String logLevel,
                                 Map <String, String> extension) {
        // Like the other report methods, this only chooses the TrackType and the toTrack overload;
        // the switch checks and caching happen in toTrack.
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.CLICK.getType());
    }

    /***
     * 页面埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     */
    @Override
    public void reportPageViewEvent(boolean isForce,
                                    String page_name,
                                    String event_id,
                                    String model_name,
                                    String logLevel,
                                    Map <String, String> extension) {
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.PV.getType());
    }

    /***
     * 曝光埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     * @param start                 曝光开始时间
     * @param end                   曝光结束时间
     */
    @Override
    public void reportExposureEvent(boolean isForce,
                                    String page_name,
                                    String event_id,
                                    String model_name,
                                    String logLevel,
                                    Map <String, String> extension,
                                    long start,
                                    long end) {
        // start and end are later written into the extension map as decimal strings.
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.EXPOSURE.getType(), start, end);
    }

    /***
     * 系统埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     */
    @Override
    public void reportSystemEvent(boolean isForce,
                                  String page_name,
                                  String event_id,
                                  String model_name,
                                  String logLevel,
                                  Map <String, String> extension) {
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.SYSTEM.getType());
    }

    /***
     * H5点击埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     */
    @Override
    public void reportClickH5Event(boolean isForce,
                                   String page_name,
                                   String event_id,
                                   String model_name,
                                   String logLevel,
                                   Map <String, String> extension) {
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.H5CLICK.getType());
    }

    /***
     * H5页面埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     * @param url                   h5链接
     * @param title                 h5标题
     */
    @Override
    public void reportPageViewH5Event(boolean isForce,
                                      String page_name,
                                      String event_id,
                                      String model_name,
                                      String logLevel,
                                      String title,
                                      String url,
                                      Map <String, String> extension) {
        // The interface order is title then url, and toTrack receives them in that order.
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.H5PV.getType(), title, url);
    }

    /***
     * 自定义埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     */
    @Override
    public void reportCustomEvent(boolean isForce,
                                  String page_name,
                                  String event_id,
                                  String model_name,
                                  String logLevel,
                                  Map <String, String> extension) {
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.CUSTOM.getType());
    }

    /***
     * H5曝光埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     * @param start                 曝光开始时间
     * @param end                   曝光结束时间
     * @param url                   h5链接
     * @param title                 h5标题
     */
    @Override
    public void reportExposureH5Event(boolean isForce,
                                      String page_name,
                                      String event_id,
                                      String model_name,
                                      String logLevel,
                                      String title,
                                      String url,
                                      Map <String, String> extension,
                                      long start,
                                      long end) {
        // Uses the overload that adds all four keys start, end, url and title.
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.H5EXPOSURE.getType(), start, end, title, url);
    }

    /***
     * Flutter点击埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     */
    @Override
    public void reportFlutterClickEvent(boolean isForce,
                                        String page_name,
                                        String event_id,
                                        String model_name,
                                        String logLevel,
                                        Map <String, String> extension) {
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.FLUTTER_CLICK.getType());
    }

    /***
     * Flutter页面埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     */
    @Override
    public void reportFlutterPvEvent(boolean isForce,
                                     String page_name,
                                     String event_id,
                                     String model_name,
                                     String logLevel,
                                     Map <String, String> extension) {
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.FLUTTER_PV.getType());
    }

    /***
     * Flutter曝光埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     * @param start                 曝光开始时间
     * @param end                   曝光结束时间
     */
    @Override
    public void reportFlutterExposureEvent(boolean isForce,
                                           String page_name,
                                           String event_id,
                                           String model_name,
                                           String logLevel,
                                           Map <String, String> extension,
                                           long start,
                                           long end) {
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.FLUTTER_EXPOSURE.getType(), start, end);
    }

    /***
     * Flutter自定义埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     */
    @Override
    public void reportFlutterCustomEvent(boolean isForce,
                                         String page_name,
                                         String event_id,
                                         String model_name,
                                         String logLevel,
                                         Map <String, String> extension) {
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.FLUTTER_CUSTOM.getType());
    }

    /***
     * Flutter系统埋点上报接口
     * @param isForce               是否强制上报
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     * @param logLevel              日志级别
     * @param extension             扩展字段
     * @param model_name            模块名称
     */
    @Override
    public void reportFlutterSystemEvent(boolean isForce,
                                         String page_name,
                                         String event_id,
                                         String model_name,
                                         String logLevel,
                                         Map <String, String> extension) {
        toTrack(isForce, page_name, event_id, model_name, logLevel, extension, trackActions, TrackType.FLUTTER_SYSTEM.getType());
    }

    /***
     * 产品埋点上报接口：以普通日志级别强制上报的自定义埋点
     * @param page_name             页面名称
     * @param event_id              事件id
     * @param extension             扩展字段
     */
    public void reportProductEvent(String page_name, String event_id, Map <String, String> extension) {
        // Always forced, with an empty module name and the normal log level, sent as a CUSTOM
        // event.
        reportCustomEvent(true, page_name, event_id, "", LogLevel.normal.getLevel(), extension);
    }

    @Override
    public void trackLogin(String userId) {
        // Changes only user_id and keeps any earlier open_id.
        user_id = userId;
    }

    @Override
    public void trackLogin(String userId, String openId) {
        open_id = openId;
        user_id = userId;
    }
    /**
     * 处理埋点数据导入/存储
     * @param isForce 是否强制上报
     * @param page_name 页面名字
     * @param event_id 页面事件id
     * @param logLevel 日志等级
     * @param extension 扩展字段
     * @param trackType 埋点类型
     */
    private void toTrack( boolean isForce,
                          String page_name,
                          String event_id,
                          String model_name,
                          String logLevel,
                          Map <String, String> extension,
                          TrackActions trackActions,String trackType) {
        // The model is built before any check, and the caller's map is handed to formatData
        // directly, while the other overloads first copy it into a new HashMap. When trackActions
        // is null the event is cached even if the local switch is off, because the switch is
        // checked only on the other branch.
        TrackModel model = formatData(isForce, page_name, event_id, model_name, logLevel, extension, trackType);
        if(trackActions == null){
            //未初始化时本地暂存
            cacheTrack.add(model);
        }else{
            //sdk未开启则不处理
            if(!isOpenLocal){
                return;
            }
            trackActions.acceptInfo(model);
        }
    }
    private void toTrack( boolean isForce,
                          String page_name,
                          String event_id,
                          String model_name,
                          String logLevel,
                          Map <String, String> extension,
                          TrackActions trackActions,
                          String trackType,
                          long start,long end) {
        // The copy keeps the added keys out of the caller's map. Caller keys named start or end
        // are overwritten: start 1000 and end 2500 store "1000" and "2500".
        Map<String, String> extension_new = new HashMap<> ();
        if (extension != null) {
            extension_new.putAll(extension);
        }
        extension_new.put("start",start+"");
        extension_new.put("end",end+"");
        TrackModel model = formatData(isForce, page_name, event_id, model_name, logLevel, extension_new, trackType);
        if(trackActions == null){
            //未初始化时本地暂存
            cacheTrack.add(model);
        }else{
            //sdk未开启则不处理
            if(!isOpenLocal){
                return;
            }
            trackActions.acceptInfo(model);
        }
    }
    private void toTrack(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension, TrackActions trackActions, String trackType, String title, String url) {
        Map<String, String> extension_new = new HashMap<> ();
        if (extension != null) {
            extension_new.putAll(extension);
        }
        // A null url or title is stored as a null value, which HashMap allows. Both are also set
        // on the model's own fields below.
        extension_new.put("url",url);
        extension_new.put("title",title);
        TrackModel model = formatData(isForce, page_name, event_id, model_name, logLevel, extension_new, trackType);
        model.setTitle(title);
        model.setUrl(url);
        if(trackActions == null){
            //未初始化时本地暂存
            cacheTrack.add(model);
        }else{
            //sdk未开启则不处理
            if(!isOpenLocal){
                return;
            }
            trackActions.acceptInfo(model);
        }
    }
    private void toTrack(boolean isForce, String page_name, String event_id, String model_name, String logLevel,
                          Map<String, String> extension, TrackActions trackActions, String trackType, long start, long end, String title, String url) {
        // Adds all four keys, so caller entries named start, end, url or title are replaced.
        Map<String, String> extension_new = new HashMap<> ();
        if (extension != null) {
            extension_new.putAll(extension);
        }
        extension_new.put("start",start+"");
        extension_new.put("end",end+"");
        extension_new.put("url",url);
        extension_new.put("title",title);
        TrackModel model = formatData(isForce, page_name, event_id, model_name, logLevel, extension_new, trackType);
        model.setTitle(title);
        model.setUrl(url);
        if(trackActions == null){
            //未初始化时本地暂存
            cacheTrack.add(model);
        }else{
            //sdk未开启则不处理
            if(!isOpenLocal){
                return;
            }
            trackActions.acceptInfo(model);
        }
    }
    /**
     * When trackActions is non-null, each element is sent and removed and i steps back, so index 0
     * is read each time. For three cached events, i is 0 on all three passes and the list ends
     * empty. When trackActions is null, the loop removes nothing and the list stays as it was.
     */
    private void reportCacheTrack() {
        //若不能及时初始化成功，对暂存数据进行上报
        if(cacheTrack!=null && cacheTrack.size()>0){
            for (int i = 0; i < cacheTrack.size(); i++) {
                if(trackActions !=null){
                    trackActions.acceptInfo(cacheTrack.get(i));
                    cacheTrack.remove(i);
                    i--;
                }
            }
        }
    }
    /**
     * Does nothing, and isAutoTrackEnabled below always reports false.
     */
    @Override
    public void autoTrack(String type, JSONObject properties) {

    }

    @Override
    public boolean isAutoTrackEnabled() {
        return false;
    }


    /**
     * Static synchronized, so it shares the Track.class lock with getInstance. A null extension
     * becomes an empty HashMap, and each model gets the current commonSystemDevice map.
     */
    private static synchronized TrackModel formatData(boolean isForce, String page_name, String event_id,
                                                     String model_name, String logLevel, Map <String, String> extension, String trackType) {
        TrackModel trackModel = new TrackModel();
        trackModel.setForce(isForce);
        trackModel.setEvent_id(event_id);
        trackModel.setExtension(extension == null ? new HashMap <>() : extension);
        trackModel.setPage_name(page_name);
        trackModel.setModel_name(model_name);
        trackModel.setTrackType(trackType);
        trackModel.setLogLevel(logLevel);
        trackModel.setCommonDeviceInfo(commonSystemDevice);
        return trackModel;
    }
    /**
     * Turns the newest stored bean for the event into a JSON string whose keys mirror the bean
     * fields. Any exception, including a null bean, makes the method return null.
     */
    public String queryLatestBean(Context context , String event_id) {
        JSONObject jsonObject = null;
        try{
            BaseBean bean = DbDataHelper.getInstance().queryLatestBean(context,event_id);
            jsonObject = new JSONObject();
            //自增id
            jsonObject.put("logid",bean.logid);
            //扩展参数
            jsonObject.put("trackDetail",bean.trackDetail);
            //事件id
            jsonObject.put("eventId",bean.eventId);
            //页面名字
            jsonObject.put("pageName",bean.pageName);
            //埋点类型
            jsonObject.put("logType",bean.logType);
            //用户id
            jsonObject.put("user_id",bean.user_id);
            //设备信息
            jsonObject.put("deviceInfo",bean.deviceInfo);
            //日志等级
            jsonObject.put("logLevel",bean.logLevel);
            //唯一id
            jsonObject.put("trace_id",bean.trace_id);
            //区服ID
            jsonObject.put("server_id",bean.server_id);
            //游戏ID
            jsonObject.put("game_id",bean.game_id);
            //sdk版本
            jsonObject.put("sdk_ver",bean.sdk_ver);
            //应用id
            jsonObject.put("app_id",bean.app_id);
            //模块名字
            jsonObject.put("model_name",bean.model_name);
            //当前是否在前台
            jsonObject.put("is_focus",bean.is_focus);
            //数据序列号
            jsonObject.put("trackSn",bean.trackSn);
            //是否进行上报
            jsonObject.put("Uploaded",bean.Uploaded);
            //是否进行写入
            jsonObject.put("isWrite",bean.isWrite);
            return jsonObject.toString();
        }catch (Exception e){
        }
        return  null;
    }
    public static RemoteSDKConfig getRemoteSDKConfig(){
        return remoteSDKConfig;
    }
    /**
     * Returns the default config from the constructor until an init or a remote reply replaces it.
     */
    public static TrackConfig getTrackConfig() {
        return trackConfig;
    }

    /**
     * Called only by the two init paths and the remote config callback.
     */
    private static void setTrackConfig(TrackConfig trackConfig) {
        Track.trackConfig = trackConfig;
    }
    public static String getAppStartTime() {
        return appStartTime;
    }
    /**
     * Stored as given and only read back through getAppStartTime; it starts as "".
     */
    public static void setAppStartTime(String appStartTime) {
        Track.appStartTime = appStartTime;
    }
}
