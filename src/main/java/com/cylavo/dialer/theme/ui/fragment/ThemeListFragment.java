/*
 * Lists the themes whose tab_id equals the id passed to newInstance. A CursorLoader queries
 * ThemesTable, its cursor is swapped into a CursorAdapter, and each row shows a name and an icon
 * loaded by Glide. Because the provider registers the cursor for change notifications, a finished
 * sync reloads the list. A tap reads name and package from the row and opens ThemeDetailActivity.
 */
package com.cylavo.dialer.theme.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylavo.dialer.theme.provider.ProviderContract;
import com.cylavo.dialer.theme.spheresorange.R;
import com.cylavo.dialer.theme.ui.activity.ThemeDetailActivity;

/**
 * A tab's page: lists the themes of one tab; a tap opens the theme's details.
 */
public class ThemeListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_TAB_ID = "tab_id";
    /**
     * The order of columns matters because the adapter and the click handler read by index: 1 is
     * name, 2 is package, 3 is icon. CursorAdapter needs the _id column.
     */
    private static final String[] PROJECTION = {"_id", "theme_name", "theme_package_name", "theme_icon_url"};

    /**
     * The tab id goes into the arguments, so the fragment keeps it when the system recreates it.
     */
    public static ThemeListFragment newInstance(String tabId) {
        Bundle args = new Bundle();
        args.putString(ARG_TAB_ID, tabId);
        ThemeListFragment fragment = new ThemeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private final class ThemeAdapter extends CursorAdapter {
        ThemeAdapter(Context context) {
            // Starts with no cursor; the loader supplies one.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.theme_name)).setText(cursor.getString(1));
            // Glide bound to the fragment follows the fragment's lifecycle. It shows the
            // placeholder while loading and the error image if the load fails.
            Glide.with(ThemeListFragment.this).load(cursor.getString(3))
                    .placeholder(R.drawable.glide_placeholder_small)
                    .error(R.drawable.glide_error_small)
                    .into((ImageView) view.findViewById(R.id.theme_icon));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ThemeAdapter(getActivity()));
        // Loader id 0 is per fragment, so the pages do not share a loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The adapter returns its cursor moved to the tapped row.
        Cursor cursor = (Cursor) list.getItemAtPosition(position);
        ThemeDetailActivity.start(getActivity(), cursor.getString(1), cursor.getString(2));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorting by _id gives insertion order, which storeCatalog makes the catalog's order.
        return new CursorLoader(getActivity(), ProviderContract.ThemesTable.CONTENT_URI, PROJECTION,
                "tab_id = ?", new String[]{getArguments().getString(ARG_TAB_ID)}, "_id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((CursorAdapter) getListAdapter()).swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((CursorAdapter) getListAdapter()).swapCursor(null);
    }
}
