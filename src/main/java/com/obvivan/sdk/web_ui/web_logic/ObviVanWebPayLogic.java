package com.obvivan.sdk.web_ui.web_logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方支付
 */
public class ObviVanWebPayLogic {
    private static String TAG = "ObviVanWebPayLogic";

    /**
     * Set to true inside the class lock before any external launch is tried, even when isClosePay
     * then stops it; only the constructor resets it to false.
     */
    public static boolean isCallPay = false;
    /**
     * Set when starting an external handler throws, and cleared again by init.
     */
    public static boolean isSkipFilure = false;
    public static boolean isClosePay = false;
    /**
     * Request codes passed to startActivityForResult, so a returning result can be matched to the
     * scheme that launched it; each branch of webPayOperate uses its own code.
     */
    public static int REQUEST_ALI_PAY_CODE = 19991;
    public static int REQUEST_WEIXIN_CODE = 19990;
    public static int REQUEST_WEIXIN_KUAIYING_CODE = 19902;
    public static int REQUEST_X_PAY_CODE = 19903;
    private static PayCallBack mPayCallBack;
    private static String mAliToken;

    public ObviVanWebPayLogic() {
        isCallPay = false;
    }

    public static boolean webPayOperate(Activity mActivity, String mURL, WebView mWebview,int webViewType) {
        GfLogUtil.d(TAG, "webPayOperate url = " + mURL);
        if (mURL.startsWith("weixin://wap/")) {// 微信网页支付检测
            try {
                // Locking on the class makes setting isCallPay and checking isClosePay a single
                // step relative to other blocks synchronized on this class.
                synchronized (ObviVanWebPayLogic.class) {
                    ObviVanWebPayLogic.isCallPay = true;
                    if (isClosePay) return false;
                    // Replaces the current page with empty HTML before the URL is handed to
                    // another app.
                    mWebview.loadData("", "text/html", "utf-8");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(mURL));
                    mActivity.startActivityForResult(intent, REQUEST_WEIXIN_CODE);
                }
            } catch (Exception e) {
                // A launch failure, such as ActivityNotFoundException when no app handles the
                // scheme, closes the dialog and shows a toast asking the user to install the app.
                isSkipFilure = true;
                WebViewWindowManager.closeDialog();
                ToastUtil.showToast(WebViewWindowManager.getInstance().getActivity(), "未安装微信请下载微信");
            }
            return false;
        } else if (mURL.startsWith("weixin://dl/")) {// 微信支付检测
            try {
                synchronized (ObviVanWebPayLogic.class) {
                    ObviVanWebPayLogic.isCallPay = true;
                    if (isClosePay) return false;
                    mWebview.loadData("", "text/html", "utf-8");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(mURL));
                    mActivity.startActivityForResult(intent, REQUEST_WEIXIN_KUAIYING_CODE);
                }
            } catch (Exception e) {
                isSkipFilure = true;
                WebViewWindowManager.closeDialog();
                ToastUtil.showToast(WebViewWindowManager.getInstance().getActivity(), "未安装微信请下载微信");
            }
            return false;
        } else if (mURL.contains("alipays://platformapi")) {
            try {
                synchronized (ObviVanWebPayLogic.class) {
                    ObviVanWebPayLogic.isCallPay = true;
                    if (isClosePay) return true;
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(mURL));
                    mActivity.startActivityForResult(intent, REQUEST_ALI_PAY_CODE);
                }
            } catch (Exception e) {
                isSkipFilure = true;
            }
            return false;
        } else if (mURL.startsWith("https://") || mURL.startsWith("http://")) {
            // Only this exact https prefix is acted on: the dialog is closed and the URL is
            // reopened through openWebPage. Any other http or https URL is left alone.
            if (mURL.startsWith("https://mcashier.95516.com/mobile/zh_CN/index.action")) {
                WebViewWindowManager.closeDialog();
                WebViewWindowManager.openWebPage(mURL,"","",webViewType,0,0,false,"");
            }
        } else {
            // Any other scheme is given to the system as a VIEW intent with REQUEST_X_PAY_CODE; on
            // failure a toast is shown and the dialog is closed.
            try {
                synchronized (ObviVanWebPayLogic.class) {
                    ObviVanWebPayLogic.isCallPay = true;
                    if (isClosePay) return true;
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(mURL));
                    mActivity.startActivityForResult(intent, REQUEST_X_PAY_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "未安装该支付方式插件,无法支付", Toast.LENGTH_SHORT).show();
                WebViewWindowManager.closeDialog();
            }
            return false;
        }
        return false;
    }

    /**
     * 支付宝支付回调
     */
    private static void aliPaySucceed() {
        AliPayUnknown();
    }

    /**
     * 设置支付回调
     *
     * @param callBack
     */
    public static void setPayCallBack(PayCallBack callBack) {
        mPayCallBack = callBack;
    }

    /**
     * 初始化支付方式
     *
     * @param mURL
     */
    public static void init(String mURL, int webViewType) {
        isSkipFilure = false;
        // Matching is a case-insensitive substring test checked in order, so a URL containing both
        // "alipay" and "wx" takes the first branch. Every branch opens the same wait page, and a
        // URL that matches none opens nothing.
        if (mURL.toLowerCase().contains("alipay")) {
            //打开支付宝
            WebViewWindowManager.openWaitPage(mURL,webViewType);
        } else if (mURL.toLowerCase().contains("weixin")) {
            //打开微信
            WebViewWindowManager.openWaitPage(mURL,webViewType);
        } else if (mURL.toLowerCase().contains("wx")) {
            //微信快捷支付
            WebViewWindowManager.openWaitPage(mURL,webViewType);
        }
    }

    /**
     * These forwarders do nothing until setPayCallBack has stored a callback.
     */
    public static void AliPayUnknown() {
        if (mPayCallBack != null) mPayCallBack.AliPayUnknown();
    }

    public static void weixinPayUnknown() {
        if (mPayCallBack != null) mPayCallBack.weixinPayUnknown();
    }

    public static void xPayUnknown() {
        if (mPayCallBack != null) mPayCallBack.AliPayUnknown();
    }

    // 定义一个回调接口
    public interface PayCallBack {
        //支付宝未知回调
        public void AliPayUnknown();
        //微信未知回调
        public void weixinPayUnknown();
        //X支付
        public void xPayUnknown();
    }

    /**
     * 获得地址栏参数
     */
    public static Map<String, Object> getParameter(String strUrl) {
        // Decodes the whole URL before splitting, then splits each pair at its first "=", so
        // values keep any later "=" characters. Example: "a?x=1&y=2" yields {x=1, y=2}, and a
        // repeated key overwrites the earlier value. A pair without "=" makes substring throw; the
        // exception is caught and the pairs parsed so far are returned.
        Map<String, Object> parameter = new HashMap<String, Object>();
        try {
            strUrl = URLDecoder.decode(strUrl, "utf-8");
            if (strUrl.indexOf('?') != -1) {
                String contents = strUrl.substring(strUrl.indexOf('?') + 1);
                String[] keyValues = contents.split("&");
                for (int i = 0; i < keyValues.length; i++) {
                    parameter.put(keyValues[i].substring(0, keyValues[i].indexOf("=")), keyValues[i].substring(keyValues[i].indexOf("=") + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameter;
    }

}
