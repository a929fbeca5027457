/*
 * Builds and shows a floating menu whose logo is chosen from the game's age rating in the channel
 * package config, and lets callers show, hide and tear it down. createView must run first; until
 * it has built a menu, and again after destroyFloat, the other methods do nothing.
 */
package com.obvivan.sdk.agetips.floatview;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdk.ProxySdkAgeTipsPlugin;
import com.obvivan.sdkplugin.GFSDKPlugin;

/**
 * floatMenu
 */
public class FloatMenuService {

    private FloatMenu mFloatMenu;

    public void createView() {

        String floatAgeLogoName = "";

        // Logo
        if (ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA != null) {
            // Ages 8, 12 and 16 map to their logo names; any other age leaves the name empty and
            // it is passed on as is.
            if (ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA.optJSONObject("game_package").optJSONObject("game").optInt("age") == 8) {
                floatAgeLogoName = "obvivan_8plus";
            } else if (ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA.optJSONObject("game_package").optJSONObject("game").optInt("age") == 12) {
                floatAgeLogoName = "obvivan_12plus";
            } else if (ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA.optJSONObject("game_package").optJSONObject("game").optInt("age") == 16) {
                floatAgeLogoName = "obvivan_16plus";
            }

            mFloatMenu = new FloatMenu.Builder(GFSDKPlugin.getInstance().getActivity())
                    .floatLogo(ResourcesUtil.getDrawableId(GFSDKPlugin.getInstance().getActivity(), floatAgeLogoName))
                    .build();

            mFloatMenu.show();
        }
    }


    /**
     * 显示
     */
    public void showFloat() {
        if (mFloatMenu != null) {
            mFloatMenu.show();
        }
    }

    /**
     * 隐藏
     */
    public void hideFloat() {
        if (mFloatMenu != null) {
            mFloatMenu.hide();
        }
    }

    /**
     * 销毁
     */
    public void destroyFloat() {
        hideFloat();
        if (mFloatMenu != null) {
            mFloatMenu.destroy();
        }
        // Cleared so a destroyed menu is never shown or hidden again, and a later createView
        // builds a fresh one.
        mFloatMenu = null;
    }
}
