/*
 * Resolves the SDK's configuration values for the running app by checking several sources in a
 * fixed order and returning the first non-empty result. The sources are a per-key lookup through
 * GFSDKPlugin.getWalleParam, Base64-encoded JSON objects fetched the same way under "media" and
 * "union", the PlatformConfig key store, and the app's manifest meta-data bundle read by
 * getMetaData. The order differs from getter to getter, so each one decides which source wins.
 * Host getters, and isDebug when PlatformConfig holds a value, also write what they read into
 * GfSDKConfig static fields. Meta-data lookups need GFSDKPlugin's application context.
 */
package com.obvivan.sdkplugin.sdkimpl;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.utils.EncodeUtils;

import org.json.JSONObject;

public class GFSDKHelper {

    /**
     * Created lazily by getInstance; the class keeps no other state, so every getter reads its
     * sources afresh on each call.
     */
    private static GFSDKHelper sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static GFSDKHelper getInstance(){
        if (sInstance == null) {
            sInstance = new GFSDKHelper();
        }
        return sInstance;
    }

    /**
     * Fetches ApplicationInfo with GET_META_DATA for the app's own package and returns its
     * meta-data bundle, which is null when the manifest declares none; a missing package or
     * PackageManager also gives null, so each caller checks for null.
     */
    public Bundle getMetaData() {
        try {
            PackageManager packageManager = GFSDKPlugin.getInstance().getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = null;
            if (packageManager != null) {
                appInfo = packageManager.getApplicationInfo(GFSDKPlugin.getInstance().getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    return appInfo.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delegates to GFSDKPlugin; callers treat a null or empty result as absent through
     * TextUtils.isEmpty.
     */
    public String getWalleParam(String key){
        return GFSDKPlugin.getInstance().getWalleParam(key);
    }

    /**
     * Order is walle param sdk_host, then PlatformConfig HH_SDK_HOST, then meta-data HH_SDK_HOST.
     * GfSDKConfig.HH_SDK_HOST is overwritten at each of the first two steps, so when meta-data
     * decides, the field keeps what PlatformConfig returned while the meta-data host is what comes
     * back.
     */
    public String getSDKHost(){
        GfSDKConfig.HH_SDK_HOST = getInstance().getWalleParam("sdk_host");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_SDK_HOST)) {
            return GfSDKConfig.HH_SDK_HOST;
        }

        GfSDKConfig.HH_SDK_HOST = PlatformConfig.getInstance().getData("HH_SDK_HOST", "");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_SDK_HOST)) {
            return GfSDKConfig.HH_SDK_HOST;
        }

        Bundle bundle = getInstance().getMetaData();
        if (bundle != null) {
            // getString with a default gives "" for a missing key and also for a value that is not
            // a String, such as a number stored as Integer.
            return bundle.getString("HH_SDK_HOST", "");
        }
        return "";
    }

