package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.StartApp;
import com.stats.Statics;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/**
 * Jobs 19-21: vehicle control, restart device, stop and start tracking, opened from the drawer of
 * the demo account and sent to the backend stand-in (which prints the commands it passes to a tracker).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ControlJobsTest {
    private BackendStandIn server;
    private HomeActivity home;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void start() throws Exception {
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        server = BackendStandIn.start(8765);
        home = (HomeActivity) StartApp.signIn((MainActivity) StartApp.launch(), "demo", "demo123");
        StartApp.waitIdle(1000);
    }

    @After
    public void stop() {
        server.stop();
        System.setOut(out);
    }

    @Test
    public void vehicleControlSwitchesThePickedVehiclesEngineOff() throws Exception {
        drawer(R.id.vehicle_control);
        pick(R.id.np_vehicle_control, 1);
        type(R.id.edt_vc_control_password, "4321");
        tap(R.id.btn_engine_off, 2000);
        assertEquals("KA01 CD 5678 " + home.getString(R.string.vc_engine_off_successfully), alert());
        assertTrue(printed().contains("Command to tracker 860000000000502 (KA01 CD 5678): Immobiliser 1"));
    }

    @Test
    public void restartRestartsThePickedVehiclesDevice() throws Exception {
        drawer(R.id.restart_device);
        pick(R.id.np_restart, 2);
        tap(R.id.btn_restart, 2000);
        assertEquals("KA02 EF 9012 " + home.getString(R.string.restart_successfully), alert());
        assertTrue(printed().contains("SMS to tracker 860000000000503 (KA02 EF 9012): RESTART"));
    }

    @Test
    public void startThenStopTrackingOfThePickedVehicle() throws Exception {
        drawer(R.id.stop_tracking);
        pick(R.id.np_stoppicker, 3);
        assertButtons(false);

        type(R.id.edt_vc_passward, "4321");
        tap(R.id.btn_starttracking, 2000);
        assertEquals("KA03 GH 3456 started successfully", alert());
        assertButtons(true);
        assertEquals("0", stopFlag("504"));
        ok();

        type(R.id.edt_vc_passward, "4321");
        tap(R.id.btn_stoptracking, 2000);
        assertEquals("KA03 GH 3456 " + home.getString(R.string.stopped_successfully), alert());
        assertButtons(false);
        assertEquals("1", stopFlag("504"));
    }

    @Test
    public void wrongOrEmptyVehicleControlPasswordSendsNothing() throws Exception {
        drawer(R.id.vehicle_control);
        type(R.id.edt_vc_control_password, "9999");
        tap(R.id.btn_engine_on, 1000);
        assertEquals(home.getString(R.string.vehicle_control_password_alert), alert());
        assertEquals("", ((EditText) home.findViewById(R.id.edt_vc_control_password)).getText().toString());
        ok();
        tap(R.id.btn_engine_on, 1000);
        assertEquals(home.getString(R.string.vehicle_control_password_empty), alert());
        ok();

        drawer(R.id.stop_tracking);
        type(R.id.edt_vc_passward, "9999");
        tap(R.id.btn_stoptracking, 1000);
        assertEquals(home.getString(R.string.vehicle_control_password_alert), alert());
        ok();
        tap(R.id.btn_stoptracking, 1000);
        assertEquals(home.getString(R.string.vehicle_control_password_empty), alert());
        assertFalse(printed().contains("Command to tracker"));
        assertEquals("0", stopFlag("501"));
    }

    // ---------------------------------------------------------------- helpers

    private void drawer(int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        StartApp.waitIdle(1500);
    }

    private void tap(int id, long wait) throws Exception {
        home.findViewById(id).performClick();
        StartApp.waitIdle(wait);
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    /** Taps below the middle of the picker's wheel until it shows the vehicle at {@code index}. */
    private void pick(int id, int index) {
        NumberPicker picker = home.findViewById(id);
        for (int tries = 0; picker.getValue() < index && tries < 20; tries++) {
            long t = SystemClock.uptimeMillis();
            float x = picker.getWidth() / 2f, y = picker.getHeight() * 5f / 6f;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            for (int i = 0; i < 10; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                picker.computeScroll();
            }
        }
        assertEquals(index, picker.getValue());
    }

    /** Stop enabled and start disabled while tracking runs, the other way round while stopped. */
    private void assertButtons(boolean tracking) {
        assertEquals(tracking, home.findViewById(R.id.btn_stoptracking).isEnabled());
        assertEquals(!tracking, home.findViewById(R.id.btn_starttracking).isEnabled());
    }

    private String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    /** The stand-in's is_stop_tracking of a vehicle, as it lists it to the signed-in session. */
    private static String stopFlag(String vehicleId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/mobile_api/vehicle_list.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("cid=" + Statics.model.getCid() + "&veh_id=" + vehicleId + "&auth_token=" + Statics.model.getAuth_token()).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONArray(s.useDelimiter("\\A").next()).getJSONObject(0).getString("is_stop_tracking");
        }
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
