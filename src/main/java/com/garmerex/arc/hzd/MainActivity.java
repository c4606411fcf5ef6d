/*
 * Runs the app's main screen: a toolbar with a navigation drawer, a bottom tab bar and a view
 * pager whose pages come from a Storm tabbed page. That page is resolved from the launch intent's
 * "stormui.uri" extra or, when the intent has no extras, from the app vector. onCreate injects the
 * views, restores the saved tab, builds the tabs, then starts the location flow and the
 * critical-alert notice. sendLocationStat asks for fine location with request code 1; once that is
 * granted, it geocodes one low-accuracy fix and reports a US postal code to analytics, and the
 * "zip" preference then stops it. selectedTab is shared by tab selection, state saving and the
 * accessibility descriptions set after layout.
 */
package com.garmerex.arc.hzd;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.garmerex.arc.controller.adapter.StormTabbedPageAdapter;
import com.garmerex.arc.hzd.fragment.SimpleDialogFragment;
import com.garmerex.arc.hzd.toolkit.ToolkitActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.FeedbackHelper;
import com.garmerex.arc.lib.helper.MessagingHelper;
import com.garmerex.arc.lib.helper.PermissionHelper;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.AlertUtils;
import com.garmerex.arc.lib.util.DeviceUtils;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.garmerex.storm.util.lib.debug.Debug;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;

/**
 * Stays registered with BusHelper from onCreate to onDestroy. It is the listener for bottom-tab
 * taps, drawer menu items and the simple dialog's buttons.
 */
@Views.Injectable
public class MainActivity extends AppCompatActivity implements AHBottomNavigation.OnTabSelectedListener, NavigationView.OnNavigationItemSelectedListener, SimpleDialogFragment.SimpleDialogCallbackListener {
	
	/**
	 * Injectable views
	 */
	
	@Views.InjectView(R.id.toolbar)
	private Toolbar toolbar;
	@Views.InjectView(R.id.drawer_layout)
	private DrawerLayout drawer;
	@Views.InjectView(R.id.navigation)
	private NavigationView navigationView;
	@Views.InjectView(R.id.bottom_navigation)
	private AHBottomNavigation bottomNavigation;
	@Views.InjectView(R.id.view_pager)
	private AHBottomNavigationViewPager viewPager;
	
	/** Managers **/
	
	private UserManager userManager = AppConfiguration.getInstance().getUserManager();
	
	/** UI Settings **/
	
	private UiSettings uiSettings = AppConfiguration.getInstance().getStormUiSettings();
	/**
	 * Created in setupTabs. If no tabbed page is built it stays null, and onTabSelected needs it
	 * set first.
	 */
	private StormTabbedPageAdapter tabbedPageAdapter;
	
	/** Misc **/
	
	private int selectedTab = 0;
	/**
	 * Built by createDrawerToggle during onCreate. onPostCreate and onOptionsItemSelected
	 * dereference it.
	 */
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Filled in adapter order by setupTabs, so index i matches bottom navigation item i, which
	 * setTabItemContentDescriptions relies on.
	 */
	private List<String> tabTitles;
	
	public int getSelectedTab() {
		return selectedTab;
	}
	
	public List<String> getTabTitles() {
		return tabTitles;
	}
	
	/**
	 * Lifecycle methods
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Balanced by the unregister in onDestroy.
		BusHelper.getInstance().register(this);
		
		setContentView(R.layout.main_view);
		
		/** Initialise bindings **/
		Views.inject(this);
		
		/** Localise the page **/
		LocalisationHelper.localise(this);
		LocalisationHelper.localise(navigationView.getMenu());
		
		/** Setup the close/hide drawer button **/
		ImageView closeDrawerButton = navigationView.getHeaderView(0).findViewById(R.id.close_drawer);
		closeDrawerButton.setContentDescription(LocalisationHelper.localise("_DRAWER_HEADER_CLOSE_BUTTON"));
		closeDrawerButton.setOnClickListener(v-> {
			drawer.closeDrawer(GravityCompat.START);
		});

		/** Check whether we have a saved state and restore tab if required **/
		
		if(savedInstanceState != null && savedInstanceState.containsKey("tab")) {
			// Restores the tab written by onSaveInstanceState, so a recreated screen comes back on
			// the same tab when onTabSelected runs below.
			selectedTab = savedInstanceState.getInt("tab");
		}
		
