/*
 * Builds a JSONObject describing the device: build fields, telephony and network values, and
 * screen size. getVal rebuilds the whole object on each call and returns one field.
 */
package com.obratix.android.uo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DeviceInfo {

	private Context mContext = null;

    public DeviceInfo(Context c) {
        mContext = c;
    }

    /**
     * A missing key makes getString throw, so the result is then the empty string, as it is for
     * any other failure.
     */
    public String getVal(String key){
    	String val = "";
    	try{
	    	JSONObject info = getDeviceInfo();
	    	val = info.getString(key);
    	}catch(Exception e){
    	}
    	return val;
    }

    public JSONObject getDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject json = new JSONObject();


	     // Keys are filled in order. An exception at any step is logged and the partial object is
	     // returned, so the keys after the failing step are absent.
	     try {
	       	 json.put("brand",Build.BRAND );
		 json.put("model", Build.MODEL);
		 json.put("sdk", Build.VERSION.SDK_INT);
		 json.put("release",Build.VERSION.RELEASE);

		 json.put("NetworkCountryIso", tm.getNetworkCountryIso());
		json.put("NetworkOperator", DeviceUtil.getInstance(mContext).getNetworkOperator(ValueType.REAL_TIME));

		 json.put("NetworkOperatorName", URLEncoder.encode(tm.getNetworkOperatorName(), "UTF-8"));//获得SIM卡的运营商
		 json.put("NetworkType", String.valueOf(DeviceUtil.getInstance(mContext).getNetworkType(ValueType.REAL_TIME)));//int 网络类型

		 json.put("PhoneType",
					String.valueOf(tm.getPhoneType()));//1 GSM 2 CDMA TelephonyManager.getPhoneType()
		 
	         Resources resources = mContext.getResources();  
	         DisplayMetrics localDisplayMetrics = resources.getDisplayMetrics(); 
		 // The Display value is "min*max*dpi" and does not depend on orientation. For example,
		 // 2340×1080 at 440 dpi gives "1080*2340*440".
		 if (localDisplayMetrics != null) {
			int width = localDisplayMetrics.widthPixels;
			int height = localDisplayMetrics.heightPixels;
			int min = Math.min(width, height);
			int max = Math.max(width, height);
			StringBuilder val = new StringBuilder();
				val.append(min).append("*");
				val.append(max).append("*");
			val.append(localDisplayMetrics.densityDpi);

			json.put("Display", val.toString());
		} 
	} catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
	}

        return json;
    }

    private String translateNullValue(String value) {
        return value == null ? "" : value;
    }

}
