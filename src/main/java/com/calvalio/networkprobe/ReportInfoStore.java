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
     * Returns the stored bean for a URL, creating and keeping an empty one first.
     */
    public static ReportInfoBean getReportInfo(String url){
        if(dataMap.containsKey(url)){
            return dataMap.get(url);
        }
        ReportInfoBean infoBean = new ReportInfoBean();
        dataMap.put(url,infoBean);
        return infoBean;
    }
}
