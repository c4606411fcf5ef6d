/*
 * Runs the user manager's repair check on whichever thread finishes the request, then hands the
 * shared handler's onFinish to the main thread. The details handler uses onMainThread as well.
 */
package com.garmerex.arc.controller.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garmerex.alerts.model.User;
import com.garmerex.arc.lib.AppConfiguration;

/**
 * Delivers a page of the user's alerts to the attached screen on the main thread.
 */
public class AlertsResponseHandler extends com.garmerex.sharedclasses.handler.AlertsResponseHandler {
	protected final Context context;
	protected final User user;

	public AlertsResponseHandler(Context context, User user) {
		// The application context is kept instead of the one passed in, so the request does not
		// hold a screen's context.
		this.context = context.getApplicationContext();
		this.user = user;
	}

	@Override
	public void onFinish() {
		// This runs before the post, on the finishing thread, with this request's connection info.
		AppConfiguration.getInstance().getUserManager().attemptToFixUserIfBroken(context, getConnectionInfo());
		onMainThread(super::onFinish);
	}

	static void onMainThread(Runnable runnable) {
		// On the main thread the work runs at once, inside this call. From any other thread it is
		// queued to run later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
