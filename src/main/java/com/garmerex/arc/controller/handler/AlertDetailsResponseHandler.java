package com.garmerex.arc.controller.handler;

import android.content.Context;

/**
 * Delivers one alert's details to the attached screen on the main thread.
 */
public class AlertDetailsResponseHandler extends com.garmerex.sharedclasses.handler.AlertDetailsResponseHandler {
	/**
	 * The context is the caller's; the reply needs none.
	 */
	public AlertDetailsResponseHandler(Context context) {
	}

	@Override
	public void onFinish() {
		// Replies may finish on any thread, but the screen is only touched on the main thread.
		AlertsResponseHandler.onMainThread(super::onFinish);
	}
}
