package com.base.minilauncher;

/**
 * Implemented by the host: the ids sent with the config request, where to send it, the key that
 * signs it, and the mini-program to open.
 */
public interface MPConfigDelegate {
    String getGameId();

    String getChannelId();

    String getCpId();

    String getSdkVersion();

    String getConfigRequestUrl();

    String getConfigRequestPath();

    String getMiniProgramAppId();

    String getMiniProgramPath();

    String getAppKey();
}
