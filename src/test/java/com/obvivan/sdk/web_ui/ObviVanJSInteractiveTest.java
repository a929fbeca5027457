/*
 * Checks ObviVanJSInteractive, the bridge that pages in ObviVanDialog call. JSON calls are
 * dispatched by their numeric type and answered by a javascript: call to the named callback. setUp
 * logs in, opens the inner box page and keeps it as page. WebPages supplies call, js (the last
 * script run), arg (its JSON argument), the dialog stack and toast checks. The tests cover
 * storage, device info, clipboard, dialing, links, settings, keyboard height, the H5 pay pages,
 * the customer chat flow and logout.
 */
package com.obvivan.sdk.web_ui;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obvivan.sdk.ui.WebViewDialog;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialog;
import com.obvivan.sdk.web_ui.web_logic.ObviVanJSInteractive;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.sdk.web_ui.WebPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Player.view;

@RunWith(RobolectricTestRunner.class)
public class ObviVanJSInteractiveTest {

    private PlatformServer server;
    private Activity game;
    private Application app;
    private ObviVanDialog page;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        game = loggedIn(server).get();
        app = RuntimeEnvironment.getApplication();
        GFSDKPlugin.getInstance().openInnerBox("{}");
        // idle runs the looper so that the opened box page is on the stack before top() reads it.
        idle();
        page = top();
    }

    @After
    public void tearDown() {
        done(server);
    }

    @Test
    public void thePagesCallsAreDispatchedByTypeAndAnsweredThroughItsCallbacks() throws Exception {
        // A value with a quote, double quotes, a backslash and a closing tag checks that it
        // survives storage and quoting into a javascript: URL.
        String odd = "it's \"q\" \\ </x>";
        // Type 302 stores dataString under dataKey in the "obvivan" preferences and calls the
        // named callback with a JSON object.
        call(page, new JSONObject().put("type", 302).put("dataKey", "k").put("dataString", odd).put("callback", "saved").toString());
        assertTrue(js(page).startsWith("javascript:saved('{"));
        assertEquals(odd, app.getSharedPreferences("obvivan", Context.MODE_PRIVATE).getString("k", null));
        // Type 303 reads the key back; the callback's JSON argument maps k to the same string.
        call(page, "{\"type\":303,\"dataKey\":\"k\",\"callback\":\"read\"}");
        assertTrue(js(page).startsWith("javascript:read('"));
        assertEquals(odd, arg(js(page)).getString("k"));
        // Type 301 answers with device data, including the channel package id and os.
        call(page, "{\"type\":301,\"callback\":\"device\"}");
        JSONObject device = arg(js(page));
        assertEquals("2001", device.getString("game_channel_package_id"));
        assertEquals("Android", device.getString("os"));
        // Neither 402 nor the unknown 999 runs a new script, so the last script is unchanged.
        String last = js(page);
        call(page, "{\"type\":402}");
        call(page, "{\"type\":999,\"callback\":\"x\"}");
        assertEquals(last, js(page));

        // 200 shows msgContent as a toast; 401 copies content to the clipboard and shows alertMsg.
        call(page, "{\"type\":200,\"msgContent\":\"你好\"}");
        assertTrue(toast("你好"));
        call(page, "{\"type\":401,\"content\":\"GIFT-123\",\"alertMsg\":\"已复制\"}");
        assertEquals("GIFT-123", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toast("已复制"));
        // 202 starts a tel: intent from the game activity, while 400 opens the URL with
        // ACTION_VIEW from the application context.
        call(page, "{\"type\":202,\"phone\":\"10086\"}");
        assertEquals("tel:10086", shadowOf(game).getNextStartedActivity().getDataString());
        call(page, "{\"type\":400,\"url\":\"" + server.baseUrl() + "/download/app.apk\"}");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "/download/app.apk", browser.getDataString());

        ObviVanJSInteractive bridge = bridge(page);
        // Opens the notification settings for the game's package.
        bridge.toPermissionSetting();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.renravel.lmhy", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(bridge.isEmulator());
        // A generic fingerprint flips isEmulator to true.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15");
        assertTrue(bridge.isEmulator());

        // 501 closes every SDK page and shows the 登出游戏 toast.
        call(page, "{\"type\":501}");
        assertEquals(0, stack().size());
        assertTrue(toast("登出游戏"));
    }

    @Test
    public void aTallPageReportsTheKeyboardHeight() {
        // Type 100 opens a new page sized by webWidth and webHeight; the 2000 height is the
        // divisor below.
        call(page, "{\"type\":100,\"url\":\"" + server.baseUrl() + "/sdk/customer\",\"webWidth\":300,\"webHeight\":2000,"
                + "\"bExternalWeb\":\"0\",\"nextParam\":\"\",\"webTitle\":\"\",\"titleBarStyle\":\"\"}");
        ObviVanDialog tall = top();
        // A short idle lets the new page measure the keyboard.
        Screens.idleFor(100);
        ObviVanJSInteractive bridge = bridge(tall);
        assertTrue(bridge.getKeyboardHeight() > 0);
        // The percent is the keyboard height over the page's 2000: a 500-pixel keyboard gives
        // 0.25, which is passed to getInputHeight.
        assertEquals(bridge.getKeyboardHeight() / 2000f, bridge.getKeyboardHeightPercent(), 1e-6);
        assertEquals("javascript:getInputHeight(" + bridge.getKeyboardHeightPercent() + ")", js(tall));
    }

    @Test
    public void callPaymentOpensTheH5PayPageWithItsReferer() {
        // alipay_h5 opens a WebViewDialog titled 支付宝支付 on the given URL.
        bridge(page).callPayment("{\"type\":\"alipay_h5\",\"url\":\"" + server.baseUrl() + "/pay/alipay_h5?order_no=1\"}");
        idle();
        WebViewDialog alipay = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(alipay.getWindow().getDecorView()).contains("TextView \"支付宝支付\""));
        WebView web = view(alipay, "web_view");
        assertEquals(server.baseUrl() + "/pay/alipay_h5?order_no=1", shadowOf(web).getLastLoadedUrl());
        // wxpay_h5 with a referer opens one titled 微信支付 and sends that referer as the Referer
        // header.
        bridge(page).callPayment("{\"type\":\"wxpay_h5\",\"url\":\"" + server.baseUrl() + "/pay/wxpay_h5\",\"referer\":\"http://shop.example\"}");
        idle();
        WebViewDialog wx = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(wx.getWindow().getDecorView()).contains("TextView \"微信支付\""));
        assertEquals("http://shop.example", shadowOf((WebView) view(wx, "web_view")).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void qqServiceWaitsOnAPageUntilQqReturnsOrTheUserLeaves() {
        String wpa = "{\"type\":201,\"customQ\":\"12345\",\"customUrl\":\"" + server.baseUrl() + "/wpa.b.qq/chat\"}";
        // Type 201 with a web customUrl puts a waiting page over the current one (a stack of 2)
        // and loads the URL in its web view.
        call(page, wpa);
        ObviVanDialog wait = top();
        assertEquals(2, stack().size());
        assertTrue(Screens.texts(wait.getWindow().getDecorView()).contains("TextView \"正在启用QQ中\""));
        WebView hidden = view(wait, "web_view");
        assertEquals(server.baseUrl() + "/wpa.b.qq/chat", shadowOf(hidden).getLastLoadedUrl());
        // When that page reaches an mqqwpa link, the game activity starts the link for a result.
        shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "mqqwpa://im/chat?uin=12345");
        ShadowActivity.IntentForResult qq = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("mqqwpa://im/chat?uin=12345", qq.intent.getDataString());
        // Returning the result closes the waiting page and leaves the original page on top.
        shadowOf(game).receiveResult(qq.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(page, top());
        assertFalse(wait.isShowing());

        // From here, Robolectric fails to start intents that no activity resolves, so an mqqwpa
        // customUrl finds no app. customQ then goes to the clipboard and a toast says so.
        shadowOf(app).checkActivities(true);
        call(page, "{\"type\":201,\"customQ\":\"12345\",\"customUrl\":\"mqqwpa://im/chat?uin=12345\"}");
        assertEquals("12345", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toast("未安装QQ应用,客服QQ已经复制到剪切板"));

        call(page, wpa);
        ObviVanDialog again = top();
        // The waiting page becomes cancelable within 8 s when nothing returns.
        assertTrue(Screens.idleUntil(() -> shadowOf(again).isCancelable(), 8000));
        // Back on the waiting page closes every page, leaving the stack empty.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(0, stack().size());
    }
}
