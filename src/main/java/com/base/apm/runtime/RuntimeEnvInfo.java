/*
 * Samples device and process metrics chosen by the AppRuntimePlugin config and reports them
 * through the plugin as one Issue of type 7. Each run schedules the next run on the default
 * SkynetHandlerThread handler before it collects anything. Sampling therefore repeats at the
 * configured interval until a run finds no registered plugin.
 */
package com.base.apm.runtime;

import android.os.Build;

import com.base.apm.Skynet;
import com.base.apm.report.Issue;
import com.base.apm.util.DeviceUtil;
import com.base.apm.util.SkynetHandlerThread;

import java.util.HashMap;
import java.util.Map;

public class RuntimeEnvInfo implements Runnable {

    @Override
    public void run() {
        AppRuntimePlugin plugin = Skynet.with().getPluginByClass(AppRuntimePlugin.class);
        // With no registered plugin the method returns before rescheduling, so the periodic loop
        // stops here.
        if (plugin == null) {
            return;
        }
        // 按配置的间隔（秒）再次采集
        SkynetHandlerThread.getDefaultHandler().postDelayed(this, plugin.getConfig().interval * 1000);

        // Only categories enabled in the config add keys, so with all four flags off the issue
        // carries an empty map.
        Map<String, String> extensions = new HashMap<>();
        if (plugin.getConfig().isCollectMemInfo) {
            // Sizes are scaled by dividing by 1024 one or more times: a totalMemory of 4294967296
            // bytes becomes 4096. dalvikHeap and nativeHeap are divided only once, so their unit
            // depends on what DeviceUtil returns.
            extensions.put("totalMem", String.valueOf(DeviceUtil.getTotalMemory(Skynet.with().getApplication()) / 1024 / 1024));
            extensions.put("appTotalMem", String.valueOf(Runtime.getRuntime().totalMemory() / 1024 / 1024));
            extensions.put("dalvikHeap", String.valueOf(DeviceUtil.getDalvikHeap() / 1024));
            extensions.put("nativeHeap", String.valueOf(DeviceUtil.getNativeHeap() / 1024));
            extensions.put("VmSize", String.valueOf(DeviceUtil.getVmSize() / 1024 / 1024));
        }

        if (plugin.getConfig().isCollectDiskInfo) {
            // Index 0 is read as total and index 1 as available, so the returned array needs at
            // least two elements.
            long[] internalSize = DeviceUtil.getInternalMemorySize();
            extensions.put("internalTotalSize", String.valueOf(internalSize[0] / 1024 / 1024));
            extensions.put("internalAvailableSize", String.valueOf(internalSize[1] / 1024 / 1024));
        }

        if (plugin.getConfig().isCollectCpuInfo) {
            extensions.put("processorNum", String.valueOf(Runtime.getRuntime().availableProcessors()));
            extensions.put("cpuAbi", Build.CPU_ABI);
            extensions.put("cpuAbi2", Build.CPU_ABI2);
            extensions.put("maxFreq", DeviceUtil.getCpuMaxFreq());
            extensions.put("minFreq", DeviceUtil.getCpuMinFreq());
            extensions.put("curFreq", DeviceUtil.getCpuCurFreq());
        }

        if (plugin.getConfig().isCollectNetInfo) {
            extensions.put("network", DeviceUtil.getNetworkType(plugin.getApplication()));
        }

        Issue issue = new Issue();
        issue.setType(7);
        issue.setExtensions(extensions);
        plugin.onDetectIssue(issue);
    }
}
