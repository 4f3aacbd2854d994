/*
 * Signs a merchant in with a mobile number and password, then sends the signed-in user on to the
 * next screen. onCreate pre-fills both fields from shared preferences, where a password that was
 * already sent is kept only as its hash. The beforeTextChanged/afterTextChanged pair swaps that
 * stored hash for whatever the user starts typing. onClick checks the input and posts the login
 * form through performNetworkRequest. The JSON processor then calls onRequestComplete, which
 * records the user in the application object and preferences and opens either MainActivity or the
 * real-name auth screen.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.common.ui.LoadingDialog;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseAppCompatActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
                                                                    View.OnTouchListener {
    /**
     * Holds user_id, mobile_num and the hashed passwd in the maomao_shared_pref file; it is opened
     * in onCreate before any listener is attached, so every handler can rely on it.
     */
    private SharedPreferences prefs;
    /**
     * 0 for the mobile field, 1 for the password field, -1 until either changes focus;
     * onFocusChange sets it when a field gains or loses focus, and the text watcher, shared by
     * both fields, uses it to tell them apart.
     */
    private int focusedFieldIndex = -1;
    private EditText mobileNumEdit;
    private EditText passwdEdit;
    // where the text typed over the saved password starts, and its length; -1 when none
    private int typedStart = -1, typedLen;

    /**
     * Created on the first show and reused after that, so repeated logins do not build a new
     * dialog.
     */
    private LoadingDialog loadingDialog;

    Gson gson = new Gson();

    /**
     * Shows the logging-in dialog and queues a multipart request; its processor parses the body
     * into a UserVO and reports to onRequestComplete, which dismisses the dialog. The same
     * processor is passed as both success and error listener.
     */
    private void performNetworkRequest(int method, String url, Map<String, String> params) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "performNetworkRequest");
        }

        showLoadingSafely();

        JsonResponseProcessor processor = new JsonResponseProcessor(this, UserVO.class);
        processor.setCompleteListener(this);
        processor.setMessageMode(2);
        MaoMaoApplication.addToRequestQueue(new MultipartRequest(method,
                url,
                processor,
                processor,
                params));
    }

    /**
     * Dialogs must be shown on the UI thread, so a call from another thread is posted there
     * through runOnUiThread.
     */
    private void showLoadingSafely() {
        if (!Utils.isMainThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        } else {
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(this,
                    null,
                    getString(R.string.loading_text_logging_in),
                    true, false);
        } else {
            loadingDialog.show();
        }
    }

    /**
     * Counterpart of showLoadingSafely; nothing happens if the dialog was never created.
     */
    private void dismissLoadingSafely() {
        if (!Utils.isMainThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
        } else {
            dismissLoadingDialog();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestComplete(boolean success, Object result, ErrorInfo errorInfo) {
        super.onRequestComplete(success, result, errorInfo);

        // Dismissed before the success check, so a failed login also clears the dialog.
        dismissLoadingSafely();

        if (success && result instanceof UserVO) {
            UserVO userVO = (UserVO) result;
            String mobileNum = mobileNumEdit.getText().toString().trim();
            String password = passwdEdit.getText().toString().trim();
            // Whether a hash is already saved decides below whether a new one is written.
            String lastPasswd = prefs.getString("passwd", "").trim();

            // When a different account signs in, or no user_id was saved yet, the cached avatar
            // image in the files directory is deleted so the previous user's picture is not
            // reused; delete just returns false if the file is absent.
            if (!prefs.getString("user_id", "").equals(userVO.getId())) {
                String userAvatarPath = LoginActivity.this.getFilesDir()
                        + File.separator + "user_avatar.jpg";
                File img = new File(userAvatarPath);
                img.delete();
            }

            MaoMaoApplication.getInstance().setUserVO(userVO);
            MaoMaoApplication.getInstance().setLoggedIn(true);

            // user_id is always rewritten; mobile_num is written only when both trimmed fields are
            // non-empty.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user_id", userVO.getId());
            if (!Utils.isEmpty(mobileNum) && !Utils.isEmpty(password)) {
                editor.putString("mobile_num", mobileNum);
                // only store the password when none is saved yet
                if (Utils.isEmpty(lastPasswd) && !Utils.isEmpty(password)) {
                    // The hash is taken from the untrimmed field text; later logins send this
                    // saved hash unchanged from onClick.
                    editor.putString("passwd", Utils.md5(passwdEdit.getText().toString()));
                }
            }

            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();

            // If saveUser reports failure, the user gets a toast and stays on this screen; the
            // login state and preferences set above remain.
            if (!MaoMaoApplication.getInstance().saveUser()) {
                Toast.makeText(this, this.getString(R.string.alert_write_file_failed), Toast.LENGTH_SHORT).show();
            } else {
                // A realinfo of "true" or "verifying" goes straight to MainActivity. Any other
                // value, null included, opens UserAuthActivity, telling it the step may be
                // skipped, that realinfo need not be re-checked, and to continue to MainActivity.
                if ("true".equals(userVO.getRealinfo())
                        || "verifying".equals(userVO.getRealinfo())) {
                    startActivity(new Intent(this, MainActivity.class));
                    // finish in both branches takes the login screen off the back stack.
                    finish();
                } else {
                    Intent it = new Intent(this, UserAuthActivity.class);
                    it.putExtra("com.welneto.maomaomerchant.extra_auth_skippable", true);
                    it.putExtra("com.welneto.maomaomerchant.extra_should_chk_user_realinfo", false);
                    it.putExtra("com.welneto.maomaomerchant.extra_next_class", MainActivity.class);
                    startActivity(it);
                    finish();
                }
            }
        } else {
            if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
                AppLog.debug(logTag, "login failed!!!");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Acts only on the field whose focus changed last; with -1 nothing happens.
        switch (focusedFieldIndex) {
        case 0:
            // Activated means non-empty here; onTouch honours the clear icon only on an activated
            // field.
            mobileNumEdit.setActivated(
                    !Utils.isEmpty(mobileNumEdit.getText().toString()));
            break;

        case 1:
            if (typedStart >= 0) {
                int from = typedStart;
                // typedStart is cleared before replace because replace edits s and runs this
                // watcher again; the nested pass then sees -1 and only updates the activated
                // state. Example: the field holds the saved hash of length n and the user types
                // "a" at its end, so start = n and after = 1, and the field is cut down to "a".
                typedStart = -1;
                s.replace(0, s.length(), s.subSequence(from, from + typedLen).toString());
            }
            passwdEdit.setActivated(
                    !Utils.isEmpty(passwdEdit.getText().toString()));
            break;

        default:
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Matches only while the field still holds exactly the saved hash; removing passwd from
        // preferences makes every later edit fail the check, so the swap happens once per
        // pre-filled value.
        if (focusedFieldIndex == 1) {
            String savedPasswd = prefs.getString("passwd", "");
            String passwd = s.toString();

            if (!Utils.isEmpty(savedPasswd) && !Utils.isEmpty(passwd)) {
                if (savedPasswd.equals(passwd)) {
                    prefs.edit().remove("passwd").apply();
                    // the saved password gives way to the typed text once the edit is done
                    typedStart = start;
                    // after is the number of characters about to replace count characters at
                    // start.
                    typedLen = after;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of calling super, which would finish this
        // activity.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        // Both values are read untrimmed; only the login branch uses them.
        String passwd = passwdEdit.getText().toString();
        String mobileNum = mobileNumEdit.getText().toString();

        switch (view.getId()) {
            case R.id.btn_register:
                startActivity(new Intent(LoginActivity.this,
                        RegisterActivity.class));
                break;

            case R.id.btn_login:
                if (Utils.isEmpty(mobileNum)
                        || !Utils.isValidPhone(mobileNum)) {
                    Toast.makeText(this,
                            LoginActivity.this.getString(R.string.toast_wrong_mobile_num_format),
                            Toast.LENGTH_SHORT).show();

                } else if (Utils.isEmpty(passwd) || passwd.length() < 6) {
                    // The minimum length 6 is also passed as the format argument of the message.
                    Toast.makeText(this,
                            LoginActivity.this.getString(R.string.toast_passwd_len_too_short, 6),
                            Toast.LENGTH_SHORT).show();

                } else {
                    Utils.hideKeyboard(this);
                    Map<String, String> params = new HashMap<>();
                    params.put("loginName", mobileNumEdit.getText().toString());
                    String lastPasswd = prefs.getString("passwd", "");
                    // With a saved hash the field still shows that hash, so it is sent as it is;
                    // otherwise the typed text is hashed. After any edit of a pre-filled field,
                    // beforeTextChanged has already removed the saved hash, so new text gets
                    // hashed.
                    params.put("password", Utils.isEmpty(lastPasswd) ? Utils.md5(passwd) : lastPasswd);
                    Utils.putLoginPlatform(params);
                    performNetworkRequest(MultipartRequest.Method.POST, "https://www.merchant-api.example/app/rest/merchant/login", params);
                }
                break;

            case R.id.forget_passwd:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSwipeBackEnabled(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        prefs = getSharedPreferences("maomao_shared_pref", Context.MODE_PRIVATE);

        mobileNumEdit = (EditText) findViewById(R.id.mobile_num);
        passwdEdit = (EditText) findViewById(R.id.passwd);

        // The fields are filled before the listeners below are attached, so this pre-fill neither
        // fires the watcher nor removes the saved hash.
        mobileNumEdit.setText(prefs.getString("mobile_num", ""));
        passwdEdit.setText(prefs.getString("passwd", ""));

        mobileNumEdit.setOnTouchListener(this);
        mobileNumEdit.setOnFocusChangeListener(this);
        mobileNumEdit.addTextChangedListener(this);

        passwdEdit.setOnTouchListener(this);
        passwdEdit.setOnFocusChangeListener(this);
        passwdEdit.addTextChangedListener(this);

        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        TextView txtviewForgetPwd = (TextView) findViewById(R.id.forget_passwd);
        txtviewForgetPwd.setOnClickListener(this);
        // setFlags replaces all paint flags, so anti-aliasing is switched back on after the
        // underline is set.
        txtviewForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtviewForgetPwd.getPaint().setAntiAlias(true);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            ((EditText) v).setActivated((hasFocus && !Utils.isEmpty(((EditText) v).getText().toString())));

            // The index is set when focus is gained and when it is lost, so it names the field
            // whose focus changed last.
            switch (v.getId()) {
            case R.id.mobile_num:
                focusedFieldIndex = 0;
                break;

            case R.id.passwd:
                focusedFieldIndex = 1;
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            // Index 2 of getCompoundDrawables is the right-hand drawable, used as a clear icon.
            Drawable drawableCancel = editText.getCompoundDrawables()[2];

            // Only a finger lift on an activated field that has the icon counts; down and move
            // events pass through, so normal focus and cursor handling still happen.
            if (event.getAction() == MotionEvent.ACTION_UP && drawableCancel != null && v.isActivated()) {
                // Compares the raw x of the touch with the view's right edge minus the icon width;
                // for example, right 1000 and a 60-pixel icon accept x from 940.
                if (event.getRawX() >= (editText.getRight() - drawableCancel.getBounds().width())) {
                    if (v.getId() == R.id.passwd) {
                        // Clearing the password also drops the saved hash, so the next login
                        // hashes newly typed text.
                        prefs.edit().remove("passwd").apply();
                    }

                    editText.setText("");
                    // Returning true consumes the lift, so the field does not also treat it as a
                    // tap.
                    consumed = true;
                }
            }
        }

        return consumed;
    }
}
