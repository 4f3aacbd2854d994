/*
 * Lets a merchant claim the pet shop passed in the intent. The flow has three steps: request an
 * SMS auth code for the signed-in user's mobile, attach a business-licence picture from the
 * gallery or camera, then submit the code, shop id, mobile and picture as a multipart POST. Each
 * request sets a result code on its JsonResponseProcessor, 9991 for the code request and 420 for
 * the claim, and onRequestComplete switches on that code. The chosen picture's file path is kept
 * as the image view's tag, which submit reads back. A successful claim finishes with RESULT_OK and
 * a string flag extra.
 */
package com.welneto.maomaomerchant.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.util.ButtonCountdownTimer;
import com.welneto.maomaomerchant.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ClaimPetshopActivity extends BaseAppCompatActivity implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener{

    /**
     * Read from the intent in onCreate; a null value stops the screen before initViews reads it.
     */
    private PetShopVO petShop;
    /**
     * Created on the first auth-code tap in the same handler that queues the request, then reused
     * on later taps.
     */
    private ButtonCountdownTimer countDownTimer;
    private EditText authCodeEdit;
    /**
     * The countdown timer is given this button to drive while a code request is pending.
     */
    private Button requestButton;
    /**
     * Kept in a field (and in the saved state) because the camera app writes to this URI and does
     * not return it in the result intent.
     */
    private Uri photoUri;

    /**
     * Reads petShop and the application's user, so it must run only after onCreate has checked
     * petShop for null.
     */
    private void initViews() {
        TextView petshopName = (TextView) findViewById(R.id.txtview_petshop_name);
        petshopName.setText(petShop.getName());
        TextView mobileNum = (TextView) findViewById(R.id.mobile_num);
        mobileNum.setText(MaoMaoApplication.getInstance().getUserVO().getMobile());
        ImageView imgView = (ImageView) findViewById(R.id.imgview_biz_licence);
        imgView.setOnClickListener(this);
        requestButton = (Button) findViewById(R.id.btn_request_auth_code);
        requestButton.setOnClickListener(this);
        authCodeEdit = (EditText) findViewById(R.id.edittxt_auth_code);
    }

    @Override
    public void onRequestComplete(boolean success, Object data, ErrorInfo error) {
        super.onRequestComplete(success, data, error);
        // The result code is the one set on the JsonResponseProcessor before queuing, which tells
        // which request finished.
        int resultCode = error.getResultCode();
        if (success) {
            switch (resultCode) {
                // claim request succeeded
                case 420:{
                    Intent intent = new Intent();
                    // The flag is the string "true", not a boolean, so the caller must read it as
                    // a string extra.
                    intent.putExtra("com.welneto.maomaomerchant.extra_petshop_claimed", "true");
                    setResult(RESULT_OK, intent);
                    finish();
                }break;
                default:break;
            }
        } else {
            switch (resultCode) {
                // auth code request failed: stop the countdown and re-enable the button
                case 9991: {
                    countDownTimer.cancel();
                    // onFinish is called directly after cancel so the end-of-countdown handling
                    // runs now rather than when the 60 seconds run out.
                    countDownTimer.onFinish();
                } break;
                default: break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "onActivityResult");
        }
        ImageView imgView = (ImageView) findViewById(R.id.imgview_biz_licence);
        // Cancelled or failed picks are ignored entirely; they also skip the base-class call in
        // the default branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // image picked from the gallery
                case 11: {
                    // The raw URI is shown first. It is replaced by a scaled bitmap, and the tag
                    // is set, only when a real file path resolves; otherwise submit later reports
                    // the licence as missing.
                    imgView.setImageURI(data.getData());
                    String path = Utils.getRealPathFromUri(this, data.getData());
                    if (!Utils.isEmpty(path)) {
                        imgView.setImageBitmap(Utils.loadScaledBitmap(path));
                        imgView.setTag(path);
                    }
                }break;
                // photo taken with the camera
                case 12:
                    // For the camera the path is taken from photoUri, which the saved state
                    // keeps when the screen is recreated meanwhile.
                    imgView.setImageURI(photoUri);
                    // photoUri is set in onMenuItemClick before the camera starts, or restored in
                    // onCreate if the screen was rebuilt.
                    if (photoUri != null) {
                        imgView.setImageBitmap(Utils.loadScaledBitmap(photoUri.getPath()));
                        // The tag holds the file path that submit uploads as the licence picture.
                        imgView.setTag(photoUri.getPath());
                    }
                    break;
                default:
                    // Request codes other than 11 and 12 go to the base class.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_request_auth_code: {
                JsonResponseProcessor listener = new JsonResponseProcessor(this, R.string.toast_verification_code_sent, -1);
                listener.setCompleteListener(this);
                listener.setMessageMode(2);
                String url = "https://www.petshop-service.example/app/rest/authCode/getAuthCode";
                Map<String, String> params = new HashMap<>();
                params.put("mobile",
                        MaoMaoApplication.getInstance().getUserVO().getMobile());
                params.put("businessType",
                        "normalType");
                MultipartRequest request = new MultipartRequest(Request.Method.GET, url, listener, listener, params);
                // 15,000 ms timeout with zero retries, so each tap sends the code request once; a
                // backoff multiplier of 1.0 leaves the timeout unchanged.
                DefaultRetryPolicy policy = new DefaultRetryPolicy(15 * 1000, 0, 1.0f);
                request.setRetryPolicy(policy);
                // Set so that a failed code request lands in the 9991 branch of onRequestComplete.
                listener.setResultCode(9991);
                MaoMaoApplication.addToRequestQueue(request);
                // 60,000 ms in total with 1,000 ms ticks, tied to requestButton.
                if (countDownTimer == null) {
                    countDownTimer = new ButtonCountdownTimer(this, 60 * 1000, 1000, requestButton);
                }
                // Started right after queuing, not on success; a failure stops it again through
                // onRequestComplete.
                countDownTimer.start();
            }break;
            case R.id.imgview_biz_licence: {
                // The popup offers gallery and camera choices, which are handled in
                // onMenuItemClick.
                PopupMenu popup = new PopupMenu(this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_avatar_picker, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();
            }break;
            default: break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_petshop);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The camera's answer may come to a new instance of this screen.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
        // Without a PetShopVO extra the error is logged and a RuntimeException is thrown, so the
        // screen cannot open without a shop.
        petShop = (PetShopVO) getIntent().getSerializableExtra(
                "com.welneto.maomaomerchant.extra_petshopvo");
        if (petShop == null) {
            AppLog.error(logTag, "PetshopVO is null");
            throw new RuntimeException(getString(R.string.data_error));
        }
        // Runs after the null check because it reads the shop's name.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when no camera photo was started.
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_claim_petshop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.btn_avatar_picker_img: {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Starting an intent with no matching activity would throw
                // ActivityNotFoundException, so a toast is shown instead.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(this, getString(R.string.no_app_to_perform_this_action), Toast.LENGTH_SHORT).show();
                } else {
                    // Request code 11 routes the result to the gallery branch of onActivityResult.
                    startActivityForResult(intent, 11);
                }
            }break;
            case R.id.btn_avatar_picker_cam: {
                // The camera permission is only checked here, not requested; if it is missing, the
                // user gets a toast and nothing starts.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.perm_camera_not_granted, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The URI is created and stored before launch, because the camera writes the
                    // full image to EXTRA_OUTPUT and onActivityResult reads it from photoUri.
                    photoUri = Utils.createImageUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        Toast.makeText(this, getString(R.string.no_app_to_perform_this_action), Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(intent, 12);
                    }
                }
            } break;
            // Unknown items are reported as not consumed.
            default: consumed = false; break;
        }
        return consumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_submit: {
                String authCode = authCodeEdit.getText().toString();
                // The code must be exactly six digits: "12345" fails the length test and "12a456"
                // fails isDigitsOnly, and both show the format toast filled with 6.
                if (Utils.isEmpty(authCode) || authCode.length() != 6 || !Utils.isDigitsOnly(authCode)) {
                    Toast.makeText(this, getString(R.string.toast_wrong_auth_code_format, 6), Toast.LENGTH_SHORT).show();
                } else {
                    // The tag is set only by onActivityResult, so it is null until a licence
                    // picture with a usable path is chosen.
                    String picPath = (String) ((ImageView) findViewById(R.id.imgview_biz_licence)).getTag();
                    if (Utils.isEmpty(picPath)) {
                        Toast.makeText(this, R.string.toast_biz_license_required, Toast.LENGTH_SHORT).show();
                    } else {
                        Map<String, String> params = new HashMap<>();
                        Map<String, File> files = new HashMap<>();
                        // The picture is sent as the multipart file part named "licensePic".
                        files.put("licensePic", new File(picPath));
                        params.put("psId", petShop.getId());
                        params.put("mobile",
                                MaoMaoApplication.getInstance().getUserVO().getMobile());
                        params.put("code", authCode);
                        JsonResponseProcessor listener = new JsonResponseProcessor(this);
                        listener.setMessageMode(2);
                        listener.setCompleteListener(this);
                        // Ties this response to the 420 branch, which finishes the screen on
                        // success.
                        listener.setResultCode(420);
                        MultipartRequest request = new MultipartRequest(
                                Request.Method.POST,
                                "https://www.petshop-service.example/app/rest/merchant/claimPetShop",
                                listener, listener, params, files);
                        // The loading indicator is shown before the request is queued.
                        Utils.showLoading(this);
                        MaoMaoApplication.addToRequestQueue(request);
                    }
                }
            }break;
            // Other items, such as the up arrow, go to the base class.
            default: consumed = super.onOptionsItemSelected(item);break;
        }
        return consumed;
    }
}
