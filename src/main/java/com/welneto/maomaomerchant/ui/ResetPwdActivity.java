/*
 * Lets a user set a new password by phone number in two requests: one asks the server to send an
 * auth code, the other posts the mobile number, the code and the hashed new password. Both buttons
 * check the phone format and compare the typed captcha with expectedRandomCode, which onCreate and
 * taps on the captcha image set from captchaImage. pendingAction records which request was sent
 * last so onRequestComplete can react: a successful reset logs the user out and opens
 * LoginActivity, and a failed code request ends the countdown on the request button.
 */
package com.welneto.maomaomerchant.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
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
 * Create a new password.
 */
public class ResetPwdActivity extends BaseAppCompatActivity implements DialogInterface.OnClickListener {
    private Button authButton;
    private EditText mobileInput;
    private EditText authCodeInput;
    private EditText newPwdInput;
    private EditText randomCodeInput;
    private ImageView randomCodeView;
    /**
     * Opened in onCreate from "maomao_shared_pref"; read to prefill the mobile number and edited
     * after a successful reset to drop the stored password.
     */
    private SharedPreferences prefs;
    private CaptchaGenerator captchaImage;
    /**
     * Answer for the captcha image currently shown, compared case-insensitively with
     * randomCodeInput, so "aB3x" matches "AB3X".
     */
    private String expectedRandomCode;
    /**
     * Created on the first code request and reused afterward, so each later request restarts the
     * same timer.
     */
    private ButtonCountdownTimer authTimer;
    // 9991: auth code requested, 501: password reset requested
    private int pendingAction = 9991;

