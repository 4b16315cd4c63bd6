package com.alvalio.kstechnosoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.alvalio.kstechnosoft.StartApp.alert;
import static com.alvalio.kstechnosoft.StartApp.home;
import static com.alvalio.kstechnosoft.StartApp.next;
import static com.alvalio.kstechnosoft.StartApp.ok;
import static com.alvalio.kstechnosoft.StartApp.shown;
import static com.alvalio.kstechnosoft.StartApp.until;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.quarevex.FragmentListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1-5 and logout: start, sign in, social sign-in, forgot password, terms, logout. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInJobsTest {

    @Rule
    public final StartApp.Backend backend = new StartApp.Backend();

    // ------------------------------------------------------------ helpers

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // ------------------------------------------------------------ jobs

    /** Start and sign in: logged out -> sign-in screen -> home with the vehicles; next start goes home at once. */
    @Test
    public void signInThenStartAgainGoesHome() throws Exception {
        Activity a = StartApp.launch();
        assertTrue(a instanceof MainActivity);
        a = StartApp.signIn((MainActivity) a, "demo", "demo123");
        assertTrue(a instanceof HomeActivity);
        // The list loads in the background. until polls for up to 10 s until the four vehicles
        // arrive.
        until(() -> HomeActivity.list_main_model.size() == 4);
        assertTrue(shown(a) instanceof FragmentListView);

        // With the login now stored, this launch skips the sign-in screen.
        a = StartApp.launch();
        assertTrue(a instanceof HomeActivity);
        assertEquals("demo", ((HomeActivity) a).model.getCusername());
        until(() -> HomeActivity.list_main_model.size() == 4);
        // the session's token stays out of the log
        String token = ((HomeActivity) a).model.getAuth_token();
        // Every log message is checked, and each one is used as its own failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token));
    }

    /** Sign-in rules: empty username, then empty password, get their alerts; a wrong password the incurectdtls alert and cleared fields. */
    @Test
    public void emptyFieldsAndWrongPasswordAlert() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch();
        // The username is checked first, so it gets its alert even though a password was given.
        StartApp.signIn(main, "", "demo123");
        assertEquals(main.getString(R.string.nofill_uname), alert());
        // A password of a single space counts as empty.
        StartApp.signIn(main, "demo", " ");
        assertEquals(main.getString(R.string.nofill_pswrd), alert());
        Activity a = StartApp.signIn(main, "demo", "wrong");
        assertEquals(main.getString(R.string.incurectdtls), alert());
        assertEquals("", main.et_username.getText().toString());
        assertEquals("", main.et_password.getText().toString());
        assertFalse(prefs().getBoolean(main.getString(R.string.is_logged_in), false));
        // Getting the same activity back means nothing was started. Nothing was stored either, so
        // a new launch still shows sign-in.
        assertTrue(a == main && StartApp.launch() instanceof MainActivity);
    }

    /** Remember me refills the sign-in screen next time; signing in without it leaves the fields empty. */
    @Test
    public void rememberMeRefillsFields() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch();
        main.checkremember.setChecked(true);
        StartApp.signIn(main, "demo", "demo123");
        // Built directly rather than through the splash, so this reads only what remember me
        // stored.
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("demo", again.et_username.getText().toString());
        assertEquals("demo123", again.et_password.getText().toString());
        assertTrue(again.checkremember.isChecked());

        again.checkremember.setChecked(false);
        StartApp.signIn(again, "demo", "demo123");
        MainActivity last = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", last.et_username.getText().toString());
        assertFalse(last.checkremember.isChecked());
        // With remember me unchecked, the stored password key is removed, not just left blank.
        assertFalse(prefs().contains(last.getString(R.string.pswrd)));
    }

    /** The eye shows the typed password and masks it again. */
    @Test
    public void eyeTogglesPasswordMask() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch();
        EditText pw = main.et_password;
        pw.setText("secret");
        View eye = main.findViewById(R.id.img_showPassword);
        eye.performClick();
        // HideReturnsTransformationMethod shows the text plainly, while
        // PasswordTransformationMethod masks it.
        assertTrue(pw.getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod);
        eye.performClick();
        assertTrue(pw.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }

    /** T&C not accepted: sign-in and a later start show T&C; agree -> home, and the account stays accepted. */
    @Test
    public void termsAgreeGoesHomeAndStaysAccepted() throws Exception {
        Activity a = StartApp.signIn((MainActivity) StartApp.launch(), "newco", "newco123");
        assertTrue(a instanceof TermsAndCondition);
        // a later start, in a new process: what the last one left in statics is gone
        com.stats.Statics.model = null;
        MainActivity.mainActivity = null;
        Activity tnc = StartApp.launch();
        // Signing in alone does not mark the terms accepted, so the terms screen comes back.
        assertTrue(tnc instanceof TermsAndCondition);
        tnc.findViewById(R.id.btnAgree).performClick();
        assertTrue(next(tnc) instanceof HomeActivity);
        // Agreeing finishes the terms screen, so back cannot return to it.
        assertTrue(tnc.isFinishing());
        assertTrue(StartApp.launch() instanceof HomeActivity);
        // signed in anew, the server too has the terms accepted
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh sign-in that goes straight home shows the acceptance reached the server and was
        // not only kept on the device.
        assertTrue(StartApp.signIn(main, "newco", "newco123") instanceof HomeActivity);
    }

    /** Decline on T&C signs out: sign-in screen, stored login cleared. */
    @Test
    public void termsDeclineSignsOut() throws Exception {
        Activity a = StartApp.signIn((MainActivity) StartApp.launch(), "newco", "newco123");
        a.findViewById(R.id.btnDecline).performClick();
        assertTrue(StartApp.follow(a) instanceof MainActivity);
        // The default of true makes a missing key fail too. login_data must hold "", not be
        // removed, because the default is null.
        assertFalse(prefs().getBoolean(a.getString(R.string.is_logged_in), true));
        assertEquals("", prefs().getString("login_data", null));
        assertTrue(StartApp.launch() instanceof MainActivity);
    }

    /** Logout from the drawer asks first, then signs out: sign-in screen, stored login cleared. */
    @Test
    public void drawerLogoutSignsOut() throws Exception {
        HomeActivity home = home("demo", "demo123");
        StartApp.drawer(home, R.id.logout);
        assertEquals(home.getString(R.string.logout_message), alert());
        ok();
        assertSignedOut(next(home));
    }

    /** A session-expired reply: its alert, then logout to the sign-in screen with the stored login cleared. */
    @Test
    public void sessionExpiredSignsOut() throws Exception {
        home("demo", "demo123");
        // The stored token is now expired, so the next launch's first request meets the expiry.
        backend.server.expireSession("demo");
        HomeActivity home = (HomeActivity) StartApp.launch();
        until(() -> home.getString(R.string.session_expired).equals(alert()));
        ok();
        assertSignedOut(next(home));
    }

    /** The server asks for an update: the app signs out to UpdateAppActivity, whose button opens the store page. */
    @Test
    public void updateRequestOpensUpdateScreen() throws Exception {
        backend.server.setUpdateApp(true);
        // A one-element array lets the lambda replace the current activity. Each poll follows
        // whatever was started since the last one.
        Activity[] cur = {StartApp.signIn((MainActivity) StartApp.launch(), "demo", "demo123")};
        until(() -> (cur[0] = StartApp.follow(cur[0])) instanceof UpdateAppActivity);
        Activity a = cur[0];
        // The stored login is already emptied by the time the update screen shows.
        assertEquals("", prefs().getString("login_data", null));
        a.findViewById(R.id.btn_update_app).performClick();
        android.content.Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.alvalio.kstechnosoft", market.getDataString());
    }

    /**
     * Shared by the logout tests, with the same default-true and empty-string rules as the decline
     * test.
     */
    static void assertSignedOut(Activity a) {
        assertTrue(a instanceof MainActivity);
        assertFalse(prefs().getBoolean(a.getString(R.string.is_logged_in), true));
        assertEquals("", prefs().getString("login_data", null));
    }

    /** Social sign-in (is_fb_login "1"): not linked -> associate state; password sign-in links it; next time straight home. */
    @Test
    public void facebookSignInLinksThenGoesHome() throws Exception {
        backend.server.setSocialLogin(false);
        // With social login off on the server, the social row starts hidden.
        assertEquals(View.GONE, StartApp.launch().findViewById(R.id.ll_social).getVisibility());
        backend.server.setSocialLogin(true);
        MainActivity main = (MainActivity) StartApp.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_social).getVisibility());
        main.findViewById(R.id.ll_signInWithFacebook).performClick();
        // An unlinked social account shows the associate text and hides the social row. The next
        // password sign-in links the account.
        until(() -> main.tv_associate.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_social).getVisibility());
        assertTrue(StartApp.signIn(main, "demo", "demo123") instanceof HomeActivity);

        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account is now linked, so the same tap goes straight home with no password.
        again.findViewById(R.id.ll_signInWithFacebook).performClick();
        Activity a = next(again);
        assertTrue(a instanceof HomeActivity);
        assertEquals("demo", ((HomeActivity) a).model.getCusername());
    }

    /** Google sign-in through LoginGooglePlusActivity: the same linking, by the Google id. */
    @Test
    public void googleSignInLinksThenGoesHome() throws Exception {
        backend.server.setSocialLogin(true);
        MainActivity main = (MainActivity) StartApp.launch();
        google(main);
        until(() -> main.tv_associate.getVisibility() == View.VISIBLE);
        // This password sign-in links the Google id to the account named fresh.
        assertTrue(StartApp.signIn(main, "fresh", "fresh123") instanceof HomeActivity);

        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        google(again);
        Activity a = next(again);
        assertEquals("fresh", ((HomeActivity) a).model.getCusername());
    }

    /** Taps the Google button and hands LoginGooglePlusActivity's result back to the sign-in screen. */
    static void google(MainActivity main) throws Exception {
        main.findViewById(R.id.ll_signInWithGoogle).performClick();
        android.content.Intent started = shadowOf(main).getNextStartedActivity();
        Activity g = org.robolectric.Robolectric.buildActivity(LoginGooglePlusActivity.class, started).setup().get();
        // LoginGooglePlusActivity has finished with its result set by the end of setup.
        // receiveResult delivers that result to main as onActivityResult would.
        assertTrue(g.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
    }

    /** Forgot password: username + email -> OTP, the OTP -> cid, a new password; then the new password signs in. */
    @Test
    public void forgotPasswordThreeSteps() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch();
        main.findViewById(R.id.forgot_password).performClick();
        Activity fp = StartApp.follow(main);
        assertTrue(fp instanceof ForgotPasswordActivity);
        ((EditText) fp.findViewById(R.id.et_fp_username)).setText("demo");
        fp.findViewById(R.id.btn_fp_send_otp).performClick();
        // A username alone is refused, because an email or mobile is also required.
        assertEquals(fp.getString(R.string.fp_email_or_mobile_empty), alert());
        ((EditText) fp.findViewById(R.id.et_fp_email)).setText("demo@example.com");
        fp.findViewById(R.id.btn_fp_send_otp).performClick();
        until(() -> fp.findViewById(R.id.ll_step2).getVisibility() == View.VISIBLE);
        ((EditText) fp.findViewById(R.id.et_fp_otp)).setText(backend.server.lastOtp("demo"));
        fp.findViewById(R.id.btn_fp_verify_otp).performClick();
        until(() -> fp.findViewById(R.id.ll_step3).getVisibility() == View.VISIBLE);
        ((EditText) fp.findViewById(R.id.et_fp_new_password)).setText("demo456");
        fp.findViewById(R.id.btn_fp_set_password).performClick();
        until(() -> "Password reset successfully".equals(alert()));
        ok();
        // OK on the success alert closes the screen.
        assertTrue(fp.isFinishing());
        // The same sign-in screen, still under the finished one, now signs in with the new
        // password.
        assertTrue(StartApp.signIn(main, "demo", "demo456") instanceof HomeActivity);
    }
}
