/*
 * Shows a full-screen, immersive popup that renders HTML text handed to it through start(). start
 * stores the text in a static field and then launches the activity. onCreate, through init, reads
 * that field back, so the most recent start call decides what any new instance displays. The close
 * button only finishes the activity.
 */
package com.obvivan.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;

public class AgeTipsActivity extends AgeTipsBaseActivity {
    private static String TAG = "AgeTipsActivity";
    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
    private View ageTipsView;

    View mBtnClose;
    TextView mTvTitle;
    TextView mTvContent;
    private Context mContext;
    /**
     * Static and written only by start, so it outlives each instance and still holds the last text
     * after the popup closes.
     */
    private static String mContent = "";

    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    public static final int INPUT_FILE_REQUEST_CODE = 1;


    /**
     * The text is stored before startActivity because the intent carries no extras; init reads
     * mContent when the view is built.
     */
    public static void start(Context context, String content) {
        mContent = content;
        Intent intent = new Intent(context, AgeTipsActivity.class);
        // The age badge passes the application context, which can only start an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before setContentView because it creates ageTipsView; the base onCreate
        // has already asked for the no-title window before any content is set.
        init(this);
        setContentView(ageTipsView);
    }

    private void init(Context context) {
        this.mContext = context;
        ageTipsView = View.inflate(mContext, ResourcesUtil.getLayoutId(mContext, "obvivan_activity_agetips"), null);
        mTvTitle = ageTipsView.findViewById(ResourcesUtil.getViewID(this, "tv_title"));
        mTvContent = ageTipsView.findViewById(ResourcesUtil.getViewID(this, "tv_content"));
        mBtnClose = ageTipsView.findViewById(ResourcesUtil.getViewID(this, "btn_close"));
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When StringUtil.isEmpty reports the text empty, the TextView keeps the layout's own
        // text; otherwise the string is parsed as HTML so tags render as formatting.
        if (!StringUtil.isEmpty(mContent))
            mTvContent.setText(Html.fromHtml(mContent));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
