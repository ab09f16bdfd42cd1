/*
 * Account record for a channel login, kept in two ways. The static save, load and clear use the
 * private "user" SharedPreferences file and store only userID, channelUID, channelToken and
 * channelUName. The Parcelable path carries a much larger set of fields, and writeToParcel and the
 * Parcel constructor must list them in the same order.
 */
package com.obratix.android.uo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * User
 */
public class User implements Parcelable {
    /**
     * These are the preference keys; renaming one makes load miss data that was saved earlier.
     */
    private static final String F_USER_ID = "userID";
    private static final String F_CHANNAL_UID = "channelUID";
    private static final String F_CHANNAL_TOKEN = "channelToken";
    private static final String F_CHANNEL_UNAME = "channelUName";

    public String userID;
    public String pf;
    public String pfkey;
    public String tencentLoginType;

    /*
    * 创建者
    * */
    public String creator;

    public String hf_verified_uid;

    public String sessionid;

    /**
     * 渠道用户UID，用于用户识别
     */
    public String channelUID;

    /**
     * 渠道用户token，用户验证
     */
    public String channelToken;

    /**
     * 渠道用户扩展token，用于支付时使用
     */
    public String channelPayToken;

    /**
     * 渠道用户Channel UserName
     */
    public String channelUName;

    /**
     * 游戏的角色信息
     */
    public String gameRoleJSONString;


    public String extra;

    //**********Channel Special data***********//

    /**
     * sdk渠道id
     */
    public String channelID;

    /**
     * 实名制标识
     */

    public int auth_stats;

    /**
     * 用户年龄
     */
    public int age;

    public String user_token;

    public long apply_time;

    public long close_time;

    public long server_time;

    public String tips;


    public String toutiao_channel_uid;//头条uid

    //cool
    public String coolpadRefrestoken;

    public String coolpadExpiresIn;

    public String coolpadOpenId;


    /**
     * 构造函数
     *
     * @param uid       用户Id
     * @param cuid      渠道Id
     * @param ctoken    渠道Token
     * @param cuAccount 渠道用户名
     */
    public User(String uid, String cuid, String ctoken, String cuAccount) {
        // The parameter order is uid, channel uid, token, account name, which differs from the
        // order in which the fields are assigned.
        super();
        this.userID = uid;
        this.channelToken = ctoken;
        this.channelUID = cuid;
        this.channelUName = cuAccount;
    }

    /**
     * 保存数据到SharedPreferences中
     */
    public static boolean save(Context context, User user) {
        SharedPreferences prefs =
                context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // putString with null removes that key, so saving a user whose channelToken is null makes
        // a later load return null; commit writes synchronously and returns whether it succeeded.
        return prefs.edit()
                .putString(F_USER_ID, user.userID)
                .putString(F_CHANNAL_UID, user.channelUID)
                .putString(F_CHANNAL_TOKEN, user.channelToken)
                .putString(F_CHANNEL_UNAME, user.channelUName)
                .commit();
    }

    /**
     * 清空数据
     */
    public static boolean clear(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Removes every key in the "user" file, not just the four that save writes.
        return prefs.edit()
                .clear()
                .commit();
    }


    /**
     * 从SharedPreferences读取数据
     */
    public static User load(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Both userID and channelToken keys must exist; a missing channelUID or channelUName
        // simply comes back null.
        if (!prefs.contains(F_USER_ID) || !prefs.contains(F_CHANNAL_TOKEN)) {
            return null;
        }
        String uid = prefs.getString(F_USER_ID, null);
        String cuid = prefs.getString(F_CHANNAL_UID, null);
        String ctoken = prefs.getString(F_CHANNAL_TOKEN, null);
        String cuAccount = prefs.getString(F_CHANNEL_UNAME, null);
        // Only the four persisted fields are restored; all others keep their default values.
        return new User(uid, cuid, ctoken, cuAccount);
    }

    /**
     * Used where fields are filled one by one, as the Parcel and subclass paths do.
     */
    public User() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * toutiao_channel_uid is the one field not written, so it comes back null after a parcel round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userID);
        dest.writeString(this.channelID);
        dest.writeString(this.sessionid);
        dest.writeString(this.channelUID);
        dest.writeString(this.channelToken);
        dest.writeString(this.channelUName);
        dest.writeString(this.extra);
        dest.writeInt(this.auth_stats);
        dest.writeInt(this.age);
        dest.writeString(this.channelPayToken);
        dest.writeString(this.pf);
        dest.writeString(this.pfkey);

        dest.writeString(this.tencentLoginType);
        dest.writeString(this.coolpadExpiresIn);
        dest.writeString(this.coolpadOpenId);
        dest.writeString(this.coolpadRefrestoken);
        dest.writeString(this.creator);
        dest.writeString(this.hf_verified_uid);
        dest.writeString(this.user_token);
        dest.writeLong(this.apply_time);
        dest.writeLong(this.close_time);
        dest.writeLong(this.server_time);
        dest.writeString(this.tips);
        dest.writeString(this.gameRoleJSONString);
    }

    /**
     * Must read in exactly the order writeToParcel writes: strings, then auth_stats and age, then
     * strings, then the three longs, then tips and gameRoleJSONString.
     */
    protected User(Parcel in) {
        this.userID = in.readString();
        this.channelID = in.readString();
        this.sessionid = in.readString();
        this.channelUID = in.readString();
        this.channelToken = in.readString();
        this.channelUName = in.readString();
        this.extra = in.readString();
        this.auth_stats = in.readInt();
        this.age = in.readInt();
        this.channelPayToken = in.readString();
        this.pf = in.readString();
        this.pfkey = in.readString();
        this.tencentLoginType = in.readString();
        this.coolpadExpiresIn = in.readString();
        this.coolpadOpenId = in.readString();
        this.coolpadRefrestoken = in.readString();
        this.creator = in.readString();
        this.hf_verified_uid = in.readString();
        this.user_token = in.readString();
        this.apply_time = in.readLong();
        this.close_time = in.readLong();
        this.server_time = in.readLong();
        this.tips = in.readString();
        this.gameRoleJSONString = in.readString();
    }

    /**
     * Builds new instances through the protected Parcel constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
