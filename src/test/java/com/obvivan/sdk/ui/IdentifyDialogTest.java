/*
 * Checks the real-name dialog when the server both asks for it and forces it after login. Neither
 * the back key nor a back button can close it, refused input keeps it open with the account
 * unverified, and an accepted ID closes it. A second test checks that, after a dismiss and the
 * destruction of its first activity, the dialog's shared instance is rebuilt for the new activity.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;
import standin.TestHost;

import static com.obvivan.sdk.ui.AccountRun.*;
import static org.junit.Assert.*;
import static standin.Player.*;

@RunWith(RobolectricTestRunner.class)
public class IdentifyDialogTest {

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
    public void aForcedRealNameCheckCannotBeClosedUntilItPasses() throws Exception {
        server.setLoginCert(1);
        server.setForceCert(1);
        server.addAccount("fred", "pw-fred", "13700000004");
        logIn(start(), "fred", "pw-fred");
        gameGot(server, "fred");
        IdentifyDialog id = waitFor(IdentifyDialog.class);
        // In forced mode btn_back is hidden and onBackPressed leaves the dialog open.
        assertFalse(view(id, "btn_back").isShown());
        id.onBackPressed();
        assertTrue(id.isShowing());

        tap(id, "tv_submit");
        toast("请输入姓名");
        type(id, "edit_name", "李四");
        tap(id, "tv_submit");
        toast("请输入身份证号");
        type(id, "edit_identify", "12345");
        tap(id, "tv_submit");
        toast("请输入正确的姓名和身份证号");
        settle();
        assertTrue(id.isShowing());
        // The server's identified flag stays 0 after the refusals.
        assertEquals(0, server.account("fred").optInt("identified"));

        type(id, "edit_identify", "110101199003071234");
        tap(id, "tv_submit");
        toast("实名认证成功");
        assertFalse(id.isShowing());
        assertEquals(1, server.account("fred").optInt("identified"));
    }

    @Test
    public void aNewScreenGetsARealNameDialogOfItsOwn() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        IdentifyDialog.getInstance(first.get());
        // Dismissing the dialog and then destroying its activity must leave no instance bound to
        // that activity; the next getInstance is tied to the new activity, read through mContext.
        IdentifyDialog.DismissInstance();
        first.pause().stop().destroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(next, IdentifyDialog.getInstance(next).mContext);
    }
}
