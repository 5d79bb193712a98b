/*
 * MainDrawerActivity is built and set up through Robolectric, and helpers read back what it did.
 * Started activities are read through getNextStartedActivity, started services by draining
 * getNextStartedService, and the tabs and snackbar from their layouts. Tests combine offline or
 * served syncs, filled AdInventory placements, an installed or missing dialer package and stored
 * preferences. They cover tabs, apply, drawer navigation, back handling, the cookie notice and the
 * options menu. Each started intent is consumed as it is read, so every assertion sees the next
 * one in order.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavo.dialer.theme.service.AppTestCase;
import com.cylavo.dialer.theme.service.CheckRecentRun;
import com.cylavo.dialer.theme.service.SyncService;
import com.cylavo.dialer.theme.spheresorange.R;
import com.cylavo.dialer.theme.ui.fragment.ThemeListFragment;
import com.cylavo.dialer.theme.util.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.AdInventory;
import standin.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainDrawerActivityTest extends AppTestCase {

    /**
     * The class that apply and the apply-theme drawer item start once the dialer package is
     * installed.
     */
    private static final String PICKER = "com.cylavo.dialer.ThemeSelectActivity";

    private ActivityController<MainDrawerActivity> controller;
    private MainDrawerActivity main;

    private MainDrawerActivity launch() {
        // setup runs create, start and resume and makes the activity visible; the controller is
        // kept so that a test can recreate the activity.
        controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        main = controller.get();
        return main;
    }

    private void installDialer() {
        PackageInfo dialer = new PackageInfo();
        dialer.packageName = "com.cylavo.dialer";
        // Only a bare package record is installed, which is enough to switch the tests between the
        // dialer-installed and dialer-missing paths.
        shadowOf(app.getPackageManager()).installPackage(dialer);
    }

    /**
     * The class name of the activity started next, or its data where it names no class.
     */
    private String nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) return null;
        // Intents that name a component give their class name, and others, such as market, mail or
        // web links, give their data string, so one comparison covers both.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private String lastStartedService() {
        String last = null;
        Intent intent;
        // Drains the whole queue and keeps only the last service, so earlier starts such as those
        // made at launch do not disturb the check; the queue is empty afterwards.
        while ((intent = shadowOf(main).getNextStartedService()) != null) {
            last = intent.getComponent().getClassName();
        }
        return last;
    }

    private void select(int drawerItemId) {
        // Runs the drawer item's action as a tap would, with no flags.
        main.mNavigationView.getMenu().performIdentifierAction(drawerItemId, 0);
    }

    private String tabTitles() {
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < main.mTabLayout.getTabCount(); i++) titles.add(main.mTabLayout.getTabAt(i).getText());
        return titles.toString();
    }

    private Snackbar.SnackbarLayout snackbar() {
        for (int i = 0; i < main.mCoordinatorLayout.getChildCount(); i++) {
            View child = main.mCoordinatorLayout.getChildAt(i);
            // The snackbar's layout is added as a child of the coordinator, so null means no
            // snackbar is showing.
            if (child instanceof Snackbar.SnackbarLayout) return (Snackbar.SnackbarLayout) child;
        }
        return null;
    }

    @Test
    public void tabsWaitForBootstrapThenFollowTabOrderAndSurviveRecreation() throws Exception {
        // Offline and not yet synced, the tab bar stays empty until the bootstrap sync imports the
        // three bundled tabs.
        goOffline();
        launch();
        idle(100);
        assertEquals(0, main.mTabLayout.getTabCount());
        sync();
        waitFor(() -> main.mTabLayout.getTabCount() == 3);
        assertEquals("[New, Featured, Popular]", tabTitles());
        // The second tab is selected at start, and only it has a custom view, whose animation
        // repeats forever (repeat count -1).
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertTrue(main.mTabLayout.getTabAt(1).getCustomView().getAnimation().getRepeatCount() == -1);
        assertNull(main.mTabLayout.getTabAt(0).getCustomView());
        assertEquals(View.GONE, main.mProgressBar.getVisibility());
        // recreate builds a new activity, so main is replaced and the tabs must load again.
        main = controller.recreate().get();
        waitFor(() -> main.mTabLayout.getTabCount() == 3);
    }

    @Test
    public void tappingThemeOnTabPageOpensItsDetails() throws Exception {
        goOffline();
        sync();
        launch();
        // A one-element array lets the lambda hand back the page it finds, since locals captured
        // by a lambda must be effectively final.
        ThemeListFragment[] featured = new ThemeListFragment[1];
        waitFor(() -> {
            for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
                // The test waits until the featured page has its view and its list holds both
                // themes, because the list fills asynchronously.
                if (page instanceof ThemeListFragment && "featured".equals(page.getArguments().getString("tab_id")) && page.getView() != null
                        && ((ThemeListFragment) page).getListAdapter().getCount() == 2) {
                    featured[0] = (ThemeListFragment) page;
                }
            }
            return featured[0] != null;
        });
        ListView list = featured[0].getListView();
        // Position 1 is the second featured theme, which the extras show to be Spheres Blue.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Spheres Blue", detail.getStringExtra("com.cylavo.dialer.theme.spheresorange.extras.THEME_NAME"));
        assertEquals("com.cylavo.dialer.theme.spheresblue",
                detail.getStringExtra("com.cylavo.dialer.theme.spheresorange.extras.PACKAGE_NAME"));
    }

    @Test
    public void failedSyncOfflineShowsSnackbarUntilSyncSucceeds() throws Exception {
        goOffline();
        sync();
        launch();
        idle(100);
        // Empties the service queue so that the next read holds only the start caused by the
        // snackbar action.
        lastStartedService();
        snackbar().findViewById(R.id.snackbar_action).performClick();
        assertEquals(SyncService.class.getName(), lastStartedService());
        setOnline(true);
        // The catalog is served from a fixed folder on the catalog_url port, and the server is
        // stopped in finally so that a failed sync does not leave the port bound.
        HttpServer server = CatalogServer.start(Uri.parse(app.getString(R.string.catalog_url)).getPort(), new File("stubs/catalog"));
        try {
            sync();
        } finally {
            server.stop(0);
        }
        // A second of looper time lets the snackbar's dismissal finish; the served catalog then
        // gives four tabs.
        idle(1000);
        assertNull(snackbar());
        waitFor(() -> main.mTabLayout.getTabCount() == 4);
    }

    @Test
    public void launchStoresLastRunStartsReminderAndShowsFilledBanner() {
        // A delay of 0 makes the banner placement fill at once.
        AdInventory.fill(app.getString(R.string.mopub_banner_id), 0);
        launch();
        idle(0);
        // Launch stores a positive lastRun and starts CheckRecentRun.
        assertTrue(app.getSharedPreferences("PrefFile", 0).getLong("lastRun", 0) > 0);
        assertEquals(CheckRecentRun.class.getName(), lastStartedService());
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_view).getVisibility());
        // With no SIM country set, the cookie notice stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.EUcookies).getVisibility());
    }

    /**
     * Taps apply with a filled apply ad: nothing opens before the ad has closed.
     */
    private void applyThroughAd() {
        AdInventory.fill(app.getString(R.string.mopub_apply_interstitial_id), 0);
        launch();
        idle(0);
        main.mFAB.performClick();
        // The apply ad is showing, so nothing starts until the looper runs the ad's close.
        assertNull(nextStarted());
        idle(0);
    }

    @Test
    public void applyWithDialerInstalledOpensItsThemePickerAfterApplyAd() {
        installDialer();
        applyThroughAd();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(PICKER, picker.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, picker.getFlags());
    }

    @Test
    public void applyWithDialerMissingOpensHelpWithAdFirstTimeOnly() {
        applyThroughAd();
        assertEquals(HelpActivity.class.getName(), nextStarted());
        // The second tap opens help at once without an ad, and it also shows the help title as a
        // toast.
        main.mFAB.performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted());
        assertEquals(app.getString(R.string.title_help), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensByItselfOnFirstRunOnlyAndBackClosesIt() {
        // The first launch opens the drawer, and the relaunch below sees the stored flag and keeps
        // it closed.
        assertTrue(launch().mDrawerLayout.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // 40 frames of 20 ms give 800 ms of looper time for the closing drawer to settle.
        for (int frame = 0; frame < 40; frame++) {
            main.mDrawerLayout.computeScroll(); // Robolectric draws nothing: settle as drawing would
            idle(20);
        }
        assertFalse(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        // Back only closes the drawer, so the activity is not finishing.
        assertFalse(main.isFinishing());
        assertFalse(launch().mDrawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerItemsOpenTheirTargets() {
        installDialer();
        launch();
        String store = "details?id=com.cylavo.dialer.theme.spheresorange";
        // items and targets are matched by index, so the two arrays must keep the same length and
        // order.
        int[] items = {R.id.drawer_item_apply_theme, R.id.drawer_item_rate, R.id.drawer_item_free_apps,
                R.id.drawer_item_help, R.id.drawer_item_contact, R.id.drawer_item_privacy_policy,
                R.id.drawer_item_extra1, R.id.drawer_item_extra2, R.id.drawer_item_extra3, R.id.drawer_item_extra4};
        String[] targets = {PICKER, "market://" + store, GiftActivity.class.getName(), HelpActivity.class.getName(),
                "mailto:support@example.com?subject=Feedback on Spheres Orange Dialer Theme",
                PrivacyActivity.class.getName(), app.getString(R.string.extra1_url),
                app.getString(R.string.extra2_url), app.getString(R.string.extra3_url), app.getString(R.string.extra4_url)};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            assertEquals(targets[i], nextStarted());
        }
        select(R.id.drawer_item_share);
        // Share starts a chooser, and the share intent itself is carried in its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Get this dialer theme: https://play.google.com/store/apps/" + store,
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Offline, the free apps item starts nothing and shows the network error toast instead.
        goOffline();
        select(R.id.drawer_item_free_apps);
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.sync_error_network), ShadowToast.getTextOfLatestToast());
        // An id that is not a drawer item throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> main.onNavigationItemSelected(new RoboMenuItem(R.id.action_help)));
    }

    @Test
    public void backWithDialerMissingAsksOnceThenLeaves() {
        // Marking the drawer as shown keeps it closed at launch, so back reaches the exit dialog.
        AppPrefs.setDrawerShown(app);
        launch().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button opens help, and the dialog comes back on the next back press.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(HelpActivity.class.getName(), nextStarted());
        main.onBackPressed();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
        main.onBackPressed();
        // Once the activity is finishing, back shows no new dialog, so the latest one is still the
        // second.
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWithDialerInstalledLeavesOneSecondAfterExitAd() {
        installDialer();
        AppPrefs.setDrawerShown(app);
        AdInventory.fill(app.getString(R.string.mopub_exit_interstitial_id), 0);
        launch();
        idle(0);
        main.onBackPressed();
        // Finishing is checked at 900 ms and again at 1100 ms after back, which pins the delay
        // after the exit ad to about one second.
        idle(900);
        assertFalse(main.isFinishing());
        idle(200);
        assertTrue(main.isFinishing());
    }

    @Test
    public void cookieNoticeWhereConsentIsRequiredLinksPolicyUntilAccepted() {
        // A SIM country of de makes the cookie notice appear.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        launch();
        View notice = main.findViewById(R.id.EUcookies);
        assertEquals(View.VISIBLE, notice.getVisibility());
        TextView text = main.findViewById(R.id.EUtext);
        Spanned message = (Spanned) text.getText();
        ClickableSpan link = message.getSpans(0, message.length(), ClickableSpan.class)[0];
        // The one clickable span covers the word privacy, and tapping it opens PrivacyActivity.
        assertEquals("privacy", message.subSequence(message.getSpanStart(link), message.getSpanEnd(link)).toString());
        link.onClick(text);
        assertEquals(PrivacyActivity.class.getName(), nextStarted());
        main.findViewById(R.id.EUaccept).performClick();
        assertEquals(View.GONE, notice.getVisibility());
        assertTrue(AppPrefs.isCookiesPolicyShown(app));
    }

    @Test
    public void acceptingCookiesElsewhereHidesNotice() {
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        launch();
        // Set after launch, the preference hides the notice without a new launch.
        AppPrefs.setCookiesPolicyShown(app);
        assertEquals(View.GONE, main.findViewById(R.id.EUcookies).getVisibility());
    }

    @Test
    public void optionsMenuOpensHelpHidesRefreshAndGiftViewApplies() {
        launch();
        idle(0);
        Menu menu = main.mToolbar.getMenu();
        main.onOptionsItemSelected(menu.findItem(R.id.action_help));
        assertEquals(HelpActivity.class.getName(), nextStarted());
        // refresh is hidden, yet selecting it directly still starts SyncService.
        assertFalse(menu.findItem(R.id.action_refresh).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
        assertEquals(SyncService.class.getName(), lastStartedService());
        // The apply item's action view takes the tap, and with no dialer installed it opens help.
        menu.findItem(R.id.action_apply).getActionView().performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted());
    }

    @Test
    public void helpPrivacyAndFreeAppsScreensShowTheirContent() {
        assertEquals(app.getString(R.string.help_text), screenText(Robolectric.setupActivity(HelpActivity.class)));
        assertEquals(app.getString(R.string.privacy_text), screenText(Robolectric.setupActivity(PrivacyActivity.class)));
        GiftActivity gift = Robolectric.setupActivity(GiftActivity.class);
        View page = ((ViewGroup) gift.findViewById(android.R.id.content)).getChildAt(0);
        // GiftActivity's content view is a WebView that loads gift_url.
        assertEquals(app.getString(R.string.gift_url), shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
    }

    private static String screenText(android.app.Activity screen) {
        // Reads the first TextView inside the first child of the content view, so help and privacy
        // must keep that layout for this check to hold.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }
}
