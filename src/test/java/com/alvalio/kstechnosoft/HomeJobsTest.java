package com.alvalio.kstechnosoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import static com.alvalio.kstechnosoft.StartApp.options;
import static com.alvalio.kstechnosoft.StartApp.shown;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvalor.Maincontainer;
import com.quarevex.FragmentListView;
import com.quarevex.FragmentMapView;
import com.quarevex.FragmentNotificationAll;
import com.quarevex.FragmentNotificationSettings;
import com.quarevex.FragmentReplayTracking;
import com.quarevex.FragmentRestart;
import com.quarevex.FragmentSettings;
import com.quarevex.FragmentStoptracking;
import com.quarevex.FragmentVehicleControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** Job 6, the home shell: drawer entries, titles, options menu and back, as a signed-in user meets them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeJobsTest {
    @Rule
    public final StartApp.Backend backend = new StartApp.Backend();

    /** Taps a drawer entry, which must be visible. */
    private static void tapDrawer(HomeActivity home, int id) throws Exception {
        // Asserts that the entry is visible first, because the tap goes through the menu by id
        // rather than through a drawn row.
        assertTrue(((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().findItem(id).isVisible());
        StartApp.drawer(home, id);
    }

    /** Lets the screen draw frames for about {@code ms} of its clock, as a device does while something slides. */
    private static void frames(HomeActivity home, long ms) {
        View decor = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps in 16 ms slices, about one display frame each; 500 ms gives 32 slices, with t
        // taking 0, 16, up to 496.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing after each slice lets draw-driven work such as the drawer slide move
            // forward; the bitmap is only a drawing target and is never read.
            decor.draw(canvas);
        }
    }

    /** The toolbar shows the title whole, with room on screen beside the toolbar's other views. */
    private static void titleShown(HomeActivity home, int title) {
        Toolbar toolbar = home.findViewById(R.id.main_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && home.getString(title).contentEquals(((TextView) child).getText())) {
                TextView shown = (TextView) child;
                // The title must be visible, laid out with a width, and have no ellipsis on its
                // first line, so the whole text fits.
                assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getLayout().getEllipsisCount(0) == 0);
                return;
            }
        }
        fail("no title " + home.getString(title));
    }

    @Test
    public void drawerEntriesOpenTheirScreensWithTitlesAndMenus() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        // Each row holds the drawer entry id, the fragment class it must show and its title
        // string; the ids are boxed as Integer, hence the casts below.
        Object[][] entries = {
                {R.id.settings, FragmentSettings.class, R.string.nv_settings},
                {R.id.vehicle_control, FragmentVehicleControl.class, R.string.nv_vehicle_control},
                {R.id.restart_device, FragmentRestart.class, R.string.nv_restart_device},
                {R.id.replay_tracking, FragmentReplayTracking.class, R.string.nv_stop_replay_tracking},
                {R.id.stop_tracking, FragmentStoptracking.class, R.string.nv_stop_tracking},
                {R.id.notification, FragmentNotificationAll.class, R.string.notification},
        };
        for (Object[] entry : entries) {
            tapDrawer(home, (Integer) entry[0]);
            assertEquals(entry[1], shown(home).getClass());
            titleShown(home, (Integer) entry[2]);
            assertEquals(View.GONE, home.findViewById(R.id.imgMainLogo).getVisibility());
        }
        // the notification screen offers notification settings, and no auto reload
        assertTrue(options(home).findItem(R.id.notification_settings).isVisible());
        assertFalse(options(home).findItem(R.id.auto_reload).isVisible());
        options(home).performIdentifierAction(R.id.notification_settings, 0);
        // Lets the screen change started by the menu action finish before checking.
        StartApp.waitIdle(1500);
        assertTrue(shown(home) instanceof FragmentNotificationSettings);
        titleShown(home, R.string.notification_setting);
        // The entry hides itself once its own screen is shown.
        assertFalse(options(home).findItem(R.id.notification_settings).isVisible());

        // the map and list carry the logo instead of a title, and the drawer offers the other one
        tapDrawer(home, R.id.list_view);
        tapDrawer(home, R.id.map_view);
        assertTrue(shown(home) instanceof FragmentMapView);
        // A null title means the toolbar shows no text, and the logo takes its place.
        assertNull(home.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgMainLogo).getVisibility());
        tapDrawer(home, R.id.list_view);
        assertTrue(shown(home) instanceof FragmentListView);
        assertNull(home.getSupportActionBar().getTitle());
    }

    @Test
    public void backClosesTheDrawerPopsScreensAndLeavesFromTheStartView() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        DrawerLayout drawer = home.findViewById(R.id.dl_user);
        Toolbar toolbar = home.findViewById(R.id.main_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        // Half a second of drawn frames lets the drawer finish sliding before its state is read.
        frames(home, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open must close the drawer without finishing the activity.
        home.onBackPressed();
        frames(home, 500);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());

        // Each entry is opened from the list, and back must return to the list whatever the entry
        // was.
        int[] entries = {R.id.settings, R.id.map_view, R.id.notification};
        for (int entry : entries) {
            tapDrawer(home, entry);
            home.onBackPressed();
            StartApp.waitIdle(1000);
            assertTrue(shown(home) instanceof FragmentListView);
            assertFalse(home.isFinishing());
        }
        // the list is the saved start view: back leaves
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backFromNotificationsOpenedByAPushOpensTheStartView() throws Exception {
        // A first sign-in stores the login that the push path reads; that home is then closed so
        // only the pushed one remains.
        StartApp.home("demo", "demo123").finish();
        HomeActivity home = StartApp.pushed();
        assertTrue(shown(home) instanceof FragmentNotificationAll);
        // Back from notifications opened this way must show the list instead of leaving the app.
        home.onBackPressed();
        StartApp.waitIdle(1000);
        assertTrue(shown(home) instanceof FragmentListView);
        assertFalse(home.isFinishing());
    }

    /** A push tapped with no stored login: both hosts send the user to sign in and close without a crash. */
    @Test
    public void pushWithoutAStoredLoginGoesToSignIn() throws Exception {
        // Clears statics that an earlier test in the same process may have left, so neither host
        // finds a session.
        com.stats.Statics.model = null;
        HomeActivity.list_main_model = null;
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("pushnotification", "yes");
        // setup runs the activity through create, start and resume, during which it must redirect
        // and finish.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, push).setup();
        assertTrue(home.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        home.destroy();

        // The same intent, with its extra, is pointed at the older host.
        push.setClass(RuntimeEnvironment.getApplication(), Maincontainer.class);
        Maincontainer container = Robolectric.buildActivity(Maincontainer.class, push).setup().get();
        assertTrue(container.isFinishing());
        assertEquals(Signup.class.getName(), shadowOf(container).getNextStartedActivity().getComponent().getClassName());
    }

    /** The older host: back from a menu screen opened over another brings the one below back. */
    @Test
    public void olderHostBackPopsItsMenuScreens() throws Exception {
        HomeActivity home = StartApp.home("demo", "demo123");
        // Hands the signed-in model to the older host as its model extra.
        Intent intent = new Intent(home, Maincontainer.class).putExtra("model", home.model);
        Maincontainer container = Robolectric.buildActivity(Maincontainer.class, intent).setup().get();
        // Settings and then stop tracking are opened one over the other; each goes on the back
        // stack, which gives two entries.
        container.findViewById(R.id.setting_lin).performClick();
        container.findViewById(R.id.stptrcking_lin).performClick();
        StartApp.waitIdle(1500);
        assertEquals(2, container.getSupportFragmentManager().getBackStackEntryCount());
        container.onBackPressed();
        StartApp.waitIdle(500);
        assertEquals(1, container.getSupportFragmentManager().getBackStackEntryCount());
        // Back removes only the top screen and leaves settings in the container.
        assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentSettings);
    }
}
