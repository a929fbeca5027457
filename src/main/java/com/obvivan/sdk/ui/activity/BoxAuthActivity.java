/*
 * Confirmation screen that can be opened by a VIEW deep link or by a plain start. For a deep link
 * whose "name" query value is non-empty, it shows the confirm layout if GfSDKConfig.isLogin is
 * true; otherwise it sets ProxySdkOpenBoxPlugin.openBoxAuth and relaunches the host app. A link
 * with an empty name also relaunches. Any non-VIEW start shows the layout directly. Pressing the
 * confirm button reads the current access token and the box settings from PlatformConfig, then
 * starts the configured external activity with them.
 */
package com.obvivan.sdk.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.ProxySdkOpenBoxPlugin;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdk.utils.ResourceUtil;

public class BoxAuthActivity extends BoxBaseActivity {
    private static String TAG = "BoxAuthActivity";
    private View boxAuthView;
    private Button btnBoxAuthSure;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Only the VIEW action takes the deep-link path; every other action, including a launcher
        // start, goes straight to init.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            //获取 URL;
            Uri uri = intent.getData();
            if (uri != null) {
                //获取参数
                String paramValue = uri.getQueryParameter("name");
                // The name value is only tested for emptiness; its content is never used.
                if (!StringUtil.isEmpty(paramValue)) {
                    try {
                        // The openBoxAuth flag is set before callLaunch, so it is already in place
                        // when the host launcher activity starts.
                        if (GfSDKConfig.isLogin) {
                            GfLogUtil.d(TAG, "GfSDKConfig.isLogin");
                            //填充数据
                            init(this);
                        } else {
                            GfLogUtil.d(TAG, "callLaunch");
                            ProxySdkOpenBoxPlugin.openBoxAuth = true;
                            callLaunch();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callLaunch();
                }
            }
        } else {
            GfLogUtil.d(TAG, "no ACTION_VIEW");
            //填充数据
            init(this);
        }
    }

    /**
     * Builds and sets its own layout, so it must run after BoxBaseActivity.onCreate has requested
     * the no-title window.
     */
    private void init(Context ctx) {
        this.mContext = ctx;

        boxAuthView = View.inflate(mContext, ResourcesUtil.getLayoutId(mContext, "obvivan_activity_box_auth"), null);
        setContentView(boxAuthView);

        btnBoxAuthSure = boxAuthView.findViewById(ResourceUtil.getId(mContext, "btn_box_auth_sure"));
        btnBoxAuthSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token and settings are read at click time, not at creation, so a login or
                // config change made while the screen is open is picked up.
                String accessToken = GFUserManager.getInstance().getAccessToken();
                String sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");

                String boxPkg = PlatformConfig.getInstance().getData("HH_BOX_PACKAGE_NAME", "");
                String boxClass = PlatformConfig.getInstance().getData("HH_BOX_ACTIVITY_NAME", "");
                String boxAction = PlatformConfig.getInstance().getData("HH_BOX_ACTION", "");

                try {
                    Intent intent = new Intent();
                    // Settings missing from PlatformConfig default to "", so the component points
                    // at nothing and startActivity throws; the catch below logs this instead of
                    // crashing.
                    ComponentName cn = new ComponentName(boxPkg, boxClass);
                    intent.setComponent(cn);
                    intent.putExtra("access_token", accessToken);
                    intent.putExtra("sdk_platform", sdkPlatform);
                    intent.setAction(boxAction);
                    // The box app is started in its own task rather than stacked onto this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    GfLogUtil.d(TAG, "openBox 打开异常");
                }
            }
        });
    }

    /**
     * Relaunches the host app through its own launcher intent. It finishes in both branches, so
     * this screen never stays open; the intent is null when the package declares no launcher
     * activity.
     */
    private void callLaunch() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            startActivity(intent);
            finish();
            GfLogUtil.d(TAG, "callLaunch finish");
        } else {
            GfLogUtil.d(TAG, "getLaunchIntentForPackage null");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GfLogUtil.d(TAG, "onDestroy");
    }

}
