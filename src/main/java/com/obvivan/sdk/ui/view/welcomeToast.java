/*
 * Shows a long toast near the top of the screen that welcomes the last logged-in user and shows
 * the platform logo. The view is inflated fresh on each call and kept in a static field. The
 * username argument only decides whether anything is shown, while the displayed name comes from
 * UserDateCacheUtil.
 */
package com.obvivan.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.UserDateCacheUtil;

/**
 * 登陆欢迎界面
 *
 */
public class welcomeToast {
	private static View welcomeToastView;
	
	public static void Show(Context context, String username) {
        // A null or empty username shows no toast.
        if (username == null || username.equals("")) {
            return;
        }
        
        Toast toast = new Toast(context);
        welcomeToastView =  View.inflate(context, ResourcesUtil.getLayoutId(context, "obvivan_toast_account_welcome"), null);
        
        
        int logoId = ResourcesUtil.getDrawableId(context, "obvivan_float_logo");
        LinearLayout welcomeLayout = welcomeToastView.findViewById(ResourcesUtil.getViewID(context, "layout_welcome"));
        
        ImageView logoImage = welcomeToastView.findViewById(ResourcesUtil.getViewID(context, "img_logo"));
        logoImage.setImageResource(logoId);
        
        TextView tipsName = welcomeToastView.findViewById(ResourcesUtil.getViewID(context, "txt_tip_name"));
        TextView tips = welcomeToastView.findViewById(ResourcesUtil.getViewID(context, "txt_tip"));
        
        tipsName.setText(UserDateCacheUtil.getLastLoginUser(context));
        
        // When the HH_PLATFORM config value is jb, the toast switches to a white background, black
        // tip text and a red-toned name.
        if ("jb".equals(PlatformConfig.getInstance().getData("HH_PLATFORM", ""))) {
			welcomeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			tipsName.setTextColor(Color.parseColor("#fd5a56"));
			tips.setTextColor(Color.parseColor("#000000"));
		}
        
        toast.setView(welcomeToastView);
		
        toast.setDuration(Toast.LENGTH_LONG);
		// The vertical offset comes from a dimension resource. getDimension yields pixels as a
		// float, and the cast truncates it, so 120.6 becomes 120.
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, (int) context.getResources().getDimension(ResourcesUtil.getDimenId(context, "obvivan_account_welcome_top")));
		toast.show();
	}
}
