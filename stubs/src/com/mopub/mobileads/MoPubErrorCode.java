package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK (see standin.AdInventory): the one error its stand-in reports.
 */
public enum MoPubErrorCode {
    NO_FILL
}
