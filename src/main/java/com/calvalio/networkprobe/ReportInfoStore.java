package com.calvalio.networkprobe;

import com.calvalio.networkprobe.bean.ReportInfoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络检测数据上报信息存储
 */
public class ReportInfoStore {
    private static Map<String,ReportInfoBean> dataMap = new HashMap<String,ReportInfoBean>(5);

    /**
     * Returns the stored bean for a host, creating and keeping an empty one first.
     */
    public static ReportInfoBean getReportInfo(String host){
        if(dataMap.containsKey(host)){
            return dataMap.get(host);
        }
        ReportInfoBean infoBean = new ReportInfoBean();
        dataMap.put(host,infoBean);
        return infoBean;
    }
}
