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
        for (int i = 0; i < 40; i++) {
            org.robolectric.shadows.ShadowLooper l = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
            System.out.println("PROBE " + android.os.SystemClock.uptimeMillis() + " idle=" + l.isIdle() + " next=" + l.getNextScheduledTaskTime() + " q=" + android.os.Looper.getMainLooper().getQueue());
            l.idle();
            Thread.sleep(100);
            android.os.SystemClock.sleep(20);
        }
    }
}
