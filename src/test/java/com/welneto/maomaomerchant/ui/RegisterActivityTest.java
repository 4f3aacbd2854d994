/*
 * Registers a new account from the login screen against the stub backend. A code is requested for
 * a mobile number and typed with a new password; on success the screen finishes and starts login
 * with the number filled in, where the password logs in. A wrong code instead shows the server's
 * message and creates no account. The typing and code helpers are shared with the password reset
 * tests.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

    private RegisterActivity openFromLogin() {
        // Reaching the form through the login screen's register button matches how users arrive
        // there.
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        return launch(RegisterActivity.class, nextStarted(login));
    }

    private void fillAndRegister(RegisterActivity register, String code) {
        ResetPwdActivityTest.type(register, R.id.edittxt_auth_code, code);
        ResetPwdActivityTest.type(register, R.id.register_passwd, "fresh99");
        register.findViewById(R.id.btn_register_complete).performClick();
    }

    @Test
    public void registrationReturnsToLoginWhereTheNewPasswordLogsIn() throws Exception {
        RegisterActivity register = openFromLogin();
        assertEquals("Register", register.getSupportActionBar().getTitle().toString());
        // The helper asks for a code for this number and returns the one the stub stored.
        String code = ResetPwdActivityTest.requestCode(stub, register, R.id.register_mobile_num, "13900000009");
        fillAndRegister(register, code);
        waitFor(register::isFinishing);

        assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        // The stub keeps the MD5 of the password, not the plain text.
        assertEquals(Utils.md5("fresh99"), stub.store.find("accounts", "mobile", "13900000009").get("password").getAsString());
        // The login helper passes no mobile number, so the prefilled number comes from the
        // registration.
        LoginActivity login = LoginActivityTest.logIn(null, "fresh99");
        assertEquals("13900000009", ((EditText) login.findViewById(R.id.mobile_num)).getText().toString());
        Intent next = nextStarted(login);
        assertEquals(UserAuthActivity.class.getName(), next.getComponent().getClassName());
        // The first login after registering opens the auth screen with skipping allowed.
        assertTrue(next.getBooleanExtra("com.welneto.maomaomerchant.extra_auth_skippable", false));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        RegisterActivity register = openFromLogin();
        String code = ResetPwdActivityTest.requestCode(stub, register, R.id.register_mobile_num, "13900000009");
        ShadowToast.reset();
        // A code that surely differs is chosen: if the real code is "123456" the form gets
        // "654321", otherwise "123456".
        fillAndRegister(register, code.equals("123456") ? "654321" : "123456");
        // Old toasts were reset before submitting, so the first toast shown is the server's reply.
        waitFor(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("The code is wrong or has expired", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // The screen stays open and no account exists for the number.
        assertNull(stub.store.find("accounts", "mobile", "13900000009"));
    }
}
