/*
 * Overrides three launch-phase hooks of IPublicPlugin, and each of them only delegates to the
 * superclass, so behaviour is whatever the base plugin does.
 */
package com.obvivan.sdk;

import com.obvivan.framework.plugin.IPublicPlugin;

import org.json.JSONObject;

/**
 * sdk启动阶段执行的任务
 */
public class ProxySdkSplashPlugin extends IPublicPlugin {

    @Override
    public void initSuccessData(JSONObject _jsonData) {
        super.initSuccessData(_jsonData);
    }

    @Override
    public void loginstart() {
        super.loginstart();
    }

    @Override
    public void login() {
        super.login();
    }

}
