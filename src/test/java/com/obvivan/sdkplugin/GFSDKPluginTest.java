/*
 * Runs GFSDKPlugin against a local platform server and checks each outcome in what the server
 * received, in stored preferences or config, and in activities and services started. The outcomes
 * cover start-up order and flags, restart on isl, device id, heartbeat and role reports, config
 * look-ups and language. The SDK's singletons outlive a test, so tests that change PlatformConfig,
 * manifest meta-data, the application's sourceDir or a static field restore it in finally. The
 * helpers read the stored isl flag, drain started-activity intents and advance the main looper's
 * clock.
 */
package com.obvivan.sdkplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.updateplugin.activity.MyActivity;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.PlatformUntilTest;
import com.obvivan.framework.util.SharePreferencesHelper;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdk.ui.activity.GFSplashActivity;
import com.obvivan.sdk.utils.PreferenceUtils;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.sdkimpl.GFSDKHelper;
import com.obvivan.sdkplugin.sdkimpl.utils.GFGameRoleInfoAlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;
import standin.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GFSDKPluginTest {

    private PlatformServer server;
    /**
     * The same singleton instance serves every test in this class.
     */
    private final GFSDKPlugin sdk = GFSDKPlugin.getInstance();

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String localIsl() {
        // Reads local_isl from the "data" preferences, giving "" when it was never stored.
        return SharePreferencesHelper.getInstance().getCommonPreferences(RuntimeEnvironment.getApplication(), 0, "data", "local_isl", "");
    }

    private static Intent nextStarted(Class<?> cls) {
        // Intents for other classes are consumed and dropped while searching, and null means none
        // matched.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private static void idleMinutes(long minutes) {
        // Moves the main looper's clock forward, running every task delayed up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void startUpChecksForAnUpdateThenLoadsTheChannelFlags() {
        server.setNotice(1);
        server.setLoginCert(1);
        server.setForceCert(1);
        server.setShowGamePrivacy(1);
        Demo.start();
        assertTrue(GfSDKConfig.getInstance().isInit());
        List<String> requests = server.requests();
        // The update check must reach the server before the channel package flags are requested.
        assertTrue(requests.indexOf("POST /api/configs/check_update") < requests.indexOf("POST /api/configs/channel_package"));
        assertNotNull(nextStarted(MyActivity.class));
        assertTrue(NoticeConfig.isNotice && GfSDKConfig.isLoginCert && GfSDKConfig.isForceCert && sdk.isShowGamePrivacy());
        assertEquals("0", localIsl());
        // With isl left at 0, start-up does not relaunch through the splash screen.
        assertNull(nextStarted(GFSplashActivity.class));
    }

    @Test
    public void startUpWithTheServerDownLeavesTheSdkUninitialisedAndTriesLogin() {
        // The stored marker is cleared, so the wait below sees only the login attempt of this
        // start-up.
        PlatformUntilTest.getInstance().setData("login", null);
        server.stop();
        Demo.open();
        assertTrue(Screens.idleUntil(() -> "true".equals(PlatformUntilTest.getInstance().getData("login", "")), 10000));
        assertFalse(GfSDKConfig.getInstance().isInit());
        assertTrue(Screens.idleUntil(() -> Screens.toasts().contains("网络异常，请重启游戏再试！"), 10000));
    }

    @Test
    public void islFromTheServerIsStoredAndRestartsTheApp() {
        server.setIsl(1);
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException, so the restart path cannot end the test JVM.
        // The empty checkPermission allows everything else, and the previous manager is put back
        // in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Demo.start();
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("1", localIsl());
        Intent restart = nextStarted(GFSplashActivity.class);
        assertNotNull(restart);
        // The relaunch clears the task, so it starts fresh.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void boxFlagChecksTheBoxVersionInstead() {
        PlatformConfig.getInstance().setData("HH_BOX_FLAG", "1");
        try {
            Demo.open();
            // With the box flag set, start-up queries the box version with a GET and never sends
            // check_update.
            assertTrue(Screens.idleUntil(() -> server.requests().contains("GET /api/system_config/check_version"), 10000));
            // Gives the update activity time to be started after the version reply.
            Screens.idleFor(500);
            assertNotNull(nextStarted(MyActivity.class));
            assertFalse(server.requests().contains("POST /api/configs/check_update"));
        } finally {
            PlatformConfig.getInstance().setData("HH_BOX_FLAG", null);
        }
    }

    @Test
    public void loginWaitsForTheDeviceIdFromTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        // With no stored gdid, the login dialog appears only after the server has issued one. That
        // id is then both stored and known to the server with the channel package.
        PreferenceUtils.getInstance().setString(app, "gdid", null);
        Game_Activity activity = Demo.start();
        Player.tap(activity, "login");
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        String gdid = PreferenceUtils.getInstance().getString(app, "gdid", null);
        assertNotNull(server.device(gdid));
        assertEquals("2001", server.device(gdid).get("game_channel_package_id"));
    }

    @Test
    public void heartbeatEveryThreeMinutesLogsOutWhenKicked() {
        Game_Activity activity = Demo.start();
        Demo.login(activity, server, "beat01");
        // The heartbeat runs every three minutes of looper time, so each idleMinutes call triggers
        // one.
        idleMinutes(3);
        assertTrue(Screens.idleUntil(() -> server.heartbeatCount() == 1, 5000));
        assertTrue(GfSDKConfig.isLogin);
        server.setKick(1);
        idleMinutes(3);
        assertTrue(Screens.idleUntil(() -> !GfSDKConfig.isLogin && Screens.toasts().contains("登出游戏"), 5000));
        // After the kick has logged the user out, a further interval sends no heartbeat, so the
        // count stays at 2.
        idleMinutes(3);
        Screens.idleFor(500);
        assertEquals(2, server.heartbeatCount());
    }

    @Test
    public void roleReportWithoutAUserOnlyToasts() {
        Game_Activity activity = Demo.start();
        GFGameRoleInfo stored = GfSDKConfig.setGameRoleInfo;
        Player.tap(activity, "createRoleInfo");
        assertTrue(Screens.idleUntil(() -> Screens.toasts().contains("setGameRoleInfo userId 不能为空，请检查上报前传入的userId！！！"), 5000));
        // With no user signed in, the report only shows a toast and leaves the stored role object
        // untouched.
        assertSame(stored, GfSDKConfig.setGameRoleInfo);
    }

    @Test
    public void roleReportIsStoredAndTheRoleHeartbeatSendsIt() {
        Game_Activity activity = Demo.start();
        String userId = String.valueOf(Demo.login(activity, server, "role01"));
        Player.tap(activity, "createRoleInfo");
        GFGameRoleInfo role = GfSDKConfig.setGameRoleInfo;
        assertEquals(userId, role.getUserId());
        assertSame(role, GfSDKConfig.gameRoleInfo);
        // The reported role is also recorded under setGameRoleInfo_createRole as its toString
        // form.
        assertEquals(role.toString(), PlatformUntilTest.getInstance().getData("setGameRoleInfo_createRole", ""));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips any other started services until the role alarm service's intent turns up.
        while (started != null && !started.getComponent().getClassName().equals(GFGameRoleInfoAlarmService.class.getName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(GFGameRoleInfoAlarmService.class, started).create().startCommand(0, 1);
        // Advancing one interval runs the service's scheduled sync, and the server then records
        // the role.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GFGameRoleInfoAlarmService.INTERVAL_MS));
        assertTrue(Screens.idleUntil(() -> !server.syncedRoles().isEmpty(), 5000));
        Map<String, String> synced = server.syncedRoles().get(0);
        assertEquals(userId, synced.get("sdk_user_id"));
        assertEquals("2", synced.get("zone_id"));
        assertEquals("1001", synced.get("game_id"));
    }

    @Test
    public void gameInfoToastsTheGameAndChannelPackageIds() {
        Game_Activity activity = Demo.start();
        Player.tap(activity, "gameInfo");
        assertTrue(Screens.idleUntil(() -> Screens.toasts().contains("GameId:1001 channelPackageId:2001"), 5000));
    }

    @Test
    public void configLookUpsTakeWalleThenTheConfigThenTheManifest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PlatformConfig config = PlatformConfig.getInstance();
        // With nothing else set, these values come from the SDK config.
        assertEquals("obvivan", sdk.getPaymentAgent());
        assertEquals("lmhy", sdk.getGameUniqueName());
        assertEquals("1.1.3", sdk.getVersion());
        assertNull(sdk.getChannelName());
        assertFalse(sdk.isOverseats());

        Bundle meta = new Bundle();
        meta.putString("HH_PAYMENT_AGENT", "meta_agent");
        meta.putString("HH_GAME_UNIQUE_NAME", "meta_game");
        meta.putInt("HH_VERSION", 9);
        meta.putString("HH_X", "meta_x");
        // Manifest meta-data is read only once the config keys are cleared; an int entry such as 9
        // comes back as "9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        String sourceDir = sdk.getApplicationContext().getApplicationInfo().sourceDir;
        try {
            for (String key : new String[]{"HH_PAYMENT_AGENT", "HH_GAME_UNIQUE_NAME", "HH_VERSION"}) {
                config.setData(key, null);
            }
            config.setData("HH_IS_OVERSEAS", "1");
            assertEquals("meta_agent", sdk.getPaymentAgent());
            assertEquals("meta_game", sdk.getGameUniqueName());
            assertEquals("9", sdk.getVersion());
            // getParam looks up the first key in the channel JSON and the second in the manifest.
            assertEquals("meta_x", sdk.getParam("x", "HH_X"));
            assertTrue(sdk.isOverseats());

            sdk.getApplicationContext().getApplicationInfo().sourceDir =
                    walleApk("{\"payment_agent\":\"walle_agent\",\"channel\":\"walle_channel\",\"x\":\"walle_x\"}");
            assertEquals("walle_agent", sdk.getPaymentAgent());
            assertEquals("walle_channel", sdk.getChannelName());
            assertEquals("walle_x", sdk.getParam("x", "HH_X"));
        } finally {
            config.setData("HH_IS_OVERSEAS", null);
            // The original sourceDir is restored, so later look-ups read the real package again.
            sdk.getApplicationContext().getApplicationInfo().sourceDir = sourceDir;
        }
    }

    @Test
    public void manifestMetaDataWithoutAnEntryLeavesTheHostEmptyAndTheConfigKeyRead() {
        Context app = RuntimeEnvironment.getApplication();
        PlatformConfig config = PlatformConfig.getInstance();
        String host = config.getData("HH_SDK_HOST", "");
        // Empty meta-data and a cleared config key make the host look-up return "".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
        config.setData("HH_SDK_HOST", null);
        config.setData("HH_UNION_PUBLIC_KEY", "config_key");
        try {
            assertEquals("", GFSDKHelper.getInstance().getSDKHost());
            assertEquals("config_key", GFSDKHelper.getInstance().getUnionPublicKey());
        } finally {
            config.setData("HH_SDK_HOST", host);
            config.setData("HH_UNION_PUBLIC_KEY", null);
            GFSDKHelper.getInstance().getSDKHost();
        }
    }

    @Test
    public void theH5HostIsReadFromItsOwnConfigKey() {
        PlatformConfig config = PlatformConfig.getInstance();
        String h5 = config.getData("HH_H5_SDK_HOST", "");
        try {
            config.setData("HH_H5_SDK_HOST", "http://127.0.0.1:1/h5");
            assertEquals("http://127.0.0.1:1/h5", ObviVanSDK.getInstance().getH5SDKHost());
        } finally {
            config.setData("HH_H5_SDK_HOST", h5);
            // The static field is reset along with the config key, so later tests do not get the
            // test host.
            GfSDKConfig.HH_H5_SDK_HOST = h5;
        }
    }

    /** A package file holding only a signing block with the channel JSON under walle's id. */
    private static String walleApk(String json) throws Exception {
        byte[] value = json.getBytes(StandardCharsets.UTF_8);
        // Each pair is an 8-byte length, a 4-byte id and the value. For a 20-byte JSON, pairs is
        // 32 and the buffer holds 8 + 32 + 24 + 22 = 86 bytes.
        int pairs = 12 + value.length;
        ByteBuffer buf = ByteBuffer.allocate(8 + pairs + 24 + 22).order(ByteOrder.LITTLE_ENDIAN);
        // The block size counts the pairs plus the trailing size and magic (pairs + 24). The pair
        // length counts the id plus the value.
        buf.putLong(pairs + 24).putLong(4 + value.length).putInt(0x71777777).put(value);
        buf.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The signing block ends here, and the central directory offset in the end record points
        // to this position, which places the block directly before it. In the 20-byte example that
        // offset is 64.
        int centralDir = buf.position();
        // A 22-byte ZIP end-of-central-directory record with zero entries and an empty comment.
        buf.putInt(0x06054b50).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(centralDir).putShort((short) 0);
        File file = File.createTempFile("walle", ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buf.array());
        }
        return file.getPath();
    }

    @Test
    public void setLanguageStoresItAndSwitchesTheSdkLocale() {
        Context context = sdk.getApplicationContext();
        try {
            // Traditional Chinese is the language before any change.
            assertEquals(GFSDKPlugin.Language.TRADITION_CHINESE, sdk.getLanguage());
            sdk.setLanguage(GFSDKPlugin.Language.ENGLISH);
            assertEquals(GFSDKPlugin.Language.ENGLISH, sdk.getLanguage());
            assertEquals(Locale.ENGLISH, context.getResources().getConfiguration().getLocales().get(0));
            sdk.setLanguage(GFSDKPlugin.Language.SIMPLE_CHINESE);
            // The stored value equals the Language constant, so that constant is a String.
            assertEquals(GFSDKPlugin.Language.SIMPLE_CHINESE, SharePreferencesHelper.getInstance()
                    .getCommonPreferences(context, 0, "data", "HH_LANG", ""));
            assertEquals(Locale.SIMPLIFIED_CHINESE, context.getResources().getConfiguration().getLocales().get(0));
        } finally {
            // Clears HH_LANG in the config singleton.
            PlatformConfig.getInstance().setData("HH_LANG", null);
        }
    }
}
