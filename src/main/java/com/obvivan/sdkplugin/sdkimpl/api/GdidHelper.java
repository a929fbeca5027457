/*
 * Collects device identifiers and uses them to get a gdid from the server, which is cached in
 * preferences under the key "gdid". The constructor starts an OAID lookup on a background thread
 * and creates a DeviceIdHelper whose listener fills mImei. The host must forward requestDeviceInfo
 * and onRequestPermissionsResult to that helper before the device id can arrive. gdid and boxGdid
 * read the collected fields and call their Api endpoint only when no gdid is cached. They report
 * the gdid and the is_report_media flag through GDIDCallback.
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.GfMsgUtil;
import com.obvivan.framework.util.GfUtils;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFDeviceInfo;
import com.obvivan.sdkplugin.sdkimpl.utils.DeviceIdHelper;
import com.obvivan.sdkplugin.sdkimpl.utils.DeviceUtils;
import com.obvivan.sdkplugin.sdkimpl.utils.MiitHelper;
import com.obvivan.sdkplugin.sdkimpl.utils.PhoneInfo;
import com.obvivan.sdk.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GdidHelper {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static GdidHelper instance;

    /**
     * Set only on the uncached paths of gdid and boxGdid; it falls back to the "imei1" value from
     * GfUtils when GfMsgUtil has no OAID.
     */
    private String mOaid;
    /**
     * Null until the DeviceIdHelper listener runs; it then holds the reported id, or the "imei1"
     * fallback when that id is empty.
     */
    private String mImei;
    private String mMac;
    /**
     * Written inside a Runnable that ThreadUtil.executeOnMain runs on the main thread, so it
     * changes independently of the request code that reads it.
     */
    private String mUserAgent;
    /**
     * Read once in the constructor; it stays null if the DeviceIdHelper constructor throws first.
     */
    private String mAndroidId;

    private MiitHelper mMiitHelper;
    /**
     * Receives the device id from the DeviceIdHelper listener; it may be null, and every use
     * checks for that.
     */
    private DeviceInfoCallback mDeviceInfoCallback;

    /**
     * Holds "is_report_media" from the last successful response in this process; optInt gives 0
     * when the key is absent. It stays 0 until a success, and the cached and failure paths pass it
     * on unchanged.
     */
    private int mInitIsReportMedia;

    /**
     * Starts two lookups that do not block the caller. A thread saves any non-empty OAID through
     * GfMsgUtil.saveOAID, and the DeviceIdHelper reports the device id later through its listener.
     * The context passed here is captured by both.
     */
    public GdidHelper(final Context context) {
        // The OAID lookup is skipped when the config value HH_SDK_OAID is anything other than
        // "true"; "true" is the value passed as the default.
        if ("true".equals(PlatformConfig.getInstance().getData("HH_SDK_OAID", "true"))) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Below Android Q the thread does nothing, so no OAID is saved and gdid
                        // uses the "imei1" fallback instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int code = MiitHelper.getOAID(context, new MiitHelper.AppIdsUpdater() {
                                @Override
                                public void OnIdsAvalid(String ids) {
                                    // Empty results are ignored, so they are never saved.
                                    if(!StringUtil.isEmpty(ids)){
                                        GfMsgUtil.saveOAID(context, ids);
                                        Log.e("sdkOAIDInit", "PublicParamUtil.OAID = " + ids);
                                    }
                                }
                            });
                            // The returned code only chooses an error log. Codes not listed log
                            // nothing, and the id itself arrives through OnIdsAvalid.
                            if(code == 1008612){
                                Log.e("sdkOAIDInit", "异常：不支持的设备");
                            }else if(code == 1008613){
                                Log.e("sdkOAIDInit", "异常：加载配置文件出错");
                            }else if(code == MiitHelper.INIT_ERROR_MANUFACTURER_NOSUPPORT){
                                Log.e("sdkOAIDInit", "异常：不支持的设备厂商");
                            }else if(code == 1008614){
                                Log.e("sdkOAIDInit", "异常：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
                            }else if(code == 1008615){
                                Log.e("sdkOAIDInit", "异常：反射调用出错");
                            }
                        }
                    }
                }).start();
            } catch (Throwable e) {
                // This catch only covers creating and starting the thread; an exception thrown
                // inside run() is not caught here.
                e.printStackTrace();
            }
        }

        try {
            mDeviceIdHelper = new DeviceIdHelper(new DeviceIdHelper.Listener() {
                @Override
                public void onGetDeviceId(String deviceId) {
                    // The callback receives the raw deviceId, not the fallback. For example, an
                    // empty id sets mImei to the "imei1" value while onGetIMEI still gets "".
                    mImei = deviceId;
                    if(StringUtil.isEmpty(mImei)){
                        mImei = GfUtils.getImei(context, "imei1");
                    }
                    if (mDeviceInfoCallback != null) {
                        mDeviceInfoCallback.onGetIMEI(deviceId);
                    }
                }
            });
            mAndroidId = DeviceUtils.getAndroidId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent first calls cannot both construct an instance; later calls
     * ignore their context argument.
     */
    public static synchronized GdidHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GdidHelper(context);
        }
        return instance;
    }

    /**
     * Assigned in the constructor; the two forwarding methods below use it.
     */
    private DeviceIdHelper mDeviceIdHelper;

    public void requestDeviceInfo(Activity activity) {
        mDeviceIdHelper.requestDeviceId(activity);
    }

    /**
     * Must be called from the host Activity's permission result so the helper can finish a request
     * started by requestDeviceInfo.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mDeviceIdHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void setDeviceInfoCallback(DeviceInfoCallback deviceInfoCallback) {
        mDeviceInfoCallback = deviceInfoCallback;
    }

    /**
     * A non-empty cached gdid is returned at once without a network call. Otherwise identifiers
     * are gathered and Api.gdid is called. For example, the first call with no cache stores the
     * server's gdid; a second call then takes the else branch and returns it, with
     * mInitIsReportMedia still 0 in a new process because that flag is not persisted.
     */
    public void gdid(final Context context, final GDIDCallback callback) {
        String gdid = PreferenceUtils.getInstance().getString(context, "gdid", null);

        if (TextUtils.isEmpty(gdid)) {
            // mImei and mAndroidId are not refreshed here; they come from the constructor's
            // lookups and may still be null.
            GFDeviceInfo info = PhoneInfo.getInstance(context).getDeviceInfo();
            mMac = DeviceUtils.getMacMoreThanM();
            mOaid = GfMsgUtil.getOAID(context);
            if (StringUtil.isEmpty(mOaid)) {
                mOaid = GfUtils.getImei(context, "imei1");
            }
            ThreadUtil.executeOnMain(new Runnable() {
                @Override
                public void run() {
                    mUserAgent = DeviceUtils.getUserAgent(context);
                }
            });
            // Api.gdid reads mUserAgent at the moment of this call, whatever the posted Runnable
            // has or has not yet written. Only the JSONObject success and the fail callbacks act.
            Api.gdid(mMac, mImei, mAndroidId, mOaid, mUserAgent, DeviceUtils.getPhoneModel(), info.os,
                    info.osVersion, info.resolution, new Api.HttpCallback() {

                        @Override
                        public void onResponse() {

                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            // optString yields "" when "gdid" is missing, and that "" is stored.
                            // The next call then treats it as empty and asks the server again.
                            String gdid = data.optString("gdid");
                            mInitIsReportMedia = data.optInt("is_report_media");
                            GfLogUtil.d("init gdid = " + gdid + "initIsReportMedia" + mInitIsReportMedia);
                            // Storage uses the plugin's application context rather than the
                            // context captured from the caller.
                            Context context = GFSDKPlugin.getInstance().getApplicationContext();
                            PreferenceUtils.getInstance().setString(context, "gdid", gdid);
                            if (callback != null) {
                                callback.onGetGDID(gdid, mInitIsReportMedia);
                            }
                        }

                        // On failure the callback gets an empty gdid, which is not stored.
                        @Override
                        public void onFail() {
                            if (callback != null) {
                                callback.onGetGDID("", mInitIsReportMedia);
                            }
                        }

                        @Override
                        public void onSuccess(JSONArray data) {

                        }
                    });
        } else {
            // Cached path: the callback runs synchronously on the caller's thread, and nothing is
            // logged when the callback is null.
            if (callback != null) {
                GfLogUtil.d("init  call on getgdid = " + gdid + "initIsReportMedia" + mInitIsReportMedia);
                callback.onGetGDID(gdid, mInitIsReportMedia);
            }
        }
    }

    /**
     * Same flow as gdid but calls Api.boxGdid. Both share the preference key "gdid", so a value
     * stored by either one makes both skip the request.
     */
    public void boxGdid(final Context context, final GDIDCallback callback) {
        String gdid = PreferenceUtils.getInstance().getString(context, "gdid", null);

        if (TextUtils.isEmpty(gdid)) {
            GFDeviceInfo info = PhoneInfo.getInstance(context).getDeviceInfo();
            mMac = DeviceUtils.getMacMoreThanM();
            mOaid = GfMsgUtil.getOAID(context);
            if (StringUtil.isEmpty(mOaid)) {
                mOaid = GfUtils.getImei(context, "imei1");
            }
            ThreadUtil.executeOnMain(new Runnable() {
                @Override
                public void run() {
                    mUserAgent = DeviceUtils.getUserAgent(context);
                }
            });
            // The request uses the same identifiers as gdid and differs only in the Api method
            // called.
            Api.boxGdid(mMac, mImei, mAndroidId, mOaid, mUserAgent, DeviceUtils.getPhoneModel(), info.os,
                    info.osVersion, info.resolution, new Api.HttpCallback() {

                        @Override
                        public void onResponse() {

                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            String gdid = data.optString("gdid");
                            mInitIsReportMedia = data.optInt("is_report_media");
                            GfLogUtil.d("init gdid = " + gdid + "initIsReportMedia" + mInitIsReportMedia);
                            Context context = GFSDKPlugin.getInstance().getApplicationContext();
                            PreferenceUtils.getInstance().setString(context, "gdid", gdid);
                            if (callback != null) {
                                callback.onGetGDID(gdid, mInitIsReportMedia);
                            }
                        }

                        @Override
                        public void onFail() {
                            if (callback != null) {
                                callback.onGetGDID("", mInitIsReportMedia);
                            }
                        }

                        @Override
                        public void onSuccess(JSONArray data) {

                        }
                    });
        } else {
            if (callback != null) {
                GfLogUtil.d("init  call on getgdid = " + gdid + "initIsReportMedia" + mInitIsReportMedia);
                callback.onGetGDID(gdid, mInitIsReportMedia);
            }
        }
    }

    /**
     * Receives the gdid, or "" after a failed request, and the current is_report_media value.
     */
    public interface GDIDCallback {

        void onGetGDID(String gdid, int isReportMedia);
    }

    /**
     * In this class only onGetIMEI is called, from the device id listener, with the raw id.
     */
    public interface DeviceInfoCallback {

        void onGetIMEI(String imei);

        void onGetOAID(String oaid);
    }

    /**
     * These getters return fields as last written; each is null until its lookup or an uncached
     * gdid or boxGdid call has set it.
     */
    public String getOaid() {
        return mOaid;
    }

    public String getImei() {
        return mImei;
    }

    public String getMac() {
        return mMac;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getAndroidId() {
        return mAndroidId;
    }

    /**
     * Reads preferences directly: null when nothing was stored, or "" if a success response had no
     * gdid.
     */
    public String getGdid(Context context) {
        return PreferenceUtils.getInstance().getString(context, "gdid", null);
    }
}
