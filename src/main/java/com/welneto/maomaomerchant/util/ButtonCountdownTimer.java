/*
 * Drives a button through a countdown: each tick disables the button and shows the seconds left,
 * and the finish sets the btn_re_request_auth_code text and enables it again.
 */
package com.welneto.maomaomerchant.util;

import android.app.Activity;
import android.widget.Button;

import com.welneto.maomaomerchant.R;

/**
 * 按钮读秒计时
 */
public class ButtonCountdownTimer extends CountdownTimer {
	private Activity activity;
	private Button button;

	public ButtonCountdownTimer(Activity activity,
			long millisInFuture,
			long countDownInterval,
			Button button) {
		super(millisInFuture, countDownInterval);

		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division truncates, so 59,999 ms left shows as 59.
		button.setText(activity.getString(R.string.counting_down, millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		button.setText(activity.getString(R.string.btn_re_request_auth_code));
		button.setEnabled(true);
	}
}
