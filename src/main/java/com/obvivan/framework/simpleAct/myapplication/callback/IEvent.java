/*
 * Callback through which the test channel's views report a user action as a numeric code.
 */
package com.obvivan.framework.simpleAct.myapplication.callback;

/**
 * Events sent by the test channel's views: 0 cancel, 1 login, 2 register, 3 logout, 4 test data,
 * 5 switch exit window, 6 switch account, 7 blocking logout. account and password are only set for
 * 1 and 2.
 */
public interface IEvent {
    void callEvent(int code, String account, String password);
}
