/*
 * Keeps a list of IPublicPlugin objects and sends SDK, game and Activity events to each of them in
 * the order they were added. initPlugin() reads the PLUGIN config entry, splits it on '|' and
 * loads each name through addPluginstr, which skips a name matching the class of a plugin already
 * listed. addPlugin lists a ready-made object without that check. Every broadcast method skips
 * null entries and catches exceptions per plugin, printing each and going on, so one failing
 * plugin does not keep the event from the rest. Plugins receive only events sent after they join
 * the list.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.framework.factory.GfFactory;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdkplugin.bean.GFPayInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class GfPublicPlugin {
    private static GfPublicPlugin instance;
    /**
     * lock serves only the double-checked creation in getInstance: the inner null check stops two
     * threads that both saw null from each building an instance.
     */
    private static byte[] lock = new byte[]{};
    private static byte[] lockPlugin = new byte[]{};
    /**
     * Broadcast order is insertion order. lockPlugin covers only the factory call in
     * initPlugin(String); adding to and iterating this list take no lock.
     */
    ArrayList<IPublicPlugin> publicPluginList = new ArrayList<>();

    /**
     * 获取单例
     */
    public static GfPublicPlugin getInstance() {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new GfPublicPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Returns whatever GfFactory.newPlugin gives for the name and keeps nothing, so each call asks
     * the factory again. The cast throws ClassCastException if the object is not an IPublicPlugin.
     */
    public IPublicPlugin initPlugin(String pluginName){
        //插件初始化
        synchronized(lockPlugin) {
            return (IPublicPlugin) GfFactory.newPlugin(pluginName);
        }
    }
    /**
     * Matching uses the fully qualified class name of each listed object, so a name is skipped
     * only when it equals that class name exactly. With PLUGIN = "x.Y|x.Y", the second x.Y is
     * dropped only if the first load produced an object of class x.Y.
     */
    public void addPluginstr(String pluginName) {
        try {
            for (IPublicPlugin iPublicPlugin : publicPluginList) {
                if(iPublicPlugin!=null) {
                    try {
                        String name = iPublicPlugin.getClass().getName();
                        if(name.equals(pluginName)) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A factory or cast exception is caught by the outer catch, so a bad name is printed
            // and skipped, and initPlugin() goes on to the next name.
            IPublicPlugin iPublicPlugin = initPlugin(pluginName);
            // A null result is not listed.
            if(iPublicPlugin !=null){
                publicPluginList.add(iPublicPlugin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no class-name check here as in addPluginstr, so adding the same object twice makes
     * it receive every event twice.
     */
    public void addPlugin(IPublicPlugin iPublicPlugin) {
        if(iPublicPlugin !=null){
            try {
                publicPluginList.add(iPublicPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 插件初始化,和SDK初始化不是一回事,这个初始化是读取PLUGIN配置(以|分隔),加载其他插件
     */
    public void initPlugin() {
        // Names are used exactly as written; spaces around a '|' are not trimmed, so "x.Y | z.W"
        // asks for "x.Y " and " z.W".
        String pluginConfig = PlatformConfig.getInstance().getData("PLUGIN","");
        // The pipe is escaped because split takes a regular expression, in which a bare | would
        // match the empty string at every position. Trailing empty parts are dropped, so
        // "x.Y|z.W|" gives two names.
        String[] pluginNames = pluginConfig.split("\\|");
        for(int i=0;i<pluginNames.length;i++) {
            addPluginstr(pluginNames[i]);
        }
    }
    /**
     * Hands the activity to plugins already listed; a plugin added later does not get it from this
     * class.
     */
    public void setActivity(Activity activity) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.setActivity(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes the given activity into each plugin's getActivity and returns nothing.
     */
    public void getActivity(Activity activity) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.getActivity(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For a plugin to see this call it must already be listed, so loading through initPlugin() or
     * addPlugin has to happen first.
     */
    public void attachBaseContext(Context context) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.attachBaseContext(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plugins run one after another on the calling thread, so a slow hook delays every plugin
     * after it; this holds for all broadcasts here.
     */
    public void applicationOnCreate(Context context) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.applicationOnCreate(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The same callback object goes to every listed plugin; plugins added later get it only if
     * addListen is called again.
     */
    public void addListen(IPublicPlugin.PublicPluginCallback callback) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.addListen(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void initstart() {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.initstart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The one JSONObject instance is passed to each plugin in turn, so changes a plugin makes to
     * it are visible to the plugins after it. The same holds for every JSONObject broadcast below.
     */
    public void initSuccessData(JSONObject result) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.initSuccessData(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void registerSuccess(JSONObject result) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.registerSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * login and loginstart are separate hooks; neither calls the other, so the caller chooses
     * which to send.
     */
    public void login() {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loginstart() {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.loginstart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loginSuccess(JSONObject result) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.loginSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void logout() {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void createRole(JSONObject result) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.createRole(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void enterGame(JSONObject result) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.enterGame(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void roleUpLevel(JSONObject result) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.roleUpLevel(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only notifies the listed plugins; nothing here calls GfPay.
     */
    public void pay(GFPayInfo result) {
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.pay(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * app生命周期
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // There is no filtering by requestCode, so every plugin sees every result, including
        // results for requests it did not start.
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onActivityResult(requestCode,resultCode,data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * No Activity is stored here; this hook and the lifecycle hooks below hand the given one
     * straight on.
     */
    public void onCreate(Activity activity){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onCreate(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void onStart(Activity activity){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onStart(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }public void onPause(Activity activity){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onPause(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }public void onResume(Activity activity){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onResume(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void onNewIntent(Activity activity,Intent intent){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onNewIntent(activity,intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void onStop(Activity activity){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onStop(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * The list is not cleared here, so the same plugins keep receiving events for any later
     * Activity.
     */
    public void onDestroy(Activity activity){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onDestroy(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void onRestart(Activity activity){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onRestart(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }   public void onSaveInstanceState(Bundle outState){
        // All plugins share this Bundle, so if two put the same key, the later plugin in list
        // order wins.
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onSaveInstanceState(outState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }   public void onConfigurationChanged(Configuration newConfig){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onConfigurationChanged(newConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Both strings go to every plugin unchanged.
     */
    public void ExtendedFunctions(String data,String result){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.ExtendedFunctions(data,result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void PaySuccess(JSONObject result){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    // The caller picks PaySuccess or PayFail; the result object is forwarded
                    // without being read here.
                    iPublicPlugin.PaySuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }public void PayFail(JSONObject result){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.PayFail(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults){
        // The same permissions and grantResults arrays reach each plugin, so a change one plugin
        // makes to them is seen by the plugins after it.
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onRequestPermissionsResult(requestCode,permissions,grantResults);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }public void onWindowFocusChanged(boolean hasFocus){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onWindowFocusChanged(hasFocus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void onRestoreInstanceState(Bundle savedInstanceState){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.onRestoreInstanceState(savedInstanceState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void channelPackage(JSONObject result){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.channelPackage(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Like channelPackage, openBox and openGme, this goes to all listed plugins rather than to one
     * chosen plugin, so any plugin that does not handle it still receives it.
     */
    public void openWebview(JSONObject result){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.openWebview(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void openBox(JSONObject result){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.openBox(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void openGme(JSONObject result){
        for (IPublicPlugin iPublicPlugin : publicPluginList) {
            if(iPublicPlugin!=null) {
                try {
                    iPublicPlugin.openGme(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
