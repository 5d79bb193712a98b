/*
 * Leaves onAnimationStart and onAnimationRepeat abstract, so subclasses must supply both.
 */
package com.cylavo.dialer.theme.ui.widget;

import android.view.animation.Animation;

/**
 * Listener of a repeating animation: subclasses act on its start and repeats; its end needs
 * nothing.
 */
public abstract class RepeatingAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
