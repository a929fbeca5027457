package com.obvivan.sdk.ui;

import android.app.Activity;

import com.obvivan.sdkplugin.GFSDKPlugin;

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
        AccountRun.finish(server);
    }

    @Test
    public void probe() throws Exception {
        server.addAccount("alice", "secret1", "13800000001");
        Activity a = AccountRun.start();
        AccountRun.logIn(a, "alice", "secret1");
        AccountRun.toast("登录成功");
        Activity b = AccountRun.launch();
        AccountRun.login(b, com.obvivan.sdk.ui.view.loginloadingToast.loginloadingDialog.class);
        Thread main = Thread.currentThread();
        Thread w = new Thread(() -> { for (int k = 0; k < 4; k++) { try { Thread.sleep(1500); } catch (InterruptedException e) { return; }
            System.out.println("PROBE stack " + k); for (StackTraceElement e : main.getStackTrace()) System.out.println("PROBE   " + e); } });
        w.setDaemon(true); w.start();
        AccountRun.TOASTS.clear();
        System.out.println("PROBE toast " + AccountRun.toast("登录成功"));
    }
}
