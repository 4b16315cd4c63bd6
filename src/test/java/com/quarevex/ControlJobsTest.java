/*
 * Signs in to the demo account before each test and opens each control screen through the drawer.
 * Each test picks a vehicle on the screen's NumberPicker, types the control password and taps a
 * command button, then checks both the alert text and what the backend printed. To capture those
 * prints, start() tees System.out into a buffer and stop() puts the saved stream back; writes and
 * reads of the buffer both lock on it. The looper is paused, so the StartApp helpers and pick()
 * advance it explicitly.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.alvalio.kstechnosoft.StartApp.alert;
import static com.alvalio.kstechnosoft.StartApp.drawer;
import static com.alvalio.kstechnosoft.StartApp.ok;
import static com.alvalio.kstechnosoft.StartApp.tap;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.StartApp;
import com.utils.CustomProgress;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 19-21: vehicle control, restart device, stop and start tracking, opened from the drawer of
 * the demo account and sent to the backend stand-in (which prints the commands it passes to a tracker).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ControlJobsTest {
    /**
     * Tests reach this rule's server field to expire a session or to stop the server so later
     * requests fail.
     */
    @Rule
    public final StartApp.Backend backend = new StartApp.Backend();
    private HomeActivity home;
    /**
     * Everything printed during a test, searched with contains() for the command lines the backend
     * prints.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void start() throws Exception {
        // Saved so each byte still reaches the real console and so stop() can restore it. Without
        // the restore, later tests would keep writing into this test's buffer.
        out = System.out;
        // The second PrintStream argument, true, turns on auto-flush, so println output reaches
        // the buffer at once.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        home = StartApp.home("demo", "demo123");
    }

    @After
    public void stop() {
        System.setOut(out);
    }

    @Test
    public void vehicleControlSwitchesThePickedVehiclesEngineOff() throws Exception {
        drawer(home, R.id.vehicle_control);
        // Index 1 selects the vehicle the alert and the printed command both name, KA01 CD 5678.
        pick(R.id.np_vehicle_control, 1);
        type(R.id.edt_vc_control_password, "4321");
        tap(home, R.id.btn_engine_off, 2000);
        assertEquals("KA01 CD 5678 " + home.getString(R.string.vc_engine_off_successfully), alert());
        assertTrue(printed().contains("Command to tracker 860000000000502 (KA01 CD 5678): Immobiliser 1"));
    }

    @Test
    public void restartRestartsThePickedVehiclesDevice() throws Exception {
        drawer(home, R.id.restart_device);
        pick(R.id.np_restart, 2);
        tap(home, R.id.btn_restart, 2000);
        assertEquals("KA02 EF 9012 " + home.getString(R.string.restart_successfully), alert());
        assertTrue(printed().contains("SMS to tracker 860000000000503 (KA02 EF 9012): RESTART"));
    }

    @Test
    public void restartAfterTheSessionEndedLeavesNoProgressDialogWhenTheLogoutFails() throws Exception {
        drawer(home, R.id.restart_device);
        // Ending the session on the server makes the restart reply report a logged-out session,
        // which the app shows as the session-expired alert.
        backend.server.expireSession("demo");
        tap(home, R.id.btn_restart, 2000);
        assertEquals(home.getString(R.string.session_expired), alert());
        // Stopping the server before OK makes the request sent after OK fail. The test then checks
        // that the failure path still hides the progress dialog.
        backend.server.stop();
        ok();
        StartApp.waitIdle(2000);
        // The latest dialog must be the CustomProgress shown for that request, existing but no
        // longer showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgress);
        assertFalse(progress.isShowing());
    }

    @Test
    public void startThenStopTrackingOfThePickedVehicle() throws Exception {
        drawer(home, R.id.stop_tracking);
        pick(R.id.np_stoppicker, 3);
        // The picked vehicle starts out not tracking, so only Start is enabled.
        assertButtons(false);

        type(R.id.edt_vc_passward, "4321");
        tap(home, R.id.btn_starttracking, 2000);
        assertEquals("KA03 GH 3456 started successfully", alert());
        assertButtons(true);
        // The backend's is_stop_tracking for vehicle 504 is "0" after start and "1" after stop, so
        // server state changed, not only the buttons.
        assertEquals("0", stopFlag("504"));
        ok();

        type(R.id.edt_vc_passward, "4321");
        tap(home, R.id.btn_stoptracking, 2000);
        assertEquals("KA03 GH 3456 " + home.getString(R.string.stopped_successfully), alert());
        assertButtons(false);
        assertEquals("1", stopFlag("504"));
    }

    @Test
    public void wrongOrEmptyVehicleControlPasswordSendsNothing() throws Exception {
        drawer(home, R.id.vehicle_control);
        type(R.id.edt_vc_control_password, "9999");
        tap(home, R.id.btn_engine_on, 1000);
        assertEquals(home.getString(R.string.vehicle_control_password_alert), alert());
        // A wrong password clears the field, which is why the second tap on the same button
        // reports an empty password.
        assertEquals("", ((EditText) home.findViewById(R.id.edt_vc_control_password)).getText().toString());
        ok();
        tap(home, R.id.btn_engine_on, 1000);
        assertEquals(home.getString(R.string.vehicle_control_password_empty), alert());
        ok();

        drawer(home, R.id.stop_tracking);
        type(R.id.edt_vc_passward, "9999");
        tap(home, R.id.btn_stoptracking, 1000);
        assertEquals(home.getString(R.string.vehicle_control_password_alert), alert());
        ok();
        tap(home, R.id.btn_stoptracking, 1000);
        assertEquals(home.getString(R.string.vehicle_control_password_empty), alert());
        // Neither screen may have sent anything: no command line was printed, and vehicle 501
        // still has is_stop_tracking "0".
        assertFalse(printed().contains("Command to tracker"));
        assertEquals("0", stopFlag("501"));
    }

    // ---------------------------------------------------------------- helpers

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    /** Taps below the middle of the picker's wheel until it shows the vehicle at {@code index}. */
    private void pick(int id, int index) {
        NumberPicker picker = home.findViewById(id);
        // Each tap in the lower part of the wheel steps it one value forward. The loop ends once
        // the value reaches index, or after 20 tries, when the assertion below reports the failure
        // instead of looping forever.
        for (int tries = 0; picker.getValue() < index && tries < 20; tries++) {
            long t = SystemClock.uptimeMillis();
            // x is the middle of the width and y five sixths of the height, below the selected
            // row.
            float x = picker.getWidth() / 2f, y = picker.getHeight() * 5f / 6f;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            // Ten 50 ms idles of the paused main looper, each followed by computeScroll(), let the
            // picker's scroll animation finish before its value is read again.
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
        // Reads is_stop_tracking from the first object of the JSON array that vehicle_list.php
        // returns for this veh_id.
        return new JSONArray(StartApp.post("vehicle_list.php", "veh_id", vehicleId)).getJSONObject(0).getString("is_stop_tracking");
    }
}
