/*
 * Binds the views of a MainDrawerActivity layout to its fields and the apply button's click to its
 * handler, after the base ad-activity binder binds its own views; unbind clears the same set of
 * fields.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylavo.dialer.theme.spheresorange.R;

public class MainDrawerActivity$$ViewBinder<T extends MainDrawerActivity> extends BaseAdActivity$$ViewBinder<T> {
    /**
     * findRequiredView throws when an id is missing from the layout, so every one of these views
     * must exist in the layout this activity inflates; the string arguments only label the field
     * in that error.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.fab_text, "field 'mFAB' and method 'onApplyTheme'");
        target.mFAB = finder.castView(view, R.id.fab_text, "field 'mFAB'");
        // DebouncingOnClickListener drops clicks that come too close together, so rapid taps on
        // the button run onApplyTheme once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onApplyTheme();
            }
        });
        target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.mViewPager = finder.castView(finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'");
        target.mTabLayout = finder.castView(finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'"), R.id.tab_layout, "field 'mTabLayout'");
        target.mDrawerLayout = finder.castView(finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'"), R.id.drawer_layout, "field 'mDrawerLayout'");
        target.mNavigationView = finder.castView(finder.findRequiredView(source, R.id.navigation_view, "field 'mNavigationView'"), R.id.navigation_view, "field 'mNavigationView'");
        target.mProgressBar = finder.castView(finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'"), R.id.progress_bar, "field 'mProgressBar'");
        target.mCoordinatorLayout = finder.castView(finder.findRequiredView(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'"), R.id.coordinator_layout, "field 'mCoordinatorLayout'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        // Nulling each bound field after super.unbind lets the views be released, and any later
        // use of them in the activity throws NullPointerException.
        target.mFAB = null;
        target.mToolbar = null;
        target.mViewPager = null;
        target.mTabLayout = null;
        target.mDrawerLayout = null;
        target.mNavigationView = null;
        target.mProgressBar = null;
        target.mCoordinatorLayout = null;
    }
}
