/*
 * Runs the startup sequence. Half a second after creation it may ask the server for a newer build,
 * then makes sure three cached lookup files exist in internal storage, downloading any that are
 * missing, then requests runtime permissions and finally opens the welcome, login or main screen.
 * Control moves asynchronously through onRequestComplete, which dispatches on the result codes
 * 901, 100, 101 and 102 set on each request, and through the download and permission callbacks.
 * The shared prefs hold the last update-check time, the first-start flag, the stored version code
 * and login data.
 */
package com.welneto.maomaomerchant.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.update.ApkDownloadTask;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.CheckUpdateResult;
import com.welneto.maomaomerchant.model.TypeVO;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseAppCompatActivity implements
		DialogInterface.OnClickListener,
		ActivityCompat.OnRequestPermissionsResultCallback,
		ApkDownloadTask.DownloadListener {

	/**
	 * Shared warning dialog for network, file-write and bad-data failures; its OK button calls
	 * onClick, which finishes the activity, so each of those errors ends startup.
	 */
	private AlertDialog.Builder alertBuilder;
	private SharedPreferences prefs;

	/**
	 * Both buttons share one listener: OK starts the APK download with this activity as its
	 * listener, while the other button (the Cancel of a non-forced update) falls through to
	 * loadStartupData. The dialog cannot be dismissed by back or by touching outside it.
	 */
	private void showUpdateDialog(final CheckUpdateResult updateResult) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						// The mandatory flag is true only for the exact string "true"; onFinished
						// uses it to decide whether a failed download ends the app or lets startup
						// continue.
						ApkDownloadTask task = new ApkDownloadTask(
								SplashActivity.this,
								"true".equals(updateResult.getForceUpdate()),
								SplashActivity.this);
						task.execute("https://www.shop-backend.example/app/download/version/app_new.apk");
						break;
					}

					default: {
						loadStartupData();
						break;
					}
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setPositiveButton(android.R.string.ok, listener)
				.setCancelable(false);

		// Only the exact string "false" adds a Cancel button; any other value, null included,
		// shows the forced-update message with OK as the only choice.
		if ("false".equals(updateResult.getForceUpdate())) {
			builder
					.setMessage(getString(R.string.found_new_version,
								updateResult.getVersionName(),
								updateResult.getUpdateDetails()))
					.setNegativeButton(android.R.string.cancel, listener);
		} else {
			builder.setMessage(
					getString(R.string.found_new_version_force_update,
					updateResult.getVersionName(),
					updateResult.getUpdateDetails()));
		}

		builder.show();
	}

	/**
	 * Returns true when the permission is already granted. Otherwise it adds the permission to the
	 * given list for the later request and returns the rationale flag, which is false both on a
	 * first request and after the user chose not to be asked again.
	 */
	private boolean checkPermission(List<String> permissions, String permission) {
		int result = ContextCompat.checkSelfPermission(this, permission);
		if (result != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permission);
			return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
		}

		return true;
	}

	/**
	 * Reached after the update check or the update dialog; a cache file counts as present only if
	 * it exists and is non-empty.
	 */
	private void loadStartupData() {
		File typeVOFile = new File(getFilesDir(), "petsvc_typevo.gson");
		File cityFile = new File(getFilesDir(), "all_city.gson");
		File msgTypeFile = new File(getFilesDir(), "message_typevo.gson");
		if (typeVOFile.exists() && typeVOFile.length() > 0L
				&& cityFile.exists() && cityFile.length() > 0L
				&& msgTypeFile.exists() && msgTypeFile.length() > 0L) {
			checkPermissions();
		} else {
			// Offline, the OK of this alert finishes the activity, so a start with missing caches
			// cannot proceed without a network.
			if (!Utils.isNetworkAvailable(this)) {
				alertBuilder
						.setMessage(R.string.alert_need_network_connection_to_startup)
						.show();
			} else {
				// Each missing file gets its own GET. The requests run in parallel, and each
				// success writes one file and calls checkPermissions, which moves on only once the
				// last file is in place.
				if (!typeVOFile.exists() || typeVOFile.length() <= 0L) {
					Type typeType = new TypeToken<List<TypeVO>>(){}.getType();
					JsonResponseProcessor listener =
							new JsonResponseProcessor(this, typeType);
					listener.setCompleteListener(this);

					MultipartRequest request = new MultipartRequest(
							Request.Method.GET, "https://www.shop-backend.example/app/rest/type/getPetServiceType",
							listener, listener);
					// 100 marks the pet service type list; onRequestComplete uses it to pick
					// petsvc_typevo.gson.
					listener.setResultCode(100);
					MaoMaoApplication.addToRequestQueue(request);
				}

				if (!cityFile.exists() || cityFile.length() <= 0L) {
					// Parsed as string keys mapping to maps of string keys to string lists, then
					// stored in all_city.gson under result code 101.
					Type cityType = new TypeToken<Map<String, Map<String,List<String>>>>(){}.getType();
					JsonResponseProcessor listener =
							new JsonResponseProcessor(this, cityType);
					listener.setCompleteListener(this);

					MultipartRequest request = new MultipartRequest(
							Request.Method.GET, "https://www.shop-backend.example/app/rest/getAllCityList",
							listener, listener);
					listener.setResultCode(101);
					MaoMaoApplication.addToRequestQueue(request);
				}

				if (!msgTypeFile.exists() || msgTypeFile.length() <= 0L) {
					Type typeType = new TypeToken<List<TypeVO>>(){}.getType();
					JsonResponseProcessor listener =
							new JsonResponseProcessor(this, typeType);
					listener.setCompleteListener(this);

					MultipartRequest request = new MultipartRequest(
							Request.Method.GET, "https://www.shop-backend.example/app/rest/type/getMessageType",
							listener, listener);
					// 102 shares a handler with 100 and selects message_typevo.gson.
					listener.setResultCode(102);
					MaoMaoApplication.addToRequestQueue(request);
				}
			}
		}
	}

	/**
	 * Picks the next screen in priority order, then finishes this activity so it does not stay on
	 * the back stack.
	 */
	private void openNextScreen() {
		File uservoFile = new File(getFilesDir(), "uservo.gson");

		// for first time start & new version upgrade
		if (prefs.getBoolean("first_start", true) ||
				prefs.getInt("version_code", -1) < Utils.getVersionCode(this)) {
			// The version_code default of -1 is below any real code. For example, a stored 3 with
			// an installed 4 opens the welcome screen and stores 4, so welcome shows once per
			// install and once per upgrade.
			prefs.edit()
					.putBoolean("first_start", false)
					.putInt("version_code", Utils.getVersionCode(this))
					.apply();
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		} else if (!MaoMaoApplication.getInstance().isLoggedIn()
					|| Utils.isEmpty(prefs.getString("passwd", ""))
					|| !uservoFile.exists()
					|| uservoFile.length()<=0L) {
			// Reached when the app is not logged in, no password is stored, or uservo.gson is
			// missing or empty; login state and the stored session id are cleared before
			// LoginActivity opens.
			MaoMaoApplication.getInstance().setLoggedIn(false);
			MaoMaoApplication.getInstance().setUserVO(null);
			prefs.edit().remove("JSESSIONID").apply();

			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	/**
	 * Repeats the cache test because it also runs after each download; while any file is still
	 * missing it returns and waits for the remaining request.
	 */
	private void checkPermissions() {
		File typeVOFile = new File(getFilesDir(), "petsvc_typevo.gson");
		File cityFile = new File(getFilesDir(), "all_city.gson");
		File msgTypeFile = new File(getFilesDir(), "message_typevo.gson");
		if (!typeVOFile.exists() || typeVOFile.length() <= 0L
				|| !cityFile.exists() || cityFile.length() <= 0L
				|| !msgTypeFile.exists() || msgTypeFile.length() <= 0L) {
			return;
		}

		if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
			AppLog.debug(logTag, "checking permission");
		}

		List<String> deniedPerms = new ArrayList<>();
		List<String> requiredPerms = new ArrayList<>();

		if (!checkPermission(requiredPerms, Manifest.permission.CAMERA)) {
			deniedPerms.add(getString(R.string.perm_camera));
		}

		if (!checkPermission(requiredPerms, Manifest.permission.ACCESS_FINE_LOCATION)) {
			deniedPerms.add(getString(R.string.perm_network_location));
		}

		if (!checkPermission(requiredPerms, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			deniedPerms.add(getString(R.string.perm_external_storage));
		}

		if (!checkPermission(requiredPerms, Manifest.permission.READ_PHONE_STATE)) {
			deniedPerms.add(getString(R.string.perm_phone_state));
		}

		if (!checkPermission(requiredPerms, Manifest.permission.GET_ACCOUNTS)) {
			deniedPerms.add(getString(R.string.perm_get_contacts));
		}

		// Request code 52 routes the answer to onRequestPermissionsResult, which opens the next
		// screen whatever the user chooses; when nothing needs asking, the next screen opens at
		// once.
		if (requiredPerms.size() > 0) {
			ActivityCompat.requestPermissions(this,
					requiredPerms.toArray(new String[requiredPerms.size()]),
					52);
		} else {
			openNextScreen();
		}
	}

	private void checkForUpdate() {
		if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
			AppLog.debug(logTag, "checking update");
		}

		// The server is asked only on Wi-Fi and only when at least 7 × 24 × 60 × 60 × 1000 =
		// 604,800,000 ms have passed since the last stored check. A missing last_check defaults to
		// 0, so the first Wi-Fi start always checks.
		if ( (!Utils.isWifiConnected(this)) || (
				System.currentTimeMillis() - prefs.getLong("last_check", 0L) < 7L * 24L * 60L * 60L * 1000L)) {
			// check for update once a week
			loadStartupData();
		} else {
			final Map<String, String> params = new HashMap<>();
			params.put("platform", "android");
			params.put("appType", "merchant");

			JsonResponseProcessor listener =
					new JsonResponseProcessor(this, CheckUpdateResult.class);
			listener.setCompleteListener(this);

			MultipartRequest request = new MultipartRequest(
					Request.Method.GET, "https://www.shop-backend.example/app/rest/versioncheck", listener, listener, params) ;
			// One attempt with a 1000 ms timeout and no retries, so the update check gives up
			// after about a second instead of holding the splash screen.
			request.setRetryPolicy(new DefaultRetryPolicy(1000, 0, 0.0F));
			listener.setResultCode(901);
			MaoMaoApplication.addToRequestQueue(request);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		setSwipeBackEnabled(false);

		// prefs must be set before the delayed checkForUpdate runs, since every later step reads
		// it.
		prefs = getSharedPreferences("maomao_shared_pref", Context.MODE_PRIVATE);
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder
				.setIcon(android.R.drawable.stat_sys_warning)
				.setPositiveButton(android.R.string.ok, this)
				.setCancelable(false);

		// The 500 ms delay keeps the splash layout on screen before any network or file work
		// starts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkForUpdate();
			}
		}, 500);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
			AppLog.debug(logTag, "onRequestPermissionsResult");
		}

		switch (requestCode) {
			case 52: {
				// An empty permissions array means the request was interrupted; otherwise a single
				// denied result is enough for the partial-grant toast. In both cases the user
				// still moves on.
				if (permissions.length != 0) {
					boolean granted = true;
					for (int i : grantResults) {
						if (i != PackageManager.PERMISSION_GRANTED) {
							granted = false;
							break;
						}
					}
					if (!granted) {
						Toast.makeText(this, R.string.some_perms_not_granted, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.perm_request_interrupt, Toast.LENGTH_LONG).show();
				}

				openNextScreen();
				break;
			}


			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override
	public void onRequestComplete(boolean success, Object result, ErrorInfo errorInfo) {
		super.onRequestComplete(success, result, errorInfo);

		// Dispatches on the result code each request set on its JsonResponseProcessor; a code not
		// listed here is ignored.
		switch (errorInfo.getResultCode()) {
			case 901: {
				// A failed or mistyped update response does not block startup and leaves
				// last_check unchanged, so the next Wi-Fi start checks again.
				if (!success || !(result instanceof CheckUpdateResult)) {
					loadStartupData();
					break;
				}

				prefs.edit().putLong("last_check", System.currentTimeMillis()).apply();

				CheckUpdateResult updateResult = (CheckUpdateResult)result;
				try {
					// The server version code arrives as a string: for example "12" against an
					// installed 11 shows the dialog, while a non-numeric value is logged and
					// treated as no update.
					if (Integer.parseInt(updateResult.getVersionCode()) > Utils.getVersionCode(this)) {
						showUpdateDialog(updateResult);
					} else {
						loadStartupData();
					}
				} catch (NumberFormatException ex) {
					if (Utils.getLogLevel() >= 10) {
						AppLog.error(logTag, ex.getMessage());
					}
					loadStartupData();
				}
				break;
			}

			case 101: {
				if (success) {
					try {
						// A response of the wrong shape throws ClassCastException on this cast and
						// is reported as bad data; a failed write shows its own alert. Both alerts
						// end the activity through onClick.
						if (Utils.writeObjectToFile((Map)result, new File(getFilesDir(), "all_city.gson"))) {
							checkPermissions();
						} else {
							alertBuilder.setMessage(R.string.alert_write_file_failed).show();
						}
					} catch (ClassCastException ex) {
						alertBuilder.setMessage(R.string.toast_bad_response_data).show();
						AppLog.error(logTag, ex.getMessage());
					}
				} else {
					alertBuilder.setMessage(R.string.alert_network_request_failed).show();
				}
				break;
			}

			case 100:
			case 102: {
				if (success) {
					try {
						// The result code picks the target file: 100 writes petsvc_typevo.gson and
						// 102 writes message_typevo.gson.
						if (Utils.writeListToFile((List)result, new File(getFilesDir(),
								errorInfo.getResultCode() == 100 ? "petsvc_typevo.gson" : "message_typevo.gson"))) {
							checkPermissions();
						} else {
							alertBuilder.setMessage(R.string.alert_write_file_failed).show();
						}
					} catch (ClassCastException ex) {
						alertBuilder.setMessage(R.string.toast_bad_response_data).show();
						AppLog.error(logTag, ex.getMessage());
					}
				} else {
					alertBuilder.setMessage(R.string.alert_network_request_failed).show();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	@Override
	public void onFinished(boolean success, boolean mandatory) {
	  if (success) {
	    finish();
	  } else {
	    Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
	    if (mandatory) {
		  finish();
		} else {
	      loadStartupData();
	    }
	  }
	}

	@Override
	public void onDownloadCancelled() {
	  // Cancelling the download never blocks startup, even when the update was marked mandatory.
	  Toast.makeText(this, R.string.download_cancelled, Toast.LENGTH_SHORT).show();
	  loadStartupData();
	}
}
