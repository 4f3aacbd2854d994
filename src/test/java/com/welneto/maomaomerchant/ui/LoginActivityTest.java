/*
 * Drives the login screen through Robolectric and checks both outcomes. logIn fills the form, taps
 * Log in and waits until the activity finishes or a toast appears. The tests then read the started
 * intent, the shared preferences and the stub's user record. A successful login leads to
 * MainActivity, stores the user id and refills the form on the next launch, while a refused one
 * keeps the screen open and stores nothing.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /**
     * Reads the same preferences file the app writes the logged-in user id to; the empty-string
     * default stands for no stored user.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("maomao_shared_pref", Context.MODE_PRIVATE);
    }

    /** Fills the login form (mobile left as is when null), taps Log in and waits for the reply. */
    static LoginActivity logIn(String mobile, String passwd) throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        if (mobile != null) {
            ((EditText) login.findViewById(R.id.mobile_num)).setText(mobile);
        }
        ((EditText) login.findViewById(R.id.passwd)).setText(passwd);
        // Clears earlier toasts so the wait below only reacts to a toast raised by this attempt.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // Either outcome ends the wait: finishing means the login went through, a toast means it
        // was refused.
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
        return login;
    }

    @Test
    public void loginLandsOnMainAndPrefillsTheFormNextTime() throws Exception {
        LoginActivity login = logIn("13800000001", "secret1");

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals("android", stub.store.get("users", "1").get("lastLoginPlatform").getAsString());

        LoginActivity again = launch(LoginActivity.class);
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.mobile_num)).getText().toString());
        // The password field is refilled with the MD5 hash of the entered password, not the plain
        // text.
        assertEquals(Utils.md5("secret1"), ((EditText) again.findViewById(R.id.passwd)).getText().toString());
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = logIn("13800000001", "wrong-password");

        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
        assertEquals("", prefs().getString("user_id", ""));
    }
}
