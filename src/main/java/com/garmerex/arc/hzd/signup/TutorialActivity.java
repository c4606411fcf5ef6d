/*
 * Sets up the pager with TutorialPagerAdapter, whose pages depend on the is_of_age extra, plus a
 * dot indicator driven by page changes. The continue button steps one page at a time. On the last
 * page it checks the user's stored places. With places it opens the critical-alerts notice and
 * finishes; without them it hides the tutorial and shows AddFirstLocationFragment in the holder.
 */
package com.garmerex.arc.hzd.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.controller.adapter.TutorialPagerAdapter;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.signup.fragment.AddFirstLocationFragment;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.arc.view.DrawablePageIndicator;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Sign-up tutorial pager. After its last page, a user without places is asked for a first place
 * (AddFirstLocationFragment); a user who kept places goes on to the critical-alerts notice.
 */
@Views.Injectable
public class TutorialActivity extends AppCompatActivity
{
	/** Boolean extra: show the "places transferred" pages to a user who kept places. */
	public static final String EXTRA_IS_OF_AGE = "is_of_age";

	@Views.InjectView(R.id.tutorial_container) private View tutorialContainer;
	@Views.InjectView(R.id.view_pager) private ViewPager viewPager;
	@Views.InjectView(R.id.page_indicator) private ViewGroup pageIndicator;
	@Views.InjectView(R.id.continue_button) private Button continueButton;

	/**
	 * Shared with the pager adapter and read again on the last page.
	 */
	private UserManager userManager = AppConfiguration.getInstance().getUserManager();
	private TutorialPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_view);
		Views.inject(this);
		LocalisationHelper.localise(this);

		adapter = new TutorialPagerAdapter(getIntent().getBooleanExtra(EXTRA_IS_OF_AGE, false), getSupportFragmentManager(), userManager);
		viewPager.setAdapter(adapter);

		DrawablePageIndicator indicator = new DrawablePageIndicator(pageIndicator, adapter, R.drawable.page_indicator_selected, R.drawable.page_indicator_unselected);
		viewPager.addOnPageChangeListener(indicator);
		// The indicator learns only of later page changes, so the current page is passed once by
		// hand to mark its dot.
		indicator.onPageSelected(viewPager.getCurrentItem());

		// The container's visibility is set in code, so on recreation it is worked out again from
		// whether the fragment manager restored the first-place fragment.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_holder) != null)
		{
			tutorialContainer.setVisibility(View.GONE);
		}
	}

	@Views.OnClick(R.id.continue_button)
	public void onContinueButtonClick(View view)
	{
		// With 4 pages, items 0 to 2 advance, and only item 3 reaches the place check below.
		if (viewPager.getCurrentItem() < adapter.getCount() - 1)
		{
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			return;
		}

		// A null places array and an empty one both take the first-place route.
		MonitoredLocation[] locations = userManager.getUser().getLocations();
		if (locations != null && locations.length > 0)
		{
			startActivity(new Intent(this, CriticalAlertNoticeActivity.class));
			// Finishing keeps the tutorial out of the back stack behind the notice.
			finish();
		}
		else
		{
			// The pager is hidden rather than finished, so the first-place step runs inside this
			// activity.
			tutorialContainer.setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new AddFirstLocationFragment()).commit();
		}
	}
}
