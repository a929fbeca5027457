/*
 * A subclass of the androidx FileProvider with no added behavior, giving the SDK a provider class
 * of its own to declare.
 */
package com.obvivan.sdk.web_ui.activity;

import androidx.core.content.FileProvider;

public class WebViewFileProvider extends FileProvider {

}
