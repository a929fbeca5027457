/*
 * Turns each received broadcast into a network-state callback: it reads the current state through
 * ToolsUtils and hands it to the subclass's networkChange.
 */
package com.obvivan.framework.updateplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvivan.framework.updateplugin.utils.ToolsUtils;

public abstract class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int networkState = ToolsUtils.getNetWorkState();
        networkChange(networkState);
    }

    public abstract void networkChange(int state);
}
