package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.AdInventory;

/**
 * Stand-in for the MoPub SDK's banner: it answers through standin.AdInventory and stays hidden
 * unless a test fills its ad unit; a filled banner shows a plain "Ad" label.
 */
public class MoPubView extends FrameLayout {

    private String adUnitId;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setText("Ad");
        addView(label);
        setVisibility(View.GONE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        AdInventory.load(adUnitId, () -> setVisibility(View.VISIBLE), () -> setVisibility(View.GONE));
    }

    public void destroy() {
        setVisibility(View.GONE);
    }
}
