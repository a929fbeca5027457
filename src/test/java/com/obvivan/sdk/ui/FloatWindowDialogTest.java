/*
 * Covers the floating panel's tabs after a new account logs in. The web tabs load server pages
 * that carry the SDK token, and the red points follow the server's notice counts. The user tab's
 * profile, real-name, nickname, password, phone and avatar actions are covered, along with logout,
 * the hidden codes typed after a double tap on the avatar, and dropping the shared dialog
 * instances. setUp starts a server and Game_Activity and signs up "panel" with pass1234; each test
 * then opens the panel into the panel field, and tearDown finishes the activity before stopping
 * the server.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.floatball.FloatSteps;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.sdk.floatball.FloatSteps.answer;
import static com.obvivan.sdk.floatball.FloatSteps.settle;
import static com.obvivan.sdk.floatball.FloatSteps.waitFor;
import static com.obvivan.sdk.floatball.FloatSteps.toast;
import static com.obvivan.sdk.floatball.FloatSteps.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Player.tap;
import static standin.Player.type;
import static standin.Player.view;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowDialogTest {
    private PlatformServer server;
    private ActivityController<Game_Activity> game;
    /**
     * Root view of the open panel, set by each test through FloatSteps.openPanel; text, click,
     * load and web all read from it, so they only work after it is set.
     */
    private View panel;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        game = FloatSteps.start();
        FloatSteps.loginNew(game.get(), server, "panel", "pass1234");
    }

    @After
    public void tearDown() {
        FloatSteps.finish(game);
        server.stop();
    }

    private String text(String id) {
        return Player.text(panel, id);
    }

    private void click(String id) {
        // A tap followed by settle, so toasts and view switches caused by the tap are in place
        // before the next assertion.
        tap(panel, id);
        settle();
    }

    private String field(String key) {
        // Reads a field of the account as the server stores it; a missing key becomes an
        // AssertionError, so callers need no throws clause.
        try {
            return server.account("panel").getString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a web tab; gives the page it loads (read before the panel's next layout pass, which loads its keyboard script). */
    private String load(String tab, String menu) {
        tap(panel, tab);
        return web("obvivan_float_menu_" + menu).getUrl();
    }

    /** Runs the looper one task at a time until the tab's WebView has loaded a page (not a script); gives it. */
    private String pageOf(String menu) throws InterruptedException {
        // The deadline is five seconds in nanoseconds; if no page with sdk_token= has loaded by
        // then, the method returns null.
        long end = System.nanoTime() + 5_000_000_000L;
        while (System.nanoTime() < end) {
            // When the main looper is idle, it sleeps briefly so that outside work can post a
            // task; otherwise it runs exactly one task, so the URL is checked between tasks.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            String url = web("obvivan_float_menu_" + menu).getUrl();
            // Only a URL that contains sdk_token= counts as the page, which skips the script
            // loads.
            if (url != null && url.contains("sdk_token=")) {
                return url;
            }
        }
        return null;
    }

    private WebView web(String menu) {
        // The WebView is the first child of the fl_menu_web container inside the tab's menu view;
        // the casts fail if that layout changes.
        return (WebView) ((ViewGroup) view(view(panel, menu), "fl_menu_web")).getChildAt(0);
    }

    @Test
    public void webTabsLoadTheirPagesWithTheSdkTokenAndRedPointsFollowTheNoticesAndThePage() {
        // With notice counts (1, 0, 2), the help, message and user points are expected to show and
        // the gift point is not.
        server.setNoticeCounts(1, 0, 2);
        panel = FloatSteps.openPanel(game.get());
        assertTrue(waitFor(() -> visible(panel, "iv_help_point")));
        assertTrue(visible(panel, "iv_message_point") && visible(panel, "iv_user_point") && !visible(panel, "iv_gift_point"));
        // Each row holds the tab layout id, the menu suffix used to find its WebView, and the path
        // segment the server page lives under.
        String[][] tabs = {{"layout_social", "social", "community"}, {"layout_message", "message", "info"},
                {"layout_gift", "gift", "gift"}, {"layout_help", "help", "customer"}};
        for (String[] tab : tabs) {
            // The URL must be exactly baseUrl/sdk/<path>, with sdk_game, sdk_company and the
            // current access token as sdk_token, in that order.
            assertEquals(server.baseUrl() + "/sdk/" + tab[2] + "?sdk_game=lmhy&sdk_company=obvivan&sdk_token=" + UserManager.getInstance().getAccessToken(),
                    load(tab[0], tab[1]));
        }
        settle();
        // The object registered under the name "android" on the help tab's WebView; calling its
        // refresh methods makes the panel fetch the new counts (0, 5, 0), after which only the
        // gift point stays visible.
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web("obvivan_float_menu_help")).getJavascriptInterface("android");
        server.setNoticeCounts(0, 5, 0);
        bridge.refreshMessagePoint();
        bridge.refreshGiftPoint();
        bridge.refreshServicePoint();
        assertTrue(waitFor(() -> visible(panel, "iv_gift_point") && !visible(panel, "iv_message_point")
                && !visible(panel, "iv_help_point") && !visible(panel, "iv_user_point")));
    }

    @Test
    public void aTokenNearItsEndIsRefreshedBeforeTheTabsPageLoads() throws InterruptedException {
        // A token lifetime of 300 seconds puts the newly issued token near its end, so opening a
        // web tab must refresh the token first.
        server.setTokenTtlSeconds(300);
        // A second account logs in so that the short-lived token is the one in use.
        FloatSteps.loginNew(game.get(), server, "web", "pass1234");
        String loginToken = UserManager.getInstance().getAccessToken();
        panel = FloatSteps.openPanel(game.get());
        // Null right after the tap: the page waits for the refresh, whereas in the first test load
        // gives the URL at once.
        assertNull(load("layout_social", "social"));
        String page = pageOf("social");
        // The refresh request reached the server, the stored token changed, and the page ends with
        // the new token rather than the login token.
        assertTrue(server.requests().contains("POST /api/authorizations/update"));
        assertNotEquals(loginToken, UserManager.getInstance().getAccessToken());
        assertTrue(page, page.endsWith("&sdk_token=" + UserManager.getInstance().getAccessToken()));
    }

    @Test
    public void userTabShowsProfileAndIdentifySetsTheRealNameState() {
        panel = FloatSteps.openPanel(game.get());
        click("layout_user");
        // The bound phone 13812345678 is shown with its middle four digits masked.
        assertEquals("138****5678", text("tv_phone"));
        assertEquals("panel", text("tv_name"));
        assertEquals(GFSDKPlugin.getInstance().getVersion(), text("tv_version"));
        // A hidden tv_identify means the account is not verified yet; after a successful check and
        // a reopen it shows, and layout_identify stops being clickable.
        assertFalse(visible(panel, "tv_identify"));
        click("layout_identify");
        assertTrue(visible(panel, "obvivan_float_menu_identify"));
        click("tv_identify_submit");
        assertTrue(toast("请输入姓名"));
        type(panel, "edit_name", "张三");
        click("tv_identify_submit");
        assertTrue(toast("请输入身份证号"));
        type(panel, "edit_identify", "1234");
        click("tv_identify_submit");
        // A four-digit ID number is refused with the combined name-and-number message.
        assertTrue(toast("请输入正确的姓名和身份证号"));
        type(panel, "edit_identify", "11010519491231002X");
        click("tv_identify_submit");
        assertTrue(toast("实名认证成功"));
        assertTrue(visible(panel, "obvivan_float_menu_user_info"));
        // A touch on the space view closes the panel and clears its singleton, so
        // getInstance(null) gives null.
        view(panel, "space").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(FloatWindowDialog.getInstance(null));
        panel = FloatSteps.openPanel(game.get());
        click("layout_user");
        assertTrue(waitFor(() -> visible(panel, "tv_identify")));
        assertFalse(view(panel, "layout_identify").isClickable());
    }

    @Test
    public void editNicknameIsCappedAtTenAndSavedOnTheOfficialHost() {
        panel = FloatSteps.openPanel(game.get());
        click("layout_user");
        click("layout_edit_name");
        assertEquals("panel", answer(DialogInterface.BUTTON_POSITIVE, ""));
        assertTrue(toast("请输入昵称"));
        assertEquals("panel", text("tv_name"));
        click("layout_edit_name");
        // Eleven characters are typed and only the first ten are kept, both on screen and in the
        // server's record.
        assertEquals("panel", answer(DialogInterface.BUTTON_POSITIVE, "一二三四五六七八九十十一"));
        assertTrue(toast("修改昵称成功"));
        assertEquals("一二三四五六七八九十", text("tv_name"));
        assertEquals("一二三四五六七八九十", field("nickname"));
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPasswordIsRefusedAfterwards() {
        panel = FloatSteps.openPanel(game.get());
        click("layout_user");
        click("layout_change_password");
        // Each row holds the old, new and confirm passwords, then the toast expected on submit;
        // null marks the last row, which should succeed and has no toast to check.
        String[][] steps = {{"", "", "", "请输入原密码"}, {"pass1234", "", "", "请输入新密码"}, {"pass1234", "newpass1", "", "请确认新密码"},
                {"pass1234", "newpass1", "newpass2", "新密码和确认密码不一致"}, {"wrong", "newpass1", "newpass1", "原密码错误"},
                {"pass1234", "newpass1", "newpass1", null}};
        for (String[] step : steps) {
            type(panel, "edit_original_password", step[0]);
            type(panel, "edit_new_password", step[1]);
            type(panel, "edit_confirm_password", step[2]);
            click("tv_change_password_submit");
            // The old password is the assertion message, so a failing row can be identified.
            assertTrue(step[0], step[3] == null || toast(step[3]));
        }
        assertTrue(waitFor(() -> visible(panel, "obvivan_float_menu_user_info")));
        // Exactly two requests reach the server, so four of the six rows are refused before
        // anything is sent.
        assertEquals(2, server.requests().stream().filter(r -> r.equals("POST /api/users/change_password")).count());
        tap(game.get(), "logout");
        // After logout the old password no longer logs in, while the new one does.
        assertFalse(FloatSteps.login(game.get(), "panel", "pass1234"));
        assertTrue(FloatSteps.login(game.get(), "panel", "newpass1"));
    }

    @Test
    public void bindPhoneNeedsBothCodesAndChangesTheBoundPhone() {
        panel = FloatSteps.openPanel(game.get());
        click("layout_user");
        click("layout_bind_phone");
        assertTrue(waitFor(() -> visible(panel, "obvivan_float_menu_bind_phone")));
        // The current phone is shown masked, and the zone picker starts at +86.
        assertEquals("已绑定手机号：138****5678", text("tv_origin_phone"));
        assertEquals("+86", text("obvivan_sms_config_text"));
        click("tv_bind_phone_submit");
        assertTrue(toast("请输入验证码"));
        tap(panel, "tv_send_origin_code");
        // Sending the original phone's code starts a countdown at 59 and disables that button.
        assertEquals("重发(59)", text("tv_send_origin_code"));
        assertFalse(view(panel, "tv_send_origin_code").isEnabled());
        click("obvivan_sms_config_text");
        // The zone list opens as a popup window, and row 1 picks +852.
        ListView zones = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(zones.getAdapter().getView(1, null, zones), "obvivan_sms_config_dropdown_text");
        assertEquals("+852", text("obvivan_sms_config_text"));
        type(panel, "edit_phone", "91234567");
        click("tv_send_code");
        // A number outside the default zone is stored as zone+number, as in 852+91234567, and that
        // same string is saved as the bound phone.
        assertTrue(waitFor(() -> server.lastSmsCode("852+91234567") != null && server.lastSmsCode("13812345678") != null));
        type(panel, "edit_origin_code", server.lastSmsCode("13812345678"));
        type(panel, "edit_code", server.lastSmsCode("852+91234567"));
        click("tv_bind_phone_submit");
        assertTrue(toast("绑定手机号成功"));
        assertEquals("852+91234567", field("phone"));
        // The new phone is displayed with its zone, keeping the first two and last two digits and
        // masking the rest.
        assertTrue(waitFor(() -> text("tv_phone").equals("+852 91****67")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadAvatarPicksCropsAndSendsTheImage() throws Exception {
        panel = FloatSteps.openPanel(game.get());
        click("layout_user");
        click("layout_upload_avatar");
        ShadowActivity screen = shadowOf(game.get());
        // Grants the camera permission by answering the last request with that request's code,
        // after which the panel opens a chooser.
        game.get().onRequestPermissionsResult(screen.getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A 300x200 PNG in the cache directory is the picked image, returned as the chooser's
        // result.
        File picked = new File(game.get().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload is asynchronous, so waitFor polls until save_avatar is requested and
        // avatar_url is set on the server.
        assertTrue(waitFor(() -> server.requests().contains("POST /api/users/save_avatar")));
        assertTrue(waitFor(() -> !field("avatar_url").isEmpty()));
        view(panel, "space").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        panel = FloatSteps.openPanel(game.get());
        // Reopening the panel fetches the avatar from /avatar/<account id>.
        assertTrue(waitFor(() -> server.requests().contains("GET /avatar/" + field("id"))));
    }

    @Test
    public void logOutFromThePanelTellsTheGame101AndTakesTheBallAway() {
        List<Integer> codes = new ArrayList<>();
        // Records each code the SDK passes to the game's logout callback.
        GFSDKPlugin.getInstance().setLogoutCallback((code, data) -> codes.add(code));
        panel = FloatSteps.openPanel(game.get());
        click("layout_user");
        click("layout_switch_account");
        // The neutral button on the dialog shown after switch-account leads to logout; exactly one
        // callback, with code 101, is expected.
        answer(DialogInterface.BUTTON_NEUTRAL, null);
        settle();
        assertEquals(List.of(101), codes);
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(FloatBallManager.getInstance().isShow());
        assertNull(FloatWindowDialog.getInstance(null));
    }

    @Test
    public void hiddenEntryCodesShowSampleTipsAndOpenTheIm() {
        panel = FloatSteps.openPanel(game.get());
        // Each row pairs a hidden code with text expected in the tip dialog that code opens.
        String[][] codes = {{"shichangxianzhi", "1小时"}, {"bunengdenglu", "20时-21时"}, {"8suichongzhi", "不得充值"},
                {"16suichongzhi", "50元"}, {"18suichongzhi", "100元"}};
        for (String[] code : codes) {
            // Each round waits 600 ms, then two taps on the avatar hide the panel and bring up the
            // code input.
            FloatSteps.pause(600);
            click("iv_avatar");
            click("iv_avatar");
            assertFalse(FloatWindowDialog.getInstance(null).isShowing());
            answer(DialogInterface.BUTTON_POSITIVE, code[0]);
            assertTrue(code[0], ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                    && Screens.texts(d.getWindow().getDecorView()).toString().contains(code[1])));
            // Once the tip shows, the panel is showing again.
            assertTrue(FloatWindowDialog.getInstance(null).isShowing());
        }
        FloatSteps.pause(600);
        click("iv_avatar");
        click("iv_avatar");
        answer(DialogInterface.BUTTON_POSITIVE, "openim");
        Intent im = shadowOf(game.get()).getNextStartedActivity();
        // openim starts an activity whose url extra points at /chat, with the access token as
        // platform_token.
        assertTrue(im.getStringExtra("url").startsWith(server.baseUrl() + "/chat?platform_token=" + UserManager.getInstance().getAccessToken()));
    }

    @Test
    public void droppingTheDialogsDropsThePanelAndTheCashierForTheNextScreen() {
        // Both singletons are built for the game activity; onDestory drops them, so the next
        // activity gets new instances.
        FloatWindowDialog panel = FloatWindowDialog.getInstance(game.get());
        AppPayDialog cashier = AppPayDialog.getInstance(game.get());
        ObvivanDialogManager.onDestory();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotSame(panel, FloatWindowDialog.getInstance(next));
        assertNotSame(cashier, AppPayDialog.getInstance(next));
    }
}
