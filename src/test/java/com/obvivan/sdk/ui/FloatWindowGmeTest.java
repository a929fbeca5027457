/*
 * Tests the voice-room tab of the floating panel, which needs the config to name the jb platform
 * and to list ProxySdkGmePlugin. setUp writes those values and initialises the plugins before the
 * game starts, then signs up an account. The test unlocks voice with the hidden opengme code,
 * checks that bad room numbers are refused, creates a room, turns mic and speaker on and copies
 * the room number. It then leaves the room and checks that everything is reset.
 */
package com.obvivan.sdk.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.GfPublicPlugin;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdk.ProxySdkGmePlugin;
import com.obvivan.sdk.floatball.FloatSteps;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;
import standin.TestHost;

import static com.obvivan.sdk.floatball.FloatSteps.toast;
import static com.obvivan.sdk.floatball.FloatSteps.visible;
import static com.obvivan.sdk.floatball.FloatSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Player.tap;
import static standin.Player.text;
import static standin.Player.type;
import static standin.Player.view;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowGmeTest {
    private PlatformServer server;
    private ActivityController<Game_Activity> game;
    private View panel;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        // As a config for the jb platform with the voice plug-in would have it, loaded as at start.
        PlatformConfig.getInstance().setData("HH_PLATFORM", "jb");
        // Appends with a | separator so the plugins already configured stay in the list;
        // initPlugin runs after both setData calls, so it reads the new list.
        PlatformConfig.getInstance().setData("PLUGIN", PlatformConfig.getInstance().getData("PLUGIN", "") + "|com.obvivan.sdk.ProxySdkGmePlugin");
        GfPublicPlugin.getInstance().initPlugin();
        game = FloatSteps.start();
        FloatSteps.loginNew(game.get(), server, "voice", "pass1234");
    }

    @After
    public void tearDown() {
        FloatSteps.finish(game);
        server.stop();
    }

    private void click(String id) {
        // A tap followed by settle, so the tap's results are in place before the next assertion.
        tap(panel, id);
        FloatSteps.settle();
    }

    @Test
    public void voiceRoomTabCreatesJoinsAndLeavesRoomsWithMicAndSpeaker() {
        panel = FloatSteps.openPanel(game.get());
        FloatSteps.pause(600);
        click("iv_avatar");
        click("iv_avatar");
        // After the double tap on the avatar, the code opengme makes the SDK log into the voice
        // service with the current token.
        FloatSteps.answer(DialogInterface.BUTTON_POSITIVE, "opengme");
        assertTrue(waitFor(() -> server.requests().contains("POST /gme/authorizations/login_by_token")));

        click("layout_gme");
        assertTrue(visible(panel, "obvivan_float_menu_gme") && visible(panel, "layout_gme_romm_outside"));
        // 12345 is refused with a check-the-number toast and room_404 with room-not-found; neither
        // one enters a room.
        type(panel, "edit_roomid", "12345");
        click("btn_gme_join_room");
        assertTrue(toast("请检查房间号是否有误!"));
        type(panel, "edit_roomid", "room_404");
        click("btn_gme_join_room");
        assertTrue(toast("房间不存在"));
        assertFalse(visible(panel, "layout_gme_romm_inside"));

        click("btn_gme_create_room");
        // A created room is named room_ plus the new user's uid and starts with one member.
        String room = "room_" + GfSDKConfig.sNewUid;
        assertTrue(waitFor(() -> visible(panel, "layout_gme_romm_inside")));
        assertEquals("房间号：" + room + "（1人）", text(panel, "tv_roomnum_title"));
        assertTrue(text(panel, "tv_Monitor").contains("进入房间"));
        ((CheckBox) view(panel, "checkEnableMic")).setChecked(true);
        ((CheckBox) view(panel, "checkEnableSpeaker")).setChecked(true);
        assertTrue(ProxySdkGmePlugin.getInstance().getMicState() && ProxySdkGmePlugin.getInstance().getSpeakerState());
        // Tapping the title copies the bare room id, without the label or member count, to the
        // clipboard.
        click("tv_roomnum_title");
        assertEquals(room, ((ClipboardManager) game.get().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Leaving sends outRoom, returns to the outside layout, unchecks the mic box and turns off
        // both states.
        click("btn_gme_exit_room");
        assertTrue(waitFor(() -> visible(panel, "layout_gme_romm_outside")));
        assertTrue(server.requests().contains("POST /gme/outRoom"));
        assertFalse(((CheckBox) view(panel, "checkEnableMic")).isChecked());
        assertFalse(ProxySdkGmePlugin.getInstance().getMicState() || ProxySdkGmePlugin.getInstance().getSpeakerState());
    }
}
