/*
 * Runs the demo activity under Robolectric with the simple user and pay plugins, loaded by class
 * name, against a PlatformServer started for each test. Helpers click demo buttons, find views by
 * their text through Player, and return the Demo.Calls that records the callback codes each action
 * produces. Codes such as 100, 101, 102, 104 and 106 are then checked against logins, cancels,
 * logouts and payments. Toasts are read through ShadowToast after Screens waits for them.
 */
package com.obvivan.framework.simpleAct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivan.framework.simpleAct.plugin.PJsplugin;
import com.obvivan.framework.simpleAct.plugin.simpleUserPlugin;
import com.obvivan.framework.util.PlatformUntilTest;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.hongtu.Demo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;
import standin.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class simpleActTest {

    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        // The plugins are named by class so Demo can load them; Demo.restore in tearDown undoes
        // that before the server stops.
        activity = Demo.start("com.obvivan.framework.simpleAct.plugin.simpleUserPlugin",
                "com.obvivan.framework.simpleAct.plugin.simplePPlugin");
    }

    @After
    public void tearDown() {
        Demo.restore();
        server.stop();
    }

    /** Clicks the demo's login and then this button of the login dialog. */
    private Demo.Calls login(String button) {
        // The Calls object returned by the click collects codes that arrive later, so got can
        // check them after the button press.
        Demo.Calls calls = Demo.click(activity, "login");
        Dialog dialog = Demo.dialog();
        Player.find(dialog.getWindow().getDecorView(), button, Button.class).performClick();
        // Any button in the dialog must close it.
        assertFalse(dialog.isShowing());
        return calls;
    }

    /** Opens the register view from the login dialog and registers; gives the toast shown. */
    private String register(String account, String password) {
        Demo.click(activity, "login");
        Dialog dialog = Demo.dialog();
        // The text link switches the dialog to the register view, whose fields are read from the
        // same decor view.
        Player.find(dialog.getWindow().getDecorView(), "一键注册", TextView.class).performClick();
        View view = dialog.getWindow().getDecorView();
        EditText user = Player.find(view, null, EditText.class);
        // The password field is found inside the parent of the "显示" toggle, which separates it
        // from the first EditText, the username.
        EditText pass = Player.find((View) Player.find(view, "显示", TextView.class).getParent(), null, EditText.class);
        // The form comes filled with "test" and 8 letters or digits as the account, and "a111111"
        // as the password.
        assertTrue(user.getText().toString().matches("test[0-9a-zA-Z]{8}"));
        assertEquals("a111111", pass.getText().toString());
        // A null argument keeps the filled-in value.
        if (account != null) user.setText(account);
        if (password != null) pass.setText(password);
        // Clearing first means only a toast from this attempt is read. If none appears within 1500
        // ms, the result is null.
        ShadowToast.reset();
        Player.find(view, "一键注册", Button.class).performClick();
        assertFalse(dialog.isShowing());
        Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 1500);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the float icon and then this item of the test panel. */
    private void panel(String item) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The float icon is a TextView directly in the decor view; every such child is clicked.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TextView) {
                decor.getChildAt(i).performClick();
            }
        }
        Dialog dialog = Demo.dialog();
        ((View) Player.find(dialog.getWindow().getDecorView(), item, TextView.class).getParent()).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginWithTheTestAccountCancelAndLogout() {
        // The server's id for the account must come back as the user id in the login callback.
        long id = server.addAccount("testuser01", "testuser01", null);
        Demo.Calls calls = login("登录");
        assertTrue(calls.got(100));
        assertEquals(String.valueOf(id), calls.user.userId);
        // Pressing "失败" closes the dialog with code 106, and logout gives 101.
        assertTrue(login("失败").got(106));
        assertTrue(Demo.click(activity, "logout").got(101));
    }

    @Test
    public void oneKeyRegisterChecksLengths() {
        // The filled-in values register without a toast. A 3-letter account, a 5-character
        // password and a 13-character password are all rejected with the shown prefixes.
        assertNull(register(null, null));
        assertTrue(register("abc", null).startsWith("用户名过短"));
        assertTrue(register(null, "a1111").startsWith("密码过短"));
        assertTrue(register(null, "a111111111111").startsWith("密码过短"));
    }

    @Test
    public void payDialogCreatesTheOrderOrCancels() throws Exception {
        Demo.click(activity, "pay");
        Screens.idleFor(500);
        // Before login, pay shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        long id = server.addAccount("testuser01", "testuser01", null);
        assertTrue(login("登录").got(100));

        Demo.Calls calls = Demo.click(activity, "pay");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The pay dialog names the user id and an amount of 1.0.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("userId=" + id + ", amount=1.0,"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(calls.got(102));
        // Confirming gives 102 and creates a server order carrying the user id; cancelling gives
        // 104.
        assertEquals(String.valueOf(id), server.order(server.lastOrderNo()).getString("user_id"));

        calls = Demo.click(activity, "pay");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(calls.got(104));
    }

    @Test
    public void exitWithAndWithoutTheSdkBackPress() {
        List<String> exits = new ArrayList<>();
        GFExitListener listener = new GFExitListener() {
            @Override
            public void onExit() {
                exits.add("exit");
            }

            @Override
            public void onNoExitProvide() {
                exits.add("none");
            }
        };
        // Two rounds cover both back-key modes, because the panel item at the end of each round
        // flips useSdkBackPressed.
        for (int i = 0; i < 2; i++) {
            boolean sdk = simpleUserPlugin.useSdkBackPressed;
            activity.onBackPressed();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // The flag chooses the dialog title: with it set, the SDK's dialog shows, and its
            // neutral button leads to onExit; without it, the game's dialog shows and exit reports
            // onNoExitProvide.
            assertEquals(sdk ? "sdk发起退出游戏窗口" : "cp发起退出游戏窗口", shadowOf(shown).getTitle().toString());
            shown.dismiss();
            GFSDKPlugin.getInstance().exit(activity, listener);
            if (sdk) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            }
            // made is a final copy of the round's expected count, because the lambda can only
            // capture final values.
            int made = i + 1;
            Screens.idleUntil(() -> exits.size() == made, 2000);
            assertEquals(sdk ? "exit" : "none", exits.get(i));
            panel("切换退出窗口");
            assertEquals(!sdk, simpleUserPlugin.useSdkBackPressed);
        }
    }

    @Test
    public void floatPanelOffersItsItemsAndTheBlockingLogout() {
        panel("阻塞游戏界面注销界面");
        // The blocking logout item shows a dialog listing both texts and starts simpleActivity,
        // which is then built from that same intent.
        List<String> texts = Screens.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.contains("TextView \"测试数据\"") && texts.contains("TextView \"注销\""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(simpleActivity.class.getName(), next.getComponent().getClassName());
        Activity blocking = Robolectric.buildActivity(simpleActivity.class, next).setup().get();
        // A fresh recorder collects the code from the blocking activity's logout button, which
        // also finishes the activity.
        Demo.Calls calls = Demo.record(new Demo.Calls());
        Player.find(blocking.getWindow().getDecorView(), "注销", Button.class).performClick();
        assertTrue(blocking.isFinishing());
        assertTrue(calls.got(101));
        ShadowToast.reset();
        // Switching accounts only shows the "暂时没开放切换帐号" toast.
        panel("切换帐号");
        Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 1500);
        assertEquals("暂时没开放切换帐号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selfCheckCountsTheCallsNotMade() {
        // Calling createRoleInfo first makes sure the createRole entry is not marked as uncalled.
        Demo.click(activity, "createRoleInfo");
        panel("测试数据");
        Map<String, String> calls = PlatformUntilTest.getInstance().getMap();
        // Counts the entries whose text contains "未接入" or "未调用"; the header of the message must
        // match this count.
        long notMade = calls.values().stream().filter(v -> v.contains("未接入") || v.contains("未调用")).count();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message starts with the total number of entries and the not-made count, followed by
        // a newline, and then lists each entry.
        assertTrue(message.startsWith("事件数:" + calls.size() + "没调用:" + notMade + "\n"));
        assertTrue(message.contains("----init-----\n初始化SDK,必接:\ntrue\n"));
        assertFalse(calls.get("setGameRoleInfo_createRole").contains("未调用"));
        assertTrue(message.contains("----pay-----\n游戏调用支付接口记录, 记录最后一次支付数据,必接:\n" + calls.get("pay")));
    }

    @Test
    public void wapPayPageBridge() {
        // Opens the wap pay page on a server URL, checks that the WebView loaded it, and checks
        // that the page's JS bridge backGame call closes the dialog.
        simplePDialog page = new simplePDialog(activity);
        String url = server.baseUrl() + "/web/sdk/payment?order_no=1";
        page.setWebUrl(url);
        page.show();
        WebView web = Player.find(page.getWindow().getDecorView(), null, WebView.class);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        PJsplugin bridge = (PJsplugin) shadowOf(web).getJavascriptInterface(PJsplugin.ANDROIDJSPLUG);
        assertTrue(page.isShowing());
        bridge.backGame();
        assertFalse(page.isShowing());
    }
}
