/*
 * Returns the cached id under a class lock. When none is cached, it stores and returns an empty
 * string, so the result is never null.
 */
package com.base.commonlib.udid;

public class MmcId {
    static  String sId = null;

    public static String getMyMmmcId() {
        String myMmmcId;
        synchronized(MmcId.class) {
            if(sId != null) {
                myMmmcId = sId;
            } else{
                sId = "";
                myMmmcId = "";
            }
        }


        return myMmmcId;
    }
}
