/*
 * Exercises WebViewWindowManager's page stack, which ObviVanDialogManager reports. Pages are
 * opened from the plugin APIs and from a page's own JSON calls, each selected by a numeric "type".
 * The tests check how the title bar, the visibility of covered pages, and closing behave. Each
 * test starts signed in with an empty stack, and every page interaction is followed by idle so
 * posted work has run. The IM chat runs in its own WebViewActivity, and the back key there is
 * steered by the page through goBack.
 */
package com.obvivan.sdk.web_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvivan.framework.plugin.GfPublicPlugin;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdk.web_ui.activity.WebViewActivity;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialog;
import com.obvivan.sdk.web_ui.web_logic.ObviVanJSInteractive;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;
import standin.TestHost;

import static com.obvivan.sdk.web_ui.WebPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;
import static standin.Player.tap;
import static standin.Player.text;
import static standin.Player.view;

@RunWith(RobolectricTestRunner.class)
public class WebViewWindowManagerTest {

    private PlatformServer server;
    /**
     * The controller is kept alongside its activity, which the tests check is never finished by
     * closing pages.
     */
    private ActivityController<Game_Activity> demo;
    private Activity game;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        demo = loggedIn(server);
        game = demo.get();
    }

    @After
    public void tearDown() {
        done(server);
    }

    @Test
    public void innerBoxOpensAPageWithoutTitleBarAndOtherTypesOneWithTitleBar() throws Exception {
        GFSDKPlugin.getInstance().openInnerBox("{\"game\":\"g1\"}");
        idle();
        ObviVanDialog box = top();
        assertEquals(1, stack().size());
        assertTrue(box.isShowing());
        // Inner box pages are shown without a title bar.
        assertEquals(View.GONE, view(box, "tbv_title").getVisibility());
        // Type 304 asks for the next-page parameters. The reply is a javascript callback whose
        // JSON holds paramDic, with the box's own arguments and a validate URL built from the SDK
        // host, an empty platform and the current access token.
        call(box, "{\"type\":304,\"param\":\"p\",\"callback\":\"cb\"}");
        JSONObject next = arg(js(box)).getJSONObject("paramDic");
        assertEquals("g1", next.getString("game"));
        assertEquals("inner_box", next.getString("type"));
        assertEquals(server.baseUrl() + "/validate?sdk_platform=&sdk_token=" + GFUserManager.getInstance().getAccessToken(), next.getString("url"));

        GfPublicPlugin.getInstance().openWebview(new JSONObject().put("type", "notice").put("url", server.baseUrl() + "/notice").put("title", "公告"));
        idle();
        ObviVanDialog notice = top();
        assertEquals(2, stack().size());
        assertEquals(View.VISIBLE, view(notice, "tbv_title").getVisibility());
        assertEquals("公告", text(notice, "tv_title"));
        // A covered page is made INVISIBLE rather than removed, and it reappears when the page
        // above it closes.
        assertEquals(View.INVISIBLE, box.getView().getVisibility());

        tap(notice, "im_right");
        idle();
        assertEquals(1, stack().size());
        assertFalse(notice.isShowing());
        assertEquals(View.VISIBLE, box.getView().getVisibility());
        // Closing pages never finishes the game activity.
        assertFalse(game.isFinishing());
    }

    @Test
    public void aPageOfInlineHtmlIsLoadedOnceAsWritten() {
        WebViewWindowManager.openWebPage("", "", "<p>50% off, #1</p>", 1, 0, 0, false, "");
        idle();
        WebView web = web(top());
        // The text contains % and #, which a plain loadData call would read as URL syntax. The
        // test checks the page was given to loadDataWithBaseURL unchanged and that loadData was
        // never used.
        assertEquals("<p>50% off, #1</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertNull(shadowOf(web).getLastLoadData());
    }

    @Test
    public void aSecurePageLoadsNoPlainHttpContent() {
        GFSDKPlugin.getInstance().openInnerBox("{}");
        idle();
        // The page refuses plain http content even when it is loaded from the secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(top()).getSettings().getMixedContentMode());
    }

    private String open(String path, String titleBarStyle) {
        // Builds a type 100 request for a full-size page. The path doubles as the title so it can
        // be checked; titleBarStyle "0" shows the bar and "1" hides it.
        return "{\"type\":100,\"url\":\"" + server.baseUrl() + path + "\",\"webWidth\":-1,\"webHeight\":-1,\"bExternalWeb\":\"1\","
                + "\"nextParam\":\"\",\"webTitle\":\"" + path + "\",\"titleBarStyle\":\"" + titleBarStyle + "\"}";
    }

    @Test
    public void thePageStackFollowsThePagesCalls() {
        GFSDKPlugin.getInstance().openInnerBox("{}");
        idle();
        ObviVanDialog a = top();
        call(a, open("/sdk/gift", "0"));
        ObviVanDialog b = top();
        assertEquals("/sdk/gift", text(b, "tv_title"));
        // Type 203 renames the calling page's title bar.
        call(b, "{\"type\":203,\"title\":\"礼包\"}");
        assertEquals("礼包", text(b, "tv_title"));
        call(b, open("/sdk/info", "1"));
        ObviVanDialog c = top();
        assertEquals(View.GONE, view(c, "tbv_title").getVisibility());
        assertEquals(3, stack().size());
        assertTrue(View.INVISIBLE == a.getView().getVisibility() && View.INVISIBLE == b.getView().getVisibility());

        // An index beyond the stack is ignored, and index 1 removes only the page at that
        // position.
        call(c, "{\"type\":104,\"index\":9}");
        assertEquals(3, stack().size());
        call(c, "{\"type\":104,\"index\":1}");
        assertEquals(2, stack().size());
        assertFalse(b.isShowing());
        assertEquals(c, top());
        call(c, open("/sdk/community", "0"));
        ObviVanDialog d = top();
        // Type 101 with num 1 closes the calling page and makes the one beneath visible again.
        call(d, "{\"type\":101,\"num\":1}");
        assertEquals(c, top());
        assertEquals(View.VISIBLE, c.getView().getVisibility());
        call(c, open("/notice", "0"));
        // Type 102 closes every page except the caller, so only the /notice page is left.
        call(top(), "{\"type\":102}");
        assertEquals(1, stack().size());
        assertFalse(a.isShowing() || c.isShowing());
        // Type 103 closes the last page and leaves the stack empty, while the game keeps running.
        call(top(), "{\"type\":103}");
        assertEquals(0, stack().size());
        assertFalse(game.isFinishing());
    }

    @Test
    public void imOpensTheChatInItsOwnActivityAndTheBackKeyFollowsThePage() throws Exception {
        GFSDKPlugin.getInstance().openIm();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // The chat URL carries the access token, an empty platform and a URL-encoded meta JSON
        // built from the reported role.
        assertTrue(url.startsWith(server.baseUrl() + "/chat?platform_token=" + GFUserManager.getInstance().getAccessToken() + "&platform=&meta="));
        JSONObject meta = new JSONObject(Uri.decode(url.substring(url.indexOf("&meta=") + 6)));
        // Each meta entry is an object whose "value" holds the role field.
        assertEquals("1", meta.getJSONObject("role_id").getString("value"));
        assertEquals("区服名称", meta.getJSONObject("zone_name").getString("value"));

        WebViewActivity im = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        ObviVanDialog chat = top();
        assertEquals(1, stack().size());
        assertEquals(View.GONE, view(chat, "tbv_title").getVisibility());
        ObviVanJSInteractive page = bridge(chat);
        // The back key is handled in a way the page chooses through goBack. A true first argument
        // sends it to the WebView's history. A false one keeps the page open, unless the second
        // argument is "exit", in which case the page closes and the activity finishes.
        shadowOf(web(chat)).setCanGoBack(true);
        page.goBack(true, "");
        back(chat);
        assertEquals(1, shadowOf(web(chat)).getGoBackInvocations());
        page.goBack(false, "");
        back(chat);
        assertTrue(chat.isShowing() && !im.isFinishing());
        page.goBack(false, "exit");
        back(chat);
        page.goBack(false, "");
        assertEquals(0, stack().size());
        assertTrue(im.isFinishing());

        GFSDKPlugin.getInstance().openImWithGroupid("g7");
        // A group id is appended as the last query parameter of the chat URL.
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("url").endsWith("&public_group_id=g7"));
    }

    private static void back(Dialog dialog) {
        // A full press, down then up, is sent because a down event alone may not count as a back
        // press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void thePageHearsWhenTheAppGoesToTheBackgroundAndReturns() {
        GFSDKPlugin.getInstance().openInnerBox("{}");
        idle();
        ObviVanDialog box = top();
        call(box, open("/notice", "0"));
        // Closing the notice leaves the inner box on top, so it is the page told about the
        // background and foreground changes.
        tap(top(), "im_right");
        getInstrumentation().callActivityOnStop(game);
        assertEquals("javascript:onBack()", js(box));
        getInstrumentation().callActivityOnStart(game);
        assertEquals("javascript:onFront()", js(box));
    }
}
