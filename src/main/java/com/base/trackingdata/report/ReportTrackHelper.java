/*
 * Works out how many unuploaded records to send in one batch, from the database count and the
 * config's batch_count and local_factor strings.
 */
package com.base.trackingdata.report;

import android.content.Context;

import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.storage.database.DbDataHelper;

public class ReportTrackHelper {

    public static int calculateSendCount(Context context,TrackConfig config){
        int count=0;
        int allCount = DbDataHelper.getInstance().queryUnUploadCount(context);

        // If either setting is missing the result is 0, and the fallback of 10 below is skipped.
        if (config.getBatch_count() == null || config.getLocal_factor() == null) {
            return count;
        }
        /** 本地未上传条数越多，每批发送条数按 local_factor 放大越多 */
        if(allCount<=100){
            count=Integer.parseInt(config.getBatch_count());
        }else if(allCount<=300){
            // Example with batch_count "20" and local_factor "2": 80 unuploaded records give 20,
            // 250 give 40, 400 give 80 and 600 give 120.
            count=Integer.parseInt(config.getBatch_count())*Integer.parseInt(config.getLocal_factor());
        }else if(allCount<=500){
            count=Integer.parseInt(config.getBatch_count())*Integer.parseInt(config.getLocal_factor()) *2;
        }else {
            count=Integer.parseInt(config.getBatch_count())*Integer.parseInt(config.getLocal_factor()) *3;
        }

        // A zero product, e.g. from batch_count "0", falls back to 10.
        if (count == 0) {
            count = 10;
        }
        return count;
    }
}
