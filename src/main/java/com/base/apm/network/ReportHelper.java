/*
 * Routes finished request records from the event listener and the interceptor to the network
 * plugin as issues. A failed request is posted at once to the shared handler thread as its own
 * issue. Successful ones collect in one static, lock-guarded list until the configured aggregation
 * count is reached, and then the whole batch is posted. report() drops a record when Skynet is not
 * installed, when no NetworkPlugin is registered, or when the matching trace switch is off.
 * flush() sends whatever is still buffered, synchronously on the caller's thread.
 */
package com.base.apm.network;

import com.base.apm.Skynet;
import com.base.apm.report.Issue;
import com.base.apm.util.SkynetHandlerThread;
import com.base.apm.util.SkynetLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ReportHelper {

    /**
     * Shared by every caller, and every add and copy-then-clear locks on this list. The list keeps
     * references to the beans, not copies.
     */
    private static List<RequestRecordBean> requestRecordBeanList = new ArrayList<>();

    public static void report(final RequestRecordBean bean) {

        if (!Skynet.isInstalled()) {
            SkynetLog.e("ReportHelper", "Skynet has not inited, can not do report");
            return;
        }

        NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
        if (networkPlugin == null) {
            return;
        }

        if (bean.isSuccess) {//request success

            if (!networkPlugin.getNetworkTraceConfig().traceNetSuccessEnable) {//do not report when request success
                return;
            }

            List<RequestRecordBean> batch;
            synchronized (requestRecordBeanList) {
                //aggregating
                requestRecordBeanList.add(bean);
                // Example with aggregationNum 2: the first success is only buffered. The second
                // makes the size 2, so both are copied out and the list is emptied.
                if (requestRecordBeanList.size() < networkPlugin.getNetworkTraceConfig().aggregationNum) {
                    return;
                }
                // The copy is taken and the list cleared while the lock is held, so a later report
                // call cannot change the batch once it has been posted.
                batch = new ArrayList<>(requestRecordBeanList.size());
                batch.addAll(requestRecordBeanList);
                requestRecordBeanList.clear();
            }

            SkynetHandlerThread.getDefaultHandler().post(new BatchReportRunnable(batch));

        } else {//request fail

            if (!networkPlugin.getNetworkTraceConfig().traceNetFailEnable) {
                return;
            }

            SkynetHandlerThread.getDefaultHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The plugin is looked up again on the handler thread when the runnable runs.
                    // A failure goes out as a single issue of type 5 whose extensions are the flat
                    // toMap fields.
                    NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
                    if (networkPlugin != null && bean != null) {
                        SkynetLog.d("ReportHelper", bean.toString());
                        Issue issue = new Issue();
                        issue.setType(5);
                        issue.setExtensions(bean.toMap());
                        networkPlugin.onDetectIssue(issue);
                    }
                }
            });
        }
    }


    public static void flush() {


        NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
        if (networkPlugin == null) {
            return;
        }

        if (requestRecordBeanList.size() <= 0) {
            return;
        }
        List<RequestRecordBean> records = new ArrayList<>(requestRecordBeanList.size());

        synchronized (requestRecordBeanList) {
            records.addAll(requestRecordBeanList);
            requestRecordBeanList.clear();
        }
        // Unlike BatchReportRunnable, each record becomes its own entry keyed by its list index
        // ("0", "1", ...) that holds that record's JSON text. A null record leaves a gap in the
        // indices.
        Map<String, String> extensions = new HashMap<>();
        for (int i = 0; i < records.size(); i++) {
            RequestRecordBean recordBean = records.get(i);
            if (recordBean != null) {
                extensions.put(String.valueOf(i), recordBean.toJsonString());
            }
        }
        Issue issue = new Issue();
        issue.setType(6);
        issue.setExtensions(extensions);
        networkPlugin.onDetectIssue(issue);
    }

    static class BatchReportRunnable implements Runnable {
        private List<RequestRecordBean> beans;

        public BatchReportRunnable(List<RequestRecordBean> data) {
            beans = data;
        }

        @Override
        public void run() {
            NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
            if (networkPlugin != null) {
                if (beans.size() <= 0) {
                    return;
                }
                // All non-null records go into one JSON array stored under the single key
                // requestResultSet and are sent as one issue of type 6.
                Map<String, String> extensions = new HashMap<>();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < beans.size(); i++) {
                    RequestRecordBean recordBean = beans.get(i);
                    if (recordBean != null) {
                        jsonArray.put(recordBean.toJSONObject());
                    }
                }
                extensions.put("requestResultSet", jsonArray.toString());
                Issue issue = new Issue();
                issue.setType(6);
                issue.setExtensions(extensions);
                networkPlugin.onDetectIssue(issue);
            }
        }
    }
}
