/*
 * Produces a device id that persists in two stores, an external-storage cache and shared
 * preferences. The singleton keeps the id in memory after the first lookup. init(context) must run
 * before the first initUdid or getUdid, otherwise a Throwable is thrown.
 */
package com.base.commonlib.udid;

import android.content.Context;
import android.text.TextUtils;

import com.base.commonlib.buvid.HwIdHelper;
import com.base.commonlib.buvid.SPUtils;

import java.util.UUID;

/**
 * 用于获取全版本UUID
 */
public class IdEnvironmentManager implements IdEnv.Persist {

	private String mUdid;
	private static IdEnvironmentManager INSTANCE = null;
	private static Context mContext = null;

	private IdEnvironmentManager() {
	}

	public static IdEnvironmentManager getInstance() {
		synchronized (IdEnvironmentManager.class) {
			if (INSTANCE == null) {
				INSTANCE = new IdEnvironmentManager();
			}
		}
		return INSTANCE;
	}
	
	public static void init(Context context) {
		IdExternalStorageCache.init(context);
		mContext = context;
	}

	@Override
	public void initUdid() throws Throwable {
		if (mContext == null) {
			throw new Throwable("you must call IdEnvironmentManager.init(context) first");
		}

		// Lookup order is the external cache, then preferences, then a newly generated id. Only a
		// newly generated id is written to the external cache here, while preferences are always
		// rewritten.
		String udid = IdExternalStorageCache.getUdid();
		if (TextUtils.isEmpty(udid)) {
			//External Storage中没有，尝试SharePreference
			udid = SPUtils.getUdid(mContext);
			if (TextUtils.isEmpty(udid)) {
				udid = generateUdid();
				//新生成的存入External Storage
				IdExternalStorageCache.setUdid(udid);
			}
		}

		//External Storage 和 sp中相互备份数据
		SPUtils.putUdid(mContext, udid);
		mUdid = udid;
	}

	/**
	 * Runs initUdid lazily when no id is cached, so its Throwable propagates to the caller.
	 */
	public String getUdid() throws Throwable {
		if (TextUtils.isEmpty(mUdid)) {
			initUdid();
		}
		return mUdid;
	}

	/**
	 * 优先取硬件标识，非法时取buvid，都取不到时用随机UUID。
	 */
	private String generateUdid() {
		try {
			String value;
			// A blank hardware id, or one equal to "|||", counts as invalid. Any exception
			// anywhere in this method yields a random UUID.
			if (TextUtils.isEmpty(HwIdHelper.getHwId(mContext).trim()) || TextUtils.equals(HwIdHelper.getHwId(mContext).trim(), "|||")) {
				//获取的硬件标识为非法值，取buvid
				value = SPUtils.getBuvid(mContext).curBuvid;
			} else {
				// Removes whitespace, tabs and line breaks from the hardware id before using it.
				value = HwIdHelper.getHwId(mContext).replaceAll("\\s*|\t|\r|\n", "");
			}
			return TextUtils.isEmpty(value) ? UUID.randomUUID().toString() : value;
		} catch (Throwable e) {
			return UUID.randomUUID().toString();
		}
	}
}
