package com.obratix.android.uo;

/**
 * Which protocol page the H5 screen opens.
 */
public enum ProtocolType {
    PRIVACY_PROTOCOL,
    USER_PROTOCOL,
    UNREGISTER_ACCOUNT
}
