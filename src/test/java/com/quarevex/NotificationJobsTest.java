package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStandIn;

/**
 * Jobs 15-16: notifications (all, per vehicle from the detail screen, from a push) and the
 * notification settings with their rules page, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationJobsTest {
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
    public void allNotificationsFromTheDrawer() throws Exception {
        signIn("demo", "demo123");
        drawer(R.id.notification);
        assertTrue(shown() instanceof FragmentNotificationAll);
        assertEquals("Overspeed|Ignition On|", titles(R.id.rv_newNotificationList));
        assertEquals("Fence Out|Ignition Off|", titles(R.id.rv_notificationList));
        assertTrue(menu().findItem(R.id.notification_settings).isVisible());
    }

    @Test
    public void vehicleNotificationsFromTheDetailScreen() throws Exception {
        signIn("demo", "demo123");
        detail(0);
        tap(R.id.tv_notification, 2000);
        assertTrue(shown() instanceof FragmentNotificationAll);
        assertEquals("Overspeed|", titles(R.id.rv_newNotificationList));
        assertEquals("Fence Out|", titles(R.id.rv_notificationList));
        assertFalse(menu().findItem(R.id.notification_settings).isVisible());

        // a vehicle without notifications says so by name
        detail(3);
        tap(R.id.tv_notification, 2000);
        assertTrue(alert().startsWith(home.getString(R.string.no_notification_alert)));
        assertTrue(alert().endsWith("KA03 GH 3456"));
    }

    @Test
    public void pushIntentOpensTheNotifications() throws Exception {
        signIn("demo", "demo123");
        Intent push = new Intent(home, HomeActivity.class).putExtra("pushnotification", "yes");
        home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        StartApp.waitIdle(2000);
        assertTrue(shown() instanceof FragmentNotificationAll);
        assertEquals("Overspeed|Ignition On|", titles(R.id.rv_newNotificationList));
        assertEquals("Fence Out|Ignition Off|", titles(R.id.rv_notificationList));
    }

    @Test
    public void emptyAnswerShowsNoNotification() throws Exception {
        // newco has no notifications; it agrees to the terms on its way in
        android.app.Activity terms = StartApp.signIn((MainActivity) StartApp.launch(), "newco", "newco123");
        terms.findViewById(R.id.btnAgree).performClick();
        StartApp.waitIdle(2000);
        home = (HomeActivity) StartApp.follow(terms);
        StartApp.waitIdle(1000);
        drawer(R.id.notification);
        assertEquals(View.GONE, home.findViewById(R.id.tv_newNotification).getVisibility());
        assertEquals(home.getString(R.string.no_notification), ((TextView) home.findViewById(R.id.tv_previousNotification)).getText().toString());
    }

    @Test
    public void notificationSettingsLoadSaveReloadAndRules() throws Exception {
        signIn("demo", "demo123");
        drawer(R.id.notification);
        openSettings();
        // the stand-in's demo settings: 0 is on
        assertEquals("ON ON OFF", statuses());
        assertEquals("100111", switches());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_pushNotification).getVisibility());

        tap(R.id.switch_overSpeed, 100);
        tap(R.id.switch_fence_in, 100);
        tap(R.id.tv_sms, 100);
        tap(R.id.btn_save, 1500);

        drawer(R.id.notification);
        openSettings();
        assertEquals("000011", switches());
        assertEquals(View.GONE, home.findViewById(R.id.ll_pushNotification).getVisibility());

        TextView rules = home.findViewById(R.id.tv_rules);
        Spanned link = (Spanned) rules.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(rules);
        StartApp.waitIdle(1000);
        assertTrue(shown() instanceof FragmentNotificationRules);
        assertEquals("http://127.0.0.1:8765/mobile_api/noti_param.html",
                shadowOf((WebView) shown().getView().findViewById(R.id.webViewKML)).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- helpers

    private void signIn(String user, String password) throws Exception {
        home = (HomeActivity) StartApp.signIn((MainActivity) StartApp.launch(), user, password);
        StartApp.waitIdle(1000);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_app);
    }

    private Menu menu() {
        return ((Toolbar) home.findViewById(R.id.main_toolbar)).getMenu();
    }

    private void openSettings() throws Exception {
        menu().performIdentifierAction(R.id.notification_settings, 0);
        StartApp.waitIdle(1500);
        assertTrue(shown() instanceof FragmentNotificationSettings);
    }

    private void drawer(int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        StartApp.waitIdle(1500);
    }

    private void detail(int index) throws Exception {
        drawer(R.id.map_view);
        Fragment map = shown().getChildFragmentManager().findFragmentById(R.id.frame_map);
        ((ViewGroup) map.getView()).getChildAt(index).performClick();
        StartApp.waitIdle(2000);
        assertTrue(shown() instanceof FragmentDetailMap);
    }

    private void tap(int id, long wait) throws Exception {
        home.findViewById(id).performClick();
        StartApp.waitIdle(wait);
    }

    /** The titles in a shown notification list, each followed by "|"; "" when the list is hidden. */
    private String titles(int list) {
        ViewGroup rows = home.findViewById(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; rows.getVisibility() == View.VISIBLE && i < rows.getChildCount(); i++)
            sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_NotificationType)).getText()).append('|');
        return sb.toString();
    }

    private String statuses() {
        return ((TextView) home.findViewById(R.id.tv_battery_status)).getText() + " "
                + ((TextView) home.findViewById(R.id.tv_sos_status)).getText() + " "
                + ((TextView) home.findViewById(R.id.tv_transmission_status)).getText();
    }

    /** Overspeed, ignition on, ignition off, fence in, fence out and maintenance: 1 for a switch that is on. */
    private String switches() {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.switch_overSpeed, R.id.switch_ignition_on, R.id.switch_ignition_off,
                R.id.switch_fence_in, R.id.switch_fence_out, R.id.switch_vehicle_maintence})
            sb.append(((CompoundButton) home.findViewById(id)).isChecked() ? '1' : '0');
        return sb.toString();
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }
}
