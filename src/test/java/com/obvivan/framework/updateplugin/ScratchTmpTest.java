package com.obvivan.framework.updateplugin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvivan.framework.updateplugin.activity.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTmpTest {
    @Test public void t() throws Exception {
        System.out.println("STEP1"); System.out.flush(); Thread.sleep(200);
        Activity a = Robolectric.buildActivity(MyActivity.class, new Intent()).setup().get();
        System.out.println("STEP2"); System.out.flush(); Thread.sleep(200);
        View v = View.inflate(a, a.getResources().getIdentifier("gf_activity_update", "layout", a.getPackageName()), null);
        System.out.println("STEP3"); System.out.flush(); Thread.sleep(200);
        a.setContentView(v);
        System.out.println("STEP4"); System.out.flush(); Thread.sleep(200);
    }
}
