/*
 * Returns the static id under a class lock. It stays null, since nothing in this class assigns it.
 */
package com.base.commonlib.udid;

public class UsbId {

    private static String sUsbId = null;

    public static synchronized String getMyUsbId() {
        return sUsbId;
    }
}
