// Stand-in for the host (Android itself): the start command, launching the app under Robolectric.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric, against the platform-server stand-in: the
 * Application (made from the manifest), then the launcher activity, then each activity the app
 * itself starts; prints what each screen shows.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlatformServer server = TestHost.startServer();
        try {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("== application " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Runs at most five screens, each set up, idled and printed before the next starts;
            // Android puts no such limit on a chain of started activities.
            for (int screens = 0; intent != null && screens < 5; screens++) {
                ComponentName component = intent.getComponent() != null ? intent.getComponent()
                        : intent.resolveActivity(app.getPackageManager());
                if (component == null) {
                    break;
                }
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                Screens.idleFor(3000);
                System.out.print(Screens.describe(activity));
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null && agreeToConsentPage(activity)) {
                    Screens.idleFor(500);
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
        } finally {
            server.stop();
        }
    }

    /** On the first run's consent page (over the splash), the user taps "agree": the page calls its bridge. */
    private static boolean agreeToConsentPage(Activity activity) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog == null ? null : Player.find(dialog.getWindow().getDecorView(), null, WebView.class);
        if (page == null || !activity.getClass().getSimpleName().equals("GFSplashActivity")) {
            return false;
        }
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        System.out.println("   (the user taps agree: android.permissionAgree())");
        // Where Android would wait for a real tap on the page, the bridge's agree method is called
        // directly.
        bridge.getClass().getMethod("permissionAgree").invoke(bridge);
        return true;
    }
}
