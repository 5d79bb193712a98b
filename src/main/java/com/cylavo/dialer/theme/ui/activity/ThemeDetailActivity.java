/*
 * Shows one theme, identified by the package name passed in the intent extras that start() sets,
 * with its name as the toolbar title. A cursor loader queries the provider URI built from that
 * package name, and when the first row arrives Glide loads the theme's icon URL into the image
 * view. Tapping the image or the download button opens the theme's market page and falls back to a
 * web URL if no activity handles it. The banner ad unit id is supplied to the ad base class.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cylavo.dialer.theme.util.StoreLinks;
import com.cylavo.dialer.theme.provider.ProviderContract;
import com.cylavo.dialer.theme.spheresorange.R;

import timber.log.Timber;

public final class ThemeDetailActivity extends BaseAdActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.theme_image)
    ImageView mImageView;

    /**
     * Required: onCreate throws without it. Both the loader URI and openThemeUrl depend on it.
     */
    private String packageName;

    @Override
    protected String getBannerAdUnitId() {
        return getString(R.string.mopub_banner_id);
    }

    /**
     * The column order matters, because onLoadFinished reads the icon URL by index 2.
     */
    interface ThemeColumns {
        String[] PROJECTION = {
                "theme_name",
                "theme_package_name",
                "theme_icon_url"
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);

        // Launching without this extra crashes the activity with IllegalArgumentException; start()
        // always supplies it.
        packageName = getIntent().getStringExtra("com.cylavo.dialer.theme.spheresorange.extras.PACKAGE_NAME");
        if (packageName == null) {
            throw new IllegalArgumentException("Theme's package name must not be null");
        }

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String themeName = getIntent().getStringExtra("com.cylavo.dialer.theme.spheresorange.extras.THEME_NAME");
        getSupportActionBar().setTitle(themeName);

        // Must come after packageName is set, since onCreateLoader builds its URI from it.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_theme_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The download menu item only shows a message; it does not open the store.
        if (R.id.action_download == item.getItemId()) {
            showMessage("Download action in hidden Download menu item!");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
        Loader Callbacks
      */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri uri = ProviderContract.ThemeUri.buildUri(packageName);
        return new CursorLoader(this, uri,
                ThemeColumns.PROJECTION, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // moveToFirst is false for an empty cursor, and only the first row is used.
        if (cursor != null && cursor.moveToFirst()) {
            String imageUrl = cursor.getString(2);
            Glide.with(this).load(imageUrl).centerCrop().placeholder(R.drawable.glide_placeholder_small)
                    .error(R.drawable.glide_error_small).into(mImageView);
        } else {
            Timber.e("cursor is empty");
        }
    }

    /**
     * Start the {@link com.cylavo.dialer.theme.ui.activity.ThemeDetailActivity}
     * for a particular theme's package name.
     *
     * @param activity    the activity to start from
     * @param themeName   the theme's name shown as title
     * @param packageName the theme's package name
     */
    public static void start(Activity activity, String themeName, String packageName) {
        // The extra keys here must match those read in onCreate, or the title is missing and the
        // package name check throws.
        Intent starter = new Intent(activity, ThemeDetailActivity.class);
        starter.putExtra("com.cylavo.dialer.theme.spheresorange.extras.THEME_NAME", themeName);
        starter.putExtra("com.cylavo.dialer.theme.spheresorange.extras.PACKAGE_NAME", packageName);
        activity.startActivity(starter);
    }

    @OnClick({R.id.theme_image, R.id.fab_download})
    void openThemeUrl() {
        if (packageName == null) {
            Timber.w("mPackageName == null");
            return;
        }
        // When no app can handle the market URL, startActivity throws ActivityNotFoundException,
        // and the same package is opened through its web URL instead.
        try {
            String url = StoreLinks.getMarketUrl(packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String url = StoreLinks.getWebUrl(packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }
}
