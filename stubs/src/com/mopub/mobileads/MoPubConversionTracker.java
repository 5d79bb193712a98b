package com.mopub.mobileads;

import android.content.Context;

/**
 * Stand-in for the MoPub SDK: no conversion tracking server is reachable here, so the report of
 * an app open goes nowhere.
 */
public class MoPubConversionTracker {

    public void reportAppOpen(Context context) {
    }
}
