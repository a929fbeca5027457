/*
 * Acts as the game's single entry point into the SDK: a lazily created singleton that passes
 * login, pay, logout, exit, role reporting and the Android lifecycle callbacks on to the user,
 * pay, update, statistics, crash and public plugin singletons, and records most calls in
 * PlatformUntilTest. Startup runs in order: attachBaseContext loads config and may swap the user
 * and pay plugins, applicationOnCreate starts statistics and crash reporting, onCreate keeps the
 * activity and starts the device-id helper, the heartbeat and the role service, and init runs the
 * update check, whose follow-up config request marks the SDK initialised. Shared state lives
 * mostly in static GfSDKConfig fields and in the "data" shared preferences, mainly local_isl and
 * HH_LANG. Channel values are read from walle data embedded in the APK, from PlatformConfig and
 * from manifest meta-data, in an order that differs per getter.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.GfCrashPlugin;
import com.obvivan.framework.plugin.GfPay;
import com.obvivan.framework.plugin.GfPublicPlugin;
import com.obvivan.framework.plugin.GfStatistics;
import com.obvivan.framework.plugin.GfUpdate;
import com.obvivan.framework.plugin.GfUser;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.LanguageUtil;
import com.obvivan.framework.util.NetUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.PlatformUntilTest;
import com.obvivan.framework.util.SharePreferencesHelper;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdkplugin.bean.GFDeviceInfo;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.GFSDKHelper;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.Logger;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.GdidHelper;
import com.obvivan.sdkplugin.sdkimpl.api.ImApi;
import com.obvivan.sdkplugin.sdkimpl.utils.DeviceUtils;
import com.obvivan.sdkplugin.sdkimpl.utils.GFGameRoleInfoAlarmService;
import com.obvivan.sdkplugin.sdkimpl.utils.PhoneInfo;
import com.obvivan.sdkplugin.walle.WalleChannelReader;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances come from getInstance; the activity, context, callbacks and device-id helper are per
 * instance, while the heartbeat handler and localIslEnabled are static.
 */
public class GFSDKPlugin {

    /**
     * Zero-length array used only as the monitor for the inner synchronized block in getInstance.
     */
    private static byte[] lock = new byte[0];

    /**
     * Set on the first getInstance call and never reset in this class.
     */
    private static GFSDKPlugin sInstance = null;


    /**
     * Main-looper handler built with the instance, used by runOnMainThread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Both the synchronized modifier and the inner block on lock serialise creation; the second
     * null check keeps a single instance when two callers pass the first check together.
     */
    public static synchronized GFSDKPlugin getInstance() {
        // double-checked locking
        if (sInstance == null) {
            synchronized (GFSDKPlugin.lock) {
                if (sInstance == null) {
                    sInstance = new GFSDKPlugin();

                }
            }
        }
        return sInstance;
    }

    /**
     * Static main-looper handler that carries only the heartbeat tick; heartbeat clears all of its
     * messages before posting, so at most one tick is pending.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set in attachBaseContext when the saved local_isl was "1" and the other user and pay plugin
     * classes were chosen; the channel-package response reads it to decide whether a restart is
     * needed.
     */
    private static boolean localIslEnabled = false;

