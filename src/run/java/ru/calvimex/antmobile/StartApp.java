/*
 * Launches the app under Robolectric against a local TrackingServer and prints the first screen.
 * The server's port goes into AppConfig before the activity starts, and the service is built from
 * the intent the activity asked for. After the clock's first run, the visible pager page is walked
 * and each shown text is printed. The activity's timer is cancelled at the end so no clock thread
 * outlives the run.
 */
package ru.calvimex.antmobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackingServer;
import unnamed.AppConfig;

/**
 * Starts the app on the host (README: mvn -q test -Dtest=StartApp): the stand-in tracking server,
 * MainActivity launched, MainService created for the intent the activity starts; then prints what
 * the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TrackingServer server = new TrackingServer(0);
        server.start();
        AppConfig.serverPort = server.getPort();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs the activity to resumed, but its start of MainService is only recorded, so
        // the intent is taken here and the service is built from it by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        Thread.sleep(1500); // the clock's first run
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Service running: " + MainService.isRunning + ", server on 127.0.0.1:" + server.getPort());
        System.out.println("Screen: " + activity.getTitle() + ", page " + activity.pager.getCurrentItem());
        for (int i = 0; i < activity.pager.getChildCount(); i++) {
            View page = activity.pager.getChildAt(i);
            // Only the page whose left edge equals the pager's scroll offset is the one on screen.
            if (page.getLeft() == activity.pager.getScrollX()) {
                print(page);
            }
        }
        activity.timer.cancel();
        server.close();
    }

    private static void print(View view) {
        // A hidden view is skipped along with its whole subtree, and a view that is neither text
        // nor a group prints nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A text view with no text prints its hint in parentheses instead.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
