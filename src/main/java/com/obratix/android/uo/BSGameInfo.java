package com.obratix.android.uo;

/**
 * The game's and channel's ids and keys for this process, plus the debug flag.
 */
public class BSGameInfo {

    private static final BSGameInfo INSTANCE = new BSGameInfo();

    public boolean debug;

    public String appId;
    public String appkey;
    public String serverId;
    public String channelId;
    public String cpId;
    public String appName;
    public String oneSdkVersion;

    public String channelAppId;
    public String channelCpId;
    public String channelServerId;

    public static BSGameInfo getInstance() {
        return INSTANCE;
    }
}
