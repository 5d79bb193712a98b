/*
 * Drives the whole app inside Robolectric. A local catalog server serves files from stubs/catalog
 * on the port of catalog_url, and the launcher activity is started. A loop then advances the main
 * looper, runs any services the current activity started, follows newly started activities, and
 * prints a summary of the screen whenever it changes. The summary covers title, tabs, banner,
 * snackbar and cookie notice.
 */
package com.cylavo.dialer.theme;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.cylavo.dialer.theme.spheresorange.R;
import com.mopub.mobileads.MoPubView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;
import java.time.Duration;

import standin.CatalogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app on Robolectric as its host. Starts the stand-in catalog server (unless
 * it is serving already), launches the manifest's launcher activity, runs the main looper through
 * the splash's timeline and every service and activity that the app starts, and prints each
 * screen it reaches. Not a test: README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Taking the port from the catalog URL resource keeps the server and SyncService on the
        // same port.
        int port = Uri.parse(context.getString(R.string.catalog_url)).getPort();
        HttpServer server = null;
        try {
            server = CatalogServer.start(port, new File("stubs/catalog"));
        } catch (BindException e) {
            System.out.println("Catalog server already serving on port " + port);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving the manifest's launcher keeps the entry activity out of this code.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        Activity activity = start(launcher.activityInfo.name, launch);
        String shown = "";
        // Forty steps of 500 ms looper time give 20 seconds of app time, and the real 100 ms sleep
        // lets background threads make progress between steps.
        for (int step = 0; step < 40; step++) {
            shadowOf(context.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            Intent service;
            // Only services started by the current activity are seen; each is drained and run
            // before the step moves on.
            while ((service = shadowOf(activity).getNextStartedService()) != null) {
                System.out.println("  service: " + service.getComponent().getShortClassName());
                runService(service);
            }
            // At most one new activity is followed per step, and the previous one is left as it
            // was.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next.getComponent().getClassName(), next);
            }
            String screen = describe(activity);
            // Printing only on change gives one block per distinct screen.
            if (!screen.equals(shown)) System.out.println(shown = screen);
        }
        // Stopped only when this run started it.
        if (server != null) server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private Activity start(String className, Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        // setup() takes the activity through create, start, resume and visible, so its layout is
        // ready to describe.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private String describe(Activity activity) {
        StringBuilder screen = new StringBuilder("screen: " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            screen.append("\n  title: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        describe(activity.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    /**
     * Walks the view tree depth first and appends one line per recognized view. Example: tabs Top
     * and New with Top selected print "tabs: [Top] New".
     */
    private void describe(View view, StringBuilder screen) {
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            screen.append("\n  tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                screen.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "");
            }
        } else if (view instanceof MoPubView) {
            // isShown is false when the banner or any ancestor is not visible, which is reported
            // as no fill.
            screen.append("\n  banner: ").append(view.isShown() ? "shown" : "no fill");
        } else if (view instanceof Snackbar.SnackbarLayout) {
            screen.append("\n  snackbar: shown");
        } else if (view.getId() == R.id.EUcookies) {
            screen.append("\n  cookie notice: ").append(view.isShown() ? "shown" : "hidden");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
