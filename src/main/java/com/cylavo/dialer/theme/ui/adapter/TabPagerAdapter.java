/*
 * Pages follow the current tab list: setTabs swaps the list and triggers a full rebuild, and each
 * page is a ThemeListFragment that is given its tab's id.
 */
package com.cylavo.dialer.theme.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cylavo.dialer.theme.model.TabItem;
import com.cylavo.dialer.theme.ui.fragment.ThemeListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per catalog tab, titled with the tab's name, listing that tab's themes.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<TabItem> tabs = new ArrayList<>();

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<TabItem> getTabs() {
        return tabs;
    }

    public void setTabs(List<TabItem> tabs) {
        this.tabs = tabs;
        // The pager learns of the new page count only through this call.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        // Only the id travels to the fragment, which loads its own themes.
        return ThemeListFragment.newInstance(tabs.get(position).getId());
    }

    /**
     * A new tab list rebuilds every page.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
