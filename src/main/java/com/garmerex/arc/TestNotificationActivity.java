/*
 * Each button builds fixed test content and hands it straight to MessagingHelper. The screen keeps
 * no state of its own.
 */
package com.garmerex.arc;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.helper.MessagingHelper;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.arc.model.NotificationAlert;

/**
 * Developer screen (Settings, developer mode only): posts a test alert or general notification
 * through the app's own notification code.
 */
@Views.Injectable
public class TestNotificationActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_notification_view);
		// Views.inject runs after setContentView, so the layout's views exist when the annotated
		// click handlers are attached.
		Views.inject(this);
	}

	@Views.OnClick(R.id.test_alert_button)
	public void onTestAlertButtonClick(View view)
	{
		// A bare alert with only its id set to "test"; the last argument to the helper is null.
		NotificationAlert alert = new NotificationAlert();
		alert.setId("test");
		MessagingHelper.displayAlertNotification(this, alert, "Test alert notification", null);
	}

	@Views.OnClick(R.id.test_general_button)
	public void onTestGeneralButtonClick(View view)
	{
		// Only the text is given; both trailing arguments are null.
		MessagingHelper.displayGeneralNotification(this, "Test notification", null, null);
	}
}