		/** Setup the Toolbar **/
		
		setSupportActionBar(toolbar);
		// Built after setSupportActionBar so the toggle drives the toolbar now serving as the
		// action bar.
		createDrawerToggle();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		navigationView.setNavigationItemSelectedListener(this);

		/** Extract the page uri and populate the tabs **/
		
		TabbedPageCollection page;
		String uri;
		
		// When the intent has extras but no "stormui.uri", uri is null and no tabs are built.
		if(getIntent().getExtras() != null){
			uri = getIntent().getExtras().getString("stormui.uri");
		} else {
			uri = Uri.parse(uiSettings.getApp().getVector()).toString();
		}

		// The page is built only for a non-empty uri. A null page leaves the pager without an
		// adapter and skips the initial selection.
		if(!TextUtils.isEmpty(uri) && (page = uiSettings.getViewBuilder().buildTabbedPage(Uri.parse(uri))) != null) {
			setupTabs(page);
			// Shows the restored tab, or tab 0 by default, and sets the screen title from its page
			// title.
			onTabSelected(selectedTab, false);
		}

		// This may show the location permission prompt, whose answer comes back through
		// onRequestPermissionsResult.
		sendLocationStat();

		DeviceUtils.showGASDialogIfThirdPartyScreenReaderIsActive(this);

		// showCriticalAlertNotice writes "critical_alert_notice_seen", so the notice appears only
		// until that key exists.
		SharedPreferences prefs = getSharedPreferences("critical_alert_shared_pref", Context.MODE_PRIVATE);
		boolean alreadyShown = prefs.contains("critical_alert_notice_seen");
		if (!alreadyShown) {
			showCriticalAlertNotice();
		} else {
			showCriticalAlertSoundChange();
		}
		
