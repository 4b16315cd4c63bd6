/*
 * Holds two strings, an address and a vid, and carries them across Android Parcel boundaries. The
 * CREATOR rebuilds an instance through the Parcel constructor, which reads the fields in the same
 * order that writeToParcel writes them.
 */
package com.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressModel implements Parcelable {

    String address = "";
    String vid = "";

    public AddressModel() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }

        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }
    };

    /**
     * Reads address before vid; swapping only one side would put each value into the other field.
     */
    public AddressModel(Parcel in) {

        address = in.readString();
        vid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(vid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
