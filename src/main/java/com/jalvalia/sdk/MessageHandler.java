/*
 * Relays calls from Lua to the app activity and returns results to Lua. receiveMsg stores the Lua
 * callback id under the function name, then posts the name and argument as a Message;
 * handleMessage invokes the activity method of that name by reflection. Later, callbackToLua sends
 * a result to the stored callback, or to a Lua global function of the same name when none is
 * stored.
 */
package com.jalvalia.sdk;

import android.os.Handler;
import android.os.Message;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class MessageHandler extends Handler
{
    private AppActivity activity;
    private HashMap<String, String> sdkReturnInfo = new HashMap<>();

    private static MessageHandler messageHandler;

    public MessageHandler(AppActivity activity) {
        this.activity = activity;
        // Each new instance overwrites this static reference, so it holds the latest one.
        messageHandler = this;
    }

    private HashMap<String, Integer> callbackHashMap = new HashMap<>();

    public void callbackToLua(String funcName, String bundle) {
        Integer callback = this.callbackHashMap.get(funcName);
        System.out.println("MessageHandler callbackToLua , funcName: " + funcName + ", bundle: " + bundle + ", callback: " + callback);
        if (callback == null) { // no registered callback: call the Lua global function by name
            System.out.println("MessageHandler callLuaGlobalFunc funcName: " + funcName + ", bundle: " + bundle);
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funcName, bundle);
        } else {
            System.out.println("MessageHandler callbackToLua funcName: " + funcName + ", bundle: " + bundle);
            // Removed before calling, so each stored callback runs at most once; a second result
            // for the same name goes to the global function.
            this.callbackHashMap.remove(funcName);
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, bundle);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Expects the two-element String array built by receiveMsg; other message objects fail
        // this cast.
        String[] args = (String[])msg.obj;
        String funcName = args[0];
        String bundle = args[1];

        System.out.println("MessageHandler handleMessage : " + funcName + bundle);

        try {
            // getMethod finds only public methods taking exactly one String; failures are just
            // printed, so an unknown name does nothing.
            Method method = activity.getClass().getMethod(funcName, String.class);
            method.invoke(activity, bundle);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public void receiveMsg(String funcName, String bundle, int callbackId) {
        System.out.println("MessageHandler receiveMsg : " + funcName + bundle + callbackId);
        // Stored before the message is sent, so the id exists when the activity method runs; a
        // repeat name replaces the pending id.
        this.callbackHashMap.put(funcName, callbackId);
        Message msg = new Message();
        msg.obj = new String[]{funcName, bundle};
        sendMessage(msg);
    }
}
