package com.obvivan.sdk.utils;

/**
 * 网络状态标识：
 * -1-无网络
 * -2-正在连接
 * 1-WIFI的状态
 * 2-2G的状态
 * 3-3G的状态
 * 4-4G的状态
 * 5-手机其他网络状态
 */
public interface NetworkState {
    /**
     * Negative values mean no usable connection; positive values name the connection type.
     */
    int NETWORK_STATE_NONE = -1;
    int NETWORK_STATE_CONNECTING = -2;
    int NETWORK_STATE_WIFI = 1;
    int NETWORK_STATE_2G = 2;
    int NETWORK_STATE_3G = 3;
    int NETWORK_STATE_4G = 4;
    int NETWORK_STATE_MOBILE_UNKNOWN = 5;
}
