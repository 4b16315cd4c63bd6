package com.alvalio.kstechnosoft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;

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
        BackendStandIn server = BackendStandIn.start(8765);
        try {
            String login = System.getProperty("login", "");
            Activity shown = launch();
            if (login.contains("/") && shown instanceof MainActivity) {
                String[] up = login.split("/", 2);
                signIn((MainActivity) shown, up[0], up[1]);
                shown = launch();
            }
            print(shown);
        } finally {
            server.stop();
        }
    }

    /** Starts SplashActivity, lets the splash run and follows the activities it starts. */
    public static Activity launch() throws Exception {
        signed();
        Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return follow(a);
    }

    /** The app is installed signed, as on a device (MainActivity logs its key hash). */
    public static void signed() {
        android.content.pm.PackageInfo info = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.alvalio.kstechnosoft");
        if (info.signatures == null) info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0102")};
    }

    /** Builds the activity that {@code from} started last, until none is started. */
    public static Activity follow(Activity from) throws Exception {
        Activity a = from;
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            a = Robolectric.buildActivity(c, next).setup().get();
            waitIdle(500);
        }
        return a;
    }

    /** Types the credentials on the sign-in screen, taps sign in and waits for the server's answer. */
    public static Activity signIn(MainActivity main, String user, String password) throws Exception {
        ((EditText) main.findViewById(R.id.et_username)).setText(user);
        ((EditText) main.findViewById(R.id.et_password)).setText(password);
        main.findViewById(R.id.btn_signup).performClick();
        waitIdle(3000);
        return follow(main);
    }

    /** Runs the main looper while background work (network) goes on, for about {@code ms} milliseconds. */
    public static void waitIdle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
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
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("PNG target/screen.png");
    }
}
