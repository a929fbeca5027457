/*
 * Drives the demo game's pay button against a test PlatformServer and checks the order confirm
 * dialog: the order the server received, the coupon arithmetic shown, and what confirming,
 * closing, failing or an already-paid order leads to. Each test gets a new server and demo
 * activity. PaySteps logs an account in and opens the dialog. The server's last order number is
 * then used to read back what the SDK posted. No emulator fingerprint is set here, so confirming
 * ends at AppPayDialog, while PayDialogTest sets one to reach PayDialog.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.obvivan.sdk.api.OrderManager;
import com.obvivan.sdk.utils.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.sdk.ui.PaySteps.coupon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Player.tap;
import static standin.Player.text;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        game = Player.open().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void demoOrderIsShownWithItsCouponsAndConfirmedToTheCashier() throws Exception {
        PaySteps.login(game, server);
        OrderConfirm confirm = PaySteps.order(game);
        // The order as the server first stored it: the demo's subject, the undiscounted amount
        // "1.00" and the zone id, before any coupon is applied.
        JSONObject order = server.order(server.lastOrderNo());
        assertEquals("钻石100 1.00 302", order.getString("subject") + " " + order.getString("amount") + " " + order.getString("zone_id"));
        assertEquals("充值账号：payer", text(confirm, "text_username"));
        // Worked example: the amount ¥1.0 less the preselected coupon's ¥0.1 gives the ¥0.9 final
        // amount. The next test shows that the preselected coupon is row 0 by picking it back.
        assertEquals("¥1.0", text(confirm, "text_amount"));
        assertEquals("¥0.1", text(confirm, "text_discount"));
        assertEquals("¥0.9", text(confirm, "text_final_amount"));
        // Row 1 shows its value as a rate ("8.0折") rather than a sum; its saving on this order,
        // ¥0.15, is checked in the next test.
        assertEquals("8.0折", text(coupon(confirm, 1).getParent(), "tv_batch_item_value"));
        // Confirming posts the chosen coupon, so the server now records a real coupon_id and the
        // discounted report_amount "0.90".
        tap(confirm, "rl_coupon_confirm");
        PaySteps.await(AppPayDialog.class);
        order = server.order(server.lastOrderNo());
        assertNotEquals(-1, order.getInt("coupon_id"));
        assertEquals("0.90", order.getString("report_amount"));
    }

    @Test
    public void pickingCouponsSetsTheFinalAmountAndTheCouponConfirmed() throws Exception {
        PaySteps.login(game, server);
        OrderConfirm confirm = PaySteps.order(game);
        // Picking row 1 replaces row 0's pick: discount ¥0.15, final ¥1.0 − 0.15 = ¥0.85.
        coupon(confirm, 1).performClick();
        assertEquals("¥0.15 ¥0.85", text(confirm, "text_discount") + " " + text(confirm, "text_final_amount"));
        coupon(confirm, 0).performClick();
        assertEquals("¥0.1 ¥0.9", text(confirm, "text_discount") + " " + text(confirm, "text_final_amount"));
        // Tapping the chosen row again clears the pick, so the discount reads 无 and the final
        // amount is the full ¥1.0.
        coupon(confirm, 0).performClick();
        assertEquals("无 ¥1.0", text(confirm, "text_discount") + " " + text(confirm, "text_final_amount"));
        tap(confirm, "rl_coupon_confirm");
        PaySteps.await(AppPayDialog.class);
        JSONObject order = server.order(server.lastOrderNo());
        // With no coupon, the confirmed order carries coupon_id -1 and the undiscounted
        // report_amount "1.00".
        assertEquals(-1, order.getInt("coupon_id"));
        assertEquals("1.00", order.getString("report_amount"));
    }

    @Test
    public void failedOrderCreationGivesTheGame103() {
        // With no session and with expired tokens, the order request fails. The SDK must show
        // 支付失败, create no order and open no confirm dialog.
        if (UserManager.getInstance().isLogin()) {
            tap(game, "logout");
        }
        server.expireTokens();
        tap(game, "pay");
        assertTrue(PaySteps.settle(() -> Screens.toasts().contains("支付失败"), 30000));
        assertNull(server.lastOrderNo());
        assertFalse(ShadowDialog.getLatestDialog() instanceof OrderConfirm);
    }

    @Test
    public void alreadyPaidOrderOpensNoCashier() {
        PaySteps.login(game, server);
        OrderConfirm confirm = PaySteps.order(game);
        // The order is marked paid only after the dialog is open, so only the confirm step can
        // find out.
        server.markPaid(server.lastOrderNo());
        tap(confirm, "rl_coupon_confirm");
        assertTrue(PaySteps.settle(() -> !confirm.isShowing(), 30000));
        // An extra second lets a late payment request still reach the server's request log before
        // the log is checked.
        PaySteps.pause(1000);
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("payment_method")));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);
    }

    @Test
    public void paidOrderIsReportedToStatisticsByTheStateCheck() {
        PaySteps.login(game, server);
        OrderConfirm confirm = PaySteps.order(game);
        String orderNo = server.lastOrderNo();
        tap(confirm, "rl_coupon_confirm");
        PaySteps.await(AppPayDialog.class);
        // The SDK's timers run on the main looper's clock, which settle never moves; jumping that
        // clock 31 s lets the order state check fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(PaySteps.settle(() -> server.requests().contains("POST /api/orders/info"), 15000));
        PaySteps.pause(1000);
        // The order is still unpaid on the server, so this first check must not mark it uploaded.
        assertFalse(OrderManager.getInstance().isUploaded(orderNo));
        server.markPaid(orderNo);
        // After the order is marked paid, a second jump lets the next poll see it. The order is
        // then marked uploaded, and a setPayment debug line is logged under GfStatistics, matched
        // in either of its two message forms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(PaySteps.settle(() -> OrderManager.getInstance().isUploaded(orderNo), 15000));
        assertTrue(ShadowLog.getLogsForTag("GfStatistics").stream().anyMatch(l -> l.type == Log.DEBUG
                && (l.msg.startsWith("setPayment ") || l.msg.contains(":setPayment:"))));
    }

    @Test
    public void closeOrBackLeavesTheOrderUnconfirmed() {
        PaySteps.login(game, server);
        OrderConfirm confirm = PaySteps.order(game);
        tap(confirm, "btn_order_confirm_close");
        assertFalse(confirm.isShowing());
        // A second pay tap builds a new dialog rather than reshowing the closed one.
        OrderConfirm again = PaySteps.order(game);
        assertNotSame(confirm, again);
        again.onBackPressed();
        PaySteps.pause(500);
        assertFalse(again.isShowing());
        // Neither the close button nor back sends a confirm request or shows a result toast.
        assertFalse(server.requests().contains("POST /api/orders/confirm"));
        assertFalse(ShadowToast.showedToast("支付失败") || ShadowToast.showedToast("取消支付"));
    }
}
