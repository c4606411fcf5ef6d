/*
 * Robolectric test that Views.inject fills an @InjectView field by id, and binds an @OnClick
 * method given no id to the view named after the method, so onRefreshAlertsButtonClick gets the
 * refresh alerts button.
 */
package com.garmerex.arc.lib.util;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.garmerex.arc.hfa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Views.Injectable
	static class Target {
		@Views.InjectView(R.id.refresh_alerts_button)
		private Button refresh;
		View clicked;

		@Views.OnClick
		void onRefreshAlertsButtonClick(View view) {
			clicked = view;
		}
	}

	@Test
	public void onClickWithoutIdBindsTheViewNamedByTheMethod() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout root = new FrameLayout(context);
		Button button = new Button(context);
		button.setId(R.id.refresh_alerts_button);
		root.addView(button);

		Target target = new Target();
		Views.inject(target, root);
		button.performClick();

		// Both the field and the click argument must be the same button instance, not just equal
		// ones.
		assertSame(button, target.refresh);
		assertSame(button, target.clicked);
	}
}
