/*
 * Lets the user change the account's mobile number in two stages. First, the auth-code button
 * sends a GET for a verification code, but only after the number passes the format checks and the
 * typed captcha matches the one generated here. Then the complete button posts the new number, the
 * six-digit code and the user id. Both replies arrive in onRequestComplete, which tells them apart
 * by pendingRequest; that field is set just before each request is queued. A successful update
 * stores the returned user, saves the number, notifies the host activity and pops this fragment
 * off the back stack.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.LoggingFragment;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.ButtonCountdownTimer;
import com.welneto.maomaomerchant.util.CaptchaGenerator;
import com.welneto.maomaomerchant.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ModMobileFragment extends LoggingFragment
	implements View.OnClickListener {

	private OnMobileUpdListener listener;
	private EditText mobileInput;
	private EditText authCodeInput;
	private EditText randomCodeInput;
	private Button authButton;
	private ImageView randomCodeImage;
	/**
	 * Code of the captcha image now on screen, compared case-insensitively with the user's entry
	 * before a code request is sent.
	 */
	private String expectedRandomCode;
	/**
	 * Created on the first code request and reused for later ones.
	 */
	private ButtonCountdownTimer countDownTimer;
	private CaptchaGenerator captchaGenerator;
	// 9991: auth code request, 120: mobile update request
	private int pendingRequest = 9991;

	/**
	 * The host activity must implement this; it is called after the server confirms the new
	 * number.
	 */
	public interface OnMobileUpdListener {
		
		void onMobileUpdated();
	}
	
	public static ModMobileFragment newInstance() {
		return new ModMobileFragment();
	}
	
	public ModMobileFragment() {
		
	}
	
	/**
	 * On success, only an update reply carrying a UserVO does anything here; a failed update adds
	 * nothing beyond the superclass.
	 */
	@Override
	public void onRequestComplete(boolean success, Object obj, ErrorInfo errorInfo) {
		super.onRequestComplete(success, obj, errorInfo);
		if (success) {
			switch (pendingRequest) {
			case 120:
				if (obj instanceof UserVO) {
					MaoMaoApplication.getInstance().setUserVO((UserVO) obj);
					// Keeps the new number in private shared preferences under "mobile_num";
					// apply() writes it to disk asynchronously.
					activity.getSharedPreferences("maomao_shared_pref", Context.MODE_PRIVATE).edit()
							.putString("mobile_num", ((UserVO) obj).getMobile()).apply();
					listener.onMobileUpdated();
					Utils.hideKeyboard(activity);
					// Returns at once to the fragment that opened this screen.
					getFragmentManager().popBackStackImmediate();
				}
				break;
			}
		} else {
			switch (pendingRequest) {
			case 9991:
				// A failed code request stops the countdown and runs its finish step right away
				// instead of waiting out the 60 seconds.
				countDownTimer.cancel();
				countDownTimer.onFinish();
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casts the activity field held by the superclass, not the parameter; a host that does
			// not implement the listener fails here with a ClassCastException.
			listener = (OnMobileUpdListener) this.activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(this.activity.toString() + " must implement OnMobileUpdListener");
		}
	}

	// On devices with API level 23 and up
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (OnMobileUpdListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMobileUpdListener");
		}
	}

	@Override
	public void onClick(View v) {
		// Both fields are read up front, though only the complete button uses authCode.
		String newMobile = mobileInput.getText().toString();
		String authCode = authCodeInput.getText().toString();
		
		switch (v.getId()) {
		case R.id.btn_request_auth_code:
			if (Utils.isEmpty(newMobile) || !Utils.isValidPhone(newMobile)) {
				Toast.makeText(activity, getString(R.string.toast_wrong_mobile_num_format), Toast.LENGTH_SHORT).show();
			} else {
				String randomCode = randomCodeInput.getText().toString();
				// Checked only after the number format passes; on a mismatch no request is sent
				// and the captcha is not regenerated.
				if (!expectedRandomCode.equalsIgnoreCase(randomCode)) {
					Toast.makeText(activity, R.string.toast_random_code_incorrect, Toast.LENGTH_SHORT).show();
					return;
				}
				
				JsonResponseProcessor processor = 
						new JsonResponseProcessor(activity, R.string.toast_verification_code_sent, -1);
				processor.setMessageMode(2);
				processor.setCompleteListener(this);
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("mobile", newMobile);
				// 重置手机号 
				paramsMap.put("businessType", "resetmobile");
				MultipartRequest request = new MultipartRequest(
					MultipartRequest.Method.GET, "https://www.petshop.example/petshop/rest/authCode/getAuthCode",
					processor, processor, paramsMap);
				// 15000 ms timeout with 0 retries, so each tap sends the code request once.
				request.setRetryPolicy(new DefaultRetryPolicy(
					15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				pendingRequest = 9991;
				MaoMaoApplication.addToRequestQueue(request);
				if (countDownTimer == null) {
					// 60000 ms total at 1000 ms ticks, driving authButton for 60 ticks.
					countDownTimer = new ButtonCountdownTimer(activity, 60000, 1000, authButton);
				}
				// Starts as soon as the request is queued, not when the server answers.
				countDownTimer.start();
			}
			break;
		case R.id.imgview_random_code:
			// The image and the expected code are refreshed together so that they keep matching.
			randomCodeImage.setImageBitmap(captchaGenerator.getBitmap());
			expectedRandomCode = captchaGenerator.getCode();
			break;
		case R.id.btn_complete:
			// The auth code must be exactly six digits; "12a456" or "12345" is rejected with the
			// format toast.
			if (Utils.isEmpty(newMobile) || !Utils.isValidPhone(newMobile)) {
				Toast.makeText(activity, getString(R.string.toast_wrong_mobile_num_format), Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(authCode) || authCode.length() != 6 
					|| !Utils.isDigitsOnly(authCode)) {
				Toast.makeText(activity, 
						getString(R.string.toast_wrong_auth_code_format, 6), Toast.LENGTH_SHORT).show();
			} else {
				JsonResponseProcessor processor = new JsonResponseProcessor(activity, UserVO.class);
				processor.setMessageMode(2);
				processor.setCompleteListener(this);
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("newmobile", mobileInput.getText().toString());
				paramsMap.put("code", authCodeInput.getText().toString());
				paramsMap.put("userId", MaoMaoApplication.getInstance().getUserVO().getId());
		        MultipartRequest request = new MultipartRequest(
		        		MultipartRequest.Method.POST, "https://www.petshop.example/petshop/rest/user/modifymobile",
		        		processor, processor, paramsMap);
		        // The progress dialog is opened here; it is not closed in this class.
		        Utils.showProgressDialog(activity, R.string.loading_text_saving, true);
		        // Marks the next reply as the update result before the request can complete.
		        pendingRequest = 120;
		        MaoMaoApplication.addToRequestQueue(request);
			}
			break;
		default:
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_user_info_mod_mobile, container, false);
		mobileInput = (EditText) rootView.findViewById(R.id.edittxt_new_mobile_num);
		authCodeInput = (EditText) rootView.findViewById(R.id.edittxt_auth_code);
		randomCodeInput = (EditText) rootView.findViewById(R.id.edittxt_random_code);
		randomCodeImage = (ImageView) rootView.findViewById(R.id.imgview_random_code);
		
		Resources res = getResources();
		// Arguments are image height, image width, font size and code length, all taken from
		// resources.
		captchaGenerator = CaptchaGenerator.create(res.getDimensionPixelSize(R.dimen.random_code_img_height), 
												   res.getDimensionPixelSize(R.dimen.random_code_img_width), 
												   res.getDimensionPixelSize(R.dimen.random_code_font_size), 
												   res.getInteger(R.integer.random_code_length));
		randomCodeImage.setImageBitmap(captchaGenerator.getBitmap());
		expectedRandomCode = captchaGenerator.getCode();
		authButton = (Button) rootView.findViewById(R.id.btn_request_auth_code);
		rootView.findViewById(R.id.btn_complete).setOnClickListener(this);
		randomCodeImage.setOnClickListener(this);
		authButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so no callback reaches an activity that has gone.
		listener = null;
	}

}
