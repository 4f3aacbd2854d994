package com.welneto.maomaomerchant.common.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.welneto.maomaomerchant.util.Utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's HTTP stack: sends the session cookie, keeps the one the server returns, and sends
 * requests to the server that the system property "maomao.server" names (scheme, host and port,
 * such as http://127.0.0.1:8080) in place of the ones written in the URL. Unset, URLs stay as
 * written.
 */
public class NetworkStack extends HurlStack {

    public static final String SERVER_PROPERTY = "maomao.server";

    public NetworkStack() {
        super(new UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return NetworkStack.rewriteUrl(originalUrl);
            }
        });
    }

    /**
     * Puts the configured server in place of the scheme and host of the URL.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (Utils.isEmpty(server) || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        return pathStart < 0 ? url : server + url.substring(pathStart);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        Utils.addSessionCookie(additionalHeaders, null);
        HttpResponse response = super.performRequest(request, additionalHeaders);

        // Header names are case-insensitive in HTTP.
        Map<String, String> responseHeaders =
                new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Header header : response.getAllHeaders()) {
            responseHeaders.put(header.getName(), header.getValue());
        }
        Utils.saveJSessionId(responseHeaders, null);
        return response;
    }
}
