/*
 * Takes a two-letter country code from telephony data or the default locale and checks it against
 * a fixed set of upper-case codes.
 */
package com.cylavo.dialer.theme.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether the user's country asks for cookie consent.
 */
public final class ConsentChecks {

    /**
     * The countries of the EU and the EEA.
     */
    private static final Set<String> CONSENT_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    private ConsentChecks() {
    }

    /**
     * The country is the SIM's, else the network's, else the locale's.
     */
    public static boolean isCookieConsentRequired(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        // The network is asked only when a TelephonyManager exists and the SIM gave nothing.
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            // The locale's country may be empty too; it then matches no code, so consent is not
            // required.
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing independent of the device language; a SIM country of "de"
        // becomes "DE" and matches.
        return CONSENT_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }
}
