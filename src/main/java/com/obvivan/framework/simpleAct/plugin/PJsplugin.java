/*
 * Exposes four methods to WebView JavaScript through @JavascriptInterface, and ANDROIDJSPLUG holds
 * a name string. backGame, errorBackGame and paySuccess have empty bodies. payFail builds a JSON
 * object with state -1, an empty data object and an error message.
 */
package com.obvivan.framework.simpleAct.plugin;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class PJsplugin {
	public static final String ANDROIDJSPLUG = "androidPayJSPlug";
	private final static String TAG = "PJsplugin";

	@JavascriptInterface
	public void backGame()
	{
	}

	@JavascriptInterface
	public void errorBackGame()
	{
	}

	@JavascriptInterface
	public void paySuccess()
	{
	}

	@JavascriptInterface
    public void payFail(){
		JSONObject json = new JSONObject();
		try
		{
			json.put("state", -1);
			json.put("data", new JSONObject());
			json.put("error_msg", "支付失败");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

}
