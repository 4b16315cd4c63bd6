package com.model;

/**
 * One notification of the notification list: its title, message and the tracker's date and time.
 */
public class Notification {

    String title;
    String message;
    /**
     * The field keeps the spelling of the reply's "trakertime" key that Parser reads.
     */
    String trakertime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTrakertime() {
        return trakertime;
    }

    public void setTrakertime(String trakertime) {
        this.trakertime = trakertime;
    }
}
