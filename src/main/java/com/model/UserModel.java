/*
 * Holds six strings filled through setters without checks. Only facebook_id has a getter; the
 * other five can be set but not read back through this class.
 */
package com.model;

/**
 * Profile of an account from a social sign-in; gender is "1" male, "2" female, "0" unknown.
 */
public class UserModel {

    String facebook_id;
    String email;
    String first_name;
    String last_name;
    String gender;
    String profile_image;

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }
}
