/*
 * Robolectric tests for GFSDKPlugin.openBox in its two cases, each with its own PlatformServer.
 * When the box package is installed, openBox launches that package's launcher activity with the
 * logged-in access token. When it is missing, the bundled box.apk ends up in the files dir and an
 * install VIEW intent is started whose data goes through the fileprovider authority.
 */
package com.obvivan.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

import standin.PlatformServer;
import standin.TestHost;

import static com.obvivan.sdk.AddOnRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProxySdkOpenBoxPluginTest {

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
    public void openBoxLaunchesTheInstalledBoxAppWithTheToken() {
        // The shadow package manager gets the package, its main activity and a MAIN/LAUNCHER
        // filter, so a launcher query for the package resolves to that activity.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager shadow = shadowOf(pm);
        PackageInfo box = new PackageInfo();
        box.packageName = "com.renravel.box";
        shadow.installPackage(box);
        ComponentName main = new ComponentName("com.renravel.box", "com.renravel.box.MainActivity");
        shadow.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadow.addIntentFilterForActivity(main, launcher);

        Activity game = game();
        // Logging in first gives GFUserManager a non-empty token to put in the access_token extra.
        login(game, server);
        GFSDKPlugin.getInstance().openBox();
        Intent open = started();
        assertEquals(main, open.getComponent());
        String token = GFUserManager.getInstance().getAccessToken();
        assertFalse(token.isEmpty());
        assertEquals(token, open.getStringExtra("access_token"));
        // assertEquals on getFlags requires NEW_TASK to be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
    }

    @Test
    public void openBoxWithoutTheBoxAppInstallsTheBundledOne() throws Exception {
        Activity game = game();
        GFSDKPlugin.getInstance().openBox();
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data must use the fileprovider authority and a path ending in /box.apk. The
        // byte comparison then checks that the copy in getFilesDir matches the asset.
        assertEquals("com.renravel.lmhy.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/box.apk"));
        File copy = new File(game.getFilesDir(), "box.apk");
        assertArrayEquals(game.getAssets().open("box.apk").readAllBytes(), Files.readAllBytes(copy.toPath()));
    }
}
