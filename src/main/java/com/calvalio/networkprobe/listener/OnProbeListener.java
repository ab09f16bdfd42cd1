package com.calvalio.networkprobe.listener;

import com.calvalio.networkprobe.bean.ProbeRecordBean;

import java.util.List;

/**
 * Results of one probe run, host by host and then all together.
 */
public interface OnProbeListener {
    void onProbeOneHostFinish(ProbeRecordBean probeRecordBean);

    void onComplete(List<ProbeRecordBean> probeRecordBeanList);

    void onError(String msg);
}
