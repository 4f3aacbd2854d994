/*
 * Static helpers for the merchant app: app version lookup, input validation, image file paths and
 * bitmap scaling, relative-time and distance formatting, layout sizing, JSON persistence through
 * Gson, URL building, and session handling. Session state lives in a shared-preferences file
 * chosen by a caller-supplied name, or the default file when that name is null or empty.
 * saveJSessionId stores the session id from response headers, addSessionCookie sends it back on
 * requests, and rebuildSession asks the server for a fresh session for the stored user id. One
 * loading dialog at a time is tracked in a static field, which showProgressDialog sets and
 * dismissLoadingDialog clears.
 */
package com.welneto.maomaomerchant.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.EmojiconAdapter;
import com.welneto.maomaomerchant.adapter.EmojiconAdapter.OnEmojiconClickListener;
import com.welneto.maomaomerchant.common.listener.LogoutDialogListener;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.LoadingDialog;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.UserVO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final class holding only static members; every method is called as Utils.method and no instance
 * is created here.
 */
public final class Utils {
	
	/**
	 * Default shared-preferences file, used whenever a method's globalSPrefName argument is null
	 * or empty.
	 */
	private static final String sharedPrefName = "maomao_shared_pref";
	/**
	 * Only the most recent dialog from showProgressDialog is held here, so a second show replaces
	 * the reference and dismissLoadingDialog closes only that latest one.
	 */
	private static LoadingDialog progressDialog;
	/**
	 * Tag passed to AppLog for every message logged from this class.
	 */
	private static final String logTag = Utils.class.getSimpleName();
	
	public static int getVersionCode(Context context) {
	    // Falls back to -1 so callers can tell a failed lookup from a real version code.
	    int ver = -1;
	    try {
	        ver = context.getPackageManager()
	                .getPackageInfo(
	                        context.getPackageName(),
	                        PackageManager.GET_ACTIVITIES)
	                .versionCode;
	    } catch (NameNotFoundException e) {
	        AppLog.error(context.getClass().toString(),
	                "Package name not found", e);
	    }
	    return ver;
	}

	public static String getVersionName(Context context) {
	    // Returned as-is if the package lookup throws.
	    String ver = "unknown";
	    try {
	        ver = context.getPackageManager()
	                .getPackageInfo(
	                        context.getPackageName(),
	                        PackageManager.GET_ACTIVITIES)
	                .versionName;
	    } catch (NameNotFoundException e) {
	        AppLog.error(context.getClass().toString(),
	                "Package name not found", e);
	    }
	    return ver;
	}
	
	public static boolean isIntentResolvable(Intent intent) {
		boolean resolvable = false;
		if (intent != null) {
			// Resolves against the application's package manager, so no Activity context is
			// needed; a null component means no installed activity can handle the intent.
			ComponentName component = intent.resolveActivity(MaoMaoApplication.getInstance().getPackageManager());
			if (component != null) {
				resolvable = true;
			}
		}
		return resolvable;
	}
	
	public static boolean isEmpty(String string) {
		return TextUtils.isEmpty(string);
	}
	
	public static boolean isListEmpty(List<?> list) {
		boolean isEmpty = false;
		// Null and zero-size lists are both treated as empty.
		if (list == null || list.isEmpty()) {
			isEmpty = true;
		}
		return isEmpty;
	}
	
	public static boolean isValidPhone(String phone) {
		// Accepts exactly 11 digits where the first is 1 and the second is one of 3, 4, 5, 7 or 8,
		// e.g. "13812345678"; phone must not be null because matches is called on it directly.
		String regex = "^[1][34578][0-9]{9}$";
		return phone.matches(regex);
	}
	
	public static boolean isValidIdCard(String idcard) {
		boolean valid = false;
		// Accepts 18 characters (17 digits then a digit, X or x) or 15 digits; matches requires
		// the whole string to fit one of the two forms.
		String regex = "([0-9]{17}([0-9]|[Xx]))|([0-9]{15})";
		// Null or empty input skips the regex and yields false.
		if (!isEmpty(idcard)) {
			valid = idcard.matches(regex);
		}
		return valid;
	}
	
