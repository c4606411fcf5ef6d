/*
 * Inflates a pager-and-tabs layout, loads a tabbed page collection from the URI argument and backs
 * the ViewPager with a FragmentPagerAdapter over the collection's page descriptors. Each tab's
 * fragment class comes from the intent factory, and each label from the descriptor's tab bar item
 * after text processing. setupWithViewPager makes the TabLayout mirror the pager, reading labels
 * from getPageTitle. StormBottomTabsFragment overrides getLayoutId to swap the layout, so every
 * layout used here must contain both storm_pager and storm_tabs.
 */
package com.garmerex.storm.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tabbed page: a tab per page, each page in the fragment the intent factory picks.
 */
public class StormTabbedFragment extends Fragment {
    /**
     * Null with no URI argument, or when the content there is not a TabbedPageCollection.
     */
    protected TabbedPageCollection page;

    protected int getLayoutId() {
        return R.layout.storm_tabbed;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        String uri = getArguments() == null ? null : getArguments().getString(StormActivity.EXTRA_URI);
        page = uri == null ? null : UiSettings.getInstance().getViewBuilder().buildTabbedPage(Uri.parse(uri));
        // An empty list keeps the adapter count at zero when the page is null, so the pager shows
        // nothing and the code avoids a null pointer.
        final List<TabbedPageDescriptor> tabs = page == null ? new ArrayList<TabbedPageDescriptor>() : page.getPages();
        ViewPager pager = view.findViewById(R.id.storm_pager);
        // The child fragment manager is used because the tab pages are nested in this fragment.
        // With this behaviour flag, only the visible tab's fragment is moved to the resumed state.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // This runs when the pager first needs a position, not once for all tabs up front.
                FragmentIntent intent = UiSettings.getInstance().getIntentFactory().getFragmentIntentForPageDescriptor(tabs.get(position));
                // When no provider offers a fragment, a blank Fragment fills the tab so the pager
                // still has a page there. Otherwise the fragment is made through the fragment
                // factory from its class name, the same route the framework uses when it recreates
                // it.
                Fragment fragment = intent == null ? new Fragment() : getChildFragmentManager().getFragmentFactory()
                        .instantiate(requireContext().getClassLoader(), intent.getFragment().getName());
                // These are the intent's own arguments, for example the page's URI.
                if (intent != null) fragment.setArguments(intent.getArguments());
                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                TabbedPageDescriptor.TabBarItem item = tabs.get(position).getTabBarItem();
                // A tab with no tab bar item gets an empty label rather than null.
                return item == null ? "" : UiSettings.getInstance().getTextProcessor().process(item.getTitle());
            }
        });
        ((TabLayout) view.findViewById(R.id.storm_tabs)).setupWithViewPager(pager);
        return view;
    }
}
