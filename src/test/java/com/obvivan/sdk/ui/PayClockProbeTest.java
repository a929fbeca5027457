package com.obvivan.sdk.ui;

import android.app.Activity;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class PayClockProbeTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void probe() {
        long t0 = SystemClock.uptimeMillis(), r0 = System.nanoTime();
        Activity game = PaySteps.start();
        System.out.println("CLK start " + (SystemClock.uptimeMillis() - t0) + " real " + (System.nanoTime() - r0) / 1000000);
        for (int i = 0; i < 5; i++) {
            long a = SystemClock.uptimeMillis();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            long b = SystemClock.uptimeMillis();
            SystemClock.sleep(20);
            long c = SystemClock.uptimeMillis();
            System.out.println("CLK idle " + (b - a) + " sleep " + (c - b) + " next " + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
        }
        final boolean[] done = {false};
        Thread spy = new Thread(() -> {
            int dumps = 0;
            long last = SystemClock.uptimeMillis();
            while (!done[0] && dumps < 3) {
                long now = SystemClock.uptimeMillis();
                if (now - last > 5000) {
                    dumps++;
                    System.out.println("CLKJUMP " + (now - last));
                    for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                        StringBuilder sb = new StringBuilder("CLKTHREAD " + e.getKey().getName());
                        for (StackTraceElement el : e.getValue()) sb.append("\n    ").append(el);
                        if (sb.indexOf("SystemClock") >= 0 || sb.indexOf("advance") >= 0 || sb.indexOf("obvivan") >= 0) System.out.println(sb);
                    }
                }
                last = now;
                try { Thread.sleep(2); } catch (InterruptedException ex) { return; }
            }
        });
        spy.start();
        t0 = SystemClock.uptimeMillis(); r0 = System.nanoTime();
        Screens.idleFor(1000);
        done[0] = true;
        System.out.println("CLK idle1000 " + (SystemClock.uptimeMillis() - t0) + " real " + (System.nanoTime() - r0) / 1000000 + " hb=" + server.heartbeatCount());
        t0 = SystemClock.uptimeMillis(); r0 = System.nanoTime();
        PaySteps.login(game, server);
        System.out.println("CLK login " + (SystemClock.uptimeMillis() - t0) + " real " + (System.nanoTime() - r0) / 1000000 + " hb=" + server.heartbeatCount());
        t0 = SystemClock.uptimeMillis(); r0 = System.nanoTime();
        Screens.idleFor(1000);
        System.out.println("CLK idle1000 " + (SystemClock.uptimeMillis() - t0) + " real " + (System.nanoTime() - r0) / 1000000 + " hb=" + server.heartbeatCount());
    }
}
