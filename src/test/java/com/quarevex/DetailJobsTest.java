/*
 * Drives the signed-in home screen through a vehicle's detail map, its places list and live
 * tracking, with Robolectric's paused looper advanced by StartApp helpers and by idleFor for the
 * map's timed movement. Most tests reach the detail through openDetail, which finds the vehicle's
 * marker by the coordinates in HomeActivity.list_main_model and clicks it; waitForPlace then waits
 * for the place row that marks a loaded detail. The live-tracking tests swap the backend for a
 * small HttpServer on the same port whose scripted replies, built with fix() and point(), answer
 * each poll. leave() must then run in finally to stop polling and bring the backend back. Static
 * state of the fragments and of HomeActivity survives between tests, so reset() clears it first.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.alvalio.kstechnosoft.StartApp.options;
import static com.alvalio.kstechnosoft.StartApp.shown;
import static com.alvalio.kstechnosoft.StartApp.text;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.StartApp;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.model.VehicleListModel;
import com.utils.Utils;
import com.view.SpeedometerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendStandIn;

/** Jobs 9 to 11: a vehicle's detail (reload, auto reload, copy, share, links), the places list and live tracking. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DetailJobsTest {
    /**
     * Tests that need scripted polls stop this rule's server, and restore() later replaces the
     * field with a new BackendStandIn on port 8765.
     */
    @Rule
    public final StartApp.Backend backend = new StartApp.Backend();

    @Before
    public void reset() {
        // refresh, onRefresh and the distance list are static, so a previous test's auto reload or
        // picked place would otherwise carry into the next one.
        FragmentMapView.refresh = false;
        FragmentMapView.mapVisible(true);
        FragmentDetailMap.onRefresh = false;
        HomeActivity.distanceModelArrayList.clear();
    }

    /** Map view from the drawer, then a tap on the vehicle's marker; waits for the detail's place row. */
    private static void openDetail(HomeActivity home, String vehicleId) throws Exception {
        StartApp.drawer(home, R.id.map_view);
        LatLng at = null;
        // If no vehicle has this id, at stays null and the equals call below throws, failing the
        // test.
        for (VehicleListModel v : HomeActivity.list_main_model)
            if (v.getVehicleid().equals(vehicleId)) at = new LatLng(Double.parseDouble(v.getLat()), Double.parseDouble(v.getLng()));
        // Markers appear as child views of the map fragment's view, with the Marker as tag, which
        // is how the test finds and clicks them.
        ViewGroup map = (ViewGroup) shown(home).getChildFragmentManager().findFragmentById(R.id.frame_map).getView();
        // Scanning from the last child reaches the topmost view first, and every marker at that
        // position gets clicked.
        for (int i = map.getChildCount() - 1; i >= 0; i--)
            if (map.getChildAt(i).getTag() instanceof Marker && at.equals(((Marker) map.getChildAt(i).getTag()).getPosition()))
                map.getChildAt(i).performClick();
        waitForPlace(home);
    }

    private static void waitForPlace(HomeActivity home) throws Exception {
        // The detail counts as ready only once FragmentDetailMap is shown with its place row
        // visible. The idle afterwards lets pending work settle before the caller asserts.
        StartApp.until(() -> shown(home) instanceof FragmentDetailMap && shown(home).getView() != null
                && shown(home).getView().findViewById(R.id.rl_place).getVisibility() == View.VISIBLE);
        StartApp.waitIdle(500);
        assertTrue(shown(home) instanceof FragmentDetailMap);
    }

    /** Waits until the server's next fix (one every 10 s) is due, so that asking again gives a newer one. */
    private static void waitForNextFix() throws Exception {
        // Rounds the clock down to a 10 s boundary, moves to the next one and adds 300 ms. At
        // 123456 ms, 123456 / 10000 is 12, so next is 130300 ms.
        long next = (System.currentTimeMillis() / 10000 + 1) * 10000 + 300;
        while (System.currentTimeMillis() < next) StartApp.waitIdle(100);
    }

    private static String lastToastText() {
        // These toasts carry a custom view, so their text is read from its R.id.text view.
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void detailShowsTheVehicleCopiesItsCoordinatesAndOpensItsLinks() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "503");
        assertEquals("KA02 EF 9012", text(home, R.id.tv_taxi_name));
        assertEquals("0.16 km NE of Tech Park Gate 2, Outer Ring Road, East District", text(home, R.id.tv_taxiAddress));
        assertEquals("Service Centre - 2.62 km", text(home, R.id.tv_place));
        assertEquals("0 km/h", text(home, R.id.tv_speed));
        assertEquals("Ignition OFF", text(home, R.id.tv_ignition));
        assertEquals("12.9610,77.6410", text(home, R.id.tv_myLocation));
        assertTrue(options(home).findItem(R.id.auto_reload).isVisible());

        // A long click on the coordinates opens a popup whose Copy entry puts the same text on the
        // clipboard.
        shown(home).getView().findViewById(R.id.tv_myLocation).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12.9610,77.6410", clipboard.getText().toString());

        // Each row gives the view to click, the fragment class it must open, the argument key and
        // the value that key must carry.
        Object[][] links = {
                {R.id.tv_summary, FragmentVehichleSummary.class, "from", "summary"},
                {R.id.tv_trackinHistory, FragmentVehichleSummary.class, "from", "trackin_history"},
                {R.id.tv_notification, FragmentNotificationAll.class, "devID", "860000000000503"},
        };
        for (Object[] link : links) {
            shown(home).getView().findViewById((Integer) link[0]).performClick();
            StartApp.waitIdle(1500);
            assertEquals(link[1], shown(home).getClass());
            assertEquals(link[3], shown(home).getArguments().getString((String) link[2]));
            // Back must return to the detail, with its place row shown, before the next link is
            // tried.
            home.onBackPressed();
            waitForPlace(home);
        }
    }

    @Test
    public void detailMarkerOfAVehicleWithAnotherColourCodeIsDrawn() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        // a detail screen whose first marker is a vehicle of a colour code other than 1 to 4
        FragmentDetailMap detail = new FragmentDetailMap();
        // Added by tag with no container, so its view is created but not placed on screen; the
        // test only inspects the map inside it.
        home.getSupportFragmentManager().beginTransaction().add(detail, "detail").commitNow();
        StartApp.waitIdle(1000);
        VehicleListModel odd = HomeActivity.list_main_model.get(0);
        odd.setVeh_color("0");
        detail.domarker(odd);
        ViewGroup map = (ViewGroup) detail.getChildFragmentManager().findFragmentById(R.id.map_back).getView();
        // Exactly one marker, at the vehicle's own coordinates, shows that the odd colour code
        // still gets drawn.
        assertEquals(1, map.getChildCount());
        assertEquals(new LatLng(Double.parseDouble(odd.getLat()), Double.parseDouble(odd.getLng())),
                ((Marker) map.getChildAt(0).getTag()).getPosition());
    }

    @Test
    public void reloadShowsTheVehiclesNewerFix() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "501");
        // The fix time is the value a reload should change; waitForNextFix makes sure the server
        // has a newer fix to give.
        String time = text(home, R.id.tv_dateTime);
        waitForNextFix();
        shown(home).getView().findViewById(R.id.iv_refresh).performClick();
        StartApp.waitIdle(2000);
        assertNotEquals(time, text(home, R.id.tv_dateTime));
    }

    @Test
    public void autoReloadFromTheOptionsMenuReloadsUntilTurnedOff() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "501");
        String time = text(home, R.id.tv_dateTime);
        waitForNextFix();
        // performIdentifierAction acts like picking the menu item. The first pick turns auto
        // reload on and disables the manual refresh icon while it runs.
        options(home).performIdentifierAction(R.id.auto_reload, 0);
        StartApp.waitIdle(2000);
        assertEquals(home.getString(R.string.auto_refresh_on), lastToastText());
        assertFalse(shown(home).getView().findViewById(R.id.iv_refresh).isEnabled());
        assertNotEquals(time, text(home, R.id.tv_dateTime));

        // A second pick turns it off again, enabling the refresh icon and clearing the static
        // onRefresh flag.
        options(home).performIdentifierAction(R.id.auto_reload, 0);
        StartApp.waitIdle(300);
        assertEquals(home.getString(R.string.auto_refresh_off), lastToastText());
        assertTrue(shown(home).getView().findViewById(R.id.iv_refresh).isEnabled());
        assertFalse(FragmentDetailMap.onRefresh);
    }

    @Test
    public void autoReloadGoesOnWhenTheAppComesBack() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "501");
        options(home).performIdentifierAction(R.id.auto_reload, 0);
        StartApp.waitIdle(2000);
        String time = text(home, R.id.tv_dateTime);
        waitForNextFix();
        // Pausing and resuming through Instrumentation mimics the app leaving and coming back. A
        // newer fix and a still disabled refresh icon afterwards show that auto reload started
        // again.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(home);
        StartApp.waitIdle(300);
        instrumentation.callActivityOnResume(home);
        StartApp.waitIdle(2000);
        assertFalse(shown(home).getView().findViewById(R.id.iv_refresh).isEnabled());
        assertNotEquals(time, text(home, R.id.tv_dateTime));
        // Turns auto reload off so its repeated reloads do not run on past the test.
        options(home).performIdentifierAction(R.id.auto_reload, 0);
        StartApp.waitIdle(300);
    }

    @Test
    public void aLocationLinkUntilTheChosenTimeIsShared() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "503");
        shown(home).getView().findViewById(R.id.rl_place).performClick();
        StartApp.waitIdle(300);
        Dialog share = ShadowDialog.getLatestDialog();
        // The date field starts with today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((EditText) share.findViewById(R.id.fromTxtDate)).getText().toString());
        share.findViewById(R.id.fromTxtDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Choosing tomorrow and pressing the positive button writes it back into the share
        // dialog's field in the same form.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitIdle(200);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), ((EditText) share.findViewById(R.id.fromTxtDate)).getText().toString());
        share.findViewById(R.id.timeEditText).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 18:30 comes back as 18:30:00, so the field holds 24-hour time with seconds.
        picker.updateTime(18, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("18:30:00", ((EditText) share.findViewById(R.id.timeEditText)).getText().toString());

        share.findViewById(R.id.shareBtn).performClick();
        StartApp.waitIdle(2000);
        assertFalse(share.isShowing());
        // The share goes out as a chooser wrapping an ACTION_SEND intent whose text starts with a
        // fixed label and the shared_location.php link; the key's value is not checked.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Get Current Location Link : -http://127.0.0.1:8765/mobile_api/shared_location.php?key="));
    }

    @Test
    public void aPlacePickedFromThePlacesListIsShownOnTheDetail() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "503");
        // the place row is where the places list was opened from (its flag keeps the pick); it
        // now opens the share dialog, which is closed here
        shown(home).getView().findViewById(R.id.rl_place).performClick();
        StartApp.waitIdle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        // Puts FragmentDistance into frame_app under its tag directly, not through any button.
        Utils.ShowFragment(new FragmentDistance(), R.id.frame_app, null, home, "FragmentDistance");
        StartApp.waitIdle(1000);
        RecyclerView places = shown(home).getView().findViewById(R.id.rv_distance);
        // Distances from vehicle 503 to each place, in server order. Service Centre shows 2.62
        // here and on the detail, with KM here and km there.
        assertEquals("Head Office - 4.71 KM\nWarehouse - 7.59 KM\nService Centre - 2.62 KM\n", StartApp.texts(places));

        // Ticking the second row picks Warehouse and returns to the detail, whose place row then
        // shows it.
        places.getChildAt(1).findViewById(R.id.checklist).performClick();
        waitForPlace(home);
        StartApp.waitIdle(1500);
        assertEquals("Warehouse - 7.59 km", text(home, R.id.tv_place));
    }

    @Test
    public void liveTrackingFollowsAMovingVehiclesFixesOnTheMapAndSpeedometer() throws Exception {
        // newco is a second account whose vehicle 601 moves. It is signed in from the launch
        // screen and then taken through StartApp.agree.
        HomeActivity home = StartApp.agree(StartApp.signIn((MainActivity) StartApp.launch(), "newco", "newco123"));
        openDetail(home, "601");
        // exact_angle is static, so it is zeroed first, making the final reading come from this
        // run.
        SpeedometerView.exact_angle = 0;
        // The listed coordinates, as lat,lng, which the marker should end near once the first
        // poll's fixes are driven through.
        String[] at = text(home, R.id.tv_myLocation).split(",");
        shown(home).getView().findViewById(R.id.txt_live).performClick();
        StartApp.waitIdle(2000);
        assertTrue(shown(home) instanceof FragmentLiveTracking);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_live_tracking).getVisibility());
        assertEquals("KA05 JK 1001", ((TextView) home.findViewById(R.id.tv_heading)).getText().toString());

        ViewGroup map = (ViewGroup) shown(home).getChildFragmentManager().findFragmentById(R.id.map_back).getView();
        Marker marker = (Marker) map.getChildAt(0).getTag();
        LatLng first = marker.getPosition();
        // the marker drives through the first poll's fixes, one every 10 s of the map's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        LatLng reached = marker.getPosition();
        assertNotEquals(first, reached);
        float[] metres = new float[1];
        Location.distanceBetween(reached.latitude, reached.longitude, Double.parseDouble(at[0]), Double.parseDouble(at[1]), metres);
        assertTrue(metres[0] + " m", metres[0] < 150);
        // the next poll (10 s later) brings a newer fix, and the marker moves on to it
        for (int i = 0; i < 40 && reached.equals(marker.getPosition()); i++) {
            StartApp.waitIdle(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        assertNotEquals(reached, marker.getPosition());
        StartApp.waitIdle(2000);
        // The cast truncates the float angle, and the 2 s real wait lets the needle settle first.
        assertEquals(35, (int) SpeedometerView.exact_angle);
        // The subheading shows the fix time as hh:mm:ss with an AM or PM marker.
        assertTrue(((TextView) home.findViewById(R.id.tv_subheading)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d [AP]M"));

        // Back leaves live tracking for the detail and hides the activity's rl_live_tracking bar.
        home.onBackPressed();
        StartApp.waitIdle(500);
        assertTrue(shown(home) instanceof FragmentDetailMap);
        assertEquals(View.GONE, home.findViewById(R.id.rl_live_tracking).getVisibility());
    }

    @Test
    public void liveTrackingMovesOnAfterAnEmptyPollAndASingleFix() throws Exception {
        // Uncaught exceptions on any thread are collected instead of ending the run, so a crash
        // while handling the empty poll fails an assertion that lists them.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "501");
        HttpServer tracker = tracker();
        try {
            // an empty poll, then a single fix: the marker stands on it, and the next fix moves it on
            trackerReplies = new String[]{"[]", "[" + fix(0, 30, 0) + "]", "[" + fix(1, 30, 10) + "]"};
            shown(home).getView().findViewById(R.id.txt_live).performClick();
            untilPolls(1);
            assertTrue(crashes.toString(), crashes.isEmpty());
            untilPolls(2);
            assertAt(0, liveMarker(home));
            untilPolls(3);
            // 20 s of looper time lets the move from point 0 to point 1 finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertAt(1, liveMarker(home));
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // Restored in finally so a failure here does not leave the collecting handler in place
            // for later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
            leave(home, tracker);
        }
    }

    @Test
    public void liveTrackingMovesOnAfterTheVehicleWasFirstReportedStopped() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "501");
        HttpServer tracker = tracker();
        try {
            // the marker stands on the stopped fix and moves on with the next ones
            trackerReplies = new String[]{"[" + fix(0, 0, 0) + "]", "[" + fix(1, 30, 10) + "]", "[" + fix(2, 30, 20) + "]"};
            shown(home).getView().findViewById(R.id.txt_live).performClick();
            untilPolls(1);
            assertEquals("Vehicle has stopped, Please click Reload and Try again", ShadowToast.getTextOfLatestToast());
            assertAt(0, liveMarker(home));
            untilPolls(3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertAt(2, liveMarker(home));
        } finally {
            leave(home, tracker);
        }
    }

    @Test
    public void liveTrackingFollowsFixesOfEqualTimesWithoutPositionsInAnotherLanguage() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "501");
        SpeedometerView.exact_angle = 0;
        HttpServer tracker = tracker();
        Locale language = Locale.getDefault();
        // With Locale.KOREA as default, the AM/PM text the app writes into the subheading changes,
        // while fix() still writes US times. The expected text below is formatted with the same
        // default locale.
        Locale.setDefault(Locale.KOREA);
        try {
            // newest first: two fixes without a position (latitude 0), and the oldest two fixes at
            // the same time, the oldest at 100 km/h, all later ones at 20 km/h
            trackerReplies = new String[]{"[" + fix(3, 20, 30) + "," + fix(-1, 20, 25) + "," + fix(-1, 20, 22) + ","
                    + fix(2, 20, 20) + "," + fix(1, 20, 10) + "," + fix(0, 100, 10) + "]", "[]"};
            shown(home).getView().findViewById(R.id.txt_live).performClick();
            untilPolls(1);
            // the subheading shows the time of the fix the marker heads for, in the device's language
            Date at = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US).parse(time(20));
            assertEquals(new SimpleDateFormat("hh:mm:ss a").format(at), ((TextView) home.findViewById(R.id.tv_subheading)).getText().toString());
            // the needle ends at the speed of the newer fix, not at the 100 of the first one
            StartApp.waitIdle(3500);
            assertEquals(20, (int) SpeedometerView.exact_angle);
            // the marker jumps to the fix of the same time, then drives on to the newest fix and never to latitude 0
            Marker marker = liveMarker(home);
            // Latitude is sampled each second of looper time for 30 s. lowest stays above 12 only
            // if the marker never visits a (0, 0) fix, since every road point lies near 12.97.
            double lowest = 90;
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                lowest = Math.min(lowest, marker.getPosition().latitude);
            }
            assertTrue("lowest latitude " + lowest, lowest > 12);
            assertAt(3, marker);
        } finally {
            Locale.setDefault(language);
            leave(home, tracker);
        }
    }

    @Test
    public void liveTrackingAsksOnceToSignInAgainWhenTheSessionEnds() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "501");
        HttpServer tracker = tracker();
        try {
            // The only reply, repeated for every poll, has is_login as the number 0.
            trackerReplies = new String[]{"[{\"is_login\":0}]"};
            shown(home).getView().findViewById(R.id.txt_live).performClick();
            untilPolls(1);
            // no second alert at the next poll
            StartApp.waitIdle(11000);
            int alerts = 0;
            // Counts only visible AlertDialogs whose message is the session-expired text.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d instanceof android.app.AlertDialog
                        && home.getString(R.string.session_expired).equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage())))
                    alerts++;
            assertEquals(1, alerts);
            // OK logs out; the logout request fails here, and the progress dialog goes away
            StartApp.ok();
            StartApp.waitIdle(2000);
            // tracker() answers every request other than a poll with 500, so the logout fails and
            // the progress dialog must still close.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            leave(home, tracker);
        }
    }

    // ---------------------------------------------------------------- a tracker that answers the live-tracking polls

    private volatile String[] trackerReplies;
    /**
     * Counts answered polls; untilPolls reads it and tracker() uses it to pick the reply. JUnit
     * makes a new instance for each test, so it starts at 0 each time. trackerReplies is volatile
     * because the server's handler thread reads what the test thread writes.
     */
    private final AtomicInteger polls = new AtomicInteger();

    /**
     * Stops the stand-in and answers on its port instead: each live-tracking poll gets the next of
     * trackerReplies (the last one again after them), any other request (the logout) fails with 500.
     */
    private HttpServer tracker() throws Exception {
        // Keeps port 8765, which the app's requests go to. The backend is stopped first so the
        // port is free.
        backend.server.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8765), 0);
        server.createContext("/", exchange -> {
            boolean poll = exchange.getRequestURI().getPath().endsWith("/API_Get_vehicle_status_tracking.php");
            byte[] body = new byte[0];
            if (poll) {
                String[] replies = trackerReplies;
                // Math.min holds the index at the last reply. With three replies, polls 0, 1 and 2
                // get their own, and poll 3 onward gets replies[2] again.
                body = replies[Math.min(polls.getAndIncrement(), replies.length - 1)].getBytes("UTF-8");
            }
            // A length of -1 tells HttpServer there is no body; a 500 with no body is what makes
            // the logout fail.
            exchange.sendResponseHeaders(poll ? 200 : 500, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Stops the tracker and starts the stand-in again. */
    private void restore(HttpServer tracker) throws Exception {
        tracker.stop(0);
        // A fresh backend on the same port replaces the rule's server field.
        backend.server = BackendStandIn.start(8765);
    }

    /** Leaves the live-tracking screen, so that its polls end with the test, and restores the stand-in. */
    private void leave(HomeActivity home, HttpServer tracker) throws Exception {
        // Back is pressed only on the live-tracking screen; any other screen stays as it is.
        if (shown(home) instanceof FragmentLiveTracking) home.onBackPressed();
        StartApp.waitIdle(500);
        restore(tracker);
    }

    /** Waits (at most 25 s) until the tracker has answered n polls, then lets the app handle the last one. */
    private void untilPolls(int n) throws Exception {
        long end = System.currentTimeMillis() + 25000;
        while (polls.get() < n) {
            // Fails with "timed out" once 25 s of real time pass without enough polls.
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartApp.waitIdle(100);
        }
        // The extra second lets the app handle the reply to the nth poll before the caller
        // asserts.
        StartApp.waitIdle(1000);
    }

    /** Point i of a road north from the vehicle's place, 0.001 degree apart; -1 is a fix without a position (0, 0). */
    private static LatLng point(int i) {
        // Rounding to six decimals through US formatting gives the same text fix() sends, so a
        // position parsed from a reply can equal this point exactly; point 2 is 12.973600.
        return i < 0 ? new LatLng(0, 0) : new LatLng(Double.parseDouble(String.format(Locale.US, "%.6f", 12.9716 + i * 0.001)), 77.5946);
    }

    /** Asserts that the marker stands within 5 m of point i. */
    private static void assertAt(int i, Marker marker) {
        float[] metres = new float[1];
        // 5 m is far below the roughly 111 m between neighbouring points, so the check picks out a
        // single point.
        Location.distanceBetween(point(i).latitude, point(i).longitude, marker.getPosition().latitude, marker.getPosition().longitude, metres);
        assertTrue(marker.getPosition() + " is " + metres[0] + " m from point " + i, metres[0] < 5);
    }

    /** The tracker's time, seconds after 10:00:00 AM of 1 December 2026. */
    private static String time(int seconds) {
        // seconds / 60 and seconds % 60 fill the minutes and seconds, so 75 gives 10:01:15 AM.
        return String.format(Locale.US, "01/12/2026 10:%02d:%02d AM", seconds / 60, seconds % 60);
    }

    private static String fix(int i, int speed, int seconds) {
        LatLng p = point(i);
        // NLangitude carries the latitude and ELangitude the longitude. Speed and time go as
        // strings, in the shape of a poll reply's entries.
        return String.format(Locale.US, "{\"NLangitude\":\"%.6f\",\"ELangitude\":\"%.6f\",\"Speed\":\"%d\",\"Devicetime\":\"%s\"}",
                p.latitude, p.longitude, speed, time(seconds));
    }

    /** The marker on the live-tracking map. */
    private static Marker liveMarker(HomeActivity home) {
        Fragment live = shown(home);
        assertTrue(live instanceof FragmentLiveTracking);
        ViewGroup map = (ViewGroup) live.getChildFragmentManager().findFragmentById(R.id.map_back).getView();
        // Takes the first child's tag as the marker, so the live map must hold its marker as its
        // first child view.
        return (Marker) map.getChildAt(0).getTag();
    }

    @Test
    public void aStoppedVehicleGivesTheStopMessageInsteadOfLiveTracking() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        openDetail(home, "503");
        // Vehicle 503 showed 0 km/h and ignition off on its detail. Tapping live here gives the
        // stop-message toast and stays on the detail.
        shown(home).getView().findViewById(R.id.txt_live).performClick();
        StartApp.waitIdle(500);
        assertEquals(home.getString(R.string.vehicle_stop_message), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof FragmentDetailMap);
    }
}
