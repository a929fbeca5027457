/*
 * Covers the login dialog against a test server. A good password hands the user to the game and
 * saves the account on the device. Empty fields and a wrong password keep the dialog open and
 * leave every login flag off. Saved accounts prefill the form and can be picked from a drop-down
 * or deleted from it, and the password field's eye and clear buttons are exercised.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.TestHost;

import static com.obvivan.sdk.ui.AccountRun.*;
import static org.junit.Assert.*;
import static standin.Player.*;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        finish(server);
    }

    @Test
    public void passwordLoginGivesTheGameItsUserAndSavesTheAccount() throws Exception {
        server.addAccount("alice", "secret1", "13800000001");
        Activity a = start();
        LoginDialog d = logIn(a, "alice", "secret1");
        gameGot(server, "alice");
        assertFalse(d.isShowing());
        assertNull(showing(Dialog.class));
        assertTrue(UserManager.getInstance().isLogin());
        // A non-empty access token shows that the login reply was stored.
        assertFalse(UserManager.getInstance().getAccessToken().isEmpty());
        // The device cache keeps the last user, the password for that username, and the account
        // list that the drop-down reads.
        assertEquals("alice", UserDateCacheUtil.getLastLoginUser(a));
        assertEquals("secret1", UserDateCacheUtil.getPasswordByUsername(a, "alice"));
        assertEquals("alice", AppUtil.getAllUserData(a).get(0).getUsername());
        // Exactly one welcome is recorded, for this account.
        assertEquals("[alice]", welcomed().toString());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheDialog() {
        server.addAccount("alice", "secret1", "13800000001");
        Activity a = start();
        // An empty username is caught first; the password is checked only once a name is present.
        LoginDialog d = logIn(a, "", "x");
        toast("请输入用户名");
        type(d, "edit_username", "alice");
        type(d, "edit_password", "");
        tap(d, "tv_login");
        toast("请输入密码");
        // Neither empty-field case sent a login request, because these checks run before the
        // server is contacted.
        assertFalse(server.requests().contains("POST /api/authorizations/login"));
        type(d, "edit_password", "wrong");
        tap(d, "tv_login");
        toast("账号或密码错误");
        // Waits 300 ms so that a late success would have time to show; the dialog stays open and
        // no login state is set.
        idleFor(300);
        assertTrue(d.isShowing());
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(GfSDKConfig.getInstance().isLogin());
        assertFalse(toasted("登录成功"));
    }

    @Test
    public void savedAccountsFillTheFormAndCanBeDeleted() {
        server.addAccount("alice", "secret1", "13800000001");
        server.addAccount("bob", "secret2", "13800000002");
        Activity a = start();
        logIn(a, "alice", "secret1");
        toast("登录成功");
        tap(a, "logout");
        // Logout clears the access token held by GFUserManager.
        assertNull(GFUserManager.getInstance().getAccessToken());
        logIn(a, "bob", "secret2");
        // Waits up to 10000 ms for the second login to finish before the activity is started
        // again.
        idleUntil(() -> UserManager.getInstance().isLogin(), 10000);

        // A new start opens the dialog prefilled with the account used last, and its saved
        // password.
        a = start();
        LoginDialog d = login(a, LoginDialog.class);
        assertEquals("bob", text(d, "edit_username"));
        assertEquals("secret2", text(d, "edit_password"));
        ListView list = dropDown(d, "obvivan_login_iv_more");
        // Both accounts are saved, with the account used last on row 0 and the earlier one on row
        // 1.
        assertEquals(2, list.getAdapter().getCount());
        tapRow(list, 1, "obvivan_login_dropdown_text");
        assertEquals("alice", text(d, "edit_username"));
        assertEquals("secret1", text(d, "edit_password"));

        // Delete asks for confirmation first: the negative button keeps both rows, and the
        // positive one removes the row both from the list and from stored user data.
        tapRow(list, 0, "obvivan_login_dropdown_delete");
        tap(waitFor(DelAccountTipsDialog.class), "btn_dialog_negative");
        assertEquals(2, list.getAdapter().getCount());
        tapRow(list, 0, "obvivan_login_dropdown_delete");
        tap(waitFor(DelAccountTipsDialog.class), "btn_dialog_positive");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, AppUtil.getAllUserData(a).size());
        assertEquals("alice", AppUtil.getAllUserData(a).get(0).getUsername());

        EditText password = view(d, "edit_password");
        // The eye toggles the field between plain text and password masking, and the delete icon
        // clears the field.
        tap(d, "obvivan_login_iv_eye");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(d, "obvivan_login_iv_eye");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(d, "obvivan_iv_password_delete");
        assertEquals("", text(d, "edit_password"));
    }
}
