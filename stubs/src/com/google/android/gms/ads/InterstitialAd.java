package com.google.android.gms.ads;

import android.content.Context;

import standin.AdInventory;

/**
 * Stand-in for the AdMob SDK's interstitial: it answers through standin.AdInventory, so it has no
 * fill unless a test fills its ad unit.
 */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * There is no check that an ad unit id was set, unlike AdMob, which throws
     * IllegalStateException when loadAd comes first.
     */
    public void loadAd(AdRequest request) {
        loaded = false;
        AdInventory.load(adUnitId, () -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        }, () -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdInventory.show(() -> {
            if (listener != null) listener.onAdOpened();
        }, () -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
