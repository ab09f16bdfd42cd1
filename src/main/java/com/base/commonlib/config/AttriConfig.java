package com.base.commonlib.config;

import java.util.List;
import java.util.Map;

/**
 * The attribute config: blocked attribute codes, code lists by key, and which request path uses
 * which key.
 */
public class AttriConfig {
    public List<Integer> blockedField;
    public Map<String, List<Integer>> paramsMap;
    public List<DataListBean> dataList;

    public static class DataListBean {
        public String pathName;
        public String paramsKey;
    }
}
