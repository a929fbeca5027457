package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ProbeAccountTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void probe() {
        server.addAccount("alice", "secret1", "");
        Activity a = AccountRun.start();
        LoginDialog d = AccountRun.login(a, LoginDialog.class);
        AccountRun.type(d, "edit_username", "alice");
        AccountRun.type(d, "edit_password", "wrong");
        AccountRun.tap(d, "tv_login");
        System.out.println("PROBE toast " + AccountRun.toast("账号"));
        System.out.println("PROBE1 " + Screens.describe(a) + AccountRun.TOASTS);
        AccountRun.type(d, "edit_password", "secret1");
        AccountRun.tap(d, "tv_login");
        System.out.println("PROBE toast " + AccountRun.toast("登录成功"));
        Screens.idleFor(1000);
        System.out.println("PROBE2 " + Screens.describe(a) + AccountRun.TOASTS);
        for (Dialog x : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("PROBE3 " + x + " " + x.isShowing() + " " + Screens.texts(x.getWindow().getDecorView()));
    }
}
