/*
 * Holds four strings set and read as they are, with no check or conversion. speed and trackertime
 * stay as the reply's text, not numbers or dates.
 */
package com.model;

/**
 * One alert of a vehicle as the older notification request returns it.
 */
public class NotificationModel {

    String msgtype;
    String trackertime;
    String location;
    String speed;

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getTrackertime() {
        return trackertime;
    }

    public void setTrackertime(String trackertime) {
        this.trackertime = trackertime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
