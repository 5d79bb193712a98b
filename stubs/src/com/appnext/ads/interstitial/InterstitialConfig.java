package com.appnext.ads.interstitial;

/**
 * Stand-in for the AppNext SDK (see standin.AdInventory): an interstitial's settings. The
 * stand-in shows no screen, so there is no back button to configure.
 */
public class InterstitialConfig {

    /**
     * The flag is ignored here, unlike AppNext, which uses it to decide whether Back closes the
     * ad.
     */
    public void setBackButtonCanClose(boolean backButtonCanClose) {
    }
}
