/*
 * A subclass calls setContentView with a layout id, which binds the views and starts the banner
 * load; onDestroy tears both down in turn.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cylavo.dialer.theme.spheresorange.R;
import com.mopub.mobileads.MoPubView;

/**
 * Base of the screens that show a banner ad: binds the views of the subclass once its content is
 * set and loads the banner of {@link #getBannerAdUnitId()}.
 */
public abstract class BaseAdActivity extends AppCompatActivity {

    @Bind(R.id.banner_view)
    MoPubView mBannerView;

    protected abstract String getBannerAdUnitId();

    @Override
    public void setContentView(int layoutResID) {
        // Binding needs the inflated layout, so it must follow super, and that layout must contain
        // banner_view.
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
        mBannerView.setAdUnitId(getBannerAdUnitId());
        mBannerView.loadAd();
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Null if setContentView was never called. The banner is destroyed before unbind because
        // unbind clears the field.
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
