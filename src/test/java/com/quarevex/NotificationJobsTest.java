/*
 * Drives the notification screens through the signed-in UI and checks what they show against the
 * local backend that the Backend rule serves for each test. Each test signs in, mostly as demo
 * through StartApp.home, and reaches the screen from the drawer, the detail screen, a push intent
 * or the options menu. Small helpers then flatten list titles, status labels and switch states
 * into short strings, so one assertEquals can check each screen. The settings test saves changes
 * and reopens the screen to see them loaded again, so its steps must run in that order. The main
 * looper is paused, so the tests move it on with StartApp.waitIdle and the wait in milliseconds
 * passed to tap.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.alvalio.kstechnosoft.StartApp.alert;
import static com.alvalio.kstechnosoft.StartApp.detail;
import static com.alvalio.kstechnosoft.StartApp.drawer;
import static com.alvalio.kstechnosoft.StartApp.options;
import static com.alvalio.kstechnosoft.StartApp.shown;
import static com.alvalio.kstechnosoft.StartApp.tap;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.StartApp;
import com.utils.CustomProgress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 15-16: notifications (all, per vehicle from the detail screen, from a push) and the
 * notification settings with their rules page, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationJobsTest {
    /**
     * A JUnit rule, so it wraps every test; the failure test stops its server field directly to
     * make a load fail.
     */
    @Rule
    public final StartApp.Backend backend = new StartApp.Backend();
    /**
     * Each test sets this to the activity it drives, and the helpers read their views from it, so
     * it must be set before any helper runs.
     */
    private HomeActivity home;

    @Test
    public void allNotificationsFromTheDrawer() throws Exception {
        home = StartApp.home("demo", "demo123");
        drawer(home, R.id.notification);
        assertTrue(shown(home) instanceof FragmentNotificationAll);
        // The first list holds the new notifications and the second the earlier ones; for demo
        // across all vehicles there are two of each.
        assertEquals("Overspeed|Ignition On|", titles(R.id.rv_newNotificationList));
        assertEquals("Fence Out|Ignition Off|", titles(R.id.rv_notificationList));
        // The settings item is offered on the all-vehicles view; the per-vehicle test checks that
        // it is hidden there.
        assertTrue(options(home).findItem(R.id.notification_settings).isVisible());
    }

    @Test
    public void vehicleNotificationsFromTheDetailScreen() throws Exception {
        home = StartApp.home("demo", "demo123");
        // Opens the detail of the vehicle at index 0 of the list.
        detail(home, 0);
        tap(home, R.id.tv_notification, 2000);
        assertTrue(shown(home) instanceof FragmentNotificationAll);
        // Only this vehicle's entries remain: one new and one earlier, each also found in the
        // all-vehicles lists.
        assertEquals("Overspeed|", titles(R.id.rv_newNotificationList));
        assertEquals("Fence Out|", titles(R.id.rv_notificationList));
        assertFalse(options(home).findItem(R.id.notification_settings).isVisible());

        // a vehicle without notifications says so by name
        detail(home, 3);
        // Index 3 has no notifications, so the app shows an alert instead of the list, starting
        // with the no_notification_alert text and ending with the vehicle number.
        tap(home, R.id.tv_notification, 2000);
        assertTrue(alert().startsWith(home.getString(R.string.no_notification_alert)));
        assertTrue(alert().endsWith("KA03 GH 3456"));
    }

    @Test
    public void pushIntentOpensTheNotifications() throws Exception {
        // A signed-in session has to exist first; the activity that pushed() returns is the one
        // checked from here on.
        StartApp.home("demo", "demo123");
        home = StartApp.pushed();
        assertTrue(shown(home) instanceof FragmentNotificationAll);
        assertEquals("Overspeed|Ignition On|", titles(R.id.rv_newNotificationList));
        assertEquals("Fence Out|Ignition Off|", titles(R.id.rv_notificationList));
    }

    @Test
    public void emptyAnswerShowsNoNotification() throws Exception {
        // newco has no notifications; it agrees to the terms on its way in
        home = StartApp.agree(StartApp.signIn((MainActivity) StartApp.launch(), "newco", "newco123"));
        // With an empty answer the new-notification header is hidden, and the earlier header shows
        // the no_notification text in place of a list.
        drawer(home, R.id.notification);
        assertEquals(View.GONE, home.findViewById(R.id.tv_newNotification).getVisibility());
        assertEquals(home.getString(R.string.no_notification), ((TextView) home.findViewById(R.id.tv_previousNotification)).getText().toString());
    }

    @Test
    public void notificationSettingsLoadSaveReloadAndRules() throws Exception {
        home = StartApp.home("demo", "demo123");
        drawer(home, R.id.notification);
        openSettings();
        // the stand-in's demo settings: 0 is on
        assertEquals("ON ON OFF", statuses());
        // The digits follow the order in switches(), so 100111 means overspeed, fence in, fence
        // out and maintenance start on.
        assertEquals("100111", switches());
        // Visible with the settings as loaded; after SMS is chosen and saved it is gone, so it
        // follows that choice.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_pushNotification).getVisibility());

        // Turning overspeed and fence in off changes 100111 into 000011; save then waits 1500 ms
        // for the server's reply.
        tap(home, R.id.switch_overSpeed, 100);
        tap(home, R.id.switch_fence_in, 100);
        tap(home, R.id.tv_sms, 100);
        tap(home, R.id.btn_save, 1500);

        // Leaving and reopening builds the screen again, so the checks below see the saved values
        // as loaded once more.
        drawer(home, R.id.notification);
        openSettings();
        assertEquals("000011", switches());
        assertEquals(View.GONE, home.findViewById(R.id.ll_pushNotification).getVisibility());

        TextView rules = home.findViewById(R.id.tv_rules);
        Spanned link = (Spanned) rules.getText();
        // Calls the first clickable span's onClick directly, as a tap on the linked text would.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(rules);
        StartApp.waitIdle(1000);
        assertTrue(shown(home) instanceof FragmentNotificationRules);
        WebView page = shown(home).getView().findViewById(R.id.webViewKML);
        // The rules page comes from the backend's mobile_api base on port 8765.
        assertEquals("http://127.0.0.1:8765/mobile_api/noti_param.html", shadowOf(page).getLastLoadedUrl());
        // a link on the page opens in the same view
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Returning true means the client handled the link itself by loading it into the same
        // WebView, which the next assertion confirms.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:8765/mobile_api/noti_help.html"));
        assertEquals("http://127.0.0.1:8765/mobile_api/noti_help.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void notificationSettingsThatDidNotLoadLeaveSaveWithoutAProgressDialog() throws Exception {
        home = StartApp.home("demo", "demo123");
        drawer(home, R.id.notification);
        // Stopping the server before settings open makes their load fail, so save is tapped with
        // no settings loaded.
        backend.server.stop();
        openSettings();
        tap(home, R.id.btn_save, 1500);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Passes when there is no dialog at all (null is not an instance of anything), when the
        // latest dialog is of another kind, or when it is a progress dialog that is no longer
        // showing.
        assertFalse(progress instanceof CustomProgress && progress.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    private void openSettings() throws Exception {
        // Runs the menu item directly, as choosing it from the overflow would, then waits for the
        // settings fragment to load.
        options(home).performIdentifierAction(R.id.notification_settings, 0);
        StartApp.waitIdle(1500);
        assertTrue(shown(home) instanceof FragmentNotificationSettings);
    }

    /** The titles in a shown notification list, each followed by "|"; "" when the list is hidden. */
    private String titles(int list) {
        ViewGroup rows = home.findViewById(list);
        StringBuilder sb = new StringBuilder();
        // Visibility is tested on every pass, so a hidden list gives "" even if it still has child
        // rows; only the child views present are read.
        for (int i = 0; rows.getVisibility() == View.VISIBLE && i < rows.getChildCount(); i++)
            sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_NotificationType)).getText()).append('|');
        return sb.toString();
    }

    private String statuses() {
        // Battery, SOS and transmission labels joined by single spaces, for example ON ON OFF.
        return ((TextView) home.findViewById(R.id.tv_battery_status)).getText() + " "
                + ((TextView) home.findViewById(R.id.tv_sos_status)).getText() + " "
                + ((TextView) home.findViewById(R.id.tv_transmission_status)).getText();
    }

    /** Overspeed, ignition on, ignition off, fence in, fence out and maintenance: 1 for a switch that is on. */
    private String switches() {
        StringBuilder sb = new StringBuilder();
        // One digit per switch in this fixed order, so the tests can compare all six states in one
        // string.
        for (int id : new int[]{R.id.switch_overSpeed, R.id.switch_ignition_on, R.id.switch_ignition_off,
                R.id.switch_fence_in, R.id.switch_fence_out, R.id.switch_vehicle_maintence})
            sb.append(((CompoundButton) home.findViewById(id)).isChecked() ? '1' : '0');
        return sb.toString();
    }
}
