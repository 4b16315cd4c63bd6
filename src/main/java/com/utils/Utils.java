package com.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import mylib.CheckInternet;

public class Utils {

    /**
     * Puts fragment, with bundle as its arguments when not null, in place of whatever the
     * container shows, under tag, and adds the change to the back stack so back returns to the
     * previous screen.
     */
    public static void ShowFragment(Fragment fragment, int containerId, Bundle bundle,
                                    FragmentActivity activity, String tag) {
        // A null bundle leaves any arguments the fragment already has.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Replaces whatever the container shows. tag names both the fragment and its back stack
        // entry.
        ft.replace(containerId, fragment, tag);
        ft.addToBackStack(tag);
        // commit runs later, not at once. After the activity has saved its state it throws.
        ft.commit();
    }

    /**
     * Hides the soft keyboard shown for the window that holds view.
     */
    public static void HideKeyboardMain(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isInternetAvailable(Context context) {
        return new CheckInternet().hasConnection(context);
    }
}
