/*
 * Holds the Android-side steps the update tests share. startGame clears FileProvider's static path
 * cache, opens the demo screen, makes sure the SDK's notify receiver is registered on this test's
 * Application, and returns the update screen's intent. open then builds that screen with a
 * DownloadService already bound. started, together with the isUpdateScreen and isInstall
 * predicates, picks started activities out of Robolectric's queue. started consumes the queue, so
 * any non-matching intent it reads before a match is gone for later calls.
 */
package com.obvivan.framework.updateplugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.FileProvider;

import com.obvivan.framework.updateplugin.activity.MyActivity;
import com.obvivan.framework.updateplugin.inter.AbstractServiceImpl;
import com.obvivan.framework.updateplugin.receiver.NotifyDownloadReceiver;
import com.obvivan.framework.updateplugin.server.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Predicate;

import standin.Player;
import standin.Screens;

import static org.robolectric.Shadows.shadowOf;

/** Android's part around the update screens under Robolectric: the demo screen, started activities, the download service. */
public final class UpdateSteps {

    private UpdateSteps() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the demo screen; gives the update screen it starts (within 5 s), or null. FileProvider
     * keeps its paths per process, and each test has a new files folder.
     */
    public static Intent startGame() {
        try {
            // Clearing the static sCache map makes the next content-URI lookup rebuild its paths
            // from this test's folders.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If reflection fails, setup fails at once instead of running with the previous test's
            // paths.
            throw new IllegalStateException(e);
        }
        Player.open();
        keepNotifyReceiver();
        return started(UpdateSteps::isUpdateScreen, 5000);
    }

    public static boolean isUpdateScreen(Intent i) {
        // Implicit intents with no component, such as install or browser ones, never match.
        return i.getComponent() != null && i.getComponent().getClassName().equals(MyActivity.class.getName());
    }

    /** The next started activity that matches, waiting up to ms while the main looper runs. */
    public static Intent started(Predicate<Intent> match, long ms) {
        Intent[] found = new Intent[1];
        Screens.idleUntil(() -> {
            // Each non-matching intent is read and dropped; the loop stops at the first match, so
            // nothing after it is consumed. For example, with a queue of home then install and
            // isInstall as the filter, home is discarded and install is returned.
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                found[0] = match.test(i) ? i : null;
            }
            return found[0] != null;
        }, ms);
        return found[0];
    }

    public static boolean isInstall(Intent i) {
        // The package-archive MIME type separates install intents from plain view intents such as
        // the browser fallback.
        return Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType());
    }

    /** Creates MyActivity as Android would: its start command reaches DownloadService before the binding connects. */
    public static ActivityController<MyActivity> open(Intent intent) {
        Intent bind = new Intent(app(), DownloadService.class);
        // The service is created before the activity, and its binder is registered for the bind
        // intent so the activity's bindService connects to this same instance.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, bind).create();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        ActivityController<MyActivity> screen = Robolectric.buildActivity(MyActivity.class, intent).create();
        // Start requests queued during the activity's create are delivered to the already-created
        // service before start and resume run.
        for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null; ) {
            if (s.getComponent().getClassName().equals(DownloadService.class.getName())) {
                service.withIntent(s).startCommand(0, 1);
            }
        }
        return screen.start().resume().visible();
    }

    /**
     * The SDK registers its notification receiver once per process (a static block), on the first
     * test's Application; Robolectric makes a new Application for each test.
     */
    public static void keepNotifyReceiver() {
        // Returning early when this Application already holds the receiver avoids registering it
        // twice.
        NotifyDownloadReceiver receiver = AbstractServiceImpl.receiver;
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() == receiver) {
                return;
            }
        }
        // The filter lists the download, pause and complete actions, and the receiver is
        // registered as not exported.
        IntentFilter filter = new IntentFilter(NotifyDownloadReceiver.ACTION_DOWNLOAD);
        filter.addAction(NotifyDownloadReceiver.ACTION_PAUSE);
        filter.addAction(NotifyDownloadReceiver.ACTION_COMPLETE);
        app().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
