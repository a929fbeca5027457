/*
 * Shows a loading dialog naming the user being logged in, then after about two seconds closes it
 * and reports success through the caller's callback. Show builds the dialog, whose constructor
 * fills the shared static views and wires the switch-account button, and then starts a Timer that
 * finishes on the UI thread. Tapping that button sets loggedOut, which suppresses the success
 * report and starts a logout followed by a new login.
 */
package com.obvivan.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivan.GfPlatform;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.utils.ComUtil;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdk.listener.FkCallBack;
import com.obvivan.sdk.result.FkBaseResult;
import com.obvivan.sdk.ui.BaseDialog;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登陆loading界面
 *
 */
public class loginloadingToast {
	/**
	 * These static views are shared by all calls, and each dialog built with a username overwrites
	 * them, so they point at the latest one.
	 */
	private static View loginLoadingToastView;
	private static loginloadingDialog mDialog;
	private static Button switchAccountBtn;
	private static LinearLayout mLayoutLoading;
	/**
	 * Set by the switch-account tap. While it is true, the timer still closes the dialog but skips
	 * the success callback.
	 */
	private static boolean loggedOut = false;
	
	/**
	 * A null or empty username returns before the timer starts, so callback is never called. Each
	 * call builds the dialog anew for its context and username, after closing the one before.
	 */
	public static void Show(Context context, final String username,final FkCallBack<FkBaseResult> callback) {
		 // Cleared first, so a tap on an earlier dialog cannot suppress this login's callback.
		 loggedOut = false;
        if (username == null || username.equals("")) {
            return;
        }
        
        // With a null context no dialog is built, yet the timer below still runs and still reports
        // success.
        if (context != null) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			mDialog = new loginloadingDialog(context, username,ResourcesUtil.getStyleId(context, "popupDialogBlack"));
			mDialog.show();
		}
        beginTimeTask(context, switchAccountBtn, callback);
	}
	
	private static void initListener(Context context) {
		switchAccountBtn.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before logging out, so the pending timer sees it on its next check.
				loggedOut = true;
				GFCallback<String> logoutCallback = GFSDKPlugin.getInstance().getLogoutCallback();
				if (logoutCallback != null) {
					logoutCallback.callback(ObviVanCode.LOGOUT_SUCCESS, "");
				}
				// Once the platform logout reports back, a new login starts on the plugin's
				// activity, whatever the result.
				GfPlatform.getInstance().logout(GFSDKPlugin.getInstance().getActivity(), new FkCallBack<FkBaseResult>() {
					@Override
					public void onCallback(FkBaseResult baseResult) {
						GfPlatform.getInstance().login(GFSDKPlugin.getInstance().getActivity());
					}
				});
			}
		});
	}
	
	//约2秒后自动跳进游戏
	private static void beginTimeTask(final Context context,final Button switchAccountBtn,final FkCallBack<FkBaseResult> callback) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			// The task first runs after 1000 ms and then every 1000 ms. timeValue goes from 1 to 0
			// on the first run and to -1 on the second, so the dialog closes at about 2000 ms.
			int timeValue = 1;
			@Override
			public void run() {
				timeValue--;
				
				// Timer runs tasks on its own background thread, so the dismissal and the callback
				// are posted to the plugin activity's UI thread.
				GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (timeValue < 0) {
							timer.cancel();
							// Success is reported as code 0 with an empty message.
							if(callback != null && !loggedOut){
								callback.onCallback(new FkBaseResult(0, ""));
							}
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}
					}
				});
			}
		}, 1000, 1000);
	}
	
	public static class loginloadingDialog extends BaseDialog{
		public loginloadingDialog(Context context) {
			super(context);
			
		}
		public loginloadingDialog(Context context,String username,int themeResId){
			super(context,themeResId);
			
			// These lines fill the static fields. initListener below needs switchAccountBtn to be
			// set already.
			loginLoadingToastView =  View.inflate(context, ResourcesUtil.getLayoutId(context, "obvivan_toast_account_loginloading"), null);
			
			TextView tips = loginLoadingToastView.findViewById(ResourcesUtil.getViewID(context, "txt_tip"));
			
			switchAccountBtn = loginLoadingToastView.findViewById(ResourcesUtil.getViewID(context, "btn_swtich_account"));
			
			mLayoutLoading = loginLoadingToastView.findViewById(ResourcesUtil.getViewID(context, "layout_loading"));
			// When the HH_PLATFORM config value is jb, the dialog uses a white background, black
			// tip text and another button drawable.
			if ("jb".equals(PlatformConfig.getInstance().getData("HH_PLATFORM", ""))) {
				mLayoutLoading.setBackgroundColor(Color.parseColor("#ffffff"));
				tips.setTextColor(Color.parseColor("#000000"));
				switchAccountBtn.setBackgroundResource(ResourcesUtil.getDrawableId(context, "obvivan_login_swtich_account_new_bg"));
			}
			initListener(context);
			
			tips.setText("正在登陆"+username+"...");
			setContentView(loginLoadingToastView);
			Window window = getWindow();
			window.setGravity(Gravity.TOP);
			WindowManager.LayoutParams attributes = window.getAttributes();
			// The window is pushed down from the top by a quarter of what ComUtil.getHpixels
			// returns, for example 480 when it returns 1920.
			attributes.y = ComUtil.getHpixels(context) / 4;
			window.setAttributes(attributes);
		}
	}
}
