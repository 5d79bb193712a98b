package com.appnext.ads.interstitial;

import android.content.Context;

import standin.AdInventory;

/**
 * Stand-in for the AppNext SDK's interstitial: it answers through standin.AdInventory, so it has
 * no fill unless a test fills its placement.
 */
public class Interstitial {

    public interface OnAdLoaded {
        void adLoaded();
    }

    public interface OnAdClosed {
        void onAdClosed();
    }

    public interface OnAdError {
        void adError(String error);
    }

    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;
    private boolean loaded;

    /**
     * The context and config are ignored, so config settings have no effect in this stub, whereas
     * the AppNext SDK applies them to its ad.
     */
    public Interstitial(Context context, String placementId, InterstitialConfig config) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void loadAd() {
        loaded = false;
        AdInventory.load(placementId, () -> {
            loaded = true;
            if (onAdLoaded != null) onAdLoaded.adLoaded();
        }, () -> {
            if (onAdError != null) onAdError.adError("No Ads");
        });
    }

    public void showAd() {
        if (!loaded) return;
        loaded = false;
        AdInventory.show(() -> {
        }, () -> {
            if (onAdClosed != null) onAdClosed.onAdClosed();
        });
    }
}
