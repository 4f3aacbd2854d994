/*
 * Tests the password-reset screen end to end against BackendStub in three cases. A successful
 * reset logs the user out and the new password then logs in. A replaced captcha stops the code
 * request before it reaches the backend. A refused request frees the button again. requestCode
 * fills the mobile and captcha fields, taps the request button, waits for a request on the shared
 * Volley queue to finish and then reads the issued code from the stub's store. Callers must
 * therefore pass the same stub the activity talks to.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.BackendStub;

public class ResetPwdActivityTest extends AppTestBase {

    static String captcha(Activity activity) {
        // Reads the activity's private expectedRandomCode field by reflection, so this name must
        // match the field in the activity.
        return ReflectionHelpers.getField(activity, "expectedRandomCode");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the mobile and the shown captcha, asks for the SMS code, waits for the answer and
     * returns the code "sent". */
    static String requestCode(BackendStub stub, Activity activity, int mobileId, String mobile) throws Exception {
        type(activity, mobileId, mobile);
        // The captcha is typed lower-cased, yet a code is still expected to be stored below, so
        // the activity's captcha check must not depend on case.
        type(activity, R.id.edittxt_random_code, captcha(activity).toLowerCase());
        AtomicInteger answered = new AtomicInteger();
        // Counts every finished request on the app's shared queue; the listener is removed right
        // after the wait so later steps are not counted.
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered.incrementAndGet();
        MaoMaoApplication.getRequestQueue().addRequestFinishedListener(listener);
        activity.findViewById(R.id.btn_request_auth_code).performClick();
        // Once a request has finished, the code row exists and can be looked up.
        waitFor(() -> answered.get() > 0);
        MaoMaoApplication.getRequestQueue().removeRequestFinishedListener(listener);
        // The code is taken from the authCodes row for this mobile, which is the value the backend
        // would send by SMS.
        return stub.store.find("authCodes", "mobile", mobile).get("code").getAsString();
    }

    @Test
    public void resetThenTheNewPasswordLogsIn() throws Exception {
        // Logging in first lets the test check that a completed reset logs the user out and clears
        // the saved password.
        loginAs("1");
        ResetPwdActivity reset = launch(ResetPwdActivity.class);
        assertEquals("Reset the password", reset.getSupportActionBar().getTitle().toString());
        String code = requestCode(stub, reset, R.id.reset_pwd_mobile_num, "13800000001");
        Button authButton = (Button) reset.findViewById(R.id.btn_request_auth_code);
        // After a successful request the button stays disabled with a countdown label that starts
        // with "Again in".
        assertFalse(authButton.isEnabled());
        assertTrue(authButton.getText().toString().startsWith("Again in"));

        type(reset, R.id.reset_pwd_auth_code, code);
        type(reset, R.id.reset_pwd_new_passwd, "newpass7");
        reset.findViewById(R.id.btn_reset_pwd_complete).performClick();
        // The activity finishes once the reset call returns, so the checks below see the backend's
        // result.
        waitFor(reset::isFinishing);

        assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
        assertFalse(MaoMaoApplication.getInstance().isLoggedIn());
        assertEquals("", LoginActivityTest.prefs().getString("passwd", ""));
        // The account row holds the MD5 of the new password, so the expected value is computed
        // with the same Utils.md5.
        assertEquals(Utils.md5("newpass7"), stub.store.find("accounts", "userId", "1").get("password").getAsString());
        LoginActivity login = LoginActivityTest.logIn(null, "newpass7");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongCaptchaStopsTheCodeRequestAndTapDrawsANewOne() throws Exception {
        ResetPwdActivity reset = launch(ResetPwdActivity.class);
        String shown = captcha(reset);
        // Tapping the image draws a new captcha, so the one that was shown is no longer valid.
        reset.findViewById(R.id.imgview_random_code).performClick();
        assertNotEquals(shown, captcha(reset));

        type(reset, R.id.reset_pwd_mobile_num, "13800000001");
        // Typing the replaced captcha makes the request fail its check on the device.
        type(reset, R.id.edittxt_random_code, shown);
        reset.findViewById(R.id.btn_request_auth_code).performClick();
        waitFor(() -> true);

        assertEquals(reset.getString(R.string.toast_random_code_incorrect), ShadowToast.getTextOfLatestToast());
        // An empty authCodes table shows that no request reached the backend, and the button must
        // stay usable.
        assertTrue(stub.store.table("authCodes").isEmpty());
        assertTrue(reset.findViewById(R.id.btn_request_auth_code).isEnabled());
    }

    @Test
    public void refusedCodeRequestFreesTheButton() throws Exception {
        ResetPwdActivity reset = launch(ResetPwdActivity.class);
        type(reset, R.id.reset_pwd_mobile_num, "13912345678");
        // This mobile has no account, so the backend refuses the request; waiting on isEnabled
        // covers the round trip before the toast and label are checked.
        type(reset, R.id.edittxt_random_code, captcha(reset));
        Button authButton = (Button) reset.findViewById(R.id.btn_request_auth_code);
        authButton.performClick();
        waitFor(authButton::isEnabled);

        assertEquals("No account has this mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals(reset.getString(R.string.btn_re_request_auth_code), authButton.getText().toString());
    }
}
