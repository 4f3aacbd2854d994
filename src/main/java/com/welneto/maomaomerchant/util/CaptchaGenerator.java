/*
 * Draws a captcha bitmap for a random code and keeps that code so the caller can check what the
 * user typed. Each getBitmap call replaces the code, so getCode refers only to the latest picture
 * and returns null before the first one.
 */
package com.welneto.maomaomerchant.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws random captcha codes of letters and digits; the caller compares what the user typed
 * with getCode(), ignoring case.
 */
public class CaptchaGenerator {

	/**
	 * The 32 characters that codes are drawn from; the set has no I, O, 0 or 1.
	 */
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final int height;
	private final int width;
	private final int fontSize;
	private final int length;
	private final Random random = new Random();
	private String code;

	private CaptchaGenerator(int height, int width, int fontSize, int length) {
		this.height = height;
		this.width = width;
		this.fontSize = fontSize;
		this.length = length;
	}

	public static CaptchaGenerator create(int heightPx, int widthPx, int fontSizePx, int length) {
		return new CaptchaGenerator(heightPx, widthPx, fontSizePx, length);
	}

	/**
	 * Makes a new code and returns its picture.
	 */
	public Bitmap getBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(230, 230, 230));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		// Splits the width into length + 1 slots and centres each character in its slot. For
		// example, width 100 and length 4 give a step of 20 and x positions 10, 30, 50 and 70.
		int step = width / (length + 1);
		for (int i = 0; i < length; i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// The baseline is lowered from the middle by a random amount. With height 40 and font
			// 20 it falls between 30 and 20; the +1 keeps nextInt's bound positive when height is
			// below 4.
			canvas.drawText(String.valueOf(code.charAt(i)), step * i + step / 2,
					(height + fontSize) / 2 - random.nextInt(height / 4 + 1), paint);
		}
		// Three random noise lines are drawn over the text.
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width),
					random.nextInt(height), paint);
		}
		return bitmap;
	}

	/**
	 * The code of the last picture.
	 */
	public String getCode() {
		return code;
	}
}
