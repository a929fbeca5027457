/*
 * Gives the add-on plug-in tests a shared starting state and badge helpers. game resets the static
 * flags as a new process would have them, opens the demo screen, and waits until a new age badge
 * appears. It then logs out and drains the activities started on the way. login creates a fresh
 * account on the server and signs it in through the demo's dialog. The badge helpers find the
 * FloatMenu among the window manager's views and compare its icon bitmap with a named drawable.
 */
package com.obvivan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.sdk.agetips.floatview.FloatMenu;
import com.obvivan.sdk.agetips.floatview.FloatMenuManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.PlatformServer;
import standin.Player;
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
        // These static flags survive from test to test in one JVM; clearing them lets the notice
        // and the badge be shown again.
        NoticeConfig.isNoticeShow = false;
        FloatMenuManager.isCreateFloatView = false;
        // A badge from an earlier test may still be listed, so the wait is for a different
        // instance.
        FloatMenu old = badge();
        Activity a = Player.open().get();
        Screens.idleUntil(() -> badge() != old, 15000);
        Player.tap(a, "logout");
        Screens.idleFor(100);
        // Each call consumes one started activity, so the empty loop empties the queue.
        while (started() != null) {
            // the update screen and the like, started on the way
        }
        return a;
    }

    /**
     * The counter runs across tests, so each login uses a new name (player1, player2, and so on)
     * that the server has not seen.
     */
    private static int players;

    /** Logs a new account in through the demo's login button and the login dialog. */
    public static void login(Activity a, PlatformServer server) {
        String user = "player" + (++players);
        server.addAccount(user, "pass1234", "");
        Player.Wait wait = c -> Screens.idleUntil(c, 15000);
        Player.logIn(a, user, "pass1234", wait);
        // Login counts as done once the SDK has set a new uid.
        wait.until(() -> !GfSDKConfig.sNewUid.isEmpty());
    }

    /** The next activity the app started, from any context. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The latest age badge on the screen, or null. */
    public static FloatMenu badge() {
        FloatMenu badge = null;
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The last FloatMenu in the list is kept, which is the most recently added badge.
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
        // The icon is taken as the first child of the first child of the tap target; a change in
        // the badge's layout breaks this cast.
        ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) badgeButton(badge)).getChildAt(0)).getChildAt(0);
        if (!(icon.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) icon.getDrawable()).getBitmap() == null) {
            return false;
        }
        // The drawable is looked up by name in the app's package and compared pixel for pixel with
        // sameAs.
        Bitmap art = BitmapFactory.decodeResource(badge.getResources(),
                badge.getResources().getIdentifier(drawable, "drawable", "com.renravel.lmhy"));
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(art);
    }
}
