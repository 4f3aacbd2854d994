/*
 * Collects a mobile number, captcha answer, SMS code and password, and checks them locally in
 * clickHandler. It then sends either an auth-code request or a registration request and records
 * which one in pendingAction. Both requests report back through onRequestComplete, where
 * pendingAction decides what follows: a successful registration returns to the login screen, and a
 * failed code request resets the countdown button. onCreate sets the captcha image and its
 * expected answer, and a tap on the image replaces both together.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.util.ButtonCountdownTimer;
import com.welneto.maomaomerchant.util.CaptchaGenerator;
import com.welneto.maomaomerchant.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Register a new account.
 */
public class RegisterActivity extends BaseAppCompatActivity {
    private Button authButton;
    private EditText mobileInput;
    private EditText authCodeInput;
    private EditText passwdInput;
    private EditText randomCodeInput;
    private ImageView randomCodeView;
    /**
     * Shared preferences file that onRequestComplete writes the registered mobile number to.
     */
    private SharedPreferences prefs;
    private CaptchaGenerator captchaImage;
    /**
     * Answer to the captcha bitmap currently shown; it is replaced only together with that bitmap.
     */
    private String expectedRandomCode;
    private ButtonCountdownTimer authTimer;
    // 9991: auth code requested, 502: registration requested
    private int pendingAction = 9991;

    /**
     * Checks run in a fixed order and stop at the first one that fails: captcha refresh when the
     * image is tapped, then phone format, then the captcha answer, then either the auth-code
     * button or the registration checks. So both requests need a valid mobile number and a
     * matching captcha, and only registration needs the code and password.
     */
    public void clickHandler(View view) {
        String mobile = mobileInput.getText().toString();
        String authCode = authCodeInput.getText().toString();
        String passwd = passwdInput.getText().toString();
        String randomCode = randomCodeInput.getText().toString();
        JsonResponseProcessor responseProcessor;
        MultipartRequest request;

        if (view.getId() == R.id.imgview_random_code) {
            randomCodeView.setImageBitmap(captchaImage.getBitmap());
            expectedRandomCode = captchaImage.getCode();
        } else if (Utils.isEmpty(mobile) || !Utils.isValidPhone(mobile)) {
            Toast.makeText(this, getString(R.string.toast_wrong_mobile_num_format), Toast.LENGTH_SHORT).show();
        } else if (!expectedRandomCode.equalsIgnoreCase(randomCode)) {
            // Reached when the answer differs from the shown captcha; case is ignored, so "ab3x"
            // would pass for "AB3X".
            Toast.makeText(this, R.string.toast_random_code_incorrect, Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.btn_request_auth_code) {
            responseProcessor = new JsonResponseProcessor(this, R.string.toast_verification_code_sent, -1);
            responseProcessor.setMessageMode(2);
            responseProcessor.setCompleteListener(this);
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("businessType", "register");
            request = new MultipartRequest(Request.Method.GET,
                    "https://www.pet-service.example/app/rest/authCode/getAuthCode",
                    responseProcessor, responseProcessor, params);
            // 15-second timeout and no retries, so a slow request is not sent a second time.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
            // Set before queuing so that the completion callback can tell which request it belongs
            // to.
            pendingAction = 9991;
            MaoMaoApplication.addToRequestQueue(request);

            // One timer is made on first use and restarted on each later request; it counts down
            // 60 seconds in one-second ticks on the auth-code button.
            if (authTimer == null) {
                authTimer = new ButtonCountdownTimer(this, 60 * 1000, 1000, authButton);
            }
            // Started as soon as the request is queued, not when it succeeds; a failure is undone
            // in onRequestComplete.
            authTimer.start();
        } else if (Utils.isEmpty(authCode) || authCode.length() != 6 || !Utils.isDigitsOnly(authCode)) {
            // Reached when the code is not exactly 6 digits; for example, "12345" fails on length
            // and "12a456" fails the digit check.
            Toast.makeText(this, getString(R.string.toast_wrong_auth_code_format, 6), Toast.LENGTH_SHORT).show();
        } else if (passwd.length() < 6) {
            Toast.makeText(this, getString(R.string.toast_passwd_len_too_short, 6), Toast.LENGTH_SHORT).show();
        } else {
            responseProcessor = new JsonResponseProcessor(this);
            responseProcessor.setCompleteListener(this);
            responseProcessor.setMessageMode(2);
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("code", authCode);
            // The password goes to the server as Utils.md5 of the typed text, not as typed.
            params.put("password", Utils.md5(passwd));
            request = new MultipartRequest(Request.Method.POST,
                    "https://www.pet-service.example/app/rest/user/register",
                    responseProcessor, responseProcessor, params);
            Utils.showProgressDialog(this, R.string.loading_text_registering, true);
            pendingAction = 502;
            MaoMaoApplication.addToRequestQueue(request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        authButton = (Button) findViewById(R.id.btn_request_auth_code);
        mobileInput = (EditText) findViewById(R.id.register_mobile_num);
        authCodeInput = (EditText) findViewById(R.id.edittxt_auth_code);
        passwdInput = (EditText) findViewById(R.id.register_passwd);
        prefs = getSharedPreferences("maomao_shared_pref", MODE_PRIVATE);

        randomCodeInput = (EditText) findViewById(R.id.edittxt_random_code);
        randomCodeView = (ImageView) findViewById(R.id.imgview_random_code);
        Resources res = getResources();
        captchaImage = CaptchaGenerator.create(
                res.getDimensionPixelSize(R.dimen.random_code_img_height),
                res.getDimensionPixelSize(R.dimen.random_code_img_width),
                res.getDimensionPixelSize(R.dimen.random_code_font_size),
                res.getInteger(R.integer.random_code_length));
        randomCodeView.setImageBitmap(captchaImage.getBitmap());
        expectedRandomCode = captchaImage.getCode();
    }

    @Override
    public void onRequestComplete(boolean success, Object result, ErrorInfo errorInfo) {
        // Lets the base class dismiss the loading dialog first.
        super.onRequestComplete(success, result, errorInfo);
        if (success && pendingAction == 502) {
            // back to the login form, with the new mobile filled in
            prefs.edit().putString("mobile_num", mobileInput.getText().toString())
                    .remove("passwd").apply();
            // CLEAR_TOP brings an existing login screen forward and clears the activities above
            // it, and finish() removes this one in any case.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (!success && pendingAction == 9991) {
            // Cancelling and then calling onFinish resets the button at once instead of waiting
            // out the countdown; a successful code request does nothing here.
            authTimer.cancel();
            authTimer.onFinish();
        }
    }
}
