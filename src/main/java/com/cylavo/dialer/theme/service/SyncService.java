/*
 * Runs on the IntentService worker thread. It imports the bundled raw catalog once, guarded by the
 * bootstrap flag in AppPrefs, then downloads the catalog from the configured URL when online. Both
 * sources go through read and storeCatalog, which replaces the whole catalog in one provider
 * batch. The outcome is saved under sync_status and announced by a local broadcast that carries no
 * data, so receivers call getSyncStatus.
 */
package com.cylavo.dialer.theme.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cylavo.dialer.theme.provider.ProviderContract;
import com.cylavo.dialer.theme.spheresorange.R;
import com.cylavo.dialer.theme.util.AppPrefs;
import com.cylavo.dialer.theme.util.NetworkChecks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import timber.log.Timber;

/**
 * Fills the content provider with the theme catalog: on the first run from the catalog bundled
 * with the app, then from the catalog server. Each run stores its status (0 = fine) and broadcasts
 * it.
 */
public class SyncService extends IntentService {

    public static final String ACTION_SYNC_STATUS = "com.cylavo.dialer.theme.spheresorange.broadcast.SYNC_STATUS";
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;

    private static final String PREFS = "sync";
    private static final String KEY_STATUS = "sync_status";

    public SyncService() {
        super("SyncService");
    }

    /**
     * The sync at the app's start.
     */
    public static void startSync(Context context) {
        context.startService(new Intent(context, SyncService.class));
    }

    /**
     * A sync that the user asks for.
     */
    public static void requestSync(Context context) {
        // Identical to startSync: both queue one run on the worker thread.
        startSync(context);
    }

    public static int getSyncStatus(Context context) {
        // Reads as OK before any run has finished.
        return context.getSharedPreferences(PREFS, MODE_PRIVATE).getInt(KEY_STATUS, STATUS_OK);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int status = STATUS_OK;
        try {
            // The flag is set only after the bundled catalog is stored, so a failed import is
            // tried again on the next run.
            if (!AppPrefs.isDataBootstrapDone(this)) {
                storeCatalog(read(getResources().openRawResource(R.raw.catalog)));
                AppPrefs.setDataBootstrapDone(this);
                // The tabs loaded before the flag was set were skipped: load them again.
                getContentResolver().notifyChange(ProviderContract.TabsTable.CONTENT_URI, null);
            }
            // Being offline counts as a failure, though a bootstrap import done just before stays
            // in place.
            if (!NetworkChecks.isOnline(this)) {
                throw new IOException("No network");
            }
            storeCatalog(fetch(getString(R.string.catalog_url)));
        } catch (Exception e) {
            Timber.w(e, "Sync failed");
            status = STATUS_FAILED;
        }
        // apply() updates the in-memory preferences at once, so a receiver that calls
        // getSyncStatus on the broadcast already sees this status.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt(KEY_STATUS, status).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SYNC_STATUS));
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 10 seconds with an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return read(connection.getInputStream());
        } finally {
            // Runs on success and on every failure path.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) {
        // \A matches only at the start of input, so the whole stream comes back as one token; an
        // empty stream yields an empty string, which then fails to parse.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Replaces the stored catalog with the given one, in one batch: a catalog that fails to parse
     * changes nothing.
     * <pre>{"tabs": [{"id", "name", "animated", "themes": [{"name", "package", "icon"}]}]}</pre>
     */
    private void storeCatalog(String json) throws Exception {
        JSONArray tabs = new JSONObject(json).getJSONArray("tabs");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The deletes come first, so the inserts rebuild both tables from empty within the same
        // transaction.
        operations.add(ContentProviderOperation.newDelete(ProviderContract.TabsTable.CONTENT_URI).build());
        operations.add(ContentProviderOperation.newDelete(ProviderContract.ThemesTable.CONTENT_URI).build());
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            String tabId = tab.getString("id");
            // tab_order is the tab's index in the JSON array, and a missing animated flag reads
            // false and is stored as 0. Example: tab A with two themes and tab B with one give 2
            // deletes, 2 tab inserts and 3 theme inserts, seven operations in all.
            operations.add(ContentProviderOperation.newInsert(ProviderContract.TabsTable.CONTENT_URI)
                    .withValue("tab_id", tabId)
                    .withValue("tab_name", tab.getString("name"))
                    .withValue("tab_animation", tab.optBoolean("animated") ? 1 : 0)
                    .withValue("tab_order", i)
                    .build());
            JSONArray themes = tab.getJSONArray("themes");
            for (int j = 0; j < themes.length(); j++) {
                JSONObject theme = themes.getJSONObject(j);
                // A missing name or package throws before applyBatch, so nothing changes; a
                // missing icon is stored as an empty string.
                operations.add(ContentProviderOperation.newInsert(ProviderContract.ThemesTable.CONTENT_URI)
                        .withValue("tab_id", tabId)
                        .withValue("theme_name", theme.getString("name"))
                        .withValue("theme_package_name", theme.getString("package"))
                        .withValue("theme_icon_url", theme.optString("icon"))
                        .build());
            }
        }
        // A duplicate tab id fails its insert and rolls back the whole batch.
        getContentResolver().applyBatch(ProviderContract.AUTHORITY, operations);
    }
}