    /**
     * Posts to the main looper, so the runnable runs later even when called on the main thread;
     * the activity's runOnUiThread is used only if the handler is null.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Keeps the session alive: every 180000 ms (three minutes) it posts itself again on the static
     * handler, and while GfSDKConfig.isLogin is true it calls the heartbeat API. A response object
     * with is_kick equal to 1 logs the user out through logout with the stored activity; missing
     * is_kick reads as 0, and array responses and failures are ignored.
     */
    private void heartbeat() {
        // Dropping every pending message first means a second call, for example from a later
        // onCreate, replaces the schedule instead of adding a parallel one.
        handler.removeCallbacksAndMessages(null);
        if (GfSDKConfig.isLogin) {
            Api.heartbeat(new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    if (data.optInt("is_kick", 0) == 1) {
                        GFSDKPlugin.getInstance().logout(GFSDKPlugin.getInstance().getActivity());
                    }
                }

                @Override
                public void onSuccess(JSONArray data) {
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onResponse() {
                }
            });
        }
        // The next tick is scheduled whether or not a user is logged in, so API calls start again
        // on their own once a login sets isLogin.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                heartbeat();
            }
        }, 180000);
    }

    /**
     * Latest activity given to onCreate, any lifecycle forwarder or setActivity; used for toasts,
     * the update dialog activity, restarts, device info in openIm and the kick logout.
     */
    private Activity mActivity;

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Set by attachBaseContext and again by applicationOnCreate; meta-data, walle and preference
     * reads below go through it, so they need one of those calls first.
     */
    private Context mApplicationContext;

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /*初始化*/
    public void init(Activity activity) {
        // Tells the public plugin that init has started and prepares the API layer before any
        // request is made.
        GfPublicPlugin.getInstance().initstart();
        Api.init();
        // An empty HH_BOX_FLAG selects the normal SDK update check, which also fetches the
        // channel-package config; any other value selects the box check only.
        if (StringUtil.isEmpty(PlatformConfig.getInstance().getData("HH_BOX_FLAG", ""))) {
            sdkCheckUpdate();
        } else {
            boxCheckUpdate();
        }

        // Records the call in PlatformUntilTest; most entry points do the same under their own
        // key, with "true" or the argument's text as value.
        PlatformUntilTest.getInstance().setData("init", "true");
    }

    /**
     * Stored here and also handed to GfUser; getLoginCallback returns this stored copy.
     */
    private GFCallback<GFUserInfo> loginCallback;

    public void setLoginCallback(GFCallback<GFUserInfo> listener) {
        this.loginCallback = listener;
        GfLogUtil.d("setLoginCallback = " + listener);
        GfUser.getInstance().setLoginCallback(listener);
        PlatformUntilTest.getInstance().setData("setLoginCallback", "true");
    }

    public GFCallback<GFUserInfo> getLoginCallback() {
        return loginCallback;
    }

    /**
     * Stored here and also passed to GfUser, like the login callback.
     */
    private GFCallback<String> logoutCallback;

    public void setLogoutCallback(GFCallback<String> listener) {
        this.logoutCallback = listener;
        GfLogUtil.d("setLoginCallback = " + listener);
        GfUser.getInstance().setLogoutCallback(listener);
        PlatformUntilTest.getInstance().setData("setLogoutCallback", "true");
    }

    public GFCallback<String> getLogoutCallback() {
        return logoutCallback;
    }

    /**
     * Stored here and also passed to GfUser, not to GfPay.
     */
    private GFCallback<GFPayInfo> payCallback;


    public void setPayCallback(GFCallback<GFPayInfo> listener) {
        this.payCallback = listener;
        GfLogUtil.d("setPayCallback = " + listener);
        GfUser.getInstance().setPayCallback(listener);
        PlatformUntilTest.getInstance().setData("setPayCallback", "true");
    }

    public GFCallback<GFPayInfo> getPayCallback() {
        return payCallback;
    }

    /*登录*/
    public void login(final Activity activity) {
        Log.d("ObviVanSDK", "NoticeConfig.isNotice" + NoticeConfig.isNotice);
        Log.d("ObviVanSDK", "NoticeConfig.isNoticeShow" + NoticeConfig.isNoticeShow);

        // The public plugin is told about the login before the notice check, so it hears of the
        // call even when login is held back.
        GfPublicPlugin.getInstance().login();
        // When the channel-package config enabled a login notice and the notice has not been shown
        // yet, this call stops here and nothing else is requested; a later login call is needed
        // once isNoticeShow becomes true.
        if (NoticeConfig.isNotice && !NoticeConfig.isNoticeShow) {
            Log.d("ObviVanSDK", "登录公告开启！拦截登录接口");
            return;
        }
        // Login waits for the device id; the callback's work is moved onto the activity's UI
        // thread because it shows either the login UI or a toast.
        mGdidHelper.gdid(getApplicationContext(), new GdidHelper.GDIDCallback() {
            @Override
            public void onGetGDID(String gdid, int isReportMedia) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GfCrashPlugin.getInstance().setUserSceneTag(1001);
                        // In this class isInit turns true only on a successful channel-package
                        // config response; if that request failed or has not returned, the user
                        // sees a network error toast instead of the login UI.
                        if (GfSDKConfig.getInstance().isInit()) {
                            GfLogUtil.d("login");
                            GfUser.getInstance().login();
                        } else {
                            ToastUtil.showToast(activity, "网络异常，请重启游戏再试！");
                        }
                    }
                });
            }
        });

        // Reached only when the notice check let the login continue.
        PlatformUntilTest.getInstance().setData("login", "true");
    }


    /*充值*/
    public void pay(final Activity activity, GFPayInfo payInfo) {
        // Crash scene tags used here: 1001 login, 1002 logout, 1003 pay and 1100 resume.
        GfCrashPlugin.getInstance().setUserSceneTag(1003);
        // payInfo must be non-null; its toString feeds the log and the test record.
        GfLogUtil.d("pay :" + payInfo.toString());
        // The pay plugin and the public plugin receive the same payInfo, pay plugin first.
        GfPay.getInstance().pay( payInfo);
        GfPublicPlugin.getInstance().pay(payInfo);
        PlatformUntilTest.getInstance().setData("pay", payInfo.toString());
    }

    /*注销*/
    public void logout(Activity activity) {
        // Cached uid, user name and the login flag are cleared before the plugins run, so the next
        // heartbeat tick no longer calls the API.
        GfSDKConfig.sNewUid = "";
        GfSDKConfig.sUserName = "";
        GfSDKConfig.getInstance().setIsLogin(false);
        GfCrashPlugin.getInstance().setUserSceneTag(1002);
        GfLogUtil.d("logout");
        // The floating view is closed before the user plugin logs out.
        GfUser.getInstance().closeFloat();
        GfUser.getInstance().logout();
        GfPublicPlugin.getInstance().logout();
        PlatformUntilTest.getInstance().setData("logout", "true");
    }

    /*退出游戏*/
    public void exit(Activity activity, GFExitListener listener) {
        // Delegates fully to the user plugin, which receives the listener.
        GfUser.getInstance().exit(listener);
    }

    /*上报数据*/
    public void setGameRoleInfo(GFGameRoleInfo gameRoleInfo) {
        // A null gameRoleInfo is only logged; nothing else happens.
        Log.w("ObviVanSDK", "GFSDKPlugin setGameRoleInfo" + gameRoleInfo);
        if (gameRoleInfo != null) {
            // Types 1 to 6 map to selectServer, createRole, enterGame, levelUp, exitGame and
            // roleChange; any other type sends no event but still goes through the userId check
            // and storage below. Example: type 4 records the key setGameRoleInfo_levelUpdate and
            // sends levelUp.
            switch (gameRoleInfo.getType()) {
                case 1:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_selectServer", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo, "selectServer");
                    break;
                case 2:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_createRole", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo, "createRole");
                    break;
                case 3:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_enterGame", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo, "enterGame");
                    break;
                case 4:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_levelUpdate", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo, "levelUp");
                    break;
                case 5:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_exitGame", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo, "exitGame");
                    break;
                case 6:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_roleChange", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo, "roleChange");
                    break;
            }
            // The event is already sent by this point; with an empty userId the role is not stored
            // and GfUser is not told, and a toast warns on mActivity.
            if (StringUtil.isEmpty(gameRoleInfo.getUserId())) {

                ToastUtil.showToast(mActivity, "setGameRoleInfo userId 不能为空，请检查上报前传入的userId！！！");
                return;
            }
            // Both static fields get the same object; openIm later reads gameRoleInfo for its
            // metadata.
            GfSDKConfig.setGameRoleInfo = gameRoleInfo;
            GfSDKConfig.gameRoleInfo = gameRoleInfo;
            GfUser.getInstance().setGameRoleInfo();
        }
    }

    /**
     * Values that setLanguage maps to SDK language codes; getLanguage falls back to
     * TRADITION_CHINESE.
     */
    public class Language {
        // 简体中文
        public static final String SIMPLE_CHINESE = "simple-chinese";
        // 繁体中文
        public static final String TRADITION_CHINESE = "tradition-chinese";
        // 英文
        public static final String ENGLISH = "english";
    }

    /**
     * ret is 1 on success and 0 on failure, where data is an empty JSON object or array.
     */
    public interface IMCallback {
        void getGroupsUserIsRead(int ret, JSONObject data);

        void setGroupUserRead(int ret, JSONArray data);
    }

    /**
     * 解析清单文件
     */
    public Bundle getMetaData() {
        // Returns the application's manifest meta-data, or null when the package is not found or
        // declares none; other exceptions, such as a null context, are not caught here.
        Bundle metaData = null;
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            if (null != pm) {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(
                        getApplicationContext().getPackageName(),
                        PackageManager.GET_META_DATA);
                if (null != applicationInfo) {
                    metaData = applicationInfo.metaData;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * 解析walle新增数据key和value
     *
     * @param key
     */
    public String getWalleParam(String key) {
        // Reads a key from the channel data embedded in the installed APK; callers treat null and
        // empty alike as absent.
        return WalleChannelReader.get(mApplicationContext, key);
    }

    /**
     * 获取清单文件和walle新增数据中的参数
     *
     * @param key
     * @param metaKey
     */
    public String getParam(String key, String metaKey) {
        // A non-empty walle value wins; otherwise the meta-data string for metaKey, which is null
        // if that key is missing. Only a missing meta-data bundle gives an empty string.
        String value = getWalleParam(key);
        if (null != value && !TextUtils.isEmpty(value)) {
            return value;
        }
        Bundle metaData = getMetaData();
        if (metaData != null) {
            return metaData.getString(metaKey);
        }
        return "";
    }

    public String getPaymentAgent() {
        // Three sources in order: walle payment_agent, PlatformConfig HH_PAYMENT_AGENT, then
        // meta-data. The first two also store the result in GfSDKConfig.HH_PAYMENT_AGENT; a value
        // found only in meta-data is returned while the static stays empty.
        String value = getWalleParam("payment_agent");
        if (null != value && !TextUtils.isEmpty(value)) {
            GfSDKConfig.HH_PAYMENT_AGENT = value;
            return value;
        }
        GfSDKConfig.HH_PAYMENT_AGENT = PlatformConfig.getInstance().getData("HH_PAYMENT_AGENT", "");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_PAYMENT_AGENT)) {
            return GfSDKConfig.HH_PAYMENT_AGENT;
        } else {
            Bundle metaData = getMetaData();
            if (metaData != null) {
                return String.valueOf(metaData.getString("HH_PAYMENT_AGENT", ""));
            }
        }
        return "";
    }

    public String getChannelName() {
        // Channel name taken from the APK's embedded walle data.
        return WalleChannelReader.getChannel(getApplicationContext());
    }

    public String getGameUniqueName() {
        // PlatformConfig first, then the meta-data string, which can be null; empty only when
        // there is no meta-data bundle.
        String name = PlatformConfig.getInstance().getData("HH_GAME_UNIQUE_NAME", "");
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            Bundle metaData = getMetaData();
            if (metaData != null) {
                return metaData.getString("HH_GAME_UNIQUE_NAME");
            }
        }
        return "";
    }

    public String getGameId() {
        // Uses the value already in GfSDKConfig; otherwise reads HH_GAME_ID from meta-data as an
        // int. Bundle.getInt returns 0 for a missing or non-int entry, so the result is then "0"
        // rather than empty.
        if (!TextUtils.isEmpty(GfSDKConfig.HH_GAME_ID)) {
            return GfSDKConfig.HH_GAME_ID;
        } else {
            Bundle metaData = getMetaData();
            if (metaData != null) {
                return String.valueOf(metaData.getInt("HH_GAME_ID"));
            }
        }
        return "";
    }

    /**
     * Loads a channel reader class by reflection so nothing needs it at compile time, then calls
     * its static getChannel(Context). Any failure, including the class being absent, returns null.
     */
    public String getHumeSDKChannel() {
        try {
            Class<?> humeSdkClass = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            Method method = humeSdkClass.getMethod("getChannel", Context.class);
            return (String) method.invoke(null, getApplicationContext());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Order: when HH_USE_AD_CHANNEL parses as true, the reflected channel if non-empty; then walle
     * channel_package_id, cached in GfSDKConfig; then the cached GfSDKConfig value; last,
     * PlatformConfig HH_CHANNEL_PACKAGE_ID, cached even when empty. Boolean.parseBoolean is true
     * only for "true" ignoring case, so null or other text skip the first step.
     */
    public String getChannelPackageId() {
        if (Boolean.parseBoolean(GfSDKConfig.HH_USE_AD_CHANNEL)) {
            String adChannelPackageName = getHumeSDKChannel();
            if (!TextUtils.isEmpty(adChannelPackageName)) {
                return adChannelPackageName;
            }
        }
        String channelPackageId = getWalleParam("channel_package_id");
        if (null != channelPackageId && !TextUtils.isEmpty(channelPackageId)) {
            GfSDKConfig.HH_CHANNEL_PACKAGE_ID = channelPackageId;
            return channelPackageId;
        }
        if (!StringUtil.isEmpty(GfSDKConfig.HH_CHANNEL_PACKAGE_ID)) {
            return GfSDKConfig.HH_CHANNEL_PACKAGE_ID;
        } else {
            GfSDKConfig.HH_CHANNEL_PACKAGE_ID = PlatformConfig.getInstance().getData("HH_CHANNEL_PACKAGE_ID", "");
            return GfSDKConfig.HH_CHANNEL_PACKAGE_ID;
        }
    }

    public String getVersion() {
        try {
            // Unlike getGameId, this reloads HH_VERSION from PlatformConfig on each call and
            // overwrites GfSDKConfig.HH_VERSION; the meta-data fallback is read as an int, giving
            // "0" when absent. Any exception is printed and gives an empty string.
            GfSDKConfig.HH_VERSION = PlatformConfig.getInstance().getData("HH_VERSION", "");
            if (!TextUtils.isEmpty(GfSDKConfig.HH_VERSION)) {
                return GfSDKConfig.HH_VERSION;
            } else {
                Bundle metaData = getMetaData();
                if (metaData != null) {
                    return String.valueOf(metaData.getInt("HH_VERSION"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /*生命周期回调*/
    public void applicationOnCreate(Context context) {
        // Replaces the context stored by attachBaseContext with this one; statistics is set up
        // before the branch below that may call initStatisticsSDK.
        mApplicationContext = context;
        GfStatistics.getInstance().init(mApplicationContext);
        String boxFlag = PlatformConfig.getInstance().getData("HH_BOX_FLAG", "");
        String staGlobalJar = PlatformConfig.getInstance().getData("STAGLOBALJAR", "");
        // When STAGLOBALJAR is empty, nothing is initialised here. Only the three listed values
        // start statistics at once, with code 1. The toutiao value is deferred to onCreate, where
        // it waits for the device id's isReportMedia.
        if (StringUtil.isEmpty(staGlobalJar)) {
            if (!StringUtil.isEmpty(boxFlag))
                ;
        } else if (staGlobalJar.equals("com.obvivan.plugin.baidu.baiduPlugin")) {
            GfStatistics.getInstance().initStatisticsSDK(mApplicationContext, 1);
        } else if (staGlobalJar.equals("com.obvivan.plugin.ucdata.ucPlugin")) {
            GfStatistics.getInstance().initStatisticsSDK(mApplicationContext, 1);
        } else if (staGlobalJar.equals("com.obvivan.plugin.guangDianTong.guangDianTongPlugin")) {
            GfStatistics.getInstance().initStatisticsSDK(mApplicationContext, 1);
        }
        // Crash reporting and the user and public plugins are set up whatever STAGLOBALJAR holds.
        GfCrashPlugin.getInstance().initCreash(context);
        GfUser.getInstance().applicationOnCreate(context);
        GfPublicPlugin.getInstance().applicationOnCreate(context);
        PlatformUntilTest.getInstance().setData("applicationOnCreate", "true");
    }

    public void attachBaseContext(Context context) {
        // Earliest entry point: stores the context and loads GfSDKConfig before anything reads
        // PlatformConfig.
        mApplicationContext = context;
        GfSDKConfig.getInstance().loadConfig(context);
        // Log writing defaults to off; onCreate may still turn it on from the network address.
        GfSDKConfig.OBVIVAN_LOG_WRITE_DEBUG = Boolean.parseBoolean(PlatformConfig.getInstance().getData("OBVIVAN_LOG_WRITE_DEBUG", "false"));
        // Public, user and pay plugins are initialised before any plugin swap below.
        GfPublicPlugin.getInstance().initPlugin();
        GfPublicPlugin.getInstance().attachBaseContext(context);
        GfUser.getInstance().init();
        GfPay.getInstance().init();
        AppUtil.getAllUserData(context);

        // local_isl holds the isl value a previous channel-package response saved; it picks the
        // plugins for this launch, and is empty on first run.
        String localIsl = SharePreferencesHelper.getInstance().getCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE, "data", "local_isl", "");

        // Only the exact string "1" swaps in the other user and pay plugin classes by name, after
        // GfUser.init and GfPay.init and before GfUser.attachBaseContext.
        if ("1".equals(localIsl)) {
            GfUser.getInstance().setPlugin("com.obvivan.sdkplugin.MayiUserPlugin");
            GfPay.getInstance().setPlugin("com.obvivan.sdkplugin.MaYiPayPlugin");
            // Marks the swap as active so the channel-package response does not restart the app
            // again.
            localIslEnabled = true;
        }

        GfUser.getInstance().attachBaseContext(context);
        PlatformUntilTest.getInstance().setData("attachBaseContext", "true");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the result to the user plugin, then the public plugin.
        GfUser.getInstance().onActivityResult(requestCode, resultCode, data);
        GfPublicPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        GfLogUtil.d("onActivityResult");
        PlatformUntilTest.getInstance().setData("onActivityResult", "true");
    }

    /**
     * Created in onCreate; login and onRequestPermissionsResult dereference it, so both need
     * onCreate to have run first.
     */
    private GdidHelper mGdidHelper;

    public void onCreate(final Activity activity) {
        //保证开发模式日志功能
        Logger.DEBUG = GFSDKHelper.getInstance().isDebug();
        // Keeps the activity and builds the device-id helper from it before the steps below use
        // them.
        mActivity = activity;
        mGdidHelper = GdidHelper.getInstance(mActivity);
        String staGlobalJar = PlatformConfig.getInstance().getData("STAGLOBALJAR", "");
        // The device-id callback passes mApplicationContext to statistics, so attachBaseContext or
        // applicationOnCreate must have set it.
        if (!StringUtil.isEmpty(staGlobalJar)) {
            if (staGlobalJar.equals("com.obvivan.plugin.toutiaodata.toutiaoPlugin")) {
                mGdidHelper.gdid(mActivity, new GdidHelper.GDIDCallback() {
                    @Override
                    public void onGetGDID(String gdid, int isReportMedia) {
                        GfStatistics.getInstance().initStatisticsSDK(mApplicationContext, isReportMedia);
                    }
                });
            }
        }
        GfUser.getInstance().onCreate(activity);
        GfPublicPlugin.getInstance().onCreate(activity);
        GfLogUtil.d("onCreate activity = " + activity);
        GfStatistics.getInstance().onCreate(activity);
        PlatformUntilTest.getInstance().setData("onCreate", "true");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String ip = NetUtil.getNetIp();
                if (!StringUtil.isEmpty(ip)) {
                    if (ip.contains("192.168.0.")) {
                        GfSDKConfig.OBVIVAN_LOG_WRITE_DEBUG = true;
                    }
                }
            }
        }).start();


        // HH_SDK_REQUEST defaults to "true"; any other stored value skips the device-info request.
        boolean hasSDKRequest = "true".equals(PlatformConfig.getInstance().getData("HH_SDK_REQUEST", "true"));
        if (hasSDKRequest) {
            mGdidHelper.requestDeviceInfo(activity);
        }
        // The heartbeat and the role-info service both start here, so repeated onCreate calls
        // reset the heartbeat and start the service again.
        heartbeat(); // 心跳
        startGameRoleInfoHeartbeat(); // 启动角色信息心跳服务
        GFSDKPlugin.getInstance().getLanguage();
    }

    private void sdkCheckUpdate() {
        // Chains two requests: the update check, then the channel-package config, which starts
        // from the first's onResponse rather than its onSuccess.
        Api.checkUpdate(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The update plugin sees every successful response first, with whatever activity
                // onCreate or the latest lifecycle call stored.
                GfUpdate.getInstance().setActivity(mActivity);
                GfUpdate.getInstance().checkUpdate(data);
                // With force_update equal to 1, the channel SDK is not initialised and
                // OBVIVAN_INITDATA and isNetwork stay unset. The update flow takes over instead.
                if (data.optInt("force_update") != 1) {
                    // An exception from channel init or the public plugin is printed and leaves
                    // OBVIVAN_INITDATA and isNetwork unset.
                    try {
                        GfUser.getInstance().initChannelSDK();
                        GfPublicPlugin.getInstance().initSuccessData(data);
                        GfSDKConfig.OBVIVAN_INITDATA = data;
                        GfSDKConfig.isNetwork = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onSuccess(JSONArray data) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                Api.getChannelPackageConfig(new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Stores the config and turns each 0/1 flag into a boolean; a missing key
                        // reads as 0, so false.
                        GfPublicPlugin.getInstance().channelPackage(data);
                        GfSDKConfig.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA = data;
                        NoticeConfig.isNotice = data.optInt("is_notice") == 1 ? true : false;
                        GfSDKConfig.isLoginCert = data.optInt("is_login_cert") == 1 ? true : false;
                        GfSDKConfig.isForceCert = data.optInt("is_force_cert") == 1 ? true : false;
                        GfSDKConfig.isShowGamePrivacy = data.optInt("is_show_game_privacy") == 1 ? true : false;
                        // Marks initialisation done; login checks this flag.
                        GfSDKConfig.getInstance().setIsInit(true);
                        if (data != null) {
                            // isl is saved as decimal text, e.g. 1 becomes "1" and a missing key
                            // becomes "0", and attachBaseContext reads it on the next start.
                            int isl = data.optInt("isl");
                            SharePreferencesHelper.getInstance().setCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE, "data", "local_isl", isl + "");
                        }
                        String localIsl = SharePreferencesHelper.getInstance().getCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE, "data", "local_isl", "");
                        // When the stored value is "1" but this process started without the
                        // swapped plugins, the app restarts through Api.doRestart so
                        // attachBaseContext can pick them up; when they are already active nothing
                        // happens.
                        if (!StringUtil.isEmpty(localIsl) && localIsl.equals("1") && !localIslEnabled) {
                            Api.doRestart(GFSDKPlugin.getInstance().getActivity());
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray data) {

                    }

                    @Override
                    public void onFail() {
                        // A failed config request clears the init flag and calls login, which then
                        // shows the network error toast unless a notice holds it back.
                        GfSDKConfig.getInstance().setIsInit(false);
                        GFSDKPlugin.getInstance().login(GFSDKPlugin.getInstance().getActivity());
                    }

                    @Override
                    public void onResponse() {

                    }
                });
            }
        });
    }

    private void boxCheckUpdate() {
        // Handles a successful response the same way as sdkCheckUpdate but against the box
        // endpoint, and requests no channel-package config afterwards, so isInit and the channel
        // flags are not set by this class on this path.
        Api.checkBoxUpdate(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                GfUpdate.getInstance().setActivity(mActivity);
                GfUpdate.getInstance().checkUpdate(data);
                if (data.optInt("force_update") != 1) {
                    try {
                        GfUser.getInstance().initChannelSDK();
                        GfPublicPlugin.getInstance().initSuccessData(data);
                        GfSDKConfig.OBVIVAN_INITDATA = data;
                        GfSDKConfig.isNetwork = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(JSONArray data) {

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
     * 心跳
     */
    private void startGameRoleInfoHeartbeat() {
        // Starts the role-info alarm service with the application context, so the start is not
        // tied to the current activity.
        getInstance().getApplicationContext().startService(new Intent(getInstance().getApplicationContext(), GFGameRoleInfoAlarmService.class));
    }

    public void onStart(Activity activity) {
        // Each forwarder first stores the activity so later work such as the kick logout uses the
        // current one, then passes it to the user, update and public plugins, with statistics
        // last.
        mActivity = activity;
        GfUser.getInstance().onStart(activity);
        GfUpdate.getInstance().onStart(activity);
        GfPublicPlugin.getInstance().onStart(activity);
        GfLogUtil.d("onStart activity = " + activity);
        PlatformUntilTest.getInstance().setData("onStart", "true");
        GfStatistics.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        mActivity = activity;
        GfUser.getInstance().onPause(activity);
        GfUpdate.getInstance().onPause(activity);
        GfPublicPlugin.getInstance().onPause(activity);
        GfLogUtil.d("onPause activity = " + activity);
        PlatformUntilTest.getInstance().setData("onPause", "true");
        GfStatistics.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        mActivity = activity;
        // Resume sets crash scene 1100 and shows the floating view; onStop closes it again.
        GfCrashPlugin.getInstance().setUserSceneTag(1100);
        GfUser.getInstance().onResume(activity);
        GfUser.getInstance().showFloat();
        GfUpdate.getInstance().onResume(activity);
        GfPublicPlugin.getInstance().onResume(activity);
        GfLogUtil.d("onResume activity = " + activity);
        PlatformUntilTest.getInstance().setData("onResume", "true");
        GfStatistics.getInstance().onResume(activity);

    }

    public void onNewIntent(Activity activity, Intent intent) {
        // New intents go to the user, update and public plugins but not to statistics.
        mActivity = activity;
        GfUser.getInstance().onNewIntent(activity, intent);
        GfUpdate.getInstance().onNewIntent(activity, intent);
        GfPublicPlugin.getInstance().onNewIntent(activity, intent);
        GfLogUtil.d("onNewIntent activity = " + activity);
        PlatformUntilTest.getInstance().setData("onNewIntent", "true");
    }

    public void onStop(Activity activity) {
        mActivity = activity;
        GfUser.getInstance().onStop(activity);
        // Closes the floating view that onResume showed, right after the user plugin's onStop.
        GfUser.getInstance().closeFloat();
        GfUpdate.getInstance().onStop(activity);
        GfPublicPlugin.getInstance().onStop(activity);
        GfLogUtil.d("onStop activity = " + activity);
        PlatformUntilTest.getInstance().setData("onStop", "true");
        GfStatistics.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // The activity is stored here as in the other forwarders, and stays in mActivity until
        // another callback replaces it.
        mActivity = activity;
        GfUser.getInstance().onDestroy(activity);
        GfUpdate.getInstance().onDestroy(activity);
        GfPublicPlugin.getInstance().onDestroy(activity);
        GfLogUtil.d("onDestroy activity = " + activity);
        PlatformUntilTest.getInstance().setData("onDestroy", "true");
        GfStatistics.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        // Forwarded in the same order as onStart: user, update, public, then statistics.
        mActivity = activity;
        GfUser.getInstance().onRestart(activity);
        GfUpdate.getInstance().onRestart(activity);
        GfPublicPlugin.getInstance().onRestart(activity);
        GfLogUtil.d("onRestart activity = " + activity);
        PlatformUntilTest.getInstance().setData("onRestart", "true");
        GfStatistics.getInstance().onRestart(activity);
    }

    public void onSaveInstanceState(Bundle outState) {
        // No activity is passed here, so mActivity is left as is, and statistics is not told.
        GfUser.getInstance().onSaveInstanceState(outState);
        GfUpdate.getInstance().onSaveInstanceState(outState);
        GfPublicPlugin.getInstance().onSaveInstanceState(outState);
        GfLogUtil.d("onSaveInstanceState");
        PlatformUntilTest.getInstance().setData("onSaveInstanceState", "true");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only the user and public plugins receive configuration changes.
        GfUser.getInstance().onConfigurationChanged(newConfig);
        GfPublicPlugin.getInstance().onConfigurationChanged(newConfig);
        GfLogUtil.d("onConfigurationChanged");
        PlatformUntilTest.getInstance().setData("onConfigurationChanged", "true");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // All four plugins get the permission result first; the device-id helper gets it last,
        // with the activity.
        GfUser.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        GfUpdate.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        GfPublicPlugin.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        GfStatistics.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mGdidHelper is created in onCreate, so this callback expects onCreate to have run.
        mGdidHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        GfLogUtil.d("onRequestPermissionsResult requestCode = " + requestCode + ",permissions = " + permissions);
        PlatformUntilTest.getInstance().setData("onRequestPermissionsResult", "true");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes go to the user, update and public plugins only.
        GfUser.getInstance().onWindowFocusChanged(hasFocus);
        GfUpdate.getInstance().onWindowFocusChanged(hasFocus);
        GfPublicPlugin.getInstance().onWindowFocusChanged(hasFocus);
        GfLogUtil.d("onWindowFocusChanged");
        PlatformUntilTest.getInstance().setData("onWindowFocusChanged", "true");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore goes to the same three plugins as onSaveInstanceState.
        GfUser.getInstance().onRestoreInstanceState(savedInstanceState);
        GfUpdate.getInstance().onRestoreInstanceState(savedInstanceState);
        GfPublicPlugin.getInstance().onRestoreInstanceState(savedInstanceState);
        GfLogUtil.d("onRestoreInstanceState");
        PlatformUntilTest.getInstance().setData("onRestoreInstanceState", "true");
    }


    /**
     * 获取包名
     *
     * @param activity
     * @return
     */
    public String getPackage(Activity activity) {
        // Returns an empty string for a null activity or when getPackageName throws.
        String packageName = "";
        if (activity != null) {
            try {
                packageName = activity.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return packageName;
    }

    public void openIm() {
        // Builds a chat URL from the PlatformConfig host and platform, the user's access token and
        // URL-encoded role and device metadata, then asks the public plugin to open it in a web
        // view with orientation 1 and type im.
        JSONObject params = new JSONObject();
        String h5ImHost = PlatformConfig.getInstance().getData("HH_H5_IM_HOST", "");
        String platform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        String access_token = GFUserManager.getInstance().getAccessToken();
        JSONObject meta = null;
        // Each meta entry is an object with a display title and a value, e.g. role_id becomes
        // {"title":"角色ID","value":role id}. An exception at any step stops the filling; entries
        // added before it remain and the URL is still built.
        try {
            meta = new JSONObject();
            JSONObject role_id = new JSONObject().put("title", "角色ID").put("value", GfSDKConfig.gameRoleInfo.getRoleId());
            meta.put("role_id", role_id);
            JSONObject role_name = new JSONObject().put("title", "角色名称").put("value", GfSDKConfig.gameRoleInfo.getName());
            meta.put("role_name", role_name);
            JSONObject game_id = new JSONObject().put("title", "游戏ID").put("value", getInstance().getGameId());
            meta.put("game_id", game_id);
            JSONObject zone_id = new JSONObject().put("title", "区ID").put("value", GfSDKConfig.gameRoleInfo.getZoneId());
            meta.put("zone_id", zone_id);
            JSONObject zone_name = new JSONObject().put("title", "区服名称").put("value", GfSDKConfig.gameRoleInfo.getZoneName());
            meta.put("zone_name", zone_name);
            JSONObject reincarnation = new JSONObject().put("title", "转生等级").put("value", GfSDKConfig.gameRoleInfo.getReincarnation());
            meta.put("reincarnation", reincarnation);
            // Device info is read through the current activity; system joins os, osVersion and
            // phone model with single spaces.
            GFDeviceInfo deviceInfo = PhoneInfo.getInstance(getInstance().getActivity()).getDeviceInfo();
            String system = deviceInfo.os + " " + deviceInfo.osVersion + " " + DeviceUtils.getPhoneModel();
            JSONObject systemJson = new JSONObject().put("title", "系统").put("value", system);
            meta.put("system", systemJson);

            // frame_version comes from PlatformConfig and is empty when unset.
            String frameVersion = PlatformConfig.getInstance().getData("frame_version", "");
            JSONObject frame_version = new JSONObject().put("title", "sdk版本").put("value", frameVersion);
            meta.put("frame_version", frame_version);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // meta is appended as URL-encoded JSON text.
        String url = h5ImHost + "/chat?platform_token=" + access_token + "&platform=" + platform + "&meta=" + Uri.encode(meta.toString()) + "";
        try {
            params.put("url", url);
            params.put("orientation", 1);
            params.put("type", "im");
        } catch (Exception e) {
            e.printStackTrace();
        }
        GfPublicPlugin.getInstance().openWebview(params);
        GfLogUtil.d("openIm url = " + url);

    }

    public void openBox() {
        // Passes null, leaving any options to the public plugin.
        GfPublicPlugin.getInstance().openBox(null);
        GfLogUtil.d("openBox");
    }

    public void openGme() {
        // Passes null, like openBox.
        GfPublicPlugin.getInstance().openGme(null);
        GfLogUtil.d("openGme");
    }

    public void getGroupsUserIsRead(final ArrayList<String> groupIds, final IMCallback callback) {
        // A null or empty groupIds only logs an error and never calls the callback. Otherwise an
        // IM token is exchanged first; an object response gives ret 1 with the data, a failure
        // gives ret 0 with an empty object, and an array response is only logged.
        if (null != groupIds && groupIds.size() > 0) {
            ImApi.exchangeImToken(new ImApi.ExchangeTokenCallback() {
                @Override
                public void onExchangeToken(String token) {
                    ImApi.getGroupsUserIsRead(groupIds, new Api.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            callback.getGroupsUserIsRead(1, data);
                        }

                        @Override
                        public void onSuccess(JSONArray data) {
                            GfLogUtil.d("data = " + data);
                        }

                        @Override
                        public void onFail() {
                            callback.getGroupsUserIsRead(0, new JSONObject());
                        }

                        @Override
                        public void onResponse() {

                        }
                    });
                }
            });
        } else {
            GfLogUtil.e("getGroupsUserIsRead 没有传入 groupIds=" + groupIds);
        }
    }

    public void setGroupUserRead(final String groupId, final IMCallback callback) {
        // An empty groupId only logs. Otherwise, after the token exchange, an array response gives
        // ret 1, a failure ret 0 with an empty array, and an object response does nothing.
        if (!StringUtil.isEmpty(groupId)) {
            ImApi.exchangeImToken(new ImApi.ExchangeTokenCallback() {

                @Override
                public void onExchangeToken(String token) {
                    ImApi.setGroupUserRead(groupId, new Api.HttpCallback() {

                        @Override
                        public void onSuccess(JSONObject data) {

                        }

                        @Override
                        public void onSuccess(JSONArray data) {
                            callback.setGroupUserRead(1, data);
                        }

                        @Override
                        public void onFail() {
                            callback.setGroupUserRead(0, new JSONArray());
                        }

                        @Override
                        public void onResponse() {

                        }
                    });
                }
            });
        } else {
            GfLogUtil.e("setGroupUserRead 没有传入 groupId=" + groupId);
        }
    }

    public void openImWithGroupid(final String groupId) {
        // Same web view parameters as openIm, but the URL carries public_group_id and no meta; an
        // empty groupId only logs.
        if (!StringUtil.isEmpty(groupId)) {
            JSONObject params = new JSONObject();
            String h5ImHost = PlatformConfig.getInstance().getData("HH_H5_IM_HOST", "");
            String platform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
            String access_token = GFUserManager.getInstance().getAccessToken();
            String url = h5ImHost + "/chat?platform_token=" + access_token + "&platform=" + platform + "&public_group_id=" + groupId;
            try {
                params.put("url", url);
                params.put("orientation", 1);
                params.put("type", "im");
            } catch (Exception e) {
                e.printStackTrace();
            }
            GfPublicPlugin.getInstance().openWebview(params);
            GfLogUtil.d("openImWithGroupId url = " + url);
        } else {
            GfLogUtil.d("openImWithGroupId groupId = " + groupId);
        }
    }


    public boolean isShowGamePrivacy() {
        // Reflects is_show_game_privacy from the last channel-package config response.
        return GfSDKConfig.isShowGamePrivacy;
    }

    public String getLanguage() {
        // A language saved by setLanguage wins; otherwise PlatformConfig HH_LANG, falling back to
        // tradition-chinese.
        String language = SharePreferencesHelper.getInstance().getCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE, "data", "HH_LANG", "");
        String defaultLanguage = PlatformConfig.getInstance().getData("HH_LANG", Language.TRADITION_CHINESE);
        if (StringUtil.isEmpty(language)) {
            language = defaultLanguage;
        }
        return language;
    }

    public void setLanguage(String language) {
        // Saved to both PlatformConfig and preferences before mapping: simple-chinese to cn,
        // tradition-chinese to TW, english to en. Other strings are saved but leave the SDK
        // language unchanged, and a null language throws at the switch after being saved.
        PlatformConfig.getInstance().setData("HH_LANG", language);
        SharePreferencesHelper.getInstance().setCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE, "data", "HH_LANG", language);
        switch (language) {
            case Language.SIMPLE_CHINESE:
                LanguageUtil.setSdkLanguage("cn");
                break;
            case Language.TRADITION_CHINESE:
                LanguageUtil.setSdkLanguage("TW");
                break;
            case Language.ENGLISH:
                LanguageUtil.setSdkLanguage("en");
                break;
        }


    }

    public boolean isOverseats() {
        // True only when HH_IS_OVERSEAS is exactly "1"; a missing value reads as "0".
        return "1".equals(PlatformConfig.getInstance().getData("HH_IS_OVERSEAS", "0"));
    }

    public void openInnerBox(String param) {
        // An empty param opens nothing. A non-empty one must be JSON object text, which gets url,
        // orientation 0 and type inner_box; nextParam is that object's text after those three
        // puts, so it includes them. Parse errors are printed and nothing opens.
        String innerBoxHost = PlatformConfig.getInstance().getData("HH_H5_INNER_BOX_HOST", "");
        String platform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        String sdkToken = GFUserManager.getInstance().getAccessToken();
        String wapUrl = innerBoxHost + "/validate?sdk_platform=" + platform + "&sdk_token=" + sdkToken;
        if (!StringUtil.isEmpty(param)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                jsonObject.put("url", wapUrl);
                jsonObject.put("orientation", 0);
                jsonObject.put("type", "inner_box");
                jsonObject.put("nextParam", jsonObject.toString());
                GfPublicPlugin.getInstance().openWebview(jsonObject);
                GfLogUtil.d("openInnerBox url= " + wapUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void innerBoxPay() {

    }
}
