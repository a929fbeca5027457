/*
 * Robolectric test that the application object is a GFApplication and that Game_Activity, built
 * from the package's launch intent, shows five views whose text starts with Button, against a
 * PlatformServer started and stopped around it.
 */
package com.obvivan.sdk.greatfoxsdkdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.obvivan.sdkplugin.GFApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PlatformServer;
import standin.TestHost;
import standin.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Game_ActivityTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appStartsOnTheDemoScreenWithItsFiveButtons() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GFApplication);
        // The intent is the one the package manager gives as the package's launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Game_Activity.class, launch).setup().get();
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        // Texts from the whole decor view are filtered by their Button prefix, so other text on
        // screen doesn't change the count of 5.
        assertEquals(5, texts.stream().filter(t -> t.startsWith("Button")).count());
    }
}
