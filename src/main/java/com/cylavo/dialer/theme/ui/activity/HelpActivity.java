/*
 * Builds a padded TextView inside a ScrollView in code and shows the string that getTextId
 * returns.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylavo.dialer.theme.spheresorange.R;

/**
 * Tells how to apply this theme in the dialer, as one scrollable text.
 */
public class HelpActivity extends AppCompatActivity {

    /**
     * Override point: PrivacyActivity returns its own string to reuse this screen.
     */
    protected int getTextId() {
        return R.string.help_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Padding values are pixels, not dp.
        text.setPadding(32, 32, 32, 32);
        text.setText(getTextId());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
