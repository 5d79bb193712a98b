/*
 * Called by ButterKnife's bind and unbind for BaseAdActivity. Binding looks up banner_view in the
 * activity's inflated layout and fails if it is absent; unbinding clears the field again.
 */
package com.cylavo.dialer.theme.ui.activity;

import butterknife.ButterKnife;

import com.cylavo.dialer.theme.spheresorange.R;

/**
 * Binds the banner view that every BaseAdActivity layout holds.
 */
public class BaseAdActivity$$ViewBinder<T extends BaseAdActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mBannerView = finder.castView(finder.findRequiredView(source, R.id.banner_view, "field 'mBannerView'"), R.id.banner_view, "field 'mBannerView'");
    }

    @Override public void unbind(T target) {
        target.mBannerView = null;
    }
}
