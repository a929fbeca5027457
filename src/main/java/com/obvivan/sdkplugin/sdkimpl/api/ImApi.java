/*
 * Wraps requests to the IM host: trading the SDK access token for an IM token, and reading or
 * setting which groups the user has read. The exchangeImToken overload that takes only a callback
 * checks the token cached in the UserManager singleton. When a new token is needed, it goes
 * through exchangeImTokenApi to the raw HTTP exchange. The parsed reply is written back to
 * UserManager as token, expiry and IM user id before the caller's ExchangeTokenCallback receives
 * the token. Each HTTP handler first calls the Api.HttpCallback's onResponse, then onSuccess or
 * onFail; onFail also runs when parsing, or an onSuccess call, throws.
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import android.text.TextUtils;
import android.util.Log;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.http.ImHttp;
import com.obvivan.sdkplugin.sdkimpl.http.SimpleHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImApi {
    // 交换到im token
    public static void exchangeImToken(final ExchangeTokenCallback callback) {
        // The cached IM token is reused unless it is empty or isImTokenExpire reports it stale.
        // In those cases a new one is exchanged for the SDK access token.
        String token_old = UserManager.getInstance().getImToken();
        if (!TextUtils.isEmpty(token_old)) {
            if (UserManager.getInstance().isImTokenExpire()) { //im过期
                // The platform comes from the PlatformConfig key HH_PLATFORM, or an empty string
                // when it is unset; both it and the SDK access token are read at call time, so the
                // current values are sent.
                String platform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
                String access_token = UserManager.getInstance().getAccessToken();

                exchangeImTokenApi(platform, access_token, callback);
            } else {
                callback.onExchangeToken(token_old);
            }
        } else {
            String platform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
            String access_token = UserManager.getInstance().getAccessToken();
            exchangeImTokenApi(platform, access_token, callback);
        }
    }

    /**
     * Adapts the raw exchange to an ExchangeTokenCallback. On success, the token, expiry and IM
     * user id are stored in UserManager before the token is handed back, so code in the callback
     * and later exchangeImToken calls see the new cached values.
     */
    public static void exchangeImTokenApi(final String platform, final String access_token, final ExchangeTokenCallback callback) {
        exchangeImToken(platform, access_token, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String im_token = data.optString("access_token");
                // optLong gives 0 when expired_at is absent, and that 0 is what gets stored as the
                // expiry.
                long expired_at = data.optLong("expired_at");
                String im_userId = data.optString("im_user_id");
                UserManager.getInstance().setImToken(im_token);
                UserManager.getInstance().setImTokenExpiredAt(expired_at);
                UserManager.getInstance().setImUserid(im_userId);
                callback.onExchangeToken(im_token);
            }

            @Override
            public void onSuccess(JSONArray data) {
            }

            @Override
            public void onFail() {
                // A failed exchange is passed on as an empty token, like a reply without one.
                callback.onExchangeToken("");
            }

            @Override
            public void onResponse() {

            }
        });
    }

    /**
     * 提交access_token 交换im token
     *
     * @param platform
     * @param token
     * @param callback
     */
    public static void exchangeImToken(final String platform, final String token, final Api.HttpCallback callback) {
        // LinkedHashMap keeps platform before access_token in the map's iteration order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("platform", platform);
        map.put("access_token", token);
        ImHttp.post(GfSDKConfig.HH_IM_HOST + "/api/authorizations/login_by_sdk_token", map, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String responseBody) {
                try {
                    // onResponse runs before the body is parsed, so the caller hears that the
                    // request finished even when the body is not JSON and onFail follows.
                    callback.onResponse();
                    JSONObject response = new JSONObject(responseBody);
                    // optInt yields 0 when status is missing or not a number, so such replies go
                    // to onFail; only a status of exactly 1 counts as success.
                    int status = response.optInt("status");
                    if (status == 1) {
                        JSONObject data = response.optJSONObject("data");
                        // A status-1 reply whose data is missing or not an object still fails,
                        // unlike the group-read requests below, which turn it into an empty
                        // success.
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
     * 获取群是否已读
     */

    public static void getGroupsUserIsRead(ArrayList<String> array, final Api.HttpCallback callback) {
        String group_ids = "";
        Map<String, Object> map = new LinkedHashMap<>();
        // A null or empty list sends no group_ids field at all. A single id is sent as given, and
        // several are joined with commas. For example, ["7","9","12"] builds "7," then "7,9," and
        // finally "7,9,12", because the last id gets no trailing comma.
        if (array != null && array.size() > 0) {
            if (array.size() == 1) {
                map.put("group_ids", array.get(0));
            } else {
                for (int i = 0; i < array.size(); i++) {
                    if (i != array.size() - 1) {
                        group_ids = group_ids + array.get(i) + ",";
                    } else {
                        group_ids = group_ids + array.get(i);
                    }

                }
                map.put("group_ids", group_ids);
            }

        }
        ImHttp.post(GfSDKConfig.HH_IM_HOST + "/api/group/getGroupsUserIsRead", map, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String responseBody) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    // Any non-empty server message is shown as a toast on the plugin's current
                    // activity before the status is checked, so it appears on success and failure
                    // alike.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                    }
                    if (status == 1) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            callback.onSuccess(data);
                            Log.e("ObviVanSDK", "onResponse data=" + data);
                        } else {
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
     * post 设置群用户已读
     */

    public static void setGroupUserRead(String group_id, final Api.HttpCallback callback) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("group_id", group_id);

        ImHttp.post(GfSDKConfig.HH_IM_HOST + "/api/group/setGroupUserRead", map, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String responseBody) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                    }
                    if (status == 1) {
                        // Here data is read as an array. If the reply holds an object or nothing
                        // under data, optJSONArray gives null and the caller receives an empty
                        // JSONArray instead.
                        JSONArray data = response.optJSONArray("data");

                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onSuccess(new JSONArray());
                            Log.e("ObviVanSDK", "onResponse data=" + data + "status =" + status);
                        }

                    } else {
                        callback.onFail();
                        // On a status other than 1, the request map holding the group_id is logged
                        // for diagnosis.
                        Log.e("ObviVanSDK", "onResponse data=" + map);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }
        });
    }


    public interface ExchangeTokenCallback {
        void onExchangeToken(String accessToken);
    }
}
