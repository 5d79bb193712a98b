/*
 * The splash screen's hand-off to the main screen is tested under different ad fills. Each test
 * advances the looper clock and checks that MainDrawerActivity starts within a time window and
 * only once. AdInventory.fill sets a placement's load delay: 0 loads at once, 60000 keeps it
 * loading past every timeout here, and an unfilled placement fails. The windows pin the timings:
 * about two seconds when an ad closes or all ads fail, eight when the AdMob start1 ad waits for
 * its delay, and twelve when nothing loads.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.cylavo.dialer.theme.service.AppTestCase;
import com.cylavo.dialer.theme.service.SyncService;
import com.cylavo.dialer.theme.spheresorange.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.AdInventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    /**
     * The six start placements; keepAdsLoading fills every one so that none fails early.
     */
    private static final int[] START_ADS = {R.string.mopub_start1_interstitial_id, R.string.mopub_start2_interstitial_id,
            R.string.mopub_start3_interstitial_id, R.string.admob_start1_interstitial_id,
            R.string.admob_start2_interstitial_id, R.string.appnext_start_interstitial_id};

    /**
     * Every start ad is still loading for the next minute.
     */
    private void keepAdsLoading() {
        for (int id : START_ADS) {
            AdInventory.fill(app.getString(id), 60000);
        }
    }

    private SplashActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher activity must be SplashActivity, and the activity is built from
        // that same launch intent.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /**
     * Checks that the main screen opens between the two times, and no second time.
     */
    private void assertMainOpensBetween(Activity activity, long beforeMillis, long afterMillis) {
        ShadowActivity splash = shadowOf(activity);
        idle(beforeMillis);
        // The idle calls add up, so the second one advances by the difference and afterMillis
        // counts from launch.
        assertNull(splash.getNextStartedActivity());
        idle(afterMillis - beforeMillis);
        assertEquals(MainDrawerActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Fifteen more seconds, past every timer in these tests, prove that the main screen is not
        // started a second time.
        idle(15000);
        assertNull(splash.getNextStartedActivity());
    }

    @Test
    public void launchSyncsAndOpensMainScreenOnceAllAdsFail() {
        SplashActivity splash = launch();
        // Launch starts SyncService before any ad runs.
        assertEquals(SyncService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertMainOpensBetween(splash, 1900, 2000);
    }

    @Test
    public void offlineOpensMainScreenAtFirstCheckWithoutAd() {
        AdInventory.fill(app.getString(R.string.admob_start1_interstitial_id), 0);
        goOffline();
        // Offline, even the filled AdMob start1 ad is skipped, and the first check opens the main
        // screen.
        assertMainOpensBetween(launch(), 1900, 2000);
    }

    @Test
    public void loadedMoPubStart1IsShownAtOnceAndItsCloseOpensMainScreen() {
        keepAdsLoading();
        AdInventory.fill(app.getString(R.string.mopub_start1_interstitial_id), 0);
        assertMainOpensBetween(launch(), 1900, 2000);
    }

    @Test
    public void adMobStart1WaitsForItsDelayWhileMoPubStart1Loads() {
        keepAdsLoading();
        AdInventory.fill(app.getString(R.string.admob_start1_interstitial_id), 0);
        // With MoPub start1 still loading, the loaded AdMob ad waits for its delay, so the main
        // screen opens between 7.9 and 8.5 s.
        assertMainOpensBetween(launch(), 7900, 8500);
    }

    @Test
    public void failedMoPubStart1LetsAdMobStart1ShowBeforeItsDelay() {
        AdInventory.fill(app.getString(R.string.admob_start1_interstitial_id), 3000);
        // MoPub start1 is unfilled and fails, so the AdMob ad shows as soon as it loads at 3 s,
        // and the hand-off follows straight away.
        assertMainOpensBetween(launch(), 2900, 3000);
    }

    @Test
    public void nothingLoadedLeavesAtTwelveSeconds() {
        keepAdsLoading();
        // With every ad still loading and none ready, the twelve-second limit decides.
        assertMainOpensBetween(launch(), 11900, 12500);
    }
}
