// Stand-in for the host (Android itself): runs the main looper and reads screens under Robolectric.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of a run under Robolectric: lets the main looper run while server answers come
 * in, and tells what a screen shows.
 */
public final class Screens {

    private Screens() {
    }

    private static final List<String> TOASTS = new ArrayList<>();
    private static Object toastsOf;

    /**
     * Runs the main looper's due tasks one at a time and notes each toast's text as it shows: the
     * app reuses one Toast, so two shown in one pass would otherwise leave only the later text.
     */
    private static void runDue() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        toasts();
        while (!looper.isIdle()) {
            looper.runOneTask();
            toasts();
        }
    }

    /** The texts of the toasts shown in this test while the looper ran here, one per show. */
    public static List<String> toasts() {
        if (toastsOf != RuntimeEnvironment.getApplication() || ShadowToast.shownToastCount() < TOASTS.size()) {
            toastsOf = RuntimeEnvironment.getApplication();
            TOASTS.clear();
        }
        while (TOASTS.size() < ShadowToast.shownToastCount()) {
            TOASTS.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
        }
        return TOASTS;
    }

    /** Runs the main looper until the condition holds or the time is up; gives the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        // The device's clock moves on with real time, so timers run as they would on a device.
        return runUntil(condition, timeoutMs, true);
    }

    /**
     * Runs the main looper while real time passes, until the condition holds or the time is up;
     * the device's clock stays where it is, so timers run only when a test moves it on.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        return runUntil(condition, timeoutMs, false);
    }

    private static boolean runUntil(BooleanSupplier condition, long timeoutMs, boolean moveClock) {
        long end = System.nanoTime() + timeoutMs * 1000000;
        while (true) {
            runDue();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            if (moveClock) {
                SystemClock.sleep(20);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for the given time, so background answers reach it. */
    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    /** The texts of the shown views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(view.getClass().getSimpleName() + " \"" + text + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static Context ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** What the activity, its latest dialog and the latest toast show. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== ").append(activity.getClass().getName()).append('\n');
        for (String line : texts(activity.getWindow().getDecorView())) {
            sb.append("   ").append(line).append('\n');
        }
        if (activity.isFinishing()) {
            return sb.append("   (finished at once)\n").toString();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
            sb.append("   dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            for (String line : texts(dialog.getWindow().getDecorView())) {
                sb.append("      ").append(line).append('\n');
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("   toast \"").append(toast).append("\"\n");
        }
        return sb.toString();
    }
}
