/*
 * Checks that the map settings screen reads the current overlay index and the people and shelters
 * toggles from its start intent. It shows one radio button per exclusive overlay, with the current
 * one checked. It keeps its result intent up to date after each change, using the same three extra
 * keys in both directions.
 */
package com.garmerex.arc.hzd.shelters.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.shelters.ShelterMapSettingsActivity;
import com.garmerex.arc.lib.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShelterMapSettingsFragmentTest {

	@Test
	public void startsFromTheMapsSettingsAndReturnsEveryChange() {
		Intent start = new Intent().putExtra("key_selected_overlay_index", 1)
			.putExtra("key_is_showing_people", false).putExtra("key_is_showing_shelters", true);
		ShelterMapSettingsActivity activity = Robolectric.buildActivity(ShelterMapSettingsActivity.class, start).setup().get();

		// One choice per exclusive overlay, the map's current one checked; leaving unchanged returns it as it was
		RadioGroup overlays = activity.findViewById(R.id.overlay_group);
		assertEquals(AppConfiguration.getInstance().getMapOverlayManager().getMutuallyExclusiveOverlays().size(), overlays.getChildCount());
		assertTrue(((RadioButton) overlays.getChildAt(1)).isChecked());
		// The result is already RESULT_OK before any change, so backing out returns the starting
		// values.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("key_selected_overlay_index", -1));

		// Picks index 3 and flips both toggles; each flip reverses the value the start intent
		// gave.
		overlays.getChildAt(3).performClick();
		activity.findViewById(R.id.people_switch).performClick();
		activity.findViewById(R.id.shelters_switch).performClick();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(3, result.getIntExtra("key_selected_overlay_index", -1));
		assertTrue(result.getBooleanExtra("key_is_showing_people", false));
		assertFalse(result.getBooleanExtra("key_is_showing_shelters", true));
	}
}
