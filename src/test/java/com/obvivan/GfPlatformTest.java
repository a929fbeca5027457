/*
 * Runs the login flow end to end under Robolectric against a PlatformServer started for each test.
 * The tests register an account on the server, drive the dialogs through the statically imported
 * helpers (start, login, type, tap, restart), and check toasts, the auto-login flag in
 * UserDateCacheUtil, the game's logout callback and which dialog is showing. finish(server) in
 * tearDown closes each test.
 */
package com.obvivan;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.widget.CheckBox;

import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.ui.LoginDialog;
import com.obvivan.sdk.ui.view.loginloadingToast;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;
import standin.TestHost;

import static com.obvivan.sdk.ui.AccountRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.Player.*;

@RunWith(RobolectricTestRunner.class)
public class GfPlatformTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        finish(server);
    }

    /** Logs alice in through the dialog with the auto-login box as given. */
    private Activity loggedIn(boolean autoLogin) {
        // Logs in through the dialog, then waits for the success toast, so callers start from a
        // signed-in state.
        Activity a = start();
        LoginDialog d = login(a, LoginDialog.class);
        ((CheckBox) view(d, "cb_auto_login")).setChecked(autoLogin);
        type(d, "edit_username", "alice");
        type(d, "edit_password", "secret1");
        tap(d, "tv_login");
        toast("登录成功");
        return a;
    }

    @Test
    public void autoLoginLogsTheSavedAccountInAndSwitchAccountOpensTheDialog() throws Exception {
        // The account has to exist on the server before the dialog can log in with it.
        server.addAccount("alice", "secret1", "13800000001");
        loggedIn(true);
        // A ticked box is stored as auto-login.
        assertTrue(UserDateCacheUtil.getCanAutoLogin());

        // On the next launch, auto-login shows the loading dialog with the saved account's name
        // instead of the login dialog.
        loginloadingToast.loginloadingDialog loading = login(restart(), loginloadingToast.loginloadingDialog.class);
        assertEquals("正在登陆alice...", text(loading, "txt_tip"));
        clearToasts();
        gameGot(server, "alice");
        // Once the game has received the user, the loading dialog is gone and no login dialog
        // appears.
        assertFalse(loading.isShowing());
        assertNull(showing(LoginDialog.class));

        loading = login(restart(), loginloadingToast.loginloadingDialog.class);
        // Lets part of the loading time pass before tapping the switch-account button.
        idleFor(600);
        tap(loading, "btn_swtich_account");
        toast("登出游戏");
        assertNotNull(waitFor(LoginDialog.class));
        // Switching accounts opens the login dialog and turns auto-login off.
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        clearToasts();
        // Waiting 2500 ms with no success toast shows that the pending auto-login was cancelled.
        idleFor(2500);
        assertFalse(toasted("登录成功"));
    }

    @Test
    public void anUntickedAutoLoginBoxShowsTheDialogNextTime() {
        server.addAccount("alice", "secret1", "13800000001");
        loggedIn(false);
        // An unticked box saves no auto-login, so the next launch shows the dialog with the box
        // unticked and the last username filled in.
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        LoginDialog d = login(restart(), LoginDialog.class);
        assertFalse(((CheckBox) view(d, "cb_auto_login")).isChecked());
        assertEquals("alice", text(d, "edit_username"));
    }

    @Test
    public void logoutTellsTheGameAndTurnsAutoLoginOff() {
        server.addAccount("alice", "secret1", "13800000001");
        Activity a = loggedIn(true);
        assertTrue(UserDateCacheUtil.getCanAutoLogin());
        List<Integer> codes = new ArrayList<>();
        // Records every code the logout callback receives.
        GFSDKPlugin.getInstance().setLogoutCallback((code, data) -> codes.add(code));
        tap(a, "logout");
        idleFor(200);
        // Logout gives exactly one callback, with code 101, signs the user out, turns auto-login
        // off and brings the dialog back.
        assertEquals("[101]", codes.toString());
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        assertNotNull(login(a, LoginDialog.class));
    }

    @Test
    public void logoutLeavesNoAccessToken() {
        server.addAccount("alice", "secret1", "13800000001");
        tap(loggedIn(true), "logout");
        idleFor(200);
        // After logout there is no access token, and the token counts as expired.
        assertNull(UserManager.getInstance().getAccessToken());
        assertTrue(UserManager.getInstance().isAccessTokenExpire());
    }

    @Test
    public void theLoginTipNamesTheAccountOfTheLatestLogin() {
        loginloadingToast.Show(start(), "alice", null);
        loginloadingToast.Show(restart(), "bob", null);
        // When the tip is shown twice, the dialog on screen names the account from the second
        // call.
        assertEquals("正在登陆bob...", text(showing(loginloadingToast.loginloadingDialog.class), "txt_tip"));
        // Lets the remaining delayed work run before teardown.
        idleFor(2500);
    }

    @Test
    public void backKeyLeavesTheExitToTheGame() {
        Activity a = start();
        // The back key shows the game's exit dialog and leaves the activity running.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("cp发起退出游戏窗口", shadowOf(exit).getTitle().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void withoutTheServerLoginShowsTheNetworkTip() {
        login(start(), LoginDialog.class);
        // With the server stopped, both a restart and a tap on login show the network tip, and no
        // dialog is opened.
        server.stop();
        Activity a = restart();
        toast("网络异常，请重启游戏再试");
        clearToasts();
        tap(a, "login");
        toast("网络异常，请重启游戏再试");
        assertNull(showing(Dialog.class));

        // Reassigning the field lets tearDown stop the new server; login works again once the
        // server is back.
        server = TestHost.startServer();
        assertNotNull(login(start(), LoginDialog.class));
    }
}
