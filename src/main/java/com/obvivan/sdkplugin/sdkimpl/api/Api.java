/*
 * Wraps the SDK's HTTP calls to its account, order, payment, tracing and box servers in static
 * methods, and builds the web page URLs its views open. Each request method fills an ordered map
 * or a query string from its arguments and from global values read from GFSDKPlugin. It sends that
 * through SimpleHttp and relays the handler's events to the caller's HttpCallback. When
 * GfSDKConfig.OBVIVAN_NOT_USE_RSA is false, read-style calls go out as POST with a "method" field
 * set to "get"; when it is true, they go out as GET with query parameters. The URL fields are
 * shared static state that init() must rebuild once the hosts are known, and the login-style calls
 * write the current user into GfSDKConfig.
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.GfCrashPlugin;
import com.obvivan.framework.plugin.GfPublicPlugin;
import com.obvivan.framework.plugin.GfStatistics;
import com.obvivan.framework.plugin.GfUser;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.SharePreferencesHelper;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.GFSDKHelper;
import com.obvivan.sdkplugin.sdkimpl.http.GFHttpResponseArrayHandler;
import com.obvivan.sdkplugin.sdkimpl.http.GFHttpResponseHandler;
import com.obvivan.sdkplugin.sdkimpl.http.GFLoginResponseHandler;
import com.obvivan.sdkplugin.sdkimpl.http.GFQrcodeLoginHttpResponseHandler;
import com.obvivan.sdkplugin.sdkimpl.http.SimpleHttp;
import com.obvivan.sdkplugin.sdkimpl.http.SimpleHttpResponseHandler;
import com.obvivan.sdkplugin.sdkimpl.utils.CheckSimulator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and nothing here creates or needs an instance. All state lives in the
 * static URL fields below and in the GfSDKConfig fields the methods read and write.
 */
public class Api {
    /**
     * Private, so callers reach it only through getPayUrl, which appends the order number and
     * payment agent. It ends in "order_no=" so the order number can be concatenated straight after
     * it.
     */
    private static String PAY_URL = GfSDKConfig.HH_SDK_HOST + "/web/sdk/payment?order_no=";
    /**
     * These initializers run when the class loads, using whatever the GfSDKConfig host fields hold
     * at that moment. init() recomputes every one of them, so a value read before init() may point
     * at a different host than one read after.
     */
    public static String PROTOCOL_URL = GfSDKConfig.HH_SDK_HOST + "/protocal.html";
    public static String PRIVACY_URL = GfSDKConfig.HH_SDK_HOST + "/privacy.html";
    public static String FLOAT_HELP_URL = GfSDKConfig.HH_H5_SDK_HOST + "/sdk/customer";
    public static String FLOAT_GIFT_URL = GfSDKConfig.HH_H5_SDK_HOST + "/sdk/gift";
    public static String NOTICE_URL = GfSDKConfig.HH_H5_SDK_HOST + "/notice";
    public static String FLOAT_MESSAGE_URL = GfSDKConfig.HH_H5_SDK_HOST + "/sdk/info";
    public static String FLOAT_COMMUNITY_URL = GfSDKConfig.HH_H5_SDK_HOST + "/sdk/community";

    /**
     * Copies the six host names from GFSDKHelper into GfSDKConfig first, because every URL built
     * later, here and in each request method, reads those GfSDKConfig fields at call time. This
     * must run before any request method or URL getter; otherwise they use the hosts captured when
     * the class loaded.
     */
    public static void init() {
        GfSDKConfig.HH_SDK_HOST = GFSDKHelper.getInstance().getSDKHost();
        GfSDKConfig.HH_H5_SDK_HOST = GFSDKHelper.getInstance().getH5SDKHost();
        GfSDKConfig.HH_OFFICIAL_HOST = GFSDKHelper.getInstance().getOfficialHost();
        GfSDKConfig.HH_IM_HOST = GFSDKHelper.getInstance().getGMEHost();
        GfSDKConfig.HH_BOX_HOST = GFSDKHelper.getInstance().getBoxHost();
        GfSDKConfig.HH_H5_BOX_HOST = GFSDKHelper.getInstance().getBoxH5SDKHost();
        // Emulators get the QR code payment page instead of the regular one
        if (CheckSimulator.isSimulator(GFSDKPlugin.getInstance().getApplicationContext())){
            // Only the path differs between the two branches. Both are rebuilt from the freshly
            // set HH_SDK_HOST, so the choice is fixed by whatever CheckSimulator reports when
            // init() runs.
            PAY_URL = GfSDKConfig.HH_SDK_HOST + "/web/sdk/qrcode_payment?order_no=";
        }else{
            PAY_URL = GfSDKConfig.HH_SDK_HOST + "/web/sdk/payment?order_no=";
        }
        // The payment agent selects agent-specific legal pages. With agent "abc", PROTOCOL_URL
        // becomes HH_SDK_HOST + "/protocal_abc.html". With a null or empty agent,
        // TextUtils.isEmpty is true and the plain "/protocal.html" is kept. PRIVACY_URL follows
        // the same rule with "/privacy".
        String paymentAgent = GFSDKPlugin.getInstance().getPaymentAgent();
        PROTOCOL_URL = GfSDKConfig.HH_SDK_HOST + "/protocal" + (TextUtils.isEmpty(paymentAgent) ? "" : "_" + paymentAgent) + ".html";
        PRIVACY_URL = GfSDKConfig.HH_SDK_HOST + "/privacy" + (TextUtils.isEmpty(paymentAgent) ? "" : "_" + paymentAgent) + ".html";
        // The H5 page URLs are rebuilt only to pick up the new HH_H5_SDK_HOST; their paths are the
        // same as in the field initializers.
        FLOAT_HELP_URL = GfSDKConfig.HH_H5_SDK_HOST + "/sdk/customer";
        FLOAT_GIFT_URL = GfSDKConfig.HH_H5_SDK_HOST + "/sdk/gift";
        FLOAT_MESSAGE_URL = GfSDKConfig.HH_H5_SDK_HOST + "/sdk/info";
        FLOAT_COMMUNITY_URL = GfSDKConfig.HH_H5_SDK_HOST + "/sdk/community";
        NOTICE_URL = GfSDKConfig.HH_H5_SDK_HOST + "/notice";
    }

