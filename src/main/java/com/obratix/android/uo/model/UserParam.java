package com.obratix.android.uo.model;

/**
 * UserParam
 */
public class UserParam extends User {

    /**
     * writeToParcel is inherited from User, so none of the fields declared in this class are
     * parcelled.
     */
    public String hf_channel;

    public String samsungSignValue;
    public String oppo_ssoid;
    public String platformId;//渠道id
    public String subPatformId;//子渠道

    public String auth_info;
    public String auth_info_type;

    //易接
    public String hf_sid;
    public String hf_sdk_version;

    //易接kp渠道
    public String jrtt_user_type;

    public String pps_timestamp;

    public String pps_sign;


    /**
     * These four fields hide User's tips, user_token, apply_time and close_time. Code holding a
     * User reference, including the parcel methods, uses the User copies, not these.
     */
    public String tips;

    public String user_token;

    public long apply_time;

    public long close_time;

    /**
     * sever_time is a separate field from User.server_time and is not parcelled.
     */
    public long sever_time;


    /*od华为的参数*/
    public String huawei_timestamp;
    /*od华为的参数*/

    /*od KUAIKAN的参数*/
    public String kuaikan_deviceLogin;
    /*od KUAIKAN的参数*/

    /* kp ouwan 参数*/
    public String ouwan_timestamp;
    /* kp kugou 参数*/
    public String kugou_timestamp;
    /* kp kugou 参数*/

    //机器识别码
    public String machine_id;

    /*kp 来游戏 ++++++++++*/
    public String level;
    public String ip;
    public String lyg_agentgame;
    public String lyg_url;
	/*kp 来游戏 ++++++++++*/

    public KaopuInfo kaopu_info;

    public static class KaopuInfo {
        public String tag;
        public String tagid;
        public String uname;
        public String openid;
        public String token;
        public String channelKey;
        public String imei;
        public String r;
        public String sign;
        public String devicetype;
        public String appid;
        public String url;
    }

    /* nubia ++++++++++*/
    /**
     * SDK gameId
     */
    public String nubia_game_id;

    public String wegame_open_id;
    public String quickSDK_channel_id;

    public String toutiao_open_id;


    /**
     * Copies only userID, channelUID, channelToken and channelUName. Every other User field stays
     * unset.
     */
    public UserParam(User user) {
        super(user.userID, user.channelUID, user.channelToken, user.channelUName);
    }

    /**
     * 构造函数
     *
     * @param uId          用户Id
     * @param cId          渠道Id
     * @param cToken       渠道Token
     * @param cUserAccount 渠道用户名
     */
    public UserParam(String uId, String cId, String cToken, String cUserAccount) {
        super(uId, cId, cToken, cUserAccount);
    }




}
