/*
 * Parcelable result holder made of a ProtocolModel, an int code and a message. writeToParcel
 * writes them as model, code, message, and both the Parcel constructor and readFromParcel read
 * them back in that same order, so all three must change together.
 */
package com.obratix.android.uo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocolResponse implements Parcelable {
    private ProtocolModel protocolModel;
    private int code;
    private String message;

    public ProtocolModel getProtocolModel() {
        return protocolModel;
    }

    public void setProtocolModel(ProtocolModel protocolModel) {
        this.protocolModel = protocolModel;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 0 means no special objects such as file descriptors are in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.protocolModel, flags);
        dest.writeInt(this.code);
        dest.writeString(this.message);
    }

    public ProtocolResponse() {
    }

    /**
     * Refills an existing instance in place, whereas CREATOR always builds a new one through the
     * protected constructor.
     */
    public void readFromParcel(Parcel source) {
        // ProtocolModel's class loader is passed so that the nested parcelable can be rebuilt.
        this.protocolModel = source.readParcelable(ProtocolModel.class.getClassLoader());
        this.code = source.readInt();
        this.message = source.readString();
    }

    protected ProtocolResponse(Parcel in) {
        this.protocolModel = in.readParcelable(ProtocolModel.class.getClassLoader());
        this.code = in.readInt();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<ProtocolResponse> CREATOR = new Parcelable.Creator<ProtocolResponse>() {
        @Override
        public ProtocolResponse createFromParcel(Parcel source) {
            return new ProtocolResponse(source);
        }

        @Override
        public ProtocolResponse[] newArray(int size) {
            return new ProtocolResponse[size];
        }
    };
}
