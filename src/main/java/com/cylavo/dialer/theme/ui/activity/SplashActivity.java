/*
 * Shows a splash layout, starts a sync on a fresh launch and loads six interstitial ads at once,
 * then picks one to show or goes on to MainDrawerActivity. Each ad's listener only records a load
 * or a failure in its AdState, and checkAdStates makes the decision. run() calls it from a Handler
 * 2000 ms after each onResume, then every 500 ms until it says polling should stop. Pausing,
 * finishing or an ad already chosen stops the polling, and onStop drops any pending poll. Closing
 * the shown ad, going offline, every ad failing, or reaching 12000 ms with nothing loaded all lead
 * to openMainDrawer, which the leaving flag limits to one launch.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cylavo.dialer.theme.util.NetworkChecks;
import com.cylavo.dialer.theme.service.SyncService;
import com.cylavo.dialer.theme.spheresorange.R;
import com.cylavo.dialer.theme.ui.widget.AppNextListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import timber.log.Timber;

/**
 * Splash screen will be shown on application startup.
 *
 * Timeline of loading ads
 *
 * <pre>{@code
 * 0ms: begin loading all interstitials
 * 2000ms: first check, then every 500ms
 * any time: MoPub_Start1_Interstitial as soon as it is loaded
 * 8000ms: AdMob_Start1_Interstitial
 * 10000ms: AdMob_Start2_Interstitial, MoPub_Start2_Interstitial
 * 12000ms: MoPub_Start3_Interstitial, AppNext_Start_Interstitial
 *
 * }
 * </pre>
 */
public final class SplashActivity extends SplashBaseActivity implements Runnable {

    /**
     * Wall-clock time set in onCreate. Every priority gate and every logged elapsed time is
     * measured from it, so the delays count from activity creation, not from the first poll or
     * from onResume.
     */
    private long startTime;

    /**
     * Last result of checkAdStates as stored by run(); true means no further poll is posted.
     */
    private boolean pollingStopped = false;
    /**
     * Set when an ad is shown or the no-ad exit is taken, so every later poll returns at its guard
     * and a second interstitial is never chosen.
     */
    private boolean adSelected = false;
    /**
     * Set by openMainDrawer; stops MainDrawerActivity from being started twice when, for example,
     * an ad closes and a poll both try to leave.
     */
    private boolean leaving = false;
    /**
     * Starts true and is cleared only in onResume. A poll that fires while the activity is paused
     * therefore stops instead of showing an ad.
     */
    private boolean paused = true;
    /**
     * Created in onCreate with the main thread's looper; because run() is posted to it, polls and
     * lifecycle callbacks never run concurrently.
     */
    private Handler handler;

