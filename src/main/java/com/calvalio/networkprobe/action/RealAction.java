/*
 * Builds a one-shot network probe from the addresses cached by CacheManager and runs it. newAction
 * turns the cached addresses into ProbeRequest objects and links an InternalProbeListenerImpl back
 * to the new action. execute may be called only once: it reports onStart, then either fails early
 * (no active network, or no usable requests) or hands the requests to a shared background pool,
 * where a task per request runs in list order. Both early exits and the background run end by
 * telling ProbeActionDispatcher that the action is finished. cancel sets a flag that the
 * background loop checks before each request.
 */
package com.calvalio.networkprobe.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.calvalio.networkprobe.bean.AddressBean;
import com.calvalio.networkprobe.dispatch.ProbeActionDispatcher;
import com.calvalio.networkprobe.listener.InternalProbeListener;
import com.calvalio.networkprobe.listener.InternalProbeListenerImpl;
import com.calvalio.networkprobe.listener.NetworkEventListener;
import com.calvalio.networkprobe.listener.OnProbeListener;
import com.calvalio.networkprobe.persistence.CacheManager;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.task.ITask;
import com.calvalio.networkprobe.task.TaskManager;
import com.calvalio.networkprobe.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

public class RealAction implements IAction {

    //BEGIN: attributes
    private final Context context;
    /**
     * Null or empty when the cache held no usable address; execute treats both cases as the same
     * configuration error.
     */
    private final List<ProbeRequest> probeRequestList;
    /**
     * Volatile because cancel may be called on another thread while the background run reads the
     * flag.
     */
    private volatile boolean isCanceled;
    /**
     * Guarded by this action's lock; set once by execute and never cleared.
     */
    private boolean executed;
    private InternalProbeListener mInternalListener;
    private final int mType;
    /**
     * Built lazily by getOkHttpClient, then reused for the life of this action.
     */
    private OkHttpClient mOkHttpClient;

    //END: attributes

    public static ScheduledExecutorService DEFAULT_SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(0);

    private RealAction(Context context, int eventSourceType, List<ProbeRequest> probeRequestList) {
        this.context = context;
        this.mType = eventSourceType;
        this.probeRequestList = probeRequestList;
    }

    // create a probe action instance
    static RealAction newAction(Context context, int eventSourceType, OnProbeListener listener) {
        List<ProbeRequest> probeRequestList = getProbeRequests(context);
        RealAction realAction = new RealAction(context.getApplicationContext(), eventSourceType, probeRequestList);
        // The listener is created after the constructor because it needs the finished action
        // instance; both the action and the listener keep the application context, not the
        // caller's.
        realAction.mInternalListener = new InternalProbeListenerImpl(context.getApplicationContext(), realAction, listener);
        return realAction;
    }

    /**
     * Returns null when the cache is null or empty, and skips null entries and entries without a
     * host, so the result can also be an empty list: two cached entries with blank hosts give an
     * empty list.
     */
    private static List<ProbeRequest> getProbeRequests(Context context) {
        List<AddressBean> addressBeanList = CacheManager.getProbeAddresses(context);
        if (addressBeanList == null || addressBeanList.size() == 0) {
            return null;
        }
        List<ProbeRequest> probeRequestList = new ArrayList<>(addressBeanList.size());
        for (AddressBean bean : addressBeanList) {
            if(bean == null || TextUtils.isEmpty(bean.host)){
                continue;
            }
            probeRequestList.add(new ProbeRequest(bean.protocol, bean.host, bean.port));
        }
        return probeRequestList;
    }

    @Override
    public int getType() {
        // Returns the event source type passed to newAction.
        return mType;
    }

    /**
     * Core size 0 with a SynchronousQueue: each submitted run goes to an idle thread or gets a new
     * one, and idle threads end after 60 seconds. The thread factory makes non-daemon threads.
     */
    private static Executor DEFAULT_EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), Util.threadFactory("Network Probe Action", false));

    @Override
    public void execute() {
        // if action already executed
        synchronized (this) {
            // Check and set happen under the same lock, so when two calls race only one proceeds
            // and the other throws.
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        // notify start
        mInternalListener.onStart();
        // check network
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is reported
        // the same way as an unavailable one.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            Map<String, String> extension = new HashMap<>();
            extension.put("result", "0");
            extension.put("error_msg", "network not available");
            LogUtil.e("NetstatCheck", "[probeNetwork]network not available");
            mInternalListener.onError("net_unavailable", "network not available", extension);
            // tell the dispatcher this action is finished
            ProbeActionDispatcher.getInstance().finish(this);
            return;
        }
        // check param
        if (probeRequestList == null || probeRequestList.size() == 0) {
            LogUtil.e("NetstatCheck", "[probeNetwork]param is empty");
            Map<String, String> extension = new HashMap<>();
            extension.put("result", "0");
            extension.put("error_msg", "can not get probe request config");
            mInternalListener.onError("cache_unavailable", "can not get addresses", extension);
            // tell the dispatcher this action is finished
            ProbeActionDispatcher.getInstance().finish(this);
            return;
        }
        // let's start
        DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean running = true;
                try {
                    // The loop body runs exactly one pass over the requests, because running is
                    // cleared right after the for loop.
                    while (running) {
                        for (ProbeRequest probeRequest : probeRequestList) {
                            // Cancellation is checked only between requests: a task that is
                            // already running finishes, then the thrown exception skips the
                            // remaining requests and leads to onError.
                            if (isCanceled()) {
                                throw new Exception("network probe is canceled");
                            }
                            ITask task = TaskManager.getTask(RealAction.this, probeRequest);
                            // TaskManager may return null for a request; that request is skipped
                            // without an error.
                            if (task != null) {
                                task.execute();
                            }
                        }
                        // finish current while(), break out!
                        running = false;
                    }
                    // Reached only when every request was handled without an exception.
                    mInternalListener.onComplete();
                } catch (Exception e) {
                    if (LogUtil.isDebuggable) {
                        e.printStackTrace();
                    }
                    //some exception happened, release while(), ready to finish action
                    Map<String, String> extension = new HashMap<>();
                    extension.put("result", "0");
                    extension.put("msg", e.getMessage());
                    // Any exception from a task, and cancellation too, ends up here, with the
                    // exception message stored under "msg".
                    mInternalListener.onError("probe_terminal", "network probe terminal", extension);
                } finally {
                    // tell the dispatcher this action is finished
                    ProbeActionDispatcher.getInstance().finish(RealAction.this);
                }
            }
        });
    }

    @Override
    public void cancel() {
        isCanceled = true;
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }

    @Override
    synchronized public boolean isExecuted() {
        return executed;
    }

    public InternalProbeListener getInternalProbeListener() {
        return mInternalListener;
    }

    /**
     * Lazily builds one client with 10-second connect, write and read timeouts and a
     * NetworkEventListener that is given mInternalListener; later calls return the same instance.
     */
    public OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .eventListener(new NetworkEventListener(mInternalListener))
                    .build();
        }
        return mOkHttpClient;
    }
}
