/*
 * Reuses the HelpActivity screen, swapping in the privacy text through getTextId.
 */
package com.cylavo.dialer.theme.ui.activity;

import com.cylavo.dialer.theme.spheresorange.R;

/**
 * Shows the privacy policy.
 */
public class PrivacyActivity extends HelpActivity {

    @Override
    protected int getTextId() {
        return R.string.privacy_text;
    }
}
