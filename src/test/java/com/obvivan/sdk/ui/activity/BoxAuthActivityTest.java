/*
 * Checks BoxAuthActivity, opened by the "boxauth" deep link. When logged in, its confirm button
 * starts the box app's MainActivity with the SDK_AUTH action and the session's access token. When
 * logged out, it finishes at once, restarts the game through GFSplashActivity and leaves
 * ProxySdkOpenBoxPlugin.openBoxAuth set. The next login then reopens it once and clears the flag.
 */
package com.obvivan.sdk.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.obvivan.sdk.ProxySdkOpenBoxPlugin;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.TestHost;

import static com.obvivan.sdk.AddOnRun.*;
import static org.junit.Assert.*;
import static standin.Player.tap;

@RunWith(RobolectricTestRunner.class)
public class BoxAuthActivityTest {

    private static final Intent LINK = new Intent(Intent.ACTION_VIEW, Uri.parse("com.renravel.lmhy://boxauth?name=box"));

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
    public void deepLinkWhileLoggedInConfirmStartsTheBoxAppWithTheToken() {
        login(game(), server);
        Activity auth = Robolectric.buildActivity(BoxAuthActivity.class, LINK).setup().get();
        tap(auth, "btn_box_auth_sure");
        Intent open = started();
        assertEquals(new ComponentName("com.renravel.box", "com.renravel.box.MainActivity"), open.getComponent());
        assertEquals("com.renravel.box.SDK_AUTH", open.getAction());
        String token = GFUserManager.getInstance().getAccessToken();
        // The token must be non-empty so that the equality with the extra below proves something.
        assertFalse(token.isEmpty());
        assertEquals(token, open.getStringExtra("access_token"));
    }

    @Test
    public void deepLinkWhileLoggedOutRestartsTheGameAndOpensAfterTheNextLoginOnly() {
        Activity game = game();
        Activity link = Robolectric.buildActivity(BoxAuthActivity.class, LINK).setup().get();
        // Without a session, the activity finishes straight away instead of asking.
        assertTrue(link.isFinishing());
        assertEquals(GFSplashActivity.class.getName(), started().getComponent().getClassName());

        // The pending flag outlives the finished activity; the login below consumes it, starting
        // BoxAuthActivity and clearing it.
        assertTrue(ProxySdkOpenBoxPlugin.openBoxAuth);
        login(game, server);
        assertEquals(BoxAuthActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(ProxySdkOpenBoxPlugin.openBoxAuth);
    }
}
