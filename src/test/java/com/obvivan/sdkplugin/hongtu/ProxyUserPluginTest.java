package com.obvivan.sdkplugin.hongtu;

import android.app.Activity;

import com.hongtu.sdk.HTApiImpl;
import com.hongtu.sdk.HTFactory;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProxyUserPluginTest {

    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        activity = Demo.start("com.obvivan.sdkplugin.hongtu.ProxyUserPlugin", "com.obvivan.sdkplugin.hongtu.ProxyPayPlugin");
    }

    @After
    public void tearDown() {
        Demo.restore();
        server.stop();
    }

    private Demo.Calls login() {
        Demo.Calls calls = Demo.click(activity, "login");
        assertTrue(calls.got(100));
        return calls;
    }

    private HTApiImpl channel() {
        HTApiImpl[] api = new HTApiImpl[1];
        HTFactory.getHTApi(activity, a -> api[0] = (HTApiImpl) a);
        Screens.idleUntil(() -> api[0] != null, 5000);
        return api[0];
    }

    @Test
    public void channelLoginIsExchangedForThePlatformUser() {
        Demo.Calls calls = login();
        assertTrue(server.requests().contains("POST /api/authorizations/union/login"));
        assertEquals(Arrays.asList(100), calls.codes);
        assertEquals(Long.parseLong(calls.user.userId), server.userIdOfCpToken(calls.user.cpToken));
    }

    @Test
    public void refusedExchangeGivesLogout() {
        server.setUnionLoginRefused(true);
        Demo.Calls calls = Demo.click(activity, "login");
        assertTrue(calls.got(101));
        assertFalse(calls.codes.contains(100));
    }

    @Test
    public void payGoesToTheChannelPurchaseUnpaid() throws Exception {
        login();
        Demo.Calls calls = Demo.click(activity, "pay");
        assertTrue(Screens.idleUntil(() -> channel().getLastBuyParams() != null
                && server.lastOrderNo() != null && server.lastOrderNo().equals(channel().getLastBuyParams().mSerialNumber), 10000));
        JSONObject order = server.order(server.lastOrderNo());
        assertEquals("hongtu", order.getString("pay_type"));
        assertEquals("", order.getString("paid_at"));
        assertEquals(1.0f, channel().getLastBuyParams().mItemPrice, 0.001);
        Screens.idleFor(300);
        assertTrue(calls.codes.isEmpty());
    }

    @Test
    public void ispChoosesTheCashierOrTheChannel() {
        login();
        server.setIsp(1);
        Demo.click(activity, "pay");
        assertTrue(Screens.idleUntil(() -> server.requests().contains("POST /api/orders/coupons"), 10000));
        String orderNo = server.lastOrderNo();
        assertNotNull(Demo.dialog());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("unionpay")));

        server.setIsp(0);
        ShadowDialog.getLatestDialog().dismiss();
        GFPayInfo existing = new GFPayInfo();
        existing.setOrderNo(orderNo);
        GFSDKPlugin.getInstance().pay(activity, existing);
        assertTrue(Screens.idleUntil(() -> channel().getLastBuyParams() != null
                && orderNo.equals(channel().getLastBuyParams().mSerialNumber), 10000));
        assertTrue(server.requests().contains("POST /api/orders/info"));
    }

    @Test
    public void payWithAnOrderTheServerDoesNotKnowGives103() {
        login();
        GFPayInfo unknown = new GFPayInfo();
        unknown.setOrderNo("no-such-order");
        Demo.Calls calls = Demo.record(new Demo.Calls());
        GFSDKPlugin.getInstance().pay(activity, unknown);
        assertTrue(calls.got(103));
    }

    @Test
    public void roleReportUploadsWithTheTypeMap() {
        login();
        Demo.click(activity, "createRoleInfo");
        assertTrue(Screens.idleUntil(() -> channel().getLastPlayerInfo() != null && channel().getLastPlayerInfo().mType == 102, 5000));
        assertEquals("角色名称", channel().getLastPlayerInfo().mPlayerNickName);
        int[][] map = {{3, 100}, {4, 101}, {5, 103}, {1, 0}};
        for (int[] type : map) {
            GFGameRoleInfo info = new GFGameRoleInfo();
            info.setUserId("1");
            info.setType(type[0]);
            GFSDKPlugin.getInstance().setGameRoleInfo(info);
            assertEquals(type[1], channel().getLastPlayerInfo().mType);
        }
    }

    @Test
    public void logoutGives101AndExitReachesOnExit() {
        login();
        Demo.Calls calls = Demo.click(activity, "logout");
        assertTrue(calls.got(101));
        List<String> exits = new java.util.ArrayList<>();
        GFSDKPlugin.getInstance().exit(activity, new GFExitListener() {
            @Override
            public void onExit() {
                exits.add("exit");
            }

            @Override
            public void onNoExitProvide() {
                exits.add("none");
            }
        });
        assertTrue(Screens.idleUntil(() -> exits.equals(Arrays.asList("exit")), 5000));
    }
}