		// Only ask for notifications here once the location permission has been granted
		if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Request code 2 is not handled by onRequestPermissionsResult below; only code 1 is.
			PermissionHelper.ensureNotifications(this, 2);
		}
	}
	
	@Override
	public void onDestroy() {
		BusHelper.getInstance().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Overrides
	 */
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Matches the drawer indicator to the drawer's restored open or closed state.
		drawerToggle.syncState();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Fine location and fall back to zip code
		if (requestCode == 1 && grantResults.length > 0 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Tutorial", "Accept Location");
			// Runs the lookup again now that the permission is held, so it proceeds to locating
			// instead of prompting.
			sendLocationStat();

			PermissionHelper.ensureNotifications(this, 2);
		} else if (requestCode == 1) {
			// Also reached when grantResults is empty. Storing "zip" makes sendLocationStat return
			// early on every later launch, so the user is never asked again.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().putBoolean("zip", true).apply();
		}
	}
	
	/**
	 * private methods
	 */
	
	private void setupTabs(TabbedPageCollection page) {
		
		tabbedPageAdapter = new StormTabbedPageAdapter(this, getSupportFragmentManager(), uiSettings);
		tabbedPageAdapter.setTabbedPageCollection(page);
		// A limit equal to the page count keeps every tab's page alive, so switching tabs doesn't
		// rebuild them.
		viewPager.setOffscreenPageLimit(tabbedPageAdapter.getCount());
		viewPager.setAdapter(tabbedPageAdapter);
		
		bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
		
		bottomNavigation.setOnTabSelectedListener(this);
		bottomNavigation.setAccentColor(this.getResources().getColor(R.color.arc_red));
		bottomNavigation.setInactiveColor(this.getResources().getColor(R.color.light_grey));
		bottomNavigation.setDefaultBackgroundColor(Color.WHITE);
		
		tabTitles = new ArrayList<>();
		for(int i = 0; i < tabbedPageAdapter.getCount(); i++) {
			
			tabTitles.add(tabbedPageAdapter.getPageTitle(i).toString());
			
			// Starts with a circle placeholder icon until the remote icon loads.
			final AHBottomNavigationItem tabItem = new AHBottomNavigationItem(tabTitles.get(i), R.drawable.ic_circle);
			
			bottomNavigation.addItem(tabItem);
			
			final String url = tabbedPageAdapter.getPageIcon(i);
			
			// The load is asynchronous. Only a completed load swaps in the bitmap and redraws the
			// bar; other outcomes keep the placeholder.
			uiSettings.getImageLoader().loadImage(url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					BitmapDrawable icon = new BitmapDrawable(getResources(), loadedImage);
					tabItem.setDrawable(icon);
					bottomNavigation.refresh();
				}
			});
			
		}
		
		// The descriptions are applied on the next layout pass, once the item views exist.
		setTabItemContentDescriptions();
	}
	
	private void sendLocationStat() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// If we already got or asked for a zip code, we'll go no further...
		if (prefs.contains("zip")) {
			return;
		}
		// Without the permission it starts the request with code 1 and stops. A grant re-enters
		// this method through onRequestPermissionsResult.
		if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			PermissionHelper.doPermissionCheck(this, Manifest.permission.ACCESS_FINE_LOCATION, 1, null);
			return;
		}
		// Get a one time update
		Bearing.with(this).locate().fallback(1, 5000).accuracy(Accuracy.LOW).cache(true, DateUtils.DAY_IN_MILLIS).listen(new LocationListener() {
			@Override
			public void onFailure() {
				super.onFailure();
			}

			// A timeout is treated as a failure. Neither stores "zip", so the lookup repeats on
			// the next launch.
			@Override
			public void onTimeout() {
				onFailure();
			}

			@Override
			public void onUpdate(Location l) {

				// A null fix does nothing, which leaves "zip" unset for a later retry.
				if (l != null) {
					// Refresh the stored messaging token
					MessagingHelper.storeToken(MainActivity.this, AppConfiguration.getInstance().getUserManager());
					//Turn that into a zipcode and stash it for reference.
					Bearing.with(MainActivity.this).geocode(l).listen(new GeocodingTask.Listener() {
						@Override
						public void onSuccess(List<Address> list) {
							try {
								// Only a first result in the US with a non-empty postal code is
								// reported. Any other result leaves "zip" unset, so the next
								// launch tries again.
								if (list != null && list.size() > 0 &&
										"US".equalsIgnoreCase(list.get(0).getCountryCode()) &&
										!TextUtils.isEmpty(list.get(0).getPostalCode())) {
									// Non-digits are stripped, so "12345-6789" becomes
									// "123456789". A code with no digits becomes "", and parseLong
									// then throws into the catch below.
									String userZip = list.get(0).getPostalCode().replaceAll("[^0-9]", "");
									long zipNum = Long.parseLong(userZip);
									// The event label is the numeric value times 32700723; for
									// example, 1 sends "32700723". A nine-digit value times this
									// multiplier still fits in a long.
									AppConfiguration.getInstance().getAnalyticsManager().sendEvent("ARC User Request", String.valueOf(zipNum * 32700723L));
									// Written only after the event is sent, which stops all
									// further lookups.
									prefs.edit().putBoolean("zip", true).apply();
								}
							} catch (Exception e) {
								// Parse or send errors are recorded and swallowed, and "zip" stays
								// unset.
								FirebaseCrashlytics.getInstance().recordException(e);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure() {
							Debug.out("failed");
						}
					}).start();
				}
			}
		}).start();
	}
	
	/** Instance state **/
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this "tab" key back.
		outState.putInt("tab", selectedTab);
	}
	
	/** UI **/
	
	public void createDrawerToggle(){
		toolbar.setNavigationContentDescription(LocalisationHelper.localise("_DRAWER_HEADER_OPEN_BUTTON"));
		drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0){
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Hides the soft keyboard as soon as the drawer starts moving, for whichever view
				// holds focus.
				if (getCurrentFocus() != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
		};
		drawer.addDrawerListener(drawerToggle);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle opens or closes the drawer for the home button. For other items, its result
		// is returned unchanged.
		return drawerToggle.onOptionsItemSelected(item);
	}
	
	/** AHBottomNavigation.OnTabSelectedListener **/
	
	@Override
	public boolean onTabSelected(int position, boolean wasSelected) {
		// selectedTab is assigned after setTabItemContentDescriptions registers its listener.
		// Because that listener runs on a later layout pass, it sees the new tab as selected.
		viewPager.setCurrentItem(position);
		this.setTitle(tabbedPageAdapter.getPageTitle(position));
		setTabItemContentDescriptions();
		this.selectedTab = position;
		// Returning true lets the bar mark the tapped tab as selected.
		return true;
	}
	
	/** NavigationView.OnNavigationItemSelectedListener **/
	
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		
		// Closes the drawer for every item, including the ones that fall to default.
		drawer.closeDrawers();
		
		switch(menuItem.getItemId()){
			case R.id.menu_item_navigation_feedback:
				FeedbackHelper.launchFeedbackOrMessage(this, viewPager,userManager.getUser());
				break;
			case R.id.menu_item_navigation_help:
				AlertUtils.launchAlertHelp(this);
				break;
			case R.id.menu_item_navigation_review:
				// Shows the browser toast and then opens the store listing for this package
				// through a market URI.
				AppConfiguration.createOpeningLinkInBrowserToast(drawer.getContext());
				String uri = "market://details?id=" + getPackageName();
				Intent reviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(reviewIntent);
				break;
			case R.id.menu_item_navigation_toolkit:
				Intent intent = new Intent(this, ToolkitActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_item_navigation_settings:
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				startActivity(settingsIntent);
				break;
			default:
				// Unknown menu ids are reported as not handled.
				return false;
		}
		
		return true;
	}
	
	private void setTabItemContentDescriptions(){
		bottomNavigation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
		    public void onGlobalLayout() {
			    // The listener removes itself first, so each call sets the descriptions once.
			    bottomNavigation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int itemsCount = bottomNavigation.getItemsCount();
			    for(int i=0; i < itemsCount; i++){
					View tabItem = bottomNavigation.getViewAtPosition(i);
					if(tabItem != null){
						// For example, with 3 tabs and tab 0 selected, item 0 whose title is T
						// reads "T tab. 1 of 3 . selected.".
						tabItem.setContentDescription(tabTitles.get(i) +" tab. " + (i + 1) + " of " + itemsCount + (selectedTab == i ? " . selected." : " ."));
						tabItem.setFocusable(true);
				    }
			    }
		    }
		} );
	}

	@Override
	public void onPositiveSimpleDialogCallback(int requestCode) {
		// Any requestCode opens the TalkBack store listing.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.google.android.marvin.talkback"));
		startActivity(intent);
	}

	@Override
	public void onNegativeSimpleDialogCallback(int requestCode) {
		// Any negative answer stores showGASReminder as false in the "installGASPreference" file.
		SharedPreferences prefs = getSharedPreferences("installGASPreference", MODE_PRIVATE);
		prefs.edit().putBoolean("showGASReminder", false).apply();
	}

	private void showCriticalAlertNotice() {
		// The view is inflated without a parent because the dialog hosts it.
		View view = getLayoutInflater().inflate(R.layout.critical_alerts_notice, null);
		LocalisationHelper.localise(view);
		TextView skipButton = view.findViewById(R.id.skip_button);
		Button openButton = view.findViewById(R.id.open_button);

		LinearLayout mainContainer = view.findViewById(R.id.main_container);
		mainContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.background_white_rounded));

		// Underlines the whole localised skip label.
		SpannableString buttonFont = new SpannableString(LocalisationHelper.localise("_STARTUP_BUTTON_SKIP"));
		buttonFont.setSpan(new UnderlineSpan(), 0, buttonFont.length(), 0);


		// The dialog is shown first so that the click lambdas below can capture it and dismiss it.
		AlertDialog dialog = new AlertDialog.Builder(this, R.style.CriticalAlertDialog)
				.setView(view)
				.show();

		skipButton.setText(buttonFont);
		skipButton.setOnClickListener(v -> dialog.dismiss());
		openButton.setOnClickListener(v -> {
			Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
			startActivity(intent);
			dialog.dismiss();
		});

		SharedPreferences prefs = getSharedPreferences("critical_alert_shared_pref", Context.MODE_PRIVATE);
		// The notice is marked as seen as soon as it is shown, whichever button is pressed or even
		// if none is.
		prefs.edit().putBoolean("critical_alert_notice_seen", true).apply();
		prefs.edit().putBoolean("critical_alert_notification", false).apply();
	}

	private void showCriticalAlertSoundChange() {
		SharedPreferences prefs = getSharedPreferences("critical_alert_shared_pref", Context.MODE_PRIVATE);
		prefs.getBoolean("critical_alert_notification", true);
	}
}
