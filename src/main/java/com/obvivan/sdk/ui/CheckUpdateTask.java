/*
 * Asks the server whether a forced update exists; if so it shows a dialog that cannot be
 * cancelled, whose button opens the download URL in a browser, and otherwise the subclass's
 * onNoUpdate runs.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvivan.sdk.utils.AppUtils;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class CheckUpdateTask {
    public void execute(final Activity activity) {
        Api.checkUpdate(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // optInt returns 0 for a missing key, so only the value 1 forces an update.
                if (object.optInt("force_update") == 1) {
                    showUpdateDialog(activity, object.optString("download_url"));
                } else {
                    onNoUpdate();
                }
            }

            @Override
            public void onResponse() {

            }

            // A failed check forces nothing, so the caller goes on as with no update.
            @Override
            public void onFail() {
                onNoUpdate();
            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    /**
     * Called when no forced update is required or the check fails, and not after the update dialog
     * shows.
     */
    abstract public void onNoUpdate();

    private void showUpdateDialog(final Activity activity, final String downloadUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("检测到游戏包需要更新，点击“确认”可下载最新包");
        // Not cancellable, so the back key cannot skip the dialog.
        builder.setCancelable(false);
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openBrowser(activity, downloadUrl);
            }
        });
        builder.show();
    }
}
