package com.cylavo.dialer.theme.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the splash screen: a full screen without banner ad or toolbar.
 */
public abstract class SplashBaseActivity extends AppCompatActivity {
}
