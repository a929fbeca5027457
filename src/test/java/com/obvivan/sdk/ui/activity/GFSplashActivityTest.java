/*
 * Checks the splash screen's consent gate. On first run it shows the agreement page in a dialog
 * and starts nothing until the page's "android" bridge reports agreement. That stores a flag in
 * the "data" preferences and relaunches the splash. Once the flag is stored, the splash goes on to
 * Game_Activity and finishes, with or without the fade type set through PlatformConfig. tearDown
 * resets that config value so that it does not carry into another test.
 */
package com.obvivan.sdk.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.sdk.AddOnRun.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GFSplashActivityTest {

    private PlatformServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        PlatformConfig.getInstance().setData("HH_SPLASH_TYPE", "");
        server.stop();
    }

    /**
     * Launches the splash with the package's own launcher intent.
     */
    private Activity launch() {
        return Robolectric.buildActivity(GFSplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    private static void assertGoesToGame(Activity splash) {
        Intent next = started();
        // The started intent is resolved through the package manager, so the check holds whether
        // it names Game_Activity directly or reaches it by intent filter.
        assertEquals(Game_Activity.class.getName(), next.resolveActivity(splash.getPackageManager()).getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunAgreeingOnTheConsentPageStoresItAndGoesToTheGame() throws Exception {
        Activity splash = launch();
        // On first run, no activity starts before consent is given.
        assertNull(started());
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("TextView \"用户协议和隐私政策指引\""));
        assertFalse(splash.isFinishing());

        // The bridge is taken from the consent web view's "android" interface, and permissionAgree
        // is called by reflection because its class is not referenced here.
        Object bridge = shadowOf(Player.find(page.getWindow().getDecorView(), null, WebView.class)).getJavascriptInterface("android");
        bridge.getClass().getMethod("permissionAgree").invoke(bridge);
        assertEquals("permisstiontipsCallback", app.getSharedPreferences("data", 0).getString("permisstiontips", ""));
        // Agreeing restarts GFSplashActivity; launching that intent must now go on to the game.
        Intent again = started();
        assertEquals(GFSplashActivity.class.getName(), again.getComponent().getClassName());
        assertGoesToGame(Robolectric.buildActivity(GFSplashActivity.class, again).setup().get());
    }

    @Test
    public void withConsentStoredLaterRunsGoStraightOnAlsoAfterTheFade() {
        app.getSharedPreferences("data", 0).edit().putString("permisstiontips", "permisstiontipsCallback").commit();
        // The dialog count taken here lets the end check that neither launch showed the consent
        // page.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertGoesToGame(launch());
        PlatformConfig.getInstance().setData("HH_SPLASH_TYPE", "0");
        Activity faded = launch();
        // With HH_SPLASH_TYPE "0", the splash finishes only after a delay, so the looper is idled
        // for up to 5 s until it does.
        Screens.idleUntil(faded::isFinishing, 5000);
        assertGoesToGame(faded);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
