/*
 * Compound title bar. The constructor inflates obvivan_webview_title_bar into this layout and
 * finds the title text and the left and right icons by resource name. The setters pass title text,
 * click listeners and visibility on to those children.
 */
package com.obvivan.sdk.web_ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;

/**
 * Title bar with a title text and left and right icons; every lookup needs the
 * obvivan_webview_title_bar layout with these ids.
 */
public class ObviVanTitleBarView extends LinearLayout {

    private TextView mTitleTextView;
    private ImageView mLeftView;
    private ImageView mRightView;
    private RelativeLayout rlWebviewTitleLayout;

    public ObviVanTitleBarView(Context context) {
        this(context, null);
    }

    public ObviVanTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout, so root is this view itself and the
        // lookups search its inflated children.
        final View root = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "obvivan_webview_title_bar"), this);
        rlWebviewTitleLayout = root.findViewById(ResourcesUtil.getViewID(context, "layout_webview_title"));
        // When the platform config value HH_PLATFORM equals jb, the title area gets the
        // obvivan_web_new_bg background. Any other or missing value keeps the layout's own
        // background.
        String platform = PlatformConfig.getInstance().getData("HH_PLATFORM","");
        if("jb".equals(platform)){
            this.rlWebviewTitleLayout.setBackgroundResource(ResourcesUtil.getDrawableId(context, "obvivan_web_new_bg"));
        }
        mTitleTextView = root.findViewById(ResourcesUtil.getViewID(context, "tv_title"));
        mLeftView = root.findViewById(ResourcesUtil.getViewID(context, "im_left"));
        mRightView = root.findViewById(ResourcesUtil.getViewID(context, "im_right"));
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * 设置左边图片点击事件
     */
    public void setOnClickLeftIconListener(OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    /**
     * 设置右边图片点击事件
     */
    public void setOnClickRightIconListener(OnClickListener listener) {
        mRightView.setOnClickListener(listener);
    }

    /**
     * 控制左边按钮显示和隐藏
     */
    public void setLeftIconVisibility(int visibility) {
        mLeftView.setVisibility(visibility);
    }

    /**
     * 控制右边按钮显示和隐藏
     */
    public void setRightIconVisibility(int visibility) {
        mRightView.setVisibility(visibility);
    }
}
