/*
 * Walks registration through its two dialogs. ValidatePhoneDialog takes a country code, a phone
 * number and agreement to the terms. RegisterDialog then takes a username, password and SMS code
 * and, once the server accepts them, logs the new account into the game. The second test trips
 * each field check and server refusal in order, with the toast each gives.
 */
package com.obvivan.sdk.ui;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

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
public class RegisterDialogTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        finish(server);
    }

    /** The login dialog's register link up to dialog 4, its country codes loaded. */
    private ValidatePhoneDialog phoneStep() {
        tap(login(start(), LoginDialog.class), "tv_register");
        ValidatePhoneDialog v = waitFor(ValidatePhoneDialog.class);
        // settle lets the country-code list finish loading before the dropdown is used.
        settle();
        return v;
    }

    @Test
    public void registeringWithAnSmsCodeLogsTheNewAccountIn() throws Exception {
        ValidatePhoneDialog v = phoneStep();
        // Row 1 of the dropdown gives +852, unlike the +86 preset the second test sees.
        tapRow(dropDown(v, "obvivan_sms_config_text"), 1, "obvivan_sms_config_dropdown_text");
        assertEquals("+852", text(v, "obvivan_sms_config_text"));
        type(v, "edit_phone", "91234567");
        ((CheckBox) view(v, "cb_agree_protocol")).setChecked(true);
        tap(v, "tv_next");
        RegisterDialog r = waitFor(RegisterDialog.class);
        assertFalse(v.isShowing());
        // sendCode returns the code the server issued for the phone, keyed as the country code and
        // number joined by "+".
        String code = sendCode(server, r, "852+91234567");
        // After sending, the button counts down as 重发(...) and stays disabled.
        assertTrue(text(r, "tv_send_code").startsWith("重发("));
        assertFalse(view(r, "tv_send_code").isEnabled());
        type(r, "edit_username", "carol");
        type(r, "edit_password", "pw-carol");
        type(r, "edit_code", code);
        tap(r, "tv_login");
        gameGot(server, "carol");
        assertEquals("852+91234567", server.account("carol").optString("phone"));
        assertFalse(r.isShowing());
    }

    @Test
    public void eachStepChecksItsFieldsAndTheServer() {
        server.addAccount("taken", "pw", "13900000001");
        ValidatePhoneDialog v = phoneStep();
        assertEquals("+86", text(v, "obvivan_sms_config_text"));
        type(v, "edit_phone", "13900000002");
        // With the agreement unchecked, the agreement toast comes first, even though a phone
        // number is filled in.
        tap(v, "tv_next");
        toast("请阅读并同意用户协议与隐私政策");
        ((CheckBox) view(v, "cb_agree_protocol")).setChecked(true);
        type(v, "edit_phone", "");
        tap(v, "tv_next");
        toast("请输入手机号");
        // A number the server already has is refused, and the phone step stays open.
        type(v, "edit_phone", "13900000001");
        tap(v, "tv_next");
        toast("该手机号已注册");
        assertTrue(v.isShowing());

        TextView protocol = view(v, "tv_protocol");
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        // The terms text holds two clickable links; the first opens a WebViewDialog.
        assertEquals(2, links.length);
        links[0].onClick(protocol);
        assertNotNull(waitFor(WebViewDialog.class));

        type(v, "edit_phone", "13900000002");
        tap(v, "tv_next");
        RegisterDialog r = waitFor(RegisterDialog.class);
        // RegisterDialog checks the username, then the code, and only then asks the server, which
        // rejects 000000.
        tap(r, "tv_login");
        toast("请输入用户名");
        type(r, "edit_username", "dora");
        type(r, "edit_password", "pw");
        tap(r, "tv_login");
        toast("请输入验证码");
        type(r, "edit_code", "000000");
        tap(r, "tv_login");
        toast("验证码错误或已过期");
        assertTrue(r.isShowing());
        tap(r, "btn_back");
        assertNotNull(waitFor(ValidatePhoneDialog.class));
    }
}