	public static boolean isDigitsOnly(String digitString) {
		// The star quantifier makes an empty string count as digits only, so "" returns true;
		// input must not be null.
		String regex = "\\d*";
		return digitString.matches(regex);
	}
	
	public static String getImageFilePath() {
        // Second-level timestamp, so two calls within the same second build the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM); 
        String path = null;
        try {
        	 // Result has the form DCIM/JPEG_<yyyyMMdd_HHmmss>.jpg under public external storage;
        	 // the directory is not created here.
        	 path = storageDir.getCanonicalPath() + File.separator + String.format("JPEG_%1$s.jpg", timeStamp);
		} catch (IOException e) {
			// On failure path stays null, which createImageUri turns into a null Uri.
			if (getLogLevel() >= 10) AppLog.error(logTag, "ERROR getting temp image path " + e.getMessage());
		}
        return path;
    }
	
	public static Uri createImageUri() {
		String path = getImageFilePath();
		// Passes on the null from getImageFilePath instead of building a Uri from it.
		if (isEmpty(path)) {
			return null;
		}
		return Uri.fromFile(new File(path));
	}
	
	public static String createTempImagePath(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File cacheDir = context.getCacheDir();
        // Same naming scheme as getImageFilePath, but under the app's private cache directory, so
        // no storage permission is involved.
        return new File(cacheDir, String.format("JPEG_%1$s.jpg", timeStamp)).getAbsolutePath();
    }
	
	public static String toFullUrl(String uri) {
		// Null and empty inputs come back unchanged rather than as a bare prefix.
		if (uri == null || uri.isEmpty()) {
			return uri;
		}
		
		// Prepends the fixed server prefix to a relative path; the same prefix is used by
		// buildThumbnailUrl and rebuildSession.
		return "https://www.petapp.example/app/" + uri;
	}
	
	public static boolean isMainThread() {
		// A thread without a Looper gets null from myLooper, which never equals the main looper,
		// so it reports false.
		return (Looper.myLooper() == Looper.getMainLooper());
	}
	
	public static boolean isLoggedIn(Context context, String globalSPrefName) {
		boolean result = false;
		SharedPreferences sPref;
		// Null or empty name falls back to the default preference file; the same choice is
		// repeated in rebuildSession, saveJSessionId and getSessionId.
		if(globalSPrefName != null && !globalSPrefName.equals("")){
			sPref = context.getSharedPreferences(globalSPrefName, Context.MODE_PRIVATE);
		}else{
			sPref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
		}
		// Missing key reads as not logged in.
		result = sPref.getBoolean("logged_in", false);
		return result;
	}
	
