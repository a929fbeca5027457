/*
 * The single callback that both tasks call from onPostExecute; the shown tasks pass -1 with a null
 * body on failure.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

/**
 * The answer to a request, on the main thread: the HTTP status and body, or a code of 0 or less
 * and a null body when the request failed before an answer came.
 */
public interface SimpleHttpResponseHandler {
    void onResponse(int responseCode, String responseBody);
}
