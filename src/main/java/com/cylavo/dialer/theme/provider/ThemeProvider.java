/*
 * Keeps the theme catalog in an SQLite database and serves it through content URIs. A matcher maps
 * each URI to the tabs or themes table, and query, insert, update and delete run the matching SQL
 * and announce the change. Cursors are registered for notifications on the URI they were read
 * from, so loaders reload after writes. applyBatch wraps a whole batch in one transaction and uses
 * a per-thread flag to hold back the per-operation notifications until the commit.
 */
package com.cylavo.dialer.theme.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stores the theme catalog in SQLite: the tabs, and the themes that each tab lists.
 */
public class ThemeProvider extends ContentProvider {

    private static final int TABS = 1;
    private static final int THEMES = 2;
    private static final int THEME = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ProviderContract.AUTHORITY, ProviderContract.TabsTable.NAME, TABS);
        MATCHER.addURI(ProviderContract.AUTHORITY, ProviderContract.ThemesTable.NAME, THEMES);
        // The * wildcard matches exactly one path segment, so themes/pkg is THEME and a deeper
        // path matches nothing.
        MATCHER.addURI(ProviderContract.AUTHORITY, ProviderContract.ThemesTable.NAME + "/*", THEME);
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "catalog.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // tab_id is the primary key, so inserting a tab whose id already exists fails.
            db.execSQL("CREATE TABLE tabs (tab_id TEXT PRIMARY KEY, tab_name TEXT NOT NULL,"
                    + " tab_animation INTEGER NOT NULL DEFAULT 0, tab_order INTEGER NOT NULL DEFAULT 0)");
            // themes has its own AUTOINCREMENT _id, so sorting by _id returns rows in insertion
            // order, and the same package may appear once per tab.
            db.execSQL("CREATE TABLE themes (_id INTEGER PRIMARY KEY AUTOINCREMENT, tab_id TEXT NOT NULL,"
                    + " theme_name TEXT, theme_package_name TEXT NOT NULL, theme_icon_url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper helper;
    /**
     * Set while this thread applies a batch: its changes are announced once, after the commit.
     */
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * THEMES and THEME share one table; any other URI throws IllegalArgumentException before the
     * database is touched.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case TABS:
                return ProviderContract.TabsTable.NAME;
            case THEMES:
            case THEME:
                return ProviderContract.ThemesTable.NAME;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = table(uri);
        // For a single theme the caller's selection and arguments are replaced, so themes/pkg
        // always queries theme_package_name = 'pkg'.
        if (MATCHER.match(uri) == THEME) {
            selection = "theme_package_name = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        Cursor cursor = helper.getReadableDatabase()
                .query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the queried URI, so a notifyChange on it makes observers such as
        // CursorLoader reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        notifyChange(uri);
        // The new row id is appended to the request URI, so row 7 inserted into themes gives
        // themes/7.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    /**
     * Applies the operations in one transaction, so readers see the old catalog or the new one,
     * then notifies each changed URI once, when the new catalog can be read.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The helper hands back the same database object to the single operations, so their
        // inserts and deletes run inside this transaction.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentProviderResult[] results;
        db.beginTransaction();
        inBatch.set(true);
        try {
            // Each operation runs through insert, update or delete on this thread, and their
            // notifyChange calls see the flag and stay silent. If one throws,
            // setTransactionSuccessful is skipped, endTransaction rolls everything back, and the
            // exception leaves before any notification is sent.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            // Cleared before the transaction ends, so later single writes on this thread notify
            // again, even after a failed batch.
            inBatch.remove();
            db.endTransaction();
        }
        // Keeps first-seen order and drops duplicates: a sync of two deletes and five inserts
        // spread over tabs and themes sends just two notifications.
        Set<Uri> changed = new LinkedHashSet<>();
        for (ContentProviderOperation operation : operations) {
            changed.add(operation.getUri());
        }
        for (Uri uri : changed) {
            notifyChange(uri);
        }
        return results;
    }

    private void notifyChange(Uri uri) {
        if (inBatch.get() == null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
