/*
 * Forwards each DrawerLayout event unchanged to an ActionBarDrawerToggle, so the toolbar's toggle
 * icon follows the drawer's slide, open, close and state changes while this object is the
 * registered listener.
 */
package com.cylavo.dialer.theme.ui.widget;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

/**
 * Hands every drawer event to the toolbar's drawer toggle.
 */
public class DrawerToggleListener implements DrawerLayout.DrawerListener {

    /**
     * Fixed at construction; all four callbacks use it.
     */
    private final ActionBarDrawerToggle toggle;

    public DrawerToggleListener(ActionBarDrawerToggle toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        toggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        toggle.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        toggle.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        toggle.onDrawerStateChanged(newState);
    }
}
