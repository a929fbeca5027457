/*
 * Wraps requests to the official and SDK hosts: trading the SDK access token for an official
 * token, refreshing a token, saving the nickname, and fetching forum, gift and service notices.
 * The token exchange mirrors the IM one: the official token cached in UserManager is returned
 * unless it is empty or reported expired. Otherwise, exchangeOfficialTokenApi calls the raw GET
 * and stores the new token and expiry before passing the token on. Most handlers call the
 * callback's onResponse, then onSuccess only for status 1, and onFail otherwise or when parsing or
 * onSuccess throws. refreshToken relies instead on GFHttpResponseHandler's success and fail hooks.
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import android.text.TextUtils;
import android.util.Log;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.http.GFHttpResponseHandler;
import com.obvivan.sdkplugin.sdkimpl.http.OffcialHttp;
import com.obvivan.sdkplugin.sdkimpl.http.SimpleHttpResponseHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffcialApi {

    //交换官方access_token
    public static void exchangeOfficialToken(final ExchangeTokenCallback callback) {
        String  accessToken = UserManager.getInstance().getOfficialToken();
        if (!TextUtils.isEmpty(accessToken)) {
            if (UserManager.getInstance().isOfficailTokenExpire()) {
                // The SDK access token is read only when an exchange is actually needed, so a
                // still-valid cached token costs no request.
                String sdk_acess_token = UserManager.getInstance().getAccessToken();
                exchangeOfficialTokenApi(sdk_acess_token, callback);
            } else {
                callback.onExchangeToken(accessToken);
            }
        } else {
            String sdk_acess_token = UserManager.getInstance().getAccessToken();
            exchangeOfficialTokenApi(sdk_acess_token, callback);
        }
    }

    /**
     * Unlike the IM exchange, no user id is kept; only the official token and its expiry go into
     * UserManager, and they are set before the caller is notified.
     */
    public static void exchangeOfficialTokenApi(final String sdk_acess_token, final ExchangeTokenCallback callback) {
        exchangeOfficialToken(sdk_acess_token, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String  accessToken = data.optString("access_token");
                // A missing expired_at becomes 0 through optLong and is stored as such.
                long expired_at = data.optLong("expired_at");
                UserManager.getInstance().setOfficialToken(accessToken);
                UserManager.getInstance().setOfficailTokenExpiredAt(expired_at);

                callback.onExchangeToken(accessToken);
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

    //提交access_token 交换官方 token
    public static void exchangeOfficialToken(final String sdk_acess_token, final Api.HttpCallback callback) {

        // The SDK token is appended to the query string as given, with no URL encoding, and the
        // GET carries no body.
        OffcialHttp.get(GfSDKConfig.HH_OFFICIAL_HOST + "/api/authorizations/auth?token=" + sdk_acess_token, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String responseBody) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.optInt("status");
                    // Only status 1 with an object under data reaches onSuccess; a missing status
                    // reads as 0 and goes to onFail.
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

    //刷新token
    public static void refreshToken(String token, final Api.HttpCallback callback) {
        // Sized for the single Authorization header, which carries the given token as a Bearer
        // credential.
        Map<String, String> header = new LinkedHashMap<>(1);
        header.put("Authorization", "Bearer " + token);
        // Posts with a null body to the SDK host, not the official host the other requests here
        // use.
        OffcialHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/update", null, header, new GFHttpResponseHandler() {
            // onResponse is not overridden, so this method never calls the callback's onResponse.
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                // The base handler's own fail handling runs first, then the caller's onFail.
                super.onResponseFail();
                callback.onFail();
            }
        });
    }


    //保存昵称
    public static void saveNickname(String nickname, final Api.HttpCallback callback) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("nickname", nickname);
        OffcialHttp.post(GfSDKConfig.HH_OFFICIAL_HOST + "/api/users/save_nickname", map, null, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String responseBody) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    // A non-empty message is toasted on the plugin activity before the status is
                    // checked, so it shows on success and failure alike.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), message);
                    }
                    if (status == 1) {
                        // The whole response object, not just its data field, goes to onSuccess,
                        // as it also does for the notice requests below.
                        callback.onSuccess(response);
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


    //获取论坛通知
    public static void getForumNotice(final Api.HttpCallback callback) {
        OffcialHttp.get(GfSDKConfig.HH_OFFICIAL_HOST + "/api/forum/get_forum_notice", new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String responseBody) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.optInt("status");
                    // Unlike saveNickname, no message toast is shown for this request.
                    if (status == 1) {
                        callback.onSuccess(response);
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

    //获取礼包通知
    public static void getGiftNotice(String uid, String channel, final Api.HttpCallback callback) {
        // The game parameter joins channel and uid with an underscore; for example, channel "a1"
        // and uid "42" give game=a1_42. Neither part is URL encoded.
        OffcialHttp.get(GfSDKConfig.HH_OFFICIAL_HOST + "/api/gift/get_notice?game=" + channel + "_" + uid, new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String responseBody) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.optInt("status");
                    if (status == 1) {
                        callback.onSuccess(response);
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

    //获取客服通知
    public static void getServiceNotice(final Api.HttpCallback callback) {
        OffcialHttp.get(GfSDKConfig.HH_OFFICIAL_HOST + "/api/service/get_notice", new SimpleHttpResponseHandler() {
            @Override
            public void onResponse(int httpCode, String responseBody) {
                try {
                    callback.onResponse();
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.optInt("status");
                    // Handled like the forum notice: status 1 passes the full response to
                    // onSuccess, and anything else, or a parse error, calls onFail.
                    if (status == 1) {
                        callback.onSuccess(response);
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
     * A separate type from ImApi's interface of the same shape, so a callback written for one
     * cannot be passed to the other.
     */
    public interface ExchangeTokenCallback {
        void onExchangeToken(String accessToken);
    }
}
