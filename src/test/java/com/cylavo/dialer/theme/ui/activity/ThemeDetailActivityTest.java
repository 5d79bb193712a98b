/*
 * ThemeDetailActivity is opened with a theme name and a package name in its extras. After an
 * offline sync imports the bundled catalog, the tests check the title, that the image loads and
 * opens the market page, and that recreation loads the image again. They also check the fallback
 * to the web URL when nothing handles market links, and that a missing package name throws.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cylavo.dialer.theme.service.AppTestCase;
import com.cylavo.dialer.theme.util.StoreLinks;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

public class ThemeDetailActivityTest extends AppTestCase {

    private static final String BLUE = "com.cylavo.dialer.theme.spheresblue";

    private ActivityController<ThemeDetailActivity> controller;

    private ThemeDetailActivity open(String packageName) {
        // The extra keys must match the ones the activity reads; the name becomes the action bar
        // title.
        Intent intent = new Intent(app, ThemeDetailActivity.class)
                .putExtra("com.cylavo.dialer.theme.spheresorange.extras.THEME_NAME", "Spheres Blue")
                .putExtra("com.cylavo.dialer.theme.spheresorange.extras.PACKAGE_NAME", packageName);
        controller = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void detailShowsThemeAndOpensItsMarketPage() throws Exception {
        // The offline sync still imports the bundled catalog into the provider before the screen
        // opens.
        goOffline();
        sync();
        ThemeDetailActivity detail = open(BLUE);
        assertEquals("Spheres Blue", detail.getSupportActionBar().getTitle());
        waitFor(() -> detail.mImageView.getDrawable() != null);
        detail.mImageView.performClick();
        assertEquals(StoreLinks.getMarketUrl(BLUE), shadowOf(detail).getNextStartedActivity().getDataString());
        detail.onOptionsItemSelected(new RoboMenuItem(com.cylavo.dialer.theme.spheresorange.R.id.action_download));
        // The download menu item only shows this toast.
        assertEquals("Download action in hidden Download menu item!", ShadowToast.getTextOfLatestToast());
        ThemeDetailActivity rotated = controller.recreate().get();
        waitFor(() -> rotated.mImageView.getDrawable() != null);
    }

    @Test
    public void downloadOpensWebPageWhenNothingHandlesMarketLinks() {
        // With checkActivities on, starting an intent that nothing resolves throws, so the market
        // link fails; only the web URL is given a resolver.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.getWebUrl(BLUE))), browser);
        ThemeDetailActivity detail = open(BLUE);
        detail.findViewById(com.cylavo.dialer.theme.spheresorange.R.id.fab_download).performClick();
        assertEquals(StoreLinks.getWebUrl(BLUE), shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void noPackageNameThrows() {
        // A null package name throws during setup.
        assertThrows(IllegalArgumentException.class, () -> open(null));
    }
}
