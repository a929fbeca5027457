/*
 * Robolectric tests for the cashier AppPayDialog. Each test logs in through PaySteps, places an
 * order and confirms it with the first coupon to open the cashier. It then picks methods and
 * checks the server's recorded pay_type, the pages loaded and the codes the game's pay callback
 * receives. The server decides which methods are listed, so setPaymentMethods must come before
 * cashier().
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;
import standin.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Player.tap;
import static standin.Player.view;

@RunWith(RobolectricTestRunner.class)
public class AppPayDialogTest {
    /**
     * View ids of the six method rows; with all six methods on the server, every row must be
     * visible.
     */
    private static final String[] METHODS = {"layout_alipay", "layout_alipay_h5", "layout_alipay_nowpay",
            "layout_wxpay", "layout_wxpay_h5", "layout_wxpay_nowpay"};
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        game = Player.open().get();
        PaySteps.login(game, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Pay, confirm with the first coupon, and give the app cashier shown. */
    private AppPayDialog cashier() {
        tap(PaySteps.order(game), "rl_coupon_confirm");
        return PaySteps.await(AppPayDialog.class);
    }

    /**
     * Reads the order's pay_type from the server. A lookup error is rethrown unchecked so the call
     * can sit inside a lambda.
     */
    private String payType(String orderNo) {
        try {
            return server.order(orderNo).getString("pay_type");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void pick(AppPayDialog pay, String method, String orderNo, String payType) {
        tap(pay, method);
        // Waits up to 15 s for the server to record this pay type on the order, with the row id as
        // the failure message.
        assertTrue(method, PaySteps.settle(() -> payType.equals(payType(orderNo)), 15000));
        PaySteps.pause(300);
    }

    @Test
    public void eachListedMethodFetchesItsParamsAndHandsThemOn() {
        server.setPaymentMethods("obvivan", "alipay", "alipay_h5", "wxpay", "wxpay_h5", "wx_nowpay", "ali_nowpay");
        AppPayDialog pay = cashier();
        String no = server.lastOrderNo();
        for (String id : METHODS) {
            assertEquals(id, View.VISIBLE, view(pay, id).getVisibility());
        }
        pick(pay, "layout_wxpay_h5", no, "wxpay_h5");
        ShadowWebView web = shadowOf((WebView) view(pay, "web_view"));
        // The H5 page loads in the cashier's own web view, with the order number in the query and
        // the server's base URL as Referer.
        assertEquals(server.baseUrl() + "/pay/wxpay_h5?order_no=" + no, web.getLastLoadedUrl());
        assertEquals(server.baseUrl(), web.getLastAdditionalHttpHeaders().get("Referer"));
        pick(pay, "layout_wxpay", no, "wxpay");
        pick(pay, "layout_wxpay_nowpay", no, "wx_nowpay");
        pick(pay, "layout_alipay_nowpay", no, "ali_nowpay");
        // After these three picks the cashier is still open; the layout_alipay pick then ends in
        // the 取消支付 toast and closes it.
        assertTrue(pay.isShowing());
        pick(pay, "layout_alipay", no, "alipay");
        assertTrue(PaySteps.settle(() -> Screens.toasts().contains("取消支付"), 15000));
        assertFalse(pay.isShowing());

        // The cashier has closed, so a new order is placed; alipay_h5 opens a separate
        // WebViewDialog and closes the cashier.
        pay = cashier();
        String next = server.lastOrderNo();
        pick(pay, "layout_alipay_h5", next, "alipay_h5");
        WebViewDialog page = PaySteps.await(WebViewDialog.class);
        assertEquals(server.baseUrl() + "/pay/alipay_h5?order_no=" + next,
                shadowOf((WebView) view(page, "web_view")).getLastLoadedUrl());
        assertFalse(pay.isShowing());
    }

    @Test
    public void appPaymentAnswersReachTheGameAsItsCodesForThatOrder() {
        List<String> got = new ArrayList<>();
        // Each case pairs the answer queued by PayTask.answerNext with the code the game must get:
        // 4000 gives 103, 9000 gives 102 and 6001 gives 104, each with that order's number.
        String[][] cases = {{"4000", "103"}, {"9000", "102"}, {"6001", "104"}};
        for (String[] c : cases) {
            AppPayDialog pay = cashier();
            // The callback is set anew after each cashier opens and appends the code and the order
            // number; three orders must give exactly three entries.
            GFSDKPlugin.getInstance().setPayCallback((code, info) -> got.add(code + " " + info.getOrderNo()));
            PayTask.answerNext(c[0]);
            tap(pay, "layout_alipay");
            String expected = c[1] + " " + server.lastOrderNo();
            assertTrue(expected + " " + got, PaySteps.settle(() -> got.contains(expected), 15000));
            assertFalse(pay.isShowing());
        }
        assertEquals(3, got.size());
    }

    @Test
    public void closeGivesNothingAndTheNextOrderListsItsOwnMethods() {
        AppPayDialog pay = cashier();
        tap(pay, "btn_close");
        PaySteps.pause(300);
        assertFalse(pay.isShowing());
        server.setPaymentMethods("obvivan", "wxpay_h5");
        pay = cashier();
        assertEquals(View.GONE, view(pay, "layout_alipay").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "layout_wxpay_h5").getVisibility());
        // Closing shows none of the three outcome toasts. The second cashier lists only wxpay_h5,
        // so the first order's methods don't carry over.
        assertFalse(ShadowToast.showedToast("取消支付") || ShadowToast.showedToast("支付失败") || ShadowToast.showedToast("支付成功"));
    }
}
