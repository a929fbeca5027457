/*
 * Runs form-encoded POSTs as a task, and holds the request routine that both this task and
 * HttpGetTask call from doInBackground. request opens the connection, sets the timeouts and caller
 * headers, writes the encoded body only for POST, reads the status and body, and always
 * disconnects. No exception escapes it: each one is logged and becomes code -1 with a null body,
 * which onPostExecute passes to the handler on the main thread.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import android.os.AsyncTask;

import com.obvivan.sdkplugin.sdkimpl.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A form-encoded POST on a background thread; the handler gets the answer on the main thread.
 */
public class HttpPostTask extends AsyncTask<String, Void, HttpGetTask.Result> {

    /**
     * Used as both the connect timeout and the read timeout, so either phase can wait up to 15
     * seconds before the request fails with -1.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Map<String, ?> mParams;
    private final Map<String, String> mHeaders;
    private final SimpleHttpResponseHandler mHandler;

    public HttpPostTask(Map<String, ?> params, Map<String, String> headers, SimpleHttpResponseHandler handler) {
        mParams = params;
        mHeaders = headers;
        mHandler = handler;
    }

    @Override
    protected HttpGetTask.Result doInBackground(String... urls) {
        // Only urls[0] is posted; any further URLs are ignored.
        return request("POST", urls[0], mParams, mHeaders);
    }

    @Override
    protected void onPostExecute(HttpGetTask.Result result) {
        // A null handler drops the answer.
        if (mHandler != null) {
            mHandler.onResponse(result.code, result.body);
        }
    }

    /** The params as "k=v&k=v", UTF-8 URL-encoded; null values are sent empty. */
    static String formEncode(Map<String, ?> params) throws Exception {
        // Entries follow the map's iteration order. For example, {a=1, b=null} encodes as
        // "a=1&b=", and a key "x y" becomes "x+y".
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // The separator goes before every entry except the first, so the result never
                // starts or ends with '&'.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        }
        // Null or empty params give "", so the POST sends an empty body.
        return sb.toString();
    }

    /**
     * HTTP error statuses are not exceptions here: a 404 comes back as 404 with the error body.
     * Only failures such as a bad URL, a timeout or an I/O error become -1.
     */
    static HttpGetTask.Result request(String method, String url, Map<String, ?> params, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Caller headers are applied first. For a POST, Content-Type is then set again below,
            // which replaces any Content-Type the caller passed.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only POST writes a body. For other methods, params are ignored and only the headers
            // are sent.
            if ("POST".equals(method)) {
                byte[] body = formEncode(params).getBytes(StandardCharsets.UTF_8);
                // setDoOutput must come before getOutputStream. The try-with-resources closes the
                // stream, so the body is fully written before getResponseCode runs.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            return new HttpGetTask.Result(code, readBody(conn, code));
        } catch (Exception e) {
            Logger.log(method + " " + url + " failed: " + e);
            // -1 falls within the handler's "0 or less" failure contract.
            return new HttpGetTask.Result(-1, null);
        } finally {
            // Runs on both success and failure; the body has already been copied into a String, so
            // disconnecting loses nothing.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The answer's body as UTF-8 text (the error body from status 400 on); "" when there is none. */
    public static String readBody(HttpURLConnection conn, int code) throws Exception {
        // From 400 upward, getInputStream throws, so the error stream is read instead.
        // getErrorStream can return null when there is no body, and that case returns "".
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 4096-byte chunks until read returns -1, so the whole body is
            // held in memory.
            byte[] buf = new byte[4096];
            int len;
            while ((len = input.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Decodes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
