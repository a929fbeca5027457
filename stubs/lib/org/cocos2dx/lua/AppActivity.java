// Stand-in for the game's Cocos2d-x Lua activity (org.cocos2dx.lua.AppActivity, which a game makes
// from the engine's project template and which is not here; the real one extends the engine's
// Cocos2dxActivity). It is also the example of the host's part of the Lua bridge: it builds the
// MessageHandler, gives Lua the static entry receiveMsg, and has public methods taking the
// message's JSON string, named by the message, that answer Lua through callbackToLua.
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.jalvalia.sdk.JsonData;
import com.jalvalia.sdk.MessageHandler;
import com.obvivan.sdkplugin.GFSDKPlugin;

/**
 * A plain Activity, so no GL view or Cocos2d-x engine starts here, unlike a Cocos2dxActivity
 * subclass.
 */
public class AppActivity extends Activity {

    private static MessageHandler sMessageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the main thread, so the named methods run there whatever thread Lua calls from.
        sMessageHandler = new MessageHandler(this);
    }

    /**
     * Lua's entry, e.g. luaj.callStaticMethod("org/cocos2dx/lua/AppActivity", "receiveMsg",
     * {"getGameInfo", "{}", callback}, "(Ljava/lang/String;Ljava/lang/String;I)V").
     */
    public static void receiveMsg(String funcName, String bundle, int callbackId) {
        sMessageHandler.receiveMsg(funcName, bundle, callbackId);
    }

    /**
     * Message "getGameInfo": answers {"gameId", "channelPackageId"}.
     */
    public void getGameInfo(String bundle) {
        JsonData data = new JsonData();
        data.addKV("gameId", GFSDKPlugin.getInstance().getGameId());
        data.addKV("channelPackageId", GFSDKPlugin.getInstance().getChannelPackageId());
        sMessageHandler.callbackToLua("getGameInfo", data.toString());
    }
}
