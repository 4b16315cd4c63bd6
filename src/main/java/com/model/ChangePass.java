package com.model;

/**
 * Reply of the change-password request: error "0" on success, and the message to show.
 */
public class ChangePass {

    /**
     * Both fields hold the reply's strings as they came; each is null until set.
     */
    String error;
    String msg;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
