/*
 * Mutable holder for one payment order, shared by all channel implementations as plain public
 * fields. The constructors fill the common account and role fields plus either a product id or the
 * amount fields. Channel-specific fields and bs_trade_no are assigned directly by callers
 * afterwards.
 */
package com.obratix.android.uo.model;

public class OrderModel {

    public String channel_sign;

    public String channel_money;//渠道货币类型
    public String uid;
    public String username;
    public String roleId;
    public String role;
    public String zoneId;
    public String productName;
    public String extral_info;
    /**
     * MiPayTask divides this value by 100 before handing it to Xiaomi.
     */
    public int total_fee;
    /**
     * 自定义商品id
     */
    public String product_id;
    public String uo_product_id;
    /**
     * 游戏币数量
     */
    public int game_money;
    /**
     * Set from the caller's trade number; the Xiaomi success Bundle returns it as out_trade_no.
     */
    public String cp_out_trade_no;
    /**
     * No constructor sets this; MiPayTask sends it as the Xiaomi CP order id and returns it as
     * bs_out_trade_no.
     */
    public String bs_trade_no;
    public String subject;
    /**
     * Filled from the extInfo argument; MiPayTask forwards it as the CP user info.
     */
    public String extension_info;

    //**********Channel Special data***********//
    public String platformId;//平台ID

    public String subPatformId;//子渠道ID

    //快手
    public String kuaishou_channelid;

    //UC
    public String uc_sign;

    public boolean tencent_success;
    public String notify_url;
    public String openkey;
    public String openid;
    public String pf;
    public String pfkey;

    public String direct_mode;
    public String channel_cp_id;
    public String channel_product_id;

    /**
     * 用户渠道uid
     */
    public String channel_uid;
    /**
     * 渠道token
     */
    public String channel_token;

    /**
     * vivo 渠道交易单号
     */
    public String vivo_trans_no;

    /**
     * vivo 回调加密密钥
     */
    public String vivo_accesskey;

    //anzhi
    /**
     * 安智支付透传参数JSON数据
     */

    public String anzhi_orderJsonData;

    //samsung
    public String samsung_appid;
    public String samsung_order_params;

    public String sign;

    /*
    * 创建时间戳
    * */
    public String create_timeStamp;



    /*
    * Ali sdk 创建者
    * */
    public String ali_creator;

    /*
     * 金立订单验证所需用的到的数据
     * */
    public String jinli_order_info;
    public String jinli_user_id;

    /*
    提交信息时间
     */
    public String jinli_submit_time;

    public String fan_sign;


    public String kuaikan_sign;


    public String kuaikan_trans_data;

    /*
    美图##############美图参数
     */
    public String meitu_pay_info;


    /*
    ###############魅族##################
     */
    public String meizu_sign;
    public String meizu_createTime;

    /*
    * #################网易##################
    * */

    public String netease_pay_url;
    public String netease_pay_sdk_version;
    public String return_url;

    /**
     * The product-based constructor; total_fee and game_money stay 0 and extension_info stays null
     * until a caller sets them.
     */
    public OrderModel(String uid, String username, String role, String roleId, String zoneId, String uo_product_id) {
        super();
        this.uid = uid;
        this.username = username;
        this.role = role;
        this.roleId = roleId;
        this.zoneId = zoneId;
        this.uo_product_id = uo_product_id;
    }

    /**
     * roleId and product_id stay null here. A call with nine arguments, as in both Xiaomi pay
     * methods, resolves to this overload.
     */
    public OrderModel(String uid, String username, String role, String zoneId, int total_fee, int game_money, String out_trade_no, String subject, String extInfo) {
        super();

        this.uid = uid;
        this.username = username;
        this.role = role;
        this.zoneId = zoneId;
        this.total_fee = total_fee;
        this.game_money = game_money;
        this.cp_out_trade_no = out_trade_no;
        this.subject = subject;
        this.extension_info = extInfo;
    }

    /**
     * Differs from the nine-argument form only by the extra String before total_fee, which is
     * stored as product_id.
     */
    public OrderModel(String uid, String username, String role, String zoneId, String productid, int total_fee, int game_money, String out_trade_no, String subject, String extInfo) {
        super();
        this.product_id = productid;
        this.uid = uid;
        this.username = username;
        this.role = role;
        this.zoneId = zoneId;
        this.total_fee = total_fee;
        this.game_money = game_money;
        this.cp_out_trade_no = out_trade_no;
        this.subject = subject;
        this.extension_info = extInfo;
    }
    
    /**
     * The extra String comes after out_trade_no and is stored as productName, which is how this
     * overload differs from the product_id one.
     */
    public OrderModel(String uid, String username, String role, String zoneId, int total_fee, int game_money, String out_trade_no, String productName, String subject, String extInfo) {
        super();

        this.uid = uid;
        this.username = username;
        this.role = role;
        this.zoneId = zoneId;
        this.total_fee = total_fee;
        this.game_money = game_money;
        this.cp_out_trade_no = out_trade_no;
        this.productName = productName;
        this.subject = subject;
        this.extension_info = extInfo;
    }

    /**
     * The only setter here; every other field is assigned directly.
     */
    public void setJinli_user_id(String jinli_user_id) {
        this.jinli_user_id = jinli_user_id;
    }
}
