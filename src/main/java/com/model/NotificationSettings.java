/*
 * Holds ten int values, covering battery, SOS, transmission, overspeed, ignition on and off, fence
 * in and out, maintenance and push notification, each with a getter and setter. Every field
 * defaults to 0 until a setter runs, and the code puts no limit on which ints are stored.
 */
package com.model;

public class NotificationSettings {

    private int batteryStatus;
    private int sosStatus;
    private int transmissionStatus;
    private int overSpeed;
    private int ignitionOn;
    private int ignitionOff;
    private int fenceIn;
    private int fenceOut;
    private int vehicleMaintence;
    /**
     * Unlike the other nine fields this one is package-private, so code in com.model can change it
     * without going through the setter.
     */
    int isPushNotification;

    /**
     * Despite the is prefix, this and the other is-named getters return the raw int, not a
     * boolean; callers decide which values count as enabled. The field and this method share one
     * name, which Java permits.
     */
    public int isPushNotification() {
        return isPushNotification;
    }

    public void setPushNotification(int pushNotification) {
        isPushNotification = pushNotification;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getSosStatus() {
        return sosStatus;
    }

    public void setSosStatus(int sosStatus) {
        this.sosStatus = sosStatus;
    }

    public int getTransmissionStatus() {
        return transmissionStatus;
    }

    public void setTransmissionStatus(int transmissionStatus) {
        this.transmissionStatus = transmissionStatus;
    }

    public int isOverSpeed() {
        return overSpeed;
    }

    public void setOverSpeed(int overSpeed) {
        this.overSpeed = overSpeed;
    }

    public int isIgnitionOn() {
        return ignitionOn;
    }

    public void setIgnitionOn(int ignitionOn) {
        this.ignitionOn = ignitionOn;
    }

    public int isIgnitionOff() {
        return ignitionOff;
    }

    public void setIgnitionOff(int ignitionOff) {
        this.ignitionOff = ignitionOff;
    }

    public int isFenceIn() {
        return fenceIn;
    }

    public void setFenceIn(int fenceIn) {
        this.fenceIn = fenceIn;
    }

    public int isFenceOut() {
        return fenceOut;
    }

    public void setFenceOut(int fenceOut) {
        this.fenceOut = fenceOut;
    }

    public int isVehicleMaintence() {
        return vehicleMaintence;
    }

    public void setVehicleMaintence(int vehicleMaintence) {
        this.vehicleMaintence = vehicleMaintence;
    }
}
