/*
 * Runs the vehicle summary, tracking history and replay screens as demo, who is signed in before
 * every test, against the local backend the rule serves. Tests pick dates and times through the
 * real picker dialogs, counted from today, then tap GO and check either the alert that blocks it
 * or the screen that opens. Expected figures come from the backend itself through StartApp.post
 * with the parameters the screen sends. Expected WebView URLs are rebuilt from MAIN, the vehicle
 * ids, the chosen range and the session token in Statics.model. The date helpers format today plus
 * an offset, so no test depends on a fixed date.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.alvalio.kstechnosoft.StartApp.alert;
import static com.alvalio.kstechnosoft.StartApp.detail;
import static com.alvalio.kstechnosoft.StartApp.drawer;
import static com.alvalio.kstechnosoft.StartApp.ok;
import static com.alvalio.kstechnosoft.StartApp.shown;
import static com.alvalio.kstechnosoft.StartApp.tap;
import static com.alvalio.kstechnosoft.StartApp.text;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.StartApp;
import com.stats.Statics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.BackendStandIn;

/**
 * Jobs 12-14: vehicle summary, tracking history and replay tracking, as a signed-in user of the demo
 * account runs them against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReportJobsTest {
    /**
     * Base URL of the backend's mobile API; each loaded URL is compared against it plus the page
     * and the query.
     */
    private static final String MAIN = "http://127.0.0.1:8765/mobile_api/";
    @Rule
    public final StartApp.Backend backend = new StartApp.Backend();
    private HomeActivity home;

    /**
     * Every test starts on the home screen, signed in as demo.
     */
    @Before
    public void start() throws Exception {
        home = StartApp.home("demo", "demo123");
    }

    @Test
    public void summaryShowsTheStandInFiguresForTheChosenRange() throws Exception {
        detail(home, 0);
        tap(home, R.id.tv_summary, 3000);
        // opening it loads the summary of the shown dates at once
        assertNull(alert());
        // Only the unit is checked here, since the default range moves with today.
        assertTrue(text(home, R.id.distance).endsWith(" km"));
        // The label carries the limit in the app's own format, with a space before the closing
        // parenthesis.
        assertEquals("Overspeed (60 km/h )", text(home, R.id.overspeedlimit));

        // Three to two days back: a two-day range inside every limit that summaryDateRules checks.
        pickDate(R.id.from_date, -3);
        pickDate(R.id.to_date, -2);
        tap(home, R.id.tv_go, 3000);
        // Asks the backend directly for the same device and range; the first object of its array
        // holds the figures the screen should show, with units added.
        JSONObject expected = new JSONArray(StartApp.post("vehicle_summary.php", "devid", "860000000000501",
                "fromdate", day(-3), "todate", day(-2))).getJSONObject(0);
        assertEquals(expected.getString("distance") + " km", text(home, R.id.distance));
        assertEquals(expected.getString("averagespeed") + " km/h", text(home, R.id.averagespeed));
        assertEquals(expected.getString("ignitionon") + " Hrs", text(home, R.id.ignition));
        // The combined label joins the two dates with two spaces on each side of To.
        assertEquals(day(-3) + "  To  " + day(-2), text(home, R.id.tv_combine_date));
    }

    @Test
    public void summaryDateRules() throws Exception {
        detail(home, 0);
        tap(home, R.id.tv_summary, 3000);
        // Tomorrow is refused as soon as it is picked: an alert shows and the label keeps today.
        pickDate(R.id.to_date, 1);
        assertEquals("TO DATE should not be greater than current date", alert());
        assertEquals(day(0), text(home, R.id.to_date));

        // Today to yesterday is a reversed range, refused with date_alert when GO is tapped.
        pickDate(R.id.from_date, 0);
        pickDate(R.id.to_date, -1);
        assertGoAlert(home.getString(R.string.date_alert));

        // Thirty days back lies outside the kept window, though the range itself is only three
        // days.
        pickDate(R.id.from_date, -30);
        pickDate(R.id.to_date, -28);
        assertGoAlert("You can see the data of the last 30 days only.");

        // Eight days back to yesterday is eight days counting both ends, one more than the seven
        // allowed.
        pickDate(R.id.from_date, -8);
        pickDate(R.id.to_date, -1);
        assertGoAlert(home.getString(R.string.vehicle_summary_7_days_alert));

        // the oldest day kept and a range of seven days are allowed
        pickDate(R.id.from_date, -29);
        // Days -29 to -23 make seven days counting both ends, and -29 is the oldest day that
        // passes, since -30 failed above.
        pickDate(R.id.to_date, -23);
        tap(home, R.id.tv_go, 3000);
        assertNull(alert());
        assertEquals(day(-29) + "  To  " + day(-23), text(home, R.id.tv_combine_date));
    }

    @Test
    public void trackingHistoryWebViewGetsTheHistoryUrlOfTheRange() throws Exception {
        // Index 1 is the second vehicle of the list, whose number appears in the heading.
        detail(home, 1);
        tap(home, R.id.tv_trackinHistory, 1000);
        assertEquals("Tracking History of KA01 CD 5678", text(home, R.id.vehicle_summary));
        pickDate(R.id.from_date, -8);
        pickDate(R.id.to_date, -1);
        // The same eight-day span as in the summary rules, refused here with the tracking-history
        // message.
        assertGoAlert(home.getString(R.string.tracking_history_7_days_alert));

        pickDate(R.id.from_date, -2);
        pickDate(R.id.to_date, -1);
        tap(home, R.id.tv_go, 1500);
        assertTrue(shown(home) instanceof FragmentTrackingHistory);
        // In this URL todate comes before fromdate, unlike the replay URL; the dates use
        // dd/MM/yyyy, as day() formats them.
        assertEquals(MAIN + "tracking_history.php?cid=1001&devid=860000000000502&todate=" + day(-1) + "&fromdate=" + day(-2)
                + "&auth_token=" + Statics.model.getAuth_token(), loadedUrl());
        // This heading uses a lower-case h, unlike the one on the form.
        assertEquals("Tracking history of KA01 CD 5678", text(home, R.id.tv_history));
    }

    @Test
    public void replayWebViewGetsTheReplayUrlOfTheVehicleAndRange() throws Exception {
        drawer(home, R.id.replay_tracking);
        // The replay form starts on the first vehicle of the list.
        assertEquals("KA01 AB 1234", text(home, R.id.tv_vehicleNumber));
        tap(home, R.id.tv_vehicleNumber, 300);
        RecyclerView vehicles = shown(home).getView().findViewById(R.id.rv_vehicle);
        // Tapping the number opens the vehicle picker; ticking the third row's checkbox selects
        // that vehicle, whose number then shows in the label.
        vehicles.getChildAt(2).findViewById(R.id.checklist).performClick();
        StartApp.waitIdle(300);
        assertEquals("KA02 EF 9012", text(home, R.id.tv_vehicleNumber));
        // From yesterday at 09:30 to today at 08:15, a range of under a day.
        pickDateTime(R.id.from_date, -1, 9, 30);
        pickDateTime(R.id.to_date, 0, 8, 15);
        tap(home, R.id.tv_go, 1500);
        assertTrue(shown(home) instanceof FragmentTrackingReplyWebView);
        // Replay dates use yyyy-MM-dd with a 12-hour time, seconds and AM/PM, fromdate first; the
        // spaces stay in the URL just as the screen loads it.
        assertEquals(MAIN + "mob_replaytracking.php?cid=1001&devid=860000000000503&fromdate=" + iso(-1) + " 09:30:00 AM&todate="
                + iso(0) + " 08:15:00 AM&auth_token=" + Statics.model.getAuth_token(), loadedUrl());
    }

    @Test
    public void replayRangeRules() throws Exception {
        drawer(home, R.id.replay_tracking);
        pickDateTime(R.id.from_date, -1, 10, 0);
        pickDateTime(R.id.to_date, -1, 10, 0);
        // Equal from and to times are refused with this message.
        assertGoAlert(home.getString(R.string.from_time_must_be_greater_than_to_time));

        // A to time one minute before the from time on the same day gets the other message.
        pickDateTime(R.id.to_date, -1, 9, 59);
        assertGoAlert(home.getString(R.string.to_date_cant_be_less_than_to_from_date));

        // Six days back at 10:00 to one day back at 10:01 is five days and one minute, over the
        // limit.
        pickDateTime(R.id.from_date, -6, 10, 0);
        pickDateTime(R.id.to_date, -1, 10, 1);
        assertGoAlert(home.getString(R.string.you_can_select_maximum_5_days_in_range));

        // exactly five days is allowed
        pickDateTime(R.id.to_date, -1, 10, 0);
        // With to at 10:00 the span is exactly five days, which passes and opens the replay view.
        tap(home, R.id.tv_go, 1000);
        assertTrue(shown(home) instanceof FragmentTrackingReplyWebView);
    }

    @Test
    public void replayGoWithoutALoadedVehicleListSaysNoVehicleWasFound() throws Exception {
        // no vehicle list kept from home, and the server cannot be reached to load one
        HomeActivity.list_main_model.clear();
        // The shared static list is emptied and the server stopped, so the replay screen has no
        // vehicle from either source.
        backend.server.stop();
        try {
            drawer(home, R.id.replay_tracking);
            assertGoAlert(home.getString(R.string.no_vehicle_found));
        } finally {
            // Starts the server again on the same port inside finally, so one is running even if
            // the assertion fails.
            backend.server = BackendStandIn.start(8765);
        }
    }

    // ---------------------------------------------------------------- helpers

    private String loadedUrl() {
        // The URL last handed to the shown fragment's WebView, as the shadow records it.
        return shadowOf((WebView) shown(home).getView().findViewById(R.id.webViewKML)).getLastLoadedUrl();
    }

    /** Taps GO, expects the alert and closes it. */
    private void assertGoAlert(String message) throws Exception {
        // The fragment is kept from before the tap, so the identity check afterwards proves GO did
        // not move to another screen; ok() then closes the alert.
        Fragment before = shown(home);
        tap(home, R.id.tv_go, 500);
        assertEquals(message, alert());
        assertTrue(shown(home) == before);
        ok();
    }

    /** Taps a date label of the summary and sets today plus {@code days} in the picker it opens. */
    private void pickDate(int label, int days) throws Exception {
        tap(home, label, 200);
        // The summary's picker is a framework DialogFragment, found by its tag in the activity's
        // framework fragment manager rather than the support one.
        DialogFragment picker = (DialogFragment) home.getFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        Calendar c = calendar(days);
        // Calendar months count from zero, as DatePickerDialog months do, so MONTH is passed on
        // unchanged.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the screen's listener; the wait lets any alert it
        // raises appear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitIdle(200);
    }

    /** Taps a date-time label of the replay screen, sets the date in its date picker, then the time in the time picker. */
    private void pickDateTime(int label, int days, int hour, int minute) throws Exception {
        tap(home, label, 200);
        // The replay screen shows plain dialogs, not a tagged fragment, so the newest dialog is
        // taken; confirming the date opens the time picker, which then becomes the newest.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = calendar(days);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitIdle(200);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is in 24-hour form here; 9 and 30 show up as 09:30:00 AM in the replay URL.
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitIdle(200);
    }

    private static Calendar calendar(int days) {
        // Today shifted by the given number of days; add carries over month and year ends.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    private static String day(int days) {
        // Locale.US keeps the digits ASCII, matching the text the screens show.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar(days).getTime());
    }

    private static String iso(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar(days).getTime());
    }
}
