package com.welneto.maomaomerchant;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.welneto.maomaomerchant.ui.LoginActivity;
import com.welneto.maomaomerchant.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher icon would, against the backend stand-in, and prints where it
 * lands: on a first start, and on the start after it.
 */
public class AppStart extends AppTestBase {

    /** Launches the manifest's launcher activity and follows the screens it opens by itself. */
    static Activity start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Activity[] current = {Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get()};
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(current[0])) != null);
        Activity landed = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        System.out.println("Landed on " + landed.getClass().getSimpleName() + ": "
                + texts(landed.getWindow().getDecorView()));
        return landed;
    }

    @Test
    public void firstStartShowsWelcomeThenLogin() throws Exception {
        Activity welcome = start();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());

        assertEquals(LoginActivity.class, start().getClass());
    }
}
