/*
 * Base for shared views whose layout holds a title bar with id tbv_title and a container with id
 * ll_super. init runs first from the base constructor and binds both, so later subclass hooks can
 * use them.
 */
package com.obvivan.sdk.web_ui.view;

import android.content.Context;
import android.view.View;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;

import java.util.HashMap;

/**
 * 通用基类，所有共用view的基类
 */

public abstract class ObviVanCommonBaseView extends ObviVanBaseView {
    protected View mLl_super;
    protected ObviVanTitleBarView mTitleBarView;

    @Override
    protected void init() {
        // Ids are looked up by name against the window manager's activity, so that activity must
        // be set before construction. The right icon is wired to close the dialog.
        this.mTitleBarView = this.mView.findViewById(ResourcesUtil.getViewID(WebViewWindowManager.getInstance().getActivity(), "tbv_title"));
        this.mTitleBarView.setPadding(0, 0, 0, 0);
        this.mTitleBarView.setOnClickRightIconListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                WebViewWindowManager.closeDialog();
            }
        });
        // Only the right close icon shows.
        this.mTitleBarView.setRightIconVisibility(View.VISIBLE);
        this.mTitleBarView.setLeftIconVisibility(View.GONE);
        this.mLl_super = this.mView.findViewById(ResourcesUtil.getViewID(WebViewWindowManager.getInstance().getActivity(), "ll_super"));
    }

    public ObviVanCommonBaseView(Context context, int viewType, HashMap<String, String> params, int layoutId) {
        super(context, viewType, params, layoutId);
    }
}
