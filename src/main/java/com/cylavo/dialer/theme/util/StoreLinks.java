/*
 * Builds store links from a package name by plain concatenation, and reads four extra URLs and the
 * contact address from string resources, so those can change without code changes.
 */
package com.cylavo.dialer.theme.util;

import android.content.Context;

import com.cylavo.dialer.theme.spheresorange.R;

/**
 * The store addresses of apps, and the links and contact address set in the resources.
 */
public final class StoreLinks {

    private StoreLinks() {
    }

    /**
     * The app's page in the store app.
     */
    public static String getMarketUrl(String packageName) {
        // The market: scheme is handled by the store app; getWebUrl gives the browser form of the
        // same page.
        return "market://details?id=" + packageName;
    }

    /**
     * The app's page on the store's web site.
     */
    public static String getWebUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * Each of these takes a Context only to read its resource.
     */
    public static String getExtra1Url(Context context) {
        return context.getString(R.string.extra1_url);
    }

    public static String getExtra2Url(Context context) {
        return context.getString(R.string.extra2_url);
    }

    public static String getExtra3Url(Context context) {
        return context.getString(R.string.extra3_url);
    }

    public static String getExtra4Url(Context context) {
        return context.getString(R.string.extra4_url);
    }

    public static String getContactEmail(Context context) {
        return context.getString(R.string.contact_email);
    }
}
