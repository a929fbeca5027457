/*
 * Runs the SDK's floating-window dialog as one shared instance: a tab bar switches between four
 * web panels, a native user panel with sub-panels for password change, phone binding and real-name
 * identity, and, on the "jb" platform with ProxySdkGmePlugin listed among the plugins, a
 * voice-room panel. onCreate inflates the layout, finds every panel, wires the listeners and opens
 * the social tab. Each web tab builds a fresh WebView inside the visible panel and loads a URL
 * from Api. Red dots come from OffcialApi notice counts, fetched once an official token exists,
 * and refresh on EventHandler flags 105–107 while the dialog is started. The host Activity must
 * forward activity and permission results so the WebView file chooser and the image picker receive
 * them.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.ProxySdkGmePlugin;
import com.obvivan.sdk.api.FileUpload;
import com.obvivan.sdk.bean.CountryCodeBean;
import com.obvivan.sdk.bean.UserBaseInfo;
import com.obvivan.sdk.common.EventHandler;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.ui.adapter.SmsConfigAdapter;
import com.obvivan.sdk.utils.CheckDoubleClick;
import com.obvivan.sdk.utils.EncryptUtils;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.NetworkUtils;
import com.obvivan.sdk.utils.PreferenceUtils;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.SocialUtils;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.OffcialApi;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 悬浮窗
 */
public class FloatWindowDialog extends BaseDialog {

    /**
     * The single shared dialog. getInstance creates it, and DestoryInstance clears it so that the
     * next getInstance builds a new dialog whose onCreate runs again from scratch.
     */
    private static FloatWindowDialog sDialog;
    /**
     * Only the four web panels. initWebView searches this list for the visible panel that should
     * host the new WebView, so a web panel left out of it never gets a WebView.
     */
    private List<View> webViews = new ArrayList<>();
    /**
     * Every panel that hideAllView toggles. A panel missing from this list would stay visible
     * behind the next one when the user switches tabs.
     */
    private List<View> allViews = new ArrayList<>();
    public Context mContext;

    /**
     * Read in onCreate from the PlatformConfig key "HH_PLATFORM". The value "jb" selects the
     * alternate layout and enables the voice-room panel setup.
     */
    String sdkPlatform;


    private TextView mTvVersion;
    private TextView mTvSdkVersion;



    ImageView mIvAvatar;
    TextView mTvName;
    View mLayoutMessage;
    View mLayoutSocial;
    View mLayoutGift;
    View mLayoutHelp;
    View mLayoutUser;
    View mLayoutGme;

    View mSpace;
    View mLayoutTest;

    View mLayoutContainer;

    View mLayoutTestIm;
    View mLayoutTestBox;
    private View menuGmeView;//GME

    View mIvGiftPoint;
    View mIvHelpPoint;
    View mIvMessagePoint;
    View mLayoutContent;

    View mIvUserPoint;
    private View mLayoutNewMessage;

    private View menuWebMessageView;
    private View menuWebSocialView;
    private View menuWebGiftView;
    private View menuWebHelpView;
    private View menuUserChangePasswordView;

    private View menuUserBindPhoneView;
    private View menuUserIdentifyView;

    View mLayoutOriginPhone;
    TextView mTvOriginPhone;
    EditText mEtOriginCode;
    TextView mTvSendOriginCode;
    EditText mEtPhone;
    EditText mEtCode;
    TextView mTvSendCode;
    View mTvBindPhoneSubmit;
    View mBtnBindPhoneBack;

    private ImageView mIvNewMessagePoint;

    EditText mEtOriginalPassword;
    EditText mEtNewPassword;
    EditText mEtConfirmPassword;
    View mTvChangePasswordSubmit;
    View mBtnChangePasswordBack;

    EditText mEtName;
    EditText mEtIdentify;
    View mTvIdentifySubmit;
    View mBtnIdentifyBack;
    private View menuUserInfoView;

    private View mLayoutUploadAvatar;
    private View mLayoutEditName;
    private View mLayoutChangePassword;
    private View mLayoutBindPhone;
    private View mLayoutIdentify;
    private View mLayoutVersion;
    private View mLayoutSwitchAccount;
    private TextView mTvPhone;
    private TextView mTvIdentify;
    TextView mTvSmsConfig;
    private PopupWindow smsConfigPopView;

    /**
     * Seconds left before the new-phone send button is enabled again. sendCode sets it to 60, and
     * updateTimeCount lowers it by one each second.
     */
    private int mTimeCount = 0;

    /**
     * The same countdown for the button that sends a code to the phone already bound, driven by
     * sendOriginCode and updateOriginTimeCount.
     */
    private int mOriginTimeCount = 0;

    /**
     * The frame inside the visible web panel that currently holds mWebView. It is re-resolved on
     * every tab switch.
     */
    private LinearLayout mWebViewContainer;
    WebViewHelper mWebViewHelper;
    /**
     * Replaced with a new instance on every web tab switch. The keyboard callbacks always talk to
     * the latest instance only.
     */
    WebView mWebView;

    /**
     * One picker serves every avatar change. Its title and crop flag are set in findMenuUserView,
     * and results reach it through onActivityResult and onRequestPermissionsResult.
     */
    private ImagePicker imagePicker = new ImagePicker();

    LinearLayout mLayoutRoomInside;
    LinearLayout mLayoutRoomOutside;
    EditText mRoomIdView;
    private Button btnCreateRoom;
    Button btnJoinRoom;
    Button btnExitRoom;

    CheckBox mEnableMicView;
    CheckBox mEnableSpeakerView;
    TextView mTvRoomnumTitle;
    TextView mLogMonitorView;
    ScrollView mLogHostView;