    /**
     * Same three steps and field writes as getSDKHost, with walle key h5_sdk_host and key
     * HH_H5_SDK_HOST.
     */
    public String getH5SDKHost(){
        GfSDKConfig.HH_H5_SDK_HOST = getWalleParam("h5_sdk_host");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_H5_SDK_HOST)) {
            return GfSDKConfig.HH_H5_SDK_HOST;
        }

        GfSDKConfig.HH_H5_SDK_HOST = PlatformConfig.getInstance().getData("HH_H5_SDK_HOST", "");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_H5_SDK_HOST)) {
            return GfSDKConfig.HH_H5_SDK_HOST;
        }

        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString("HH_H5_SDK_HOST", "");
        }
        return "";
    }

    /**
     * Same three steps and field writes as getSDKHost, with walle key box_host and key
     * HH_BOX_HOST.
     */
    public String getBoxHost(){
        GfSDKConfig.HH_BOX_HOST = getInstance().getWalleParam("box_host");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_BOX_HOST)) {
            return GfSDKConfig.HH_BOX_HOST;
        }
        GfSDKConfig.HH_BOX_HOST = PlatformConfig.getInstance().getData("HH_BOX_HOST", "");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_BOX_HOST)) {
            return GfSDKConfig.HH_BOX_HOST;
        }
        Bundle bundle = getInstance().getMetaData();
        if (bundle != null) {
            return bundle.getString("HH_BOX_HOST", "");
        }
        return "";
    }

    /**
     * Same three steps and field writes as getSDKHost, with walle key box_h5_sdk_host and key
     * HH_H5_BOX_HOST.
     */
    public String getBoxH5SDKHost(){
        GfSDKConfig.HH_H5_BOX_HOST = getWalleParam("box_h5_sdk_host");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_H5_BOX_HOST)) {
            return GfSDKConfig.HH_H5_BOX_HOST;
        }
        GfSDKConfig.HH_H5_BOX_HOST = PlatformConfig.getInstance().getData("HH_H5_BOX_HOST", "");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_H5_BOX_HOST)) {
            return GfSDKConfig.HH_H5_BOX_HOST;
        }
        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString("HH_H5_BOX_HOST", "");
        }
        return "";
    }

    /**
     * Same three steps and field writes as getSDKHost, with walle key official_host and key
     * HH_OFFICIAL_HOST.
     */
    public String getOfficialHost(){
        GfSDKConfig.HH_OFFICIAL_HOST = getWalleParam("official_host");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_OFFICIAL_HOST)) {
            return GfSDKConfig.HH_OFFICIAL_HOST;
        }
        GfSDKConfig.HH_OFFICIAL_HOST = PlatformConfig.getInstance().getData("HH_OFFICIAL_HOST", "");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_OFFICIAL_HOST)) {
            return GfSDKConfig.HH_OFFICIAL_HOST;
        }
        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString("HH_OFFICIAL_HOST", "");
        }
        return "";
    }

    /**
     * Same three steps and field writes as getSDKHost, with walle key im_host and key HH_IM_HOST.
     */
    public String getGMEHost(){
        GfSDKConfig.HH_IM_HOST = getWalleParam("im_host");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_IM_HOST)) {
            return GfSDKConfig.HH_IM_HOST;
        }
        GfSDKConfig.HH_IM_HOST = PlatformConfig.getInstance().getData("HH_IM_HOST", "");
        if (!TextUtils.isEmpty(GfSDKConfig.HH_IM_HOST)) {
            return GfSDKConfig.HH_IM_HOST;
        }
        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString("HH_IM_HOST", "");
        }
        return "";
    }

    /**
     * No walle step here. PlatformConfig text goes through Boolean.parseBoolean, so only "true" in
     * any letter case gives true, and the result is stored in GfSDKConfig.HH_DEBUG; otherwise the
     * meta-data boolean is returned without being stored. A missing entry, no bundle or any
     * exception gives false.
     */
    public boolean isDebug(){
        try {
            String debug = PlatformConfig.getInstance().getData("HH_DEBUG", "");
            if (!TextUtils.isEmpty(debug)) {
                GfSDKConfig.HH_DEBUG = Boolean.parseBoolean(debug);
                return GfSDKConfig.HH_DEBUG;
            }

            Bundle bundle = getMetaData();
            if (bundle != null) {
                return bundle.getBoolean("HH_DEBUG");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The walle value must be Base64 text whose decoded bytes, read in the platform default
     * charset, form a JSON object. Any failure on the way, such as bad Base64 or bad JSON, is
     * caught and gives null, the same as an empty value, so callers move on to their next source.
     */
    public JSONObject getWalleJsonParam(String key) {
        try {
            String value = getWalleParam(key);
            Logger.log("read walle param " + key);
            if (!TextUtils.isEmpty(value)){
                byte[] decoded = EncodeUtils.base64Decode(value);
                if(decoded != null) {
                    String json = new String(decoded);
                    Logger.log("decode " + key);
                    return new JSONObject(json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Once the media object decodes, it decides alone: a missing appid gives "" from optString
     * instead of falling back to meta-data.
     */
    public String getMediaAppId() {
        JSONObject media = getWalleJsonParam("media");
        if(media != null) {
            return media.optString("appid");
        }

        return getMetaDataStringOrInteger("HH_MEDIA_APP_ID", "");
    }

    /**
     * optLong gives 0 when the media object lacks userActionSetId; without the object, meta-data
     * HH_USER_ACTION_SET_ID is read, and 0 comes back when there is no bundle.
     */
    public long getMediaUserActionSetId() {
        JSONObject media = getWalleJsonParam("media");
        if(media != null) {
            return media.optLong("userActionSetId");
        }

        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getLong("HH_USER_ACTION_SET_ID");
        }
        return 0;
    }

    /**
     * Can return null: when the bundle lacks HH_APP_SECRET_KEY, getString without a default gives
     * null and replaces the initial "".
     */
    public String getMediaAppSecretKey() {
        String appSecretKey = "";

        JSONObject media = getWalleJsonParam("media");
        if(media != null) {
            appSecretKey = media.optString("appSecretKey");
            return appSecretKey;
        }

        Bundle bundle = getMetaData();
        if (bundle != null) {
            appSecretKey = bundle.getString("HH_APP_SECRET_KEY");
        }
        return appSecretKey;
    }

    /**
     * Gives null when the bundle lacks HH_APP_NAME and "" only when there is no bundle.
     */
    public String getMediaAppName() {
        JSONObject media = getWalleJsonParam("media");
        if(media != null) {
            return media.optString("appname");
        }

        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString("HH_APP_NAME");
        }
        return "";
    }


    /**
     * Order is union app_id, then PlatformConfig HH_UNION_APP_ID, then the meta-data entry as text
     * or integer; PlatformConfig comes before meta-data here, the reverse of getUnionPublicKey.
     */
    public String getUnionAppId() {
        JSONObject union = getWalleJsonParam("union");
        if(union != null) {
            return union.optString("app_id");
        }

        String appid = PlatformConfig.getInstance().getData("HH_UNION_APP_ID", "");
        if (!TextUtils.isEmpty(appid)) {
            return appid;
        }
        return getMetaDataStringOrInteger("HH_UNION_APP_ID", "");
    }

    /**
     * Runs the same three steps as getUnionAppId and returns the same String.
     */
    public String getUnionAppIdInt() {
        JSONObject union = getWalleJsonParam("union");
        if(union != null) {
            return union.optString("app_id");
        }
        String appid = PlatformConfig.getInstance().getData("HH_UNION_APP_ID", "");
        if (!TextUtils.isEmpty(appid)) {
            return appid;
        }
        return getMetaDataStringOrInteger("HH_UNION_APP_ID", "");
    }

    /**
     * Here meta-data comes before PlatformConfig. A bundle that holds the key decides; without the
     * key or a bundle, PlatformConfig is read. The same holds for the getters down to
     * getToutiaoChannel.
     */
    public String getUnionPublicKey() {
        JSONObject union = getWalleJsonParam("union");
        if(union != null) {
            return union.optString("public_key");
        }

        Bundle bundle = getMetaData();
        if (bundle != null && bundle.containsKey("HH_UNION_PUBLIC_KEY")) {
            return bundle.getString("HH_UNION_PUBLIC_KEY");
        }
        String key = PlatformConfig.getInstance().getData("HH_UNION_PUBLIC_KEY", "");
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        return "";
    }

    /**
     * optInt gives 0 for a missing key, and -1 comes back only when no source holds the id. A
     * non-numeric PlatformConfig value makes parseInt throw NumberFormatException.
     */
    public int getUnionGameId() {
        JSONObject union = getWalleJsonParam("union");
        if(union != null) {
            return union.optInt("game_id");
        }

        Bundle bundle = getMetaData();
        if (bundle != null && bundle.containsKey("HH_UNION_GAME_ID")) {
            return bundle.getInt("HH_UNION_GAME_ID");
        }
        String gameId = PlatformConfig.getInstance().getData("HH_UNION_GAME_ID", "");
        if (!TextUtils.isEmpty(gameId)) {
            return Integer.parseInt(gameId);
        }
        return -1;
    }

    /**
     * A non-empty walle param umeng_appkey comes before the meta-data and PlatformConfig steps; a
     * present meta-data entry that is not a String gives null.
     */
    public String getUmengAppKey() {
        String umeng_appkey = getInstance().getWalleParam("umeng_appkey");
        if (!TextUtils.isEmpty(umeng_appkey)) {
            return umeng_appkey;
        }
        Bundle bundle = getInstance().getMetaData();
        if (bundle != null && bundle.containsKey("HH_UMENG_APPKEY")) {
            return bundle.getString("HH_UMENG_APPKEY");
        }
        String umengKey = PlatformConfig.getInstance().getData("HH_UMENG_APPKEY", "");
        if (!TextUtils.isEmpty(umengKey)) {
            return umengKey;
        }
        return "";
    }


    /**
     * Meta-data is read with getInt and turned into text, so an entry 12345 gives "12345"; an
     * entry that is not an Integer makes getInt return 0, giving "0".
     */
    public String getToutiaoAid() {
        String toutiao_aid = getInstance().getWalleParam("toutiao_aid");
        if (!TextUtils.isEmpty(toutiao_aid)) {
            return toutiao_aid;
        }
        Bundle bundle = getInstance().getMetaData();
        if (bundle != null && bundle.containsKey("HH_TOUTIAO_AID")) {
            return String.valueOf(bundle.getInt("HH_TOUTIAO_AID"));
        }
        String toutiaoAid = PlatformConfig.getInstance().getData("HH_TOUTIAO_AID", "");
        if (!TextUtils.isEmpty(toutiaoAid)) {
            return toutiaoAid;
        }

        return "";
    }

    /**
     * Same order as getUmengAppKey, with walle key toutiao_channel and key HH_TOUTIAO_CHANNEL.
     */
    public String getToutiaoChannel() {
        String toutiao_channel = getInstance().getWalleParam("toutiao_channel");
        if (!TextUtils.isEmpty(toutiao_channel)) {
            return toutiao_channel;
        }
        Bundle bundle = getInstance().getMetaData();
        if (bundle != null && bundle.containsKey("HH_TOUTIAO_CHANNEL")) {
            return bundle.getString("HH_TOUTIAO_CHANNEL");
        }
        String toutiaoChannel = PlatformConfig.getInstance().getData("HH_TOUTIAO_CHANNEL", "");
        if (!TextUtils.isEmpty(toutiaoChannel)) {
            return toutiaoChannel;
        }

        return "";
    }

    /**
     * Meta-data value 1 means landscape, so with the entry present the result is true unless
     * another number is set. PlatformConfig is read only without that entry: "1" gives true, other
     * text gives false, and no value gives true.
     */
    public boolean isLandscape(){
        Bundle bundle = getMetaData();
        if (bundle != null && bundle.containsKey("HH_ORIENTATION")) {
            // The default 1 applies only to a present entry that is not an Integer, which
            // therefore counts as landscape.
            int orientation = bundle.getInt("HH_ORIENTATION", 1);
            return orientation == 1 ;
        }
        String orientation = PlatformConfig.getInstance().getData("HH_ORIENTATION", "");
        if (!TextUtils.isEmpty(orientation)) {
            if ("1".equals(orientation)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Same order as getUnionAppId: union app_secret, then PlatformConfig HH_UNION_APP_SECRET, then
     * meta-data as text or integer.
     */
    public String getUnionAppSecret() {
        JSONObject union = getWalleJsonParam("union");
        if(union != null) {
            return union.optString("app_secret");
        }

        String app_secret = PlatformConfig.getInstance().getData("HH_UNION_APP_SECRET", "");
        if (!TextUtils.isEmpty(app_secret)) {
            return app_secret;
        }

        return getMetaDataStringOrInteger("HH_UNION_APP_SECRET", "");
    }

    /**
     * Same order as getUnionAppId: union product_key, then PlatformConfig HH_UNION_PRODUCT_KEY,
     * then meta-data as text or integer.
     */
    public String getProductKey() {
        JSONObject union = getWalleJsonParam("union");
        if(union != null) {
            return union.optString("product_key");
        }

        String product_key = PlatformConfig.getInstance().getData("HH_UNION_PRODUCT_KEY", "");
        if (!TextUtils.isEmpty(product_key)) {
            return product_key;
        }

        return getMetaDataStringOrInteger("HH_UNION_PRODUCT_KEY", "");
    }

    /**
     * Returns a meta-data entry as text whether it was stored as String or Integer. Android stores
     * a numeric android:value as an Integer, for which getString gives null, so the containsKey
     * branch converts it: an entry 12345 gives "12345".
     */
    public String getMetaDataStringOrInteger(String key, String def) {
        Bundle bundle = getMetaData();
        if (bundle == null) {
            return def;
        }

        String value = "";
        try {
            value = bundle.getString(key);
            if (TextUtils.isEmpty(value)) {
                // A missing key also ends here and gives def, as no bundle does.
                return bundle.containsKey(key) ? "" + bundle.getInt(key) : def;
            }
        } catch (ClassCastException e) {
            // Converts through getInt when reading the entry as a String throws
            // ClassCastException.
            value = "" + bundle.getInt(key);
        }

        Logger.log("getMetaDataStringOrInteger  key=" + key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return def;
    }
}
