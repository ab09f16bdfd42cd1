/*
 * Holds the switches for network tracing: whether successful and failed requests get reported, and
 * how many successful records are buffered before a batch goes out. Instances come only from
 * Builder, which mutates one config object and returns that same object from build(), so setters
 * called after build() still change it.
 */
package com.base.apm.network;

public class NetworkTraceConfig {
    public static final int DEFAULT_AGGREGATION_NUM = 2;

    public int aggregationNum = DEFAULT_AGGREGATION_NUM;

    //default not report when request success
    public boolean traceNetSuccessEnable = false;

    //default not report when request fail
    public boolean traceNetFailEnable = false;

    private NetworkTraceConfig() {

    }


    public static class Builder {
        private NetworkTraceConfig config;

        public Builder() {
            config = new NetworkTraceConfig();
        }

        public Builder traceNetSuccessEnable(boolean enable) {
            config.traceNetSuccessEnable = enable;
            return this;
        }

        public Builder traceNetFailEnable(boolean enable) {
            config.traceNetFailEnable = enable;
            return this;
        }

        public Builder setAggregationNum(int num) {
            // Zero or negative counts fall back to the default, so the threshold is always at
            // least 1; for example, setAggregationNum(0) stores 2.
            config.aggregationNum = num > 0 ? num : DEFAULT_AGGREGATION_NUM;
            return this;
        }

        public NetworkTraceConfig build() {
            return config;
        }

    }
}
