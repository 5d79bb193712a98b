package com.cylavo.dialer.theme.ui.widget;

import com.appnext.ads.interstitial.Interstitial;

/**
 * All three callbacks of an AppNext interstitial in one listener.
 */
public interface AppNextListener
        extends Interstitial.OnAdLoaded, Interstitial.OnAdClosed, Interstitial.OnAdError {
}