    /**
     * Double-checked creation under the BaseDialog class lock. Once an instance exists the passed
     * context is ignored, so the dialog keeps the context it was first built with. With no
     * instance and a null context it returns null.
     */
    public static FloatWindowDialog getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new FloatWindowDialog(context);
                }
            }
        }

        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so its views, selected tab and countdowns remain
     * for the next show.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog and drops the reference. Any later getInstance inflates everything
     * again and reloads the default tab.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * The theme is looked up by name at runtime. mContext is later cast to Activity in
     * setWebViewLoading, so the context passed here must be an Activity.
     */
    public FloatWindowDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanFloatWindow"));
        this.mContext = context;
    }

    public FloatWindowDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * Builds the whole UI in one pass. It picks the layout, finds the views, collects the panels,
     * wires the sub-panels and tabs, starts on the social tab, then loads the red-dot counts. The
     * sub-panel finders search inside the panel views, so those panels must be found before they
     * run.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default layout is set first, and on the "jb" platform it is replaced by the second
        // setContentView call. All later lookups therefore run against whichever layout is
        // current.
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_float_window"));
        sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        if ("jb".equals(sdkPlatform)) {
            setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_float_window"));
        }

        // Views are found by resource name. An id that the chosen layout does not contain yields
        // null, which is why the GME tab, the test entries and some dots are null-checked before
        // use.
        mIvAvatar = findViewById(ResourceUtil.getId(mContext, "iv_avatar"));
        mTvName = findViewById(ResourceUtil.getId(mContext, "tv_name"));
        mLayoutMessage = findViewById(ResourceUtil.getId(mContext, "layout_message"));
        mLayoutSocial = findViewById(ResourceUtil.getId(mContext, "layout_social"));
        mLayoutUser = findViewById(ResourceUtil.getId(mContext, "layout_user"));
        mLayoutHelp = findViewById(ResourceUtil.getId(mContext, "layout_help"));
        mLayoutGift = findViewById(ResourceUtil.getId(mContext, "layout_gift"));
        mLayoutGme = findViewById(ResourceUtil.getId(mContext, "layout_gme"));
        mLayoutContent = findViewById(ResourceUtil.getId(mContext, "layout_content"));
        mLayoutContainer = findViewById(ResourceUtil.getId(mContext, "layout_container"));
        mIvMessagePoint = findViewById(ResourceUtil.getId(mContext, "iv_message_point"));
        mIvGiftPoint = findViewById(ResourceUtil.getId(mContext, "iv_gift_point"));
        mIvHelpPoint = findViewById(ResourceUtil.getId(mContext, "iv_help_point"));
        mIvUserPoint = findViewById(ResourceUtil.getId(mContext, "iv_user_point"));

        mSpace = findViewById(ResourceUtil.getId(mContext, "space"));
        mLayoutTest = findViewById(ResourceUtil.getId(mContext, "layout_test"));
        mLayoutTestIm = findViewById(ResourceUtil.getId(mContext, "layout_im_test"));

        mLayoutTestBox = findViewById(ResourceUtil.getId(mContext, "layout_box_text"));

        menuWebMessageView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_message"));
        menuWebSocialView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_social"));
        menuWebGiftView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_gift"));
        menuWebHelpView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_help"));
        menuUserInfoView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_user_info"));
        menuUserChangePasswordView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_change_password"));
        menuUserBindPhoneView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_bind_phone"));
        menuUserIdentifyView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_identify"));
        menuGmeView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_gme"));

        webViews.add(menuWebMessageView);
        webViews.add(menuWebSocialView);
        webViews.add(menuWebGiftView);
        webViews.add(menuWebHelpView);

        allViews.add(menuWebMessageView);
        allViews.add(menuWebSocialView);
        allViews.add(menuWebGiftView);
        allViews.add(menuWebHelpView);
        allViews.add(menuUserInfoView);
        allViews.add(menuUserChangePasswordView);
        allViews.add(menuUserBindPhoneView);
        allViews.add(menuUserIdentifyView);
        allViews.add(menuGmeView);

        // These calls search inside menuUserInfoView and the other panels found above, so they
        // must run after those lookups. findMenuBindPhone also starts the SMS-zone request
        // together with its loading dialog.
        findMenuUserView();

        findMenuChangePassword();

        findMenuBindPhone();

        findMenuIdentify();

        if ("jb".equals(sdkPlatform)) {
            findMenuGme();
        }

        // Estimates the soft keyboard from the visible window frame. Example: content height 1920
        // and visible frame 1000 tall give a difference of 920. With a container 1800 tall the
        // percentage becomes about 0.511. A difference no larger than the content's top offset
        // counts as no keyboard.
        mLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                mLayoutContainer.getWindowVisibleDisplayFrame(r);

                float screenHeight = mLayoutContent.getHeight();
                float heightDifference = screenHeight - (r.bottom - r.top);
                int statusBarHeight = getWindow().findViewById(android.R.id.content).getTop();
                Log.d("ObviVanSDK", "screenHeight=" + screenHeight + ", heightDiff=" + heightDifference + ", webViewHeight=" + mLayoutContainer.getHeight());
                // Only a positive difference overwrites the shared static values in
                // JavaScriptInterface. When the keyboard closes, the last measured height and
                // percentage stay in place.
                if (heightDifference > 0) {
                    JavaScriptInterface.keyboardHeight = (int) heightDifference;
                    JavaScriptInterface.keyboardHeightPercent = heightDifference / mLayoutContainer.getHeight();
                }
                if (heightDifference <= statusBarHeight) {
                    onHideKeyboard();
                } else {
                    onShowKeyboard();
                }
            }
        });

        //设置悬浮窗按钮里面的监听器
        mLayoutMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();
                menuWebMessageView.setVisibility(View.VISIBLE);
                setWebViewLoading(Api.getFloatMessageUrl());
            }
        });

        mLayoutSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();
                menuWebSocialView.setVisibility(View.VISIBLE);
                setWebViewLoading(Api.getFloatCommunityUrl());
            }
        });

        mLayoutGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();
                menuWebGiftView.setVisibility(View.VISIBLE);
                setWebViewLoading(Api.getFloatGiftUrl());
            }
        });

        mLayoutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();
                menuWebHelpView.setVisibility(View.VISIBLE);
                setWebViewLoading(Api.getFloatHelpUrl());
                // Opening help also re-fetches the service notice count, so its dot reflects the
                // latest state.
                refreshServicePoint();
            }
        });

        // The user tab only reveals the native panel. No WebView is created, and the previous one
        // stays detached inside its now-invisible panel.
        mLayoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();
                menuUserInfoView.setVisibility(View.VISIBLE);
            }
        });

        // The GME tab exists only in the layouts that contain it. Its panel content is wired by
        // findMenuGme, which runs only on the "jb" platform.
        if (mLayoutGme != null) {
            mLayoutGme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(v);
                    hideAllView();
                    menuGmeView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Any touch on the empty area, including the first down event, destroys the singleton
        // instead of only hiding it, then refreshes the float ball's red dot. Returning true
        // consumes the event.
        mSpace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DestoryInstance();
                FloatBallManager.getInstance().refreshRedPoint();
                return true;
            }
        });

        // The test entry and the avatar both lead to callCodeDialog, which shows its input only on
        // a fast double click.
        if (mLayoutTest != null) {
            mLayoutTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callCodeDialog();
                }
            });
        }

        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callCodeDialog();
            }
        });

        // Direct shortcuts into GFSDKPlugin, present only in layouts that contain these entries.
        if (mLayoutTestIm != null) {
            mLayoutTestIm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GFSDKPlugin.getInstance().openIm();
                }
            });
        }

        if (mLayoutTestBox != null) {
            mLayoutTestBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GFSDKPlugin.getInstance().openBox();
                }
            });
        }

        // Starts on the social tab. performClick runs the listener above, so the first WebView is
        // created and loaded during onCreate.
        mLayoutSocial.performClick();

        // All dots start hidden and become visible only when a notice request reports a non-zero
        // count.
        mIvMessagePoint.setVisibility(View.GONE);
        mIvGiftPoint.setVisibility(View.GONE);
        mIvHelpPoint.setVisibility(View.GONE);

        if (mIvUserPoint != null) {
            mIvUserPoint.setVisibility(View.GONE);
        }

        if (mIvNewMessagePoint != null) {
            mIvNewMessagePoint.setVisibility(View.GONE);
        }
        // With a valid official token the counts are fetched at once. Otherwise they are fetched
        // only after the exchange callback, so the dots stay hidden until it fires.
        if (!TextUtils.isEmpty(UserManager.getInstance().getOfficialToken()) && !UserManager.getInstance().isOfficailTokenExpire()) {
            refreshMessagePoint();
            refreshGiftPoint();
            refreshServicePoint();
        } else {
            exchangeOfficialToken();
        }

    }

    /**
     * Does nothing unless CheckDoubleClick reports a fast double click. It then hides the floating
     * window, keeping the instance, and asks for a code of at most 100 characters. Cancel only
     * closes the prompt, so the floating window stays hidden.
     */
    private void callCodeDialog() {
        if (CheckDoubleClick.isFastDoubleClick()) {
            DismissInstance();
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final EditText input = new EditText(mContext);
            input.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            builder.setView(input);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String code = input.getText().toString();
                    // Any non-empty code first shows the float window again and refreshes
                    // the float ball point. The code is then matched exactly and case-sensitively.
                    // An unknown code does nothing more.
                    if (!StringUtil.isEmpty(code)) {
                        // Every non-empty code brings the floating window back through
                        // ObvivanDialogManager.
                        ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuFloatWindow);
                        FloatBallManager.getInstance().refreshRedPoint();
                        // Five codes show a fixed-text TipsDialog on the plugin's current
                        // Activity, and the last three call into GFSDKPlugin instead.
                        if (code.equals("shichangxianzhi")) {
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),
                                    "根据身份信息，您被纳入防沉迷系统，今日累计游戏时间已超过1小时，按照相关要求，您今日将无法继续体验游戏。请合理安排您的游戏时间，劳逸结合。",
                                    "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else if (code.equals("bunengdenglu")) {
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),
                                    "根据身份信息，您被纳入防沉迷系统，按照相关要求，非周五、周六、周日和法定节假日20时-21时期间您不能登录游戏。",
                                    "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else if (code.equals("8suichongzhi")) {
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),
                                    "根据身份信息，您被纳入防沉迷系统，按照相关要求，您不得充值。",
                                    "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else if (code.equals("16suichongzhi")) {
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),
                                    "根据身份信息，您被纳入防沉迷系统，按照相关要求，您单笔充值金额不得大于50元。",
                                    "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else if (code.equals("18suichongzhi")) {
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),
                                    "根据身份信息，您被纳入防沉迷系统，按照相关要求，您单笔充值金额不得大于100元。",
                                    "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else if (code.equals("openim")) {
                            GFSDKPlugin.getInstance().openIm();
                        } else if (code.equals("openbox")) {
                            GFSDKPlugin.getInstance().openBox();
                        } else if (code.equals("opengme")) {
                            GFSDKPlugin.getInstance().openGme();
                        }
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Exchanges for an official token and then requests all three notice counts. Nothing runs if
     * the callback never fires.
     */
    private void exchangeOfficialToken() {
        OffcialApi.exchangeOfficialToken(new OffcialApi.ExchangeTokenCallback() {
            @Override
            public void onExchangeToken(String officialToken) {
                refreshMessagePoint();
                refreshGiftPoint();
                refreshServicePoint();
            }
        });
    }

    /**
     * Registers one callback per notice flag each time the dialog starts. Another part of the SDK
     * can then raise 105, 106 or 107 to refresh the message, gift or service dot while the dialog
     * is on screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventHandler.getInstance().register(105, new EventHandler.Callback() {
            @Override
            public void callback(int flag, Object extra) {
                refreshMessagePoint();
            }
        });

        EventHandler.getInstance().register(106, new EventHandler.Callback() {
            @Override
            public void callback(int flag, Object extra) {
                refreshGiftPoint();
            }
        });

        EventHandler.getInstance().register(107, new EventHandler.Callback() {
            @Override
            public void callback(int flag, Object extra) {
                refreshServicePoint();
            }
        });
    }

    /**
     * The instance is destroyed before the default back handling, so the next open rebuilds the
     * dialog rather than reusing it.
     */
    @Override
    public void onBackPressed() {
        DestoryInstance();
        FloatBallManager.getInstance().refreshRedPoint();
        super.onBackPressed();
    }

    /**
     * Drops the three flag callbacks. Events raised while the dialog is stopped do not update the
     * dots, and onStart registers them again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventHandler.getInstance().unregister(105);
        EventHandler.getInstance().unregister(106);
        EventHandler.getInstance().unregister(107);
    }

    /**
     * Reads the count from "data", defaulting to 0. One count drives three dots: the message tab,
     * the user tab, and the new-message entry inside the user panel. For example, data = 3 shows
     * all three and 0 hides them. A failed request leaves them unchanged.
     */
    private void refreshMessagePoint() {
        Logger.log("refreshMessagePoint");
        OffcialApi.getForumNotice(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int count = result.optInt("data", 0);
                    if (mIvMessagePoint != null) {
                        mIvMessagePoint.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                    }
                    if (mIvUserPoint != null) {
                        mIvUserPoint.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                    }
                    if (mIvNewMessagePoint != null) {
                        mIvNewMessagePoint.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONArray result) {
            }
        });
    }

    private void refreshGiftPoint() {
        Logger.log("refreshGiftPoint");
        // The gift count is scoped by the plugin's payment agent and game unique name. It only
        // shows or hides the gift tab's dot.
        OffcialApi.getGiftNotice(GFSDKPlugin.getInstance().getPaymentAgent(), GFSDKPlugin.getInstance().getGameUniqueName(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                int count = result.optInt("data", 0);
                if (mIvGiftPoint != null) {
                    mIvGiftPoint.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONArray result) {
            }
        });

    }

    private void refreshServicePoint() {
        Logger.log("refreshServicePoint");
        // The service count drives only the help tab's dot. It also runs whenever the help tab is
        // opened.
        OffcialApi.getServiceNotice(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                int count = result.optInt("data", 0);
                if (mIvHelpPoint != null) {
                    mIvHelpPoint.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONArray result) {
            }
        });
    }

    /**
     * Tells the page that the keyboard closed by running getInputHeightReturn in the current
     * WebView. The layout listener calls this on every layout pass without a keyboard, so the page
     * may receive it repeatedly.
     */
    private void onHideKeyboard() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:getInputHeightReturn()");
            Logger.log("call js function getInputHeightReturn.");
        }
    }

    private void onShowKeyboard() {
        Logger.log("onKeyboardShow");

        if (mWebView != null) {
            // Passes the last stored keyboard fraction, for example 0.511 for a 920-pixel keyboard
            // over a 1800-pixel container, so the page can lift its input.
            mWebView.loadUrl("javascript:getInputHeight(" + JavaScriptInterface.keyboardHeightPercent + ")");
            Logger.log("call js function getInputHeight with parameter " + JavaScriptInterface.keyboardHeightPercent);
        }
    }

    /**
     * Clears the selected state and background from every tab, including the optional GME tab, and
     * then marks only currentView. Exactly one tab therefore looks active.
     */
    private void selectTab(View currentView) {
        mLayoutMessage.setSelected(false);
        mLayoutSocial.setSelected(false);
        mLayoutUser.setSelected(false);
        mLayoutHelp.setSelected(false);
        mLayoutGift.setSelected(false);

        if (mLayoutGme != null) {
            mLayoutGme.setSelected(false);
        }

        // Resource id 0 removes the background entirely, undoing the selector set on the
        // previously active tab.
        mLayoutMessage.setBackgroundResource(0);
        mLayoutSocial.setBackgroundResource(0);
        mLayoutUser.setBackgroundResource(0);
        mLayoutHelp.setBackgroundResource(0);
        mLayoutGift.setBackgroundResource(0);

        if (mLayoutGme != null) {
            mLayoutGme.setBackgroundResource(0);
        }

        currentView.setSelected(true);
        currentView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_float_selector_float_bg"));
    }

    /**
     * Fills the header from the "info" object. The nickname is cached in preferences under
     * "nickname", which showEditNameDialog later uses to pre-fill its input. An empty nickname
     * shows the placeholder text, and the avatar is replaced only when a URL is returned.
     */
    private void updateUserInfo() {
        Api.getUserInfo(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject info = result.optJSONObject("info");
                if (info != null) {
                    if (mTvName != null && mIvAvatar != null) {
                        String nickname = info.optString("nickname");
                        PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "nickname", nickname);
                        mTvName.setText(TextUtils.isEmpty(nickname) ? "未设置" : nickname);
                        String avatarUrl = info.optString("avatar_url");
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            UrlImageViewHelper.setUrlDrawable(mIvAvatar, avatarUrl);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(JSONArray result) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }
        });
    }

    public void setAvatar(Uri imageUri) {
        if (mIvAvatar != null) {
            // Shows the locally cropped image at once, before the upload made in uploadAvatar
            // completes.
            mIvAvatar.setImageURI(imageUri);
        }
    }

    public void setNickname(String nickname) {
        if (mTvName != null) {
            // The view and the cached nickname change together, and only when the header view
            // exists.
            mTvName.setText(nickname);
            PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "nickname", nickname);
        }
    }

    /**
     * Wires the user panel. Every lookup searches inside menuUserInfoView, so ids with the same
     * names in other panels are not matched.
     */
    private void findMenuUserView() {
        mLayoutNewMessage = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_new_message"));
        mIvNewMessagePoint = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "iv_new_message_point"));
        mLayoutUploadAvatar = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_upload_avatar"));
        mLayoutEditName = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_edit_name"));
        mLayoutChangePassword = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_change_password"));
        mLayoutBindPhone = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_bind_phone"));
        mLayoutIdentify = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_identify"));
        mLayoutVersion = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_version"));
        mTvPhone = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "tv_phone"));
        mTvIdentify = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "tv_identify"));
        mTvVersion = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "tv_version"));
        mTvSdkVersion = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "tv_sdk_version"));
        mLayoutSwitchAccount = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_switch_account"));

        // Opens the message page without calling selectTab, so the user tab stays highlighted
        // while the message panel is shown.
        if (mLayoutNewMessage != null) {
            mLayoutNewMessage.setVisibility(View.VISIBLE);
            mLayoutNewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllView();
                    menuWebMessageView.setVisibility(View.VISIBLE);
                    setWebViewLoading(Api.getFloatMessageUrl());
                }
            });
        }

        mLayoutUploadAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAvatar();
            }
        });

        mLayoutEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog();
            }
        });

        // Password change and identity are native sub-panels. The tab bar selection is left
        // unchanged.
        mLayoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                menuUserChangePasswordView.setVisibility(View.VISIBLE);
            }
        });

        // Shows a loading dialog and fetches fresh user info. It stores the info, re-runs
        // findMenuBindPhone so the submit and send listeners capture the newly bound phone, and
        // only then shows the panel. On failure the panel stays hidden, and onResponse still
        // removes the loading dialog.
        mLayoutBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                requestUserInfo();
                LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
                loadingDialog.show();
                Api.getUserInfo(new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Unlike updateUserInfo, these fields are read from the top level of the
                        // result, not from an "info" object.
                        UserBaseInfo userBaseInfo = new UserBaseInfo(
                                result.optString("id"),
                                result.optString("username"),
                                result.optString("real_phone"),
                                result.optString("real_name"),
                                result.optString("id_card")
                        );
                        UserManager.getInstance().setUserBaseInfo(
                                userBaseInfo);
                        refreshUserInfo();
                        findMenuBindPhone();
                        menuUserBindPhoneView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(JSONArray result) {

                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onResponse() {
                        loadingDialog.dismiss();

                    }
                });
            }
        });

        mLayoutIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                menuUserIdentifyView.setVisibility(View.VISIBLE);
            }
        });

        mLayoutVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // refreshUserInfo shows any cached UserBaseInfo right away, and requestUserInfo redraws
        // the panel when the server reply arrives.
        requestUserInfo();
        refreshUserInfo();

        // Asks for confirmation before logging out. The positive button is labelled cancel and
        // only closes the prompt. The neutral button closes it, destroys the floating window and
        // logs out through the plugin's current Activity.
        mLayoutSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("登出确认");
                builder.setMessage("是否确认登出游戏？");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                builder.setNeutralButton(
                        "登出",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                DestoryInstance();
                                GFSDKPlugin.getInstance().logout(GFSDKPlugin.getInstance().getActivity());
                            }
                        });

                builder.show();
            }
        });

        // Loads the header name and avatar, separate from the phone and identity data handled by
        // requestUserInfo.
        updateUserInfo();

        // Enables cropping for the shared picker. The crop shape and size are chosen per request
        // in chooseAvatar.
        imagePicker.setTitle("设置头像");
        imagePicker.setCropImage(true);
    }

    

    /**
     * Wires the password sub-panel. Submit runs only after checkChangePasswordInput accepts all
     * three fields.
     */
    private void findMenuChangePassword() {
        mEtOriginalPassword = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "edit_original_password"));
        mEtNewPassword = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "edit_new_password"));
        mEtConfirmPassword = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "edit_confirm_password"));
        mTvChangePasswordSubmit = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "tv_change_password_submit"));
        mBtnChangePasswordBack = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "btn_change_password_back"));

        mTvChangePasswordSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkChangePasswordInput(mContext)) {
                    changePasswordSubmit();
                }
            }
        });


        mBtnChangePasswordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the sub-panel and clicks the user tab, which re-highlights the tab and
                // shows the user panel again.
                hideAllView();
                mLayoutUser.performClick();
            }
        });
    }

    /**
     * Reads the currently bound phone, or an empty string when no UserBaseInfo is cached, and
     * copies it into finalOriginPhone. The send and submit listeners keep that copy until this
     * method runs again.
     */
    private void findMenuBindPhone() {
        UserBaseInfo userBaseInfo = UserManager.getInstance().getUserBaseInfo();
        String originPhone = "";
        if (userBaseInfo != null) {
            originPhone = userBaseInfo.phone;
        }
        mTvOriginPhone = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "tv_origin_phone"));
        mLayoutOriginPhone = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "layout_origin_code"));
        mEtOriginCode = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "edit_origin_code"));
        mTvSendOriginCode = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "tv_send_origin_code"));
        mEtPhone = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "edit_phone"));
        mTvBindPhoneSubmit = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "tv_bind_phone_submit"));
        mEtCode = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "edit_code"));
        mTvSendCode = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "tv_send_code"));
        // The area-code view is looked up on the dialog root, not inside the bind-phone panel.
        mTvSmsConfig = findViewById(ResourceUtil.getId(mContext, "obvivan_sms_config_text"));

        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();

        // Fetches the selectable phone zones under a loading dialog that onResponse always
        // dismisses.
        Api.smsConfig(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Builds one CountryCodeBean per key of "zones", in the JSON object's iteration
                // order. The first entry becomes the default area code shown. With no zones, no
                // popup is created and the text is left as it was.
                final ArrayList<CountryCodeBean> countryCodeBeans = new ArrayList<>();
                JSONObject zones = result.optJSONObject("zones");
                Iterator<String> keys = zones.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject zoneObj = zones.optJSONObject(key);
                    CountryCodeBean countryCodeBean = new CountryCodeBean();
                    countryCodeBean.setCountryIdKey(key);
                    countryCodeBean.setCountryNameEng(zoneObj.optString("english"));
                    countryCodeBean.setCountryNameCn(zoneObj.optString("chinese"));
                    countryCodeBean.setCountryCode(zoneObj.optString("code"));
                    countryCodeBean.setCountryNum(zoneObj.optInt("num"));
                    countryCodeBean.setLength(zoneObj.optInt("length"));
                    countryCodeBeans.add(countryCodeBean);
                }
                if (countryCodeBeans.size() > 0) {
                    // View changes are posted to the main thread, because the callback thread is
                    // not assumed to be the UI thread.
                    GFSDKPlugin.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            initPopView(countryCodeBeans);
                            mTvSmsConfig.setText(countryCodeBeans.get(0).getCountryIdKey());
                            setTextViewWithPop(mTvSmsConfig, mTvSmsConfig, smsConfigPopView, mTvSmsConfig);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(JSONArray result) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });

        mTvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        final String finalOriginPhone = originPhone;
        mTvSendOriginCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOriginCode(finalOriginPhone);
            }
        });

        mTvBindPhoneSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhoneSubmit(finalOriginPhone);
            }
        });

        // A stored phone in the "area+number" form, such as "852+12345678", splits into "852" and
        // "12345678" and shows as "+852" followed by the masked number. A phone without '+' is
        // masked whole. If the split yields only one part, the text is not set but both views are
        // still shown.
        if (!TextUtils.isEmpty(originPhone)) {
            if (originPhone.contains("+")) {
                String[] phoneParts = originPhone.split("\\+");
                if (phoneParts.length > 1) {
                    mTvOriginPhone.setText("已绑定手机号：+" + phoneParts[0] + " " + EncryptUtils.encryptNewPhone(phoneParts[1], '*', false));
                }
            } else {
                mTvOriginPhone.setText("已绑定手机号：" + EncryptUtils.encryptPhone(originPhone, '*', false));
            }
            mTvOriginPhone.setVisibility(View.VISIBLE);
            // The origin-code row is shown only for an account that already has a phone.
            // checkBindPhoneInput then requires that code as well.
            mLayoutOriginPhone.setVisibility(View.VISIBLE);
        } else {
            mTvOriginPhone.setVisibility(View.GONE);
            mLayoutOriginPhone.setVisibility(View.GONE);
        }

        mBtnBindPhoneBack = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "btn_bind_phone_back"));
        mBtnBindPhoneBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                mLayoutUser.performClick();
            }
        });
    }


    /**
     * Builds the area-code dropdown as a ListView in a PopupWindow as wide as the area-code view
     * and three times its height. Measured sizes are zero until that view has been laid out. The
     * adapter receives the previous popup first and is handed the new one through setPopView.
     */
    private void initPopView(ArrayList<CountryCodeBean> dataList) {
        SmsConfigAdapter smsConfigAdapter = new SmsConfigAdapter(mContext, dataList, mTvSmsConfig, smsConfigPopView);
        ListView listView = new ListView(mContext);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(smsConfigAdapter);
        if ("jb".equals(sdkPlatform)) {
            smsConfigPopView = new PopupWindow(listView, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight() * 3, true);
            listView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_new_login_edittext_bg"));
        } else {
            smsConfigPopView = new PopupWindow(listView, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight() * 3, true);
            listView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_new_login_edittext_bg"));
        }
        //popupWindow获取焦点，会使其他控件失去焦点。
        smsConfigPopView.setFocusable(true);
        //popupWindow以外的区域，点击关闭popupWindow
        smsConfigPopView.setOutsideTouchable(true);
        smsConfigAdapter.setPopView(smsConfigPopView);
        smsConfigAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the identity sub-panel. Submit goes through identifySubmit, and back returns to the
     * user tab.
     */
    private void findMenuIdentify() {
        mEtName = menuUserIdentifyView.findViewById(ResourceUtil.getId(mContext, "edit_name"));
        mEtIdentify = menuUserIdentifyView.findViewById(ResourceUtil.getId(mContext, "edit_identify"));
        mTvIdentifySubmit = menuUserIdentifyView.findViewById(ResourceUtil.getId(mContext, "tv_identify_submit"));

        mTvIdentifySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifySubmit();
            }
        });

        mBtnIdentifyBack = menuUserIdentifyView.findViewById(ResourceUtil.getId(mContext, "btn_identify_back"));
        mBtnIdentifyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                mLayoutUser.performClick();
            }
        });
    }

    /**
     * Activates the voice-room panel only when the "PLUGIN" config string contains the
     * ProxySdkGmePlugin class name. Otherwise the GME tab is hidden. The event callback is
     * registered on the shared plugin, so room events update this dialog's views.
     */
    private void findMenuGme() {
        String plugins = PlatformConfig.getInstance().getData("PLUGIN", "");
        if (!StringUtil.isEmpty(plugins) && plugins.contains("com.obvivan.sdk.ProxySdkGmePlugin")) {
            mLayoutRoomInside = menuGmeView.findViewById(ResourceUtil.getId(mContext, "layout_gme_romm_inside"));
            mLayoutRoomOutside = menuGmeView.findViewById(ResourceUtil.getId(mContext, "layout_gme_romm_outside"));
            mLogMonitorView = menuGmeView.findViewById(ResourceUtil.getId(mContext, "tv_Monitor"));
            mLogHostView = menuGmeView.findViewById(ResourceUtil.getId(mContext, "sv_host"));
            mTvRoomnumTitle = menuGmeView.findViewById(ResourceUtil.getId(mContext, "tv_roomnum_title"));

            btnCreateRoom = menuGmeView.findViewById(ResourceUtil.getId(mContext, "btn_gme_create_room"));
            mRoomIdView = menuGmeView.findViewById(ResourceUtil.getId(mContext, "edit_roomid"));
            btnJoinRoom = menuGmeView.findViewById(ResourceUtil.getId(mContext, "btn_gme_join_room"));
            btnExitRoom = menuGmeView.findViewById(ResourceUtil.getId(mContext, "btn_gme_exit_room"));

            mEnableMicView = menuGmeView.findViewById(ResourceUtil.getId(mContext, "checkEnableMic"));
            mEnableSpeakerView = menuGmeView.findViewById(ResourceUtil.getId(mContext, "checkEnableSpeaker"));

            ProxySdkGmePlugin.getInstance().setGmeOnEventCallback(new ProxySdkGmePlugin.GmeOnEventCallback() {
                public void isEnterRoomSuccess(Boolean isInRoom) {
                    // The inside or outside layout is chosen from the plugin's isRoomEntered
                    // state, not from the callback argument, which only decides whether to update
                    // at all.
                    if (isInRoom) {
                        // 进入房间 或者创建房间 成功
                        if (ProxySdkGmePlugin.getInstance().isRoomEntered()) {
                            mLayoutRoomInside.setVisibility(View.VISIBLE);
                            mLayoutRoomOutside.setVisibility(View.GONE);
                        } else {
                            mLayoutRoomInside.setVisibility(View.GONE);
                            mLayoutRoomOutside.setVisibility(View.VISIBLE);
                        }
                    }
                }

                public void inRoomUserid(final String userid) {
                    // Join, leave and count events are posted to the Activity's UI thread before
                    // touching views.
                    GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appendLog2MonitorView("用户（" + userid + "） 进入房间");
                        }
                    });

                }

                public void getuserCount(final int count) {
                    GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvRoomnumTitle.setText("房间号：" + ProxySdkGmePlugin.getInstance().getRoomId() + "（" + count + "人）");
                        }
                    });

                }

                public void exitRoomUserid(final String userid) {

                    GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appendLog2MonitorView("用户（" + userid + "）离开房间");
                        }
                    });

                }

                public void isExitRoomSuccess(Boolean isExitRoom) {
                    // 退出房间 成功
                    if (isExitRoom) {
                        // 离开房间
                        if (ProxySdkGmePlugin.getInstance().isRoomEntered()) {
                            mLayoutRoomInside.setVisibility(View.VISIBLE);
                            mLayoutRoomOutside.setVisibility(View.GONE);
                        } else {
                            mLayoutRoomInside.setVisibility(View.GONE);
                            mLayoutRoomOutside.setVisibility(View.VISIBLE);
                        }
                        // Unchecking fires the change listeners registered further down, so
                        // enableMic(false) and enabelSpeaker(false) are called whenever those
                        // boxes were checked. The log is cleared for the next room.
                        mEnableMicView.setChecked(false);
                        mEnableSpeakerView.setChecked(false);
                        mLogMonitorView.setText("");
                    }
                }
            });

            // Restores the panel for a room joined earlier. These setChecked calls run before the
            // change listeners are attached, so they do not call back into the plugin.
            if (ProxySdkGmePlugin.getInstance().isRoomEntered()) {
                mLayoutRoomInside.setVisibility(View.VISIBLE);
                mLayoutRoomOutside.setVisibility(View.GONE);
                mEnableMicView.setChecked(ProxySdkGmePlugin.getInstance().getMicState());
                mEnableSpeakerView.setChecked(ProxySdkGmePlugin.getInstance().getSpeakerState());
                mTvRoomnumTitle.setText("房间号：" + ProxySdkGmePlugin.getInstance().getRoomId() + "（" + ProxySdkGmePlugin.getInstance().getUserCount() + "人）");
            } else {
                mLayoutRoomInside.setVisibility(View.GONE);
                mLayoutRoomOutside.setVisibility(View.VISIBLE);
            }

            mTvRoomnumTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the room id to the clipboard only when one is set.
                    if (!StringUtil.isEmpty(ProxySdkGmePlugin.getInstance().getRoomId())) {
                        SocialUtils.copyText(mContext, ProxySdkGmePlugin.getInstance().getRoomId());
                        ToastUtil.showToast(mContext, "房间号已复制！");
                    }
                }
            });

            btnCreateRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room id is derived from the user id, for example a uid of 1001 gives
                    // "room_1001". Create and join both use joinRoom with the same second
                    // argument.
                    String roomid = "room_" + GfSDKConfig.sNewUid;
                    ProxySdkGmePlugin.getInstance().joinRoom(roomid, 2);
                }
            });

            btnJoinRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String roomid = mRoomIdView.getText().toString().trim();
                    // Rejects an empty id or one without "room_" anywhere in it. "x_room_7" is
                    // accepted, while "7" is rejected with a toast.
                    if (TextUtils.isEmpty(roomid) || !roomid.contains("room_")) {
                        ToastUtil.showToast(mContext, "请检查房间号是否有误!");
                    } else {
                        ProxySdkGmePlugin.getInstance().joinRoom(roomid, 2);
                    }
                }
            });

            btnExitRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProxySdkGmePlugin.getInstance().exitRoom();
                }
            });

            mEnableMicView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ProxySdkGmePlugin.getInstance().enableMic(isChecked);
                }
            });

            mEnableSpeakerView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ProxySdkGmePlugin.getInstance().enabelSpeaker(isChecked);
                }
            });

        } else {
            mLayoutGme.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the message on a new line, without a leading newline when the log is empty, and scrolls
     * the host ScrollView to the bottom.
     */
    private void appendLog2MonitorView(String msg) {
        String baseMsg = mLogMonitorView.getText().toString();
        if (!baseMsg.isEmpty()) {
            baseMsg += "\n";
        }
        mLogMonitorView.setText(baseMsg + msg);
        mLogHostView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden panels keep their layout space. Null entries,
     * such as a GME panel absent from the layout, are skipped.
     */
    private void hideAllView() {
        for (View view : allViews) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Creates a new WebView and helper on every call, with the file chooser opening on the
     * plugin's Activity. The first visible web panel's "fl_menu_web" frame is emptied and receives
     * the new WebView. If no web panel is visible, the WebView is configured but never attached.
     */
    private void initWebView() {
        mWebView = null;
        mWebView = new WebView(mContext);
        mWebViewHelper = new WebViewHelper(mWebView) {
            @Override
            public void handleShowFileChooser() {
                super.handleShowFileChooser();
                mWebViewHelper.showFileChooser(GFSDKPlugin.getInstance().getActivity());
            }
        };
        mWebViewHelper.initWebView(GFSDKPlugin.getInstance().getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        mWebView.setClickable(true);
        mWebView.setVisibility(View.VISIBLE);
        mWebViewContainer = null;
        for (View currentView : webViews) {
            if (currentView.getVisibility() == View.VISIBLE) {
                mWebViewContainer = currentView.findViewById(ResourcesUtil.getViewID(mContext, "fl_menu_web"));
                break;
            }
        }

        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
            mWebViewContainer.addView(mWebView);
            // On API 26 and above the container gets a semi-transparent white background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mWebViewContainer.setBackgroundColor(Color.parseColor("#AAFFFFFF"));
            }
        }
    }

    /**
     * The WebView is built synchronously and the load is posted to the UI thread. The load runs on
     * whichever mWebViewHelper is current when the runnable executes. The cast requires mContext
     * to be an Activity.
     */
    private void setWebViewLoading(final String url) {
        initWebView();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewHelper.loadUrlAndCheckToken(GFSDKPlugin.getInstance().getActivity(), url);
            }
        });
    }

    /**
     * Only the cropped result is used. It is shown at once and then uploaded, while picking
     * without cropping and permission denial do nothing here.
     */
    private void chooseAvatar() {
        imagePicker.startChooser(GFSDKPlugin.getInstance().getActivity(), new ImagePicker.Callback() {
            @Override
            public void onCropImage(Uri picUri) {
                super.onCropImage(picUri);
                setAvatar(picUri);
                uploadAvatar(picUri);
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // Requests a single-touch, oval, square crop scaled to 200 by 200 pixels.
                builder
                        .setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(200, 200)
                        .setAspectRatio(1, 1);
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions,
                                           int[] grantResults) {
            }

            @Override
            public void onPickImage(Uri imageUri) {
            }
        });
    }

    /**
     * Treats the URI path as a local file path. If no file exists there, a toast is shown and
     * nothing is uploaded.
     */
    private void uploadAvatar(Uri imageUri) {
        File file = new File(imageUri.getPath());
        if (!file.exists()) {
            ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), "图像不存在");
        } else {
            FileUpload.uploadAvatar(null, imageUri.getPath(), Api.getUploadAvatarUrl());
        }
    }

    /**
     * Prompts for a nickname of at most 10 characters, pre-filled from the cached value. Before
     * saving, it makes sure an official token exists and has not expired, exchanging the access
     * token for one when needed.
     */
    private void showEditNameDialog() {
        if (mContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final EditText input = new EditText(mContext);
            input.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            String nickname = PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(), "nickname", "");
            input.setText(nickname);
            builder.setView(input);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String name = input.getText().toString();
                    if (TextUtils.isEmpty(UserManager.getInstance().getOfficialToken()) || UserManager.getInstance().isOfficailTokenExpire()) {
                        OffcialApi.exchangeOfficialTokenApi(UserManager.getInstance().getAccessToken(), new OffcialApi.ExchangeTokenCallback() {
                            @Override
                            public void onExchangeToken(String officialToken) {
                                saveNickname(name);
                            }
                        });
                    } else {
                        saveNickname(name);
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /**
     * Only a JSONObject success updates the header and cache. Failure gives no feedback.
     */
    private void saveNickname(final String nickname) {
        OffcialApi.saveNickname(nickname, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ToastUtil.showToast(mContext, "修改昵称成功");
                setNickname(nickname);
            }

            @Override
            public void onSuccess(JSONArray result) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });
    }

    /**
     * Refreshes the cached UserBaseInfo from the top-level fields id, username, real_phone,
     * real_name and id_card, then redraws the user panel.
     */
    public void requestUserInfo() {
        Api.getUserInfo(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                UserBaseInfo userBaseInfo = new UserBaseInfo(
                        result.optString("id"),
                        result.optString("username"),
                        result.optString("real_phone"),
                        result.optString("real_name"),
                        result.optString("id_card")
                );
                UserManager.getInstance().setUserBaseInfo(
                        userBaseInfo);
                refreshUserInfo();
            }

            @Override
            public void onSuccess(JSONArray result) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });
    }
    /**
     * Does nothing until the user info and the user-panel views are all present. The phone uses
     * the same "area+number" masking as the bind panel.
     */
    public void refreshUserInfo() {
        UserBaseInfo userBaseInfo = UserManager.getInstance().getUserBaseInfo();
        if (userBaseInfo != null && mTvPhone != null && mTvIdentify != null && mLayoutIdentify != null) {
            if (userBaseInfo.phone.contains("+")) {
                String[] phoneParts = userBaseInfo.phone.split("\\+");
                if (phoneParts.length > 1) {
                    mTvPhone.setText("+" + phoneParts[0] + " " + EncryptUtils.encryptNewPhone(phoneParts[1], '*', false));
                }
            } else {
                mTvPhone.setText(EncryptUtils.encryptPhone(userBaseInfo.phone, '*', false));
            }
            // A non-empty real name counts as verified: the verified label is shown and the
            // identity row stops accepting clicks.
            mTvIdentify.setVisibility(TextUtils.isEmpty(userBaseInfo.realName) ? View.GONE : View.VISIBLE);
            mLayoutIdentify.setClickable(TextUtils.isEmpty(userBaseInfo.realName));

            mTvVersion.setText(GFSDKPlugin.getInstance().getVersion());
            mTvSdkVersion.setText(PlatformConfig.getInstance().getData("frame_version", ""));
        }
    }

    /**
     * 检查修改密码的输入情况
     *
     * @param context 上下文
     * @return 是否通过
     */
    private boolean checkChangePasswordInput(Context context) {
        // Returns false without a toast if any field is missing. Otherwise the checks run in a
        // fixed order: original, new, confirm, then equality. The first failing check shows its
        // toast and returns false.
        if (mEtOriginalPassword != null && mEtNewPassword != null && mEtConfirmPassword != null) {
            if (mEtOriginalPassword.getText().length() == 0) {
                ToastUtil.showToast(context, "请输入原密码");
                return false;
            } else if (mEtNewPassword.getText().length() == 0) {
                ToastUtil.showToast(context, "请输入新密码");
                return false;
            } else if (mEtConfirmPassword.getText().length() == 0) {
                ToastUtil.showToast(context, "请确认新密码");
                return false;
            } else if (!TextUtils.equals(mEtNewPassword.getText(), mEtConfirmPassword.getText())) {
                ToastUtil.showToast(context, "新密码和确认密码不一致");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the confirm field as the new password, which checkChangePasswordInput has already
     * matched against the new field. On success it returns to the user tab.
     */
    private void changePasswordSubmit() {
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "修改密码中...");
        loadingDialog.show();
        Api.changePassword(mEtOriginalPassword.getText().toString(), mEtConfirmPassword.getText().toString(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), "修改密码成功");
                hideAllView();
                mLayoutUser.performClick();
            }

            @Override
            public void onSuccess(JSONArray result) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Requires a connection and a phone number. A non-empty area code other than 86 is prefixed:
     * "+852" with "12345678" is sent as "852+12345678", while 86 sends the bare number. The
     * countdown starts whatever the request result.
     */
    private void sendCode() {
        Context applicationContext = GFSDKPlugin.getInstance().getApplicationContext();
        String phone = mEtPhone.getText().toString();

        if (!NetworkUtils.isNetConnected(applicationContext)) {
            ToastUtil.showToast(applicationContext, "当前没有可用的网络连接");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(applicationContext, "请输入手机号");
            return;
        }

        String areaCode = mTvSmsConfig.getText().toString().replace("+", "");
        if (!StringUtil.isEmpty(areaCode) && !"86".equals(areaCode)) {
            phone = areaCode + "+" + phone;
        }
        Api.sms(phone, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onSuccess(JSONArray result) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });

        mTimeCount = 60;
        updateTimeCount();
    }

    /**
     * Counts down once per second on the button's handler. From 60 the first text shows 59, and
     * after the tick that shows 0 the next call re-enables the button, about 60 seconds in all. A
     * null button stops the loop.
     */
    private void updateTimeCount() {
        if (mTvSendCode == null) {
            return;
        }

        if (mTimeCount == 0) {
            mTvSendCode.setEnabled(true);
            mTvSendCode.setText("发送验证码");
            return;
        }

        mTvSendCode.setText(String.format("重发(%s)", --mTimeCount));
        mTvSendCode.setEnabled(false);
        mTvSendCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimeCount();
            }
        }, 1000);
    }

    /**
     * Sends a code to the stored phone exactly as stored, which may be in the "area+number" form,
     * and starts its own separate countdown.
     */
    private void sendOriginCode(String phone) {
        Context applicationContext = GFSDKPlugin.getInstance().getApplicationContext();

        if (!NetworkUtils.isNetConnected(applicationContext)) {
            ToastUtil.showToast(applicationContext, "当前没有可用的网络连接");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(applicationContext, "请输入手机号");
            return;
        }

        Api.sms(phone, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onSuccess(JSONArray result) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });

        mOriginTimeCount = 60;
        updateOriginTimeCount();
    }

    /**
     * Identical countdown logic applied to the origin-code button and its own counter.
     */
    private void updateOriginTimeCount() {
        if (mTvSendOriginCode == null) {
            return;
        }

        if (mOriginTimeCount == 0) {
            mTvSendOriginCode.setEnabled(true);
            mTvSendOriginCode.setText("发送验证码");
            return;
        }

        mTvSendOriginCode.setText(String.format("重发(%s)", --mOriginTimeCount));
        mTvSendOriginCode.setEnabled(false);
        mTvSendOriginCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateOriginTimeCount();
            }
        }, 1000);
    }

    /**
     * Validates, shows a loading dialog, and sends the new phone with the same area-code prefixing
     * as sendCode, plus both codes. Success handling is in the JSONArray overload only. It returns
     * to the user tab and re-fetches user info, and onResponse always removes the loading dialog.
     */
    private void bindPhoneSubmit(String originPhone) {
        GFSDKPlugin.getInstance().getApplicationContext();
        if (!checkBindPhoneInput(originPhone)) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "绑定手机号中...");
        loadingDialog.show();

        String areaCode = mTvSmsConfig.getText().toString().replace("+", "");
        String phone = mEtPhone.getText().toString();
        if (!StringUtil.isEmpty(areaCode) && !"86".equals(areaCode)) {
            phone = areaCode + "+" + phone;
        }
        Api.bindPhone(
                phone,
                mEtCode.getText().toString(),
                mEtOriginCode.getText().toString(),
                new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {

                    }

                    @Override
                    public void onSuccess(JSONArray result) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), "绑定手机号成功");
                        hideAllView();
                        mLayoutUser.performClick();
                        requestUserInfo();
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onResponse() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 检查绑定手机的输入情况
     *
     * @return 是否通过
     */
    private boolean checkBindPhoneInput(String originPhone) {

        // Returns false silently if the views are missing. The origin code is required only when a
        // phone is already bound, and the checks run in a fixed order with a toast for the first
        // one that fails.
        if (mEtPhone == null || mEtCode == null) {
            return false;
        }

        if (!TextUtils.isEmpty(originPhone) && mEtOriginCode.getText().length() == 0) {
            ToastUtil.showToast(mContext, "请输入验证码");
            return false;
        } else if (mEtPhone.getText().length() == 0) {
            ToastUtil.showToast(mContext, "请输入手机号");
            return false;
        } else if (mEtCode.getText().length() == 0) {
            ToastUtil.showToast(mContext, "请输入验证码");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Validates the name and ID-number fields, submits them under a loading dialog, and returns to
     * the user tab on success. onResponse always dismisses the loading dialog.
     */
    private void identifySubmit() {
        final Context context = GFSDKPlugin.getInstance().getApplicationContext();

        if (!identifyCheckInput(context)) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "实名认证中...");
        loadingDialog.show();

        Api.identify(mEtName.getText().toString(), mEtIdentify.getText().toString(),
                new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        ToastUtil.showToast(context, "实名认证成功");
                        hideAllView();
                        mLayoutUser.performClick();
                    }

                    @Override
                    public void onSuccess(JSONArray result) {
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onResponse() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Returns false silently if the fields are missing, otherwise shows a toast for the first
     * empty field. Only emptiness is checked here.
     */
    private boolean identifyCheckInput(Context context) {
        if (mEtName == null || mEtIdentify == null) {
            return false;
        }

        if (mEtName.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入姓名");
            return false;
        } else if (mEtIdentify.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入身份证号");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 需要在对应Activity的onActivityResult方法里调用.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The WebView helper exists only after a web tab has been opened. Both receivers get every
        // result, whatever the request code.
        if (mWebViewHelper != null) {
            mWebViewHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (imagePicker != null) {
            imagePicker.onActivityResult(GFSDKPlugin.getInstance().getActivity(), requestCode, resultCode, data);
        }
    }

    /**
     * 需要在对应Activity的onRequestPermissionsResult方法里调用
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the image picker requests permissions here, so only it receives the result.
        if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(GFSDKPlugin.getInstance().getActivity(), requestCode, permissions, grantResults);
        }
    }
}
