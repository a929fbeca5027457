/*
 * Debounces taps with one global timestamp shared by all callers, so a tap on one button can block
 * a tap on another within 500 ms.
 */
package com.obvivan.sdk.utils;

/**
 * Tells a second click that comes too soon after the one before.
 */
public class CheckDoubleClick {
    private static final long INTERVAL_MS = 500;
    private static long sLastClickTime;

    /**
     * True when the last call was less than INTERVAL_MS ago; every call counts as a click.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - sLastClickTime < INTERVAL_MS;
        // Updated even when the click is rejected, so taps 300 ms apart are all rejected after the
        // first one.
        sLastClickTime = now;
        return fast;
    }
}
