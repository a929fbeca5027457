/*
 * Single callback that hands over a list of DownloadEntity objects when onComplete fires.
 */
package com.obvivan.framework.updateplugin.inter;

import com.obvivan.framework.updateplugin.entity.DownloadEntity;

import java.util.ArrayList;

public interface IPluginDownloadCallback {
    void onComplete(ArrayList<DownloadEntity> data);
}
