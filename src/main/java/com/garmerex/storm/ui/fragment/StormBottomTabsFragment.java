package com.garmerex.storm.ui.fragment;

import com.garmerex.arc.hzd.R;

/**
 * A tabbed page with its tabs along the bottom.
 */
public class StormBottomTabsFragment extends StormTabbedFragment {
    /**
     * Only the layout changes; it must still hold storm_pager and storm_tabs for the parent.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.storm_bottom_tabs;
    }
}
