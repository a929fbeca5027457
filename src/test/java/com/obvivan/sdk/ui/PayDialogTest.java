package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.obvivan.sdk.js.JavaScriptInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.PlatformServer;
import standin.Player;
import standin.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Player.tap;
import static standin.Player.view;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    private PlatformServer server;
    private PayDialog pay;
    private WebView webView;
    private ShadowWebView web;
    private String no;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        // A generic fingerprint, which the SDK reads as an emulator, makes confirming open
        // PayDialog instead of AppPayDialog.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        Activity game = Player.open().get();
        PaySteps.login(game, server);
        tap(PaySteps.order(game), "rl_coupon_confirm");
        pay = PaySteps.await(PayDialog.class);
        webView = view(pay, "web_view");
        web = shadowOf(webView);
        no = server.lastOrderNo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void callPayment(String type, String path, String referer) throws Exception {
        // Builds the JSON a page would pass: the type, the pay URL made from the server base, the
        // path and this order's number, and a referer.
        JSONObject call = new JSONObject().put("type", type).put("url", server.baseUrl() + path + no).put("referer", referer);
        ((JavaScriptInterface) web.getJavascriptInterface("android")).callPayment(call.toString());
        // A short pause lets the SDK finish handling the call before the loaded URL is read.
        PaySteps.pause(200);
    }

    @Test
    public void emulatorGetsTheWebCashierWhosePaymentCallsLoadTheH5Pages() throws Exception {
        // The cashier first opens the server's qrcode_payment page with the order number and a
        // fixed payment_agent.
        assertEquals(server.baseUrl() + "/web/sdk/qrcode_payment?order_no=" + no + "&payment_agent=obvivan", web.getLastLoadedUrl());
        callPayment("alipay_h5", "/pay/alipay_h5?order_no=", "");
        assertEquals(server.baseUrl() + "/pay/alipay_h5?order_no=" + no, web.getLastLoadedUrl());
        // A non-empty referer is sent as the load's Referer header; the alipay_h5 call above
        // passes an empty one.
        callPayment("wxpay_h5", "/pay/wxpay_h5?order_no=", server.baseUrl());
        assertEquals(server.baseUrl() + "/pay/wxpay_h5?order_no=" + no, web.getLastLoadedUrl());
        assertEquals(server.baseUrl(), web.getLastAdditionalHttpHeaders().get("Referer"));

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=wx" + no));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // tv_repay closes only the question, leaving the cashier open for another try.
        tap(question, "tv_repay");
        assertFalse(question.isShowing());
        assertTrue(pay.isShowing());
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=wx" + no);
        // tv_pay_success ends the flow with a 支付成功 toast and closes the cashier.
        tap(ShadowDialog.getLatestDialog(), "tv_pay_success");
        PaySteps.pause(200);
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertFalse(pay.isShowing());
    }

    @Test
    public void closedCashierNoLongerTakesThePagesCalls() throws Exception {
        String page = web.getLastLoadedUrl();
        tap(pay, "btn_close");
        PaySteps.pause(200);
        assertFalse(pay.isShowing());
        callPayment("alipay_h5", "/pay/alipay_h5?order_no=", "");
        // Once closed, the cashier loads nothing for the call and shows no result toast.
        assertEquals(page, web.getLastLoadedUrl());
        assertFalse(ShadowToast.showedToast("支付成功") || ShadowToast.showedToast("取消支付") || ShadowToast.showedToast("支付失败"));
    }
}