    /**
     * Handles the clickable views by id; every input is read up front though each case uses only
     * some of them. Each request case checks its inputs in a fixed order and shows a toast for the
     * first failed check, sending nothing.
     */
    public void clickHandler(View view) {
        String mobile = mobileInput.getText().toString();
        String authCode = authCodeInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String randomCode = randomCodeInput.getText().toString();
        JsonResponseProcessor responseProcessor;
        MultipartRequest request;

        switch (view.getId()) {
            case R.id.btn_request_auth_code:
                if (!Utils.isEmpty(mobile) && Utils.isValidPhone(mobile)) {
                    if (expectedRandomCode.equalsIgnoreCase(randomCode)) {
                        // Request auth code
                        responseProcessor = new JsonResponseProcessor(this, R.string.toast_verification_code_sent, -1);
                        responseProcessor.setMessageMode(2);
                        responseProcessor.setCompleteListener(this);
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", mobile);
                        params.put("businessType", "resetpw");
                        request = new MultipartRequest(Request.Method.GET,
                                "https://www.pet-service.example/app/rest/authCode/getAuthCode",
                                responseProcessor, responseProcessor, params);
                        // Volley policy: 15000 ms timeout, zero retries, backoff multiplier 1.0,
                        // so one failed attempt reports an error instead of sending the code
                        // request again.
                        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
                        // Set before queueing so the completion handler knows the response belongs
                        // to the code request.
                        pendingAction = 9991;
                        MaoMaoApplication.addToRequestQueue(request);

                        // The timer is created after queueing; Volley delivers the response later
                        // on the main thread, so authTimer is already set when onRequestComplete
                        // cancels it.
                        if (authTimer == null) {
                            // Given 60000 ms, 1000 ms and the button it drives.
                            authTimer = new ButtonCountdownTimer(this, 60 * 1000, 1000, authButton);
                        }
                        authTimer.start();
                    } else {
                        Toast.makeText(this, R.string.toast_random_code_incorrect, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_wrong_mobile_num_format), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_reset_pwd_complete:
                if (!Utils.isEmpty(mobile) && Utils.isValidPhone(mobile)) {
                    // The auth code must be exactly six characters, all digits: "12345" fails the
                    // length check and "12a456" fails the digit check.
                    if (!Utils.isEmpty(authCode) && authCode.length() == 6 && Utils.isDigitsOnly(authCode)) {
                        // check password length
                        boolean legalPassword = newPwd.length() >= 6;
                        if (legalPassword) {
                            if (expectedRandomCode.equalsIgnoreCase(randomCode)) {
                                responseProcessor = new JsonResponseProcessor(this);
                                responseProcessor.setCompleteListener(this);
                                responseProcessor.setMessageMode(2);
                                Map<String, String> params = new HashMap<>();
                                params.put("mobile", mobile);
                                params.put("code", authCode);
                                // The password goes to the server as the result of Utils.md5 on
                                // the typed text, not the text itself.
                                params.put("password", Utils.md5(newPwd));
                                request = new MultipartRequest(Request.Method.POST,
                                        "https://www.pet-service.example/app/rest/user/resetpw",
                                        responseProcessor, responseProcessor, params);
                                // A progress dialog covers the reset request; the code request
                                // shows none.
                                Utils.showProgressDialog(this, R.string.loading_text_reseting, true);
                                pendingAction = 501;
                                MaoMaoApplication.addToRequestQueue(request);
                            } else {
                                Toast.makeText(this, R.string.toast_random_code_incorrect, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.toast_passwd_len_too_short, 6), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.toast_wrong_auth_code_format, 6), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_wrong_mobile_num_format), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgview_random_code:
                // Tapping the captcha image reloads the bitmap and the expected answer from the
                // same generator, keeping the two in step.
                randomCodeView.setImageBitmap(captchaImage.getBitmap());
                expectedRandomCode = captchaImage.getCode();
                break;

            default:
                // Any other view wired to this handler only shows its numeric id.
                Toast.makeText(this, "Clicked: " + view.getId(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        authButton = (Button) findViewById(R.id.btn_request_auth_code);
        mobileInput = (EditText) findViewById(R.id.reset_pwd_mobile_num);
        authCodeInput = (EditText) findViewById(R.id.reset_pwd_auth_code);
        newPwdInput = (EditText) findViewById(R.id.reset_pwd_new_passwd);
        // The saved mobile number prefills the phone field; with none stored the field starts
        // empty.
        prefs = getSharedPreferences("maomao_shared_pref", MODE_PRIVATE);
        mobileInput.setText(prefs.getString("mobile_num", ""));

        // random code verification
        randomCodeInput = (EditText) findViewById(R.id.edittxt_random_code);
        randomCodeView = (ImageView) findViewById(R.id.imgview_random_code);
        Resources res = getResources();
        // Arguments are image height, width, font size and code length, all read from resources.
        captchaImage = CaptchaGenerator.create(
                res.getDimensionPixelSize(R.dimen.random_code_img_height),
                res.getDimensionPixelSize(R.dimen.random_code_img_width),
                res.getDimensionPixelSize(R.dimen.random_code_font_size),
                res.getInteger(R.integer.random_code_length));
        randomCodeView.setImageBitmap(captchaImage.getBitmap());
        // Must be set here: both request buttons call equalsIgnoreCase on it.
        expectedRandomCode = captchaImage.getCode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar gets no action items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate simply closes this screen.
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button closes the screen; any other button leaves the form open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            finish();
        }
    }

    @Override
    public void onRequestComplete(boolean success, Object result, ErrorInfo errorInfo) {
        // The superclass handles every response first; the code below only adds outcomes tied to
        // pendingAction.
        super.onRequestComplete(success, result, errorInfo);
        if (success) {
            switch (pendingAction) {
                case 501:
                    // A successful reset logs the user out and removes "passwd" from prefs while
                    // keeping the mobile number, then replaces this screen with LoginActivity.
                    MaoMaoApplication.getInstance().setLoggedIn(false);
                    prefs.edit().remove("passwd").apply();  // forget the stored password
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    break;
            }
        } else {
            switch (pendingAction) {
                case 9991:
                    // A failed code request cancels the countdown and calls its finish handler
                    // directly, ending the wait right away.
                    authTimer.cancel();
                    authTimer.onFinish();
                    break;
            }
        }
    }
}
