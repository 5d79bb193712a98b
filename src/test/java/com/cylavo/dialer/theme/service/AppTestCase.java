/*
 * Each test gets the Robolectric application and an empty AdInventory, both before and after it
 * runs. Subclasses move time forward by idling the main looper's paused clock and switch
 * connectivity through the shadow ConnectivityManager. They run one sync in process by calling
 * onHandleIntent directly. waitFor polls with real sleeps, because loader work runs off the main
 * thread and idling the looper alone does not finish it.
 */
package com.cylavo.dialer.theme.service;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AdInventory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app, the main looper's clock, the network switch and the sync (this
 * class is in the service package so that it can run the service's onHandleIntent).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    /**
     * Starts null in every test instance and is filled on the first setOnline call, so
     * setOnline(true) can put back the network the shadow had at the start.
     */
    private NetworkInfo network;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // AdInventory is static and keeps its fills across test instances, so it is cleared at
        // both ends; otherwise a fill from one test would make ads load in the next.
        AdInventory.clear();
    }

    /**
     * Also runs what is due, such as ButterKnife re-enabling clicks for every later test.
     */
    @After
    public void tearDownApp() {
        idle(0);
        AdInventory.clear();
    }

    protected void idle(long millis) {
        // idleFor moves the paused looper's clock forward by millis and runs every task due by
        // then, so idle(0) runs only what is due now.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, for loaders that query on other threads.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of a 10 ms sleep, about five seconds of real time, and the
        // assert then fails with the condition still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(app.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Captured before the first change: read after setOnline(false), it would be null, and
        // going online again would still leave no network.
        if (network == null) network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    protected void goOffline() {
        setOnline(false);
    }

    /**
     * Runs one sync as the service does when started, and delivers its broadcast.
     */
    protected void sync() {
        // The sync runs synchronously on the test thread, and idle(0) then delivers whatever it
        // posted to the main looper.
        Robolectric.buildService(SyncService.class).create().get().onHandleIntent(new Intent());
        idle(0);
    }
}
