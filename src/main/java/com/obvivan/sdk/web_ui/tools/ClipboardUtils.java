/*
 * Puts plain text on the system clipboard, replacing whatever was there.
 */
package com.obvivan.sdk.web_ui.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪切板
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The label only describes the clip; if the clipboard service is missing, nothing is
            // copied and no error is raised.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