    /**
     * Each float-page getter appends sdk_game and sdk_company to the base that init() computed.
     * With game "g" and agent "x", this yields FLOAT_HELP_URL + "?sdk_game=g&sdk_company=x". The
     * values are appended as they are, with no URL encoding, and are read fresh on every call.
     */
    public static String getFloatHelpUrl() {
        return FLOAT_HELP_URL + "?sdk_game=" + GFSDKPlugin.getInstance().getGameUniqueName() + "&sdk_company=" + GFSDKPlugin.getInstance().getPaymentAgent();
    }

    public static String getFloatGiftUrl() {
        return FLOAT_GIFT_URL + "?sdk_game=" + GFSDKPlugin.getInstance().getGameUniqueName() + "&sdk_company=" + GFSDKPlugin.getInstance().getPaymentAgent();
    }
    public static String getFloatMessageUrl() {
        return FLOAT_MESSAGE_URL + "?sdk_game=" + GFSDKPlugin.getInstance().getGameUniqueName() + "&sdk_company=" + GFSDKPlugin.getInstance().getPaymentAgent();
    }

    public static String getFloatCommunityUrl() {
        return FLOAT_COMMUNITY_URL + "?sdk_game=" + GFSDKPlugin.getInstance().getGameUniqueName() + "&sdk_company=" + GFSDKPlugin.getInstance().getPaymentAgent();
    }

    /**
     * The notice page carries two more parameters than the float pages: the channel package id and
     * the current language. All four values are appended unencoded, in this order.
     */
    public static String getNoticeUrl() {
        return NOTICE_URL + "?sdk_game=" + GFSDKPlugin.getInstance().getGameUniqueName() + "&sdk_company=" + GFSDKPlugin.getInstance().getPaymentAgent()
                + "&game_channel_package_id=" + GFSDKPlugin.getInstance().getChannelPackageId()
                + "&lang=" + GFSDKPlugin.getInstance().getLanguage();
    }



    /**
     * With PAY_URL ending in "/web/sdk/payment?order_no=", order "A1" and agent "x" give
     * ".../web/sdk/payment?order_no=A1&payment_agent=x". On a device that CheckSimulator flagged
     * during init(), the same call yields the qrcode_payment path instead.
     */
    public static String getPayUrl(String orderNo) {
        return PAY_URL + orderNo + "&payment_agent=" + GFSDKPlugin.getInstance().getPaymentAgent();
    }

    /**
     * Returns the address only and sends nothing. It reads HH_SDK_HOST at call time, so it follows
     * init() like the request methods do.
     */
    public static String getUploadAvatarUrl() {
        return GfSDKConfig.HH_SDK_HOST + "/api/users/save_avatar";
    }

