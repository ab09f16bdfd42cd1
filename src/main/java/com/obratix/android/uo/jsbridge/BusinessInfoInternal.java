/*
 * Builds three flat JSON object strings describing the device, the game configuration and the
 * current user, with no state of its own. Values come from the cached DeviceUtil values, the
 * BSGameInfo singleton, and the User and UserExtData passed in, so each call reflects those
 * sources at that moment. Only getUserInfo passes its values through JSONObject.quote; the other
 * two put each value between literal quotes as it is.
 */
package com.obratix.android.uo.jsbridge;

import android.content.Context;
import android.content.res.Resources;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.utils.CommonUtils;
import com.obratix.android.uo.utils.DensityUtil;
import com.obratix.android.uo.utils.LogUtils;

import org.json.JSONObject;

public class BusinessInfoInternal {


    /**
     * Writes the int height between quotes, so the receiver gets statusBarHeight as a JSON string
     * rather than a number.
     */
    public static String getDeviceInfo(Context context) {

        String osName = "Android";
        String buvid=DeviceUtil.getInstance(context).getBuvidV2(ValueType.CACHE);
        return "{\"os_name\":\"" + osName + "\",\"buvid\": \"" + buvid+"\",\"statusBarHeight\": \"" + getStatusBarHeight() + "\"}";
    }


    /**
     * Tries three sources in turn: the system status_bar_height dimen in pixels, then 48 dp
     * converted through DensityUtil, then the fixed 108. An unknown dimen name yields id 0, and
     * getDimensionPixelSize(0) throws Resources.NotFoundException, which lands in the first catch.
     */
    private static int getStatusBarHeight() {
        try {
            Resources resources = Resources.getSystem();
            int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resId);
        } catch (Exception e) {
            try {
                return DensityUtil.dip2px(CommonUtils.getApplication(), 48);
            } catch (Exception ex) {
            }
        }
        return 108;
    }


    /**
     * sdk_type, sdk_ver and app_ver are fixed literals. The other values are read from BSGameInfo
     * at call time, and a null field is written as the text null inside quotes.
     */
    public static String getGameInfo(Context context) {

        String sdkType = "4";
        String sdkVer = "3.3.5";
        String channelId = BSGameInfo.getInstance().channelId;
        String cpId = BSGameInfo.getInstance().cpId;
        String appId = BSGameInfo.getInstance().appId;
        String appName = BSGameInfo.getInstance().appName;
        String packageName=DeviceUtil.getInstance(context).getAppPackageName(ValueType.CACHE);
        String serverId = BSGameInfo.getInstance().serverId;
        String appVer = "1.0.0";
        String channelCpId = BSGameInfo.getInstance().channelCpId;
        String channelAppId = BSGameInfo.getInstance().channelAppId;
        String channelServerId = BSGameInfo.getInstance().channelServerId;

        String gameInfo = "{\"sdk_type\":\"" + sdkType + "\"," +
                "\"sdk_ver\":\"" + sdkVer + "\"," +
                "\"channelid\": \"" + channelId + "\"," +
                "\"cpid\": \"" + cpId + "\"," +
                "\"appid\": \"" + appId + "\"," +
                "\"app_name\": \"" + appName + "\"," +
                "\"package_name\": \"" + packageName + "\"," +
                "\"serverid\": \"" + serverId + "\"," +
                "\"app_ver\": \"" + appVer + "\"," +
                "\"channel_cpid\":\"" + channelCpId + "\"," +
                "\"channel_appid\":\"" + channelAppId + "\"," +
                "\"channel_serverid\":\"" + channelServerId + "\"}";

        // Logs the whole payload at error level on every call.
        LogUtils.e("gameInfo = " + gameInfo);


        return gameInfo;

    }

    /**
     * Either argument may be null, and any field left unset stays "". role_level is never
     * assigned, so it is always "". JSONObject.quote adds the surrounding quotes and escapes
     * characters such as quotes inside a role name.
     */
    public static String getUserInfo(User user, UserExtData userExtData) {

        String uid = "";
        String token = "";

        String role_name = "";
        String role_level = "";
        String cp_id = "";
        String cp_name = "";



        if (user != null) {
            uid = user.userID;
            token = user.user_token;
        }



        if (userExtData != null) {

            if(userExtData.roleInfo!=null){
                role_name = userExtData.roleInfo.name;
            }

            if (userExtData.serverInfo != null) {
                cp_name = userExtData.serverInfo.cp_name;
                cp_id = userExtData.serverInfo.cp_id;
            }



        }

        return "{\"token\":" + JSONObject.quote(token) + ",\"role_name\": " + JSONObject.quote(role_name) + ",\"role_level\": " + JSONObject.quote(role_level) + ",\"cp_id\": " + JSONObject.quote(cp_id) + ",\"cp_name\": " + JSONObject.quote(cp_name) + ",\"uid\": " + JSONObject.quote(uid) + "}";
    }


}
