/*
 * A SwipeRefreshLayout that decides whether its child can scroll up by checking a ScrollView
 * child. If that ScrollView is GONE, it checks a RecyclerView child instead. A refresh swipe
 * starts only when the chosen view is at its top.
 */
package com.garmerex.arc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmerex.arc.lib.util.ViewUtils;

public class EmptyViewSwipeRefreshLayout extends SwipeRefreshLayout {

	public EmptyViewSwipeRefreshLayout(Context context) {
		super(context);
	}

	public EmptyViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canChildScrollUp() {

		if(this.getChildCount() > 0) {
			View childView = ViewUtils.getFirstChildByInstance(this, ScrollView.class);

			// If no ScrollView is found, childView stays null, the RecyclerView is never looked
			// up, and the default check is used.
			if (childView != null && childView.getVisibility() == View.GONE) {
				childView = ViewUtils.getFirstChildByInstance(this, RecyclerView.class);
			}

			if (childView != null) {
				// Direction -1 asks whether the view can still scroll upward. True leaves the
				// gesture to the child instead of starting a refresh.
				return ViewCompat.canScrollVertically(childView, -1);
			}
		}

		// Use default behaviour as a fallback
		return super.canChildScrollUp();
	}
}
