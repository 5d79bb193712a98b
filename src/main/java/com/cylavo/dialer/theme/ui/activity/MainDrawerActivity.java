/*
 * Hosts the main screen: a toolbar, a navigation drawer, a tab pager filled from the tabs content
 * provider, and an animated apply button that routes through interstitial ads. onPostCreate starts
 * a cursor loader whose rows become TabItems handed to a TabPagerAdapter, but only once data
 * bootstrap is done. Apply, contact and exit actions first store a destination in forwardIntent,
 * then try a MoPub and then an AdMob interstitial; either the ad's close callback or an immediate
 * fallback performs the action. Sync status arrives by local broadcast between onResume and
 * onPause and drives a retry Snackbar when the device is offline.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cylavo.dialer.theme.model.TabItem;
import com.cylavo.dialer.theme.provider.ProviderContract;
import com.cylavo.dialer.theme.service.CheckRecentRun;
import com.cylavo.dialer.theme.service.SyncService;
import com.cylavo.dialer.theme.spheresorange.R;
import com.cylavo.dialer.theme.ui.adapter.TabPagerAdapter;
import com.cylavo.dialer.theme.ui.widget.DrawerToggleListener;
import com.cylavo.dialer.theme.ui.widget.RepeatingAnimationListener;
import com.cylavo.dialer.theme.util.AppPrefs;
import com.cylavo.dialer.theme.util.ConsentChecks;
import com.cylavo.dialer.theme.util.NetworkChecks;
import com.cylavo.dialer.theme.util.PackageChecks;
import com.cylavo.dialer.theme.util.StoreLinks;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The preference listener is registered in onResume and removed in onPause, and the drawer item
 * listener is cleared in onDestroy.
 */
