package com.welneto.maomaomerchant.common.network;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.ToastHelper;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processing server response for JSON request
 */
public class JsonResponseProcessor implements
		Response.ErrorListener, Response.Listener<JSONObject> {

	/**
	 * Log tag is the runtime simple class name, so subclasses log under their own name.
	 */
	private final String tag = getClass().getSimpleName();

	private Object result;// Response Data transferred

	private boolean succeeded = false;// Http status, called back
	private Context context;
	private String successMessage = "";
	private String failureMessage = "";
	private ErrorInfo resultInfo;
	private OnRequestCompleteListener completeListener;
	// 1: local messages, 2: server message, 3: both
	private int messageMode = 1;

	/**
	 * -100 marks that setRequestParams was never called; retry paths check it so they never resend
	 * a request with no method or url. One retry is allowed by default.
	 */
	private int method = -100, retryTimes = 1;
	private String url;
	private Map<String, String> params;
	private Map<String, File> files;
	private boolean showToast = true;

	// 701: plain string, 705: Gson with class, 710: Gson with type
	private int requestType;
	/**
	 * Used only when requestType is 705; responseType is used only when requestType is 710.
	 */
	private Class responseClass;
	private Type responseType;

	public interface OnRequestCompleteListener {
		/**
		 * Network operation complete callback, callback function will be called when succeeded, fail to receive server data (json exception) or server rejected
		 * @param succeeded
		 * @param result Data returned in case of success, error info JSON object in case of fail
		 * @param resultInfo a set of data providing detailed info of complete request
		 */
		public void onRequestComplete(boolean succeeded, Object result, ErrorInfo resultInfo);
	}

	public JsonResponseProcessor(Context context) {
		// -1 for both message ids means no local toast text is loaded, and 701 returns the data
		// field as a plain string.
		this(context, -1, -1, 701);
	}

	public JsonResponseProcessor(Context context, int successMessageId,
			int failMessageId) {
		this(context, successMessageId, failMessageId,
				701);
	}
	
	/**
	 * Processing server response in JSON request
	 * 
	 * @param context
	 *            The context loading response data
	 * @param requestType
	 *            Network request type in order to deserialize JSON String, it can bring little convenience
	 */
	private JsonResponseProcessor(Context context, int successMessageId,
			int failMessageId, int requestType) {
		this.context = context;
		this.requestType = requestType;
		if (this.context != null) {
			// Both -1 and 0 count as "no message"; any other id is looked up, and a failed lookup
			// leaves the message empty rather than failing construction.
			if (successMessageId != -1 && successMessageId != 0) {
				try {
					this.successMessage = this.context
							.getString(successMessageId);// The message of appropriate response
				} catch (Exception e) {
					AppLog.warning(tag, e.getMessage());
				}
			}
			if (failMessageId != -1 && failMessageId != 0) {
				try {
					this.failureMessage = this.context
							.getString(failMessageId);
				} catch (Exception e) {
					AppLog.warning(tag, e.getMessage());
				}
			}
		}
	}

	/**
	 * Processing server response in JSON request
	 * 
	 * @param context
	 *            The context loading response data
	 * @param clss
	 *            response data type, for deserializing JSONObject
	 */
	public JsonResponseProcessor(Context context, Class clss) {
		this(context, -1, -1, 705);
		this.responseClass = clss;
	}

	/**
	 * Processing server response in JSON request
	 * 
	 * @param context
	 *            The context loading response data
	 * @param clss
	 *            response data type, for deserializing JSONObject
	 */
	public JsonResponseProcessor(Context context, Class clss,
			int successMessageId, int failMessageId) {
		this(context, successMessageId, failMessageId,
				705);
		this.responseClass = clss;
	}

	/**
	 * Processing server response in JSON request
	 * 
	 * @param context
	 *            The context loading response data
	 * @param type
	 *            response data type, for deserializing JSONObject
	 */
	public JsonResponseProcessor(Context context, Type type) {
		this(context, -1, -1, 710);
		this.responseType = type;
	}

	/**
	 * Reuses one ErrorInfo across calls, so a resultCode set earlier through setResultCode
	 * survives; the other four fields are overwritten each time.
	 */
	private void recordResult(int statusCode, int total, int errorCode,
			Exception e) {

		if (this.resultInfo == null) {
			this.resultInfo = new ErrorInfo();
		}

		this.resultInfo.setStatusCode(statusCode);
		this.resultInfo.setTotal(total);
		this.resultInfo.setErrorCode(errorCode);
		this.resultInfo.setException(e);
	}

	/**
	 * Order matters: state is cleared before the request is queued, so a stale success or result
	 * from the failed attempt is never reported. Each call spends one retry, and when retryTimes
	 * reaches 0 the next HTTP error is reported instead of retried.
	 */
	public void retry() {
		this.succeeded = false;
		this.result = null;
		this.retryTimes--;
		if (this.resultInfo != null) {
			this.resultInfo.setTotal(-1);
		}
		// The new request is built from the values saved by setRequestParams. Its constructor
		// calls setRequestParams again on this processor, which keeps method and url the same for
		// later retries.
		MaoMaoApplication.addToRequestQueue(new MultipartRequest(this.method,
				this.url, this, this, this.params, this.files));
		if (Utils.isDebug()
				&& Utils.getLogLevel() >= 13)
			AppLog.debug(tag, "reTryTimes left before retrying: "
					+ this.retryTimes);
		if (Utils.isDebug()
				&& Utils.getLogLevel() >= 13)
			AppLog.debug(tag, "Retrying network operation");
	}

	public void setResultCode(int resultCode) {
		if (this.resultInfo == null) {
			this.resultInfo = new ErrorInfo();
		}

		this.resultInfo.setResultCode(resultCode);
	}

	public void setRequestParams(int method, String url,
			Map<String, String> params, Map<String, File> files) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.files = files;
	}

	public void setCompleteListener(OnRequestCompleteListener listener) {
		completeListener = listener;
	}

	/** Deal with normal server return data
	 * @param response Server-side return data format is {"total":0,"msg":"","success":true,"data":""}
	 */
	public void handleResponse(JSONObject response) {
		// A null response is reported with statusCode 1001; a malformed body is reported with
		// statusCode 200 plus the JSONException.
		if (response != null) {
			Gson gson = new Gson();
			String msg = "";
			String failureMsg = "";
			try {
				Boolean success = response.getBoolean("success");
				String message = response.getString("msg");

				// A mode outside 1 to 3 cannot be set, because setMessageMode ignores other
				// values.
				switch (messageMode) {
				case 1:
					msg = successMessage;
					failureMsg = failureMessage;
					break;

				case 2:
					msg = message;
					failureMsg = message;
					break;

				case 3:
					msg = successMessage + " " + message;
					failureMsg = failureMessage + " " + message;
					break;
				}

				if (Utils.isDebug()
						&& Utils.getLogLevel() >= 13)
					AppLog.debug(tag,
							"Response Json String:" + response.toString());
				// An absent "data" key throws JSONException and so takes the bad-data path. For
				// type 701 a JSON null becomes the string "null".
				if (success) {
					Object data = response.get("data");

					switch (requestType) {
					case 705:
						if (data != null) {
							result = gson.fromJson(data.toString(),
									responseClass);
						}
						break;
					case 710:
						if (data != null) {
							result = gson.fromJson(data.toString(),
									responseType);
						}
						break;
					default:
						result = data.toString();
						break;
					}

					succeeded = true;

					// The literal "null" is skipped because the server may send msg as the text
					// null, for example in mode 2.
					if (!Utils.isEmpty(msg) && !msg.equalsIgnoreCase("null")) {
						ToastHelper.makeToast(context, msg,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					if (!Utils.isEmpty(failureMsg)
							&& !failureMsg.equalsIgnoreCase("null")) {
						ToastHelper.makeToast(context,
								failureMsg, Toast.LENGTH_SHORT).show();
					}
				}
				if (completeListener != null) {
					// "total" is required; if it is missing, the JSONException path runs and the
					// listener receives the raw response with succeeded possibly already true.
					recordResult(200, response.getInt("total"), 0, null);

					int errorCode = 0;
					try {
						// errorCode is read as a string, so both "12" and 12 parse. If it is
						// absent, JSONException skips to the bad-data path; if it is non-numeric,
						// the code stays 0 and the parse exception is attached.
						String errorStr = response.getString("errorCode");
						if (!Utils.isEmpty(errorStr)) {
							errorCode = Integer.parseInt(errorStr);
						}
					} catch (NumberFormatException e) {
						AppLog.error(tag, e.getMessage());
						resultInfo.setException(e);
					}

					resultInfo.setErrorCode(errorCode);
					completeListener.onRequestComplete(succeeded, result,
							resultInfo);
				}

			} catch (JSONException e) {
				AppLog.error(tag, e.getMessage());
				if (showToast)
					ToastHelper.makeToast(
							context,
							context.getString(R.string.toast_bad_response_data),
							Toast.LENGTH_SHORT).show();
				if (completeListener != null) {
					// On malformed data the listener gets the whole JSONObject instead of a parsed
					// result.
					result = response;

					recordResult(200, -1, 0, e);
					completeListener.onRequestComplete(succeeded, result,
							resultInfo);
				}
			}
		} else {
			AppLog.error(tag, "Error Response is null");
			if (showToast)
				ToastHelper
						.makeToast(context,
								context.getString(R.string.toast_bad_network),
								Toast.LENGTH_SHORT).show();
			if (completeListener != null) {
				// null response
				recordResult(1001, -1, 0, null);
				completeListener
						.onRequestComplete(succeeded, result, resultInfo);
			}
		}
	}

	public void handleSessionRebuilt(boolean result) {
		if (Utils.isDebug()
				&& Utils.getLogLevel() >= 13)
			AppLog.debug(tag, "rebuildSession result: " + result);
		// After a session rebuild the original request is resent only if its parameters were
		// recorded; otherwise the result is reported as statusCode 1000 and, for an Activity, a
		// re-login dialog is shown.
		if (result && this.method != -100) {
			retry();
		} else {
			// session could not be rebuilt
			recordResult(1000, -1, 0, null);
			if (completeListener != null) {
				completeListener
						.onRequestComplete(succeeded, this.result, resultInfo);
			}
			if (showToast && context instanceof Activity) {
				Utils.showConfirmDialog((Activity) context,
						R.string.need_relogin,
						R.string.login_info_time_out);
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		handleResponse(response);
	}

	/**
	 * Message display mode of server-side response
	 * By default, use the local success and failure messages
	 * @param mode 1: only use local messages 2: only use server message 3: use both
	 */
	public void setMessageMode(int mode) {
		// Values other than 1, 2 or 3 are ignored and the current mode is kept.
		switch (mode) {
		case 1:
			messageMode = 1;
			break;

		case 2:
			messageMode = 2;
			break;

		case 3:
			messageMode = 3;
			break;
		}
	}

	/**
	 * Processing network exceptions
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

		if (error.networkResponse != null) {
			if (Utils.isDebug()
					&& Utils.getLogLevel() >= 13) {
				AppLog.debug(tag, "Network error status code: "
						+ error.networkResponse.statusCode);
				AppLog.debug(tag, "Network reTryTimes left: " + retryTimes);
			}

			int statusCode = error.networkResponse.statusCode;
			// 599 triggers a session rebuild, which later calls handleSessionRebuilt. Auth and
			// redirect codes are reported at once without spending a retry. Other codes are resent
			// while retries remain; if no request params were recorded, nothing is reported.
			if (retryTimes > 0) {
				if (statusCode == 599) {
					Utils.rebuildSession(this, null);
				} else if (statusCode == 401 || statusCode == 403
						|| statusCode == 301 || statusCode == 302) {
					AppLog.error(tag, "Retry failed with statusCode: "
							+ error.networkResponse.statusCode);
					if (showToast)
						ToastHelper.makeToast(context,
								R.string.toast_server_error,
								Toast.LENGTH_SHORT).show();
					if (completeListener != null) {
						recordResult(error.networkResponse.statusCode, -1, 0,
								null);
						completeListener.onRequestComplete(succeeded, result,
								resultInfo);
					}
				} else {
					if (this.method != -100) {
						retry();
					}
				}
			} else {
				if (showToast) {
					String errorMsg = (Utils.isEmpty(failureMessage)) ? context
							.getString(R.string.toast_server_error)
							: failureMessage;
					ToastHelper.makeToast(context, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
				if (completeListener != null) {
					recordResult(error.networkResponse.statusCode, -1, 0, null);
					completeListener.onRequestComplete(succeeded, result,
							resultInfo);
				} else {
					AppLog.error(tag,
							"retry completed, but OnRequestCompleteListener is null");
				}
			}
		} else {
			AppLog.error(tag, "Error NetworkResponse is null");
			if (showToast) {
				// A configured failure message replaces the generic network text.
				String errorMsg = (Utils.isEmpty(failureMessage)) ? context
						.getString(R.string.toast_bad_network)
						: failureMessage;
				ToastHelper.makeToast(context, errorMsg, Toast.LENGTH_SHORT)
						.show();
			}
			if (completeListener != null) {
				// no network response
				recordResult(1002, -1, 0,
						null);
				completeListener.onRequestComplete(succeeded, result,
						resultInfo);
			}
		}
	}

}
