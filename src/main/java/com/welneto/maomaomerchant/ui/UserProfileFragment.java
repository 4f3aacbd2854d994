/*
 * Shows the signed-in user's avatar, nickname, description and post, follow, fan and pet counts,
 * and lets the user change the first three. An avatar goes pick or capture, then crop, then into a
 * temp file queued in pendingFiles; text edits come back through onTextSubmitted, with editField
 * choosing the target. The save action sends the whole shared UserVO as JSON plus any queued file
 * in one multipart POST. onRequestComplete then either adopts the returned UserVO and copies the
 * temp avatar to a fixed file, or reverts the text. Taps on the counters open list or detail
 * screens, most only for a logged-in user.
 */
package com.welneto.maomaomerchant.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.welneto.maomaomerchant.common.ui.LoggingFragment;
import com.welneto.maomaomerchant.common.ui.TextInputDialog;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Profile screen for the logged-in user: edits nickname, description and avatar locally, then
 * uploads them together when the save action is chosen. Edits go straight into the shared UserVO
 * and are rolled back to the last saved values if the upload fails.
 */
public class UserProfileFragment extends LoggingFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, TextInputDialog.TextInputListener {
	
	private View rootView;
	/**
	 * Path of the latest cropped avatar, held until an upload succeeds, then copied to
	 * avatarFilePath, deleted and set back to null.
	 */
	private String avatarTempPath;
	/**
	 * Where the camera app is told to write its photo; kept in a field because it is needed again
	 * when the REQUEST_CAPTURE result arrives.
	 */
	private Uri captureUri;
	/**
	 * Fixed file under the app's files directory, set in onCreate, that keeps the avatar after a
	 * successful upload.
	 */
	private String avatarFilePath;
	private String initialNickName, initialDesc;
	
	/**
	 * Maps a multipart part name to a file; the crop step clears it before adding, so it holds at
	 * most the single entry "1".
	 */
	private Map<String, File> pendingFiles = new HashMap<String, File>();
	
	/**
	 * Pick and capture both lead into crop, and crop's result is what gets queued for upload.
	 */
	private static final int REQUEST_PICK = 11;
	private static final int REQUEST_CAPTURE = 12;
	private static final int REQUEST_CROP = 13;
	
	private static final int FIELD_NICKNAME = 0;
	private static final int FIELD_DESC = 1;
	
	/**
	 * Set by onClick just before a text dialog opens, so onTextSubmitted knows which field the
	 * text is for; only one edit is tracked at a time.
	 */
	private int editField = FIELD_NICKNAME;
	
	public static UserProfileFragment newInstance(){
		UserProfileFragment fragment = new UserProfileFragment();
		return fragment;
		
	}
	/**
	 * Sends the current shared UserVO as JSON in the "userVO" field plus the given files in one
	 * POST; the processor is both the success and the error listener and parses the reply as a
	 * UserVO.
	 */
	private void uploadUserInfo(Map<String, File> fileParams) {

		String url = "https://www.petapp.example/app/rest/user/update";
		MaoMaoApplication maoMaoApp = MaoMaoApplication.getInstance();
		UserVO currentUserVO = maoMaoApp.getUserVO();
		Map<String, String> params = new HashMap<String, String>();	
		// Text edits were already written into the shared UserVO, so this JSON carries them even
		// though nothing else records them.
		String jsonStr = new Gson().toJson(currentUserVO);
		params.put("userVO", jsonStr);
		
		JsonResponseProcessor processor = new JsonResponseProcessor(activity, UserVO.class);
		processor.setMessageMode(2);
		// Registers this fragment as the completion listener, so the outcome arrives in
		// onRequestComplete.
		processor.setCompleteListener(this);
		MultipartRequest multipartRequest = new MultipartRequest(MultipartRequest.Method.POST, url, processor, processor, 
				params, fileParams);
		
		MaoMaoApplication.addToRequestQueue(multipartRequest);
		
		// Shown after the request is queued; the true flag is passed through as given.
		Utils.showProgressDialog(activity, R.string.loading_text_uploading, true);
	}

