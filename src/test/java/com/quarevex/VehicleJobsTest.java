/*
 * Covers the vehicle list and the map of vehicles for the demo account's four vehicles, through
 * the screens and the static vehicle list they share. HomeActivity.list_main_model holds the
 * loaded vehicles; tests look vehicles up in it by id and compare objects by identity to see which
 * ones a refresh replaced. Markers are read as child views of the map fragment's view whose tags
 * are Marker objects, so their positions can be compared with the vehicles' coordinates. Static
 * FragmentMapView state is reset before each test, so no test starts with a refresh flag or a map
 * visibility left by another.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.alvalio.kstechnosoft.StartApp.alert;
import static com.alvalio.kstechnosoft.StartApp.drawer;
import static com.alvalio.kstechnosoft.StartApp.shown;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.StartApp;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.model.VehicleListModel;
import com.services.GetAddress;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 and 8: the vehicle list and the map of vehicles, for demo's four vehicles (501 to 504). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VehicleJobsTest {
    /**
     * A JUnit rule that wraps each test with the backend.
     */
    @Rule
    public final StartApp.Backend backend = new StartApp.Backend();

    @Before
    public void reset() {
        FragmentMapView.refresh = false;
        FragmentMapView.mapVisible(true);
    }

    /** Waits (at most 10 s) for the vehicle list, or a dialog in its place, to come. */
    private static void loaded() throws Exception {
        // By Java precedence this reads as (list not null and not empty) or an alert showing, so a
        // dialog shown instead of the list also ends the wait.
        StartApp.until(() -> HomeActivity.list_main_model != null && !HomeActivity.list_main_model.isEmpty() || alert() != null);
        // The extra 300 ms lets the rows or the dialog finish laying out.
        StartApp.waitIdle(300);
    }

    private static RecyclerView rows(HomeActivity home) {
        return shown(home).getView().findViewById(R.id.rv_vehicle);
    }

    private static View row(HomeActivity home, String number) {
        // Looks only at the child rows present and matches on the number text; when none matches
        // it throws with that number, so the test fails with a clear message.
        RecyclerView rows = rows(home);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.taxi_no)).getText().toString().equals(number))
                return rows.getChildAt(i);
        throw new AssertionError("no row " + number);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Linear search by id string such as "501"; an unknown id fails the test.
     */
    private static VehicleListModel vehicle(String id) {
        for (VehicleListModel v : HomeActivity.list_main_model)
            if (v.getVehicleid().equals(id)) return v;
        throw new AssertionError("no vehicle " + id);
    }

    private static ViewGroup mapView(HomeActivity home) {
        // The map is a child fragment of the shown fragment, held in frame_map.
        return (ViewGroup) shown(home).getChildFragmentManager().findFragmentById(R.id.frame_map).getView();
    }

    private static List<LatLng> markers(HomeActivity home) {
        List<LatLng> at = new ArrayList<>();
        // Collects the positions of every child view tagged with a Marker; children with other
        // tags are skipped.
        ViewGroup map = mapView(home);
        for (int i = 0; i < map.getChildCount(); i++)
            if (map.getChildAt(i).getTag() instanceof Marker) at.add(((Marker) map.getChildAt(i).getTag()).getPosition());
        return at;
    }

    private static LatLng at(VehicleListModel v) {
        // Coordinates are held as strings; parsing them gives the same doubles as the marker
        // positions, so LatLng equality can match them.
        return new LatLng(Double.parseDouble(v.getLat()), Double.parseDouble(v.getLng()));
    }

    /** Taps the side list's row of the vehicle and lets the map add its marker (100 ms later). */
    private static void tick(HomeActivity home, String vehicleNo) throws Exception {
        // Clicks every side row with a matching number, then moves the paused main looper on by
        // 200 ms, past the 100 ms before the marker is added.
        RecyclerView side = shown(home).getView().findViewById(R.id.rv_taxi);
        for (int i = 0; i < side.getChildCount(); i++)
            if (((TextView) side.getChildAt(i).findViewById(R.id.map_taxi_no)).getText().toString().equals(vehicleNo))
                side.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void listShowsTheVehiclesAndShowOpensTheMapOfTheTickedOnes() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        // One row for each of the four vehicles.
        assertEquals(4, rows(home).getChildCount());
        VehicleListModel moving = vehicle("501");
        View row = row(home, "KA01 AB 1234");
        // Vehicle 501 is the moving one: its row shows its local time and speed, ON, a green
        // number, and the star and battery icons.
        assertEquals(moving.getLocal_datetime(), text(row, R.id.date));
        assertEquals(moving.getSpeed() + " km/h", text(row, R.id.speed));
        assertEquals("ON", text(row, R.id.on_off));
        assertEquals(home.getResources().getColor(R.color.green), ((TextView) row.findViewById(R.id.taxi_no)).getCurrentTextColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.star).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.battry).getVisibility());
        // KA02 EF 9012 is parked: speed 0, OFF, dark red, with no star and no battery icon.
        View parked = row(home, "KA02 EF 9012");
        assertEquals("0 km/h", text(parked, R.id.speed));
        assertEquals("OFF", text(parked, R.id.on_off));
        assertEquals(home.getResources().getColor(R.color.dark_red), ((TextView) parked.findViewById(R.id.taxi_no)).getCurrentTextColor());
        assertEquals(View.GONE, parked.findViewById(R.id.star).getVisibility());
        assertEquals(View.GONE, parked.findViewById(R.id.battry).getVisibility());
        View notTracked = row(home, "KA03 GH 3456");
        // KA03 GH 3456 is shown in dark gray.
        assertEquals(home.getResources().getColor(R.color.dark_gray), ((TextView) notTracked.findViewById(R.id.taxi_no)).getCurrentTextColor());

        TextView show = home.findViewById(R.id.txt_right_menu);
        // Show stays hidden until rows are ticked.
        assertEquals(View.GONE, show.getVisibility());
        // The marker check below shows these two rows belong to vehicles 502 and 504.
        row(home, "KA01 CD 5678").performClick();
        row(home, "KA03 GH 3456").performClick();
        StartApp.waitIdle(300);
        assertEquals(View.VISIBLE, show.getVisibility());
        assertEquals("Show", show.getText().toString());
        show.performClick();
        StartApp.waitIdle(2000);
        assertTrue(shown(home) instanceof FragmentMapView);
        List<LatLng> markers = markers(home);
        // Only the two ticked vehicles get markers.
        assertEquals(2, markers.size());
        assertTrue(markers.contains(at(vehicle("502"))));
        assertTrue(markers.contains(at(vehicle("504"))));

        // Going back returns to the list with the ticks kept.
        home.onBackPressed();
        StartApp.waitIdle(1000);
        assertTrue(shown(home) instanceof FragmentListView);
        assertTrue(((android.widget.CheckBox) row(home, "KA01 CD 5678").findViewById(R.id.checklist)).isChecked());
    }

    @Test
    public void addressesFilledByGetAddressAppearWhenTheListIsShownAgain() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        drawer(home, R.id.settings);
        // Visiting settings and coming back draws the list again from the loaded vehicles.
        home.onBackPressed();
        StartApp.waitIdle(1000);
        // the list shown again from the loaded vehicles starts the address service; Android runs it
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records started services without running them, so the test builds GetAddress
        // with the recorded intent and starts it itself.
        assertEquals(GetAddress.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GetAddress.class, started).create().startCommand(0, 1);
        // Waits until vehicle 504 has an address, taken as the sign that the service has filled
        // them in.
        StartApp.until(() -> vehicle("504").getAddress() != null);

        // Another round trip rebuilds the rows, which now show the filled addresses.
        drawer(home, R.id.settings);
        home.onBackPressed();
        StartApp.waitIdle(1000);
        View parked = row(home, "KA02 EF 9012");
        assertEquals(View.VISIBLE, parked.findViewById(R.id.address).getVisibility());
        // The parked vehicle's address, as the service formats it.
        assertEquals("0.16 km NE of Tech Park Gate 2, Outer Ring Road, East District", text(parked, R.id.address));
        assertEquals(View.VISIBLE, row(home, "KA01 AB 1234").findViewById(R.id.address).getVisibility());
    }

    @Test
    public void pullingTheListDownFetchesTheVehiclesAgain() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        VehicleListModel before = vehicle("501");
        SwipeRefreshLayout swipe = shown(home).getView().findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // A made-up drag: down at y=40, twenty moves of 20 px each, 10 ms apart, down to y=440,
        // then up; a 400 px pull that starts a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
        for (int i = 1; i <= 20; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 40 + i * 20, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, 440, 0));
        assertTrue(swipe.isRefreshing());
        // the spinner reports the pull when its move-into-place animation ends, which happens while
        // a device draws it; here its end is handed to it
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected on View, hence reflection; each child other than the list,
        // the spinner among them, is told its animation has ended.
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (!(swipe.getChildAt(i) instanceof RecyclerView)) end.invoke(swipe.getChildAt(i));
        // a row tapped while the reply is on its way is still the vehicle shown
        row(home, "KA01 CD 5678").performClick();
        // Checked right after the tap, before the reply has been handled.
        assertTrue(vehicle("502").isIscheck());
        StartApp.waitIdle(2000);
        assertFalse(swipe.isRefreshing());
        // A different object for 501 shows the reply replaced the list rather than updating it in
        // place.
        assertNotSame(before, vehicle("501"));
        assertEquals(4, rows(home).getChildCount());
    }

    @Test
    public void noVehicleAndServerMessageDialogsOfferRetryAndCancelSignsOut() throws Exception {
        // novehicle signs in but has no vehicles, so a dialog shows in place of the list.
        HomeActivity home = (HomeActivity) StartApp.signIn((MainActivity) StartApp.launch(), "novehicle", "novehicle1");
        loaded();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.no_vehicle_found), shadowOf(dialog).getMessage().toString());
        // The negative button finishes home, signing the user out.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.waitIdle(2000);
        assertTrue(home.isFinishing());

        // follow gives the activity started after home finished, the sign-in screen, where lapsed
        // then signs in.
        home = (HomeActivity) StartApp.signIn((MainActivity) StartApp.follow(home), "lapsed", "lapsed123");
        loaded();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // For lapsed the server's own message is shown.
        assertEquals("Your subscription has expired. Please contact your dealer to renew it.", shadowOf(dialog).getMessage().toString());
        // Positive retries; the request fails the same way and a new dialog shows, a different
        // object from the first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitIdle(2000);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Cancel on the second dialog finishes home and leads back to MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.waitIdle(2000);
        assertTrue(home.isFinishing());
        assertTrue(StartApp.follow(home) instanceof MainActivity);
    }

    @Test
    public void mapShowsAMarkerPerVehicleTicksAddAndRemoveThemAndRefreshAsksForTheShownOnes() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        drawer(home, R.id.map_view);
        List<LatLng> markers = markers(home);
        // The map opens with a marker for every one of the four vehicles.
        assertEquals(4, markers.size());
        for (String id : new String[]{"501", "502", "503", "504"})
            assertTrue(markers.contains(at(vehicle(id))));

        // iv_list opens the side list where vehicles are ticked.
        shown(home).getView().findViewById(R.id.iv_list).performClick();
        StartApp.waitIdle(300);
        // The first tick from the all-shown state leaves one marker, only the ticked vehicle; two
        // more ticks make three, and ticking 501 again removes it, leaving two.
        tick(home, "KA01 AB 1234");
        assertEquals(1, markers(home).size());
        tick(home, "KA02 EF 9012");
        tick(home, "KA01 CD 5678");
        assertEquals(3, markers(home).size());
        tick(home, "KA01 AB 1234");
        markers = markers(home);
        assertEquals(2, markers.size());
        assertFalse(markers.contains(at(vehicle("501"))));

        // Objects held before refresh; afterwards the two shown vehicles, 503 and 502, are new
        // objects while 501 and 504 are the same ones, so refresh asked only for the shown
        // vehicles.
        VehicleListModel first = vehicle("501"), last = vehicle("504");
        VehicleListModel parked = vehicle("503"), alternating = vehicle("502");
        shown(home).getView().findViewById(R.id.fab_refresh).performClick();
        StartApp.waitIdle(2000);
        // the server's answer for the two shown vehicles takes their places
        assertNotSame(parked, vehicle("503"));
        assertNotSame(alternating, vehicle("502"));
        assertSame(first, vehicle("501"));
        assertSame(last, vehicle("504"));
        markers = markers(home);
        assertEquals(2, markers.size());
        assertTrue(markers.contains(at(vehicle("503"))));

        // a marker opens the vehicle's detail
        ViewGroup map = mapView(home);
        // Clicks the marker view at vehicle 503's position, which opens the detail of KA02 EF
        // 9012.
        for (int i = 0; i < map.getChildCount(); i++)
            if (at(vehicle("503")).equals(((Marker) map.getChildAt(i).getTag()).getPosition())) map.getChildAt(i).performClick();
        StartApp.waitIdle(3000);
        assertTrue(shown(home) instanceof FragmentDetailMap);
        assertEquals("KA02 EF 9012", ((TextView) shown(home).getView().findViewById(R.id.tv_taxi_name)).getText().toString());
    }

    @Test
    public void anUntickedVehicleIsLeftOutOfTheFramingOfTheOnesTickedAfter() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        drawer(home, R.id.map_view);
        shown(home).getView().findViewById(R.id.iv_list).performClick();
        StartApp.waitIdle(300);
        // Ticks 503 and 502 and records the camera that frames those two.
        tick(home, "KA02 EF 9012");
        tick(home, "KA01 CD 5678");
        CameraPosition framed = camera(home);
        // 501 is ticked and unticked again.
        tick(home, "KA01 AB 1234");
        tick(home, "KA01 AB 1234");
        // Unticking 502 leaves only 503; ticking 502 again brings back two markers.
        tick(home, "KA01 CD 5678");
        assertEquals(1, markers(home).size());
        tick(home, "KA01 CD 5678");
        List<LatLng> markers = markers(home);
        assertEquals(2, markers.size());
        assertFalse(markers.contains(at(vehicle("501"))));
        // The camera frames the same two vehicles as before, so 501, ticked and unticked in
        // between, did not widen the framing; zoom may differ by up to 0.001.
        assertEquals(framed.target, camera(home).target);
        assertEquals(framed.zoom, camera(home).zoom, 0.001f);
    }

    @Test
    public void aVehicleOfAnotherColourCodeGetsAPinOnTheMap() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        // the list shows codes other than 1 to 4 in orange; the map gives them the yellow pin
        HomeActivity.list_main_model.get(0).setVeh_color("0");
        drawer(home, R.id.map_view);
        assertEquals(4, markers(home).size());
        shown(home).getView().findViewById(R.id.iv_list).performClick();
        StartApp.waitIdle(300);
        // The first vehicle is read again and set to 0 just before it is ticked alone, so the
        // single-vehicle marker also gets code 0.
        VehicleListModel first = HomeActivity.list_main_model.get(0);
        first.setVeh_color("0");
        tick(home, first.getVehicleno());
        assertEquals(1, markers(home).size());
        assertTrue(markers(home).contains(at(first)));
    }

    /** The camera of the map view's map. */
    private static CameraPosition camera(HomeActivity home) throws Exception {
        // getMapAsync answers through a callback, so a one-element array carries the map out of
        // the lambda and until waits for it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown(home).getChildFragmentManager().findFragmentById(R.id.frame_map)).getMapAsync(m -> map[0] = m);
        StartApp.until(() -> map[0] != null);
        return map[0].getCameraPosition();
    }

    @Test
    public void theLastShownVehicleCannotBeUntickedOnTheMap() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        drawer(home, R.id.map_view);
        shown(home).getView().findViewById(R.id.iv_list).performClick();
        StartApp.waitIdle(300);
        // Ticking 503 alone makes it the only shown vehicle; ticking it again would leave none, so
        // an alert refuses and its marker and tick stay.
        tick(home, "KA02 EF 9012");
        tick(home, "KA02 EF 9012");
        assertEquals("Please Select atleast one vehicle", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, markers(home).size());
        assertTrue(vehicle("503").isIscheck());
    }

    /** A row bound again for another vehicle, as scrolling does, shows that vehicle's battery colour. */
    @Test
    public void aReboundRowShowsItsOwnBatteryColour() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        RecyclerView rows = rows(home);
        View charged = row(home, "KA01 AB 1234");
        assertNotNull(((ImageView) charged.findViewById(R.id.battry)).getColorFilter());
        // The adapter position of KA01 CD 5678, the low-battery vehicle.
        int low = rows.getChildAdapterPosition(row(home, "KA01 CD 5678"));
        ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(rows.getChildViewHolder(charged), low);
        // After the charged row's holder is bound to that position no colour filter remains, so
        // binding clears what the previous vehicle set.
        assertNull(((ImageView) charged.findViewById(R.id.battry)).getColorFilter());
    }
}
