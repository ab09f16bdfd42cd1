/*
 * Single SQLiteOpenHelper over track_data.db (schema version 1), with one track_event table whose
 * columns mirror the BaseBean fields. insert writes every field and copies the new row id back
 * into the bean. update flags one row Uploaded=1 by its logid. updateList does the same for many
 * rows inside one transaction, so either every mark commits or none does. The instance is built
 * once from the application context and shared.
 */
package com.base.trackingdata.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The tracking database: one table of events, each marked Uploaded=1 once the report server has
 * taken it.
 */
public class DataBaseManager extends SQLiteOpenHelper {
    static final String DB_NAME = "track_data.db";
    static final String TABLE = "track_event";
    /**
     * Created lazily under the class lock; later calls ignore the context they pass.
     */
    private static DataBaseManager instance;

    private DataBaseManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static DataBaseManager getInstance(Context context) {
        synchronized (DataBaseManager.class) {
            if (instance == null) {
                // Keeps the application context, so the shared helper never holds on to an
                // Activity passed in.
                instance = new DataBaseManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, logids are never reused and ascending logid is insertion order.
        // Uploaded defaults to 0, the value DbDataHelper filters pending rows by.
        db.execSQL("CREATE TABLE " + TABLE + " (logid INTEGER PRIMARY KEY AUTOINCREMENT, trackDetail TEXT,"
                + " eventId TEXT, pageName TEXT, logType TEXT, user_id TEXT, deviceInfo TEXT, logLevel TEXT,"
                + " trace_id TEXT, server_id TEXT, game_id TEXT, sdk_ver TEXT, app_id TEXT, model_name TEXT,"
                + " is_focus INTEGER, trackSn INTEGER, Uploaded INTEGER DEFAULT 0, isWrite INTEGER, logTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the bean and gives it its logid.
     */
    public void insert(BaseBean bean) {
        ContentValues values = new ContentValues();
        values.put("trackDetail", bean.trackDetail);
        values.put("eventId", bean.eventId);
        values.put("pageName", bean.pageName);
        values.put("logType", bean.logType);
        values.put("user_id", bean.user_id);
        values.put("deviceInfo", bean.deviceInfo);
        values.put("logLevel", bean.logLevel);
        values.put("trace_id", bean.trace_id);
        values.put("server_id", bean.server_id);
        values.put("game_id", bean.game_id);
        values.put("sdk_ver", bean.sdk_ver);
        values.put("app_id", bean.app_id);
        values.put("model_name", bean.model_name);
        values.put("is_focus", bean.is_focus ? 1 : 0);
        values.put("trackSn", bean.trackSn);
        values.put("Uploaded", bean.Uploaded);
        values.put("isWrite", bean.isWrite ? 1 : 0);
        values.put("logTime", bean.logTime);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves logid at -1
        // rather than 0.
        bean.logid = getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Marks the bean's row uploaded; a bean never stored (logid 0) changes nothing.
     */
    public void update(BaseBean bean) {
        // The in-memory flag is set even when no row matches the logid.
        bean.Uploaded = 1;
        ContentValues values = new ContentValues();
        values.put("Uploaded", 1);
        // Matches on logid only; the row's other columns are untouched.
        getWritableDatabase().update(TABLE, values, "logid = ?", new String[]{String.valueOf(bean.logid)});
    }

    public void updateList(List<BaseBean> beans) {
        SQLiteDatabase db = getWritableDatabase();
        // getWritableDatabase returns the same open database each time, so every nested update
        // joins this transaction. Without setTransactionSuccessful, endTransaction rolls back all
        // the marks.
        db.beginTransaction();
        try {
            for (BaseBean bean : beans) {
                update(bean);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
