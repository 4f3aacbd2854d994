/*
 * Builds a Volley JSON request whose body is a multipart/form-data payload of text fields and
 * image files, while the JSON reply still goes to the given listener. The constructor passes the
 * request settings to a JsonResponseProcessor listener, which keeps them so its retry() can build
 * and enqueue an identical MultipartRequest. getBody writes every field part, then every existing
 * file as a JPEG part, then the closing delimiter. getBodyContentType declares the boundary those
 * parts are split on.
 */
package com.welneto.maomaomerchant.common.network;

import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * It could be used to add not only normal parameter, but also File to http request.
 */
public class MultipartRequest extends JsonObjectRequest {

	private final String tag = getClass().getSimpleName();

	/** The Multi-part request boundary. */
	private static final String MULTIPART_BOUNDARY = "----------------------"
			+ "7FC972EDFE722960D4818A19320386177E";

	/** Content type for MultiPart request. */
	private static final String MULTIPART_REQUEST_CONTENT_TYPE = "multipart/form-data; boundary="
			+ MULTIPART_BOUNDARY;

	private final Map<String, String> params;
	private final Map<String, File> files;

	/**
	 * JPEG compression quality, from 0 to 100, applied to every file part in getBody.
	 */
	private int quality = 80;

	public MultipartRequest(int method, String url,
			Response.ErrorListener errorListener, Response.Listener<JSONObject> listener) {
		this(method, url, errorListener, listener, null, null);
	}

	public MultipartRequest(int method, String url,
			Response.ErrorListener errorListener, Response.Listener<JSONObject> listener,
			Map<String, String> params) {
		this(method, url, errorListener, listener, params, null);
	}

	public MultipartRequest(int method, String url,
			Response.ErrorListener errorListener, Response.Listener<JSONObject> listener,
			Map<String, String> params, Map<String, File> files) {
		// The URL handed to Volley comes from Utils.buildGetUrl with the method and params, and
		// the same params are also written into the multipart body.
		super(method, Utils.buildGetUrl(method, url, params), listener,
				errorListener);

		this.files = files;
		this.params = params;

		if (Utils.isDebug()
				&& Utils.getLogLevel() >= 13) {
			AppLog.debug(tag,
					"listener instanceof JSONObjectResponseProcessor? "
							+ (listener instanceof JsonResponseProcessor));
		}

		if (listener instanceof JsonResponseProcessor) {
			((JsonResponseProcessor) listener).setRequestParams(method, url,
					params, files);
		}

		// Timeout of 50*100 = 5000 ms with one Volley retry; the backoff multiplier of 1.0 keeps
		// the same timeout for the retry.
		setRetryPolicy(new DefaultRetryPolicy(50*100, 1, 1.0f));

	}

	@Override
    public byte[] getBody() {
		// Building the Output
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Form fields.

			StringBuilder params = new StringBuilder();
			if(this.params!=null&&this.params.isEmpty()==false){
				
				for (Map.Entry<String, String> item : this.params.entrySet()) {
					// Each field part starts with CRLF, two dashes and the boundary, then its
					// Content-Disposition header and a blank line before the value.
					params.append("\r\n--").append(MULTIPART_BOUNDARY)
							.append("\r\n").append(
									"Content-Disposition: form-data; name=\"")
							.append(item.getKey()).append("\"").append("\r\n")
							.append("\r\n").append(item.getValue());
				}
				
				// getBytes() encodes field names and values with the platform default charset.
				bos.write(params.toString().getBytes());
			}
			// File data.
			
			if(this.files!=null&&this.files.isEmpty()==false){

				for (Map.Entry<String, File> item : this.files.entrySet()) {
					if (item.getValue().exists()) {

						StringBuilder fileContent = new StringBuilder();

						fileContent.append("\r\n--").append(MULTIPART_BOUNDARY).append("\r\n");
						fileContent.append("Content-Disposition: form-data; name=\"")
								   .append(item.getKey()).append("\"; filename=\"")
								   .append(item.getValue().getName()).append("\"").append("\r\n");
						fileContent.append("Content-Type:application/octet-stream").append("\r\n").append("\r\n");

						bos.write(fileContent.toString().getBytes());

						// Getting file data.
						Bitmap fileBitmap = Utils.loadScaledBitmap(item
								.getValue().getCanonicalPath());
						// The file is decoded into a scaled bitmap and re-encoded as JPEG straight
						// into the stream, so the bytes sent are not the file's own bytes.
						fileBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
					} else {
						// A missing file is logged and left out of the body, and the request is
						// still sent.
						AppLog.error(
								tag,
								"File does not exist: "
										+ item.getValue().getCanonicalPath());
					}
				}

				
			}

			StringBuilder endContent = new StringBuilder();
			// The closing delimiter repeats the boundary as a literal instead of using
			// MULTIPART_BOUNDARY, so the two must be changed together.
			endContent.append("\r\n------------------------7FC972EDFE722960D4818A19320386177E--\r\n");
			bos.write(endContent.toString().getBytes());

		} catch (IOException e) {
			// The bytes written before the failure are still returned below.
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			AppLog.error(tag, "IOException writing to ByteArrayOutputStream");
		}
		if (Utils.isDebug()
				&& Utils.getLogLevel() >= 13) {
			AppLog.debug(tag, "ByteArrayStream split: ");
			for (String line : bos.toString().split("\r\n")) {
				AppLog.debug(tag, line);
			}
		}

		return bos.toByteArray();
	}

	@Override
	public String getBodyContentType() {
		return MULTIPART_REQUEST_CONTENT_TYPE;
	}



}
