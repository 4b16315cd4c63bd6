package com.alvalio.kstechnosoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import backend.BackendStandIn;

/** Job 22: the sign-up link opens the older sign-in screen (Signup), which signs in to the home screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignupJobTest {

    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        server = SignInJobsTest.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        assertEquals(s.getString(R.string.nofill_pswrd), SignInJobsTest.alertText());
        signIn(s, "demo", "wrong");
        SignInJobsTest.until(() -> s.getString(R.string.incurectdtls).equals(SignInJobsTest.alertText()));
        assertEquals("", s.username.getText().toString());

        signIn(s, "demo", "demo123");
        HomeActivity home = (HomeActivity) SignInJobsTest.next(s);
        SignInJobsTest.until(() -> HomeActivity.list_main_model.size() == 4);

        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.restart_device, 0);
        StartApp.waitIdle(300);
        home.findViewById(R.id.btn_restart).performClick();
        SignInJobsTest.until(() -> ("KA01 AB 1234 " + home.getString(R.string.restart_successfully)).equals(SignInJobsTest.alertText()));
    }
}
