/*
 * Gson-mapped record of a place name, a double distance and a selection flag, with the JSON keys
 * given by SerializedName and plain accessors.
 */
package com.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DistanceModel {

    @SerializedName("place_name")
    @Expose
    private String placeName;

    @SerializedName("dist")
    @Expose
    private double dist;

    /**
     * Boxed Boolean that starts as false; it can still hold null if setSelected(null) is called,
     * so callers that unbox it should allow for that.
     */
    @SerializedName("is_selected")
    @Expose
    private Boolean isSelected=false;

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public double getDist() {
        return dist;
    }

    public void setDist(double dist) {
        this.dist = dist;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

}
