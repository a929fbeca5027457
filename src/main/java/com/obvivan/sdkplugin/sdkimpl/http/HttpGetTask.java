/*
 * Runs a GET off the main thread by calling HttpPostTask.request with no params, then passes the
 * status and body to the handler on the main thread.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import android.os.AsyncTask;

import java.util.Map;

/**
 * A GET on a background thread; the handler gets the answer on the main thread.
 */
public class HttpGetTask extends AsyncTask<String, Void, HttpGetTask.Result> {

    /**
     * The status and body that both tasks produce; request reports a failure as code -1 with a
     * null body.
     */
    static class Result {
        final int code;
        final String body;

        Result(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private final SimpleHttpResponseHandler mHandler;
    private final Map<String, String> mHeaders;

    public HttpGetTask(SimpleHttpResponseHandler handler, Map<String, String> headers) {
        mHandler = handler;
        mHeaders = headers;
    }

    @Override
    protected Result doInBackground(String... urls) {
        // Only the first URL given to execute is fetched; params is null because a GET writes no
        // body.
        return HttpPostTask.request("GET", urls[0], null, mHeaders);
    }

    @Override
    protected void onPostExecute(Result result) {
        // With a null handler the request still runs, but its answer is dropped.
        if (mHandler != null) {
            mHandler.onResponse(result.code, result.body);
        }
    }
}