public final class MainDrawerActivity extends BaseAdActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Destination code read by the interstitial close callbacks: 1 to 3 open the theme selector, 4
     * shows the help toast and opens HelpActivity, 5 composes the contact email, and 0 does
     * nothing. It must be set before an ad is shown, because the callback reads whatever value is
     * current when the ad closes.
     */
    int forwardIntent = 0;
    /**
     * Limits the not-installed apply path to one interstitial per activity instance; it is cleared
     * only when an ad actually shows there.
     */
    private boolean adFirstTime = true;
    /**
     * Cleared when the user picks exit in the exit dialog, so later back presses skip the dialog
     * and go straight to the exit ad or the default back handling.
     */
    private boolean showExitDialog = true;
    private InterstitialAd admobApplyInterstitial;
    private MoPubInterstitial applyInterstitial;
    private MoPubInterstitial exitInterstitial;
    /**
     * The exit ad's close callback posts its delayed finish to this handler.
     */
    private Handler handler;

    private final MoPubInterstitial.InterstitialAdListener applyListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            Timber.d("MoPub_Apply_Interstitial Loaded");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            Timber.d("MoPub_Apply_Interstitial Error: %s", moPubErrorCode);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            Timber.d("MoPub_Apply_Interstitial Displayed");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
            // Reloads before forwarding so the next apply or contact tap can find a ready ad; the
            // same instance is reused rather than recreated.
            applyInterstitial.load();
            // Example: tapping contact in the drawer sets forwardIntent to 5, so closing this ad
            // opens the mail composer.
            if (forwardIntent == 1) {
                openThemeSelectFirst();
            } else if (forwardIntent == 2) {
                openThemeSelectSecond();
            } else if (forwardIntent == 3) {
                openThemeSelectThird();
            } else if (forwardIntent == 4) {
                Toast.makeText(MainDrawerActivity.this, getString(R.string.title_help), Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainDrawerActivity.this, HelpActivity.class));
            } else if (forwardIntent == 5) {
                sendContactEmail();
            }
        }
    };

    private final AdListener admobListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Timber.d("AdMob_Apply_Interstitial Loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Timber.d("AdMob_Apply_Interstitial Error: %s ", errorCode);
        }

        @Override
        public void onAdOpened() {
            Timber.d("AdMob_Apply_Interstitial Displayed");
        }

        @Override
        public void onAdClosed() {
            // A fresh request is built and loaded on every close so the next tap can show another
            // ad; the test device entries make those devices and the emulator receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("563D68E1322BBC06CE848C945E4E6CAE")
                    .addTestDevice("EE6F14FA67600B43836361DBED8D47B5")
                    .addTestDevice("9C2C879103CD2582E8CCD65BA4FF7108")
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            admobApplyInterstitial.loadAd(adRequest);
            if (forwardIntent == 1) {
                openThemeSelectFirst();
            } else if (forwardIntent == 2) {
                openThemeSelectSecond();
            } else if (forwardIntent == 3) {
                openThemeSelectThird();
            } else if (forwardIntent == 4) {
                Toast.makeText(MainDrawerActivity.this, getString(R.string.title_help), Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainDrawerActivity.this, HelpActivity.class));
            } else if (forwardIntent == 5) {
                sendContactEmail();
            }
        }
    };

    private final MoPubInterstitial.InterstitialAdListener exitListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            Timber.d("MoPub_Exit_Interstitial Loaded");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            Timber.d("MoPub_Exit_Interstitial Error: %s", moPubErrorCode);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            Timber.d("MoPub_Exit_Interstitial Displayed");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
            // The activity finishes one second after the ad closes instead of at once.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    };

    /**
     * Fields are package-private so the binder class in the same package can assign them; they are
     * null after unbind.
     */
    @Bind(R.id.fab_text)
    Button mFAB;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;
    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.navigation_view)
    NavigationView mNavigationView;
    @Bind(R.id.progress_bar)
    ContentLoadingProgressBar mProgressBar;
    @Bind(R.id.coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;

    /**
     * Created on the first populateTabs and kept for later cursor deliveries, so the pager keeps a
     * single adapter.
     */
    private TabPagerAdapter tabAdapter;
    /**
     * Column indexes 0, 1 and 2 follow the order of TabColumns.columns (id, name, animation flag);
     * reordering that array changes what is read here. A null or empty cursor yields an empty
     * list, and only an animation value of exactly 1 marks a tab as animated, so 0 or 2 do not.
     */
    private List<TabItem> buildTabList(Cursor data) {
        if (data == null || data.getCount() == 0) return new ArrayList<TabItem>();

        List<TabItem> tabs = new ArrayList<>(data.getCount());
        // The loader can deliver a cursor that was already read, so the position is rewound to
        // before the first row before iterating.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            tabs.add(
                    new TabItem().setId(data.getString(0))
                            .setName(data.getString(1))
                            .setAnimated(data.getInt(2) == 1)
            );
        }
        return tabs;
    }

    private Snackbar syncSnackbar;

    /**
     * Until data bootstrap is done, status changes are only logged and no Snackbar is shown or
     * dismissed.
     */
    private void handleSyncStatus(int syncStatus) {
        Timber.d("onSyncStatusChanged: status=%d", syncStatus);
        if (!AppPrefs.isDataBootstrapDone(this)) return;

        updateSyncSnackbar(syncStatus);
    }

    private void populateTabs(List<TabItem> tabs) {
        // Listeners are removed before setupWithViewPager adds its own, so repeated cursor
        // deliveries do not stack duplicate listeners.
        mTabLayout.setOnTabSelectedListener(null);
        mViewPager.clearOnPageChangeListeners();
        if (tabAdapter == null) {
            tabAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
            mViewPager.setAdapter(tabAdapter);
        }
        tabAdapter.setTabs(tabs);
        // With more than one tab the pager opens on the second one (index 1); with a single tab it
        // stays on index 0.
        if (tabAdapter.getCount() > 1) {
            mViewPager.setCurrentItem(1);
        }
        mTabLayout.setupWithViewPager(mViewPager);
        List<TabItem> addedTabs = tabAdapter.getTabs();
        // Tab i in the TabLayout is matched to item i of the adapter's list, relying on
        // setupWithViewPager creating tabs in adapter order; a missing tab is only logged.
        for (int i = 0; i<addedTabs.size(); i++) {
            TabItem item = addedTabs.get(i);
            if (item.isAnimated()) {
                Timber.i("Animating tab: %s", item.getId());
                final TabLayout.Tab tab = mTabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(R.layout.partial_tab_view);
                    Animation tabScaleAnimation
                            = AnimationUtils.loadAnimation(this, R.anim.tab_scale_up_down);
                    // The scale animation repeats without end on the tab's custom view; nothing
                    // here stops it.
                    tabScaleAnimation.setRepeatCount(Animation.INFINITE);
                    tab.getCustomView().setAnimation(tabScaleAnimation);
                } else {
                    Timber.w("tab!=null");
                }
            }
        }
    }

    /**
     * Only requests a sync; the outcome comes back through syncStatusReceiver, which shows or
     * dismisses the Snackbar.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SyncService.requestSync(MainDrawerActivity.this);
        }
    };

    /**
     * An indefinite Snackbar appears only when the status is not OK and the device is offline; any
     * other case dismisses the last one shown. Each failing call creates a new Snackbar and keeps
     * only the newest reference, so a later dismiss acts on that one.
     */
    private synchronized void updateSyncSnackbar(int status) {
        if (status != SyncService.STATUS_OK && !NetworkChecks.isOnline(this)) {
            syncSnackbar =
                    Snackbar.make(mCoordinatorLayout, R.string.sync_error_network, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.button_retry, retryClickListener);
            syncSnackbar.show();
        } else if (syncSnackbar != null) {
            syncSnackbar.dismiss();
        }
    }

    private final IntentFilter syncStatusFilter =
            new IntentFilter(SyncService.ACTION_SYNC_STATUS);

    /**
     * The broadcast's contents are not used; the current status is read fresh from SyncService.
     */
    private final BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Sync Status broadcast received.");
            handleSyncStatus(SyncService.getSyncStatus(MainDrawerActivity.this));
        }
    };

    /**
     * Throws ActivityNotFoundException when no app handles the URL; only the rate and extra4
     * drawer items catch it.
     */
    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Projection for the tabs loader; buildTabList reads the first three columns by position, and
     * tab_order is also the sort column.
     */
    public interface TabColumns {
        public String[] columns = {
                "tab_id",
                "tab_name",
                "tab_animation",
                "tab_order"
        };
    }

    /**
     * The notice appears only when consent is required and has not been accepted; otherwise the
     * container is hidden, which is also what happens when the preference listener reruns this
     * after acceptance.
     */
    private void showCookieNotice() {
        if (ConsentChecks.isCookieConsentRequired(this) && !AppPrefs.isCookiesPolicyShown(this)) {
            findViewById(R.id.EUcookies).setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(getString(R.string.cookie_privacy_message));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    startActivity(new Intent(MainDrawerActivity.this, PrivacyActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            };
            // Only characters 183 up to 190 of the message become the link to PrivacyActivity; the
            // localized message must be at least 190 characters long or setSpan throws, and
            // changing the text means moving these offsets.
            ss.setSpan(clickableSpan, 183, 190, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView textView = findViewById(R.id.EUtext);
            textView.setText(ss);
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            final Button okButton = findViewById(R.id.EUaccept);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The accept flag is stored before hiding, so any later showCookieNotice call,
                    // including one from onSharedPreferenceChanged, keeps the notice hidden.
                    AppPrefs.setCookiesPolicyShown(MainDrawerActivity.this);

                    findViewById(R.id.EUcookies).setVisibility(View.GONE);
                }
            });
        } else {
            findViewById(R.id.EUcookies).setVisibility(View.GONE);
        }
    }

    /**
     * Launches an explicitly named activity in another package in a new task; startActivity throws
     * ActivityNotFoundException if that package or activity is absent, which is why onApplyTheme
     * checks the package first.
     */
    private void openThemeSelectFirst(){
        final Intent intent = new Intent();
        intent.setClassName("com.cylavo.dialer", "com.cylavo.dialer.ThemeSelectActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openThemeSelectSecond(){
        final Intent intent = new Intent();
        intent.setClassName("com.cylavo.dialer", "com.cylavo.dialer.ThemeSelectActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openThemeSelectThird(){
        final Intent intent = new Intent();
        intent.setClassName("com.cylavo.dialer", "com.cylavo.dialer.ThemeSelectActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * When offline, a network error message is shown instead of opening GiftActivity.
     */
    private void openGiftPage() {
        if (NetworkChecks.isOnline(this)) {
            startActivity(new Intent(this, GiftActivity.class));
        } else {
            showMessage(getString(R.string.sync_error_network));
        }
    }

    /**
     * The subject is appended to the mailto URI as given, and an ACTION_VIEW intent lets the
     * device's mail app open the composer.
     */
    private void sendContactEmail() {
        String subject = getString(R.string.email_subject, getString(R.string.app_name));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:" + StoreLinks.getContactEmail(this) + "?subject=" + subject));
        startActivity(intent);
    }

    /**
     * syncState makes the toolbar icon match the drawer's current state. The drawer opens
     * automatically only the first time, since the shown flag is saved right after opening it.
     */
    private void setupDrawer() {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, mToolbar, R.string.navdrawer_open, R.string.navdrawer_close);
        drawerToggle.syncState();
        mDrawerLayout.setDrawerListener(new DrawerToggleListener(drawerToggle));
        mNavigationView.setNavigationItemSelectedListener(this);

        if (!AppPrefs.isDrawerShown(this)) {
            openNavDrawer();
            AppPrefs.setDrawerShown(this);
        }
    }

    protected final boolean isNavDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected final void closeNavDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    protected final void openNavDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Supplies the banner ad unit id to the base activity.
     */
    @Override
    protected String getBannerAdUnitId() {
        return getString(R.string.mopub_banner_id);
    }

    /**
     * Runs from the floating button, the animated toolbar action and the drawer's apply item.
     */
    @OnClick(R.id.fab_text)
    void onApplyTheme() {
        // When the target package is installed, forwardIntent becomes 1 and the MoPub ad is
        // preferred, then the AdMob ad, each only while online; if neither can show, the theme
        // selector opens at once, otherwise it opens from the ad's close callback.
        if (PackageChecks.isPackageInstalled(this, "com.cylavo.dialer")) {
            forwardIntent = 1;
            if (applyInterstitial.isReady() && NetworkChecks.isOnline(this)) {
                applyInterstitial.show();
            } else if (admobApplyInterstitial.isLoaded() && NetworkChecks.isOnline(this)) {
                admobApplyInterstitial.show();
            } else {
                Timber.d("No Ads/Internet available on ApplyTheme");
                openThemeSelectFirst();
            }
        } else if (PackageChecks.isPackageInstalled(this, "com.cylavo.dialer")) {
            forwardIntent = 2;
            if (applyInterstitial.isReady() && NetworkChecks.isOnline(this)) {
                applyInterstitial.show();
            } else if (admobApplyInterstitial.isLoaded() && NetworkChecks.isOnline(this)) {
                admobApplyInterstitial.show();
            } else {
                Timber.d("No Ads/Internet available on ApplyTheme");
                openThemeSelectSecond();
            }
        } else if (PackageChecks.isPackageInstalled(this, "com.cylavo.dialer")) {
            forwardIntent = 3;
            if (applyInterstitial.isReady() && NetworkChecks.isOnline(this)) {
                applyInterstitial.show();
            } else if (admobApplyInterstitial.isLoaded() && NetworkChecks.isOnline(this)) {
                admobApplyInterstitial.show();
            } else {
            Timber.d("No Ads/Internet available on ApplyTheme");
                openThemeSelectThird();
            }
        } else {
            // Without the package, at most one ad is shown per activity instance: adFirstTime is
            // cleared only when an ad actually shows, so a first attempt with no ready ad still
            // allows an ad on a later tap; once cleared, the help toast and HelpActivity follow
            // directly.
            forwardIntent = 4;
            if (adFirstTime) {
                if (applyInterstitial.isReady() && NetworkChecks.isOnline(this)) {
                    adFirstTime = false;
                    applyInterstitial.show();
                } else if (admobApplyInterstitial.isLoaded() && NetworkChecks.isOnline(this)) {
                    adFirstTime = false;
                    admobApplyInterstitial.show();
                } else {
                    Toast.makeText(this, getString(R.string.title_help), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, HelpActivity.class));
                }
            } else {
                Toast.makeText(this, getString(R.string.title_help), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, HelpActivity.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press and nothing else happens.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            if (!PackageChecks.isPackageInstalled(this, "com.cylavo.dialer")) {
                if (!PackageChecks.isPackageInstalled(this, "com.cylavo.dialer")) {
                    if (!PackageChecks.isPackageInstalled(this, "com.cylavo.dialer")) {
                        // The first back press without the target package shows a non-cancelable
                        // dialog: the negative button leads to help, while the positive one clears
                        // showExitDialog and then either shows the exit ad, which finishes the
                        // activity a second after it closes, or finishes right away.
                        if (showExitDialog) {
                            final AlertDialog.Builder builder =
                                    new AlertDialog.Builder(this);
                            builder.setTitle(Html.fromHtml(getString(R.string.title_exit)));
                            builder.setIcon(R.mipmap.ic_logo);
                            builder.setMessage(Html.fromHtml(getString(R.string.exit_text)));
                            builder.setCancelable(false);
                            builder.setNegativeButton(getString(R.string.continua), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(MainDrawerActivity.this, getString(R.string.title_help),
                                            Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(MainDrawerActivity.this, HelpActivity.class));
                                }
                            });
                            builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showExitDialog = false;
                                    if (exitInterstitial.isReady()
                                            && NetworkChecks.isOnline(MainDrawerActivity.this)) {
                                        exitInterstitial.show();
                                    } else {
                                        Timber.d("No Ads/Internet available on Exit");
                                        finish();
                                    }
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                            // getButton returns null before the dialog is shown, so the button
                            // colors are set only after show.
                            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                                    getResources().getColor(R.color.accent));
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                                    getResources().getColor(R.color.body_text_white));
                        } else {
                            // Here and in the outer else branches, the exit ad is shown when ready
                            // and online; otherwise the default back handling runs.
                            if (exitInterstitial.isReady() && NetworkChecks.isOnline(this)) {
                                exitInterstitial.show();
                            } else {
                                Timber.d("No Ads/Internet available on Exit");
                                super.onBackPressed();
                            }
                        }
                    } else {
                        if (exitInterstitial.isReady() && NetworkChecks.isOnline(this)) {
                            exitInterstitial.show();
                        } else {
                            Timber.d("No Ads/Internet available on Exit");
                            super.onBackPressed();
                        }
                    }
                } else {
                    if (exitInterstitial.isReady() && NetworkChecks.isOnline(this)) {
                        exitInterstitial.show();
                    } else {
                        Timber.d("No Ads/Internet available on Exit");
                        super.onBackPressed();
                    }
                }
            } else {
                if (exitInterstitial.isReady() && NetworkChecks.isOnline(this)) {
                    exitInterstitial.show();
                } else {
                    Timber.d("No Ads/Internet available on Exit");
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound views are read only after the layout has been set.
        setContentView(R.layout.activity_main_drawer);

        mToolbar.setLogo(R.mipmap.ic_logo);
        // Keeps up to three pages on each side of the current one alive, so nearby tab fragments
        // are not recreated while swiping.
        mViewPager.setOffscreenPageLimit(3);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_main);
        setupDrawer();
        showCookieNotice();
        final Animation fabAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up_down);
        fabAnimation.setRepeatCount(Animation.INFINITE);
        // Worked example: each repeat increments repeatTicks and gives every fourth cycle a 700 ms
        // start offset (ticks 1, 2 and 3 get 0, tick 4 gets 700). Past 19.5 s, the stop check
        // passes only when repeatTicks is a multiple of 4, so the animation ends at a four-cycle
        // boundary by setting the repeat count to 0.
        fabAnimation.setAnimationListener(new RepeatingAnimationListener() {
            private long startMillis;
            private long repeatTicks;

            @Override
            public void onAnimationStart(Animation animation) {
                startMillis = System.currentTimeMillis();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                long curMillis = System.currentTimeMillis();
                Timber.i("onAnimationRepeat: elapeed seconds: %d", (curMillis - startMillis) / 1000L);
                if ((curMillis - startMillis) > 19500L && (repeatTicks % 4 == 0)) {
                    animation.setRepeatCount(0);
                } else {
                    ++repeatTicks;
                    animation.setStartOffset(repeatTicks % 4 == 0 ? 700L : 0L);
                }
            }
        });
        mFAB.startAnimation(fabAnimation);

        // commit writes synchronously, so the last-run timestamp is stored before CheckRecentRun
        // starts.
        SharedPreferences settings = getSharedPreferences("PrefFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastRun", System.currentTimeMillis());
        editor.commit();

        Timber.d("Starting CheckRecentRun service...");
        startService(new Intent(this, CheckRecentRun.class));

        // Initialize Mopub Ads
        MoPubConversionTracker conversionTracker = new MoPubConversionTracker();

        // Notify MoPub's native app install ad tracker that the app is being reopened.
        conversionTracker.reportAppOpen(this);
        // All three interstitials start loading here so they can be ready by the first tap; their
        // listeners are fields, so they already exist when attached.
        applyInterstitial = new MoPubInterstitial(this, getString(R.string.mopub_apply_interstitial_id));
        applyInterstitial.setInterstitialAdListener(applyListener);
        applyInterstitial.load();
        admobApplyInterstitial = new InterstitialAd(this);
        admobApplyInterstitial.setAdUnitId(getString(R.string.admob_apply_interstitial_id));
        admobApplyInterstitial.setAdListener(admobListener);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("563D68E1322BBC06CE848C945E4E6CAE")
                .addTestDevice("EE6F14FA67600B43836361DBED8D47B5")
                .addTestDevice("9C2C879103CD2582E8CCD65BA4FF7108")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        admobApplyInterstitial.loadAd(adRequest);
        exitInterstitial = new MoPubInterstitial(this, getString(R.string.mopub_exit_interstitial_id));
        exitInterstitial.setInterstitialAdListener(exitListener);
        exitInterstitial.load();
        // The exit close callback posts to this handler, and it runs only after an exit ad has
        // been shown, which needs user action after onCreate.
        handler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Refresh stays hidden in the menu, though onOptionsItemSelected still handles its id.
        menu.findItem(R.id.action_refresh).setVisible(false);
        // The inflated view replaces the apply item's default rendering, so its own click listener
        // is what calls onApplyTheme.
        TextView view = (TextView) LayoutInflater
                .from(this).inflate(R.layout.partial_gift_action_view, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApplyTheme();
            }
        });
        final Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up_down);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        // Same repeat schedule as the floating button: a 700 ms pause every fourth cycle, stopping
        // at a four-cycle boundary after 19.5 s.
        scaleAnimation.setAnimationListener(new RepeatingAnimationListener() {
            private long startMillis;
            private long repeatTicks;

            @Override
            public void onAnimationStart(Animation animation) {
                startMillis = System.currentTimeMillis();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                long curMillis = System.currentTimeMillis();
                Timber.i("onAnimationRepeat: elapeed seconds: %d", (curMillis - startMillis) / 1000L);
                if ((curMillis - startMillis) > 19500L && (repeatTicks % 4 == 0)) {
                    animation.setRepeatCount(0);
                } else {
                    ++repeatTicks;
                    animation.setStartOffset(repeatTicks % 4 == 0 ? 700L : 0L);
                }
            }
        });
        view.startAnimation(scaleAnimation);
        menu.findItem(R.id.action_apply).setActionView(view);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Each MoPub ad is destroyed and its listener detached so no callback reaches the finished
        // activity; the null checks cover an onCreate that never reached ad setup.
        if (applyInterstitial != null) {
            applyInterstitial.destroy();
            applyInterstitial.setInterstitialAdListener(null);
        }

       if (exitInterstitial != null) {
            exitInterstitial.destroy();
            exitInterstitial.setInterstitialAdListener(null);
        }

        if (admobApplyInterstitial != null) {
            admobApplyInterstitial.setAdListener(null);
        }

        // Clears the listeners and the button animation that refer to this activity.
        mNavigationView.setNavigationItemSelectedListener(null);
        mTabLayout.setOnTabSelectedListener(null);
        mViewPager.clearOnPageChangeListeners();
        mFAB.clearAnimation();
        Timber.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks help and refresh as handled; other ids go to the base class.
        final int id = item.getItemId();

        if (R.id.action_help == id) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (R.id.action_refresh == id) {
            SyncService.requestSync(this);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver and preference listener are active only between onResume and onPause, so
        // status changes while paused are missed and onResume reads the status again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncStatusReceiver);
        AppPrefs.unregisterListener(this, this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // initLoader reuses an existing loader with id 1 across configuration changes and
        // redelivers its last cursor, which buildTabList rewinds before reading.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(syncStatusReceiver, syncStatusFilter);
        // Reads the current status right away, since broadcasts sent while paused were not
        // received.
        handleSyncStatus(SyncService.getSyncStatus(this));
        AppPrefs.registerListener(this, this);
        Timber.d("InterstitialStatus: AD_FIRST_TIME %s, FORWARD_INTENT %d", adFirstTime, forwardIntent);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reruns the notice check when the cookie flag changes.
        if ("pref_cookies_policy_shown".equals(key)) {
            showCookieNotice();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorting by tab_order ascending sets the order of the tabs shown in the pager.
        return new CursorLoader(this, ProviderContract.TabsTable.CONTENT_URI,
                TabColumns.columns, null, null,
                "tab_order ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Before bootstrap is done the progress bar stays visible and the pager stays empty; tabs
        // are filled only from a delivery that arrives after bootstrap.
        if (!AppPrefs.isDataBootstrapDone(this)) {
            Timber.w("Data bootstrap isn't done, skip populating tabs");
            return;
        }
        mProgressBar.hide();
        populateTabs(buildTabList(data));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        switch (id) {
            case R.id.drawer_item_apply_theme:
                onApplyTheme();
                break;

            case R.id.drawer_item_rate:
                try {
                    // Tries the store app link first and falls back to the web page when no app
                    // handles it.
                    openUrl(StoreLinks.getMarketUrl("com.cylavo.dialer.theme.spheresorange"));
                } catch (ActivityNotFoundException e) {
                    openUrl(StoreLinks.getWebUrl("com.cylavo.dialer.theme.spheresorange"));
                }
                break;

            case R.id.drawer_item_share: {
                String shareUrl = "https://play.google.com/store/apps/details?id=com.cylavo.dialer.theme.spheresorange";
                String shareText = getString(R.string.share_template, shareUrl);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent,
                        getString(R.string.share_title)));
            }
                break;

            case R.id.drawer_item_free_apps:
                openGiftPage();
                break;

            case R.id.drawer_item_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            case R.id.drawer_item_contact:
                // Contact uses the apply interstitials with forwardIntent 5, so the mail composer
                // opens when the ad closes, or at once when no ad can show.
                forwardIntent = 5;
                if (applyInterstitial.isReady() && NetworkChecks.isOnline(this)) {
                    applyInterstitial.show();
                } else if (admobApplyInterstitial.isLoaded()
                        && NetworkChecks.isOnline(this)) {
                    admobApplyInterstitial.show();
                } else {
                    Timber.d("No Ads/Internet available on ContactUs");
                    sendContactEmail();
                }
                break;

            case R.id.drawer_item_privacy_policy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;

            case R.id.drawer_item_extra1:
                openUrl(StoreLinks.getExtra1Url(this));
                break;

            case R.id.drawer_item_extra2:
                openUrl(StoreLinks.getExtra2Url(this));
                break;

            case R.id.drawer_item_extra3:
                openUrl(StoreLinks.getExtra3Url(this));
                break;

            case R.id.drawer_item_extra4:
                try {
                    // Unlike the other extra links, a missing handler here is ignored.
                    openUrl(StoreLinks.getExtra4Url(this));
                } catch (ActivityNotFoundException e) {
                    // Ignore if no app can open the link
                }
                break;

            default:
                // Any drawer item id not listed here throws, so a new menu item needs its own
                // case.
                throw new IllegalArgumentException("No such drawer item specified.");

        }
        // Returning false leaves the tapped item unhighlighted in the NavigationView; the drawer
        // closes after every handled item.
        closeNavDrawer();
        return false;
    }

}
