package com.appnext.ads.interstitial;

/**
 * Stand-in for the AppNext SDK (see standin.AdInventory): an interstitial's settings.
 */
public class InterstitialConfig {

    private boolean backButtonCanClose;

    public void setBackButtonCanClose(boolean backButtonCanClose) {
        this.backButtonCanClose = backButtonCanClose;
    }
}
