/*
 * Binds ThemeDetailActivity's toolbar and theme image fields after the base class binding, and
 * sends clicks on the image and the download button to openThemeUrl; unbind clears the two fields
 * after the base unbind.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylavo.dialer.theme.spheresorange.R;

public class ThemeDetailActivity$$ViewBinder<T extends ThemeDetailActivity> extends BaseAdActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.theme_image, "field 'mImageView' and method 'openThemeUrl'");
    target.mImageView = finder.castView(view, R.id.theme_image, "field 'mImageView'");
    // ButterKnife's debouncing listener filters rapid repeated clicks, so one tap opens the store
    // link once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.openThemeUrl();
      }
    });
    view = finder.findRequiredView(source, R.id.fab_download, "method 'openThemeUrl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.openThemeUrl();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the two fields are cleared; the click listeners stay on the views.
    target.mToolbar = null;
    target.mImageView = null;
  }
}
