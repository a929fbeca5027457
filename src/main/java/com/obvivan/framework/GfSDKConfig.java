/*
 * Holds the SDK's configuration as process-wide static fields, plus a singleton that keeps plugin
 * names. loadConfig reads three sources in order: the login_sdk extr object of the config JSON, a
 * channel string whose short keys fill host and tracking fields, and the version JSON. The first
 * and last of these are pushed into PlatformConfig. loadConfig then copies selected PlatformConfig
 * entries into the statics and fills pluginMap, and a debug marker read through FileUtil overrides
 * the debug and RSA switches. The isLogin and isInit flags are static, so every caller shares
 * them.
 */
package com.obvivan.framework;

import android.content.Context;
import android.util.Log;

import com.obvivan.framework.util.GfUtils;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.StrUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.utils.FileUtil;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GfSDKConfig {

    private final String TAG = GfSDKConfig.class.getSimpleName();

    private static GfSDKConfig instance;
    private static byte[] lock = new byte[0];

    /**
     * These names are passed to FileUtil.readFileToString, which decides where the files are read
     * from.
     */
    private final String ConfigFile = "obvivan_Config.json";

    private final String VersionFile = "obvivan_Version.json";

    public static JSONObject OBVIVAN_INITDATA = new JSONObject();
    public static JSONObject OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA = new JSONObject();

    /**
     * These start as empty strings; loadChannelConfig overwrites a field only when its key has a
     * non-empty value, so an absent key keeps the earlier value.
     */
    public static String HH_GAME_ID = "";
    public static String HH_KEY = "";
    public static String MAIN_ACTIVITY_NAME = "";
    public static String HH_CHANNEL_PACKAGE_ID = "";
    public static String HH_VERSION = "";
    public static String HH_SDK_HOST = "";
    public static String HH_UPDATE_URL = "";
    public static String HH_H5_SDK_HOST = "";
    public static String HH_OFFICIAL_HOST = "";
    public static String HH_PAYMENT_AGENT = "";
    public static String HH_BOX_HOST = "";
    public static String HH_H5_BOX_HOST = "";
    public static String HH_IM_HOST = "";
    public static String HH_TOUTIAO_ID = "";
    public static String HH_UC_SDK_ID = "";
    public static String HH_UC_APP_NAME = "";
    public static String HH_KS_ID = "";
    public static String HH_KS_APPNAME = "";
    public static String HH_BD_USER_ACTION_SET_ID = "";
    public static String HH_BD_APP_SECRET_KEY = "";
    public static String HH_RY_APPKEY = "";
    public static String HH_GDT_USER_ACTION_SET_ID = "";
    public static String HH_GDT_APP_SECRET_KEY = "";

    /**
     * Set by loadConfig from PlatformConfig and forced to true when the debug marker is present.
     */
    public static boolean HH_DEBUG = false;
    public static boolean OBVIVAN_LOG_WRITE_DEBUG = false;
    public static boolean OBVIVAN_NOT_USE_RSA = false;
    /**
     * Static, so the instance getters and setters below all read and write one shared value.
     */
    public static boolean isLogin = false;

    public static boolean isInit = false;
    public static boolean isNetwork = false;
    public static GFGameRoleInfo setGameRoleInfo = null;
    public static GFGameRoleInfo gameRoleInfo = new GFGameRoleInfo();

    public static String HH_USE_AD_CHANNEL = "";

    /**
     * Read by GfPlatform after a successful automatic login to decide whether to open the identity
     * dialog; nothing in this class assigns it.
     */
    public static boolean isLoginCert = false;
    public static boolean isForceCert = false;
    public static boolean isShowGamePrivacy = false;

    public static String sNewUid = "";//玩家ID
    public static String sUserName = "";//保存用户名

    /**
     * loadConfig empties this list and nothing in this class adds to it.
     */
    private List<String> applicationList;
    /**
     * Maps plugin type 1 to the LOGINJAR entry and type 2 to the PAYJAR entry, and is rebuilt on
     * each loadConfig.
     */
    private Map<Integer, String> pluginMap;

    /**
     * Uses the same double-checked creation under lock as the other singletons, so only one
     * configuration object exists.
     */
    public static GfSDKConfig getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GfSDKConfig();
                }
            }
        }

        return instance;
    }

    private GfSDKConfig() {
        pluginMap = new HashMap<>();
        applicationList = new ArrayList<>();
    }

    /**
     * Parse errors and map errors are caught separately; if the file is not valid JSON or lacks
     * data.login_sdk.extr, extr stays null and is still handed to StrUtil.jsonToMap, and any
     * exception from that step is caught and logged by the second block.
     */
    public void loadSdkConfig(Context context) {
        String res = FileUtil.readFileToString(context, ConfigFile);
        Log.d(TAG, "开始解析配置文件数据");
        JSONObject extr = null;
        try {
            JSONObject jsonObj = new JSONObject(res);
            Log.d(TAG, "loadSdkConfig: json result : jsonObj=" + jsonObj.toString());
            JSONObject data = jsonObj.getJSONObject("data");
            Log.d(TAG, "loadSdkConfig: json result :data=" + data.toString());
            Log.d(TAG, "loadSdkConfig: 解析配置文件成功，获取到data");
            // Only the extr object is kept; the rest of data is only logged.
            extr = data.getJSONObject("login_sdk").getJSONObject("extr");

        } catch (Exception e) {
            Log.d(TAG, "loadSdkConfig: 解析配置文件数据出错，catch it");
            e.printStackTrace();
        }
        try {
            Map<String,String >map = StrUtil.jsonToMap(extr);
            PlatformConfig.getInstance().setMap(map);

        } catch (Exception e) {
            Log.d(TAG, "loadSdkConfig: 设置初始化参数失败");
            e.printStackTrace();
        }
    }

    public void loadChannelConfig(Context context) {
        // The prefix OBVIVAN# is passed to GfUtils.getLogicChannel, and an empty result means
        // there are no channel overrides, so every field keeps its current value.
        String logicStr = GfUtils.getLogicChannel(context, "OBVIVAN#");
        Log.d(TAG, "loadChannelConfig result = " + logicStr);
        if (StringUtil.isEmpty(logicStr)) {
            return;
        }
        // Keys are short codes, such as sh for the SDK host and cpid for the channel package id,
        // and each value is checked with StringUtil.isEmpty before it replaces a field.
        TreeMap<String, String> map = GfUtils.parseStr(logicStr);
        String v = map.get("v");
        String sh = map.get("sh");
        String h5h = map.get("h5h");
        String oh = map.get("oh");
        String cpid = map.get("cpid");
        String pa = map.get("pa");
        String ttid = map.get("ttid");
        String ucid = map.get("ucid");
        String ucan = map.get("ucan");
        String ksid = map.get("ksid");
        String ksan = map.get("ksan");
        String bduasid = map.get("bduasid");
        String bdask = map.get("bdask");
        String ryid = map.get("ryid");
        String gdtuasid = map.get("gdtuasid");
        String gdtask = map.get("gdtask");
        if (!StringUtil.isEmpty(v)) {
            GfSDKConfig.HH_VERSION = v;
            Log.d(TAG, "GfSDKConfig.HH_VERSION = " + GfSDKConfig.HH_VERSION);
        }
        if (!StringUtil.isEmpty(sh)) {
            GfSDKConfig.HH_SDK_HOST = "http://" + sh;
            Log.d(TAG, "GfSDKConfig.HH_SDK_HOST = " + GfSDKConfig.HH_SDK_HOST);
        }
        if (!StringUtil.isEmpty(h5h)) {
            GfSDKConfig.HH_H5_SDK_HOST = "http://" + h5h;
            Log.d(TAG, "GfSDKConfig.HH_H5_SDK_HOST = " + GfSDKConfig.HH_H5_SDK_HOST);
        }
        if (!StringUtil.isEmpty(oh)) {
            GfSDKConfig.HH_OFFICIAL_HOST = "http://" + oh;
            Log.d(TAG, "GfSDKConfig.HH_OFFICIAL_HOST = " + GfSDKConfig.HH_OFFICIAL_HOST);
        }
        if (!StringUtil.isEmpty(cpid)) {
            GfSDKConfig.HH_CHANNEL_PACKAGE_ID = cpid;
            Log.d(TAG, "GfSDKConfig.HH_CHANNEL_PACKAGE_ID = " + GfSDKConfig.HH_CHANNEL_PACKAGE_ID);
        }
        if (!StringUtil.isEmpty(pa)) {
            GfSDKConfig.HH_PAYMENT_AGENT = pa;
            Log.d(TAG, "GfSDKConfig.HH_PAYMENT_AGENT = " + GfSDKConfig.HH_PAYMENT_AGENT);
        }
        if (!StringUtil.isEmpty(ttid)) {
            GfSDKConfig.HH_TOUTIAO_ID = ttid;
            Log.d(TAG, "GfSDKConfig.HH_TOUTIAO_ID = " + GfSDKConfig.HH_TOUTIAO_ID);
        }
        if (!StringUtil.isEmpty(ucid)) {
            GfSDKConfig.HH_UC_SDK_ID = ucid;
            Log.d(TAG, "GfSDKConfig.HH_UC_SDK_ID = " + GfSDKConfig.HH_UC_SDK_ID);
        }
        if (!StringUtil.isEmpty(ksid)) {
            GfSDKConfig.HH_KS_ID = ksid;
            Log.d(TAG, "GfSDKConfig.HH_KS_ID = " + GfSDKConfig.HH_KS_ID);
        }
        if (!StringUtil.isEmpty(ksan)) {
            GfSDKConfig.HH_KS_APPNAME = ksan;
            Log.d(TAG, "GfSDKConfig.HH_KS_APPNAME = " + GfSDKConfig.HH_KS_APPNAME);
        }
        if (!StringUtil.isEmpty(bduasid)) {
            GfSDKConfig.HH_BD_USER_ACTION_SET_ID = bduasid;
            Log.d(TAG, "GfSDKConfig.HH_BD_USER_ACTION_SET_ID = " + GfSDKConfig.HH_BD_USER_ACTION_SET_ID);
        }
        if (!StringUtil.isEmpty(bdask)) {
            // Secret keys are logged only as being set, while the other fields have their values
            // logged.
            GfSDKConfig.HH_BD_APP_SECRET_KEY = bdask;
            Log.d(TAG, "GfSDKConfig.HH_BD_APP_SECRET_KEY is set");
        }
        if (!StringUtil.isEmpty(ryid)) {
            GfSDKConfig.HH_RY_APPKEY = ryid;
            Log.d(TAG, "GfSDKConfig.HH_RY_APPKEY = " + GfSDKConfig.HH_RY_APPKEY);
        }
        if (!StringUtil.isEmpty(gdtuasid)) {
            GfSDKConfig.HH_GDT_USER_ACTION_SET_ID = gdtuasid;
            Log.d(TAG, "GfSDKConfig.HH_GDT_USER_ACTION_SET_ID = " + GfSDKConfig.HH_GDT_USER_ACTION_SET_ID);
        }
        if (!StringUtil.isEmpty(gdtask)) {
            GfSDKConfig.HH_GDT_APP_SECRET_KEY = gdtask;
            Log.d(TAG, "GfSDKConfig.HH_GDT_APP_SECRET_KEY is set");
        }
    }

    /**
     * If the version file does not parse, jsonObj stays null, the first optJSONObject call throws,
     * and the second catch logs the error, so no version entries reach PlatformConfig.
     */
    public void loadVersionConfig(Context context) {
        String res = FileUtil.readFileToString(context, VersionFile);
        Log.d(TAG, "开始解析配置文件数据");
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(res);
            Log.d(TAG, "loadVersionConfig: json result : jsonObj=" + jsonObj.toString());
        } catch (Exception e) {
            Log.d(TAG, "loadVersionConfig: 解析配置文件数据出错，catch it");
            e.printStackTrace();
        }
        try {
            Map<String, String> map = new HashMap<>();
            JSONObject frame_version =  jsonObj.optJSONObject("frame_version");
            JSONObject plugin_version = jsonObj.optJSONObject("plugin_version");
            JSONObject third_version = jsonObj.optJSONObject("third_version");
            String channel_name;
            String channel_version;
            // Each section that is present must contain login_version, or getJSONObject throws and
            // skips the remaining sections and the setMap call; a missing channel_name or
            // channel_version defaults to "1", so frame_version
            // {login_version:{channel_version:"3"}} gives frame_version_name "1" and frame_version
            // "3".
            if (frame_version != null) {
                channel_name = frame_version.getJSONObject("login_version").optString("channel_name","1");
                channel_version = frame_version.getJSONObject("login_version").optString("channel_version","1");
                map.put("frame_version_name",channel_name);
                map.put("frame_version",channel_version);
            }
            if (plugin_version != null) {
                channel_name = plugin_version.getJSONObject("login_version").optString("channel_name","1");
                channel_version = plugin_version.getJSONObject("login_version").optString("channel_version","1");
                map.put("plugin_version_name",channel_name);
                map.put("plugin_version",channel_version);
            }
            if (third_version != null) {
                channel_name = third_version.getJSONObject("login_version").optString("channel_name","1");
                channel_version = third_version.getJSONObject("login_version").optString("channel_version","1");
                map.put("third_version_name",channel_name);
                map.put("third_version",channel_version);
            }
            // Called once with whatever sections were found, and an empty map is still passed when
            // none are present.
            PlatformConfig.getInstance().setMap(map);

        } catch (Exception e) {
            Log.d(TAG, "loadVersionConfig: 设置渠道参数失败");
            e.printStackTrace();
        }
    }

    /**
     * The three loaders run first so that the PlatformConfig lookups below see the config and
     * version entries.
     */
    public void loadConfig(Context context){
        loadSdkConfig(context);
        loadChannelConfig(context);
        loadVersionConfig(context);

        applicationList.clear();
        pluginMap.clear();
        HH_GAME_ID = PlatformConfig.getInstance().getData("HH_GAME_ID", "");
        HH_KEY = PlatformConfig.getInstance().getData("HH_KEY", "");
        MAIN_ACTIVITY_NAME = PlatformConfig.getInstance().getData("MAIN_ACTIVITY_NAME","");
        // Exact, case-sensitive match: only the string true enables debug, so TRUE leaves it
        // false.
        HH_DEBUG = PlatformConfig.getInstance().getData("HH_DEBUG", "false").equals("true");
        // Kept as text with the default "false" and never parsed into a boolean.
        HH_USE_AD_CHANNEL = PlatformConfig.getInstance().getData("HH_USE_AD_CHANNEL", "false");

        pluginMap.put(1, PlatformConfig.getInstance().getData("LOGINJAR", ""));
        pluginMap.put(2, PlatformConfig.getInstance().getData("PAYJAR", ""));

        // Boolean.parseBoolean ignores case and returns false for the empty default, so a missing
        // entry leaves OBVIVAN_NOT_USE_RSA false.
        OBVIVAN_NOT_USE_RSA = Boolean.parseBoolean(PlatformConfig.getInstance().getData("OBVIVAN_NOT_USE_RSA", ""));
        //调试标记开启时打开所有调试开关
        if (FileUtil.readSdDebug()) {
            // The debug marker overrides the config, setting HH_DEBUG, log writing and
            // OBVIVAN_NOT_USE_RSA to true whatever values were read above.
            GfSDKConfig.HH_DEBUG = true;
            GfSDKConfig.OBVIVAN_LOG_WRITE_DEBUG = true;
            GfSDKConfig.OBVIVAN_NOT_USE_RSA = true;
        }
    }

    public List<String> getApplicationList(){
        return applicationList;
    }

    /**
     * Passes an empty default to getData, so callers should test for empty as well as for a real
     * value.
     */
    public String getConfig(String key){
        return PlatformConfig.getInstance().getData(key, "");
    }

    public void setConfig(String key,String extra){
        PlatformConfig.getInstance().setData(key, extra);
    }

    /**
     * Types other than 1 and 2 return null, while 1 and 2 return the configured jar name, or the
     * empty default when the config lacks it.
     */
    public String getPlugin(Integer pluginType){
        if(pluginMap != null){
            return pluginMap.get(pluginType);
        }
        return null;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setIsLogin(boolean isLogin) {
        GfSDKConfig.isLogin = isLogin;
    }

    /**
     * GfPlatform.login checks isInit before doing anything else, so this must be called with true
     * before login can get past its first check.
     */
    public void setIsInit(boolean isInit) {
        GfSDKConfig.isInit = isInit;
    }
}