	public static void hideKeyboard(Activity activity) {
		// Needs a focused view because its window token identifies the keyboard session to hide.
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void showKeyboard(View requestFocusView, Activity activity) {
		if (activity != null) {
			InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Focus is requested first so the input method has a target view; requestFocusView
			// must not be null.
			requestFocusView.requestFocus();
			inputManager.showSoftInput(requestFocusView, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network yields null info, reported as unavailable.
		return (networkInfo != null && networkInfo.isConnected());
	}
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// isNetworkAvailable is checked first, so a null networkInfo short-circuits before getType
		// is called.
		return (isNetworkAvailable(context) && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}
	
	public static void setupEmojiGrid(Context context, GridView gridView, OnEmojiconClickListener onEmojiconClickedListener) {
		// Null arguments are logged and the grid is left untouched.
		if (context == null || gridView == null) {
			AppLog.error(logTag, "Invalid parameter! context or gridView is null");
			return;
		}
		if (onEmojiconClickedListener == null) {
			AppLog.error(logTag, "onEmojiconClickedListener is null!");
			return;
		}
		// Categories are concatenated in this order, which is the order the emojis appear in the
		// grid.
		List allEmojis = new ArrayList();
		allEmojis.addAll(Arrays.asList(com.rockerhieu.emojicon.emoji.People.DATA));
		allEmojis.addAll(Arrays.asList(com.rockerhieu.emojicon.emoji.Nature.DATA));
		allEmojis.addAll(Arrays.asList(com.rockerhieu.emojicon.emoji.Objects.DATA));
		allEmojis.addAll(Arrays.asList(com.rockerhieu.emojicon.emoji.Places.DATA));
		allEmojis.addAll(Arrays.asList(com.rockerhieu.emojicon.emoji.Symbols.DATA));
		EmojiconAdapter emojiAdapter = new EmojiconAdapter(context, allEmojis);
		// Clicks on any grid cell are routed through the adapter to the supplied listener.
		emojiAdapter.setListener(onEmojiconClickedListener);
		gridView.setAdapter(emojiAdapter);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String formatPostTime(Context context, String postTimeStr) {
		// Input is expected as yyyyMMdd HH:mm:ss.SSS; an empty or null string is returned
		// unchanged.
		String timeStamp = postTimeStr;
		String format = "yyyyMMdd HH:mm:ss.SSS";
		if (!isEmpty(timeStamp)) {
			if (context == null) {
				// Falls back to the application context so the string resources can still be read.
				context = MaoMaoApplication.getInstance();
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// ParsePosition(0) parses from the start and reports failure by returning null instead
			// of throwing.
			Date date = sdf.parse(timeStamp, new ParsePosition(0));
			Date now = new Date();
			long millis = now.getTime() - date.getTime();
			// Negative differences (a future timestamp) and anything under ten seconds show the
			// just-now text.
			if (!(millis >= 0 && ((millis/1000 >= 10) || (millis/1000 < 0)))) {
				timeStamp = context.getString(R.string.post_time_just_now);
			}
			else if (millis / 1000 < 60 && millis / 1000 > 0) {
				// Reached for 10 to 59 seconds; e.g. 25,000 ms gives secs = 25.
				int secs = (int)((millis % (60 * 1000)) / 1000);
				timeStamp = context.getString(R.string.post_time_secs_before, secs);
			} 
			else if (millis / (1000 * 60) < 60 && millis / (1000 * 60) > 0) {
				// Reached for 1 to 59 whole minutes; e.g. 90,000 ms is 90 seconds, fails the
				// seconds branch, and gives mins = 1.
				int mins = (int)((millis % (1000 * 60 * 60)) / (1000 * 60));
				timeStamp = context.getString(R.string.post_time_mins_before, mins);
			} 
			else if (millis / (1000 * 60 * 60) < 24 && millis / (1000 * 60 * 60) >= 0) {
				// Reached for 1 to 23 whole hours, since shorter spans were caught above; e.g.
				// 7,200,000 ms gives hours = 2.
				int hours = (int)((millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
				timeStamp = context.getString(R.string.post_time_hours_before, hours);
			}
			else {
				// A day or older is shown as an absolute date such as 2-digit month and day with
				// hours and minutes.
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				timeStamp = sdf.format(date);
			}
		}
		return timeStamp;
	}
	
	public static int getScreenWidth(Context context) {
	    WindowManager wm = (WindowManager) context
	            .getSystemService(Context.WINDOW_SERVICE);
	    Point size = new Point();
	    // Size from getSize excludes system decorations such as the navigation bar.
	    wm.getDefaultDisplay().getSize(size);
	    return size.x;
	}
	
	public static int getScreenHeight(Context context) {
	    WindowManager wm = (WindowManager) context
	            .getSystemService(Context.WINDOW_SERVICE);
	    Point size = new Point();
	    wm.getDefaultDisplay().getSize(size);
	    return size.y;
	}
	
	public static int calculateItemWidth(Context context, View containerView, int numOfColumns, int horizontalSpacing, int scrollBarWidth) {
		
		int itemWidth = 0;
		int screenWidth = getScreenWidth(context);
		int screenHeight = getScreenHeight(context);
		// Uses the shorter screen side, so the result is the same in portrait and landscape.
		int smallerSize = screenWidth > screenHeight ? screenHeight : screenWidth;
		
		// Container's layout params must be MarginLayoutParams or the cast throws.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)containerView.getLayoutParams();
		// numOfColumns must be greater than zero. Spacing is counted columns + 1 times (both outer
		// edges plus each gap); e.g. smaller side 720, no padding, margins or scrollbar, 3 columns
		// and spacing 10 gives (720 - 40) / 3 = 226.
		itemWidth = (smallerSize  - containerView.getPaddingLeft() - containerView.getPaddingRight() - param.leftMargin - param.rightMargin - scrollBarWidth - (numOfColumns + 1) * horizontalSpacing) / numOfColumns;
		
		// Clamped to the range 0 to the shorter screen side.
		if (itemWidth < 0) {
			itemWidth = 0;
		} 
		else if (itemWidth > smallerSize) {
			itemWidth = smallerSize;
		}
		
		return itemWidth;
		
	}
	
	public static SpannableString appendImageSpan(Context context, String originalText, int resourceId) {
		
		SpannableString spanString = null;
		
		if (context != null && originalText != null) {
			
			// ALIGN_BOTTOM aligns the image with the bottom of the line rather than the text
			// baseline.
			ImageSpan imageSpan = new ImageSpan(context, resourceId, ImageSpan.ALIGN_BOTTOM);
			StringBuilder stringBuilder = new StringBuilder(originalText);
			// A trailing space is the character the image replaces; e.g. "Hi" becomes "Hi " with
			// the span over index 2 to 3.
			stringBuilder.append(" ");
			spanString = new SpannableString(stringBuilder);
			// Exclusive-exclusive flags keep text inserted at either edge outside the image span.
			spanString.setSpan(imageSpan, stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		}
		
		// Null when context or text is null.
		return spanString;
	}
	
	public static LoadingDialog showProgressDialog(Activity context, int msgResId, boolean cancellable) {
		// Indeterminate dialog with no title; the reference is stored for dismissLoadingDialog.
		progressDialog = LoadingDialog.show(context, null, context.getString(msgResId), true, cancellable);
		return progressDialog;
	}

	public static <T> T readJsonObject(File f, Class<T> clz) {
		Gson gson = new Gson();
		T obj = null;
		if (isDebug() && getLogLevel() >= 13) AppLog.debug(logTag, "Reading Object from Json");
		// Missing or zero-length files skip parsing and return null.
		if (f.exists() && f.length() > 0) {
			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(f));
				// Class-based overload suits plain objects; generic collections go through
				// readJsonList with a Type.
				obj = gson.fromJson(reader, clz);
				reader.close();
				if (isDebug() && getLogLevel() >= 13) AppLog.debug(logTag, "Returning Object");
			} catch (IOException e) {
				// On a read failure obj stays null, and the reader is not closed on this path.
				e.printStackTrace();
			}
		} else {
			AppLog.error(logTag, "srcFile does not exist or is empty, returning null Object");
		}
		
		return obj;
		
	}
	
	/**
	 * Read a JSON file of generic type T and convert it to a list of type T
	 * @param f source file
	 * @param typeOfT the type of List to be returned
	 * @return the List of type T, or NULL if f doesn't exist or is empty
	 */
	public static <T> T readJsonList(File f, Type typeOfT) {
		Gson gson = new Gson();
		T list = null;
		if (isDebug() && getLogLevel() >= 13) AppLog.debug(logTag, "Reading List from Json");
		if (f.exists() && f.length() > 0) {
			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(f));
				// typeOfT should come from a Gson TypeToken so the element type survives erasure.
				list = gson.fromJson(reader, typeOfT);
				reader.close();
				if (isDebug() && getLogLevel() >= 13) AppLog.debug(logTag, "Returning List");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (isDebug() && getLogLevel() >= 13){
			AppLog.debug(logTag, "Returning null List");
		}
		return list;
		
	}

	/**
	 * 
	 * @param object the object to write; if null, destFile is deleted
	 * @param destFile destination file
	 * @return true if write successful, false otherwise
	 */
	public static boolean writeObjectToFile(Object object, File destFile) {
		// Starts true so a null object with no existing file counts as success.
		boolean writeSuccess = true;
		
		if (object == null) {
			AppLog.warning(logTag, "Parameter object is null, deleting file");
			if (destFile != null && destFile.exists()) {
				writeSuccess = destFile.delete();
			}
			
			return writeSuccess;
		}
		
		Gson gson = new Gson();
		FileOutputStream fos = null;
		try {
			// Append is false, so any earlier content is replaced.
			fos = new FileOutputStream(destFile, false);
			String json = gson.toJson(object);
			// String.getBytes uses the platform default charset.
			fos.write(json.getBytes());
			fos.flush();
		} catch (IOException e) {
			writeSuccess = false;
			AppLog.error(logTag, "Error writing object file! " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					AppLog.error(logTag, "Error closing file! " + e.getMessage());
				}
			}
		}
		return writeSuccess;
	}
	
	/**
	 * Convert a List of type T to a JSON file
	 * 
	 * @param list the List of type T
	 * @param destFile destination file
	 * @return true if write successful, false otherwise
	 */
	public static <T> boolean writeListToFile(List<T> list, File destFile) {
		// Starts true so a null list with no existing file counts as success.
		boolean writeSuccess = true;
		
		if (isDebug() && getLogLevel() >= 13) AppLog.debug(logTag, "Writing List");
		if (list == null) {
			AppLog.warning(logTag, "Parameter List is null, deleting file");
			if (destFile != null && destFile.exists()) {
				writeSuccess = destFile.delete();
			}
			
			return writeSuccess;
		}
		
		Gson gson = new Gson();
		// T is erased at runtime, so this token only carries List; Gson serializes elements by
		// their runtime class.
		Type typeOfT = new TypeToken<List<T>>(){}.getType();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFile, false);
			String json = gson.toJson(list, typeOfT);
			fos.write(json.getBytes());
		} catch (IOException e) {
			writeSuccess = false;
			AppLog.error(logTag, "Error writing List to file! " + e.getMessage());
			// Removes the partly written file so later reads with readJsonList do not see
			// truncated JSON.
			destFile.delete();
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					AppLog.error(logTag, "Error closing file! " + e.getMessage());
				}
			}
		}
		return writeSuccess;
	}
	
	/**
	 * @param id drawable resource id
	 * @return the URI string of a drawable image resource
	 */
	public static String drawableUri(int id) {
		return "drawable://" + id;
	}
	
	/**
	 * Generate a GET request URL string from url and params.
	 * If request method is not GET or params is null or empty, return url
	 * @param requestMethod Network request method
	 * @param url request url without query string
	 * @param params parameters
	 * @return A GET request URL string
	 */
	public static String buildGetUrl(int requestMethod, String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Only a GET with at least one parameter is rewritten; anything else returns url
		// unchanged.
		if (requestMethod == Request.Method.GET && params != null && !params.isEmpty()) {
			try {
				sb.append(url).append("?");
				for (Map.Entry<String, String> param : params.entrySet()) {
					sb.append(param.getKey())
						.append("=")
						.append(param.getValue() == null ? null : URLEncoder.encode(param.getValue(), "UTF-8"))
						.append('&');
				}
				
				// Drops the trailing separator; e.g. url "a" with {q=1} becomes a?q=1& and then
				// a?q=1.
				if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '&') {
					sb.deleteCharAt(sb.length() - 1);
				}
				
				// url is replaced only after the loop finishes, so a failure inside the try leaves
				// the original url.
				url = sb.toString();
				
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.error(logTag, "Error geting real url " + e.getMessage());
			}
		}
		
		return url;
	}
	
