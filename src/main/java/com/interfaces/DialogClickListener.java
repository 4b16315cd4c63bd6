/*
 * Single-method callback that hands its implementer the boolean outcome of a click.
 */
package com.interfaces;

public interface DialogClickListener {

    public void ButtonClick(boolean isok);
}
