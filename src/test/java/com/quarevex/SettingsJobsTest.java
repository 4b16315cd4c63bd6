/*
 * Checks the start-view choice on the settings screen and the change-password screen, signing in
 * through the real launch flow against the local backend. The map test shows a setting that
 * outlives the activity: the view chosen and applied is also the one a fresh launch opens. The
 * password tests use the fresh account, which opens straight on change password with only Logout
 * in the drawer. They then sign in again with the new password, so the server must have stored the
 * change.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.alvalio.kstechnosoft.StartApp.alert;
import static com.alvalio.kstechnosoft.StartApp.drawer;
import static com.alvalio.kstechnosoft.StartApp.ok;
import static com.alvalio.kstechnosoft.StartApp.shown;
import static com.alvalio.kstechnosoft.StartApp.tap;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.StartApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 17-18: settings (the start view) and change password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsJobsTest {
    /**
     * A JUnit rule that wraps each test with the backend.
     */
    @Rule
    public final StartApp.Backend backend = new StartApp.Backend();
    private HomeActivity home;

    @Test
    public void mapChosenInSettingsIsWhatShowVehiclesAndTheNextStartOpen() throws Exception {
        home = StartApp.home("demo", "demo123");
        drawer(home, R.id.settings);
        // List view is ticked by default; tapping the map label moves the tick to map view.
        assertEquals(View.VISIBLE, home.findViewById(R.id.cb_listView).getVisibility());
        tap(home, R.id.map_lal, 200);
        assertEquals(View.GONE, home.findViewById(R.id.cb_listView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cb_mapView).getVisibility());
        // Show Vehicles applies the choice and opens the map.
        tap(home, R.id.btnShowVehicles, 2000);
        assertTrue(shown(home) instanceof FragmentMapView);

        // A new launch opens the map straight away, so the choice was kept beyond this activity.
        home = (HomeActivity) StartApp.launch();
        assertTrue(shown(home) instanceof FragmentMapView);
    }

    @Test
    public void forcedPasswordChangeAtStartThenTheNewPasswordSignsIn() throws Exception {
        signInFresh();
        assertTrue(shown(home) instanceof FragmentChangePassword);
        // Visible drawer titles joined by commas: only Logout is offered until the password is
        // changed.
        assertEquals("Logout,", visibleDrawerItems());

        change("fresh123", "fresh456", "fresh456", 2000);
        assertEquals("Password changed successfully", alert());
        ok();
        assertTrue(shown(home) instanceof FragmentListView);

        drawer(home, R.id.logout);
        // Confirms the logout prompt with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitIdle(2000);
        // follow returns the activity started after logout; signing in there with the new password
        // and reaching the list shows the change was stored.
        home = StartApp.listed(StartApp.signIn((MainActivity) StartApp.follow(home), "fresh", "fresh456"));
        assertTrue(shown(home) instanceof FragmentListView);
    }

    @Test
    public void changePasswordRules() throws Exception {
        signInFresh();
        // The fields are checked in the order old, new, confirm, so the first empty one decides
        // the alert.
        change("", "", "", 300);
        assertEquals(home.getString(R.string.cp_old_password_empty), alert());
        ok();
        change("fresh123", "", "", 300);
        assertEquals(home.getString(R.string.cp_new_password_empty), alert());
        ok();
        change("fresh123", "fresh456", "", 300);
        assertEquals(home.getString(R.string.cp_confirm_password_empty), alert());
        ok();
        change("fresh123", "fresh456", "fresh457", 300);
        assertEquals(home.getString(R.string.cp_password_mismatch), alert());
        // A mismatch also clears the confirm field.
        assertEquals("", ((EditText) home.findViewById(R.id.et_confirm_password)).getText().toString());
        ok();
        // A wrong old password passes the local checks and is refused by the server, and the
        // screen stays open.
        change("wrong", "fresh456", "fresh456", 2000);
        assertEquals("Existing password is incorrect", alert());
        assertTrue(shown(home) instanceof FragmentChangePassword);
    }

    // ---------------------------------------------------------------- helpers

    /** fresh must change its password: its home screen opens on that, without the vehicles. */
    private void signInFresh() throws Exception {
        // signIn returns the next activity, which is the home screen here, opened on change
        // password.
        home = (HomeActivity) StartApp.signIn((MainActivity) StartApp.launch(), "fresh", "fresh123");
        StartApp.waitIdle(1000);
    }

    /**
     * Fills all three fields, taps change and waits the given time: local checks need little, a
     * server reply needs more.
     */
    private void change(String old, String next, String confirm, long wait) throws Exception {
        ((EditText) home.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) home.findViewById(R.id.et_new_password)).setText(next);
        ((EditText) home.findViewById(R.id.et_confirm_password)).setText(confirm);
        tap(home, R.id.btn_change_password, wait);
    }

    private String visibleDrawerItems() {
        // Titles of the visible menu items in order, each followed by a comma.
        StringBuilder sb = new StringBuilder();
        Menu m = ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu();
        for (int i = 0; i < m.size(); i++)
            if (m.getItem(i).isVisible())
                sb.append(m.getItem(i).getTitle()).append(',');
        return sb.toString();
    }
}
