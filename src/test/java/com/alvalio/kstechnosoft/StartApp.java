package com.alvalio.kstechnosoft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarevex.FragmentDetailMap;
import com.stats.Statics;

import org.junit.Assert;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import backend.BackendStandIn;

/**
 * Starts the app as Android would: the launcher activity, its 3 s splash, then each activity it starts.
 * Prints the screen shown with its visible texts and writes target/screen.png.
 * Run: mvn test -Dtest=StartApp [-Dlogin=user/password] (with a login it signs in first, then starts the app again).
 * Tests reuse its helpers to drive the app against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 8765 is the one Backend and post use as well.
        BackendStandIn server = BackendStandIn.start(8765);
        try {
            String login = System.getProperty("login", "");
            Activity shown = launch();
            // A login reads "user/password". Splitting with a limit of 2 keeps any "/" in the
            // password, so "demo/a/b" gives "demo" and "a/b".
            if (login.contains("/") && shown instanceof MainActivity) {
                String[] up = login.split("/", 2);
                signIn((MainActivity) shown, up[0], up[1]);
                // A second start shows what a signed-in start shows.
                shown = launch();
            }
            print(shown);
        } finally {
            // The finally block frees the port even when the start fails.
            server.stop();
        }
    }

    /** Starts SplashActivity, lets the splash run and follows the activities it starts. */
    public static Activity launch() throws Exception {
        signed();
        Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time lets the splash's delayed start fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return follow(a);
    }

    /** The app is installed signed, as on a device (MainActivity logs its key hash). */
    public static void signed() {
        android.content.pm.PackageInfo info = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.alvalio.kstechnosoft");
        // Any signature will do here, and one already present is kept.
        if (info.signatures == null) info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0102")};
    }

    /** Builds the activity that {@code from} started last, until none is started. */
    public static Activity follow(Activity from) throws Exception {
        Activity a = from;
        Intent next;
        // getNextStartedActivity consumes the intent, so each one is built only once. Only the
        // newest activity's starts are followed.
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            a = Robolectric.buildActivity(c, next).setup().get();
            // The pause lets each new activity's network work run before checking whether it
            // started another.
            waitIdle(500);
        }
        return a;
    }

    /** Types the credentials on the sign-in screen, taps sign in and waits for the server's answer. */
    public static Activity signIn(MainActivity main, String user, String password) throws Exception {
        ((EditText) main.findViewById(R.id.et_username)).setText(user);
        ((EditText) main.findViewById(R.id.et_password)).setText(password);
        main.findViewById(R.id.btn_signup).performClick();
        // The pause leaves time for the server's answer before following what sign-in started.
        waitIdle(3000);
        return follow(main);
    }

    /** Runs the main looper while background work (network) goes on, for about {@code ms} milliseconds. */
    public static void waitIdle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Background threads run on real time, so a real sleep lets them finish work that idle
        // then runs. The final idle runs whatever they posted during the last sleep.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The backend stand-in on the port mainurl names, for each test: {@code @Rule public StartApp.Backend backend = new StartApp.Backend();} */
    public static class Backend extends ExternalResource {
        public BackendStandIn server;

        @Override
        protected void before() throws Exception {
            server = BackendStandIn.start(8765);
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** A condition {@link #until} waits for. */
    public interface Cond {
        boolean holds() throws Exception;
    }

    /** Idles the main looper until cond holds, for at most 10 s. */
    public static void until(Cond cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.holds()) {
            // Time is checked before each wait, so a condition that already holds never waits. A
            // timeout fails the test with "timed out".
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            waitIdle(50);
        }
    }

    /** Waits until a starts another activity, then follows it. */
    public static Activity next(Activity a) throws Exception {
        // peek does not consume the intent, which leaves it for follow.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return follow(a);
    }

    /** Signs in on a freshly started app and waits until its home screen shows the vehicles. */
    public static HomeActivity home(String user, String password) throws Exception {
        return listed(signIn((MainActivity) launch(), user, password));
    }

    /** Agrees to the terms screen, follows it home and waits there for the vehicles. */
    public static HomeActivity agree(Activity terms) throws Exception {
        terms.findViewById(R.id.btnAgree).performClick();
        waitIdle(2000);
        return listed(follow(terms));
    }

    /** Waits (at most 10 s) until the home screen {@code home} has the vehicles, then lets it settle for 1 s. */
    public static HomeActivity listed(Activity home) throws Exception {
        // The null check is needed because list_main_model is static and null until the first
        // load.
        until(() -> HomeActivity.list_main_model != null && !HomeActivity.list_main_model.isEmpty());
        waitIdle(1000);
        return (HomeActivity) home;
    }

    /** Opens the home screen as a tapped push notification does. */
    public static HomeActivity pushed() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("pushnotification", "yes");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        waitIdle(2000);
        return home;
    }

    /** The screen shown in the home screen's frame. */
    public static Fragment shown(Activity home) {
        return ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.frame_app);
    }

    /** A text of the shown screen. */
    public static String text(Activity home, int id) {
        return ((TextView) shown(home).getView().findViewById(id)).getText().toString();
    }

    /** The toolbar's options menu. */
    public static Menu options(Activity home) {
        return ((Toolbar) home.findViewById(R.id.main_toolbar)).getMenu();
    }

    /** Taps a drawer entry and waits for its screen. */
    public static void drawer(Activity home, int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        waitIdle(1500);
    }

    /** Taps a view and lets the app work for {@code wait} ms. */
    public static void tap(Activity a, int id, long wait) throws Exception {
        a.findViewById(id).performClick();
        waitIdle(wait);
    }

    /** Opens the detail screen of the vehicle whose marker is the index-th on the map view. */
    public static void detail(Activity home, int index) throws Exception {
        drawer(home, R.id.map_view);
        Fragment map = shown(home).getChildFragmentManager().findFragmentById(R.id.frame_map);
        ((ViewGroup) map.getView()).getChildAt(index).performClick();
        waitIdle(2000);
        Assert.assertTrue(shown(home) instanceof FragmentDetailMap);
    }

    /** The message of the alert on screen, or null. */
    public static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog stays latest after it is dismissed, so isShowing keeps an old message
        // from being reported. A null message comes back as "null".
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** Taps OK on the latest alert. */
    public static void ok() throws Exception {
        // An alert must already have been shown, because with none this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(100);
    }

    /** What the stand-in answers the signed-in session for a request. */
    public static String post(String path, String... kv) throws Exception {
        // Statics.model must hold a signed-in session. cid and auth_token go out unencoded, while
        // the other values are URL-encoded.
        StringBuilder form = new StringBuilder("cid=" + Statics.model.getCid() + "&auth_token=" + Statics.model.getAuth_token());
        for (int i = 0; i < kv.length; i += 2)
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/mobile_api/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole body as one token. An empty body makes next
            // throw.
            return s.useDelimiter("\\A").next();
        }
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // An invisible or gone view gives nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty field shows its hint in brackets, so a hint of Username prints as
            // "[Username]".
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) t = "[" + ((EditText) v).getHint() + "]";
            if (t.length() > 0) sb.append(t).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static void print(Activity a) throws Exception {
        View v = a.getWindow().getDecorView();
        System.out.println("SCREEN " + a.getClass().getSimpleName());
        System.out.print(texts(v));
        // The decor must be laid out, because a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("PNG target/screen.png");
    }
}
