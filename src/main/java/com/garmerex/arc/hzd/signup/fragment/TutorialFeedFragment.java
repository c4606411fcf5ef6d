/*
 * Supplies the view for the feed tutorial page: inflates tutorial_feed_view and passes it to
 * LocalisationHelper.localise before returning it.
 */
package com.garmerex.arc.hzd.signup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Tutorial page: the alert feed.
 */
public class TutorialFeedFragment extends Fragment
{
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself, and attaching it here as well would give it a second parent.
		View rootView = inflater.inflate(R.layout.tutorial_feed_view, container, false);
		LocalisationHelper.localise(rootView);
		return rootView;
	}
}