	/**
	 * Binds the profile views to the shared UserVO and wires their clicks; with no UserVO it shows
	 * the default avatar and zero counts.
	 */
	private void refreshUserInfo(){
		MaoMaoApplication maoMaoApp = MaoMaoApplication.getInstance();
		UserVO currentUserVO = maoMaoApp.getUserVO();
		
		TextView postsTxtView= (TextView)rootView.findViewById(R.id.txtview_user_info_posts);
		TextView followsTxtView= (TextView)rootView.findViewById(R.id.txtview_user_info_follows);
		TextView petsTxtView = (TextView)rootView.findViewById(R.id.txtview_user_info_pets);
		TextView fansTxtView = (TextView)rootView.findViewById(R.id.txtview_user_info_fans);
		ImageView userAvatar = (ImageView)rootView.findViewById(R.id.imgview_user_avatar);
		TextView userNickName = (TextView)rootView.findViewById(R.id.txtview_user_nick_name);
		TextView userDesc = (TextView)rootView.findViewById(R.id.txtview_user_desc);
		
		postsTxtView.setOnClickListener(this);
		followsTxtView.setOnClickListener(this);
		petsTxtView.setOnClickListener(this);
		fansTxtView.setOnClickListener(this);
		userAvatar.setOnClickListener(this);
		userNickName.setOnClickListener(this);
		userDesc.setOnClickListener(this);
		
		if (currentUserVO != null){
			String uri;
			// A user without an avatar gets the bundled default image; otherwise the stored URI is
			// turned into a full URL for the image loader.
			if (currentUserVO.getAvatar() == null) {
				uri = Utils.drawableUri(R.drawable.img_avatar_male_default);
			}
			else{
				uri= Utils.toFullUrl(currentUserVO.getAvatar().getUri());
			}
			
			ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.displayImage(uri, userAvatar);
			
			int messageCount = currentUserVO.getMessageCount();
			// Each count is formatted into its string resource, so 3 messages fills
			// user_info_posts with 3.
			String postsCount = getString(R.string.user_info_posts, messageCount);
			postsTxtView.setText(postsCount);
			
			int followCount = currentUserVO.getFollowCount();
			String followsCount = getString(R.string.user_info_follows, followCount);
			followsTxtView.setText(followsCount);
			
			int fansCount = currentUserVO.getFansCount();
			String fansString = getString(R.string.user_info_fans, fansCount);
			fansTxtView.setText(fansString);
			
			int petsCount = currentUserVO.getPetCount();
			String petsString = getString(R.string.user_info_pets, petsCount);
			petsTxtView.setText(petsString);
			
			String nickNameStr = currentUserVO.getNickname();
			userNickName.setText(nickNameStr);
			
			String descStr = currentUserVO.getDesc();
			userDesc.setText(descStr);
			
			postsTxtView.setOnClickListener(this);
			followsTxtView.setOnClickListener(this);
			fansTxtView.setOnClickListener(this);
			petsTxtView.setOnClickListener(this);	
		}
		else{		
			userAvatar.setImageResource(R.drawable.img_avatar_male_default);
			postsTxtView.setText(getString(R.string.user_info_posts, 0));
			followsTxtView.setText(getString(R.string.user_info_follows, 0));
			fansTxtView.setText(getString(R.string.user_info_fans, 0));
			petsTxtView.setText(getString(R.string.user_info_pets, 0));
		}
	}
	
