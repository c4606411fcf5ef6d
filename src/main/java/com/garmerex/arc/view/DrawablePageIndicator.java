package com.garmerex.arc.view;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows one image per pager page and swaps the selected and unselected resources when the page
 * changes.
 */
public class DrawablePageIndicator implements ViewPager.OnPageChangeListener {

	/** Adapter associated with the view pager */
	private PagerAdapter adapter;

	/** Image views to show as the indicators */
	private ImageView[] imageViews;

	/** Resource for the selected indicator */
	private int selectedResourceId;

	/** Resource for all the other indicators */
	private int unselectedResourceId;

	/**
	 * DrawablePageIndicator constructor.
	 * @param viewGroup The host view into which we can add the indicators. One
	 * indicator will be added per page from the pager adapter
	 * @param adapter The pager adapter to monitor to determine the pages
	 * @param selectedResourceId The resource to use for the currently selected page
	 * @param unselectedResourceId The resource to use for any non-selected pages
	 */
	public DrawablePageIndicator(ViewGroup viewGroup, PagerAdapter adapter, int selectedResourceId, int unselectedResourceId) {
		this.adapter = adapter;
		this.selectedResourceId = selectedResourceId;
		this.unselectedResourceId = unselectedResourceId;
		// The page count is read once here; if the adapter later reports more pages,
		// onPageSelected indexes past this array.
		this.imageViews = new ImageView[adapter.getCount()];

		for(int i = 0; i < adapter.getCount(); i++) {
			imageViews[i] = new ImageView(viewGroup.getContext());
			// Padding is in raw pixels, not density-scaled units.
			imageViews[i].setPadding(14, 0, 14, 0);
			viewGroup.addView(imageViews[i]);
		}
	}

	/*
	Implement ViewPager.OnPageChangeListener
	 */

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// No image is set until the first page selection, so the indicators stay blank before
		// that.
		for(int i = 0; i < adapter.getCount(); i++) {
			// Every indicator is reset on each selection so only one shows as selected.
			imageViews[i].setImageResource(i == position ? selectedResourceId : unselectedResourceId);
		}
	}
}