    private MoPubInterstitial mopubInterstitial1;
    private AdState mopubState1;
    /**
     * Load and failure callbacks only flip flags in mopubState1, and the next poll acts on them;
     * dismissal leaves the splash through onAdDismissed. The other listeners follow the same
     * pattern for their own ad.
     */
    private final MoPubInterstitial.InterstitialAdListener mopubStart1Listener =
            new MoPubInterstitial.InterstitialAdListener() {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            logElapsed("MoPub_Start1_Interstitial Loaded");
            mopubState1.markLoaded();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Timber.d("MoPub_Start1_Interstitial Error: %s", errorCode);
            logElapsed("MoPub_Start1_Interstitial Error");
            mopubState1.markFailed();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            logElapsed("MoPub_Start1_Interstitial Displayed");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Timber.d("MoPub_Start1_Interstitial Closed");
            onAdDismissed();
        }
    };

    private MoPubInterstitial mopubInterstitial2;
    private AdState mopubState2;
    private final MoPubInterstitial.InterstitialAdListener mopubStart2Listener =
            new MoPubInterstitial.InterstitialAdListener() {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            logElapsed("MoPub_Start2_Interstitial Loaded");
            mopubState2.markLoaded();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Timber.d("MoPub_Start2_Interstitial Error: %s", errorCode);
            logElapsed("MoPub_Start2_Interstitial Error");
            mopubState2.markFailed();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            logElapsed("MoPub_Start2_Interstitial Displayed");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Timber.d("MoPub_Start2_Interstitial Closed");
            onAdDismissed();
        }
    };

    private MoPubInterstitial mopubInterstitial3;
    private AdState mopubState3;
    private final MoPubInterstitial.InterstitialAdListener mopubStart3Listener =
            new MoPubInterstitial.InterstitialAdListener() {

                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    logElapsed("MoPub_Start3_Interstitial Loaded");
                    mopubState3.markLoaded();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Timber.d("MoPub_Start3_Interstitial Error: %s", errorCode);
                    logElapsed("MoPub_Start3_Interstitial Error");
                    mopubState3.markFailed();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    logElapsed("MoPub_Start3_Interstitial Displayed");
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    Timber.d("MoPub_Start3_Interstitial Closed");
                    onAdDismissed();
                }
            };

    private Interstitial appnextInterstitial;
    private AdState appnextState;
    /**
     * One object serves as the loaded, closed and error callback, and onCreate registers it for
     * all three.
     */
    private final AppNextListener appnextListener = new AppNextListener() {
        @Override
        public void onAdClosed() {
            Timber.d("AppNext_Start_Interstitial Closed");
            onAdDismissed();
        }

        @Override
        public void adError(String error) {
            Timber.d("AppNext_Start_Interstitial Error: %s ", error);
            logElapsed("AppNext_Start_Interstitial Error");
            appnextState.markFailed();
        }

        @Override
        public void adLoaded() {
            logElapsed("AppNext_Start_Interstitial Loaded");
            appnextState.markLoaded();
        }

    };

    private InterstitialAd admobInterstitial1;
    private AdState admobState1;
    /**
     * AdMob reports load failure as an integer code through onAdFailedToLoad; as with the others,
     * only the flag is set here.
     */
    private final AdListener admobStart1Listener = new AdListener() {
        @Override
        public void onAdOpened() {
            logElapsed("AdMob_Start1_Interstitial Displayed");
        }

        @Override
        public void onAdClosed() {
            Timber.d("AdMob_Start1_Interstitial Closed");
            onAdDismissed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Timber.d("AdMob_Start1_Interstitial Error: %s ", errorCode);
            logElapsed("AdMob_Start1_Interstitial Error");
            admobState1.markFailed();
        }

        @Override
        public void onAdLoaded() {
            logElapsed("AdMob_Start1_Interstitial Loaded");
            admobState1.markLoaded();
        }
    };

    private InterstitialAd admobInterstitial2;
    private AdState admobState2;
    private final AdListener admobStart2Listener = new AdListener() {
        @Override
        public void onAdOpened() {
            logElapsed("AdMob_Start2_Interstitial Displayed");
        }

        @Override
        public void onAdClosed() {
            Timber.d("AdMob_Start2_Interstitial Closed");
            onAdDismissed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Timber.d("AdMob_Start2_Interstitial Error: %s ", errorCode);
            logElapsed("AdMob_Start2_Interstitial Error");
            admobState2.markFailed();
        }

        @Override
        public void onAdLoaded() {
            logElapsed("AdMob_Start2_Interstitial Loaded");
            admobState2.markLoaded();
        }
    };

    /**
     * Prefixes msg with the milliseconds since startTime; a poll 8.3 s after onCreate logs as
     * "8300 millis elapsed".
     */
    private void logElapsed(String msg) {
        Timber.d("%d millis elapsed. %s", System.currentTimeMillis() - startTime, msg);
    }

    /**
     * Common exit after any shown interstitial is closed; openMainDrawer ignores the call if the
     * activity is already leaving.
     */
    private void onAdDismissed() {
        Timber.d("onAdDismissed");
        openMainDrawer();
    }

    /**
     * Per-ad flags written by the listeners and read by checkAdStates. The two flags are
     * independent and start false, so an ad with neither set is still loading; both mark methods
     * return this.
     */
    class AdState {
        private boolean loaded = false;
        private boolean failed = false;

        public AdState markLoaded() {
            loaded = true;
            return this;
        }

        public AdState markFailed() {
            failed = true;
            return this;
        }

        public boolean isFailed() {
            return failed;
        }

        public boolean isLoaded() {
            return loaded;
        }
    }

    /**
     * 8000 ms: from here AdMob_Start1 may be shown.
     */
    private static final long FIRST_PRIORITY_DELAY = 8000;
    /**
     * Worked case: at 10500 ms, MoPub_Start1 is still loading, AdMob_Start1 has failed,
     * AdMob_Start2 is loading and MoPub_Start2 is loaded. The poll passes the 8000 ms and 10000 ms
     * gates and shows MoPub_Start2.
     */
    private static final long SECOND_PRIORITY_DELAY = 10000;
    /**
     * At or past this value every path through checkAdStates returns true, so polling ends no
     * later than the first poll after 12000 ms.
     */
    private static final long THIRD_PRIORITY_DELAY = 12000;

    /**
     * Returns true when polling should stop and false to be polled again. Guards come first, then
     * shortcuts that show a lower-priority ad early, then MoPub_Start1 at any time, and finally
     * the time-gated priorities. Only the time gates yield false.
     */
    private boolean checkAdStates() {
        boolean stopPolling = true;
        Timber.d("checkAdStates");

        // Each guard returns true, so polling stops; after a pause, onResume posts a fresh poll.
        if (leaving) {
            Timber.w("Skip: leaving splash activity.");
            return stopPolling;
        }

        if (adSelected) {
            Timber.w("Skip: an ad has been already selected.");
            return stopPolling;
        }

        if (isFinishing()) {
            Timber.w("Skip: Activity is finishing.");
            return stopPolling;
        }

        if (paused) {
            Timber.w("Skip: activity is paused, leaving it.");
            return stopPolling;
        }

        // Computed once so every gate in this poll compares against the same elapsed time.
        final long currentInterval = System.currentTimeMillis() - startTime;

        // Offline at poll time sends the user straight to the main screen, even if an ad has
        // already loaded.
        if (!NetworkChecks.isOnline(this)) {
            Timber.w("No internet available for showing Ads, starting DrawerActivity");
            openMainDrawer();
            return stopPolling;
        }

        // All six have failed, so waiting for the time gates would only delay the exit.
        if (mopubState1.isFailed() && mopubState2.isFailed() && mopubState3.isFailed()
                && admobState1.isFailed() && admobState2.isFailed() && appnextState.isFailed()) {
            logElapsed("All Ads are failed, leaving");
            openMainDrawer();
            return stopPolling;
        }

        // The shortcuts follow the chain MoPub_Start1, AdMob_Start1, AdMob_Start2, MoPub_Start2,
        // MoPub_Start3, AppNext, and skip the delays once every ad ahead of a loaded ad has
        // failed. At 3000 ms, with MoPub_Start1 failed, AdMob_Start1 loading and AdMob_Start2
        // loaded, none matches, and the poll returns false at the 8000 ms gate.
        if (mopubState1.isFailed() && admobState1.isLoaded()) {
            logElapsed("AdMob_Start1_Interstitial RealDisplayed before next delay");
            adSelected = true;
            admobInterstitial1.show();
            return stopPolling;
        }

        if (mopubState1.isFailed() && admobState1.isFailed() && admobState2.isLoaded()) {
            logElapsed("AdMob_Start2_Interstitial RealDisplayed before next delay");
            adSelected = true;
            admobInterstitial2.show();
            return stopPolling;
        }

        if (mopubState1.isFailed() && admobState1.isFailed() && admobState2.isFailed() && mopubState2.isLoaded()) {
            logElapsed("MoPub_Start2_Interstitial RealDisplayed before next delay");
            adSelected = true;
            mopubInterstitial2.show();
            return stopPolling;
        }

        if (mopubState1.isFailed() && admobState1.isFailed() && admobState2.isFailed() && mopubState2.isFailed()
                && mopubState3.isLoaded()) {
            logElapsed("MoPub_Start3_Interstitial RealDisplayed before next delay");
            adSelected = true;
            mopubInterstitial3.show();
            return stopPolling;
        }

        if (mopubState1.isFailed() && admobState1.isFailed() && admobState2.isFailed() && mopubState2.isFailed()
                && mopubState3.isFailed() && appnextState.isLoaded()) {
            logElapsed("AppNext_Start_Interstitial RealDisplayed before next delay");
            adSelected = true;
            appnextInterstitial.showAd();
            return stopPolling;
        }

        // MoPub_Start1 has top priority and is shown on the first poll after it loads, from 2000
        // ms on.
        if (mopubState1.isLoaded()) {
            logElapsed("MoPub_Start1_Interstitial RealDisplayed");
            adSelected = true;
            mopubInterstitial1.show();
            return stopPolling;
        }

        // Returning false keeps polling every 500 ms; nothing else is shown before 8000 ms unless
        // a shortcut above matched.
        if (currentInterval < FIRST_PRIORITY_DELAY) {
            logElapsed("skip: interval < FIRST_PRIORITY_DELAY");
            return false;
        }

        if (admobState1.isLoaded()) {
            logElapsed("AdMob_Start1_Interstitial RealDisplayed");
            adSelected = true;
            admobInterstitial1.show();
            return stopPolling;
        }

        if (currentInterval < SECOND_PRIORITY_DELAY) {
            logElapsed("skip: interval < SECOND_PRIORITY_DELAY");
            return false;
        }

        if (admobState2.isLoaded()) {
            logElapsed("AdMob_Start2_Interstitial RealDisplayed");
            adSelected = true;
            admobInterstitial2.show();
            return stopPolling;
        }

        // Reached only when AdMob_Start2 is not loaded, so AdMob_Start2 wins when both are ready.
        if (mopubState2.isLoaded()) {
            logElapsed("MoPub_Start2_Interstitial RealDisplayed");
            adSelected = true;
            mopubInterstitial2.show();
            return stopPolling;
        }

        // Below 12000 ms the result falls through as false; otherwise the last two candidates are
        // tried, and if neither is loaded the splash is left with no ad.
        if (currentInterval < THIRD_PRIORITY_DELAY) {
            logElapsed("skip: interval < THIRD_PRIORITY_DELAY");
            stopPolling = false;
        } else {
            if (mopubState3.isLoaded()) {
                logElapsed("MoPub_Start3_Interstitial RealDisplayed");
                adSelected = true;
                mopubInterstitial3.show();
                return stopPolling;
            }

            if (appnextState.isLoaded()) {
                logElapsed("AppNext_Start_Interstitial RealDisplayed");
                adSelected = true;
                appnextInterstitial.showAd();
                return stopPolling;
            }

            // Setting adSelected makes any later poll return at its guard instead of selecting an
            // ad.
            logElapsed("NoAds available, leaving SplashScreen");
            adSelected = true;
            openMainDrawer();
        }

        return stopPolling;
    }

    /**
     * Starts MainDrawerActivity and finishes the splash so Back does not return to it; the leaving
     * flag turns repeated calls from listeners and polls into no-ops.
     */
    public void openMainDrawer() {
        if (leaving)
            return;
        leaving = true;
        Intent intent = new Intent(this, MainDrawerActivity.class);
        startActivity(intent);
        finish();
    }

    /*
     * Activity lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A null savedInstanceState means a fresh launch, so the sync is not restarted when the
        // activity is recreated from saved state.
        if (savedInstanceState == null) {
            SyncService.startSync(this);
        }

        // Set before any load starts, so load times in the log and the priority gates share this
        // origin.
        this.startTime = System.currentTimeMillis();

        mopubState1 = new AdState();
        // All six ads start loading here in parallel. Callbacks that arrive before the first poll
        // at 2000 ms are only recorded.
        mopubInterstitial1 = new MoPubInterstitial(this, getString(R.string.mopub_start1_interstitial_id));
        mopubInterstitial1.setInterstitialAdListener(mopubStart1Listener);
        mopubInterstitial1.load();

        mopubState2 = new AdState();
        mopubInterstitial2 = new MoPubInterstitial(this, getString(R.string.mopub_start2_interstitial_id));
        mopubInterstitial2.setInterstitialAdListener(mopubStart2Listener);
        mopubInterstitial2.load();

        mopubState3 = new AdState();
        mopubInterstitial3 = new MoPubInterstitial(this, getString(R.string.mopub_start3_interstitial_id));
        mopubInterstitial3.setInterstitialAdListener(mopubStart3Listener);
        mopubInterstitial3.load();

        admobState1 = new AdState();
        admobInterstitial1 = new InterstitialAd(this);
        admobInterstitial1.setAdUnitId(getString(R.string.admob_start1_interstitial_id));
        admobInterstitial1.setAdListener(admobStart1Listener);
        AdRequest request1 = new AdRequest.Builder()
                .addTestDevice("563D68E1322BBC06CE848C945E4E6CAE")
                .addTestDevice("EE6F14FA67600B43836361DBED8D47B5")
                .addTestDevice("9C2C879103CD2582E8CCD65BA4FF7108")
                .build();
        admobInterstitial1.loadAd(request1);

        admobState2 = new AdState();
        admobInterstitial2 = new InterstitialAd(this);
        admobInterstitial2.setAdUnitId(getString(R.string.admob_start2_interstitial_id));
        admobInterstitial2.setAdListener(admobStart2Listener);
        AdRequest request2 = new AdRequest.Builder()
                .addTestDevice("563D68E1322BBC06CE848C945E4E6CAE")
                .addTestDevice("EE6F14FA67600B43836361DBED8D47B5")
                .addTestDevice("9C2C879103CD2582E8CCD65BA4FF7108")
                .build();
        admobInterstitial2.loadAd(request2);

        appnextState = new AdState();
        InterstitialConfig interstitialConfig
                = new InterstitialConfig();
        // Allows the Back key to close the AppNext interstitial.
        interstitialConfig.setBackButtonCanClose(true);
        appnextInterstitial = new Interstitial(
                this, getString(R.string.appnext_start_interstitial_id), interstitialConfig);
        appnextInterstitial.setOnAdLoadedCallback(appnextListener);
        appnextInterstitial.setOnAdClosedCallback(appnextListener);
        appnextInterstitial.setOnAdErrorCallback(appnextListener);
        appnextInterstitial.loadAd();

        // Created after the loads but before onResume, which is the first code to post to it.
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        // The MoPub interstitials are destroyed, and every listener set in onCreate is replaced
        // with null before the activity goes away.
        if (mopubInterstitial1 != null) {
            mopubInterstitial1.destroy();
            mopubInterstitial1.setInterstitialAdListener(null);
        }
        if (mopubInterstitial2 != null) {
            mopubInterstitial2.destroy();
            mopubInterstitial2.setInterstitialAdListener(null);
        }
        if (mopubInterstitial3 != null) {
            mopubInterstitial3.destroy();
            mopubInterstitial3.setInterstitialAdListener(null);
        }
        if (admobInterstitial1 != null) {
            admobInterstitial1.setAdListener(null);
        }
        if (admobInterstitial2 != null) {
            admobInterstitial2.setAdListener(null);
        }
        if (appnextInterstitial != null) {
            appnextInterstitial.setOnAdLoadedCallback(null);
            appnextInterstitial.setOnAdClosedCallback(null);
            appnextInterstitial.setOnAdErrorCallback(null);
        }
        Timber.d("onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next poll sees this flag and stops; onResume restarts polling.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts polling with a fresh 2000 ms wait, while the priority gates still
        // count from startTime. Clearing paused after posting is fine because the post runs later
        // on this same thread.
        handler.postDelayed(this, 2000); // make a delay before showing any ads
        paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops queued polls so none runs while the activity is not visible.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // A finishing activity neither polls nor reschedules.
        if (isFinishing()) {
            Timber.w("isFinishing");
            return;
        }
        pollingStopped = checkAdStates();
        if (!pollingStopped) {
            // Polls repeat every 500 ms (2000, 2500, 3000 ms after resume) until checkAdStates
            // returns true.
            handler.postDelayed(this, 500);
        }
    }
}
