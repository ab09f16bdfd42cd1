/*
 * Holds process-wide, lazily created SQLite handles and uses them to insert and delete report rows
 * in tb_netstat_info. init must run before either database getter, since both read mInstance, and
 * each handle is created once under the class lock and then reused by every later call.
 */
package com.calvalio.networkprobe.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvalio.networkprobe.bean.ReportInfoBean;

public class SqliteHelper {
	private static volatile InternalSQLiteOpenHelper mInstance;
	private static volatile SQLiteDatabase mWritableDB;
	private static volatile SQLiteDatabase mReadableDB;

	public static void init(Context context) {
		if (mInstance == null) {
			synchronized (SqliteHelper.class) {
				if (mInstance == null) {
					// Uses the application context, so the helper does not keep the passed
					// context; write-ahead logging is enabled right after creation.
					mInstance = new InternalSQLiteOpenHelper(context.getApplicationContext());
					mInstance.setWriteAheadLoggingEnabled(true);
				}
			}
		}
	}

	public static SQLiteDatabase getWritableDatabase() {
		if (mWritableDB == null) {
			synchronized (SqliteHelper.class) {
				if (mWritableDB == null) {
					mWritableDB = mInstance.getWritableDatabase();
				}
			}
		}

		return mWritableDB;
	}

	public static SQLiteDatabase getReadableDatabase() {
		if (mReadableDB == null) {
			synchronized (SqliteHelper.class) {
				if (mReadableDB == null) {
					mReadableDB = mInstance.getReadableDatabase();
				}
			}
		}

		return mReadableDB;
	}

	public static long insertReportInfo(ReportInfoBean reportInfoBean) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		// The whole bean is stored as its toString text in the single value column.
		values.put("value", reportInfoBean.toString());
		// Returns the new row id, or -1 when the insert fails, a value deleteReportInfo rejects.
		return database.insert(
				"tb_netstat_info",
				null, values
		);
	}

	public static boolean deleteReportInfo(long id) {
		// Negative ids, such as the -1 from a failed insert, return false without touching the
		// database.
		if (id < 0) {
			return false;
		}

		SQLiteDatabase database = getWritableDatabase();
		// True only when at least one row with that id was deleted.
		return database.delete(
				"tb_netstat_info",
				"id=?",
				new String[]{
						String.valueOf(id)
				}
		) > 0;
	}

}
