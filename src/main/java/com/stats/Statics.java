package com.stats;

import com.model.LoginModel;

/**
 * The signed-in account, shared by every screen while the app runs. Set at sign-in and when
 * HomeActivity restores the stored login; null before that.
 */
public class Statics {

    /**
     * Null before sign-in or restore, so readers must allow for that.
     */
    public static LoginModel model;
}
