/*
 * Checks the IM read-state calls of GFSDKPlugin: reading the read flags of several groups and
 * marking one group read, each answered through IMCallback with a result code and data. After
 * WebPages logs in, it traces a read, a mark and a second read. It then checks the answers when
 * the server is stopped and when the IM token is null.
 */
package com.obvivan.sdk.web_ui;

import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImReadStateTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        WebPages.loggedIn(server);
    }

    @After
    public void tearDown() {
        WebPages.done(server);
    }

    /** What the game's IMCallback was told: "ret data". */
    private String ask(boolean set) {
        // The one-element array lets the anonymous callback hand its answer out.
        String[] answer = new String[1];
        GFSDKPlugin.IMCallback callback = new GFSDKPlugin.IMCallback() {
            public void getGroupsUserIsRead(int ret, JSONObject data) {
                answer[0] = ret + " " + data;
            }

            public void setGroupUserRead(int ret, JSONArray data) {
                answer[0] = ret + " " + data;
            }
        };
        if (set) {
            GFSDKPlugin.getInstance().setGroupUserRead("g1", callback);
        } else {
            GFSDKPlugin.getInstance().getGroupsUserIsRead(new ArrayList<>(Arrays.asList("g1", "g2")), callback);
        }
        // Waits up to 10 s for either callback to answer.
        assertTrue(Screens.idleUntil(() -> answer[0] != null, 10000));
        return answer[0];
    }

    @Test
    public void readStateComesBackWithOneAndTheDataOrZeroWhenTheImHostFails() {
        // Trace: both groups start at 0; marking g1 returns ["g1"], after which g1 reads 1.
        assertEquals("1 {\"g1\":0,\"g2\":0}", ask(false));
        assertEquals("1 [\"g1\"]", ask(true));
        assertEquals("1 {\"g1\":1,\"g2\":0}", ask(false));
        server.stop();
        // With the server gone, both calls answer 0 with empty data, and a read with no IM token
        // does the same.
        assertEquals("0 {}", ask(false));
        assertEquals("0 []", ask(true));
        UserManager.getInstance().setImToken(null);
        assertEquals("0 {}", ask(false));
    }
}
