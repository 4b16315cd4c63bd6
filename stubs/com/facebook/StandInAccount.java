// Part of the Facebook stand-in (the Facebook sign-in service cannot be had here): the one
// account it signs in, read from the app's string resources standin_account_id,
// standin_account_name and standin_account_email.
package com.facebook;

import android.content.Context;

public final class StandInAccount {
    public final String id;
    public final String name;
    public final String email;

    private StandInAccount(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static StandInAccount read(Context context) {
        return new StandInAccount(setting(context, "standin_account_id"),
                setting(context, "standin_account_name"),
                setting(context, "standin_account_email"));
    }

    private static String setting(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
