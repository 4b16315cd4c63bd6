package com.constants;

/**
 * Names shared between screens: preference keys, bundle keys, fragment tags and the server's
 * parameter names for social sign-in.
 */
public class Constants {

    /**
     * Default-preferences key of the flag set when the server asked for an app update; the logout
     * that follows reads it to open UpdateAppActivity instead of the sign-in screen.
     */
    public static final String UpdateApp = "update_app";

    /**
     * Bundle key of a page address handed to a WebView screen.
     */
    public static final String URL = "url";

    /**
     * Fragment tag of the vehicle summary screen.
     */
    public static final String FragmentVehichleSummary = "FragmentVehichleSummary";

    /**
     * Sign-in form field that carries the Facebook account id for a social sign-in.
     */
    public static final String Key_Server_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";

    /**
     * Sign-in form field that carries the Google account id for a social sign-in.
     */
    public static final String Key_Server_GOOGLE_ACCESS_TOKEN = "google_access_token";
}
