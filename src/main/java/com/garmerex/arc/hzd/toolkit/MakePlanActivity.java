/*
 * Hosts the make-a-plan fragment and, when the activity is destroyed, may send a one-time
 * analytics event built from the device's location. That event needs fine-location permission and
 * a shared preference flag that is still unset. It then locates the device, geocodes the position
 * and, for a first address in the US with a postal code, sends a number derived from that code and
 * sets the flag. The lookups run asynchronously, so their callbacks run after onDestroy has
 * returned.
 */
package com.garmerex.arc.hzd.toolkit;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.toolkit.fragment.MakePlanFragment;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.arc.lib.helper.PermissionHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.util.lib.debug.Debug;

import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;

/**
 * Holding activity to host the MakePlanFragment
 */
public class MakePlanActivity extends AppCompatActivity {

    /***********************************************************************************************
     * Life Cycle
     **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);

        setTitle(LocalisationHelper.localise("_TOOLKIT_PLAN_TITLE"));
        AppConfiguration.getInstance().getAnalyticsManager().sendPage(getTitle().toString());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getFragmentManager();
        // The tag is used to find a fragment restored after recreation, so a second copy is not
        // added on top of it.
        Fragment makePlanFragment = fm.findFragmentByTag("fragment");

        if (makePlanFragment == null) {
            makePlanFragment = new MakePlanFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragment_holder, makePlanFragment, "fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return NavigationHelper.handleUpPress(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location lookup starts only once the activity is being destroyed, not while the
        // screen is in use.
        sendLocationGa();
    }

    private void sendLocationGa() {

        // Without fine-location permission nothing is located and nothing is sent.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            return;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The flag is written only after an event is sent, so a failed or skipped attempt is tried
        // again the next time the activity is destroyed.
        if (!prefs.contains("make_plan_ga_event")) {
            // Asks for a low-accuracy position and accepts a cached one up to a day old.
            Bearing.with(this)
                    .locate()
                    .fallback(1, 10000)
                    .accuracy(Accuracy.LOW)
                    .cache(true, DateUtils.DAY_IN_MILLIS)
                    .listen(new LocationListener() {
                        @Override
                        public void onFailure() {
                            super.onFailure();
                        }

                        @Override
                        public void onUpdate(Location location) {

                            // A null location skips geocoding, and nothing is sent.
                            if (location != null) {
                                Bearing.with(MakePlanActivity.this)
                                        .geocode(location)
                                        .listen(new GeocodingTask.Listener() {
                                            @Override
                                            public void onSuccess(final List<Address> addresses) {
                                                try {

                                                    // Only the first address is checked, and it must
                                                    // have a US country code, compared
                                                    // case-insensitively.
                                                    if (addresses != null && addresses.size() > 0) {

                                                        if ("US".equalsIgnoreCase(addresses.get(0).getCountryCode())) {

                                                            final String postcode = addresses.get(0).getPostalCode();
                                                            if (!TextUtils.isEmpty(postcode)) {
                                                                // Non-digits are stripped before parsing, so
                                                                // "12345-6789" becomes 123456789. A postcode with no
                                                                // digits leaves an empty string, and the parse then
                                                                // throws.
                                                                long seed = Long.parseLong(postcode.replaceAll("[^0-9]", ""));
                                                                AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Completed Make a Plan", String.valueOf(seed * 32700723L));
                                                                // Setting the flag here stops any later destroy from
                                                                // repeating the lookup.
                                                                prefs.edit().putBoolean("make_plan_ga_event", true).apply();
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // Parse and send failures are caught so that the
                                                    // callback still reaches the finish call below.
                                                    e.printStackTrace();
                                                }
                                                MakePlanActivity.this.finish();
                                            }

                                            @Override
                                            public void onFailure() {
                                                // A geocoding failure is only logged: the flag stays
                                                // unset and the activity is not finished here.
                                                Debug.out("failed");
                                            }
                                        }).start();
                            }
                        }
                    }).start();
        }


    }

}
