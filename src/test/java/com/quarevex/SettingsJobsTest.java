package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStandIn;

/** Jobs 17-18: settings (the start view) and change password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsJobsTest {
    private BackendStandIn server;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        server = BackendStandIn.start(8765);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void mapChosenInSettingsIsWhatShowVehiclesAndTheNextStartOpen() throws Exception {
        signIn("demo", "demo123");
        drawer(R.id.settings);
        assertEquals(View.VISIBLE, home.findViewById(R.id.cb_listView).getVisibility());
        tap(R.id.map_lal, 200);
        assertEquals(View.GONE, home.findViewById(R.id.cb_listView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cb_mapView).getVisibility());
        tap(R.id.btnShowVehicles, 2000);
        assertTrue(shown() instanceof FragmentMapView);

        home = (HomeActivity) StartApp.launch();
        assertTrue(shown() instanceof FragmentMapView);
    }

    @Test
    public void forcedPasswordChangeAtStartThenTheNewPasswordSignsIn() throws Exception {
        signIn("fresh", "fresh123");
        assertTrue(shown() instanceof FragmentChangePassword);
        assertEquals("Logout,", visibleDrawerItems());

        change("fresh123", "fresh456", "fresh456", 2000);
        assertEquals("Password changed successfully", alert());
        ok();
        assertTrue(shown() instanceof FragmentListView);

        drawer(R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitIdle(2000);
        home = (HomeActivity) StartApp.signIn((MainActivity) StartApp.follow(home), "fresh", "fresh456");
        StartApp.waitIdle(1000);
        assertTrue(shown() instanceof FragmentListView);
    }

    @Test
    public void changePasswordRules() throws Exception {
        signIn("fresh", "fresh123");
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
        assertEquals("", ((EditText) home.findViewById(R.id.et_confirm_password)).getText().toString());
        ok();
        change("wrong", "fresh456", "fresh456", 2000);
        assertEquals("Existing password is incorrect", alert());
        assertTrue(shown() instanceof FragmentChangePassword);
    }

    // ---------------------------------------------------------------- helpers

    private void signIn(String user, String password) throws Exception {
        home = (HomeActivity) StartApp.signIn((MainActivity) StartApp.launch(), user, password);
        StartApp.waitIdle(1000);
    }

    private void change(String old, String next, String confirm, long wait) throws Exception {
        ((EditText) home.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) home.findViewById(R.id.et_new_password)).setText(next);
        ((EditText) home.findViewById(R.id.et_confirm_password)).setText(confirm);
        tap(R.id.btn_change_password, wait);
    }

    private String visibleDrawerItems() {
        StringBuilder sb = new StringBuilder();
        Menu m = ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu();
        for (int i = 0; i < m.size(); i++)
            if (m.getItem(i).isVisible())
                sb.append(m.getItem(i).getTitle()).append(',');
        return sb.toString();
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_app);
    }

    private void drawer(int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        StartApp.waitIdle(1500);
    }

    private void tap(int id, long wait) throws Exception {
        home.findViewById(id).performClick();
        StartApp.waitIdle(wait);
    }

    private static void ok() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitIdle(100);
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }
}
