/*
 * Plain holder for one vehicle's summary figures, all kept as strings, plus a session-expiry flag.
 * It does no parsing or validation, so values such as distance or averagespeed keep whatever text
 * a caller set, and it implements no interface, so it is not parcelled like the other models.
 */
package com.model;

public class Summarymodel {
    /**
     * Strings default to empty rather than null, so getters return empty text when nothing was
     * set, unless a setter passes null.
     */
    String vehicleno = "";
    String distance = "";
    String averagespeed = "";
    String ignition = "";
    String overspeed = "";
    String overspeedLimit = "";
    String overtime = "";
    String idletime = "";
    String vehicleid="";
    String isignition="";
    /**
     * Primitive boolean, so it is false until setSessionExpired(true) is called.
     */
    boolean isSessionExpired;

    public Summarymodel() {
    }

    public String getVehicleno() {
        return vehicleno;
    }

    public void setVehicleno(String vnumber) {
        this.vehicleno = vnumber;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAveragespeed() {
        return averagespeed;
    }

    public void setAveragespeed(String averagespeed) {
        this.averagespeed = averagespeed;
    }

    public String getIgnition() {
        return ignition;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public String getOverspeed() {
        return overspeed;
    }

    public void setOverspeed(String overspeed) {
        this.overspeed = overspeed;
    }

    public String getOverspeedLimit() {
        return overspeedLimit;
    }

    public void setOverspeedLimit(String overspeedLimit) {
        this.overspeedLimit = overspeedLimit;
    }

    public String getOvertime() {
        return overtime;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }

    public String getIdletime() {
        return idletime;
    }

    public void setIdletime(String idletime) {
        this.idletime = idletime;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
    }

    /**
     * This getter and setIsIgnition below are spelled differently, but both read and write the
     * isignition field.
     */
    public String getIsIgnistion() {
        return isignition;
    }

    public void setIsIgnition(String isIgnition) {
        this.isignition = isIgnition;
    }

    public boolean isSessionExpired() {
        return isSessionExpired;
    }

    public void setSessionExpired(boolean sessionExpired) {
        isSessionExpired = sessionExpired;
    }

}