    /**
     * Requests an SMS code for the phone, tagged with the payment agent as company and with the
     * game id. In POST mode the phone goes into the body untouched; in GET mode it is placed in
     * the query string after the '+' handling below.
     */
    public static void sms(String phone, HttpCallback callback) {
        // This flag split recurs throughout the file. With the flag false, the request is a POST
        // whose body includes "method"="get"; with it true, the same values become query
        // parameters of a GET.
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("phone", phone);
            body.put("company", GFSDKPlugin.getInstance().getPaymentAgent());
            body.put("game_id", GFSDKPlugin.getInstance().getGameId());
            body.put("method", "get");

            // The anonymous handler calls super in onResponseFail and onResponse before notifying
            // the caller, so GFHttpResponseHandler's own handling still happens first.
            // onResponseSuccess skips super and only forwards the data. This relay shape repeats
            // in nearly every method below.
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/sms", body, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            // In a query string a literal '+' decodes as a space, so a number with a country
            // prefix such as "+15550100" is percent-encoded to "%2B15550100". Phones without '+'
            // are left untouched, and if encoding throws, the original string is still sent.
            if (!StringUtil.isEmpty(phone)) {
                if (phone.contains("+")) {
                    try {
                        phone = URLEncoder.encode(phone, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Company and game id are appended without encoding. The order of the query parameters
            // matches the POST body apart from the missing method marker.
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/sms?phone=" + phone
                    + "&company=" + GFSDKPlugin.getInstance().getPaymentAgent()
                    + "&game_id=" + GFSDKPlugin.getInstance().getGameId(), new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * Registers an account from phone, SMS code, username and password, adding the channel package
     * id and the value from GdidHelper. It is always sent as POST, regardless of
     * OBVIVAN_NOT_USE_RSA.
     */
    public static void register(final String phone, String code, final String username, String password, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("phone", phone);
        body.put("code", code);
        body.put("username", username);
        body.put("password", password);
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        // GdidHelper is given the application context twice, once to obtain its instance and once
        // for getGdid. The same expression is repeated in every method that sends gdid.
        body.put("gdid", GdidHelper.getInstance(GFSDKPlugin.getInstance().getApplicationContext()).getGdid(GFSDKPlugin.getInstance().getApplicationContext()));

        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/register", body, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // callback.onSuccess runs before the global login state is set, so a caller
                // reading GfSDKConfig.sNewUid or sUserName inside onSuccess still sees the
                // previous values. Afterwards the new user_id becomes current (an empty string if
                // absent, per optString), along with the username, and the login flag and float
                // view follow.
                callback.onSuccess(data);
                GfSDKConfig.sNewUid = data.optString("user_id");
                GfSDKConfig.sUserName = username;
                GfPublicPlugin.getInstance().registerSuccess(data);
                GfSDKConfig.getInstance().setIsLogin(true);
                GfUser.getInstance().showFloat();
                // TreeMap keeps the statistics keys sorted, so they reach setRegisterSuccess in
                // the order isSuccess, method, regIsReportMedia. is_report_media is read with
                // optInt, which gives "0" when the field is missing.
                SortedMap<String, String> sortedMap = new TreeMap<String, String>();
                sortedMap.put("method", "obvivan");
                sortedMap.put("isSuccess", "true");
                sortedMap.put("regIsReportMedia", data.optInt("is_report_media") + "");
                GfStatistics.getInstance().setRegisterSuccess(sortedMap);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Password login. os is fixed to "1", and the SDK version travels alongside the GdidHelper
     * value and the package id.
     */
    public static void login(final String username, String password, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("username", username);
        body.put("password", password);
        body.put("os", "1");
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        body.put("gdid", GdidHelper.getInstance(GFSDKPlugin.getInstance().getApplicationContext()).getGdid(GFSDKPlugin.getInstance().getApplicationContext()));
        body.put("version", GFSDKPlugin.getInstance().getVersion());
        // loginstart() is reported before the request is sent, so it fires even when the request
        // later fails or never answers.
        GfPublicPlugin.getInstance().loginstart();
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/login", body, new GFLoginResponseHandler() {
            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }

            @Override
            public void onResponseSuccess(JSONObject data) {
                // Unlike register, super.onResponseSuccess runs first here, so
                // GFLoginResponseHandler processes the login data before the caller's onSuccess.
                // The global user id, crash-reporter user id, username, login flag and float view
                // are updated only after the caller's onSuccess returns.
                super.onResponseSuccess(data);
                callback.onSuccess(data);
                GfSDKConfig.sNewUid = data.optString("user_id");
                GfCrashPlugin.getInstance().setUserId(GfSDKConfig.sNewUid);
                GfSDKConfig.sUserName = username;
                GfPublicPlugin.getInstance().loginSuccess(data);
                // Login statistics are reported with a null map, unlike registration, which passes
                // the sorted map.
                GfStatistics.getInstance().setLoginSuccess(null);
                GfSDKConfig.getInstance().setIsLogin(true);
                GfUser.getInstance().showFloat();
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }
        });
    }

    /**
     * Sends the phone and SMS code to the reset_password_token endpoint and forwards the response
     * object. Only the phone gets the '+' encoding in GET mode; the code is appended exactly as
     * given.
     */
    public static void resetPasswordToken(String phone, String code, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("phone", phone);
            body.put("code", code);
            body.put("method", "get");

            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/reset_password_token", body, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            if (!StringUtil.isEmpty(phone)) {
                if (phone.contains("+")) {
                    try {
                        phone = URLEncoder.encode(phone, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST
                    + "/api/authorizations/reset_password_token?phone="
                    + phone + "&code=" + code, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * Always POST. The token, username and new password go in the body, and the response object is
     * passed through unchanged.
     */
    public static void resetPassword(String token, String username, String password, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("token", token);
        body.put("username", username);
        body.put("password", password);

        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/reset_password", body, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Asks phone_usable about the phone. The phone is the only parameter besides the method
     * marker, and in GET mode it gets the same '+' encoding as in sms.
     */
    public static void checkPhone(String phone, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("phone", phone);
            body.put("method", "get");

            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/phone_usable", body, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            if (!StringUtil.isEmpty(phone)) {
                if (phone.contains("+")) {
                    try {
                        phone = URLEncoder.encode(phone, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST
                    + "/api/authorizations/phone_usable?phone="
                    + phone, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * Fetches the user profile. The POST body carries only the method marker and the GET form has
     * no query at all, so nothing in this method names the user.
     */
    public static void getUserInfo(final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/users/info", body, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            // Uses the three-argument get overload with null as the middle argument, as most GET
            // calls below do.
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/users/info", null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * Looks up an order by number, together with the GdidHelper value. Both modes send the same
     * two values: POST in the body, GET in the query.
     */
    public static void checkOrderState(final String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("order_no", orderNo);
            body.put("gdid", GdidHelper.getInstance(GFSDKPlugin.getInstance().getApplicationContext()).getGdid(GFSDKPlugin.getInstance().getApplicationContext()));
            body.put("method", "get");
            // Passes null explicitly as the third argument of the four-argument post overload. In
            // refreshToken, that same argument position carries a header map.
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/info", body, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/info?order_no="
                            + orderNo + "&gdid=" + GdidHelper.getInstance(GFSDKPlugin.getInstance().getApplicationContext()).getGdid(GFSDKPlugin.getInstance().getApplicationContext()),
                    null, new GFHttpResponseHandler() {
                        @Override
                        public void onResponseSuccess(JSONObject data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onResponseFail() {
                            super.onResponseFail();
                            callback.onFail();
                        }

                        @Override
                        public void onResponse(int code, String msg) {
                            super.onResponse(code, msg);
                            callback.onResponse();
                        }
                    });
        }
    }


    /**
     * Always POST with the current and new password. No identifier for the user is added here.
     */
    public static void changePassword(String password, String newPassword, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("password", password);
        body.put("new_password", newPassword);

        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/users/change_password", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * This four-argument overload targets change_phone and expects an array payload, so success
     * arrives through the JSONArray onSuccess. origin_code is added only when originCode is
     * non-empty; otherwise the body holds just phone and code. The three-argument bindPhone
     * further down targets bind_phone and answers with a JSONObject.
     */
    public static void bindPhone(String phone, String code, String originCode, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("phone", phone);
        body.put("code", code);
        if (!TextUtils.isEmpty(originCode)) {
            body.put("origin_code", originCode);
        }
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/users/change_phone", body, null, new GFHttpResponseArrayHandler() {
            @Override
            public void onResponseSuccess(JSONArray data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Sends the real name and ID card number with the channel package id, always as POST. The
     * response object is forwarded without inspection.
     */
    public static void identify(String realName, String idCard, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("real_name", realName);
        body.put("id_card", idCard);
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());

        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/users/identify", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Loads configuration keyed only by the channel package id. Both modes send that single value.
     */
    public static void getChannelPackageConfig(final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
            body.put("method", "get");

            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/configs/channel_package", body, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/configs/channel_package?game_channel_package_id="
                    + GFSDKPlugin.getInstance().getChannelPackageId(), null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * Sends the package id and the SDK version to check_update. The version comes from
     * GFSDKPlugin.getVersion, the same value that login and unionlogin send.
     */
    public static void checkUpdate(final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
            body.put("version", GFSDKPlugin.getInstance().getVersion());
            body.put("method", "get");

            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/configs/check_update", body, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/configs/check_update?game_channel_package_id="
                    + GFSDKPlugin.getInstance().getChannelPackageId() + "&version=" + GFSDKPlugin.getInstance().getVersion(), null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }


    /**
     * The endpoint path itself carries the payment agent: agent "x" gives
     * "/api/orders/payment_method_x". The result is an array, so it arrives through the JSONArray
     * onSuccess in both modes.
     */
    public static void paymentMethod(final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/payment_method_" + GFSDKPlugin.getInstance().getPaymentAgent(), body, new GFHttpResponseArrayHandler() {
                @Override
                public void onResponseSuccess(JSONArray data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/payment_method_"
                    + GFSDKPlugin.getInstance().getPaymentAgent()
                    + "?game_channel_package_id=" + GFSDKPlugin.getInstance().getChannelPackageId(), null, new GFHttpResponseArrayHandler() {
                @Override
                public void onResponseSuccess(JSONArray data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * The four payment-parameter calls that follow all build their path as a fixed prefix plus the
     * payment agent and send only the order number. They differ only in prefix (alipay_app_,
     * alipay_h5_, wxpay_app_, wxpay_h5_), and each answers with a JSON object.
     */
    public static void alipayParams(final String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("order_no", orderNo);
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/alipay_app_" + GFSDKPlugin.getInstance().getPaymentAgent(), body, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/alipay_app_"
                    + GFSDKPlugin.getInstance().getPaymentAgent()
                    + "?order_no=" + orderNo, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * Same shape as alipayParams, with the alipay_h5_ prefix. With agent "x", the path is
     * "/api/orders/alipay_h5_x".
     */
    public static void alipayH5Params(final String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("order_no", orderNo);
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/alipay_h5_" + GFSDKPlugin.getInstance().getPaymentAgent(), body, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/alipay_h5_"
                + GFSDKPlugin.getInstance().getPaymentAgent()
                + "?order_no=" + orderNo, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }


    /**
     * Same shape as alipayParams, with the wxpay_app_ prefix. The order number is the only value
     * that varies per call.
     */
    public static void wxpayParams(final String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("order_no", orderNo);
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/wxpay_app_" + GFSDKPlugin.getInstance().getPaymentAgent(), body, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/wxpay_app_"
                    + GFSDKPlugin.getInstance().getPaymentAgent()
                    + "?order_no=" + orderNo, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }


    /**
     * Same shape as alipayParams, with the wxpay_h5_ prefix. The POST form passes null as the
     * header argument, like the other payment-parameter calls.
     */
    public static void wxpayH5Params(final String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("order_no", orderNo);
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/wxpay_h5_" + GFSDKPlugin.getInstance().getPaymentAgent(), body, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/wxpay_h5_"
                + GFSDKPlugin.getInstance().getPaymentAgent()
                + "?order_no=" + orderNo, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * Uses the same nowpay_app_ endpoint as nowpayAlipayParams. The two differ only in the fixed
     * channel_type value they send: "13" here and "12" there, in both request modes.
     */
    public static void nowpayWxpayParams(final String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("order_no", orderNo);
            body.put("channel_type", "13");
            body.put("method", "get");
            // Unlike most POST calls in this file, this one uses the three-argument post overload
            // with no header argument.
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/nowpay_app_" + GFSDKPlugin.getInstance().getPaymentAgent(), body, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/nowpay_app_"
                    + GFSDKPlugin.getInstance().getPaymentAgent()
                    + "?order_no=" + orderNo
                    + "&channel_type=13", null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * The counterpart of nowpayWxpayParams, with channel_type "12" in both the body and the query
     * string.
     */
    public static void nowpayAlipayParams(final String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("order_no", orderNo);
            body.put("channel_type", "12");
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/nowpay_app_" + GFSDKPlugin.getInstance().getPaymentAgent(), body, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/nowpay_app_"
                            + GFSDKPlugin.getInstance().getPaymentAgent()
                            + "?order_no=" + orderNo
                            + "&channel_type=12", null,
                    new GFHttpResponseHandler() {
                        @Override
                        public void onResponseSuccess(JSONObject data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onResponseFail() {
                            super.onResponseFail();
                            callback.onFail();
                        }

                        @Override
                        public void onResponse(int code, String msg) {
                            super.onResponse(code, msg);
                            callback.onResponse();
                        }
                    });
        }
    }

    /**
     * The mycardpay path has no payment-agent suffix, unlike the other payment-parameter
     * endpoints.
     */
    public static void mycardH5Params(final String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<String, String>();
            body.put("order_no", orderNo);
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/mycardpay", body, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/mycardpay?order_no=" + orderNo, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }


    /**
     * Reports an order by number. It is always sent as POST, whatever the RSA flag says.
     */
    public static void orderReport(String orderNo, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("order_no", orderNo);
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/report", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Syncs role state. user_id is sent only when non-empty and reincarnation only when non-zero,
     * so a role with no user id and reincarnation 0 produces a body without either key. The int
     * level is turned into text with + "".
     */
    public static void setGameRoleInfo(GFGameRoleInfo roleInfo, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(roleInfo.getUserId())) {
            body.put("user_id", roleInfo.getUserId());
        }
        body.put("game_id", roleInfo.getGameId());
        body.put("zone_id", roleInfo.getZoneId());
        body.put("role_id", roleInfo.getRoleId());
        body.put("zone_name", roleInfo.getZoneName());
        body.put("name", roleInfo.getName());
        body.put("level", roleInfo.getLevel() + "");
        body.put("logout_at", roleInfo.getLogoutAt());
        body.put("created_at", roleInfo.getCreatedAt());
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        if (roleInfo.getReincarnation() != 0) {
            body.put("reincarnation", roleInfo.getReincarnation() + "");
        }

        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/users/sync_role", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
        // Runs after SimpleHttp.post returns rather than from the handler, so the log line is sent
        // no matter how sync_role turns out.
        log4SyncRole(roleInfo);
    }

    /**
     * Builds a log line of the form "#<label>#<package id>#<json>": a role of type 4 gives
     * "#TYPE_LEVEL_UP#" + package id + "#" + the JSON text. Types 1 to 6 map to fixed labels, and
     * any other value keeps TYPE_UNKNOW.
     */
    private static void log4SyncRole(GFGameRoleInfo roleInfo) {
        try {
            String type = "TYPE_UNKNOW";
            if (roleInfo.getType() == 2) {
                type = "TYPE_CREATE_ROLE";
            } else if (roleInfo.getType() == 3) {
                type = "TYPE_ENTER_GAME";
            } else if (roleInfo.getType() == 4) {
                type = "TYPE_LEVEL_UP";
            } else if (roleInfo.getType() == 5) {
                type = "TYPE_EXIT_GAME";
            } else if (roleInfo.getType() == 6) {
                type = "TYPE_ROLE_CHANGE";
            } else if (roleInfo.getType() == 1) {
                type = "TYPE_SELECT_SERVER";
            }
            // Unlike the sync_role body, the log JSON always contains every field. An empty user
            // id becomes "0", reincarnation is always present even when 0, and type is stored as a
            // number rather than text.
            JSONObject data = new JSONObject();
            data.put("game_id", roleInfo.getGameId());
            data.put("zone_id", roleInfo.getZoneId());
            data.put("role_id", roleInfo.getRoleId());
            data.put("user_id", StringUtil.isEmpty(roleInfo.getUserId()) ? "0" : roleInfo.getUserId());
            data.put("zone_name", roleInfo.getZoneName());
            data.put("name", roleInfo.getName());
            data.put("level", roleInfo.getLevel() + "");
            data.put("logout_at", roleInfo.getLogoutAt());
            data.put("created_at", roleInfo.getCreatedAt());
            data.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
            data.put("type", roleInfo.getType());
            data.put("reincarnation", roleInfo.getReincarnation() + "");
            // The outcome of the log request is ignored; all four callback methods are empty.
            log("#" + type + "#" + GFSDKPlugin.getInstance().getChannelPackageId() + "#" + data, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {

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
        } catch (Exception e) {
            // JSONObject.put declares JSONException. Any failure here only drops the log line and
            // leaves the already-sent sync_role request unaffected.
            e.printStackTrace();
        }
    }

    /**
     * Third-party login. unionType and the data string are forwarded with the package id, the
     * GdidHelper value and the version, and loginstart() is reported before sending.
     */
    public static void unionlogin(String unionType, String data, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("union_type", unionType);
        body.put("data", data);
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        body.put("gdid", GdidHelper.getInstance(GFSDKPlugin.getInstance().getApplicationContext()).getGdid(GFSDKPlugin.getInstance().getApplicationContext()));
        body.put("version", GFSDKPlugin.getInstance().getVersion());
        GfPublicPlugin.getInstance().loginstart();

        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/union/login", body, new GFLoginResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // The caller's onSuccess runs first, and the global login state is set afterwards,
                // the same ordering as in register. Unlike login, this handler does not call
                // super.onResponseSuccess.
                callback.onSuccess(data);
                GfSDKConfig.sNewUid = data.optString("user_id");
                GfCrashPlugin.getInstance().setUserId(GfSDKConfig.sNewUid);
                GfSDKConfig.getInstance().setIsLogin(true);
                GfPublicPlugin.getInstance().loginSuccess(data);
                GfStatistics.getInstance().setLoginSuccess(null);
                if (callback != null) {
                    // Token expiry is read with optLong, so a missing expired_at becomes 0. The
                    // "un" and "pw" values from the response are stored through UserManager,
                    // UserDateCacheUtil and AppUtil, which makes this account the saved login
                    // user.
                    LoginToken token = new LoginToken(
                            data.optString("access_token")
                            , data.optString("token_type")
                            , data.optLong("expired_at"));
                    String username = data.optString("un");
                    String password = data.optString("pw");
                    UserManager.getInstance().onLoginSuccess(GFSDKPlugin.getInstance().getActivity(),username, password, GfSDKConfig.sNewUid, token);
                    UserDateCacheUtil.saveLoginUser(GFSDKPlugin.getInstance().getActivity(), username, password, GFSDKHelper.getInstance().getSDKHost());
                    AppUtil.saveDatatoFile(new UserData(username, password));
                    // local_isl is read from the "data" preferences with "" as default. Only when
                    // it equals "1" and at least one saved user exists does doRestart relaunch the
                    // app and end the process. That cuts off anything still queued after onSuccess
                    // returns.
                    String localIsl = SharePreferencesHelper.getInstance().getCommonPreferences(
                            GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE, "data", "local_isl", "");
                    ArrayList<UserData> users = AppUtil.getAllUserData(GFSDKPlugin.getInstance().getActivity());
                    // Auto-login is enabled before the restart check, so the flag is already set
                    // if doRestart ends the process on the next line.
                    UserDateCacheUtil.setCanAutoLogin(true);
                    if (!StringUtil.isEmpty(localIsl) && localIsl.equals("1") && users != null && users.size() > 0) {
                        doRestart(GFSDKPlugin.getInstance().getActivity());
                    }
                }
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * unionType becomes the last path segment, as "/api/orders/unionpay/" + unionType. The order
     * number is the only parameter in both modes.
     */
    public static void unionpay(String unionType, String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("order_no", orderNo);
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/unionpay/" + unionType, body, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            // The GET form uses the two-argument get overload, unlike most GET calls here, which
            // pass null as a middle argument.
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/unionpay/" + unionType
                            + "?order_no=" + orderNo,
                    new GFHttpResponseHandler() {
                        @Override
                        public void onResponseSuccess(JSONObject data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onResponseFail() {
                            super.onResponseFail();
                            callback.onFail();
                        }

                        @Override
                        public void onResponse(int code, String msg) {
                            super.onResponse(code, msg);
                            callback.onResponse();
                        }
                    });
        }
    }

    /**
     * action is used as the complete request URL; no host prefix or parameters are added. The
     * plain SimpleHttpResponseHandler hands over the raw body, so this method parses it itself and
     * ignores the code argument.
     */
    public static void unionPayCallback(String action, final HttpCallback callback) {
        SimpleHttp.get(action, new SimpleHttpResponseHandler() {
                    @Override
                    public void onResponse(int code, String msg) {
                        try {
                            // callback.onResponse is called before parsing, so it fires on every
                            // outcome, and a later parse error still ends in onFail. Status 1 with
                            // a data object gives onSuccess and PaySuccess. Status 1 without data
                            // gives onFail, PayFail and a log line. Any other status, including a
                            // missing one that optInt reads as 0, gives onFail only.
                            callback.onResponse();
                            JSONObject response = new JSONObject(msg);
                            if (response.optInt("status") == 1) {
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    callback.onSuccess(data);
                                    GfPublicPlugin.getInstance().PaySuccess(data);
                                } else {
                                    callback.onFail();
                                    GfPublicPlugin.getInstance().PayFail(data);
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
                }
        );
    }

    /**
     * Posts device properties with the package id to the SDK host's traces/device endpoint, with
     * every argument put in as given. boxGdid sends the identical body to the box host. The body
     * key is androidid, while the parameter is android_id.
     */
    public static void gdid(String mac, String imei, String android_id, String oaid, String ua, String model, String os, String os_version, String resolution, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("mac", mac);
        body.put("imei", imei);
        body.put("androidid", android_id);
        body.put("oaid", oaid);
        body.put("ua", ua);
        body.put("model", model);
        body.put("os", os);
        body.put("os_version", os_version);
        body.put("resolution", resolution);
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/traces/device", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Posts a free-form message to common/log without altering it. log4SyncRole in this file calls
     * it with a callback that ignores every outcome.
     */
    public static void log(String message, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("message", message);
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/common/log", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * The heartbeat carries only the GdidHelper value and the package id. It is sent as POST with
     * a null header argument.
     */
    public static void heartbeat(final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("gdid", GdidHelper.getInstance(GFSDKPlugin.getInstance().getApplicationContext()).getGdid(GFSDKPlugin.getInstance().getApplicationContext()));
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/users/heartbeat", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Creates a server order from the pay info, with amount converted to text by + "". The game id
     * and package id come from GFSDKPlugin rather than from payInfo.
     */
    public static void createOrder(final GFPayInfo payInfo, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("game_id", GFSDKPlugin.getInstance().getGameId());
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        body.put("user_id", payInfo.getUserId());
        body.put("amount", payInfo.getAmount() + "");
        body.put("cp_order_no", payInfo.getCpOrderNo());
        body.put("product_id", payInfo.getProductId());
        body.put("subject", payInfo.getSubject());
        body.put("body", payInfo.getBody());
        body.put("zone_id", payInfo.getZoneId());
        body.put("role_id", payInfo.getRoleId());
        body.put("notify_url", payInfo.getNotifyUrl());
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/create", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // order_no is written into payInfo before callback.onSuccess runs, so the caller
                // can read it straight from payInfo. A missing order_no sets it to the empty
                // string.
                String orderNo = data.optString("order_no");
                payInfo.setOrderNo(orderNo);
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }


    /**
     * Reports activation using the value passed in as gdid rather than one read from GdidHelper,
     * together with the other identifiers exactly as given.
     */
    public static void traceActive(String gdid, String imei, String androidId, String oaid, String mac, String ua, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("gdid", gdid);
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        body.put("imei", imei);
        body.put("androidid", androidId);
        body.put("oaid", oaid);
        body.put("mac", mac);
        body.put("ua", ua);
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/traces/trace_active", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Sends just the package id and the given gdid value. Like traceActive, it takes gdid from the
     * caller.
     */
    public static void traceRegister(String gdid, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        body.put("gdid", gdid);
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/traces/trace_register", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Sends no body, only an Authorization header built from the old token: token "abc" gives
     * "Bearer abc". The header map is sized for its single entry.
     */
    public static void refreshToken(String oldToken, final HttpCallback callback) {
        Map<String, String> header = new LinkedHashMap<>(1);
        header.put("Authorization", "Bearer " + oldToken);

        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/update", null, header, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Always POST with the game id and the method marker, whatever OBVIVAN_NOT_USE_RSA says.
     */
    public static void getAgeContent(final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("game_id", GFSDKPlugin.getInstance().getGameId());
        body.put("method", "get");

        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/configs/get_age_content", body, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Posts phone and code to bind_phone and reports a JSONObject. There is no origin_code here,
     * unlike the change_phone overload above.
     */
    public static void bindPhone(String phone, String code, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("phone", phone);
        body.put("code", code);

        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/users/bind_phone", body, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Gets the app's launch intent from the package manager and restarts its task with
     * makeRestartActivityTask, which starts the launcher activity as the root of a new task.
     * exit(0) then ends the current process, so nothing after this call runs in it. Any exception,
     * for example when no launch intent exists, is swallowed and the process keeps running.
     */
    public static void doRestart(Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName componentName = intent.getComponent();
            Intent mainIntent = Intent.makeRestartActivityTask(componentName);
            context.startActivity(mainIntent);
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * Queries the box host's check_version with the SDK version and a fixed os=Android. It is
     * always GET, independent of the RSA flag.
     */
    public static void checkBoxUpdate(final HttpCallback callback) {
        SimpleHttp.get(GfSDKConfig.HH_BOX_HOST + "/api/system_config/check_version?version="
                + GFSDKPlugin.getInstance().getVersion() + "&os=Android", null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Returns the box H5 host itself, with no path or parameters.
     */
    public static String boxNoTokenLogin() {
        return GfSDKConfig.HH_H5_BOX_HOST;
    }

    /**
     * Token "t" and platform "p" give HH_H5_BOX_HOST + "/validate?sdk_token=t&sdk_platform=p".
     * Neither value is encoded.
     */
    public static String boxTokenLogin(String token, String platform) {
        return GfSDKConfig.HH_H5_BOX_HOST + "/validate?sdk_token="
                + token
                + "&sdk_platform=" + platform;
    }


    /**
     * Same body as gdid, but sent to HH_BOX_HOST's traces/device endpoint instead of the SDK host.
     */
    public static void boxGdid(String mac, String imei, String android_id, String oaid, String ua, String model, String os, String os_version, String resolution, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("mac", mac);
        body.put("imei", imei);
        body.put("androidid", android_id);
        body.put("oaid", oaid);
        body.put("ua", ua);
        body.put("model", model);
        body.put("os", os);
        body.put("os_version", os_version);
        body.put("resolution", resolution);
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        SimpleHttp.post(GfSDKConfig.HH_BOX_HOST + "/api/traces/device", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * A couponId of -1 means no coupon: the coupon_id key is left out and only order_no is sent.
     * Any other value, including 0, is sent as text.
     */
    public static void confirmOrder(String orderNo, int couponId,
                                            final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("order_no", orderNo);
        if (couponId != -1) {
            body.put("coupon_id", couponId + "");
        }
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/confirm", body, null, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * The coupons for an order come back as an array, delivered through the JSONArray onSuccess in
     * both modes.
     */
    public static void getCoupons(String orderNo, final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("order_no", orderNo);
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/orders/coupons", body,
                    null, new GFHttpResponseArrayHandler() {
                        @Override
                        public void onResponseSuccess(JSONArray data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onResponseFail() {
                            super.onResponseFail();
                            callback.onFail();
                        }

                        @Override
                        public void onResponse(int code, String msg) {
                            super.onResponse(code, msg);
                            callback.onResponse();
                        }
                    });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/orders/coupons"
                    + "?order_no=" + orderNo, null, new GFHttpResponseArrayHandler() {
                @Override
                public void onResponseSuccess(JSONArray data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    public static void qrcodeToSdk(String key, final HttpCallback callback) {
        // Always GET to the box host. With an empty key, the URL carries the package id, the
        // platform from PlatformConfig's HH_PLATFORM (default ""), the GdidHelper value and the
        // version. With a key, it carries the key, package id, GdidHelper value and version, but
        // no platform.
        SimpleHttp.get((StringUtil.isEmpty(key) ? GfSDKConfig.HH_BOX_HOST
                    + "/api/authorizations/qrcode_to_sdk?"
                    + "game_channel_package_id=" + GFSDKPlugin.getInstance().getChannelPackageId()
                    + "&platform=" + PlatformConfig.getInstance().getData("HH_PLATFORM", "")
                    + "&gdid=" + GdidHelper.getInstance(GFSDKPlugin.getInstance().getApplicationContext()).getGdid(GFSDKPlugin.getInstance().getApplicationContext())
                    + "&version=" + GFSDKPlugin.getInstance().getVersion() : GfSDKConfig.HH_BOX_HOST + "/api/authorizations/qrcode_to_sdk?key=" + key
                        + "&game_channel_package_id=" + GFSDKPlugin.getInstance().getChannelPackageId()
                        + "&gdid=" + GdidHelper.getInstance(GFSDKPlugin.getInstance().getApplicationContext()).getGdid(GFSDKPlugin.getInstance().getApplicationContext())
                        + "&version=" + GFSDKPlugin.getInstance().getVersion()), null,
                new GFQrcodeLoginHttpResponseHandler() {
                    @Override
                    public void onResponseSuccess(JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onResponseFail() {
                        super.onResponseFail();
                        callback.onFail();
                    }

                    @Override
                    public void onResponse(int code, String msg) {
                        super.onResponse(code, msg);
                        callback.onResponse();
                    }
                });
    }

    /**
     * Sends an ID card number with the package id to union/sync_id, always as POST.
     */
    public static void unionsyncId(String idCard, final HttpCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("id_card", idCard);
        body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
        SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/union/sync_id", body, new GFHttpResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onResponseFail() {
                super.onResponseFail();
                callback.onFail();
            }

            @Override
            public void onResponse(int code, String msg) {
                super.onResponse(code, msg);
                callback.onResponse();
            }
        });
    }

    /**
     * Fetches SMS settings keyed only by the channel package id, following the same POST/GET split
     * as sms.
     */
    public static void smsConfig(final HttpCallback callback) {
        if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
            body.put("method", "get");
            SimpleHttp.post(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/sms_config", body, null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        } else {
            SimpleHttp.get(GfSDKConfig.HH_SDK_HOST + "/api/authorizations/sms_config"
                    + "?game_channel_package_id=" + GFSDKPlugin.getInstance().getChannelPackageId(), null, new GFHttpResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onResponseFail() {
                    super.onResponseFail();
                    callback.onFail();
                }

                @Override
                public void onResponse(int code, String msg) {
                    super.onResponse(code, msg);
                    callback.onResponse();
                }
            });
        }
    }

    /**
     * The callback contract for every request method. Object endpoints call onSuccess(JSONObject),
     * while array endpoints (change_phone, payment methods, coupons) call onSuccess(JSONArray), so
     * an implementation must provide both even if one is never reached. onFail and onResponse are
     * forwarded after the handlers' own super calls.
     */
    public interface HttpCallback {
        void onSuccess(JSONObject data);

        void onSuccess(JSONArray data);

        void onFail();

        void onResponse();
    }

}
