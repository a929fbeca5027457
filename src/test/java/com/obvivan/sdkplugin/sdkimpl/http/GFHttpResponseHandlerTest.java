package com.obvivan.sdkplugin.sdkimpl.http;

import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.OffcialApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GFHttpResponseHandlerTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        Api.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What an Api call hands its callback, in order. */
    private static class Calls implements Api.HttpCallback {
        final List<String> calls = new ArrayList<>();
        Object data;

        public void onSuccess(JSONObject d) {
            calls.add("object");
            data = d;
        }

        public void onSuccess(JSONArray d) {
            calls.add("array");
            data = d;
        }

        public void onFail() {
            calls.add("fail");
        }

        public void onResponse() {
            calls.add("response");
        }

        Calls await() {
            assertTrue(Screens.idleUntil(() -> calls.contains("response"), 10000));
            return this;
        }
    }

    @Test
    public void encryptedEnvelopeGivesDataOnStatusOneAndToastsAndFailsOtherwise() {
        Calls config = new Calls();
        Api.getChannelPackageConfig(config);
        assertEquals("[object, response]", config.await().calls.toString());
        assertEquals("2001", ((JSONObject) config.data).optString("game_channel_package_id"));

        Calls methods = new Calls();
        Api.paymentMethod(methods);
        assertEquals("[array, response]", methods.await().calls.toString());
        assertTrue(((JSONArray) methods.data).length() > 0);

        Calls heartbeat = new Calls();
        Api.heartbeat(heartbeat);
        assertEquals("[fail, response]", heartbeat.await().calls.toString());
        assertTrue(Screens.idleUntil(() -> Screens.toasts().contains("登录已失效，请重新登录"), 15000));
    }

    @Test
    public void unreadableOrMissingAnswersReachOnFail() {
        server.setEncrypt(false);
        Calls plain = new Calls();
        Api.checkUpdate(plain);
        assertEquals("[fail, response]", plain.await().calls.toString());

        server.stop();
        Calls object = new Calls();
        Api.getChannelPackageConfig(object);
        Calls array = new Calls();
        Api.paymentMethod(array);
        assertEquals("[fail, response]", object.await().calls.toString());
        assertEquals("[fail, response]", array.await().calls.toString());
    }

    @Test
    public void anOfficial401WhoseRefreshFailsReachesTheCaller() {
        UserManager.getInstance().setOfficialToken("stale");
        Calls notice = new Calls();
        OffcialApi.getServiceNotice(notice);
        assertEquals("[response, fail]", notice.await().calls.toString());
    }

    @Test
    public void aRefusedOfficialTokenExchangeStillAnswers() {
        String[] token = new String[1];
        OffcialApi.exchangeOfficialTokenApi("unknown", t -> token[0] = t);
        assertTrue(Screens.idleUntil(() -> token[0] != null, 10000));
        assertEquals("", token[0]);
    }
}
