/*
 * Reads and sets three one-way flags in the default shared preferences. A flag missing from the
 * file reads false, and only setters that write true exist, so a flag stays set once set.
 * Listeners registered here see these writes as they happen.
 */
package com.cylavo.dialer.theme.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's flags, kept in the default shared preferences.
 */
public final class AppPrefs {

    /**
     * These strings are the stored names, so renaming one resets that flag to false for existing
     * installs.
     */
    private static final String DATA_BOOTSTRAP_DONE = "pref_data_bootstrap_done";
    private static final String COOKIES_POLICY_SHOWN = "pref_cookies_policy_shown";
    private static final String DRAWER_SHOWN = "pref_drawer_shown";

    private AppPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True once the catalog bundled with the app has been imported.
     */
    public static boolean isDataBootstrapDone(Context context) {
        return prefs(context).getBoolean(DATA_BOOTSTRAP_DONE, false);
    }

    public static void setDataBootstrapDone(Context context) {
        // apply() changes the in-memory value at once and writes the file later, so a read right
        // after it returns true.
        prefs(context).edit().putBoolean(DATA_BOOTSTRAP_DONE, true).apply();
    }

    /**
     * True once the user has accepted the cookie notice.
     */
    public static boolean isCookiesPolicyShown(Context context) {
        return prefs(context).getBoolean(COOKIES_POLICY_SHOWN, false);
    }

    public static void setCookiesPolicyShown(Context context) {
        prefs(context).edit().putBoolean(COOKIES_POLICY_SHOWN, true).apply();
    }

    /**
     * True once the navigation drawer has opened by itself.
     */
    public static boolean isDrawerShown(Context context) {
        return prefs(context).getBoolean(DRAWER_SHOWN, false);
    }

    public static void setDrawerShown(Context context) {
        prefs(context).edit().putBoolean(DRAWER_SHOWN, true).apply();
    }

    public static void registerListener(Context context,
                                        SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The preferences keep only a weak reference to the listener, so the caller must hold it
        // elsewhere for it to keep firing.
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context,
                                          SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
