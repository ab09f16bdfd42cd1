/*
 * Holds the protocol answer, built by fromJson and read through getters, and can pass between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same order,
 * six ints then the URL string, or every field after a mismatch is read wrong.
 */
package com.obratix.android.uo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The server's privacy and user protocol settings: switches, version and the page URL.
 */
public class ProtocolModel implements Parcelable {
    private int privacySwitch;
    private int privacyPopSwitch;
    private int userAgreementSwitch;
    private int userPopSwitch;
    private int protocolVersion;
    private int reminderPopSwitch;
    private String privacyUrl;

    public ProtocolModel() {
    }

    /**
     * Missing keys give 0 for the switches and version and "" for privacyUrl.
     */
    public static ProtocolModel fromJson(JSONObject json) {
        ProtocolModel model = new ProtocolModel();
        model.privacySwitch = json.optInt("privacy_switch");
        model.privacyPopSwitch = json.optInt("privacy_pop_switch");
        model.userAgreementSwitch = json.optInt("user_agreement_switch");
        model.userPopSwitch = json.optInt("user_pop_switch");
        model.protocolVersion = json.optInt("protocol_version");
        model.reminderPopSwitch = json.optInt("reminder_pop_switch");
        model.privacyUrl = json.optString("privacy_url");
        return model;
    }

    public int getPrivacySwitch() {
        return privacySwitch;
    }

    public int getPrivacyPopSwitch() {
        return privacyPopSwitch;
    }

    public int getUserAgreementSwitch() {
        return userAgreementSwitch;
    }

    public int getUserPopSwitch() {
        return userPopSwitch;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public int getReminderPopSwitch() {
        return reminderPopSwitch;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor field for field; a new field goes in
        // at the same position in both.
        dest.writeInt(privacySwitch);
        dest.writeInt(privacyPopSwitch);
        dest.writeInt(userAgreementSwitch);
        dest.writeInt(userPopSwitch);
        dest.writeInt(protocolVersion);
        dest.writeInt(reminderPopSwitch);
        dest.writeString(privacyUrl);
    }

    /**
     * Reads in write order; it is protected and reached through CREATOR.
     */
    protected ProtocolModel(Parcel in) {
        privacySwitch = in.readInt();
        privacyPopSwitch = in.readInt();
        userAgreementSwitch = in.readInt();
        userPopSwitch = in.readInt();
        protocolVersion = in.readInt();
        reminderPopSwitch = in.readInt();
        privacyUrl = in.readString();
    }

    /**
     * Android's Parcelable unmarshalling looks up this static CREATOR to rebuild the model.
     */
    public static final Creator<ProtocolModel> CREATOR = new Creator<ProtocolModel>() {
        @Override
        public ProtocolModel createFromParcel(Parcel in) {
            return new ProtocolModel(in);
        }

        @Override
        public ProtocolModel[] newArray(int size) {
            // Returns an array of nulls with the requested length.
            return new ProtocolModel[size];
        }
    };
}
