package com.garmerex.arc.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmerex.arc.hzd.signup.fragment.TutorialFeedFragment;
import com.garmerex.arc.hzd.signup.fragment.TutorialManageFragment;
import com.garmerex.arc.hzd.signup.fragment.TutorialPeopleFragment;
import com.garmerex.arc.hzd.signup.fragment.TutorialPlacesFragment;
import com.garmerex.arc.hzd.signup.fragment.TutorialTransferFragment;
import com.garmerex.arc.lib.manager.UserManager;

import java.util.ArrayList;

/**
 * Tutorial pages are created up front in a fixed order: Feed, Places, People, then optionally
 * Transfer and Manage.
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> pages;

	public TutorialPagerAdapter(boolean isOfAge, FragmentManager fm, UserManager userManager) {
		super(fm);

		pages = new ArrayList<Fragment>();

		// always load Feed tab
		pages.add(new TutorialFeedFragment());

		// always load Places tab
		pages.add(new TutorialPlacesFragment());

		// always load People tab
		pages.add(new TutorialPeopleFragment());

		// only load Transfer and Manage Locations if you have some, and you are of age
		if (isOfAge && userManager.getUser().getLocations() != null && userManager.getUser().getLocations().length > 0) {
			// load Transfer tab
			pages.add(new TutorialTransferFragment());

			// load Manage tab
			pages.add(new TutorialManageFragment());
		}

	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are numbered from 1, so position 0 is "OBJECT 1".
		return "OBJECT " + (position + 1);
	}

}
