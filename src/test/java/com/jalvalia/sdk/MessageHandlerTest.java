/*
 * Checks, under Robolectric, that a message from Lua reaches the method it names and is answered
 * exactly once. After the activity is set up, a known and an unknown method name are sent with ids
 * 7 and 8. Only id 7 gets an answer. A PlatformServer runs for each test.
 */
package com.jalvalia.sdk;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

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
    public void luaMessageReachesTheNamedMethodAndIsAnswered() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Clearing after setup means only the answers to the two messages below are counted.
        Cocos2dxLuaJavaBridge.SENT.clear();
        AppActivity.receiveMsg("getGameInfo", "{}", 7);
        AppActivity.receiveMsg("noSuchMethod", "{}", 8);
        // Lets the posted work run before the answers are counted.
        Screens.idleFor(100);
        // One answer for two messages shows that the unknown name gets no reply.
        assertEquals(1, Cocos2dxLuaJavaBridge.SENT.size());
        Cocos2dxLuaJavaBridge.LuaCall answer = Cocos2dxLuaJavaBridge.SENT.get(0);
        assertEquals(7, answer.functionId);
        // The answer is addressed by the caller's function id alone, with no function name.
        assertNull(answer.functionName);
    }
}
