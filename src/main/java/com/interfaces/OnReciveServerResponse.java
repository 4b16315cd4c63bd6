/*
 * Callback that receives two strings at once, an action label and its result text.
 */
package com.interfaces;

public interface OnReciveServerResponse {

    public void setOnReciveResult(String action, String result);

}
