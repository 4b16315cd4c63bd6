/*
 * Callback interface reporting a boolean outcome together with an integer alert type.
 */
package com.interfaces;

public interface AlertListener {

    public void AlertClick(boolean isok, int alertType);
}
