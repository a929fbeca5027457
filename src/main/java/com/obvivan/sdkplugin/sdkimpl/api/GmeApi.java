/*
 * Static wrappers post form parameters to endpoints under GfSDKConfig.HH_IM_HOST, for Gme token
 * exchange and for room actions such as store, join, leave, kick, destroy, user info and
 * heartbeat. Each builds an ordered LinkedHashMap, sends it with GmeHttp.post and parses the reply
 * body as a JSON envelope. A "status" of 1 with a "data" object, or an array for usersInfo, goes
 * to Api.HttpCallback.onSuccess; any other status, missing data or exception goes to onFail. Token
 * exchange stores the returned token, expiry and openid in UserManager before passing the token to
 * ExchangeTokenCallback.
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import android.text.TextUtils;
import android.util.Log;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.http.GmeHttp;
import com.obvivan.sdkplugin.sdkimpl.http.SimpleHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmeApi {

    /**
     * The callback is used without a null check, so it must be non-null. On failure the
     * ExchangeTokenCallback is not called at all, and the JSONArray variant is never reached by
     * exchangeGmeToken.
     */
    public static void exchangeGmeTokenApi(String platform, String accessToken, final ExchangeTokenCallback callback) {
        exchangeGmeToken(platform, accessToken, new Api.HttpCallback() {
            @Override
            public void onResponse() {
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Missing fields become "" or 0 through optString and optLong, and they are stored
                // as they are.
                String accessToken = data.optString("access_token");
                long expiredAt = data.optLong("expired_at");
                String openid = data.optString("openid");
                // UserManager is updated before the callback runs, so a later
                // exchangeGmeToken(callback) finds this token cached.
                UserManager.getInstance().setGmeToken(accessToken);
                UserManager.getInstance().setGmeTokenExpiredAt(expiredAt);
                UserManager.getInstance().setGmeOpenid(openid);
                callback.onExchangeToken(accessToken);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray data) {

            }
        });

    }

    /**
     * Posts the platform name and access token and routes the envelope to the Api.HttpCallback.
     * Unlike the room calls, this one shows no toast and passes no extra null argument to
     * GmeHttp.post.
     */
    public static void exchangeGmeToken(String platform, String accessToken, final Api.HttpCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("platform", platform);
        params.put("access_token", accessToken);
        GmeHttp.post(GfSDKConfig.HH_IM_HOST + "/gme/authorizations/login_by_token", params, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String body) {
                try {
                    // onResponse fires before parsing, on every reply, including ones that end in
                    // onFail; httpCode is ignored, and the body alone decides the outcome.
                    callback.onResponse();
                    JSONObject response = new JSONObject(body);
                    int status = response.optInt("status");
                    if (status == 1) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail();
                            Log.e("ObviVanSDK", "onResponse data=" + data);
                        }
                    } else {
                        callback.onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Returns the cached token synchronously when it is non-empty and UserManager does not report
     * it expired. For example, a non-empty, unexpired token goes straight to onExchangeToken,
     * while an empty or expired one triggers exchangeGmeTokenApi with the HH_PLATFORM config value
     * (default "") and the user's access token.
     */
    public static void exchangeGmeToken(ExchangeTokenCallback callback) {
        String gmeToken = UserManager.getInstance().getGmeToken();
        if (!TextUtils.isEmpty(gmeToken)) {
            if (UserManager.getInstance().isGmeTokenExpire()) {
                //如果过期刷新gmeToken
                exchangeGmeTokenApi(PlatformConfig.getInstance().getData("HH_PLATFORM", ""),
                        UserManager.getInstance().getAccessToken(), callback);
            } else {
                callback.onExchangeToken(gmeToken);
            }
        } else {
            exchangeGmeTokenApi(PlatformConfig.getInstance().getData("HH_PLATFORM", ""),
                    UserManager.getInstance().getAccessToken(), callback);
        }
    }

    /**
     * The password is sent only when non-empty; otherwise the posted map is empty.
     */
    public static void storeRoom(String password, final Api.HttpCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (!StringUtil.isEmpty(password)) {
            params.put("password", password);
        }
        GmeHttp.post(GfSDKConfig.HH_IM_HOST + "/gme/storeRoom", params, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String body) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(body);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    // Any non-empty envelope message is toasted on the plugin's current activity
                    // before status is checked, so failures show it too.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                    }
                    if (status == 1) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail();
                            Log.e("ObviVanSDK", "onResponse data=" + data);
                        }
                    } else {
                        callback.onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }
        });
    }

    /**
     * room_id is always put, even when null; the password follows the same rule as in storeRoom.
     */
    public static void userJoinRoom(String password, String roomId, final Api.HttpCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (!StringUtil.isEmpty(password)) {
            params.put("password", password);
        }
        params.put("room_id", roomId);
        GmeHttp.post(GfSDKConfig.HH_IM_HOST + "/gme/userJoinRoom", params, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String body) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(body);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                    }
                    if (status == 1) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            // Unlike the other calls, a status of 1 without "data" still counts as
                            // success here, and the callback gets an empty JSONObject.
                            callback.onSuccess(new JSONObject());
                            Log.e("ObviVanSDK", "onResponse data=" + data);
                        }
                    } else {
                        callback.onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Posts no parameters; the server decides which room to leave.
     */
    public static void outRoom(final Api.HttpCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        GmeHttp.post(GfSDKConfig.HH_IM_HOST + "/gme/outRoom", params, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String body) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(body);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                    }
                    if (status == 1) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail();
                            Log.e("ObviVanSDK", "onResponse data=" + data);
                        }
                    } else {
                        callback.onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Joins the openids with commas in list order. For example, ["a","b","c"] gives "a,b,c", and a
     * single entry is sent as is. With a null or empty list, kick_openids is left out of the
     * request.
     */
    public static void kick(ArrayList<String> params, final Api.HttpCallback callback) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (params != null && params.size() > 0) {
            if (params.size() == 1) {
                data.put("kick_openids", params.get(0));
            } else {
                String openid = "";
                for (int i = 0; i < params.size(); i++) {
                    if (i != params.size() - 1) {
                        openid = openid + params.get(i) + ",";
                    } else {
                        openid = openid + params.get(i);
                    }
                }
                data.put("kick_openids", openid);
            }
        }
        GmeHttp.post(GfSDKConfig.HH_IM_HOST + "/gme/kick", data, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String body) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(body);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                    }
                    if (status == 1) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail();
                            Log.e("ObviVanSDK", "onResponse data=" + data);
                        }
                    } else {
                        callback.onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }
        });
    }

    public static void destroyRoom(final Api.HttpCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        GmeHttp.post(GfSDKConfig.HH_IM_HOST + "/gme/destroy_room", params, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String body) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(body);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                    }
                    if (status == 1) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail();
                            Log.e("ObviVanSDK", "onResponse data=" + data);
                        }
                    } else {
                        callback.onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }
        });
    }

    /**
     * With more than one id, the caller's list is sorted in place before joining, so it comes back
     * reordered. For example, ["c","a"] is sent as "a,c".
     */
    public static void usersInfo(ArrayList<String> params, final Api.HttpCallback callback) {
        final Map<String, Object> data = new LinkedHashMap<>();
        if (params != null && params.size() > 0) {
            if (params.size() == 1) {
                data.put("openids", params.get(0));
            } else {
                Collections.sort(params);
                String openid = "";
                for (int i = 0; i < params.size(); i++) {
                    if (i != params.size() - 1) {
                        openid = openid + params.get(i) + ",";
                    } else {
                        openid = openid + params.get(i);
                    }
                }
                data.put("openids", openid);
            }
        }
        GmeHttp.post(GfSDKConfig.HH_IM_HOST + "/gme/usersInfo", data, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String body) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(body);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                    }
                    if (status == 1) {
                        // Success here requires "data" to be a JSON array; an object under "data"
                        // goes to onFail.
                        JSONArray array = response.optJSONArray("data");
                        if (array != null) {
                            callback.onSuccess(array);
                        } else {
                            callback.onFail();
                            Log.e("ObviVanSDK", "onResponse data=" + array);
                        }
                    } else {
                        callback.onFail();
                        // logs the request parameters
                        Log.e("ObviVanSDK", "onResponse data=" + data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Formats epoch milliseconds as 24-hour "yyyy-MM-dd HH:mm:ss" in the device's default time
     * zone; for example 0 gives "1970-01-01 00:00:00" under UTC. A new formatter is built on each
     * call, so none is shared between threads.
     */
    public static String getSimpleDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Unlike the other room calls, the envelope's message is never toasted; only the "message"
     * inside "data" is shown, and only when status is 1.
     */
    public static void heartbeat(final Api.HttpCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        GmeHttp.post(GfSDKConfig.HH_IM_HOST + "/gme/heartbeat", params, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String body) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(body);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    if (status == 1) {
                        JSONObject data = response.optJSONObject("data");
                        // Overwrites the envelope message; when data is null the message becomes
                        // "" and no toast appears.
                        message = data != null ? data.optString("message") : "";
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                        }
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail();
                            Log.e("ObviVanSDK", "onResponse data=" + data);
                        }
                    } else {
                        callback.onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Receives either the cached token or one freshly returned by the exchange request.
     */
    public interface ExchangeTokenCallback {
        void onExchangeToken(String token);
    }

}
