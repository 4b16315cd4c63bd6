/*
 * Carries sixteen login-related values between Android components as a Parcelable. Values are
 * filled through setters, written by writeToParcel, and rebuilt by CREATOR through the Parcel
 * constructor, which must read them in exactly the same order and types. Most strings start empty,
 * while admin_user and auth_token start null.
 */
package com.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginModel implements Parcelable {

    String cid = "";
    String cusername = "";
    String cname = "";
    String cemail = "";
    String cmobno = "";
    String database_name = "";
    String server_ip = "";
    String vc_password = "";
    String gmt_time = "";
    String is_login = "";
    String is_TnC = "";
    /**
     * No initializer, so this stays null until set; Parcel.writeString accepts null and readString
     * returns it as null.
     */
    String admin_user;
    String token = "";
    /**
     * An int defaulting to 0, so the parcel carries it with writeInt/readInt rather than as a
     * string, like saveDataDays below.
     */
    int changePassFlag;
    int saveDataDays = 0;
    /**
     * Also null by default, like admin_user, and written last in the parcel.
     */
    String auth_token;
    public String getAdmin_user() {
        return admin_user;
    }

    public void setAdmin_user(String admin_user) {
        this.admin_user = admin_user;
    }

    public int getChangePassFlag() {
        return changePassFlag;
    }

    public void setChangePassFlag(int changePassFlag) {
        this.changePassFlag = changePassFlag;
    }

    public LoginModel() {
    }


    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCusername() {
        return cusername;
    }

    public void setCusername(String cusername) {
        this.cusername = cusername;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCemail() {
        return cemail;
    }

    public void setCemail(String cemail) {
        this.cemail = cemail;
    }

    public String getCmobno() {
        return cmobno;
    }

    public void setCmobno(String cmobno) {
        this.cmobno = cmobno;
    }

    public String getDatabase_name() {
        return database_name;
    }

    public void setDatabase_name(String database_name) {
        this.database_name = database_name;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public String getVc_password() {
        return vc_password;
    }

    public void setVc_password(String vc_password) {
        this.vc_password = vc_password;
    }

    public String getGmt_time() {
        return gmt_time;
    }

    public void setGmt_time(String gmt_time) {
        this.gmt_time = gmt_time;
    }

    public String getIs_login() {
        return is_login;
    }

    public void setIs_login(String is_login) {
        this.is_login = is_login;
    }

    public String getIs_TnC() {
        return is_TnC;
    }

    public void setIs_TnC(String is_TnC) {
        this.is_TnC = is_TnC;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSaveDataDays() {
        return saveDataDays;
    }

    public void setSaveDataDays(int saveDataDays) {
        this.saveDataDays = saveDataDays;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    /**
     * Android looks up this static field by name to unparcel the class; createFromParcel delegates
     * to the Parcel constructor and newArray builds typed arrays.
     */
    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }

        @Override
        public LoginModel createFromParcel(Parcel in) {
            return new LoginModel(in);
        }
    };

    /**
     * Reads the twelve strings from cid to token, then saveDataDays and changePassFlag as ints,
     * then admin_user and auth_token, mirroring writeToParcel step for step. A new field needs its
     * read and write at the same position, or every later value shifts; for example an extra
     * string written before saveDataDays would make readInt consume string data.
     */
    public LoginModel(Parcel in) {
        cid = in.readString();
        cusername = in.readString();
        cname = in.readString();
        cemail = in.readString();
        cmobno = in.readString();
        database_name = in.readString();
        server_ip = in.readString();
        vc_password = in.readString();
        gmt_time = in.readString();
        is_login = in.readString();
        is_TnC = in.readString();
        token = in.readString();
        // Keep saveDataDays before changePassFlag: both are plain ints, so a swap would silently
        // exchange their values without any error.
        saveDataDays = in.readInt();
        changePassFlag= in.readInt();
        admin_user= in.readString();
        auth_token= in.readString();

    }

    /**
     * The write order here defines the parcel layout that the Parcel constructor reads back; flags
     * is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(cusername);
        dest.writeString(cname);
        dest.writeString(cemail);
        dest.writeString(cmobno);
        dest.writeString(database_name);
        dest.writeString(server_ip);
        dest.writeString(vc_password);
        dest.writeString(gmt_time);
        dest.writeString(is_login);
        dest.writeString(is_TnC);
        dest.writeString(token);
        dest.writeInt(saveDataDays);
        dest.writeInt(changePassFlag);
        dest.writeString(admin_user);
        dest.writeString(auth_token);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