	public static String formatDistance(Context context, long meters) {
		if (meters < 1000) {
			// Below 1000 the count of meters goes to the meter string; e.g. 999 stays 999.
			return context.getString(R.string.distance_meter, meters);
		} else {
			// From 1000 up the value is converted to fractional kilometers; e.g. 1500 becomes 1.5.
			return context.getString(R.string.distance_kilometer, meters/1000.0);
		}
	}
	
	/**
	 * Get a file path from a Uri, like open a file from gallery
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		String path = null;
		if (context == null || contentUri == null) {
			return null;
		}
		// Requests only the DATA column, which holds the file path for media-store images.
		String[] projection = { MediaStore.Images.Media.DATA };
	    CursorLoader loader = new CursorLoader(context, contentUri, projection, null, null, null);
	    // loadInBackground runs the query synchronously on the calling thread.
	    Cursor cursor = loader.loadInBackground();
	    if (cursor != null) {
	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    	// An empty result leaves path null.
	    	if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    	path = cursor.getString(column_index);
	    	}
	    	cursor.close();
	    }
	    return path;
	}
	
	public static String buildThumbnailUrl(String imgUrl, int width, int height) {
		String thumbnailUrl = imgUrl;
		
		if (!isEmpty(imgUrl) && width > 0 && height > 0) {
			StringBuilder sb = new StringBuilder();
			// The last dot is taken as the extension separator; with no dot the size suffix is
			// simply appended.
			int lastDotIndex = imgUrl.lastIndexOf('.');
			// e.g. "img/a.jpg" with 100 and 200 becomes the server prefix plus img/a-100-200.jpg;
			// a non-positive size or empty url returns imgUrl unchanged.
			sb.append("https://www.petapp.example/app/")
				.append(lastDotIndex < 0 ? imgUrl : imgUrl.substring(0, lastDotIndex))
				.append("-").append(width).append("-").append(height)
				.append(lastDotIndex < 0 ? "" : imgUrl.substring(lastDotIndex));
			thumbnailUrl = sb.toString();
		}
		return thumbnailUrl;
	}
	
	public static void rebuildSession() {
		// Uses the default preference file and reports no outcome, since there is no processor.
		rebuildSession(null, null);
	}
	
	public static void rebuildSession(final JsonResponseProcessor proc, final String globalSPrefName) {
		if (isDebug() && getLogLevel() >= 13) AppLog.debug(logTag, "Rebuilding session");
		// Login state comes from the application object, while the user id below comes from
		// preferences; both must be present.
		if (!MaoMaoApplication.getInstance().isLoggedIn()) {
			AppLog.error(logTag, "User is not logged in");
			if (proc != null) {
				proc.handleSessionRebuilt(false);
			}
			return;
		}
		
		MaoMaoApplication app = MaoMaoApplication.getInstance();
		SharedPreferences prefs;
		if(globalSPrefName != null && !globalSPrefName.equals("")){
			prefs = app.getSharedPreferences(globalSPrefName, Context.MODE_PRIVATE);
		}else{
			prefs = app.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
		}
		String userId = prefs.getString("user_id", "");
		// An empty default means the id was never stored; the processor is told the rebuild
		// failed.
		if (userId.isEmpty()) {
			AppLog.error(logTag, "No userID found from spref file");
			if (proc != null) {
				proc.handleSessionRebuilt(false);
			}
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			private void handleBuildSessionResponse(JSONObject response) {
				if (isDebug() && getLogLevel() >= 13) AppLog.debug(logTag, "Building session response json:" + response.toString());
				try {
					// A missing success key throws JSONException and is reported as failure below.
					final boolean success = response.getBoolean("success");
					if (success) {
						if (proc != null) {
							proc.handleSessionRebuilt(true);
						}
					} else {
						if (proc != null) {
							proc.handleSessionRebuilt(false);
						}
					}
				} catch (JSONException e) {
					if (proc != null) {
						proc.handleSessionRebuilt(false);
					}
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onResponse(JSONObject response) {
				handleBuildSessionResponse(response);
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.error(logTag, "Error rebuilding sesion");
				if (proc != null) {
					proc.handleSessionRebuilt(false);
				}
			}
		};
			
		// Sent as GET with the user id as its only parameter; both listeners report to proc, if
		// one was given.
		MultipartRequest request = new MultipartRequest(Request.Method.GET, "https://www.petapp.example/app/rest/buildsession", errorListener, responseListener, params);
		MaoMaoApplication.addToRequestQueue(request);
	}
	
	public static void putLoginPlatform(Map<String, String> params) {
		// Any existing value is replaced so the platform is always android.
		if (params.containsKey("loginPlatform")) {
			params.remove("loginPlatform");
		}
		//Add login platform = android
		params.put("loginPlatform", "android");
	}
	
	public static void addSessionCookie(Map<String, String> reqHeader, String globalSPrefName) {
		String sessionId = getSessionId(MaoMaoApplication.getInstance(), globalSPrefName);
		if (sessionId != null && !sessionId.isEmpty()) {
			StringBuilder cookie = new StringBuilder();
			// The stored session is placed first; e.g. JSESSIONID=xyz plus an existing Cookie
			// "a=b" becomes JSESSIONID=xyz; a=b.
			cookie.append("JSESSIONID").append("=").append(sessionId);
			if (reqHeader.containsKey("Cookie")) {
				cookie.append("; ").append(reqHeader.get("Cookie"));
			}
			reqHeader.put("Cookie", cookie.toString());
		}
	}
	
	public static void saveJSessionId(Map<String, String> respHeader, String globalSPrefName) {
		String sessionId = extractSessionId(respHeader);
		String oldSessionId = getSessionId(MaoMaoApplication.getInstance(), globalSPrefName);
		SharedPreferences prefs;
		if(globalSPrefName != null && !globalSPrefName.equals("")){
			prefs = MaoMaoApplication.getInstance().getSharedPreferences(globalSPrefName, Context.MODE_PRIVATE);
		}else{
			prefs = MaoMaoApplication.getInstance().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
		}
		// Writes only a non-empty id that differs from the stored one; apply saves asynchronously,
		// so an immediate getSessionId reads the in-memory value.
		if (sessionId != null && !sessionId.isEmpty() && !sessionId.equals(oldSessionId)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("JSESSIONID", sessionId);
			editor.apply();		
		}
	}
	
	public static String getSessionId(Context context, String globalSPrefName){
		SharedPreferences prefs;
		if (globalSPrefName != null && !globalSPrefName.equals("")) {
			prefs = context.getSharedPreferences(globalSPrefName, Context.MODE_PRIVATE);
		} else {
			prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
		}
		// Empty string when no session has been saved, which addSessionCookie treats as no cookie.
		return prefs.getString("JSESSIONID", "");
	}
	
	public static String extractSessionId(Map<String, String> respHeader) {
		String sessionId = "";
		// Only a Set-Cookie header whose first cookie is JSESSIONID is read; other headers leave
		// the result empty.
		if (respHeader.containsKey("Set-Cookie") && respHeader.get("Set-Cookie").
				startsWith("JSESSIONID")) {
			String cookie = respHeader.get("Set-Cookie");
			if (!isEmpty(cookie)) {
				// Keeps the value of the first cookie; e.g. "JSESSIONID=abc; Path=/" splits to
				// "JSESSIONID=abc" and then "abc". The limit of 2 keeps any further '=' inside the
				// value.
				sessionId = cookie.split(";")[0].split("=", 2)[1];
			}
		}
		return sessionId;
	}
	
	public static void showLoginRequired(Activity context) {
		// Reuses the confirm dialog, so its buttons are handled by LogoutDialogListener.
		showConfirmDialog(context, R.string.need_login, R.string.need_login_to_continue);
	}
	
	public static LoadingDialog showLoading(Activity context) {
		return showProgressDialog(context, R.string.loading_text_loading, true);
	}
	
	public static void dismissLoadingDialog() {
		// Clearing the field afterwards keeps a later call from dismissing a dialog twice.
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = null;
	}
	
	public static String md5(String original) {
		MessageDigest digest;
		if (isEmpty(original)) {
			// Null and empty strings are returned as-is rather than hashed.
			return original;
		} else {
			try {
				digest = MessageDigest.getInstance("MD5");
				byte[] result = digest.digest(original.getBytes("UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (byte b : result) {
					// OR with 0x100 forces three hex digits, then substring(1, 3) keeps the last
					// two, giving a leading zero; e.g. byte 0x0A becomes 10a and then 0a.
					sb.append(Integer.toHexString((b & 0xFF)| 0x100).substring(1, 3));
				}
				original = sb.toString();
			} catch (Exception e) {
				AppLog.error(logTag, "Error getting md5 string");
				e.printStackTrace();
				// Any hashing or encoding failure yields an empty string.
				original = "";
			} 
		}
		
		return original;
		
	}
	
	public static boolean isAdmin() {
		boolean userIsAdmin = false;
		UserVO user = MaoMaoApplication.getInstance().getUserVO();
		// Admin requires category "user" and type name "admin"; a null user is never admin.
		if (user != null && "user".equals(user.getType().getCategory())
				&& "admin".equals(user.getType().getName())) {
			userIsAdmin = true;
		}
		
		return userIsAdmin;
	}
	
	public static boolean isPetShopOwner() {
		boolean isPetShopOwner = false;
		UserVO user = MaoMaoApplication.getInstance().getUserVO();
		// Same check as isAdmin, with type name "petShopOwner".
		if (user != null && "user".equals(user.getType().getCategory())
				&& "petShopOwner".equals(user.getType().getName())) {
			isPetShopOwner = true;
		}
		
		return isPetShopOwner;
	}
	
	public static boolean isSameUser(UserVO user1, UserVO user2) {
		if (user1 == null || user2 == null) {
			return false;
		} else {
			// Compared by id with equals, so two separate objects for one user match; either user
			// null gives false.
			return user1.getId().equals(user2.getId());
		}
	}
	
	public static Bitmap loadScaledBitmap(String file) {
		Bitmap theBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the image size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		final int limit = 1000;
		if (options.outHeight > limit || options.outWidth > limit) {
			float conHeight = options.outHeight / (float)limit;
			float conWidth = options.outWidth / (float)limit;
			// The larger ratio wins so both sides end up at most 1000; e.g. 4000x3000 gives ratios
			// 3 and 4, so conVal is 4 and the result is 1000x750.
			float conVal = conHeight > conWidth ? conHeight : conWidth;
			Bitmap bm = BitmapFactory.decodeFile(file);
			// OPTIONS_RECYCLE_INPUT recycles the full-size bitmap once the thumbnail is made.
			theBitmap = ThumbnailUtils.extractThumbnail(bm, Math.round(options.outWidth / conVal), Math.round(options.outHeight / conVal), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else {
			// Images at or under 1000 on both sides load at full size.
			theBitmap = BitmapFactory.decodeFile(file);
		}
		
		return theBitmap;
	}
	
	public static void saveBitmap(Bitmap bm, String destFile) {
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(destFile, false));
			// JPEG at quality 100 overwrites destFile; failures are only logged.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			AppLog.error(logTag, "Error saving image " + e.getMessage());
		}
	}
	
	public static void showConfirmDialog(Activity context, int titleId, int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog;
		
		// One listener handles both buttons and distinguishes them by which button was pressed.
		LogoutDialogListener listener = new LogoutDialogListener(context);
		
		builder.setIcon(android.R.drawable.ic_menu_info_details);
		builder.setTitle(titleId);
		builder.setMessage(msgId);
		builder.setPositiveButton(android.R.string.ok, listener);
		builder.setNegativeButton(android.R.string.cancel, listener);
		
		dialog = builder.create();
		dialog.show();
		
	}
	
	public static boolean isDebug() {
		// Constant false, so every debug log guarded by isDebug is skipped.
		return false;
	}
	
	public static int getLogLevel() {
		// Constant 10, so error logs guarded by a level of at least 10 run while those needing 13
		// do not.
		return 10;
	}
}
