/*
 * Keeps one process-wide floating ball menu with five fixed items, builds it for an activity on
 * demand, and shows, hides or destroys it. init must run before anything else, because it sets the
 * drawable ids, the item list and the main-thread Handler that createFloatMenu and the polling
 * loop read. Every 15 minutes, while a user is logged in, refreshRedPoint makes sure an official
 * token exists and then chains three notice requests. Each request stores its count in a field,
 * and only the last one writes their sum as a badge on the first item. A registered Listener hears
 * about every showFloat and hideFloat call.
 */
package com.obvivan.sdk.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.obvivan.sdk.ui.ObvivanDialogManager;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.OffcialApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatBallManager {
    /**
     * Created lazily by the synchronized getInstance, so all callers share one menu and one item
     * list.
     */
    private static FloatBallManager sInstance;
    private FloatLogoMenu mFloatMenu;
    /**
     * Capacity 5 matches the five items init adds; the click switch and the badge code both rely
     * on this index order, with the badge always on index 0.
     */
    private ArrayList<FloatItem> mItemList = new ArrayList<>(5);
    /**
     * Drawable resource ids set by init and decoded again each time createFloatMenu builds a menu.
     */
    private int background;
    private int logo;

    /**
     * Bound to the main looper so the polling runnables run on the UI thread; it stays null until
     * init runs.
     */
    private Handler mHandler;

    public static synchronized FloatBallManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloatBallManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        this.init(context, ResourceUtil.getDrawableId(context, "obvivan_float_menu_bg"), ResourceUtil.getDrawableId(context, "obvivan_float_logo"));
    }

    /**
     * Clearing first means a second init replaces the five items instead of appending duplicates.
     */
    public void init(Context context, int background, int logo) {
        this.logo = logo;
        this.background = background;
        mItemList.clear();
        // Each item gets a label, white text, a background of 0x88000000 (black with alpha 0x88,
        // about half transparent) and a decoded icon.
        mItemList.add(new FloatItem("账户", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_account"))));
        mItemList.add(new FloatItem("帮助", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_fb"))));
        mItemList.add(new FloatItem("礼包", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_gift"))));
        mItemList.add(new FloatItem("资讯", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_news"))));
        mItemList.add(new FloatItem("隐藏", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_hide"))));
        mHandler = new Handler(Looper.getMainLooper());
        // The first refresh happens only after the full delay, not at init time.
        loopRedPoint();
    }

    /**
     * Reschedules itself every 900000 ms (15 × 60 × 1000). If no user is logged in when a tick
     * fires, the chain ends and nothing in this class restarts it except another init.
     */
    private void loopRedPoint() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserManager.getInstance().isLogin()) {
                    refreshRedPoint();
                    loopRedPoint();
                }
            }
        }, 15 * 60 * 1000);
    }

    /**
     * The menu and its click handlers capture this activity, so a menu built for one activity
     * keeps pointing at it until it is destroyed.
     */
    private FloatLogoMenu createFloatMenu(final Activity activity) {
        return new FloatLogoMenu.Builder()
                .withActivity(activity)
                .logo(BitmapFactory.decodeResource(activity.getResources(), logo))
                .drawCicleMenuBg(true)
                .backMenuColor(0xffE4E3E1)
                .setBgDrawable(activity.getResources().getDrawable(background))
                .setFloatItems(mItemList)
                .defaultLocation(FloatLogoMenu.RIGHT)
                .drawRedPointNum(false)
                .setOnFloatBallClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the ball itself opens the menu dialog rather than expanding the
                        // item list.
                        ObvivanDialogManager.show(activity, ObvivanDialogManager.MenuFloatWindow);
                    }
                })
                .setListener(new FloatLogoMenu.Listener() {
                    @Override
                    public void onHide() {
                    }
                })
                .showWithListener(new FloatMenuView.OnMenuClickListener() {
                    @Override
                    public void onItemClick(int position, String title) {
                        // Collapses the menu first so it folds back whichever item was chosen.
                        if (mFloatMenu != null) {
                            mFloatMenu.collapse();
                        }
                        // Positions follow the add order in init: 0 account, 1 help, 2 gift, 3
                        // news, 4 hide; only position 4 acts.
                        switch (position) {
                            case 0:
                                //账户
                                break;
                            case 1:
                                //帮助
                                break;
                            case 2:
                                //礼包
                                break;
                            case 3:
                                //资讯
                                break;
                            case 4:
                                //隐藏
                                FloatBallManager.getInstance().hideFloat();
                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                });
    }

    /**
     * Reuses an existing menu. If show reports false, the menu is destroyed, rebuilt for the given
     * activity and shown once more. onShow fires whatever the second attempt returns.
     */
    public void showFloat(Activity activity) {
        if (mFloatMenu == null) {
            mFloatMenu = createFloatMenu(activity);
        }
        boolean shown = mFloatMenu.show();
        Logger.log("showFloat "+shown);
        if (!shown) {
            destoryFloat();
            mFloatMenu = createFloatMenu(activity);
            boolean showAgain = mFloatMenu.show();
            Logger.log("showFloat again "+showAgain);
        }
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public boolean isShow() {
        // Reports false when no menu has been built yet.
        return mFloatMenu != null ? mFloatMenu.isShow() : false;
    }

    /**
     * Hiding keeps the menu object, so a later showFloat can reuse it; the listener is told even
     * if no menu exists.
     */
    public void hideFloat() {
        if (mFloatMenu != null) {
            mFloatMenu.hide();
        }

        if (mListener != null) {
            mListener.onHide();
        }
    }

    /**
     * Nulling the field forces the next showFloat to build a fresh menu.
     */
    public void destoryFloat() {
        if (mFloatMenu != null) {
            mFloatMenu.destroyFloat();
            mFloatMenu = null;
        }
    }

    public void refreshRedPoint() {
        Logger.log("refreshServicePoint");
        // An empty or expired official token is exchanged from the access token first, and the
        // notices are fetched from that callback. If the exchange never calls back, no fetch
        // happens.
        if (TextUtils.isEmpty(UserManager.getInstance().getOfficialToken()) || UserManager.getInstance().isOfficailTokenExpire()) {
            OffcialApi.exchangeOfficialTokenApi(UserManager.getInstance().getAccessToken(), new OffcialApi.ExchangeTokenCallback() {
                @Override
                public void onExchangeToken(String officialToken) {
                    getServiceForumGiftNotices();
                }
            });
        } else {
            getServiceForumGiftNotices();
        }
    }

    /**
     * Last fetched counts, starting at 0. A failed later refresh leaves the earlier values in
     * place.
     */
    int mServiceNotice = 0;
    int mForumNotice = 0;
    int mGiftNotice = 0;

    /**
     * Each request starts only inside the previous one's object success callback, so a failure at
     * any stage stops the chain and the badge stays as it was.
     */
    private void getServiceForumGiftNotices() {
        OffcialApi.getServiceNotice(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                // A response without an int "data" field counts as 0.
                mServiceNotice = response.optInt("data", 0);
                OffcialApi.getForumNotice(new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONArray response) {

                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        mForumNotice = response.optInt("data", 0);

                        OffcialApi.getGiftNotice(GFSDKPlugin.getInstance().getPaymentAgent(), GFSDKPlugin.getInstance().getGameUniqueName(), new Api.HttpCallback() {
                            @Override
                            public void onSuccess(JSONArray response) {

                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                mGiftNotice = response.optInt("data", 0);

                                // The badge is applied only while a menu exists. For example,
                                // counts 2, 0 and 3 give "5", while a sum of 0 sets dotNum to null
                                // so no number is shown.
                                if (mItemList != null && !mItemList.isEmpty() && mFloatMenu != null) {
                                    int sum = mServiceNotice + mForumNotice + mGiftNotice;
                                    mItemList.get(0).dotNum = sum > 0 ? String.valueOf(sum) : null;
                                    mFloatMenu.setFloatItemList(mItemList);
                                }
                            }

                            @Override
                            public void onFail() {

                            }

                            @Override
                            public void onResponse() {

                            }
                        });
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onResponse() {

                    }
                });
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
     * Only one listener is held; each setListener call replaces the previous one.
     */
    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onHide();

        void onShow();
    }

}
