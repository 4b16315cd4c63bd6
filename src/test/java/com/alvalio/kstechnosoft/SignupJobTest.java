package com.alvalio.kstechnosoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static com.alvalio.kstechnosoft.StartApp.alert;
import static com.alvalio.kstechnosoft.StartApp.until;

import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/** Job 22: the sign-up link opens the older sign-in screen (Signup), which signs in to the home screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignupJobTest {

    @Rule
    public final StartApp.Backend backend = new StartApp.Backend();

    /**
     * Fills Signup's two fields and taps its button without waiting; callers wait through alert,
     * until or next.
     */
    static void signIn(Signup s, String user, String password) {
        ((EditText) s.findViewById(R.id.username)).setText(user);
        ((EditText) s.findViewById(R.id.password)).setText(password);
        s.findViewById(R.id.signup).performClick();
    }

    /** Link -> Signup; empty field and wrong password alerts; right one -> home with the vehicles; a restart from there. */
    @Test
    public void signUpLinkSignsInAndRestartsAVehicle() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch();
        main.findViewById(R.id.signup_lin).performClick();
        Signup s = (Signup) StartApp.follow(main);

        signIn(s, "demo", "");
        // An empty password is refused on the spot, so its alert is read at once; the wrong
        // password needs the server's answer and is polled.
        assertEquals(s.getString(R.string.nofill_pswrd), alert());
        signIn(s, "demo", "wrong");
        until(() -> s.getString(R.string.incurectdtls).equals(alert()));
        assertEquals("", s.username.getText().toString());
        // A refused sign-in stores no logged-in flag; false is the default when the key is absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(s).getBoolean(s.getString(R.string.is_logged_in), false));

        signIn(s, "demo", "demo123");
        HomeActivity home = (HomeActivity) StartApp.next(s);
        until(() -> HomeActivity.list_main_model.size() == 4);
        // No log line may contain the session's auth token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg.contains(home.model.getAuth_token()));

        StartApp.drawer(home, R.id.restart_device);
        home.findViewById(R.id.btn_restart).performClick();
        until(() -> ("KA01 AB 1234 " + home.getString(R.string.restart_successfully)).equals(alert()));
    }
}
