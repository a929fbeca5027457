/*
 * Drives the phone-binding code dialog that appears after an account with an empty phone logs in.
 * Each test runs against a fresh PlatformServer, started in setUp and finished in tearDown. One
 * test binds a phone with a code the server sent, then completes the real-name dialog that the
 * server's login-cert setting brings up. The other walks through each refusal and checks that
 * nothing changes on the server.
 */
package com.obvivan.sdk.ui;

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
public class BinePhoneValidateCodeDialogTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        finish(server);
    }

    /** dave, who has no phone, logged in through the login dialog: dialog 7 follows. */
    private BinePhoneValidateCodeDialog afterLogin() throws Exception {
        // The third argument is the account's phone, and it is empty, so the binding dialog is
        // expected after login and not just the game.
        server.addAccount("dave", "pw-dave", "");
        logIn(start(), "dave", "pw-dave");
        gameGot(server, "dave");
        BinePhoneValidateCodeDialog b = waitFor(BinePhoneValidateCodeDialog.class);
        // settle lets queued work finish, so the dialog's fields are ready before the caller types
        // into them.
        settle();
        return b;
    }

    @Test
    public void bindingAPhoneThenTheRealNameCheckTheServerAsksFor() throws Exception {
        // Login cert 1 makes the server ask for the real-name check, so IdentifyDialog is expected
        // once the phone is bound.
        server.setLoginCert(1);
        BinePhoneValidateCodeDialog b = afterLogin();
        type(b, "edit_code", sendCode(server, b, "13700000001"));
        tap(b, "tv_bind_phone");
        IdentifyDialog id = waitFor(IdentifyDialog.class);
        assertFalse(b.isShowing());
        assertEquals("13700000001", server.account("dave").optString("phone"));

        // The back button shows here because the check is asked for but not forced;
        // IdentifyDialogTest also sets setForceCert(1), and there the button is hidden.
        assertTrue(view(id, "btn_back").isShown());
        type(id, "edit_name", "张三");
        type(id, "edit_identify", "11010119900307123X");
        tap(id, "tv_submit");
        toast("实名认证成功");
        assertFalse(id.isShowing());
        assertEquals(1, server.account("dave").optInt("identified"));
    }

    @Test
    public void aRefusedCodeOrAnotherAccountsPhoneKeepsTheDialog() throws Exception {
        server.addAccount("erin", "pw", "13700000002");
        BinePhoneValidateCodeDialog b = afterLogin();
        // Back must not close the dialog, so this step cannot be skipped.
        b.onBackPressed();
        assertTrue(b.isShowing());
        tap(b, "tv_send_code");
        toast("请输入手机号");
        // The code is sent for 13700000003, but the phone is later switched to the other account's
        // number, so the last attempt fails on ownership and not on the code.
        String code = sendCode(server, b, "13700000003");
        // After a send, the button shows a countdown and stays disabled.
        assertTrue(text(b, "tv_send_code").startsWith("重发("));
        assertFalse(view(b, "tv_send_code").isEnabled());
        tap(b, "tv_bind_phone");
        toast("请输入验证码");
        type(b, "edit_code", "000000");
        tap(b, "tv_bind_phone");
        toast("验证码错误或已过期");
        type(b, "edit_phone", "13700000002");
        type(b, "edit_code", code);
        tap(b, "tv_bind_phone");
        toast("该手机号已绑定其他账号");
        assertTrue(b.isShowing());
        // The phone stays empty and no IdentifyDialog appears, so every refusal leaves both the
        // server and the flow as they were.
        assertEquals("", server.account("dave").optString("phone"));
        assertNull(showing(IdentifyDialog.class));
    }
}