	/**
	 * Asks a system crop activity for a square 1:1 image at 200 by 200 pixels; return-data true
	 * makes the bitmap come back in the result extras under "data", which the REQUEST_CROP branch
	 * reads.
	 */
	public void cropImage(Uri inputUri){

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}
	@Override
	public void onTextSubmitted(String inputText){
		if (editField == FIELD_NICKNAME){
			TextView txtView = (TextView)rootView.findViewById(R.id.txtview_user_nick_name);
			txtView.setText(inputText);
			MaoMaoApplication maoMaoApp = MaoMaoApplication.getInstance();
			UserVO currentUserVO = maoMaoApp.getUserVO();	
			currentUserVO.setNickname(inputText);
		}
		else{
			TextView txtView = (TextView)rootView.findViewById(R.id.txtview_user_desc);
			txtView.setText(inputText);
			MaoMaoApplication maoMaoApp = MaoMaoApplication.getInstance();
			UserVO currentUserVO = maoMaoApp.getUserVO();
			currentUserVO.setDesc(inputText);
		}
	}
	
	@Override
	public void onRequestComplete(boolean isSucceeded, Object result, ErrorInfo error){
		super.onRequestComplete(isSucceeded, result, error);
		
		// A success that does not carry a UserVO falls into the rollback branch below.
		if (isSucceeded && result instanceof UserVO){
			if (Utils.isDebug() && Utils.getLogLevel() >= 13)
				AppLog.debug(tag, "Writing UserVO file");

			UserVO userVO = (UserVO)result;
			// The server's copy replaces the shared one and becomes the new rollback snapshot.
			MaoMaoApplication.getInstance().setUserVO(userVO);
			initialNickName = userVO.getNickname();
			initialDesc = userVO.getDesc();
			
			// A crop happened since the last successful save, so its image is re-saved to the
			// fixed avatar file and the temp file removed.
			if (!Utils.isEmpty(avatarTempPath)){
				Bitmap bitmap = BitmapFactory.decodeFile(avatarTempPath);			
				Utils.saveBitmap(bitmap, avatarFilePath);
				(new File(avatarTempPath)).delete();
				avatarTempPath = null;
			}
			
			// Cleared so the next save does not resend the same avatar.
			pendingFiles.clear();
			
			// Tells the activity that started this screen that the user info changed.
			Intent data = new Intent();
			data.putExtra("com.welneto.maomaomerchant.extra_user_info_updated", true);
			activity.setResult(Activity.RESULT_OK, data);
		}
		else {
			// Any failure, including a success with an unexpected result type, restores the
			// last saved nickname and description. The avatar is left as is, and
			// pendingFiles stays queued.
			UserVO currentUserVO = MaoMaoApplication.getInstance().getUserVO();
			currentUserVO.setNickname(initialNickName);
			currentUserVO.setDesc(initialDesc);
			((TextView)rootView.findViewById(R.id.txtview_user_nick_name)).setText(initialNickName);
			((TextView)rootView.findViewById(R.id.txtview_user_desc)).setText(initialDesc);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent){
		// Results that are not OK, such as a cancel, go to super and leave the current avatar and
		// queue untouched.
		if (resultCode == Activity.RESULT_OK){
		
			switch (requestCode){
					
				case REQUEST_PICK:
					// A picked gallery image goes straight to cropping.
					Uri pickedUri = resultIntent.getData();
					cropImage(pickedUri);
					break;
				
				case REQUEST_CAPTURE:
					// The photo was written to captureUri, which is cropped; the scan broadcast
					// then makes the new file visible to the media store.
					cropImage(captureUri);
					
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		            intent.setData(captureUri);
		            activity.sendBroadcast(intent);
					break;
					
				case REQUEST_CROP:
					Bundle extras = null;
					// The crop may return no extras, in which case nothing changes.
					if (resultIntent != null && (extras = resultIntent.getExtras()) != null){
						// A new temp path is made for every crop, and it becomes the one copied on
						// the next successful save.
						avatarTempPath = Utils.createTempImagePath(activity);
						if (Utils.isDebug() && Utils.getLogLevel() >= 13)
							AppLog.debug(tag, "avatarTempPath: " + avatarTempPath);			
						Bitmap bitmap = (Bitmap)extras.get("data");
						Utils.saveBitmap(bitmap, avatarTempPath);

						
						ImageView userAvatar = (ImageView)rootView.findViewById(R.id.imgview_user_avatar);						
						File tempFile = new File(avatarTempPath);
						Uri fileUri = Uri.fromFile(tempFile);
						
						userAvatar.setImageURI(fileUri);
						// Clearing first replaces any earlier crop, so only the latest avatar is
						// uploaded.
						pendingFiles.clear();
						pendingFiles.put("1", tempFile); // only one file is uploaded
					}
					break;
					
				default:
					super.onActivityResult(requestCode, resultCode, resultIntent);
					break;
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, resultIntent);
		}
	}
	
	@Override
	public void onClick(View view){
		
		MaoMaoApplication maoMaoApp = MaoMaoApplication.getInstance();
		UserVO currentUserVO = maoMaoApp.getUserVO();
		boolean isLoggedIn = maoMaoApp.isLoggedIn();
		
		int viewID = view.getId();
		switch (viewID){
		case R.id.txtview_personal_info:
			if (isLoggedIn && currentUserVO != null ){
				Intent intent = new Intent(activity, UserInfoActivity.class);
				startActivity(intent);
			}
			else{
				Utils.showLoginRequired(activity);
			}
			break;
		case R.id.imgview_user_avatar:
			if (isLoggedIn && currentUserVO != null ){
				
				PopupMenu avatarPicker = new PopupMenu(activity, view);
				MenuInflater inflater = avatarPicker.getMenuInflater();
				inflater.inflate(R.menu.popup_avatar_picker, avatarPicker.getMenu());
				avatarPicker.setOnMenuItemClickListener(this);
				avatarPicker.show();
			}
			else{
				Utils.showLoginRequired(activity);
			}
			break;
			
		case R.id.txtview_user_nick_name:
			if (isLoggedIn && currentUserVO != null ){
				
				TextInputDialog textInputDiag = new TextInputDialog();
				Bundle args = new Bundle();
				
				String diagTitle = getString(R.string.diag_title_modify_nick_name);
				args.putString("title", diagTitle);
				
				TextView txtView = (TextView)rootView.findViewById(R.id.txtview_user_nick_name);
				args.putString("txt_content", txtView.getText().toString());
				// The dialog gets its title, the current text to prefill and a 20-character limit;
				// the description dialog below uses 200.
				args.putInt("max_len", 20);
					
				textInputDiag.setArguments(args);
				// Set before the dialog is shown so its callback updates the nickname.
				editField = FIELD_NICKNAME;
				textInputDiag.setListener(this);
				// The dialog is added with its title as the fragment tag.
				getFragmentManager().beginTransaction()
									.add(textInputDiag, diagTitle)
									.commit();						
			}
			else{
				Utils.showLoginRequired(activity);
			}
			break;
			
		case R.id.txtview_user_desc:
			if (isLoggedIn && currentUserVO != null ){

				TextInputDialog textInputDiag = new TextInputDialog();
				Bundle args = new Bundle();
				
				String diagTitle = getString(R.string.diag_title_modify_desc);
				args.putString("title", getString(R.string.diag_title_modify_desc));
				
				TextView txtView = (TextView)rootView.findViewById(R.id.txtview_user_desc);
				args.putString("txt_content", txtView.getText().toString());
				args.putInt("max_len", 200);
					
				textInputDiag.setArguments(args);
				editField = FIELD_DESC;
				textInputDiag.setListener(this);
				getFragmentManager().beginTransaction()
									.add(textInputDiag, diagTitle)
									.commit();
			}
			else{
				Utils.showLoginRequired(activity);
			}
			break;
			
		case R.id.txtview_user_info_posts:
			if (isLoggedIn && currentUserVO != null ){
				Intent intent = new Intent(activity, UserDetailActivity.class);
				intent.putExtra("com.welneto.maomaomerchant.extra_uservo", currentUserVO);
				startActivity(intent);
			}				
			else{
				Utils.showLoginRequired(activity);
			}
			break;
			
		case R.id.txtview_user_info_pets:
			// This target opens without the login check and passes whatever UserVO is current.
			Intent intent = new Intent(activity, PetInfoActivity.class);
			intent.putExtra("com.welneto.maomaomerchant.extra_uservo", currentUserVO);
			startActivity(intent);								
			break;
			
		case R.id.txtview_user_info_follows:
		case R.id.txtview_user_info_fans:
			if (isLoggedIn && currentUserVO != null ){
				// Reuses the intent variable declared in the pets case, since all cases of a
				// switch share one scope.
				intent = new Intent(activity, UserListActivity.class);
				// The list type value tells the list screen whether to show follows or fans.
				int userListType = (viewID == R.id.txtview_user_info_follows ? 120 
						: 121);
				intent.putExtra("com.welneto.maomaomerchant.extra_user_list_type", userListType);
				intent.putExtra("com.welneto.maomaomerchant.extra_uservo", currentUserVO);
				
				startActivity(intent);								
			}
			else{
				Utils.showLoginRequired(activity);
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment add its items, including the save action, to the options menu.
		setHasOptionsMenu(true);
		
		MaoMaoApplication maoMaoApp = MaoMaoApplication.getInstance();
		UserVO currentUserVO = maoMaoApp.getUserVO();		
		avatarFilePath = activity.getFilesDir() + File.separator + "user_avatar.jpg";
		
		// This is the rollback snapshot used when an upload fails, refreshed by each good one. The
		// app's UserVO must already be non-null when this fragment is created.
		initialNickName = currentUserVO.getNickname();
		initialDesc = currentUserVO.getDesc();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_settings, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	
		if (rootView == null){
			rootView = inflater.inflate(R.layout.frag_settings, container, false);

			View v = rootView.findViewById(R.id.txtview_personal_info);
			v.setOnClickListener(this);
			
			rootView.findViewById(R.id.ic_img_pick_indicator).setVisibility(View.VISIBLE);
			
			refreshUserInfo();
		}
		
		return rootView;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item){
		
		boolean handled = false;
		
		switch (item.getItemId()){
		
		case R.id.btn_avatar_picker_img:
			Intent intent =  new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Without an app that can handle the pick, a toast is shown instead of failing on
			// launch.
			if (intent.resolveActivity(activity.getPackageManager())!= null){
				startActivityForResult(intent, REQUEST_PICK);
			}
			else{
				Toast.makeText(activity,
							   getString(R.string.no_app_to_perform_this_action),
							   Toast.LENGTH_SHORT)
		             .show();
			}
			handled = true;
			break;

		case R.id.btn_avatar_picker_cam:
			
			// No permission request is made here; without the camera permission only a message is
			// shown.
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) 
					!= PackageManager.PERMISSION_GRANTED){
				Toast.makeText(activity, 
						       R.string.perm_camera_not_granted, 
						       Toast.LENGTH_LONG)
					 .show();
				
			}
			else {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The output URI is created and stored before launch so the capture result can
				// find the file.
				captureUri = Utils.createImageUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
				if (intent.resolveActivity(activity.getPackageManager()) != null){
					startActivityForResult(intent, REQUEST_CAPTURE);
				}
				else{
					Toast.makeText(activity,
							   getString(R.string.no_app_to_perform_this_action),
						       Toast.LENGTH_SHORT)
					     .show();
				}	
			}
			
			handled = true;
			break;
			
		default:
			if (Utils.isDebug() && Utils.getLogLevel() >= 13)
				 AppLog.debug(tag, "item selected in popup default");
			
			break;
		}
		
		return handled;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {	
		case R.id.action_save:
			// Runs even when pendingFiles is empty, in which case only the JSON is sent.
			uploadUserInfo(pendingFiles);
			
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
}
