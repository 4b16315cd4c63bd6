/*
 * Groups two lists of Notification objects, an old list and a new list, behind plain getters and
 * setters.
 */
package com.model;

import java.util.ArrayList;

public class MainNotificationModel {
    /**
     * Both lists are null until set; the setters keep the caller's list reference, so later
     * changes to that list show here.
     */
    ArrayList<Notification> oldNotificationArrayList;
    ArrayList<Notification> newNotificationArrayList;

    public ArrayList<Notification> getOldNotificationArrayList() {
        return oldNotificationArrayList;
    }

    public void setOldNotificationArrayList(ArrayList<Notification> oldNotificationArrayList) {
        this.oldNotificationArrayList = oldNotificationArrayList;
    }

    public ArrayList<Notification> getNewNotificationArrayList() {
        return newNotificationArrayList;
    }

    public void setNewNotificationArrayList(ArrayList<Notification> newNotificationArrayList) {
        this.newNotificationArrayList = newNotificationArrayList;
    }
}
