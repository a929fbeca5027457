/*
 * A plain holder for the OS name, the OS version and a "width*height" resolution string.
 */
package com.obvivan.sdkplugin.bean;

public class GFDeviceInfo {
    public String os;
    public String osVersion;
    public String resolution;
}
