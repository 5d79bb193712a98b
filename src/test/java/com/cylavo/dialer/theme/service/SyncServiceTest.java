/*
 * SyncService is tested against a local HTTP server that serves a catalog.json written to a
 * temporary folder, on the port taken from the app's catalog_url. Each test runs one sync and
 * reads the provider's tables back through the ContentResolver. It checks the bootstrap flag, the
 * stored tabs and themes, and the sync status, which is 0 after a good fetch and 1 after a failed
 * one.
 */
package com.cylavo.dialer.theme.service;

import android.database.Cursor;
import android.net.Uri;

import com.cylavo.dialer.theme.provider.ProviderContract;
import com.cylavo.dialer.theme.spheresorange.R;
import com.cylavo.dialer.theme.util.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncServiceTest extends AppTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @After
    public void stopServer() {
        // Null when a test served nothing; stopping with no delay frees the port for the next
        // test.
        if (server != null) server.stop(0);
    }

    private void serve(String catalog) throws Exception {
        Files.write(new File(folder.getRoot(), "catalog.json").toPath(), catalog.getBytes("UTF-8"));
        // The port comes from catalog_url so that the sync's request reaches this server.
        server = CatalogServer.start(Uri.parse(app.getString(R.string.catalog_url)).getPort(), folder.getRoot());
    }

    private List<String> column(Uri uri, String column, String order) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even when a read fails.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, null, null, order)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }

    private List<String> tabNames() {
        return column(ProviderContract.TabsTable.CONTENT_URI, "tab_name", "tab_order ASC");
    }

    @Test
    public void firstSyncImportsBundledCatalogThenFetchReplacesIt() throws Exception {
        // A minimal valid catalog with one tab and one theme; after the sync it fully replaces the
        // three bundled tabs.
        serve("{\"tabs\": [{\"id\": \"top\", \"name\": \"Top\", \"themes\": [{\"name\": \"Top Theme\","
                + " \"package\": \"com.example.top\", \"icon\": \"http://127.0.0.1/top.png\"}]}]}");
        assertFalse(AppPrefs.isDataBootstrapDone(app));
        sync();
        assertTrue(AppPrefs.isDataBootstrapDone(app));
        assertEquals("[Top]", tabNames().toString());
        assertEquals("[com.example.top]",
                column(ProviderContract.ThemeUri.buildUri("com.example.top"), "theme_package_name", null).toString());
        assertEquals(0, SyncService.getSyncStatus(app));
    }

    @Test
    public void offlineSyncKeepsBundledCatalogAndFails() {
        goOffline();
        sync();
        assertTrue(AppPrefs.isDataBootstrapDone(app));
        // Even offline, the first sync imports the bundled catalog of three tabs and four themes,
        // yet still reports failure.
        assertEquals("[New, Featured, Popular]", tabNames().toString());
        assertEquals(4, column(ProviderContract.ThemesTable.CONTENT_URI, "theme_name", null).size());
        assertEquals(1, SyncService.getSyncStatus(app));
    }

    @Test
    public void badCatalogKeepsStoredOneAndFails() throws Exception {
        // A tab with no name and no themes makes the sync fail and leaves the catalog imported by
        // the bootstrap unchanged.
        serve("{\"tabs\": [{\"id\": \"top\"}]}");
        sync();
        assertEquals("[New, Featured, Popular]", tabNames().toString());
        assertEquals(1, SyncService.getSyncStatus(app));
    }
}
