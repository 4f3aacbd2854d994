/*
 * Collects a user's name, ID number and two ID-card photos and submits them for real-name
 * verification, usually after first asking the server for the current verification status.
 * onCreate either starts that status query through the refresh layout or shows the form at once,
 * and onRequestComplete either reveals the form and menu or leaves through finishAuth. Tapping
 * either photo records the side in selectedSide and opens a popup whose camera or gallery choice
 * starts another activity. onActivityResult then stores the chosen image's path in that view's
 * tag, which the submit action reads back to build its multipart upload.
 */
package com.welneto.maomaomerchant.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.UserRealInfoVO;
import com.welneto.maomaomerchant.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the completion listener for its own requests, the refresh listener, the click listener
 * for the two ID photo views and the listener for the photo-source popup.
 */
public class UserAuthActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private ViewSwitcher viewSwitcher;

    private Menu optionsMenu;
    /**
     * Which photo view gets the next picked image: set in onClick and read in onActivityResult, so
     * it must not change while the picker is open.
     */
    private int selectedSide = 123; // default to side a; 234 means side b

    /**
     * Output location handed to the camera app, kept so that request 12 can load the photo from it
     * when it returns.
     */
    private Uri photoUri;

    /**
     * Read from the launching intent; when false, the skip menu item is removed and the Up button
     * is shown.
     */
    private boolean skippable = false;
    /**
     * True once the form is shown; onCreateOptionsMenu uses it to decide whether menu items start
     * visible, so submit and skip stay hidden while the status query is pending.
     */
    private boolean dataLoaded = false;

    /**
     * With a next activity class in the intent, starts it without setting any result; otherwise
     * returns RESULT_OK with the info, which may be null, to the caller. Both paths finish this
     * activity.
     */
    private void finishAuth(UserRealInfoVO userRealInfoVO) {
        Class<?> clazz =  (Class<?>) getIntent().getSerializableExtra("com.welneto.maomaomerchant.extra_next_class");
        Intent intent = new Intent();
        if (clazz != null) {
            intent.setClass(this, clazz);
            startActivity(intent);
        } else {
            intent.putExtra("com.welneto.maomaomerchant.extra_user_realinfo", userRealInfoVO);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Only the two ID photo views get this click listener, which is why onClick's default branch
     * simply returns.
     */
    private void initViews() {
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3);
        refreshLayout.setOnRefreshListener(this);

        findViewById(R.id.imgview_user_id_img_a).setOnClickListener(this);
        findViewById(R.id.imgview_user_id_img_b).setOnClickListener(this);
    }

    /**
     * optionsMenu is null if the menu has not been created yet; in that case onCreateOptionsMenu
     * later shows the items because dataLoaded is already true.
     */
    private void showContent() {
        viewSwitcher.setVisibility(View.VISIBLE);
        viewSwitcher.setDisplayedChild(0);

        if (optionsMenu != null) {
            final int count = optionsMenu.size();
            for (int i=0; i<count; i++) {
                optionsMenu.getItem(i).setVisible(true);
            }
        }
    }

    /**
     * Receives both the status query and the submit response; the refresh indicator is stopped in
     * every case before branching.
     */
    @Override
    public void onRequestComplete(boolean success, Object object, ErrorInfo errorInfo) {
        super.onRequestComplete(success, object, errorInfo);

        refreshLayout.setRefreshing(false);

        int resultCode = errorInfo.getResultCode();
        if (success) {
            if (object instanceof UserRealInfoVO) {
                final UserRealInfoVO userRealInfoVO = (UserRealInfoVO) object;
                // The cached user's real-info flag is updated before the status is checked, so it
                // is stored even when the form is then shown.
                MaoMaoApplication.getInstance().getUserVO().setRealinfo(userRealInfoVO.getVerified());

                switch (resultCode) {
                    // 105: result of the real-info status query
                    case 105:
                        // Any status other than "verifying" or "true", for example "false" or
                        // null, means the user still has to submit, so the form is shown and
                        // pull-to-refresh is disabled so the query cannot be repeated. A pending
                        // or completed verification instead leaves after the anim_duration delay.
                        if (!"verifying".equals(userRealInfoVO.getVerified()) && !"true".equals(userRealInfoVO.getVerified())) {
                            dataLoaded = true;
                            showContent();
                            refreshLayout.setEnabled(false);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishAuth(userRealInfoVO);
                                }
                            }, getResources().getInteger(R.integer.anim_duration));
                        }
                        break;
                    // Any other result code leaves at once and hands on the returned info.
                    default:
                        finishAuth(userRealInfoVO);
                        break;
                }
            } else {
                // Success without a UserRealInfoVO: for the status query this counts as no record
                // and shows the form; for anything else a data-error toast is shown and finishAuth
                // runs with null.
                switch (resultCode) {
                    case 105:
                        dataLoaded = true;
                        showContent();
                        refreshLayout.setEnabled(false);
                        break;
                    default:
                        Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
                        finishAuth(null);
                        break;
                }
            }
        } else {
            // A failed request shows the switcher's second child instead of the form and keeps the
            // activity open.
            viewSwitcher.setVisibility(View.VISIBLE);
            viewSwitcher.setDisplayedChild(1);
        }
    }

    /**
     * Sends the status query, tagged with result code 105 so onRequestComplete can tell it apart.
     * Without a network it stops the indicator and returns without sending anything.
     */
    @Override
    public void onRefresh() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "refreshing");
        }

        if (!Utils.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonResponseProcessor processor = new JsonResponseProcessor(this, UserRealInfoVO.class);
        processor.setCompleteListener(this);
        processor.setResultCode(105);
        MaoMaoApplication.addToRequestQueue(new MultipartRequest(MultipartRequest.Method.POST, "https://shop.example/app/rest/user/getRealInfo", processor, processor));
    }

    /**
     * The target view depends on selectedSide as it was when the popup opened. The path saved in
     * the view's tag is what submit later uploads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "onActivityResult");
        }

        if (resultCode == RESULT_OK) {
            final ImageView imageView;
            if (selectedSide == 123) {
                imageView = (ImageView) findViewById(R.id.imgview_user_id_img_a);
            } else {
                imageView = (ImageView) findViewById(R.id.imgview_user_id_img_b);
            }

            switch (requestCode) {
                // 11: image picked from gallery
                case 11:
                    String realPath = Utils.getRealPathFromUri(this,data.getData());

                    // If the gallery result cannot be resolved to a path, the view and its tag
                    // keep their earlier image.
                    if (!Utils.isEmpty(realPath)) {
                        imageView.setImageBitmap(Utils.loadScaledBitmap(realPath));
                        imageView.setTag(realPath);
                    }
                    break;
                // 12: photo taken with the camera
                case 12:
                    // Loads from the URI created before the camera was launched.
                    if (photoUri != null) {
                        imageView.setImageBitmap(Utils.loadScaledBitmap(photoUri.getPath()));
                        imageView.setTag(photoUri.getPath());
                    }
                    break;
                // Unknown request codes, like every non-OK result, go to the base class.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // For example, tapping the side-B view sets 234, and the next picked image lands in
        // imgview_user_id_img_b.
        switch (v.getId()) {
            case R.id.imgview_user_id_img_a:
                selectedSide = 123;
                break;
            case R.id.imgview_user_id_img_b:
                selectedSide = 234;
                break;
            default:
                return;
        }

        // The keyboard is hidden before the popup is shown.
        Utils.hideKeyboard(this);

        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.popup_avatar_picker, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_auth);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be read before the action bar and menu are set up, since both branch on it.
        skippable = getIntent().getBooleanExtra("com.welneto.maomaomerchant.extra_auth_skippable", false);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !skippable) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initViews();

        // Defaults to true. The query is posted so it runs after layout, with the refresh
        // indicator turned on before onRefresh. When the check is turned off, the form is shown at
        // once and dataLoaded is set so the menu becomes visible.
        if (getIntent().getBooleanExtra("com.welneto.maomaomerchant.extra_should_chk_user_realinfo", true)) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
        } else {
            refreshLayout.setEnabled(false);
            viewSwitcher.setVisibility(View.VISIBLE);
            dataLoaded = true;
            viewSwitcher.setDisplayedChild(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When not skippable, the skip item is removed before the visibility loop, so only the
        // remaining items follow dataLoaded.
        getMenuInflater().inflate(R.menu.menu_user_auth, menu);
        this.optionsMenu = menu;
        if (!skippable) {
            this.optionsMenu.removeItem(R.id.action_skip);
        }
        final int count = optionsMenu.size();
        for (int i=0; i<count; i++) {
            optionsMenu.getItem(i).setVisible(dataLoaded);
        }
        return super.onCreateOptionsMenu(this.optionsMenu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.btn_avatar_picker_cam:
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.perm_camera_not_granted, Toast.LENGTH_LONG).show();
                    break;
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The photo URI is created before the launch so onActivityResult can find the
                // file; it stays set even if no camera app resolves.
                photoUri = Utils.createImageUri();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, 12);
                } else {
                    Toast.makeText(this, getString(R.string.no_app_to_perform_this_action), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_avatar_picker_img:
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // If no app can handle the pick intent, a toast is shown and no request is
                // started.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 11);
                } else {
                    Toast.makeText(this, getString(R.string.no_app_to_perform_this_action), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                handled = false;
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_submit:
                String userName = ((EditText)findViewById(R.id.edittxt_user_name)).getText().toString();
                if (Utils.isEmpty(userName)) {
                    Toast.makeText(this, R.string.toast_input_name, Toast.LENGTH_SHORT).show();
                    break;
                }

                if (userName.length() < 2) {
                    Toast.makeText(this, R.string.toast_name_len_incorrect, Toast.LENGTH_SHORT).show();
                    break;
                }

                String userIdNum = ((EditText)findViewById(R.id.edittxt_user_id_num)).getText().toString();
                if (Utils.isEmpty(userIdNum)) {
                    Toast.makeText(this, R.string.toast_input_id_num, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!Utils.isValidIdCard(userIdNum)) {
                    Toast.makeText(this, R.string.toast_id_num_format_incorrect, Toast.LENGTH_SHORT).show();
                    break;
                }

                ImageView imageViewA = (ImageView) findViewById(R.id.imgview_user_id_img_a);
                ImageView imageViewB = (ImageView) findViewById(R.id.imgview_user_id_img_b);

                // These tags are set only in onActivityResult, so they stay null until an image
                // has been chosen for that side.
                String sideA = (String) imageViewA.getTag();
                String sideB = (String) imageViewB.getTag();

                if (Utils.isEmpty(sideA)) {
                    Toast.makeText(this, R.string.toast_choose_id_side_a, Toast.LENGTH_SHORT).show();
                    break;
                }

                if (Utils.isEmpty(sideB)) {
                    Toast.makeText(this, R.string.toast_choose_id_side_b, Toast.LENGTH_SHORT).show();
                    break;
                }

                // The files come from the tag paths and are uploaded as "sideA" and "sideB" next
                // to the "name" and "idNum" fields.
                Map<String, File> fileMap = new HashMap<String, File>();
                fileMap.put("sideA", new File(sideA));
                fileMap.put("sideB", new File(sideB));

                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("name", userName);
                paramsMap.put("idNum", userIdNum);

                // This processor carries success and failure toasts but no result code, and its
                // response comes back through onRequestComplete.
                JsonResponseProcessor processor = new JsonResponseProcessor(this, UserRealInfoVO.class, R.string.toast_submit_successful, R.string.toast_submit_failed);
                processor.setCompleteListener(this);

                MultipartRequest request = new MultipartRequest(MultipartRequest.Method.POST, "https://shop.example/app/rest/user/userRealInfoVerify", processor, processor, paramsMap, fileMap);

                // The uploading dialog is shown before the request is queued.
                Utils.showProgressDialog(this, R.string.loading_text_uploading, true);
                MaoMaoApplication.addToRequestQueue(request);
                break;
            // Skipping opens MainActivity directly, bypassing finishAuth, so no result is set and
            // any next class passed in the intent is ignored.
            case R.id.action_skip:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                // Other items, including Up, are left to the base class.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
