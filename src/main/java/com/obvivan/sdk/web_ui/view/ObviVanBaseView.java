/*
 * Base for views shown in the web UI window. The constructor inflates the layout into mView and
 * stores the view type and parameters. It then runs init, initData, initView, initViewData and
 * initListener, always in that order. Subclasses fill these hooks; the show, dismiss and
 * visibility callbacks do nothing here.
 */
package com.obvivan.sdk.web_ui.view;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

/**
 * ui基类
 */

public abstract class ObviVanBaseView {
    private boolean isGameIn = true;
    protected View mView;
    protected HashMap<String, String> paramHash;
    protected int viewType;

    public ObviVanBaseView(Context context, int viewType, HashMap<String, String> params, int layoutId) {
        this.viewType = viewType;
        this.paramHash = params;
        this.mView = View.inflate(context.getApplicationContext(), layoutId, null);
        if (params != null && "1".equals(params.get("isGameIn"))) {
            this.isGameIn = true;
        }
        // The hooks run inside this constructor, before a subclass's own field initializers. A
        // subclass field that has an initializer is therefore reassigned after these hooks return.
        init();
        initData();
        initView();
        initViewData();
        initListener();
    }

    public void setCodeSendResult(boolean result) {
    }

    public View getView() {
        return this.mView;
    }

    public void setView(View view) {
        this.mView = view;
    }

    public void onShow() {
    }

    public void onDismiss() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    protected void init() {
    }

    protected void initData() {
    }

    public abstract void initListener();

    public abstract void initView();

    public abstract void initViewData();
}
