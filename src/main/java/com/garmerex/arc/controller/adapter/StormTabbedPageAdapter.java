/*
 * Feeds a fragment pager with one tab per page descriptor in a tabbed page collection. Each
 * descriptor becomes a fragment through the settings' intent factory, and its tab bar item
 * supplies a title and an icon. setTabbedPageCollection must be called before the pager asks for
 * the count or any page, because each of these reads the collection directly.
 */
package com.garmerex.arc.controller.adapter;

import android.content.Context;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;

public class StormTabbedPageAdapter extends FragmentPagerAdapter {

	private UiSettings uiSettings;
	private TabbedPageCollection tabbedPageCollection;
	private Context c;
	private int iconWidth;

	public StormTabbedPageAdapter(Context context, FragmentManager fm, UiSettings settings) {
		super(fm);
		c = context;
		uiSettings = settings;
		// Icons are requested as squares 24 dp wide, converted to pixels; at a display density of
		// 2.0 that is 48 px.
		iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return tabbedPageCollection.getPages().size();
	}

	@Override
	public Fragment getItem(int position) {
		TabbedPageDescriptor page = (TabbedPageDescriptor) tabbedPageCollection.getPages().get(position);
		if (page == null) {
			// A missing descriptor gives an empty page at this position.
			return new Fragment();
		}

		//get the intent for this page
		FragmentIntent intent = uiSettings.getIntentFactory().getFragmentIntentForPageDescriptor(page);
		// A descriptor that the intent factory cannot map also gives a blank Fragment, so the tab
		// count still matches the collection size.
		if (intent == null) {
			return new Fragment();
		}

		//instantiate fragment
		return Fragment.instantiate(c, intent.getFragment().getName(), intent.getArguments());
	}

	public String getPageIcon(int position) {
		TabbedPageDescriptor page = (TabbedPageDescriptor) tabbedPageCollection.getPages().get(position);

		if (page == null || page.getTabBarItem() == null || page.getTabBarItem().getImage() == null) {
			return null;
		}

		ArrayList<ImageProperty> icon = page.getTabBarItem().getImage();
		// ImageHelper picks a source from the image property list for an iconWidth-by-iconWidth
		// box.
		return ImageHelper.getImageSrc(icon, iconWidth, iconWidth);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		TabbedPageDescriptor page = (TabbedPageDescriptor) tabbedPageCollection.getPages().get(position);

		if (page == null || page.getTabBarItem() == null || page.getTabBarItem().getTitle() == null) {
			// An empty title, not null, is returned when the descriptor or its tab title is
			// missing.
			return "";
		}

		// Titles that are present go through the settings' text processor before they are shown.
		return uiSettings.getTextProcessor().process(page.getTabBarItem().getTitle());
	}

	public void setTabbedPageCollection(TabbedPageCollection pages) {
		this.tabbedPageCollection = pages;
	}
}
