/*
 * Exercises the find-password path opened from the login dialog's link. A code sent to a phone
 * leads to a list of the accounts bound to that phone, and one of them gets a new password. The
 * first test proves the reset: a login with the old password fails and a login with the new one
 * reaches the game. The second test checks that the code step refuses empty fields, a wrong code
 * and a phone with no accounts, and that its back button returns to the login dialog.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.widget.ListView;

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
public class FindPasswordValidateCodeDialogTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        finish(server);
    }

    /** The login dialog's find-password link up to dialog 6, its country codes loaded. */
    private FindPasswordValidateCodeDialog codeStep(Activity a) {
        tap(login(a, LoginDialog.class), "tv_find_password");
        FindPasswordValidateCodeDialog f = waitFor(FindPasswordValidateCodeDialog.class);
        settle();
        return f;
    }

    @Test
    public void aCodeToThePhoneResetsThePasswordOfOneOfItsAccounts() throws Exception {
        // Two accounts share one phone, so the list has two rows, and the first account added is
        // the one shown by default.
        server.addAccount("hank", "old-pw", "13600000001");
        server.addAccount("hank2", "old-pw2", "13600000001");
        Activity a = start();
        FindPasswordValidateCodeDialog f = codeStep(a);
        type(f, "edit_code", sendCode(server, f, "13600000001"));
        tap(f, "tv_next");
        FindPasswordAccountListDialog list = waitFor(FindPasswordAccountListDialog.class);
        assertFalse(f.isShowing());
        assertEquals("hank", text(list, "text_username"));
        ListView accounts = dropDown(list, "obvivan_login_iv_more");
        assertEquals(2, accounts.getAdapter().getCount());
        // Row 1 picks the second account; the reset applies to whichever username is shown when
        // tv_next is tapped.
        tapRow(accounts, 1, "obvivan_login_dropdown_text");
        assertEquals("hank2", text(list, "text_username"));
        // Tapping next with an empty password only raises the prompt, and the list dialog stays
        // open.
        tap(list, "tv_next");
        toast("请输入密码");
        type(list, "edit_password", "new-pw2");
        tap(list, "tv_next");
        toast("重置密码成功");
        // A successful reset returns to the login dialog, where the old and new passwords are both
        // tried.
        LoginDialog d = waitFor(LoginDialog.class);

        type(d, "edit_username", "hank2");
        type(d, "edit_password", "old-pw2");
        tap(d, "tv_login");
        toast("账号或密码错误");
        type(d, "edit_password", "new-pw2");
        tap(d, "tv_login");
        gameGot(server, "hank2");
    }

    @Test
    public void aRefusedCodeOrAPhoneWithoutAccountsStaysOnTheCodeStep() {
        server.addAccount("ivy", "pw", "13600000002");
        FindPasswordValidateCodeDialog f = codeStep(start());
        tap(f, "tv_next");
        toast("请输入手机号");
        type(f, "edit_phone", "13600000002");
        tap(f, "tv_next");
        toast("请输入验证码");
        type(f, "edit_code", "000000");
        tap(f, "tv_next");
        toast("验证码错误或已过期");
        // This code goes to a number that has no accounts, so the code check passes and the
        // account lookup fails.
        type(f, "edit_code", sendCode(server, f, "13600000009"));
        tap(f, "tv_next");
        toast("该手机号未绑定账号");
        // settle lets any follow-up work run before the test asserts that the list dialog never
        // appeared.
        settle();
        assertTrue(f.isShowing());
        assertNull(showing(FindPasswordAccountListDialog.class));
        tap(f, "btn_back");
        assertNotNull(waitFor(LoginDialog.class));
    }
}
