package com.calvalio.networkprobe.persistence;

import android.content.Context;
import android.text.TextUtils;

import com.calvalio.networkprobe.bean.AddressBean;
import com.calvalio.networkprobe.utils.FileUtil;
import com.calvalio.networkprobe.utils.LogUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public class CacheManager {
	private static final String CONFIG_FILE_NAME = "network_probe_config.cc";

	/**
	 * Returns null when no config is stored or when the stored text does not parse as a list of
	 * AddressBean.
	 */
	public static List<AddressBean> getProbeAddresses(Context context) {
		String confStr = getConfig(context);
		if (TextUtils.isEmpty(confStr)) {
			return null;
		}

		try {
			return new Gson().fromJson(confStr,
			                                    new TypeToken<List<AddressBean>>() {}.getType()
			);
		} catch (Exception e) {
			if (LogUtil.isDebuggable) e.printStackTrace();
		}

		return null;
	}

	public static String getConfig(Context context) {
		String configFilePath = getConfigFile(context);
		if (TextUtils.isEmpty(configFilePath)) {
			return null;
		}

		return FileUtil.readStringFromFile(configFilePath);
	}

	public static void updateConfig(Context context, String configStr) {
		String filePath = getConfigFile(context);
		//old file
		File file = new File(filePath);
		file.delete();
		FileUtil.writeStringToFile(filePath, configStr);
	}

	/**
	 * The file sits in the app's internal files directory, which is created first if it is
	 * missing.
	 */
	private static String getConfigFile(Context context) {
		String fileName = CONFIG_FILE_NAME;

		File fileDir = context.getFilesDir();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		File configFile = new File(fileDir, fileName);
		return configFile.getAbsolutePath();
	}

}
