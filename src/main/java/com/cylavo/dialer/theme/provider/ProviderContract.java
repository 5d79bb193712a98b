/*
 * Names the catalog provider's authority and builds the URIs that ThemeProvider matches: the tabs
 * table, the themes table, and one theme addressed by package name under the themes URI. Every URI
 * is built once from the same base, so changing the authority moves all of them together.
 */
package com.cylavo.dialer.theme.provider;

import android.net.Uri;

/**
 * URIs and columns of the theme catalog's content provider.
 */
public final class ProviderContract {

    public static final String AUTHORITY = "com.cylavo.dialer.theme.spheresorange.provider";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private ProviderContract() {
    }

    /**
     * Catalog tabs: tab_id, tab_name, tab_animation (1 = animated), tab_order.
     */
    public static final class TabsTable {
        public static final String NAME = "tabs";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(NAME).build();
    }

    /**
     * Themes, one row per tab that lists them, in catalog order: tab_id, theme_name,
     * theme_package_name, theme_icon_url.
     */
    public static final class ThemesTable {
        public static final String NAME = "themes";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(NAME).build();
    }

    /**
     * One theme, by its package name.
     */
    public static final class ThemeUri {
        public static Uri buildUri(String packageName) {
            // The package name becomes the last path segment, as in themes/pkg, which
            // ThemeProvider turns into a theme_package_name selection.
            return ThemesTable.CONTENT_URI.buildUpon().appendPath(packageName).build();
        }
    }
}
