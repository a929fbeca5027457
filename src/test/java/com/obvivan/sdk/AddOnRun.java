package com.obvivan.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.sdk.agetips.floatview.FloatMenu;
import com.obvivan.sdk.agetips.floatview.FloatMenuManager;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdk.ui.LoginDialog;
import com.obvivan.sdk.ui.ObvivanDialogManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.PlatformServer;
import standin.Screens;

import static org.robolectric.Shadows.shadowOf;

/** The demo run for the add-on plug-ins (notice, age badge, box app, splash). */
public final class AddOnRun {

    private AddOnRun() {
    }

    /**
     * The demo screen as in a new process (notice not yet shown, no badge yet), once the channel
     * config has answered (the badge is up); logged out.
     */
    public static Activity game() {
        NoticeConfig.isNoticeShow = false;
        FloatMenuManager.isCreateFloatView = false;
        ObvivanDialogManager.onDestory();
        FloatMenu old = badge();
        Activity a = Robolectric.buildActivity(Game_Activity.class,
                new Intent("greatfoxsdk.MAIN").setPackage("com.renravel.lmhy")).setup().get();
        Screens.idleUntil(() -> badge() != old, 15000);
        click(a, "logout");
        Screens.idleFor(100);
        while (started() != null) {
            // the update screen and the like, started on the way
        }
        return a;
    }

    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.renravel.lmhy");
    }

    public static void click(Activity a, String id) {
        a.findViewById(id(id)).performClick();
    }

    /** The demo's login button; returns the login dialog if one shows. */
    public static LoginDialog loginButton(Activity a) {
        click(a, "login");
        Screens.idleUntil(() -> loginDialog() != null, 15000);
        return loginDialog();
    }

    public static LoginDialog loginDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof LoginDialog && d.isShowing() ? (LoginDialog) d : null;
    }

    private static int players;

    /** Logs a new account in through the login dialog. */
    public static void login(Activity a, PlatformServer server) {
        String user = "player" + (++players);
        server.addAccount(user, "pass1234", "");
        LoginDialog d = loginButton(a);
        ((TextView) d.findViewById(id("edit_username"))).setText(user);
        ((TextView) d.findViewById(id("edit_password"))).setText("pass1234");
        d.findViewById(id("tv_login")).performClick();
        Screens.idleUntil(() -> !GfSDKConfig.sNewUid.isEmpty(), 15000);
    }

    /** The next activity the app started, from any context. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The latest age badge on the screen, or null. */
    public static FloatMenu badge() {
        FloatMenu badge = null;
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatMenu) {
                badge = (FloatMenu) v;
            }
        }
        return badge;
    }

    /** The badge's tap target. */
    public static View badgeButton(FloatMenu badge) {
        return ((ViewGroup) badge).getChildAt(0);
    }

    /** Whether the badge shows the named drawable (false when it shows none). */
    public static boolean badgeShows(FloatMenu badge, String drawable) {
        ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) badgeButton(badge)).getChildAt(0)).getChildAt(0);
        if (!(icon.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) icon.getDrawable()).getBitmap() == null) {
            return false;
        }
        Bitmap art = BitmapFactory.decodeResource(badge.getResources(),
                badge.getResources().getIdentifier(drawable, "drawable", "com.renravel.lmhy"));
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(art);
    }
}
