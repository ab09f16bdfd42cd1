package com.calvalio.webcontainer;

/**
 * The device, game and user JSON strings that the container's info handlers hand to the page.
 */
public class BusinessInfo {
    private final String deviceInfo;
    private final String gameInfo;
    private final String userInfo;

    public BusinessInfo(String deviceInfo, String gameInfo, String userInfo) {
        this.deviceInfo = deviceInfo;
        this.gameInfo = gameInfo;
        this.userInfo = userInfo;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getGameInfo() {
        return gameInfo;
    }

    public String getUserInfo() {
        return userInfo;
    }
}
