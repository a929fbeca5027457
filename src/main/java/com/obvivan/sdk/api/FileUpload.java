/*
 * Uploads an avatar image as a hand-built multipart/form-data POST. uploadAvatar runs upload on an
 * AsyncTask worker thread and hands the resulting status and body to a GFHttpResponseHandler on
 * the main thread. upload writes one "avatar" file part, adds the user's bearer token when there
 * is one, and reports any Exception as status -1.
 */
package com.obvivan.sdk.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.http.GFHttpResponseHandler;
import com.obvivan.sdkplugin.sdkimpl.http.HttpPostTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 文件上传：multipart/form-data POST，带上当前用户的 access token。
 */
public class FileUpload {
    private static final int TIMEOUT_MS = 30000;

    /**
     * Sends the image file as the form field "avatar". The reply is read like every SDK-host
     * reply (its message is toasted). The caller passes no callback; it is not used.
     */
    public static void uploadAvatar(Api.HttpCallback callback, final String filePath, final String url) {
        final GFHttpResponseHandler handler = new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
            }
        };
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                return upload(url, new File(filePath));
            }

            @Override
            protected void onPostExecute(Object[] result) {
                // Runs on the main thread; result[0] is unboxed as the status and result[1] is the
                // body.
                handler.onResponse((Integer) result[0], (String) result[1]);
            }
        }.execute();
    }

    /**
     * Returns {HTTP status, body}; {-1, null} when the request failed before an answer came.
     */
    private static Object[] upload(String url, File file) {
        // The timestamp makes a marker unlikely to appear inside the image bytes; the same string
        // must appear in the header and in every delimiter below.
        String boundary = "----ObviVanBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // 30 s each for connecting and for reading the answer.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            String token = UserManager.getInstance().getAccessToken();
            // A null or empty token sends the request with no Authorization header.
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            String name = file.getName().toLowerCase();
            // Chosen by extension only, ignoring case: "me.PNG" gives image/png, while ".jpg",
            // ".gif" or no extension all give image/jpeg.
            String contentType = name.endsWith(".png") ? "image/png" : "image/jpeg";
            // Both streams close before getResponseCode, which ends the body; the file is copied 4
            // KB at a time rather than loaded whole.
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"avatar\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // The closing delimiter starts on a new line after the file bytes and ends with
                // "--" to mark the last part.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            return new Object[]{code, HttpPostTask.readBody(conn, code)};
        } catch (Exception e) {
            Logger.log("uploadAvatar " + url + " failed: " + e);
            return new Object[]{-1, null};
        } finally {
            if (conn != null) {
                // Runs after the body has been read or the failure recorded.
                conn.disconnect();
            }
        }
    }
}
