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
	
	/**
	 * A null or empty username shows nothing. Otherwise the name shown comes from
	 * UserDateCacheUtil.getLastLoginUser, not from username.
	 */
	public static void Show(Context context, String username) {
        if (username == null || username.equals("")) {
            return;
        }
        
        Context ctx = context;
        // A new Toast and view are built on every call. welcomeToastView only keeps the last one.
        Toast toast = new Toast(ctx);
        welcomeToastView =  View.inflate(ctx, ResourcesUtil.getLayoutId(ctx, "obvivan_toast_account_welcome"), null);
        
        
        int logoid = ResourcesUtil.getDrawableId(context, "obvivan_float_logo");
        LinearLayout lv = welcomeToastView.findViewById(ResourcesUtil.getViewID(context, "layout_welcome"));
        
        ImageView logo_img = welcomeToastView.findViewById(ResourcesUtil.getViewID(ctx, "img_logo"));
        logo_img.setImageResource(logoid);
        
        TextView tips_name = welcomeToastView.findViewById(ResourcesUtil.getViewID(ctx, "txt_tip_name"));
        TextView tips = welcomeToastView.findViewById(ResourcesUtil.getViewID(ctx, "txt_tip"));
        
        tips_name.setText(UserDateCacheUtil.getLastLoginUser(context));
        
        // The "jb" platform setting switches to a white background with dark tip text.
        if ("jb".equals(PlatformConfig.getInstance().getData("HH_PLATFORM", ""))) {
			lv.setBackgroundColor(Color.parseColor("#ffffff"));
			tips_name.setTextColor(Color.parseColor("#fd5a56"));
			tips.setTextColor(Color.parseColor("#000000"));
		}
        
        toast.setView(welcomeToastView);
		
        toast.setDuration(Toast.LENGTH_LONG);
		// getDimension returns the dimen resource in pixels, and the cast truncates any fraction.
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, (int) context.getResources().getDimension(ResourcesUtil.getDimenId(context, "obvivan_account_welcome_top")));
		toast.show();
	}
}
