/*
 * Reads track_event rows back into BaseBean objects for the uploaders. Every list query goes
 * through one private query that copies each column by name onto a fresh bean, so a bean read back
 * carries its stored logid and Uploaded flag. Pending-row lists are ordered by ascending logid and
 * capped with a LIMIT. queryLatestBean takes the single highest logid of an event whether or not
 * it was uploaded. queryUnUploadCount feeds the threshold check.
 */
package com.base.trackingdata.storage.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries on the tracking database. The lists hold rows not yet uploaded, oldest first.
 */
public class DbDataHelper {
    private static final DbDataHelper instance = new DbDataHelper();

    public static DbDataHelper getInstance() {
        return instance;
    }

    /**
     * The newest row of the event, or null when there is none.
     */
    public BaseBean queryLatestBean(Context context, String eventId) {
        // Descending logid with limit "1" yields at most one row, and already uploaded rows are
        // not excluded.
        List<BaseBean> beans = query(context, "eventId = ?", new String[]{eventId}, "logid DESC", "1");
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * COUNT(*) gives 0 for an empty table, and the moveToFirst fallback also gives 0.
     */
    public int queryUnUploadCount(Context context) {
        Cursor cursor = DataBaseManager.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + DataBaseManager.TABLE + " WHERE Uploaded = 0", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Up to count rows whose level is at most the given one ("4" takes every level).
     */
    public List<BaseBean> queryCountBean(Context context, String level, int count) {
        // Both sides are cast to INTEGER, so levels compare as numbers: "3" keeps rows at 1, 2 and
        // 3 but not "10", which a text comparison would keep. A non-numeric stored level casts to
        // 0 and so passes any level of 0 or more.
        return query(context, "Uploaded = 0 AND CAST(logLevel AS INTEGER) <= CAST(? AS INTEGER)",
                new String[]{level}, "logid ASC", String.valueOf(count));
    }

    /**
     * Same oldest-first cap without a level filter: count 50 with 120 pending rows returns the 50
     * lowest logids.
     */
    public List<BaseBean> queryCountBean(Context context, int count) {
        return query(context, "Uploaded = 0", null, "logid ASC", String.valueOf(count));
    }

    /**
     * Selection uses ? placeholders filled from args. SQLiteDatabase.query takes the limit as a
     * string, hence String.valueOf(count) at the callers.
     */
    private List<BaseBean> query(Context context, String selection, String[] args, String orderBy, String limit) {
        List<BaseBean> beans = new ArrayList<>();
        Cursor cursor = DataBaseManager.getInstance(context).getReadableDatabase()
                .query(DataBaseManager.TABLE, null, selection, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                BaseBean bean = new BaseBean();
                // getColumnIndexOrThrow throws if a column is missing, so these names must stay in
                // step with the schema in DataBaseManager.onCreate.
                bean.logid = cursor.getLong(cursor.getColumnIndexOrThrow("logid"));
                bean.trackDetail = cursor.getString(cursor.getColumnIndexOrThrow("trackDetail"));
                bean.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
                bean.pageName = cursor.getString(cursor.getColumnIndexOrThrow("pageName"));
                bean.logType = cursor.getString(cursor.getColumnIndexOrThrow("logType"));
                bean.user_id = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                bean.deviceInfo = cursor.getString(cursor.getColumnIndexOrThrow("deviceInfo"));
                bean.logLevel = cursor.getString(cursor.getColumnIndexOrThrow("logLevel"));
                bean.trace_id = cursor.getString(cursor.getColumnIndexOrThrow("trace_id"));
                bean.server_id = cursor.getString(cursor.getColumnIndexOrThrow("server_id"));
                bean.game_id = cursor.getString(cursor.getColumnIndexOrThrow("game_id"));
                bean.sdk_ver = cursor.getString(cursor.getColumnIndexOrThrow("sdk_ver"));
                bean.app_id = cursor.getString(cursor.getColumnIndexOrThrow("app_id"));
                bean.model_name = cursor.getString(cursor.getColumnIndexOrThrow("model_name"));
                // Booleans are stored as 1 or 0; any other stored value reads back as false.
                bean.is_focus = cursor.getInt(cursor.getColumnIndexOrThrow("is_focus")) == 1;
                bean.trackSn = cursor.getLong(cursor.getColumnIndexOrThrow("trackSn"));
                bean.Uploaded = cursor.getInt(cursor.getColumnIndexOrThrow("Uploaded"));
                bean.isWrite = cursor.getInt(cursor.getColumnIndexOrThrow("isWrite")) == 1;
                // Overwrites the construction-time default, so the bean keeps the original event
                // time.
                bean.logTime = cursor.getLong(cursor.getColumnIndexOrThrow("logTime"));
                beans.add(bean);
            }
        } finally {
            // Closed in finally, so an exception while mapping a row does not leak the cursor.
            cursor.close();
        }
        return beans;
    }
}
