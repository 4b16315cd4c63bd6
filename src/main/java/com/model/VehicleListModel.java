/*
 * Holds one vehicle's live state as strings, such as position, speed, ignition and inputs,
 * together with a selection flag, a badge count and a session flag, and moves it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor walk the same twenty-three
 * values in the same order, and CREATOR calls that constructor when unparcelling. Address,
 * veh_color, is_ac and isSessionExpired are not part of that layout, so a copy rebuilt from a
 * parcel has them empty or false.
 */
package com.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleListModel implements Parcelable {

    /**
     * Every string field starts empty, so getters return empty text rather than null unless a
     * setter or the parcel supplies null.
     */
    String vehicleid = "";
    String charge_status = "";
    String devid = "";
    String digital_input1_name = "";
    String digital_input1_value = "";
    String digital_input2_name = "";
    String digital_input2_value = "";
    String direction = "";
    String expiry_date = "";
    String GMTTime = "";
    String is_ignition = "";
    String is_star = "";
    String lat = "";
    String lng = "";
    String local_datetime = "";
    String nearest_vehicle = "";
    String Speed = "";
    String vehicleno = "";
    String address = "";
    String veh_color = "";
    /**
     * Not parcelled; it is false in any instance built by CREATOR.
     */
    boolean isSessionExpired;
    /**
     * Parcelled as a boxed Boolean through writeValue and readValue; isIscheck and ischeck() both
     * return it.
     */
    boolean ischeck=false;
    /**
     * Plain int defaulting to 0, carried in the parcel with writeInt right after the ischeck
     * value.
     */
    int notificationBadge;
    String is_ac = "";
    String is_Stop_Tracking="";
    String is_battery="";
    String key = "";

    public int getNotificationBadge() {
        return notificationBadge;
    }

    public void setNotificationBadge(int notificationBadge) {
        this.notificationBadge = notificationBadge;
    }

    /**
     * Same result as isIscheck; there is no setter of this name, so setIscheck changes what both
     * return.
     */
    public boolean ischeck() {
       return ischeck;
    }

    public String getIs_battery() {
        return is_battery;
    }

    public void setIs_battery(String is_battery) {
        this.is_battery = is_battery;
    }


    public String getIs_ac() {
        return is_ac;
    }

    public void setIs_ac(String is_ac) {
        this.is_ac = is_ac;
    }

    public VehicleListModel() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVeh_color() {
        return veh_color;
    }

    public void setVeh_color(String veh_color) {
        this.veh_color = veh_color;
    }

    /**
     * This flag lives only in memory; writeToParcel skips it.
     */
    public boolean isSessionExpired() {
        return isSessionExpired;
    }

    public void setSessionExpired(boolean sessionExpired) {
        isSessionExpired = sessionExpired;
    }

    /**
     * Android finds this through its static name; createFromParcel hands the parcel to the Parcel
     * constructor, whose read order alone maps the written values back to fields.
     */
    public static final Creator<VehicleListModel> CREATOR = new Creator<VehicleListModel>() {

        @Override
        public VehicleListModel[] newArray(int size) {
            return new VehicleListModel[size];
        }

        @Override
        public VehicleListModel createFromParcel(Parcel in) {
            return new VehicleListModel(in);
        }
    };

    /**
     * Reads charge_status first even though vehicleid is declared first: vehicleid is the
     * eighteenth string, after vehicleno, matching writeToParcel. After the strings come ischeck,
     * the int badge count and three more strings. A new field needs the same position on both
     * sides; for example a string added before notificationBadge on the write side only would make
     * readInt consume part of that string and shift every later field.
     */
    public VehicleListModel(Parcel in) {

        charge_status = in.readString();
        devid = in.readString();
        digital_input1_name = in.readString();
        digital_input1_value = in.readString();
        digital_input2_name = in.readString();
        digital_input2_value = in.readString();
        direction = in.readString();
        expiry_date = in.readString();
        GMTTime = in.readString();
        is_ignition = in.readString();
        is_star = in.readString();
        lat = in.readString();
        lng = in.readString();
        local_datetime = in.readString();
        nearest_vehicle = in.readString();
        Speed = in.readString();
        vehicleno = in.readString();
        // Read after vehicleno because that is where writeToParcel places it.
        vehicleid = in.readString();
        // read back with readValue to match writeValue in writeToParcel
        ischeck=Boolean.TRUE.equals(in.readValue(Boolean.class.getClassLoader()));
        // Must stay a readInt at this point to match the writeInt that follows
        // writeValue(ischeck).
        notificationBadge = in.readInt();
        is_Stop_Tracking=in.readString();
        is_battery=in.readString();
        key=in.readString();
    }

    /**
     * Writes eighteen strings, then ischeck, notificationBadge, is_Stop_Tracking, is_battery and
     * key; flags is not used, and address, veh_color, is_ac and isSessionExpired are never
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(charge_status);
        dest.writeString(devid);
        dest.writeString(digital_input1_name);
        dest.writeString(digital_input1_value);
        dest.writeString(digital_input2_name);
        dest.writeString(digital_input2_value);
        dest.writeString(direction);
        dest.writeString(expiry_date);
        dest.writeString(GMTTime);
        dest.writeString(is_ignition);
        dest.writeString(is_star);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(local_datetime);
        dest.writeString(nearest_vehicle);
        dest.writeString(Speed);
        dest.writeString(vehicleno);
        dest.writeString(vehicleid);
        // writeValue boxes the boolean and writes a type tag before it, so the reader must take it
        // back with readValue rather than readInt or readByte.
        dest.writeValue(ischeck);
        dest.writeInt(notificationBadge);
        dest.writeString(is_Stop_Tracking);
        dest.writeString(is_battery);
        dest.writeString(key);
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public String getVehicleid() {
        return vehicleid;
    }
    public void setVehicleid(String vehicleid) {this.vehicleid = vehicleid; }

    public String getCharge_status() {
        return charge_status;
    }

    public void setCharge_status(String charge_status) {
        this.charge_status = charge_status;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getDigital_input1_name() {
        return digital_input1_name;
    }

    public void setDigital_input1_name(String digital_input1_name) {
        this.digital_input1_name = digital_input1_name;
    }

    public String getDigital_input1_value() {
        return digital_input1_value;
    }

    public void setDigital_input1_value(String digital_input1_value) {
        this.digital_input1_value = digital_input1_value;
    }

    public String getDigital_input2_name() {
        return digital_input2_name;
    }

    public void setDigital_input2_name(String digital_input2_name) {
        this.digital_input2_name = digital_input2_name;
    }

    public String getDigital_input2_value() {
        return digital_input2_value;
    }

    public void setDigital_input2_value(String digital_input2_value) {
        this.digital_input2_value = digital_input2_value;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public String getGMTTime() {
        return GMTTime;
    }

    public void setGMTTime(String GMTTime) {
        this.GMTTime = GMTTime;
    }

    public String getIs_ignition() {
        return is_ignition;
    }

    public void setIs_ignition(String is_ignition) {
        this.is_ignition = is_ignition;
    }

    public String getIs_star() {
        return is_star;
    }

    public void setIs_star(String is_star) {
        this.is_star = is_star;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLocal_datetime() {
        return local_datetime;
    }

    public void setLocal_datetime(String local_datetime) {
        this.local_datetime = local_datetime;
    }

    public String getNearest_vehicle() {
        return nearest_vehicle;
    }

    public void setNearest_vehicle(String nearest_vehicle) {
        this.nearest_vehicle = nearest_vehicle;
    }

    public String getSpeed() {
        return Speed;
    }

    public void setSpeed(String speed) {
        Speed = speed;
    }

    public String getVehicleno() {
        return vehicleno;
    }

    public void setVehicleno(String vehicleno) {
        this.vehicleno = vehicleno;
    }

    /**
     * The getter and setter names drop the is_ prefix, but they read and write is_Stop_Tracking,
     * which the parcel carries right after notificationBadge.
     */
    public String getStopTracking() {
        return is_Stop_Tracking;
    }

    public void setStopTracking(String is_Stop_Tracking) {
        this.is_Stop_Tracking = is_Stop_Tracking;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns 0 since no file descriptors are placed in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
