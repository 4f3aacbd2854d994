/*
 * Shows the signed-in user's profile tab (nickname, description, avatar) and lets the user edit
 * these fields and send them to the server in one multipart update. Text edits go through a
 * ValidatedTextDialog into onTextSubmitted, which writes straight into the shared application
 * UserVO. An avatar is picked by camera (request 12) or gallery (request 11), then cropped
 * (request 13) into a temp file held in avatarFiles. The save menu item then calls uploadUserInfo,
 * and onRequestComplete uses pendingRequest to either adopt the server's UserVO or roll the fields
 * back to nickName and desc. onCreateOptionsMenu must run before any edit arrives, because those
 * paths enable saveMenuItem.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.LoggingSupportFragment;
import com.welneto.maomaomerchant.common.ui.ValidatedTextDialog;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalFragment extends LoggingSupportFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, ValidatedTextDialog.ValidatedTextListener {
    /**
     * Inflated once and cached. Later onCreateView calls return the same view, so edited text and
     * the shown avatar survive.
     */
    private View rootView;
    /**
     * Target the camera writes into. Set in onMenuItemClick before the capture starts, and read
     * back for request 12.
     */
    private Uri photoUri;
    /**
     * Local copy of the confirmed avatar in the app's files directory. It is filled from the
     * remote image on first load and overwritten after a successful update.
     */
    private String avatarPath;
    /**
     * Cropped avatar waiting for upload. It is non-empty only between a crop result and a
     * successful update.
     */
    private String tempAvatarPath;
    /**
     * Null until onCreateOptionsMenu runs. It starts disabled, and a text edit or a new crop
     * enables it.
     */
    private MenuItem saveMenuItem;
    /**
     * 0 means the dialog edits the nickname. Any other value means the description. It is set in
     * onClick just before the dialog opens.
     */
    private int editField = 0;
    /**
     * Last values the server accepted. They come from onCreate and successful updates, and are
     * used to undo edits when an update fails.
     */
    private String nickName, desc;
    /**
     * Upload parts keyed "1" to the cropped file. An empty map sends the update without a file.
     */
    private Map<String, File> avatarFiles = new HashMap<>();

    /**
     * Identifies the last queued request: 120 for a user update, 9999 for a logout.
     * onRequestComplete switches on it.
     */
    private int pendingRequest = 0;

    /**
     * Posts the whole application UserVO as a JSON form field "userVO" plus any avatar file. The
     * response is parsed as a UserVO, and this fragment is the completion listener, so the result
     * lands in onRequestComplete.
     */
    private void uploadUserInfo(final Map<String, File> uploadFiles) {
        Map<String, String> map = new HashMap<>();
        // The serialized user already contains the edits made in onTextSubmitted, so no separate
        // diff is sent.
        map.put("userVO", new Gson().toJson(MaoMaoApplication.getInstance().getUserVO()));
        JsonResponseProcessor myJsonProcessor = new JsonResponseProcessor(activity, UserVO.class);
        myJsonProcessor.setMessageMode(2);
        myJsonProcessor.setCompleteListener(this);
        MultipartRequest request = new MultipartRequest(MultipartRequest.Method.POST, "https://www.petservice.example/app/rest/user/update", myJsonProcessor, myJsonProcessor, map, uploadFiles);

        // marks the pending request as a user update
        pendingRequest = 120;
        MaoMaoApplication.addToRequestQueue(request);
        Utils.showProgressDialog(activity, R.string.loading_text_uploading, true);
    }

    /**
     * Chooses the avatar in this order: a non-empty file at avatarPath, then the user's remote
     * avatar, then the default drawable. A logged-in flag with no UserVO shows the login prompt.
     * Logged-out users get the default avatar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tab_personal, container, false);
            rootView.findViewById(R.id.txtview_about).setOnClickListener(this);
            rootView.findViewById(R.id.txtview_logout).setOnClickListener(this);
            rootView.findViewById(R.id.txtview_personal_info).setOnClickListener(this);
            rootView.findViewById(R.id.txtview_user_auth).setOnClickListener(this);
            final ImageView imageView = (ImageView) rootView.findViewById(R.id.imgview_user_avatar);
            imageView.setOnClickListener(this);
            if (avatarPath == null)
                avatarPath = activity.getFilesDir() + File.separator + "user_avatar.jpg";

            TextView txtViewUserName = (TextView) rootView.findViewById(R.id.txtview_user_nick_name);
            TextView txtViewIntro = (TextView) rootView.findViewById(R.id.txtview_user_desc);
            txtViewUserName.setOnClickListener(this);
            txtViewIntro.setOnClickListener(this);
            MaoMaoApplication app = MaoMaoApplication.getInstance();
            UserVO user = app.getUserVO();
            if (app.isLoggedIn()) {
                if (user != null) {
                    txtViewUserName.setText(user.getNickname());
                    txtViewIntro.setText(user.getDesc());
                    final File avatar = new File(avatarPath);
                    // An empty file, for example one left by a failed save, falls through to the
                    // remote load instead of showing a blank image.
                    if (avatar.exists() && avatar.length() > 0) {
                        imageView.setImageURI(Uri.fromFile(avatar));
                    } else {
                        ImageInfoVO img = user.getAvatar();
                        if (img != null) {
                            ImageLoader.getInstance().displayImage(Utils.toFullUrl(img.getUri()), imageView, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    if (Utils.isDebug() && Utils.getLogLevel() >= 13)
                                        AppLog.debug(tag, "avatar loading failed, using default");
                                    imageView.setImageResource(R.drawable.img_avatar_male_default);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    if (Utils.isDebug() && Utils.getLogLevel() >= 13)
                                        AppLog.debug(tag, "avatar loading successful, saving to datadir");
                                    // Caching the downloaded bitmap means the next view creation
                                    // takes the local-file branch and skips the network.
                                    Utils.saveBitmap(loadedImage, avatarPath);
                                }

                            });
                        } else
                            ImageLoader.getInstance().displayImage(Utils.drawableUri(R.drawable.img_avatar_male_default), imageView);
                    }

                } else {
                    Utils.showLoginRequired(activity);
                }
            } else {
                app.setLoggedIn(false);
                imageView.setImageResource(R.drawable.img_avatar_male_default);
            }

        }
        return rootView;
    }

    /**
     * Asks an external crop activity for a square 200x200 image returned as a bitmap in the result
     * extras ("return-data"). The result comes back as request 13.
     */
    public void startCrop(Uri uri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        cropIntent.putExtra("outputX", 200);
        cropIntent.putExtra("outputY", 200);
        cropIntent.putExtra("return-data", true);
        startActivityForResult(cropIntent, 13);
    }

    /**
     * Only RESULT_OK results for codes 11 to 13 are handled here. After that, every result is
     * forwarded to each child fragment, whatever its code or outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11 : { // image picked from the gallery
                    // The gallery returns the picked image's content Uri in the result data.
                    startCrop(data.getData());
                    break;
                }
                case 12 : { // photo taken with the camera
                    startCrop(photoUri);
                    // The broadcast asks the media scanner to index the new photo so it appears in
                    // gallery apps.
                    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(photoUri);
                    activity.sendBroadcast(intent);
                    break;
                }
                case 13 : { // cropped image returned
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The bitmap sits under "data" because startCrop asked for
                            // return-data.
                            Bitmap avatar = (Bitmap) extras.get("data");
                            tempAvatarPath = Utils.createTempImagePath(activity);
                            if (Utils.isDebug() && Utils.getLogLevel() >= 13)
                                AppLog.debug(tag, "avatarTempPath: " + tempAvatarPath);
                            // The crop goes to a temp path, not avatarPath, so the confirmed
                            // avatar stays intact until the server accepts the update.
                            Utils.saveBitmap(avatar, tempAvatarPath);
                            ImageView iv = (ImageView) rootView.findViewById(R.id.imgview_user_avatar);
                            final File tempAvatar = new File(tempAvatarPath);
                            iv.setImageURI(Uri.fromFile(tempAvatar));
                            // Clearing first keeps only the latest crop: two crops in a row upload
                            // just the second.
                            avatarFiles.clear();
                            avatarFiles.put("1", tempAvatar);
                            // This needs the options menu to exist already, or saveMenuItem is
                            // still null.
                            saveMenuItem.setEnabled(true);
                        }
                    }
                    break;
                }
                default : {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // getFragments() can return null when no child fragment was ever added, hence the check.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment currentFragment : fragments) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Snapshots the current nickname and description as the rollback baseline for a failed update.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        UserVO user = MaoMaoApplication.getInstance().getUserVO();
        if (user != null) {
            nickName = user.getNickname();
            desc = user.getDesc();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_personal, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // Save stays disabled until a text edit or a crop changes something.
        saveMenuItem.setEnabled(false);
    }

    /**
     * Applies the dialog text immediately to both the view and the shared UserVO, so the pending
     * edit lives in that shared object until a save or a failure rollback.
     */
    @Override
    public void onTextSubmitted(String content) {
        saveMenuItem.setEnabled(true);
        if (editField == 0) {
            ((TextView) rootView.findViewById(R.id.txtview_user_nick_name)).setText(content);
            MaoMaoApplication.getInstance().getUserVO().setNickname(content);
        } else {
            ((TextView) rootView.findViewById(R.id.txtview_user_desc)).setText(content);
            MaoMaoApplication.getInstance().getUserVO().setDesc(content);
        }
    }

    /**
     * Runs after the base handling. Only pendingRequest 120 has actions. A logout (9999) or any
     * other value does nothing in either branch.
     */
    @Override
    public void onRequestComplete(boolean isSuccess, Object response, ErrorInfo errInfo) {
        super.onRequestComplete(isSuccess, response, errInfo);
        if (isSuccess) {
            if (Utils.isDebug() && Utils.getLogLevel() >= 13)
                AppLog.debug(tag, "Writing UserVO file");
            switch (pendingRequest) {
                case 120  : {
                    if (response instanceof UserVO) {
                        UserVO user = (UserVO) response;
                        // The server's copy replaces the application user and becomes the new
                        // rollback baseline.
                        MaoMaoApplication.getInstance().setUserVO(user);
                        nickName = user.getNickname();
                        desc = user.getDesc();
                        // A null or empty tempAvatarPath means this update carried no new avatar.
                        if (!Utils.isEmpty(tempAvatarPath)) {
                            // The temp image is decoded and re-saved to avatarPath, then deleted.
                            // The next onCreateView then loads this confirmed file.
                            Bitmap avatar = BitmapFactory.decodeFile(tempAvatarPath);
                            Utils.saveBitmap(avatar, avatarPath);
                            new File(tempAvatarPath).delete();
                            tempAvatarPath = null;
                        }
                        avatarFiles.clear();
                    }
                    break;
                }
                default : {
                }
            }
        } else {
            switch (pendingRequest) {
                case 120  : {
                    // restore the values from before the failed update
                    UserVO user = MaoMaoApplication.getInstance().getUserVO();
                    user.setNickname(nickName);
                    user.setDesc(desc);
                    ((TextView) rootView.findViewById(R.id.txtview_user_nick_name)).setText(nickName);
                    ((TextView) rootView.findViewById(R.id.txtview_user_desc)).setText(desc);
                    break;
                }
                default : {
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_save  : {
                // avatarFiles may be empty, which sends a text-only update.
                uploadUserInfo(avatarFiles);
                break;
            }

            default : {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    /**
     * The user and logged-in flag are read once per click. Profile fields require both, otherwise
     * the login prompt is shown.
     */
    @Override
    public void onClick(View v) {

        final int id = v.getId();

        final UserVO user = MaoMaoApplication.getInstance().getUserVO();
        final boolean isLoggedIn = MaoMaoApplication.getInstance().isLoggedIn();
        switch (id) {
            case R.id.txtview_logout  : {
                // The server logout is sent only when possible. The local logout below runs in
                // every case, including offline, and does not wait for the response.
                if (Utils.isNetworkAvailable(activity) && isLoggedIn && user != null) {
                    JsonResponseProcessor logoutProcessor = new JsonResponseProcessor(activity);
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", user.getId());
                    MultipartRequest request = new MultipartRequest(MultipartRequest.Method.POST, "https://www.petservice.example/app/rest/logout", logoutProcessor, logoutProcessor, params);
                    // marks the pending request as a logout
                    pendingRequest = 9999;
                    MaoMaoApplication.addToRequestQueue(request);
                }
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                MaoMaoApplication.getInstance().setLoggedIn(false);
                startActivity(loginIntent);
                activity.finish();
                break;
            }
            case R.id.txtview_about  : {
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            }
            case R.id.txtview_user_auth  : {
                startActivity(new Intent(activity, UserStatusActivity.class));
                break;
            }
            case R.id.txtview_personal_info  : {
                if (!isLoggedIn || user == null)
                    Utils.showLoginRequired(activity);
                else
                    startActivity(new Intent(activity, UserInfoActivity.class));
                break;
            }
            case R.id.txtview_user_nick_name  : {
                if (!isLoggedIn || user == null)
                    Utils.showLoginRequired(activity);
                else {
                    ValidatedTextDialog frag = new ValidatedTextDialog();
                    Bundle args = new Bundle();
                    // The dialog title doubles as its fragment tag.
                    final String fragTag = getString(R.string.diag_title_modify_nick_name);
                    args.putString("title", fragTag);
                    args.putString("txt_content", ((TextView) rootView.findViewById(R.id.txtview_user_nick_name))
                                    .getText().toString());
                    // Nickname input is capped at 20 characters, versus 200 for the description.
                    args.putInt("max_len", 20);
                    frag.setArguments(args);
                    // Must be set before the dialog can submit, since onTextSubmitted reads it to
                    // pick the field.
                    editField = 0;
                    frag.setListener(this);
                    getFragmentManager().beginTransaction().add(frag, fragTag).commit();
                }
                break;
            }
            case R.id.txtview_user_desc  : {
                if (!isLoggedIn || user == null)
                    Utils.showLoginRequired(activity);
                else {
                    ValidatedTextDialog frag = new ValidatedTextDialog();
                    Bundle args = new Bundle();
                    final String fragTag = getString(R.string.diag_title_modify_desc);
                    args.putString("title", getString(R.string.diag_title_modify_desc));
                    args.putString("txt_content", ((TextView) rootView.findViewById(R.id.txtview_user_desc)).getText()
                              .toString());
                    args.putInt("max_len", 200);
                    frag.setArguments(args);
                    // 1 routes the submitted text to the description.
                    editField = 1;
                    frag.setListener(this);
                    getFragmentManager().beginTransaction().add(frag, fragTag).commit();
                }
                break;
            }
            // Popup choices are handled in onMenuItemClick.
            case R.id.imgview_user_avatar  : {
                PopupMenu popup = new PopupMenu(activity, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_avatar_picker, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();
                break;
            }
        }
    }

    /**
     * Returns false only for items it does not recognise, leaving them to other handlers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        Intent chooserIntent = null;
        final PackageManager packageManager = activity.getPackageManager();
        switch (item.getItemId()) {
            case R.id.btn_avatar_picker_cam  : {

                // The permission is only checked, not requested. Without it the user just sees a
                // toast.
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, R.string.perm_camera_not_granted, Toast.LENGTH_LONG).show();
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    photoUri = Utils.createImageUri();
                    // EXTRA_OUTPUT makes the camera write the full photo to photoUri, which
                    // request 12 later crops.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    // Starting an intent nobody can handle would throw, so a toast is shown
                    // instead.
                    if (cameraIntent.resolveActivity(packageManager) == null) {
                        Toast.makeText(activity, getString(R.string.no_app_to_perform_this_action),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(cameraIntent, 12);
                    }
                }

                break;
            }
            case R.id.btn_avatar_picker_img  : {
                // ACTION_PICK on external images lets the user choose an existing photo. The
                // result comes back as request 11.
                chooserIntent = new Intent(Intent.ACTION_PICK, null);
                chooserIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                if (chooserIntent.resolveActivity(packageManager) == null) {
                    Toast.makeText(activity, getString(R.string.no_app_to_perform_this_action),
                            Toast.LENGTH_SHORT).show();
                } else {
                    startActivityForResult(chooserIntent, 11);
                }
                break;
            }
            default : {
                result = false;
                break;
            }
        }

        return result;
    }

}
