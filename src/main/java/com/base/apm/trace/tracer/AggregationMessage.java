/*
 * Groups main-thread message costs into MessageBox records and watches for activity and service
 * launches that take too long. Callers pass in either real Message objects (addMessage, judgeAnr)
 * or log strings with a cost (recordMessageInfo, recordIdleHandlerInfo). Short ordinary messages
 * add up in curMessageBox until their summed cost passes 300 ms, while slow messages and component
 * messages each get their own single-message box in messageBoxList. When a launch passes its
 * timeout, the box history, memory figures and foreground state go into an Issue that is posted to
 * the default SkynetHandlerThread handler for the TracePlugin. The singleton's fields are shared
 * across all calls without locking.
 */
package com.base.apm.trace.tracer;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.base.apm.AppActiveSkynetDelegate;
import com.base.apm.Skynet;
import com.base.apm.report.Issue;
import com.base.apm.trace.TracePlugin;
import com.base.apm.util.DeviceUtil;
import com.base.apm.util.ReflectUtils;
import com.base.apm.util.SkynetHandlerThread;
import com.base.apm.util.SkynetLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AggregationMessage {

    private static final String TAG = "Skynet.AggregationMessage";
    /**
     * Created lazily on the first getInstance call.
     */
    private static AggregationMessage INSTANCE;
    // 处理过的aggregration message
    private List<MessageBox> messageBoxList = new ArrayList<>();
    /**
     * Box that collects short ordinary messages; it is set to null after each flush and recreated
     * by the next call that records something.
     */
    private MessageBox curMessageBox;

    public static final int ILLEGAL_MSG_COST = 10 * 60 * 1000; // 超过10min视为异常耗时，忽略
    /**
     * Launch durations in ms at or above these limits are reported, because the checks return only
     * when duration < limit; an activity launch of exactly 5000 ms is reported.
     */
    private static final int LAUNCH_ACTIVITY_TIMEOUT = 5000;
    private static final int LAUNCH_SERVICE_TIMEOUT = 20000;
    // 单次消息及聚合消息的最大耗时
    public static final int TOTAL_COST_THRESHOLD = 300; // 300ms
    // 保留的聚合消息数量上限
    public static final int AGGREGATION_MSG_NUM_THRESHOLD = 100;

    public static AggregationMessage getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AggregationMessage();
        }
        return INSTANCE;
    }

    private AggregationMessage() {
    }

    // idle handler 根据已有的信息，直接记录message信息
    public void recordIdleHandlerInfo(String className, long cost) {
        // Idle handlers skip the component check and always take the ordinary aggregation path,
        // with extra set to 0.
        recordCommonMessageInfo(className, cost, 0);
    }

    public void addMessage(Message message, long token) {
        // 计算执行message所需的时间
        long diff = SystemClock.uptimeMillis() - message.getWhen();
        // Cost runs from the message's scheduled time to the moment this method runs, so queue
        // waiting counts too: scheduled at 1000 and handled at 1350 gives 350.
        if (diff > 100 && Skynet.IsDebug) {
            SkynetLog.d(TAG, "message cost is " + diff + message.toString());
        } else {
            SkynetLog.d(TAG, "message cost is " + diff);
        }

        // Costs of zero or less, and costs of 10 min or more, are dropped before any state
        // changes, so curMessageBox is not even created.
        if (diff <= 0 || diff >= ILLEGAL_MSG_COST) {
            return;
        }

        // 判断是否是系统组件消息
        boolean isLaunchActivity = isLaunchActivityMsg(message);
        // Service detection runs only when the message is not an activity launch, so the two flags
        // are never both true.
        boolean isLaunchService = false;
        if (!isLaunchActivity) {
            isLaunchService = isLaunchServiceMsg(message);
        }

        if (curMessageBox == null) {
            curMessageBox = new MessageBox();
        }


        // handle aggreation message list
        if (!isLaunchActivity && !isLaunchService) { // 普通消息
            // With the 300 threshold: a box at 250 that gets a 40 ms message stays open at 290. An
            // 80 ms message instead brings it to 330, so it is added and the box is flushed. A
            // single 400 ms message first flushes the open box and is then stored alone.
            if (diff > TOTAL_COST_THRESHOLD) {
                recordCurMessageBox();
                recordTimeoutMsg(message, diff);
            } else if (curMessageBox.totalCost + diff > TOTAL_COST_THRESHOLD) {
                curMessageBox.totalCost += diff;
                curMessageBox.msgNum += 1;
                recordCurMessageBox();
            } else {
                curMessageBox.totalCost += diff;
                curMessageBox.msgNum += 1;
            }
        } else {  // 组件消息
            // Component messages flush the open box first, which keeps list order, and are then
            // stored alone whatever their cost.
            recordCurMessageBox();
            recordSystemComponentMsg(message, diff);
        }

        // Timeout handling runs after the message is recorded, so the history placed in the report
        // already includes it.
        if (isLaunchActivity) { // 启动Activity
            dealLaunchActivity(diff);
        } else if (isLaunchService) { // 启动Service
            dealCreateService(diff);
        }
    }

    /**
     * String form of addMessage: it classifies by text instead of a Message, applies no range
     * filter to cost and never runs the launch timeout checks.
     */
    public void recordMessageInfo(String info, long cost, long extra) {
        if (curMessageBox == null) {
            curMessageBox = new MessageBox();
        }

        // 有意义的系统消息直接保存
        if (judgeSystemComponent(info)) {
            // handle aggreation message list
            recordCurMessageBox();
            recordSystemComponentMsg(info, cost);

        } else { // 普通消息和idelhandler消息
            recordCommonMessageInfo(info, cost, extra);
        }
    }

    // 记录普通消息
    private void recordCommonMessageInfo(String info, long cost, long extra) {

        // This check is needed because recordIdleHandlerInfo reaches here without going through
        // recordMessageInfo.
        if (curMessageBox == null) {
            curMessageBox = new MessageBox();
        }

        if (cost > TOTAL_COST_THRESHOLD) {
            recordCurMessageBox();
            recordTimeoutMsg(info, cost);
        } else if (curMessageBox.totalCost + cost > TOTAL_COST_THRESHOLD) {
            curMessageBox.totalCost += cost;
            curMessageBox.msgNum += 1;
            recordCurMessageBox();
        } else {
            curMessageBox.totalCost += cost;
            curMessageBox.msgNum += 1;
        }
    }

    private boolean judgeSystemComponent(String log) {
        // True only for a non-empty string that ends with one of the three codes used by the
        // Message checks and has the ActivityThread handler class name starting at character
        // offset 30. A string shorter than that offset fails the prefix check and returns false.
        if (!TextUtils.isEmpty(log) && ((log.endsWith("100") || log.endsWith("159") || log.endsWith("114")) && log.startsWith("android.app.ActivityThread$H", 30))) {
            return true;
        }
        return false;
    }

    // 记录curMessagebox
    private void recordCurMessageBox() {
        // Empty boxes are not added, so a flush with nothing collected only trims the list and
        // resets the box.
        if (curMessageBox != null && curMessageBox.msgNum > 0) {
            messageBoxList.add(curMessageBox);
        }
        // Only this path trims the list, back to 100 on every call. A single-message box added
        // right after can push the list one past 100 until the next call.
        while (messageBoxList.size() > AGGREGATION_MSG_NUM_THRESHOLD) {
            messageBoxList.remove(0);
        }
        curMessageBox = null;
    }

    // 记录系统组件消息
    private void recordSystemComponentMsg(Message message, long totalCost) {
        // Every caller of these single-message helpers calls recordCurMessageBox just before, so
        // any open box enters the list ahead of the new entry.
        MessageBox tmpToBeAddedmessageBox = new MessageBox();
        tmpToBeAddedmessageBox.totalCost = totalCost;
        tmpToBeAddedmessageBox.msgNum = 1;
        tmpToBeAddedmessageBox.setInfo(message.toString());
        messageBoxList.add(tmpToBeAddedmessageBox);
    }

    // 记录系统组件消息
    private void recordSystemComponentMsg(String log, long totalCost) {
        MessageBox tmpToBeAddedmessageBox = new MessageBox();
        tmpToBeAddedmessageBox.totalCost = totalCost;
        tmpToBeAddedmessageBox.msgNum = 1;
        tmpToBeAddedmessageBox.setInfo(log);
        messageBoxList.add(tmpToBeAddedmessageBox);
    }

    // 记录耗时消息
    private void recordTimeoutMsg(Message message, long totalCost) {
        MessageBox tmpToBeAddedmessageBox = new MessageBox();
        tmpToBeAddedmessageBox.totalCost = totalCost;
        tmpToBeAddedmessageBox.msgNum = 1;
        tmpToBeAddedmessageBox.setInfo(message.toString());
        messageBoxList.add(tmpToBeAddedmessageBox);
    }

    // 记录耗时消息
    private void recordTimeoutMsg(String log, long totalCost) {
        MessageBox tmpToBeAddedmessageBox = new MessageBox();
        tmpToBeAddedmessageBox.totalCost = totalCost;
        tmpToBeAddedmessageBox.msgNum = 1;
        tmpToBeAddedmessageBox.setInfo(log);
        messageBoxList.add(tmpToBeAddedmessageBox);
    }

    // 判定启动组件消息是否超时
    public void judgeAnr(Message message) {
        // Same classification and timeout checks as addMessage but nothing is recorded, so the
        // history stays as it is.
        boolean isLaunchActivity = isLaunchActivityMsg(message);
        boolean isLaunchService = false;
        if (!isLaunchActivity) {
            isLaunchService = isLaunchServiceMsg(message);
        }
        // No range filter is applied here; a negative diff reaches the timeout checks and returns
        // early there because it is below both limits.
        long diff = SystemClock.uptimeMillis() - message.getWhen();
        if (isLaunchActivity) { // 启动Activity
            dealLaunchActivity(diff);
        } else if (isLaunchService) { // 启动Service
            dealCreateService(diff);
        }
    }

    // 是否是启动activity消息
    private boolean isLaunchActivityMsg(Message message) {
        Handler target = message.getTarget();
        if (target != null) {
            if (target.getClass().getName().equals("android.app.ActivityThread$H")) {
                if (message.what == 159) { // 159: ClientTransaction消息
                    if (message.obj != null) {
                        if (message.obj.getClass().getName().equals("android.app.servertransaction.ClientTransaction")) {
                            // getCallbacks is called through reflection, and only the class of the
                            // first callback decides the result; a launch item that is not first
                            // in the list is not detected.
                            Method method = ReflectUtils.reflectMethod(message.obj, "getCallbacks");
                            try {
                                List callbacks = (List) method.invoke(message.obj);

                                if (callbacks != null && callbacks.size() > 0) {
                                    if (callbacks.get(0).getClass().getName().equals("android.app.servertransaction.LaunchActivityItem")) {
                                        return true;
                                    }
                                }
                            } catch (IllegalAccessException e) {
                                // Reflection failures are printed and fall through to return
                                // false.
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (message.what == 100) { // 100: 启动Activity消息
                    return true;
                }
            }
        }
        return false;
    }

    // 是否是启动service消息
    private boolean isLaunchServiceMsg(Message message) {
        // Requires what 114 and a target whose class is the ActivityThread handler; obj is not
        // inspected.
        if (message.what == 114) {
            if (message.getTarget() != null) {
                if (message.getTarget().getClass().getName().equals("android.app.ActivityThread$H")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 处理创建service
    private void dealCreateService(final long duration) {
        // Durations under 20 s return before any work. Foreground state, memory and history are
        // captured on the calling thread, and only the Issue is built on the handler thread.
        if (duration < LAUNCH_SERVICE_TIMEOUT) {
            return;
        }

        final boolean isForeground = AppActiveSkynetDelegate.INSTANCE.isAppForeground();
        final long[] memoryInfo = dumpMemory();

        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("launch service timeout").append(", cost=").append(duration).append("ms");
        stringBuffer.append("\n");
        stringBuffer.append(getHistoryMessages());
        SkynetLog.w(TAG, stringBuffer.toString());

        // The final locals carry the snapshot into the Runnable. If the TracePlugin is missing
        // when it runs, the report is dropped after the warning log has already been written.
        SkynetHandlerThread.getDefaultHandler().post(new Runnable() {
            @Override
            public void run() {
                TracePlugin plugin = Skynet.with().getPluginByClass(TracePlugin.class);
                if (plugin == null) {
                    return;
                }

                Issue issue = new Issue();
                issue.setType(3);
                Map<String, String> extensions = new HashMap<String, String>();
                // anr_type repeats the issue type as a string.
                extensions.put("anr_type", String.valueOf(3));
                extensions.put("historyMessage", stringBuffer.toString());
                extensions.put("isProcessForeground", String.valueOf(isForeground));
                extensions.put("dalvik_heap", String.valueOf(memoryInfo[0]));
                extensions.put("native_heap", String.valueOf(memoryInfo[1]));
                extensions.put("vm_size", String.valueOf(memoryInfo[2]));

                issue.setExtensions(extensions);

                plugin.onDetectIssue(issue);

            }
        });
    }

    // 处理启动activity
    private void dealLaunchActivity(final long duration) {
        // Activity launches under 5 s return early; otherwise this works like dealCreateService,
        // but with issue type 2 and an extra log of processes in error state.
        if (duration < LAUNCH_ACTIVITY_TIMEOUT) {
            return;
        }

        final boolean isForeground = AppActiveSkynetDelegate.INSTANCE.isAppForeground();
        final long[] memoryInfo = dumpMemory();

        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("launch activity timeout").append(", cost=").append(duration).append("ms");
        stringBuffer.append("\n");
        stringBuffer.append(getHistoryMessages());
        SkynetLog.w(TAG, stringBuffer.toString());

        SkynetHandlerThread.getDefaultHandler().post(new Runnable() {
            @Override
            public void run() {
                TracePlugin plugin = Skynet.with().getPluginByClass(TracePlugin.class);
                if (plugin == null) {
                    return;
                }

                ActivityManager am = (ActivityManager) plugin.getApplication().getSystemService(Context.ACTIVITY_SERVICE);

                // Each error-state entry is logged on its own, with the buffer cleared for every
                // entry. None of this text goes into the issue, and a null list skips the step.
                List<ActivityManager.ProcessErrorStateInfo> processErrorStateInfoList = am.getProcessesInErrorState();
                if (processErrorStateInfoList != null) {
                    StringBuffer sb = new StringBuffer();
                    for (ActivityManager.ProcessErrorStateInfo errorStateInfo : processErrorStateInfoList) {
                        sb.delete(0, sb.length());
                        sb.append("processName=" + errorStateInfo.processName);
                        sb.append("\n");
                        sb.append("condition=" + errorStateInfo.condition);
                        sb.append("\n");
                        sb.append("tag=" + errorStateInfo.tag);
                        sb.append("\n");
                        sb.append("shortMsg=" + errorStateInfo.shortMsg);
                        sb.append("\n");
                        sb.append("longMsg=" + errorStateInfo.longMsg);
                        sb.append("\n");
                        sb.append("stackTrace=" + errorStateInfo.stackTrace);
                        sb.append("\n");

                        SkynetLog.e(TAG, sb.toString());
                    }
                }

                Issue issue = new Issue();
                issue.setType(2);
                Map<String, String> extensions = new HashMap<String, String>();
                extensions.put("anr_type", String.valueOf(2));
                extensions.put("historyMessage", stringBuffer.toString());
                extensions.put("isProcessForeground", String.valueOf(isForeground));
                extensions.put("dalvik_heap", String.valueOf(memoryInfo[0]));
                extensions.put("native_heap", String.valueOf(memoryInfo[1]));
                extensions.put("vm_size", String.valueOf(memoryInfo[2]));

                issue.setExtensions(extensions);

                plugin.onDetectIssue(issue);

            }
        });
    }

    private long[] dumpMemory() {
        // The order is fixed as dalvik heap, native heap, VM size, and both report builders read
        // indexes 0 to 2 in that order.
        long[] memory = new long[3];
        memory[0] = DeviceUtil.getDalvikHeap();
        memory[1] = DeviceUtil.getNativeHeap();
        memory[2] = DeviceUtil.getVmSize();

        return memory;
    }

    public String getHistoryMessages() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("history message list:\n");

        MessageBox aggregationMessageBox;
        // Boxes are written newest first, each followed by a newline and a space.
        for (int i = messageBoxList.size() - 1; i >= 0; i--) {
            aggregationMessageBox = messageBoxList.get(i);
            stringBuffer.append(aggregationMessageBox.toString());
            stringBuffer.append("\n ");
        }
        // The full history is logged as well only in debug builds; it is returned either way.
        if (Skynet.IsDebug) {
            SkynetLog.w(TAG, stringBuffer.toString());
        }

        return stringBuffer.toString();
    }
}
